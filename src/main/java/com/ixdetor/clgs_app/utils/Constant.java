/*
 * Holds the app's shared constants: user messages, relative API paths, integer result and request
 * flags, a log tag, and cache, database and app identifiers. Every value is a static final field
 * read directly by other classes. BASE_URL and LOADING_IMAGE_PATH are computed once, when the
 * class first initializes. LOADING_IMAGE_PATH is built from the external storage directory at that
 * moment and is not refreshed later.
 */
package com.ixdetor.clgs_app.utils;

import android.os.Environment;

/**
 * 常量类
 */
public class Constant {
	//请求服务器失败的状态码
	public static final int REQUEST_ERROR = 10086;
	//系统繁忙
	public static final String SYSTEM_BUSY = "抱歉，系统繁忙，请您稍后重试";
	//网络请求错误
	public static final String NETWORK_ERROR_MSG = "网络请求错误,请检查网络";
	/**
	 * Every path constant below is relative with no leading slash and is joined as BASE_URL +
	 * path, so this value must keep its trailing slash. The system property clgs.base_url
	 * points the app at another server (such as the stand-in on this machine).
	 */
	public static final String BASE_URL = System.getProperty("clgs.base_url", "https://www.shop.example/");
	//首页
	public static final String HOMEPAGE_URL = "api/index.htm";
	//分类信息
	public static final String CATEGORY_URL = "api/product_category.htm";
	//商品列表
	public static final String GOODS_LIST_URL = "api/goods/list.htm";
	//注册
	public static final String GET_REGISTER_DETAIL_URL = "api/member/register.htm";
	//发送验证码的请求地址
	public static final String SEND_AUTH_CODE_URL = "api/member/sendSmsToken.htm";
	//登录的请求地址
	public static final String LOGIN_URL = "api/member/logon.htm";
	//获取公钥
	public static final String GET_PUBLIC_KEY_URL = "api/getPublicKey.htm";
	//获取购物车信息
	public static final String GET_CART_URL = "api/cart/list.htm";
	//获取地址的请求地址
	public static final String GET_ADDRESS_URL = "api/receiver/list.htm";
	//获取地址详情的地址
	public static final String GET_ADDRESS_DETAIL_URL = "api/receiver/view.htm";
	//新增或者修改地址的请求地址
	public static final String ADDRESS_UPDATE_OR_ADD_URL = "api/receiver/save_receiver.htm";
	//删除地址的请求地址
	public static final String DELETE_ADDRESS_URL = "api/receiver/delete.htm";
	//全国的省市区的地址请求地址
	public static final String AREA_DATA_URL = "api/area.htm";
	//修改购物车的请求地址
	public static final String GET_CHANGE_CART_URL = "api/cart/edit.htm";
	//删除购物的请求地址
	public static final String GET_DELETE_CART_URL = "api/cart/delete.htm";
	//得到搜索热词
	public static final String GET_HOT_SEARCH_URL = "api/goods/getHotSearch.htm";
	//添加购物车
	public static final String GET_ADD_CART_URL = "api/cart/add.htm";
	//获取订单信息
	public static final String GET_ORDER_LIST_URL = "api/order/list.htm";
	//获取搜索关键字返回商品信息列表
	public static final String SEARCH_URL = "api/goods/search.htm";
	//获取订单详情
	public static final String ORDER_DETAILS_URL = "api/order/view.htm";
	//确认收货
	public static final String CONFIRM_RECEIPT_URL = "api/order/receive.htm";
	//删除订单的请求地址
	public static final String DELETE_ORDER_URL = "api/order/cancel.htm";
	//个人中心请求地址
	public static final String MEMBER_CETERSUMMARY_URL = "api/member/centerSummary.htm";
	//获取、设置个人资料的请求地址
	public static final String MEMBER_PROFILE_URL = "api/member/profile.htm";
	//个人中心获取验证码
	public static final String MEMBER_SENDSMSTOKEN_URL = "api/member/sendSmsTokenByUserProfile.htm";
	//个人中心更新个人资料（需要验证码）
	public static final String MEMBER_UPDATE_URL = "api/member/update.htm";
	//个人中心验证验证码
	public static final String MEMBER_CHECKSMSTOKEN_URL = "api/member/checkSmsToken.htm";
	// 个人中心: 修改密码
	public static final String MEMBER_CHANGEOASSWORD_URL = "api/member/changePassword.htm";
	//个人中心: 忘记密码
	public static final String MEMBER_FORGOT_URL = "api/member/forgotPassword.htm";
	//个人中心: 获取个人属性
	public static final String MEMBER_PROPERTY_URL = "api/member/property.htm";
	//个人中心: 注销登录
	public static final String MEMBER_LOGOUT_URL = "api/member/logout.htm";
	//个人中心: 修改或绑定手机号码
	public static final String MEMBER_CHANGEMOBILE_URL = "api/member/changeMobile.htm";
	
	//个人中心: 收藏商品
	public static final String MEMBER_FAVORITE_ADD_URL = "api/member/favorite/add.htm";
	//获取购物车为空时的界面数据
	public static final String Get_EMPTY_CART = "api/getGoodsMightLike.htm";
	//获得支付宝支付参数的请求地址
	public static final String GET_ALIPAY_PARAM_URL = "api/alipay/submit.htm";
	//获取导航广告参数
	public static final String GET_GUIDE_AD_URL = "api/guideAD.htm";
	//获取联系人信息
	public static final String GET_CONTACTINFO_URL = "api/getContactInfo.htm";
	//获取微信支付的参数
	public static final String WECHAT_PAY_URL = "api/wechatPay/submit.htm";
	//清空购物车
	public static final String CLEAR_CART_URL = "api/cart/clear.htm";
	//创建订单
	public static final String CREATE_ORDER_URL = "api/order/create.htm";
	//提交订单
	public static final String COMMIT_ORDER_URL = "api/order/checkout.htm";
	//重新计算订单
	public static final String RECALCULATE_ORDER_URL = "api/order/calculate.htm";
	//选择支付方式
	public static final String PAYMENT_URL = "api/order/payment.htm";
	//获得商品详情的请求地址
	public static final String GOODS_DETAILS_URL = "api/goods/details.htm";
	//取消订单的请求地址
	public static final String CANCEL_ORDER_URL = "api/order/cancel.htm";
	//再次购买
	public static final String BUY_AGAIN_URL = "api/order/reBuy.htm";
	//确认收货
	public static final String COMFIRM_RECEIVING_URL = "api/order/receive.htm";
	//计算订单金额
	public static final String CALCULATE_AMOUNT_URL = "api/order/calculate_amount.htm";
	//获取收藏列表
	public static final String GET_COLLECTIONS_URL = "api/member/favorite/list.htm";
	//取消收藏
	public static final String CANCEL_COLLECTION_URL = "api/member/favorite/delete.htm";
	//校验手机号码并且修改购物车
	public static final String Get_CHECK_MOBILE_CART = "api/member/check_mobile.htm";
	//获得购物车商品数量
	public static final String Get_QUANTITY_CART = "api/cart/quantity.htm";
	//获得版本
	public static final String GET_VERSION_URL = "api/checkAndroidVersion.htm";

	public static final String SP_TAG = "config";
	
	/**
	 * CategoryCacheUtils logs both its success and error messages under this tag with Log.e.
	 * Filtering the log on this tag therefore shows cache saves as well as failures.
	 */
	public static final String LOG_TAG = "test";
	
	// 购物车跳转
	public static final int FLAG_GET_ADD_CART_BACK = 2169;
	//购买再次
	public static final int FLAG_BUY_AGAIN_BACK = 2206;
	//去购物
	public static final int FLAG_GET_CART_BACK = 2159;
	//计算订单返回
	public static final int FLAG_CALCULATE_AMOUNT_BACK = 2209;
	//筛选返回
	public static final int FLAG_FILTRATE_BACK = 2204;
	//取消订单返回
	public static final int FLAG_CANCEL_BACK = 2205;
	//确认收货返回
	public static final int FLAG_COMFIRM_RECEIVING_BACK = 2207;
	//选择支付方式后的支付返回
	public static final int FLAG_PAYMENT_BACK = 2208;
	//获取首页数据
	public static final int FLAG_GET_HOMEPAGE_DATA = 2147;
	//修改发票信息
	public static final int FLAG_CHANGE_INVOICE_BACK = 2151;
	//获取注册返回
	public static final int FLAG_GET_REGISTER_BACK = 2156;
	//注册成功返回
	public static final int FLAG_GET_REGISTER_SUCCES_BACK = 2157;
	//删除地址返回
	public static final int FLAG_DELETE_ADDRESS_BACK = 2158;
	//新建、修改地址返回
	public static final int FLAG_ADD_OR_UPDATE_ADDRESS_BACK = 2165;
	//清空购物车返回
	public static final int FLAG_CLEAR_CART_BACK = 2191;
	//获取分类信息成功
	public static final int FLAG_GET_CATEGORY_DATA = 2148;
	//从缓存中获取分类信息
	public static final int FLAG_GET_CATEGORY_DATA_FROM_CACHE = 2149;
	//选择性别返回
	public static final int FLAG_GENDER_SELECT = 2153;
	//选择地址
	public static final int FLAG_SELECT_ADDRESS_BACK = 2154;
	//取消收藏
	public static final int FLAG_CANCEL_COLLECTIONS_BACK = 2211;
	//收藏信息获取返回
	public static final int FLAG_GET_COLLECTIONS_BACK = 2210;
	//使用优惠券
	public static final int FLAG_USE_COUPON_BACK = 2152;
	//选择支付方式返回
	public static final int FLAG_SELECT_PAYMENT_METHOD_BACK = 2203;
	//选择快递
	public static final int FLAG_SELECT_EXPRESS_BACK = 2150;
	//获取筛选标准
	public static final int FLAG_GET_FILTRATE_STANDARD_BACK = 2161;
	//获取商品信息
	public static final int FLAG_GET_GOODSLIST_BACK = 2155;
	//获取商品详情
	public static final int FLAG_GET_GOODS_DETAILS_BACK = 2162;
	//获取登录的信息
	public static final int FLAG_GET_LOGIN_BACK = 2163;
	//获取登录成功后我的账户
	public static final int FLAG_MYACCPUNT_BACK = 2159;

	//获取地址列表的信息返回
	public static final int FLAG_GET_ADDRESS_BACK = 2164;
	//获取地址详情的信息返回
	public static final int FLAG_GET_ADDRESS_DETAIL_BACK = 2167;
	//获得验证码信息返回
	public static final int FLAG_GET_AUTH_CODE_BACK = 2166;
	//获取登录成功信息返回
	public static final int FLAG_GET_LOGIN_SUCCES_BACK = 2168;
	//获取搜索热词
	public static final int FLAG_GET_HOT_SEARCH_BACK = 2170;
	//修改购物信息返回
	public static final int FLAG_CHANGE_CART_BACK = 2171;
	//删除购物车的信息返回
	public static final int FLAG_DELETE_CART_BACK = 2172;
	//获取订单的信息返回
	public static final int FLAG_GET_ORDER_LIST_BACK = 2173;
	//按品牌名或商品名返回
	public static final int FLAG_SEARCH_KEYWORD_BACK = 2174;
	//获取订单详情返回
	public static final int FLAG_ORDER_DETAILS_BACK = 2175;
	//删除订单的信息返回
	public static final int FLAG_DELETE_ORDER_BACK = 2176;
	//确认收货的信息返回
	public static final int FLAG_CONFIRM_RECEIPT_BACK = 2177;	
	//个人中心请求地址返回
	public static final int FLAG_MEMBER_CETERSUMMARY_BACK = 2178;
	//个人中心获取、设置个人资料返回
	public static final int FLAG_MEMBER_PROFILE_BACK = 2179;
	//个人中心获取验证码返回
	public static final int FLAG_MEMBER_SENDSMSTOKEN_BACK = 2180;	
	//个人中心更新个人资料（需要验证码）
	public static final int FLAG_MEMBER_UPDATE_BACK = 2181;	
	//个人中心验证验证码
	public static final int FLAG_MEMBER_CHECKSMSTOKEN_BACK = 2182;		
	//个人中心修改密码返回
	public static final int FLAG_MEMBER_CHANGEOASSWORD_BACK = 2183;	
	//商品搜索返回
	public static final int FLAG_SEARCH_BACK = 2184;
	//个人中心获取个人资料(个人中心和登录都调用的接口)
	public static final int FLAG_MEMBER_PROPERTY_BACK = 2185;
	//个人中心忘记密码返回
	public static final int FLAG_MEMBER_FORGOT_BACK = 2186;
	//个人中心注销登录返回
	public static final int FLAG_MEMBER_LOGOUT_BACK = 2187;
	//获取登录成功后我的账户1
	public static final int FLAG_GET_LOGIN_SUCCES_1_BACK = 2188;
	//获取登录成功后我的账户2
	public static final int FLAG_GET_LOGIN_SUCCES_2_BACK = 2189;	
	//个人中心修改、绑定手机号码返回
	public static final int FLAG_MEMBER_CHANGEMOBILE_BACK = 2190;
	// 个人中心:收藏商品返回
	public static final int FLAG_MEMBER_FAVORITE_ADD_BACK = 2192;
	//获得支付宝的参数信息
	public static final int FLAG_GET_ALIPAY_PARAM_BACK = 2193;
	//获取导航广告的数据
	public static final int FLAG_GET_GUIDE_AD_BACK = 2194;
	//获得商家的微信和电话
	public static final int FLAG_GET_CONTACTINFO_BACK = 2195;
	//获得微信支付的参数
	public static final int FLAG_GET_WECHATPAY_PARAM_BACK = 2196;
	//获得购物车空的数据交互界面
	public static final int FLAG_GET_EMPTY_CART_BACK = 2197;
	//设置地址的回调
	public static final int FLAG_SET_ADDRESS_BACK = 2198;
	//提交订单
	public static final int FLAG_GET_COMMIT_ORDER_BACK = 2200;
	//创建订单
	public static final int FLAG_GET_CREATE_ORDER_BACK = 2201;
	//重新计算订单
	public static final int FLAG_GET_RECALCULATE_ORDER_BACK = 2202;
	//获取加载更多的数据
	public static final int FLAG_LOADING_MORE_BACK = 2212;
	// 获得版本的数据
	public static final int FLAG_VERSION_BACK = 2218;
	//获得更新的版本
	public static final int FLAG_GET_VERSION_BACK = 2219;
	//获得加入购物车库存
	public static final int FLAG_GET_QUANTITY_BACK = 2222;
	//校验用户并且合并功购物车
	public static final int FLAG_GET_CHECK_MOBILE_BACK = 2223;
	
	
	/*****************************数据缓存*****************************/
	//加载图片的缓存文件夹路径
	public static final String LOADING_IMAGE_PATH = Environment.
            getExternalStorageDirectory().getAbsolutePath() + "/clgs";
	
	//地区数据库名
	public static final String AREAS_DATABASE_NAME = "areas.db";
	//表名
	public static final String AREAS_TABLE_NAME = "areas";
	
	//微信应用ID
	public static final String APP_ID = "YOUR_WECHAT_APP_ID";
	
	
}

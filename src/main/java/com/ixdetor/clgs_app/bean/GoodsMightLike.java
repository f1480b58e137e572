/*
 * Holds a single list of HomePageBean.Goods, with no response code or paging.
 */
package com.ixdetor.clgs_app.bean;

import java.util.List;

/**
 * 接收空购物车时可能喜欢的商品(FLAG_GET_EMPTY_CART_BACK)的javabean
 */
public class GoodsMightLike {
	private List<HomePageBean.Goods> goods;

	public List<HomePageBean.Goods> getGoods() {
		return goods;
	}
}

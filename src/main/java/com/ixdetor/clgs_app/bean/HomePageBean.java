/*
 * Reply for the home screen: three ad lists, a recommended-goods block and the goods floors. Both
 * blocks carry a tagId alongside their goods. Goods is the item type other list replies reuse, so
 * a field added to it appears in each of them.
 */
package com.ixdetor.clgs_app.bean;

import java.util.List;

/**
 * 接收首页数据的javabean（Goods 也用于商品列表、收藏和猜你喜欢）
 */
public class HomePageBean {
	private List<Ad> sliderAd;
	private List<Ad> singleAd;
	private List<Ad> hotAd;
	private RecommendGoods recommendGoods;
	private List<GoodsFloor> goodsFloor;

	public List<Ad> getSliderAd() {
		return sliderAd;
	}

	public List<Ad> getSingleAd() {
		return singleAd;
	}

	public List<Ad> getHotAd() {
		return hotAd;
	}

	public RecommendGoods getRecommendGoods() {
		return recommendGoods;
	}

	public List<GoodsFloor> getGoodsFloor() {
		return goodsFloor;
	}

	// 广告：urlType 为 "goods" 时 urlId 是商品id，否则是分类id
	public static class Ad {
		private String imgPath;
		private String urlId;
		private String urlType;

		public String getImgPath() {
			return imgPath;
		}

		public String getUrlId() {
			return urlId;
		}

		public String getUrlType() {
			return urlType;
		}
	}

	public static class RecommendGoods {
		private String tagId;
		private List<Goods> goods;

		public String getTagId() {
			return tagId;
		}

		public List<Goods> getGoods() {
			return goods;
		}
	}

	// 商品楼层
	public static class GoodsFloor {
		private String description;
		private String tagId;
		private List<Goods> goods;
		/**
		 * A floor has its own ad images, of the same Ad type as the top-level lists.
		 */
		private List<Ad> adImage;

		public String getDescription() {
			return description;
		}

		public String getTagId() {
			return tagId;
		}

		public List<Goods> getGoods() {
			return goods;
		}

		public List<Ad> getAdImage() {
			return adImage;
		}
	}

	public static class Goods {
		private String id;
		private String image;
		private String name;
		// 价格为数字字符串，显示前用 Double.parseDouble 解析
		private String price;
		/**
		 * Kept as a string like price; for price, Double.parseDouble turns "12.50" into 12.5 and
		 * throws on null or on text such as "abc".
		 */
		private String marketPrice;
		/**
		 * scoreCount is an int and reads 0 when absent, while scoreRate stays a string.
		 */
		private int scoreCount;
		private String scoreRate;
		private List<String> tags;

		public String getId() {
			return id;
		}

		public String getImage() {
			return image;
		}

		public String getName() {
			return name;
		}

		public String getPrice() {
			return price;
		}

		public String getMarketPrice() {
			return marketPrice;
		}

		public int getScoreCount() {
			return scoreCount;
		}

		public String getScoreRate() {
			return scoreRate;
		}

		public List<String> getTags() {
			return tags;
		}
	}
}

/*
 * Reply with one page of favourite goods, reusing HomePageBean.Goods for each item. pageNumber and
 * totalPages give the current page and the page count.
 */
package com.ixdetor.clgs_app.bean;

import java.util.List;

/**
 * 接收收藏商品列表的javabean
 */
public class CollectionsBean {
	private int pageNumber;
	private int totalPages;
	private List<HomePageBean.Goods> goodsList;

	public int getPageNumber() {
		return pageNumber;
	}

	public int getTotalPages() {
		return totalPages;
	}

	public List<HomePageBean.Goods> getGoodsList() {
		return goodsList;
	}
}

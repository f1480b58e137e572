/*
 * Data holder for the guide-page reply: a response code, a timestamp and a guideAD list whose
 * entries pair a display order with an image path.
 */
package com.ixdetor.clgs_app.bean;

import java.util.List;

/**
 * 接收引导页商品信息的javabean
 */
public class GuideBean {
	// 返回代码
	private String responseCode;

	// 返回时间戳
	private String timestamp;
	// ------定义了set和get方法-----------
	public String getResponseCode() {
		return responseCode;
	}

	public void setResponseCode(String responseCode) {
		this.responseCode = responseCode;
	}

	public List<GuideAD> getGuideAD() {
		return guideAD;
	}

	public void setGuideAD(List<GuideAD> guideAD) {
		this.guideAD = guideAD;
	}

	public String getTimestamp() {
		return timestamp;
	}

	public void setTimestamp(String timestamp) {
		this.timestamp = timestamp;
	}

	private List<GuideAD> guideAD;

	/**
	 * A non-static inner class, so code creating one directly needs a GuideBean instance, as in
	 * bean.new GuideAD(); its order is an Integer and is null until set.
	 */
	public class GuideAD {
		// 导航页顺序标签
		private Integer order;

		// 导航页图片路径
		private String imgPath;

		public Integer getOrder() {
			return order;
		}

		public void setOrder(Integer order) {
			this.order = order;
		}

		public String getImgPath() {
			return imgPath;
		}

		public void setImgPath(String imgPath) {
			this.imgPath = imgPath;
		}

	}
}

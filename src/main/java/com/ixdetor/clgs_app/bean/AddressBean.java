/*
 * Reply listing the user's delivery addresses: a response code and a list of Receiver entries,
 * each an address with its id. Receiver is also the type of the default receiver in
 * CommitOrderBean, so a change here affects both replies.
 */
package com.ixdetor.clgs_app.bean;

import java.util.List;

/**
 * 接收收货地址列表的javabean
 */
public class AddressBean {
	private String responseCode;
	/**
	 * Set only by reflection, so a reply without this list leaves it null rather than empty.
	 */
	private List<Receiver> receivers;

	public String getResponseCode() {
		return responseCode;
	}

	public List<Receiver> getReceivers() {
		return receivers;
	}

	public static class Receiver {
		private String id;
		private String consignee;
		private String phone;
		// 省市区名称，显示在 address 前面
		private String areaName;
		private String address;
		private String zipCode;
		// "true" / "false"
		private String isDefault;

		public String getId() {
			return id;
		}

		public String getConsignee() {
			return consignee;
		}

		public String getPhone() {
			return phone;
		}

		public String getAreaName() {
			return areaName;
		}

		public String getAddress() {
			return address;
		}

		public String getZipCode() {
			return zipCode;
		}

		public String getIsDefault() {
			return isDefault;
		}
	}
}

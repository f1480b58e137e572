/*
 * Reply with one delivery address in detail: a response code, a reason and a ReceiverDetail.
 * Unlike AddressBean.Receiver, the detail gives the area as its grade plus a list of Area nodes
 * instead of a single area name.
 */
package com.ixdetor.clgs_app.bean;

import java.util.List;

/**
 * 接收单个收货地址详情的javabean
 */
public class AddressDetailBean {
	private String responseCode;
	private String reason;
	private ReceiverDetail receiver;

	public String getResponseCode() {
		return responseCode;
	}

	public String getReason() {
		return reason;
	}

	public ReceiverDetail getReceiver() {
		return receiver;
	}

	/**
	 * Has no id field, unlike AddressBean.Receiver, so the address id is not part of this reply.
	 */
	public static class ReceiverDetail {
		private String consignee;
		private String phone;
		private String address;
		private String zipCode;
		// "true" / "false"
		private String isDefault;
		// 地区级数 "1"/"2"/"3"
		private String areaGrade;
		// 从省到所选地区的路径
		private List<Area> areaTree;

		public String getConsignee() {
			return consignee;
		}

		public String getPhone() {
			return phone;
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

		public String getAreaGrade() {
			return areaGrade;
		}

		/**
		 * A reply without the area path leaves this list null, since nothing but reflection sets
		 * it.
		 */
		public List<Area> getAreaTree() {
			return areaTree;
		}
	}

	// id 即地区库中的 value
	public static class Area {
		private String id;
		private String name;

		public String getId() {
			return id;
		}

		public String getName() {
			return name;
		}
	}
}

/*
 * Member profile used in both directions. A read reply fills responseCode and reason. A sent
 * request adds userid, timestamp and the encrypted body to the editable fields. If one object is
 * loaded, edited through the setters and sent, the fields left untouched go out with their loaded
 * values.
 */
package com.ixdetor.clgs_app.bean;

/**
 * 会员资料：接收资料返回，也作为修改资料的请求体（Gson序列化）
 */
public class MemberProfileBean {
	/**
	 * Gson writes all non-null fields by default, so a loaded object sent back also carries its
	 * responseCode and reason.
	 */
	private String responseCode;
	private String reason;
	private String userid;
	private String timestamp;
	// 加密后的 {userid, token}
	private String body;
	/**
	 * avatar and mobile have getters only, so this bean cannot change them.
	 */
	private String avatar;
	private String username;
	private String nickname;
	private String name;
	// "male" / "female"，空为保密
	private String gender;
	private String mobile;
	private String phone;
	private String email;

	public String getResponseCode() {
		return responseCode;
	}

	public String getReason() {
		return reason;
	}

	public void setUserid(String userid) {
		this.userid = userid;
	}

	public void setTimestamp(String timestamp) {
		this.timestamp = timestamp;
	}

	public void setBody(String body) {
		this.body = body;
	}

	public String getAvatar() {
		return avatar;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getNickname() {
		return nickname;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getGender() {
		return gender;
	}

	public void setGender(String gender) {
		this.gender = gender;
	}

	public String getMobile() {
		return mobile;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}
}

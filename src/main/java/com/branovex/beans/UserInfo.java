package com.branovex.beans;

/**
 * A logged-in community account: its id, account name, nickname, the IMSI it was logged in with
 * and its phone number.
 */
public class UserInfo {
	private int userID;
	private String account;
	private String nickname;
	private String imsi;
	private String phoneNumber;

	public UserInfo(int userID, String account, String nickname, String imsi,
			String phoneNumber) {
		this.userID = userID;
		this.account = account;
		this.nickname = nickname;
		this.imsi = imsi;
		this.phoneNumber = phoneNumber;
	}

	public int getUserID() {
		return userID;
	}

	public String getAccount() {
		return account;
	}

	public String getNickname() {
		return nickname;
	}

	public String getImsi() {
		return imsi;
	}

	public String getPhoneNumber() {
		return phoneNumber;
	}
}

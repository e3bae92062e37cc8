/*
 * Holds one withdrawal record. Every field, including the amount, is kept as a plain string with
 * no parsing or checks.
 */
package com.dornenor.client.postbank.biz;

/**
 * 提现记录
 */
public class AdvanceInfo {

	private String date;

	private String info;

	private String money;

	private String status;

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public String getInfo() {
		return info;
	}

	public void setInfo(String info) {
		this.info = info;
	}

	public String getMoney() {
		return money;
	}

	public void setMoney(String money) {
		this.money = money;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}
}

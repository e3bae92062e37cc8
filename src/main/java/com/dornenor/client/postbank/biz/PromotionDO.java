/*
 * Serializable promotion record: type, names, discount and threshold amounts, dates kept as
 * strings, a numeric status and the goods it covers. getStatusString turns the status into a
 * display label. toString summarizes only the name, discount and type.
 */
package com.dornenor.client.postbank.biz;

import java.io.Serializable;
import java.util.List;

/**
 * 促销活动
 */
public class PromotionDO implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * Kept as a string, while ItemDO ids are numbers.
	 */
	private String promotionId;

	/** 活动类型 */
	private int promotionType;

	private String name;

	/** 活动名称 */
	private String promotionInfo;

	/** 优惠金额（分） */
	private int promotionPrice;

	private String startDate;

	private String endDate;

	/** 满额（分） */
	private int money;

	/** 状态 1进行中 2已结束 3未开始 */
	private int status;

	/**
	 * Null until set, and stored by reference.
	 */
	private List<ItemDO> items;

	public String getStatusString() {
		// Only 1, 2 and 3 have labels. An unset status (0) or any other value gives an empty
		// string.
		switch (status) {
		case 1:
			return "进行中";
		case 2:
			return "已结束";
		case 3:
			return "未开始";
		default:
			return "";
		}
	}

	public String getPromotionId() {
		return promotionId;
	}

	public void setPromotionId(String promotionId) {
		this.promotionId = promotionId;
	}

	public int getPromotionType() {
		return promotionType;
	}

	public void setPromotionType(int promotionType) {
		this.promotionType = promotionType;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getPromotionInfo() {
		return promotionInfo;
	}

	public void setPromotionInfo(String promotionInfo) {
		this.promotionInfo = promotionInfo;
	}

	public int getPromotionPrice() {
		return promotionPrice;
	}

	public void setPromotionPrice(int promotionPrice) {
		this.promotionPrice = promotionPrice;
	}

	public String getStartDate() {
		return startDate;
	}

	public void setStartDate(String startDate) {
		this.startDate = startDate;
	}

	public String getEndDate() {
		return endDate;
	}

	public void setEndDate(String endDate) {
		this.endDate = endDate;
	}

	public int getMoney() {
		return money;
	}

	public void setMoney(int money) {
		this.money = money;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public List<ItemDO> getItems() {
		return items;
	}

	public void setItems(List<ItemDO> items) {
		this.items = items;
	}

	@Override
	public String toString() {
		// Leaves out the id, dates, status, threshold and items.
		return "PromotionDO [name=" + name + ", promotionPrice=" + promotionPrice + ", promotionType=" + promotionType + "]";
	}
}

/*
 * Serializable goods record filled through setters. Apart from plain accessors, it derives the
 * selling price and exposes the image field under a second getter. Prices, promotion money and
 * weight are ints whose unit is not fixed by this class. The show flag is an int, read through
 * isShow.
 */
package com.dornenor.client.postbank.biz;

import java.io.Serializable;

/**
 * 商品
 */
public class ItemDO implements Serializable {

	private static final long serialVersionUID = 1L;

	private long id;

	private String title;

	private String imgs;

	private int weight;

	private int price;

	private int stockNum;

	private int catId;

	private int shopId;

	private String detail;

	private int show;

	/**
	 * Any value of zero or below means no promotion to getFinalPrice.
	 */
	private int promotionMoney;

	private int viewCount;

	private int volume;

	private int sortNum;

	private long itemForShopId;

	private String unit;

	private int choiceNum;

	private String catName;

	private int type;

	/**
	 * Starts false and changes only through setIsSelected.
	 */
	private boolean isSelected;

	/**
	 * 有促销价时为促销价，否则为原价
	 */
	public int getFinalPrice() {
		// Price 1000 with promotionMoney 800 gives 800, and promotionMoney 0 gives 1000. Any value
		// above zero wins, even one above price.
		return promotionMoney > 0 ? promotionMoney : price;
	}

	/**
	 * 图片与图片列表同为一个字段
	 */
	public String getImg() {
		// Returns the whole imgs string unsplit, so getImg and getImgs always agree.
		return imgs;
	}

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getImgs() {
		return imgs;
	}

	public void setImgs(String imgs) {
		this.imgs = imgs;
	}

	public int getWeight() {
		return weight;
	}

	public void setWeight(int weight) {
		this.weight = weight;
	}

	public int getPrice() {
		return price;
	}

	public void setPrice(int price) {
		this.price = price;
	}

	public int getStockNum() {
		return stockNum;
	}

	public void setStockNum(int stockNum) {
		this.stockNum = stockNum;
	}

	public int getCatId() {
		return catId;
	}

	public void setCatId(int catId) {
		this.catId = catId;
	}

	public int getShopId() {
		return shopId;
	}

	public void setShopId(int shopId) {
		this.shopId = shopId;
	}

	public String getDetail() {
		return detail;
	}

	public void setDetail(String detail) {
		this.detail = detail;
	}

	public int isShow() {
		return show;
	}

	public void setShow(int show) {
		this.show = show;
	}

	public int getPromotionMoney() {
		return promotionMoney;
	}

	public void setPromotionMoney(int promotionMoney) {
		this.promotionMoney = promotionMoney;
	}

	public int getViewCount() {
		return viewCount;
	}

	public void setViewCount(int viewCount) {
		this.viewCount = viewCount;
	}

	public int getVolume() {
		return volume;
	}

	public void setVolume(int volume) {
		this.volume = volume;
	}

	public int getSortNum() {
		return sortNum;
	}

	public void setSortNum(int sortNum) {
		this.sortNum = sortNum;
	}

	public long getItemForShopId() {
		return itemForShopId;
	}

	public void setItemForShopId(long itemForShopId) {
		this.itemForShopId = itemForShopId;
	}

	public String getUnit() {
		return unit;
	}

	public void setUnit(String unit) {
		this.unit = unit;
	}

	public int getChoiceNum() {
		return choiceNum;
	}

	public void setChoiceNum(int choiceNum) {
		this.choiceNum = choiceNum;
	}

	public String getCatName() {
		return catName;
	}

	public void setCatName(String catName) {
		this.catName = catName;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public boolean getIsSelected() {
		return isSelected;
	}

	public void setIsSelected(boolean isSelected) {
		this.isSelected = isSelected;
	}
}

/*
 * Serializable category node with an id, a name and an optional list of child categories. The list
 * is stored by reference and stays null unless set.
 */
package com.dornenor.client.postbank.biz;

import java.io.Serializable;
import java.util.List;

/**
 * 商品分类
 */
public class Category implements Serializable {

	private static final long serialVersionUID = 1L;

	private int catId;

	private String name;

	private List<Category> thirdCateList;

	public Category() {
	}

	public Category(int catId, String name) {
		this.catId = catId;
		this.name = name;
	}

	public int getCatId() {
		return catId;
	}

	public void setCatId(int catId) {
		this.catId = catId;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public List<Category> getThirdCateList() {
		return thirdCateList;
	}

	public void setThirdCateList(List<Category> thirdCateList) {
		this.thirdCateList = thirdCateList;
	}
}

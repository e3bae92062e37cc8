/*
 * Reads one shop profile from the response's data object into a ShopDO. It copies the scalar
 * fields directly and formats the nested saleRecord money through PriceUtil.
 */
package com.dornenor.client.postbank.biz.json;

import com.dornenor.client.postbank.biz.ShopDO;
import com.dornenor.client.postbank.util.JsonUtil;
import com.dornenor.client.postbank.util.PriceUtil;

import org.json.JSONObject;

/**
 * 加载开店信息Json辅助类
 */
public class ShopHelper {
	/**
	 * 解析店铺信息
	 */
	public static ShopDO getShopDO(JSONObject obj) {
		ShopDO shop = new ShopDO();
		JSONObject jsonObject = JsonUtil.getJSONObject(obj, "data");
		// "storeId" becomes the shop id as a string, "img" fills imgs and "postprice" fills the
		// delivery fee.
		shop.setId(JsonUtil.getString(jsonObject, "storeId", ""));
		shop.setImgs(JsonUtil.getString(jsonObject, "img", ""));
		shop.setName(JsonUtil.getString(jsonObject, "name", ""));
		shop.setDeliverFee(JsonUtil.getInt(jsonObject,"postprice", 0));
		shop.setTelephone(JsonUtil.getString(jsonObject, "telephone", ""));
		shop.setMoney(JsonUtil.getString(jsonObject, "money", ""));
		shop.setPayway(JsonUtil.getInt(jsonObject,"payway", 0));
		shop.setOpenTime(JsonUtil.getString(jsonObject, "openTime", ""));
		shop.setAddress(JsonUtil.getString(jsonObject, "address", ""));
		shop.setMinPrice(JsonUtil.getInt(jsonObject, "minPrice", 0));
		// The shop reads "postWay", while OrderHelper reads "postway" for orders.
		shop.setPostway(JsonUtil.getInt(jsonObject, "postWay", 0));
		shop.setDeliverAverageTime(JsonUtil.getInt(jsonObject, "deliverAverageTime", 0));
		shop.setBusinessState(JsonUtil.getInt(jsonObject, "businessState", 0));
		shop.setInvoiceState(JsonUtil.getInt(jsonObject, "invoiceState", 0));
		shop.setInvoicePrice(JsonUtil.getInt(jsonObject, "invoicePrice", 0));
		JSONObject record = JsonUtil.getJSONObject(jsonObject, "saleRecord");
		shop.setSaleCount(JsonUtil.getString(record, "saleCount", ""));
		// saleMoney is read as text and parsed as an int before formatting; a non-integer value
		// makes Integer.parseInt throw NumberFormatException, and nothing in this method catches
		// it.
		shop.setSaleMoney(PriceUtil.showPriceYang(Integer.parseInt(JsonUtil.getString(record, "saleMoney", "0"))));
		shop.setPsw(JsonUtil.getString(jsonObject, "psw", ""));

		shop.setShopNotice(JsonUtil.getString(jsonObject, "notice", ""));
		return shop;

	}
}

/*
 * Parses order lists: getOrders reads data.orderList and getOrder maps each entry into an
 * OrderBean. getOrder copies the scalar fields, then parses orderPromotionList through
 * ItemHelper.getPromotion and itemList through ItemHelper.getItem. It then merges both into one
 * item list, with the promotions following the products as type 2 rows.
 */
package com.dornenor.client.postbank.biz.json;

import com.dornenor.client.postbank.biz.ItemDO;
import com.dornenor.client.postbank.biz.OrderBean;
import com.dornenor.client.postbank.biz.PromotionDO;
import com.dornenor.client.postbank.util.CollectionUtil;
import com.dornenor.client.postbank.util.JsonUtil;
import com.dornenor.client.postbank.util.PriceUtil;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 订单相关json解析类
 * 
 */
public class OrderHelper {

    /**
     * 获取订单列表
     */
    public static List<OrderBean> getOrders(JSONObject obj) {
        JSONObject json = JsonUtil.getJSONObject(obj, "data");
        List<OrderBean> orders = CollectionUtil.newArrayList();
        JSONArray jOrders = JsonUtil.getJsonArray(json, "orderList");
        // A non-object entry is printed and left out, so the result can be shorter than orderList.
        for (int i = 0; i < jOrders.length(); i++) {
            try {
                JSONObject orderJson = jOrders.getJSONObject(i);
                orders.add(getOrder(orderJson));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return orders;
    }

    public static OrderBean getOrder(JSONObject json) {
        OrderBean order = new OrderBean();
        order.setOrderId(JsonUtil.getInt(json, "id", 0));
        order.setCode(JsonUtil.getString(json, "code", ""));
        // "status" feeds both status and orderState, so the two start equal.
        order.setStatus(JsonUtil.getInt(json, "status", 0));
        order.setOrderState(JsonUtil.getInt(json, "status", 0));
        order.setTotalPrice(JsonUtil.getInt(json, "totalMoney", 0));
        order.setAddress(JsonUtil.getString(json, "address", ""));
        order.setUserName(JsonUtil.getString(json, "userName", ""));
        order.setTelephone(JsonUtil.getString(json, "cellphone", ""));
        // payway, sendStatus and postway are read with 1 as the default while the other ints get
        // 0, and sendTimeInfo gets the text 立即送出 as its default.
        order.setPayway(JsonUtil.getInt(json, "payway", 1));
        order.setSendStatus(JsonUtil.getInt(json, "sendStatus", 1));
        order.setGmtCreateTime(JsonUtil.getString(json, "gmtCreate", ""));
        order.setPostWay(JsonUtil.getInt(json, "postway", 1));
        order.setSendTimeInfo(JsonUtil.getString(json, "sendTimeInfo", "立即送出"));
        order.setInvoiceTitle(JsonUtil.getString(json, "invoiceTitle", ""));
        order.setNote(JsonUtil.getString(json, "note", ""));
        order.setLat(JsonUtil.getDouble(json, "lat", 0.0));
        order.setLng(JsonUtil.getDouble(json, "lng", 0.0));
        // The key is read as "logisicsMoney"; the formatted string on the next line comes from the
        // integer stored here, so this setter must run first.
        order.setLogisticsMoney(JsonUtil.getInt(json, "logisicsMoney", 0));
        order.setLogisticsMoneyStr(PriceUtil.showPriceYang(order.getLogisticsMoney()));
        
        JSONArray promotionList = JsonUtil.getJsonArray(json, "orderPromotionList");
        List<PromotionDO> proList = CollectionUtil.newArrayList();
    	// A null or empty array skips the loop, and proList stays empty.
    	if(promotionList != null && promotionList.length() > 0) {
    		for(int i=0;i<promotionList.length();i++) {
    			try {
					JSONObject promotionJson = promotionList.getJSONObject(i);
					proList.add(ItemHelper.getPromotion(promotionJson));
				} catch (JSONException e) {
					e.printStackTrace();
				}
    		}
    	}

        JSONArray jItems = JsonUtil.getJsonArray(json, "itemList");
        List<ItemDO> itemList= CollectionUtil.newArrayList();
        if(jItems != null && jItems.length() >0) {
        	for (int i = 0; i < jItems.length(); i++) {
        		try {
        			JSONObject itemJson = jItems.getJSONObject(i);
        			itemList.add(ItemHelper.getItem(itemJson));
        		} catch (JSONException e) {
        			e.printStackTrace();
        		}
        	}
        }

		// Each promotion becomes a pseudo item carrying only title, price and type 2; with 2
		// products and 1 promotion the order ends up with 3 rows, the promotion last.
		if (proList != null && proList.size() > 0) {
			for (PromotionDO pro : proList) {
				ItemDO item = new ItemDO();
				item.setTitle(pro.getName());
				item.setPrice(pro.getPromotionPrice());
				item.setType(2);
				itemList.add(item);
			}
		}

		order.setItems(itemList);
        return order;
    }
}

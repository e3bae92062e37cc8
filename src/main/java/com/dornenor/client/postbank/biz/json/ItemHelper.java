/*
 * Maps product JSON into ItemDO objects: getItems reads data.itemList and hands each entry to
 * getItem, which OrderHelper and PromotionHelper also call for nested item lists. getPromotion
 * separately maps the short promotion form that appears inside orders.
 */
package com.dornenor.client.postbank.biz.json;

import com.dornenor.client.postbank.biz.ItemDO;
import com.dornenor.client.postbank.biz.PromotionDO;
import com.dornenor.client.postbank.util.CollectionUtil;
import com.dornenor.client.postbank.util.JsonUtil;
import com.dornenor.client.postbank.util.LogUtil;
import com.dornenor.client.postbank.util.StringUtil;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 商品相关json解析类
 *
 */
public class ItemHelper {


    /**
     * 获取商品列表
     */
    public static List<ItemDO> getItems(JSONObject json) {
        JSONObject obj = JsonUtil.getJSONObject(json, "data");
        List<ItemDO> items = CollectionUtil.newArrayList();
        JSONArray jItems = JsonUtil.getJsonArray(obj, "itemList");
        // A non-object entry makes getJSONObject throw JSONException, which is printed and
        // skipped.
        for (int i = 0; i < jItems.length(); i ++) {
            try {
                JSONObject item = jItems.getJSONObject(i);
                items.add(getItem(item));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return items;
    }

    public static ItemDO getItem(JSONObject obj) {
        ItemDO item = new ItemDO();
        // Several JSON keys differ from the setter names: "name" fills title, "promotionPrice"
        // fills promotionMoney, "sorValue" fills sortNum, "marketCode" fills itemForShopId and
        // "num" fills choiceNum.
        item.setId(JsonUtil.getLong(obj, "id", 0L));
        item.setTitle(JsonUtil.getString(obj, "name", ""));
        item.setImgs(JsonUtil.getString(obj, "imgs", ""));
        item.setWeight(JsonUtil.getInt(obj, "weight", 0));
        item.setPrice(JsonUtil.getInt(obj, "price", 0));
        item.setStockNum(JsonUtil.getInt(obj, "stockNum", 0));
        item.setCatId(JsonUtil.getInt(obj, "catId", 0));
        item.setShopId(JsonUtil.getInt(obj, "shopId", 0));
        item.setDetail(JsonUtil.getString(obj, "detail", ""));
        item.setShow(JsonUtil.getInt(obj, "isShow", 0));
        item.setPromotionMoney(JsonUtil.getInt(obj, "promotionPrice", 0));
        item.setViewCount(JsonUtil.getInt(obj, "viewCount", 0));
        item.setVolume(JsonUtil.getInt(obj, "volume", 0));
        item.setSortNum(JsonUtil.getInt(obj, "sorValue", 0));
        item.setItemForShopId(JsonUtil.getLong(obj, "marketCode", 0L));
        String unit = JsonUtil.getString(obj, "unit", "");
        // "unit" wins when it is not empty, otherwise "itemUnit" is used; for example, unit ""
        // with itemUnit "box" gives "box".
        if (StringUtil.isNotEmpty(unit)) {
            item.setUnit(unit);
        } else {
            item.setUnit(JsonUtil.getString(obj, "itemUnit", ""));
        }
        item.setChoiceNum(JsonUtil.getInt(obj, "num", 0));
        item.setCatName(JsonUtil.getString(obj, "catName", ""));
        // Type 1 marks a real product row; OrderHelper adds type 2 rows for promotion lines to the
        // same list.
        item.setType(1);
        return item;
    }

    public static PromotionDO getPromotion(final JSONObject obj) {
    	PromotionDO pro = new PromotionDO();
    	
    	pro.setName(JsonUtil.getString(obj, "promotionName", ""));
    	// This order-level form reads "promotionName" and "promotionMoney", unlike
    	// PromotionHelper.getItem, which reads "name" and "promotionPrice".
    	pro.setPromotionPrice(JsonUtil.getInt(obj, "promotionMoney", 0));
    	pro.setPromotionType(JsonUtil.getInt(obj, "promotionType", 0));
    	LogUtil.logTagE("pro=======" + pro.toString());
        return pro;
    }
    
}

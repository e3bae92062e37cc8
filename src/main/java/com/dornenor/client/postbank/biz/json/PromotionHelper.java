/*
 * Parses promotion lists: getPromotions reads data.promotionList and hands each entry to getItem.
 * getItem also parses the promotion's own itemList through ItemHelper.getItem, so each PromotionDO
 * carries the goods it covers.
 */
package com.dornenor.client.postbank.biz.json;

import com.dornenor.client.postbank.biz.ItemDO;
import com.dornenor.client.postbank.biz.PromotionDO;
import com.dornenor.client.postbank.util.CollectionUtil;
import com.dornenor.client.postbank.util.JsonUtil;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 活动相关json解析类
 * 
 */
public class PromotionHelper {

    /**
     * 获取活动列表
     */
    public static List<PromotionDO> getPromotions(JSONObject json) {
        List<PromotionDO> promotions = CollectionUtil.newArrayList();
        JSONObject dataJson = JsonUtil.getJSONObject(json, "data");
        JSONArray jPro = JsonUtil.getJsonArray(dataJson, "promotionList");
        // The null check sits in the loop condition, so a missing array yields an empty list
        // without entering the loop.
        for (int i = 0; jPro != null && i < jPro.length() ; i ++) {
            try {
                JSONObject item = jPro.getJSONObject(i);
                // Entries that make getJSONObject fail are printed and skipped.
                promotions.add(getItem(item));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return promotions;
    }

    /**
     * Maps a full promotion. "name" fills promotionInfo, "promotionStatus" fills status, and a
     * missing type becomes 1.
     */
    public static PromotionDO getItem(JSONObject json) {
        PromotionDO item = new PromotionDO();
        // promotionId is kept as a string, while item ids are read as long.
        item.setPromotionId(JsonUtil.getString(json, "promotionId", ""));
        item.setPromotionType(JsonUtil.getInt(json, "promotionType", 1));
        item.setPromotionInfo(JsonUtil.getString(json, "name", ""));
        item.setPromotionPrice(JsonUtil.getInt(json, "promotionPrice", 0));
        item.setStartDate(JsonUtil.getString(json, "startDate", ""));
        item.setEndDate(JsonUtil.getString(json, "endDate", ""));
        item.setMoney(JsonUtil.getInt(json, "money", 0));
        item.setStatus(JsonUtil.getInt(json, "promotionStatus", 0));
        
        JSONArray jItems = JsonUtil.getJsonArray(json, "itemList");
        List<ItemDO> items = CollectionUtil.newArrayList();
        // Same null guard as in getPromotions; each product parsed here is marked type 1 by
        // ItemHelper.getItem.
        for (int i = 0; jItems != null && i < jItems.length() ; i ++) {
            try {
                JSONObject jItem = jItems.getJSONObject(i);
                items.add(ItemHelper.getItem(jItem));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // A missing or empty itemList still sets an empty list, not null.
        item.setItems(items);
        return item;
    }
    
}

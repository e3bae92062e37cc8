/*
 * Turns a server response into a list of withdrawal records: getAdvanceInfo walks
 * data.shopWithdrawalRecordList and hands each entry to getItem, which copies four string fields
 * into an AdvanceInfo.
 */
package com.dornenor.client.postbank.biz.json;

import com.dornenor.client.postbank.biz.AdvanceInfo;
import com.dornenor.client.postbank.util.CollectionUtil;
import com.dornenor.client.postbank.util.JsonUtil;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 提现的json数据解析辅助类
 */
public class AdvanceHelper {
    
    public static List<AdvanceInfo> getAdvanceInfo(JSONObject json) {
        List<AdvanceInfo> advanceList = CollectionUtil.newArrayList();
        JSONObject data = JsonUtil.getJSONObject(json, "data");
        JSONArray records = JsonUtil.getJsonArray(data, "shopWithdrawalRecordList");
        // An entry that is not a JSON object makes getJSONObject throw JSONException, which is
        // printed and skipped, so the returned list can be shorter than the array.
        for (int i = 0; i < records.length(); i ++) {
            try {
                JSONObject item = records.getJSONObject(i);
                advanceList.add(getItem(item));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return advanceList;
    }
    
    public static AdvanceInfo getItem(JSONObject obj) {
        AdvanceInfo adv = new AdvanceInfo();
        adv.setDate(JsonUtil.getString(obj, "time", ""));
        // The record's "id" is stored as the info text, not as a separate id field.
        adv.setInfo(JsonUtil.getString(obj, "id", ""));
        adv.setMoney(JsonUtil.getString(obj, "money", ""));
        adv.setStatus(JsonUtil.getString(obj, "status", ""));
        return adv;
    }

}

/*
 * Builds a two-level category tree from a response: getCategories reads data.catList and hands
 * each top-level entry to getItem, which fills that category's child list from its subList.
 * Children get only id and name, and their own subList is never read, so the tree stops at two
 * levels.
 */
package com.dornenor.client.postbank.biz.json;

import com.dornenor.client.postbank.biz.Category;
import com.dornenor.client.postbank.util.CollectionUtil;
import com.dornenor.client.postbank.util.JsonUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 构建商品分类的json帮助类
 *
 */
public class CatHelper {

    /**
     * 商品分类
     */
    public static List<Category> getCategories(JSONObject json) {
        List<Category> cats = CollectionUtil.newArrayList();
        JSONObject dataJson = JsonUtil.getJSONObject(json, "data");
        JSONArray jCates = JsonUtil.getJsonArray(dataJson, "catList");
        // Entries that are not objects are printed and dropped, and the rest keep their order.
        for (int i = 0; i < jCates.length(); i ++) {
            try {
                JSONObject item = jCates.getJSONObject(i);
                cats.add(getItem(item));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return cats;
    }

    public static Category getItem(JSONObject json) {
		Category category = new Category();
		category.setCatId(JsonUtil.getInt(json, "id", 0));
		category.setName(JsonUtil.getString(json, "name", ""));

		JSONArray array = JsonUtil.getJsonArray(json, "subList");
		List<Category> cateList = new ArrayList<Category>();
		// Children are built inline rather than through getItem, so none of them gets a child list
		// of its own.
		for (int i = 0; i < array.length(); i++) {
			try {
				JSONObject obj = array.getJSONObject(i);
				Category child = new Category();
				child.setCatId(JsonUtil.getInt(obj, "id", 0));
				child.setName(JsonUtil.getString(obj, "name", ""));
				cateList.add(child);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		// A category with an empty subList still receives an empty list, not null.
		category.setThirdCateList(cateList);

		return category;
	}

}

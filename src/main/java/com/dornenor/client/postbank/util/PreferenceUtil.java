/*
 * Reads and writes the app's persisted settings through ChenApplication.mPref, which must be set
 * before any method here runs. The settings cover city, device id, user id, login flag, a full
 * ShopDO snapshot, per-city shopping lists, last pay way, chosen address and a saved version
 * number. Every setter opens its own Editor and calls commit, which writes synchronously, so each
 * call is saved on its own and blocks until the write ends. Each getter must read a key with the
 * same type its setter wrote, or SharedPreferences throws ClassCastException.
 */
package com.dornenor.client.postbank.util;

import android.content.SharedPreferences.Editor;

import com.dornenor.client.postbank.androidext.ChenApplication;
import com.dornenor.client.postbank.biz.ShopDO;

/**
 * @ClassName: PreferenceUtil 
 * @Description: 处理各Preference信息
 * 
 */

public class PreferenceUtil {
	public static final String SP_NAME = "com.linkshop.client.uxiang";
	
	/**
	 * Key names for stored values. The deliver fee, notice, minimum price and post way keys are
	 * private, so only getShopInfo and setShopInfo can reach them.
	 */
	public static class KEYS {
		/**
		 * 城市名字
		 */
		public static final String CITY = "city";
		/**
		 * 城市id
		 */
		public static final String CITY_ID = "city_id";
		/**
		 * 该城市的合作方名称
		 */
		public static final String CITY_COOPNAME = "city_coop_name";		
		/**
		 * 设备id
		 */
		public static final String DEVICE_ID = "device_id";
		/**
		 * userId
		 */
		public static final String USER_ID = "user_id";
		public static final String USER_UBI = "user_ubi";
		
		/**
		 * 是否登录
		 */
		public static final String LOGIN_FLAG = "login_flag";
		
		/**
		 * 账号
		 */
		public static final String SHOP_USERNAME = "shop_username";
		
		/**
		 * 密码
		 */
		public static final String USER_PSW = "user_psw";
		
		/**
		 * 用户名
		 */
		public static final String USER_NAME = "user_name";
		
		/**
		 * 头像
		 */
		public static final String USER_FACE = "user_face";
		
		/**
		 * 余额
		 */
		public static final String USER_MONEY = "shop_money";
		
		/**
		 * 销售金额
		 */
		public static final String USER_SALE_RECORD = "shop_sale_record";
		
		/**
		 * 手机号码
		 */
		public static final String USER_TEL = "user_tel";
		
		/**
		 * 运费
		 */
		private static final String USER_DELIVERFEE = "shop_deliverFee";
		/**
		 * 公告
		 */
		private static final String USER_NOTICE = "shop_notice";
		
		/**
		 * 业务状态
		 */
		public static final String USER_STATUS = "shop_status";
		
		/**
		 * 商家地址
		 */
		public static final String USER_ADDRESS = "shop_address";
		
		/**
		 * 用户单价
		 */
		public static final String USER_UNIT_PRICE = "shop_unit_price";
		
		public static final String USER_STAND_PRICE = "shop_stand_price";
		
		/**
		 * 营业开始时间
		 */
		public static final String USER_OPENTIME = "shop_opentime";
		
		/**
		 * 商家最低消费金额
		 */
		private static final String USER_MINPRICE = "shop_minmoney";
		
		/**
		 * 最近一次使用支付方式
		 */
		public static final String LAST_PAYWAY = "last_payway";
		
		/**
		 * 购物清单 key由前缀和city的id组合
		 */
		public static final String SHOPPINGLIST_PREFIX = "shoppinglist_prefix";
		
		/**
		 *支付方式
		 */
		public static final String PAY_WAY = "payway";
		
		/**
		 *配送时间
		 */
		public static final String USER_DELIVERAVERAGE_TIME = "shop_deliverAverageTime";
		
		
		/**
		 *配送方式
		 */
		private static final String USER_POSTWAY = "shop_postWay";
		

		/**
		 *选择的地址id
		 */
		public static final String CHECKED_ADDRESSS_ID = "checked_addresss_id";
		/**老版本号*/
		public static final String OLD_VERSION = "version_old";
		
		/**
		 * 当前是否有发票
		 */
		public static final String USER_INVOICESTATE = "shop_invoiceState";
		
		/**
		 * 发票的收费
		 */
		public static final String USER_INVOICEPRICE = "shop_invoicePrice";
		
		/**
		 * 售出数量
		 */
		public static final String USER_SALE_COUNT = "shopSaleCount";
		
		/**
		 * 售出总金额
		 */
		public static final String USER_SALE_MONEY = "shopSaleMoney";	
	}
	
	/**
	 * All three city fields go into one commit, so they are saved together.
	 */
	public static void updateCityInfo(String cityName,long id, String coopName){
		Editor editor = ChenApplication.mPref.edit();
		editor.putString(KEYS.CITY, cityName);
		editor.putLong(KEYS.CITY_ID, id);
		editor.putString(KEYS.CITY_COOPNAME, coopName);		
		editor.commit();
	}
	
	public static void addDeviceId(String deviceId) {
		Editor editor = ChenApplication.mPref.edit();
		editor.putString(PreferenceUtil.KEYS.DEVICE_ID, deviceId);
		editor.commit();
	}
	
	/**
	 * Returns null until addDeviceId has stored a value.
	 */
	public static String getDeviceId(){
		return ChenApplication.mPref.getString(KEYS.DEVICE_ID, null);
	}
	
	public static long getUserId(){
		// The id is stored as a string and parsed back. With nothing stored, "0" is parsed and 0
		// is returned. setShopInfo also writes this key from ShopDO.getId, so a non-numeric id
		// saved there makes this throw NumberFormatException.
		return Long.parseLong(ChenApplication.mPref.getString(KEYS.USER_ID, "0"));
	}
	public static void setUserId(long userId){
		Editor editor = ChenApplication.mPref.edit();
		// Written as a string, the same type setShopInfo uses for this key, so getShopInfo and
		// getUserId can both read it.
		editor.putString(KEYS.USER_ID, String.valueOf(userId));
		editor.commit();
	}
	
	public static boolean getLoginFlag(){
		return ChenApplication.mPref.getBoolean(KEYS.LOGIN_FLAG, false);
	}
	
	public static void setLoginFlag(boolean loginFlag){
		Editor editor = ChenApplication.mPref.edit();
		editor.putBoolean(KEYS.LOGIN_FLAG, loginFlag);
		editor.commit();
	}
	
	/**
	 * Rebuilds a ShopDO from the keys setShopInfo writes, giving empty strings and zeros for
	 * anything never saved. Each read type here must match the put type there; for example the
	 * deliver fee is a float in both places.
	 */
	public static ShopDO getShopInfo(){
		ShopDO shop = new ShopDO();
		shop.setUserName(ChenApplication.mPref.getString(KEYS.SHOP_USERNAME, ""));
		shop.setPsw(ChenApplication.mPref.getString(KEYS.USER_PSW, ""));
		shop.setId(ChenApplication.mPref.getString(KEYS.USER_ID, ""));
		shop.setImgs(ChenApplication.mPref.getString(KEYS.USER_FACE, ""));
		shop.setName(ChenApplication.mPref.getString(KEYS.USER_NAME, ""));
		shop.setDeliverFee(ChenApplication.mPref.getFloat(KEYS.USER_DELIVERFEE, 0));
		shop.setTelephone(ChenApplication.mPref.getString(KEYS.USER_TEL, ""));
		shop.setMoney(ChenApplication.mPref.getString(KEYS.USER_MONEY, ""));
		// Reads PAY_WAY, the key written by setShopInfo, not LAST_PAYWAY, which getPayway and
		// savePayway use.
		shop.setPayway(ChenApplication.mPref.getInt(KEYS.PAY_WAY, 0));
		shop.setOpenTime(ChenApplication.mPref.getString(KEYS.USER_OPENTIME, ""));
		shop.setAddress(ChenApplication.mPref.getString(KEYS.USER_ADDRESS, ""));
		shop.setMinPrice(ChenApplication.mPref.getFloat(KEYS.USER_MINPRICE, 0));
		shop.setPostway(ChenApplication.mPref.getInt(KEYS.USER_POSTWAY, 0));
		shop.setDeliverAverageTime(ChenApplication.mPref.getInt(KEYS.USER_DELIVERAVERAGE_TIME, 0));
		shop.setBusinessState(ChenApplication.mPref.getInt(KEYS.USER_STATUS, 0));
		shop.setInvoiceState(ChenApplication.mPref.getInt(KEYS.USER_INVOICESTATE, 0));
		shop.setInvoicePrice(ChenApplication.mPref.getFloat(KEYS.USER_INVOICEPRICE, 0));
		shop.setSaleCount(ChenApplication.mPref.getString(KEYS.USER_SALE_COUNT, ""));
		shop.setSaleMoney(ChenApplication.mPref.getString(KEYS.USER_SALE_MONEY, ""));
		shop.setShopNotice(ChenApplication.mPref.getString(KEYS.USER_NOTICE, ""));
		return shop;
	}
	
	/**
	 * Writes every ShopDO field in a single commit. This overwrites the user id key that setUserId
	 * also writes, so the later of the two calls wins.
	 */
	public static void setShopInfo(ShopDO shop) {
		Editor editor = ChenApplication.mPref.edit();
		editor.putString(KEYS.USER_PSW, shop.getPsw());
		editor.putString(KEYS.SHOP_USERNAME, shop.getUserName());
		editor.putString(KEYS.USER_ID, shop.getId());
		editor.putString(KEYS.USER_FACE, shop.getImgs());
		editor.putString(KEYS.USER_NAME, shop.getName());
		editor.putFloat(KEYS.USER_DELIVERFEE, shop.getDeliverFee());
		editor.putString(KEYS.USER_TEL, shop.getTelephone());
		editor.putString(KEYS.USER_MONEY, shop.getMoney());
		editor.putInt(KEYS.PAY_WAY, shop.getPayway());
		editor.putString(KEYS.USER_OPENTIME, shop.getOpenTime());
		editor.putString(KEYS.USER_ADDRESS, shop.getAddress());
		editor.putFloat(KEYS.USER_MINPRICE, shop.getMinPrice());
		editor.putInt(KEYS.USER_POSTWAY, shop.getPostway());
		editor.putInt(KEYS.USER_DELIVERAVERAGE_TIME, shop.getDeliverAverageTime());
		editor.putInt(KEYS.USER_STATUS, shop.getBusinessState());
		editor.putInt(KEYS.USER_INVOICESTATE, shop.getInvoiceState());
		editor.putFloat(KEYS.USER_INVOICEPRICE, shop.getInvoicePrice());
		editor.putString(KEYS.USER_SALE_COUNT, shop.getSaleCount());
		editor.putString(KEYS.USER_SALE_MONEY, shop.getSaleMoney());
		editor.putString(KEYS.USER_NOTICE, shop.getShopNotice());
		editor.commit();
	}
	
	public static String getShoppingStr(long cityId){
		// The key is the prefix followed by the city id; for example, city 12 is stored under
		// "shoppinglist_prefix12". Returns null if that city has no entry.
		return ChenApplication.mPref.getString(KEYS.SHOPPINGLIST_PREFIX + cityId, null);
	}
	
	/**
	 *  清空购物车中的数据
	 */
	public static void clearShoppingList(long cityId){
		Editor editor = ChenApplication.mPref.edit();
		// Puts an empty string instead of removing the key, so after clearing, getShoppingStr
		// returns "" rather than null.
		editor.putString(KEYS.SHOPPINGLIST_PREFIX + cityId, "");
		editor.commit();
	}
	
	/**
	 * 获取用户之前选择的付款方式
	 * @return
	 */
	public static int getPayway(){
		// Returns 0 if savePayway has never been called.
		return ChenApplication.mPref.getInt(KEYS.LAST_PAYWAY, 0);
	}
	
	/**
	 * 保存选择的支付方式
	 */
	public static void savePayway(int id){
		Editor editor = ChenApplication.mPref.edit();
		editor.putInt(KEYS.LAST_PAYWAY, id);
		editor.commit();
	}
	
	/**
	 * 获取用户之前选择的地址
	 * @return
	 */
	public static long getCheckedAddress(){
		// Returns 0 when no address has been saved.
		return ChenApplication.mPref.getLong(KEYS.CHECKED_ADDRESSS_ID, 0);
	}
	
	/**
	 * 保存选择的地址
	 */
	public static void saveCheckedAddress(long addressId){
		Editor editor = ChenApplication.mPref.edit();
		editor.putLong(KEYS.CHECKED_ADDRESSS_ID, addressId);
		editor.commit();
	}
	
	public static void saveVersionId(int id) {
		Editor edit = ChenApplication.mPref.edit();
		edit.putInt(KEYS.OLD_VERSION, id);
		edit.commit();
	}
	public static int getVersionId() {
		// Returns 0 when saveVersionId has never been called.
		return ChenApplication.mPref.getInt(KEYS.OLD_VERSION, 0);
	}
}

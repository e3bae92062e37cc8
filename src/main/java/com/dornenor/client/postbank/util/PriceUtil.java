/*
 * Formats amounts given in hundredths of a yuan as decimal strings by dividing by 100 in double
 * arithmetic. For example, 1250 becomes "12.5元", and 100 becomes "1.0元" or "¥1.0". The double
 * overload also divides by 100.
 */
package com.dornenor.client.postbank.util;

/**
 * @ClassName: PriceUtil
 * @Description: 显示结算时的价钱
 */
public class PriceUtil {
	public static String showPrice(int price) {
		double priceDouble = price;
		return priceDouble / 100 + "元";
	}
	
	public static String showPriceNonUnit(int price) {
		double priceDouble = price;
		return priceDouble / 100 + "";
	}
	
	/**
	 * 人民币符号
	 * @param price
	 * @return
	 */
	public static String showPriceYang(int price) {
		double priceDouble = price;
		return "¥" + priceDouble / 100;
	} 
	
		/**
		 * 人民币符号
		 * @param price
		 * @return
		 */
		public static String showPriceYang(double price) {
			return "¥" + price / 100;
		}
}

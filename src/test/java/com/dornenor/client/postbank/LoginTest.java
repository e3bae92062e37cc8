/*
 * Logs the seeded shop in and checks the main screen's four tabs and the shop info kept by the
 * application; a second LoginActivity with the stored login starts MainActivity and finishes at
 * once. Empty fields and a wrong password each give their toast, start nothing and leave the login
 * screen open.
 */
package com.dornenor.client.postbank;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.TabHost;

import com.dornenor.client.postbank.activities.LoginActivity;
import com.dornenor.client.postbank.activities.MainActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class LoginTest extends ShopAppTest {

	@Test
	public void seededShopLogsInAndMainShowsFourTabs() {
		MainActivity main = openMain();
		TabHost tabs = (TabHost) main.findViewById(android.R.id.tabhost);
		for (String tag : new String[] { MainActivity.TAB_GOODS, MainActivity.TAB_ORDERS, MainActivity.TAB_PROMOTIONS,
				MainActivity.TAB_STORE }) {
			// getSpecByTag gives null for a tag never added, so each of the four tabs must be
			// registered.
			assertNotNull(tag, shadowOf(tabs).getSpecByTag(tag));
		}
		// The application's shop info must match the seeded shop, with the store id compared as
		// text.
		assertEquals(String.valueOf(server.shop.storeId), app().getShopInfo().getId());
		assertEquals(server.shop.userName, app().getShopInfo().getUserName());
		assertEquals(server.shop.name, app().getShopInfo().getName());

		// a stored login opens the main screen at once
		LoginActivity again = Robolectric.buildActivity(LoginActivity.class).setup().get();
		assertEquals(MainActivity.class.getName(),
				shadowOf(again).getNextStartedActivity().getComponent().getClassName());
		assertTrue(again.isFinishing());
	}

	@Test
	public void emptyFieldsAndWrongPasswordAreRefused() {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		// A missing account is reported before a missing password.
		logIn(login, "", "123456");
		assertEquals("请输入账号", ShadowToast.getTextOfLatestToast());
		logIn(login, server.shop.userName, "");
		assertEquals("请输入密码", ShadowToast.getTextOfLatestToast());

		logIn(login, server.shop.userName, "wrong");
		assertEquals("用户名或密码错误", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(login).getNextStartedActivity());
		assertFalse(login.isFinishing());
	}
}

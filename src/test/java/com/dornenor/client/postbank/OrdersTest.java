/*
 * Robolectric tests of the orders tab, order detail, map, search and push notice against a
 * ShopServer. openOrders sets the main and orders fields that list, row, scroller, filter and
 * openOrder all read, so each test calls it first, and showOrders must run again whenever main is
 * replaced. Drags on the ScrollView around the list drive paging at the bottom and pull-to-refresh
 * at the top. Server orders are read and changed while holding the server's monitor, and status
 * numbers 6, 7 and 8 are checked after the detail screen's buttons.
 */
package com.dornenor.client.postbank;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Instrumentation;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TabHost;
import android.widget.TextView;

import com.dornenor.client.postbank.activities.LoginActivity;
import com.dornenor.client.postbank.activities.MainActivity;
import com.dornenor.client.postbank.activities.OrderInfoActivity;
import com.dornenor.client.postbank.activities.OrdersActivity;
import com.dornenor.client.postbank.activities.SearchActivity;
import com.dornenor.client.postbank.activities.ShowAddrOnMapActivity;
import com.dornenor.client.postbank.androidext.ChenApplication;

import java.time.Duration;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import shopserver.ShopServer;

/** The orders tab, an order's detail and state changes, call, map, search, push. */
public class OrdersTest extends ShopAppTest {

	/**
	 * Replaced when a test starts a new main screen; orders must then be looked up again from it.
	 */
	private MainActivity main;

	private OrdersActivity orders;

	private void openOrders() {
		main = openMain();
		showOrders();
	}

	private void showOrders() {
		((TabHost) main.findViewById(android.R.id.tabhost)).setCurrentTabByTag(MainActivity.TAB_ORDERS);
		waitForRequests();
		orders = (OrdersActivity) main.getSupportFragmentManager().findFragmentByTag(MainActivity.TAB_ORDERS);
	}

	private ListView list() {
		return (ListView) orders.getView().findViewById(R.id.order_list);
	}

	/**
	 * Header rows count as adapter items, so they are subtracted.
	 */
	private static int rows(ListView list) {
		return list.getAdapter().getCount() - list.getHeaderViewsCount();
	}

	/** Row i as the list's adapter binds it (listeners included). */
	private static View row(ListView list, int i) {
		// Built fresh with no recycled view, so the row need not be on screen; i is shifted past
		// the header rows.
		return list.getAdapter().getView(i + list.getHeaderViewsCount(), null, list);
	}

	/** The scroll view the orders list sits in. */
	private ScrollView scroller() {
		// Assumes the list sits two levels inside the ScrollView; another layout breaks this cast.
		return (ScrollView) list().getParent().getParent();
	}

	/** A finger drag on the orders from fromY to toY in small steps, held still, then released. */
	private void drag(float fromY, float toY) {
		// a finger on the screen puts the window in touch mode, as the input system does
		ReflectionHelpers.callInstanceMethod(scroller().getViewRootImpl(), "ensureTouchMode",
				ReflectionHelpers.ClassParameter.from(boolean.class, true));
		long t = SystemClock.uptimeMillis();
		scroller().dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, fromY, 0));
		// One move per 4 pixels, 16 ms apart: 350 to 50 gives 75 moves; a drag shorter than 4
		// pixels gives none.
		int steps = (int) Math.abs(toY - fromY) / 4;
		for (int i = 1; i <= steps; i++) {
			scroller().dispatchTouchEvent(MotionEvent.obtain(t, t + 16 * i, MotionEvent.ACTION_MOVE, 10, fromY + (toY - fromY) * i / steps, 0));
		}
		// The last move comes 500 ms later at the same place, so the release carries no speed and
		// the ScrollView does not fling.
		t += 16 * steps + 500;
		scroller().dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 10, toY, 0));
		scroller().dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 10, toY, 0));
		// Layout then waiting lets the paging or refresh that the drag started finish before the
		// caller asserts.
		layout();
		waitForRequests();
	}

	/** Swipes the orders up until their end shows. */
	private void scrollToEnd() {
		// At most ten drags, so a list that keeps growing cannot loop forever.
		for (int i = 0; i < 10 && scroller().canScrollVertically(1); i++) {
			drag(350, 50);
		}
	}

	/** Lets the UI lay out and draw. */
	private static void layout() {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
	}

	/** Picks state i (待处理, 待发货, 已发货, 已完成) in the filter dialog. */
	private void filter(int i) {
		// txt_quiz opens the state dialog; its i-th row is built through the adapter and clicked
		// directly.
		orders.getView().findViewById(R.id.txt_quiz).performClick();
		ListView states = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_cate_list);
		states.getAdapter().getView(i, null, states).performClick();
		waitForRequests();
	}

	private OrderInfoActivity openOrder(int i) {
		row(list(), i).findViewById(R.id.orderItem).performClick();
		return start(OrderInfoActivity.class, shadowOf(main).getNextStartedActivity());
	}

	private int status(int id) {
		synchronized (server) {
			for (ShopServer.Order o : server.orders) {
				if (o.id == id) {
					return o.status;
				}
			}
		}
		// No order with that id gives -1.
		return -1;
	}

	/**
	 * The first page has 10 rows and the refresh header counts them; a partial drag does not page,
	 * but scrolling to the end loads the last 2, with the last row wholly visible. Filter 1 shows
	 * 3 orders; after server.orders.get(0), JH100001, is set to status 6, a pull past the header
	 * adds it as a fourth and the header reports one new order.
	 */
	@Test
	public void ordersByStateWithNextPageFilterAndPullToRefresh() {
		openOrders();
		assertEquals(10, rows(list()));
		assertEquals("JH100012", text(row(list(), 0), R.id.txt_item_order_id));
		assertEquals("待处理", text(row(list(), 0), R.id.txt_item_state));
		assertTrue(text(orders.getView(), R.id.refreshTime).startsWith("10个新订单"));

		assertTrue(scroller().canScrollVertically(1)); // the window is smaller than the list
		drag(350, 250); // partway: the end is not in view yet
		assertTrue(scroller().getScrollY() > 0);
		assertEquals(10, rows(list()));
		scrollToEnd(); // the last row comes into view: the next page comes
		assertEquals(12, rows(list()));
		View last = list().getChildAt(list().getChildCount() - 1);
		Rect shown = new Rect();
		assertTrue(last.getLocalVisibleRect(shown));
		assertEquals(last.getHeight(), shown.height());
		assertEquals("JH100001", text(row(list(), 11), R.id.txt_item_order_id));

		filter(1);
		assertEquals(3, rows(list()));
		assertEquals("待发货", text(row(list(), 0), R.id.txt_item_state));

		synchronized (server) {
			server.orders.get(0).status = 6;
		}
		drag(50, 350); // back to the top
		assertEquals(3, rows(list()));
		drag(10, 600); // pulled down past the header and released
		assertEquals(4, rows(list()));
		assertEquals("JH100001", text(row(list(), 3), R.id.txt_item_order_id));
		assertTrue(text(orders.getView(), R.id.refreshTime).startsWith("1个新订单"));

		// the app started again while logged in goes straight to a main screen that lists the orders
		LoginActivity again = Robolectric.buildActivity(LoginActivity.class).setup().get();
		main = start(MainActivity.class, shadowOf(again).getNextStartedActivity());
		showOrders();
		assertEquals(10, rows(list()));
		assertEquals("待处理", text(row(list(), 0), R.id.txt_item_state));
	}

	@Test
	public void startingShippingAndFinishingMoveTheOrderOn() {
		openOrders();
		OrderInfoActivity info = openOrder(0);
		assertEquals("JH100012", text(info, R.id.orderId));
		assertEquals("货到付款", text(info, R.id.orderPayWayInfo));
		assertEquals(View.VISIBLE, info.findViewById(R.id.layoutButtom).getVisibility());

		click(info, R.id.startProcessing);
		assertEquals(6, status(12));
		assertEquals("订单已开始处理", ShadowToast.getTextOfLatestToast());
		assertEquals(View.GONE, info.findViewById(R.id.layoutButtom).getVisibility());
		assertEquals(View.VISIBLE, info.findViewById(R.id.layoutButtom2).getVisibility());

		click(info, R.id.startProcessing2);
		assertEquals(7, status(12));
		assertTrue(info.isFinishing());
		resume(main); // back on the orders: the list is read again
		// With JH100012 no longer pending, JH100011 heads the default list.
		assertEquals("JH100011", text(row(list(), 0), R.id.txt_item_order_id));

		filter(2);
		info = openOrder(rows(list()) - 1);
		assertEquals("已发货", text(info, R.id.orderStatus));
		click(info, R.id.finishOrder);
		assertEquals(8, status(12));
		assertEquals("订单已完成", ShadowToast.getTextOfLatestToast());
		assertTrue(info.isFinishing());
	}

	@Test
	public void wrongStateIsRefusedInvalidAndFinishCloseThePageAndAnEmptyStateSaysSo() {
		openOrders();
		OrderInfoActivity info = openOrder(0);
		synchronized (server) {
			server.orders.get(11).status = 8; // finished elsewhere meanwhile
		}
		click(info, R.id.startProcessing);
		assertEquals("订单JH100012当前状态不能进行此操作", ShadowToast.getTextOfLatestToast());
		assertFalse(info.isFinishing());
		assertEquals(View.VISIBLE, info.findViewById(R.id.layoutButtom).getVisibility());

		info = openOrder(1);
		click(info, R.id.setInvalid);
		assertEquals(ShopServer.INVALID, status(11));
		assertTrue(info.isFinishing());

		filter(1);
		info = openOrder(0);
		click(info, R.id.setInvalid2); // 待发货 straight to 已完成
		assertEquals(8, status(15));
		assertTrue(info.isFinishing());

		synchronized (server) {
			for (ShopServer.Order o : server.orders) {
				o.status = o.status == 7 ? 8 : o.status;
			}
		}
		filter(2);
		assertEquals(0, rows(list()));
		assertEquals("你现在没有已发货订单哦~", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void phoneIconDialsTheCustomer() {
		openOrders();
		row(list(), 0).findViewById(R.id.icon_tel).performClick();
		Intent dial = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:13900000012", dial.getDataString());
	}

	@Test
	public void mapShowsTheCustomerAndIsRefusedForSelfPickUp() {
		openOrders();
		OrderInfoActivity info = openOrder(0);
		info.findViewById(R.id.txt_map).performClick();
		ShowAddrOnMapActivity map = start(ShowAddrOnMapActivity.class, shadowOf(info).getNextStartedActivity());
		ViewGroup mapView = (ViewGroup) map.findViewById(R.id.markerOnMap);
		assertEquals(1, mapView.getChildCount());
		mapView.getChildAt(0).performClick(); // the marker
		View window = mapView.getChildAt(1);
		assertEquals("孙丽", text(window, R.id.username));
		assertEquals("13900000012", text(window, R.id.telephone));
		assertEquals(server.orders.get(11).address, text(window, R.id.address));

		synchronized (server) {
			server.orders.get(0).lat = 0; // a delivery order without a position
		}
		// Scrolling to the end loads page 2, so rows 10 and 11 exist.
		scrollToEnd();
		info = openOrder(11);
		info.findViewById(R.id.txt_map).performClick();
		assertEquals("在地图上无法显示该地址所在区域", ShadowToast.getTextOfLatestToast());
		info = openOrder(10);
		assertEquals("JH100002", text(info, R.id.orderId));
		info.findViewById(R.id.txt_map).performClick();
		assertEquals("该用户门店自提，没有地址信息", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(info).getNextStartedActivity());
	}

	@Test
	public void searchFindsAnOrderByPhoneAndSaysWhenNothingMatches() {
		openOrders();
		orders.getView().findViewById(R.id.txt_search).performClick();
		SearchActivity search = start(SearchActivity.class, shadowOf(main).getNextStartedActivity());
		ListView found = (ListView) search.findViewById(R.id.order_list);
		((EditText) search.findViewById(R.id.edt_search)).setText("13900000005");
		click(search, R.id.btn_search);
		assertEquals(1, found.getAdapter().getCount());
		assertEquals("JH100005", text(found.getAdapter().getView(0, null, found), R.id.txt_item_order_id));

		((EditText) search.findViewById(R.id.edt_search)).setText("没有这个人");
		click(search, R.id.btn_search);
		assertEquals(0, found.getAdapter().getCount());
		assertEquals("当前搜索下面无数据", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void serverDownOnTheOrdersSaysSoAndAPullLoadsThemOnceItIsBack() {
		openOrders();
		int port = server.port();
		server.stop();
		filter(1);
		assertEquals("无法连接服务器", ShadowToast.getTextOfLatestToast());
		assertEquals(0, rows(list()));

		server = new ShopServer(port);
		server.start();
		drag(10, 600); // pulled down past the header and released
		assertEquals(3, rows(list()));
	}

	@Test
	public void searchPagesWithoutGapsAndARefusedSearchLeavesItWorking() {
		openOrders();
		orders.getView().findViewById(R.id.txt_search).performClick();
		SearchActivity search = start(SearchActivity.class, shadowOf(main).getNextStartedActivity());
		ListView found = (ListView) search.findViewById(R.id.order_list);
		type(search, R.id.edt_search, "JH1000");
		refused(() -> click(search, R.id.btn_search)); // the password was changed elsewhere meanwhile
		assertEquals(ShopServer.REFUSED, ShadowToast.getTextOfLatestToast());

		click(search, R.id.btn_search);
		assertEquals(10, found.getAdapter().getCount());
		found.getAdapter().getView(9, null, found); // the last row shows: page 2 is asked for
		found.getAdapter().getView(9, null, found); // and shows again before it comes
		waitForRequests();
		assertEquals(20, found.getAdapter().getCount());
		found.getAdapter().getView(19, null, found);
		waitForRequests();
		assertEquals(23, found.getAdapter().getCount());
		assertEquals("JH100001", text(found.getAdapter().getView(22, null, found), R.id.txt_item_order_id));

		type(search, R.id.edt_search, "13900000005"); // a new search starts again at page 1
		click(search, R.id.btn_search);
		assertEquals(1, found.getAdapter().getCount());
		assertEquals("JH100005", text(found.getAdapter().getView(0, null, found), R.id.txt_item_order_id));
	}

	/** A new pending order on the server, and the push payload that tells of it; returns the notification's intent. */
	private Intent newOrderNotice(int id) {
		synchronized (server) {
			ShopServer.Order o = new ShopServer.Order();
			o.id = id;
			o.status = 3;
			o.code = "JH" + (100000 + id);
			o.userName = "新顾客";
			o.cellphone = "13911112222";
			o.address = "杭州市西湖区文二路1号";
			o.gmtCreate = server.orders.get(0).gmtCreate;
			server.orders.add(o);
		}
		NotificationManager manager = (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
		// Cleared first so the size check counts only this push's notification.
		manager.cancelAll();
		Intent push = new Intent("com.igexin.sdk.action.PUSH").setPackage(app().getPackageName());
		push.putExtra("action", 10001);
		push.putExtra("payload", "{\"data\":{\"content\":\"您有新的订单\"}}".getBytes());
		push.putExtra("taskid", "t1");
		push.putExtra("messageid", "m1");
		// The push arrives as a broadcast to the app's own package; the payload's content text
		// becomes the notification's ticker.
		app().sendBroadcast(push);
		waitForRequests();
		List<Notification> shown = shadowOf(manager).getAllNotifications();
		assertEquals(1, shown.size());
		assertEquals("您有新的订单", shown.get(0).tickerText.toString());
		// The intent kept in the notification's PendingIntent is returned for the test to deliver.
		return shadowOf(shown.get(0).contentIntent).getSavedIntent();
	}

	private void assertOrdersTabShowsFirst(String code) {
		assertEquals(MainActivity.TAB_ORDERS, ((TabHost) main.findViewById(android.R.id.tabhost)).getCurrentTabTag());
		// Looked up again because main may be a new activity.
		orders = (OrdersActivity) main.getSupportFragmentManager().findFragmentByTag(MainActivity.TAB_ORDERS);
		assertEquals(code, text(row(list(), 0), R.id.txt_item_order_id));
	}

	/**
	 * After the orders are read the client id is non-empty and equal to the one the server holds
	 * for the shop. With the goods tab selected, the notice must switch tabs: delivered as a new
	 * intent to the open main, or starting a new main after it finished, the orders tab shows the
	 * new order first.
	 */
	@Test
	public void pushKeepsTheClientIdAndAPayloadNotificationOpensTheOrders() {
		openOrders(); // the orders were read once
		assertTrue(ChenApplication.clientId.length() > 0);
		assertEquals(ChenApplication.clientId, server.shop.clientId);
		((TabHost) main.findViewById(android.R.id.tabhost)).setCurrentTabByTag(MainActivity.TAB_GOODS);
		waitForRequests();

		// tapped while the main screen is open: it comes to the front with the notice
		Intent open = newOrderNotice(24);
		// The activity's own Instrumentation runs pause, new intent and resume in the order the
		// system uses when an open activity is brought to the front.
		Instrumentation inst = ReflectionHelpers.getField(main, "mInstrumentation");
		inst.callActivityOnPause(main);
		inst.callActivityOnNewIntent(main, open);
		inst.callActivityOnResume(main);
		waitForRequests();
		assertOrdersTabShowsFirst("JH100024");

		// tapped after the main screen was closed: a new one opens on the orders
		main.finish();
		open = newOrderNotice(25);
		main = start(MainActivity.class, open);
		assertOrdersTabShowsFirst("JH100025");
	}
}

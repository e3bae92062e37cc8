/*
 * Covers the store tab of MainActivity and the screens it opens: the shop fields, photo, notice,
 * invoice, withdrawals, the more screen with its update check, and logout. Each UI test calls
 * openStore first, because that sets the main field that open and returnTo use to find started
 * activities and deliver results. Edits go through UpdateStoreInfoActivity and similar screens,
 * and the checks read server.shop, server.calls and the app's cached shop info. returnTo replays
 * the device lifecycle around a result, and assertShowsPhoto polls the main looper for the image
 * loader. The last tests check ShopHelper, StoreActivity.payWayValue and LRUCache without any
 * screen.
 */
package com.dornenor.client.postbank;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Instrumentation;
import android.app.DownloadManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.TimePicker;

import com.dornenor.client.postbank.activities.AdvanceActivity;
import com.dornenor.client.postbank.activities.MainActivity;
import com.dornenor.client.postbank.activities.MoreActivity;
import com.dornenor.client.postbank.activities.SetInvoiceActivity;
import com.dornenor.client.postbank.activities.ShopNoticeActivity;
import com.dornenor.client.postbank.activities.StoreActivity;
import com.dornenor.client.postbank.activities.UpdateStoreInfoActivity;
import com.dornenor.client.postbank.activities.UseInfomationActivity;
import com.dornenor.client.postbank.biz.json.ShopHelper;
import com.dornenor.client.postbank.util.PreferenceUtil;
import com.dornenor.client.postbank.util.cache.LRUCache;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;
import java.util.Collections;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

public class StoreTest extends ShopAppTest {

	/**
	 * Set by openStore; open and returnTo read it, so each UI test must call openStore before
	 * them.
	 */
	private MainActivity main;

	/** Logs in and switches MainActivity to the store tab; returns the tab's view. */
	private View openStore() {
		main = openMain();
		((TabHost) main.findViewById(android.R.id.tabhost)).setCurrentTabByTag(MainActivity.TAB_STORE);
		waitForRequests();
		// The store tab's content is the fragment tagged TAB_STORE, and its fields are looked up
		// in that fragment's view.
		return ((StoreActivity) main.getSupportFragmentManager().findFragmentByTag(MainActivity.TAB_STORE)).getView();
	}

	/** Clicks a view of the store tab and starts the screen it opens. */
	private <T extends Activity> T open(View store, int id, Class<T> type) {
		store.findViewById(id).performClick();
		// start also asserts that the click opened the expected activity class.
		return start(type, shadowOf(main).getNextStartedActivity());
	}

	@Test
	public void storeTabShowsTheShopAndClosingItRests() {
		View store = openStore();
		assertEquals("邻家便利店", text(store, R.id.editShopName));
		assertEquals("13800138000", text(store, R.id.edtTel));
		assertEquals(server.shop.address, text(store, R.id.edtAddr));
		assertEquals("08:00~22:00", text(store, R.id.edtBusHour));
		assertEquals("¥30.0", text(store, R.id.edtMInMoney));
		assertEquals("¥5.0", text(store, R.id.edtDeliverFrees));
		assertEquals("30分钟", text(store, R.id.edtDeliverAverage));
		assertEquals("128", text(store, R.id.txt_record_sale));
		assertEquals("¥12345.0", text(store, R.id.salePrice));
		assertEquals("营业中", text(store, R.id.txtOpenShop));

		store.findViewById(R.id.openShop).performClick();
		waitForRequests();
		assertEquals("休息中", text(store, R.id.txtOpenShop));
		assertEquals("shop/edit", server.calls.get(server.calls.size() - 1));
		// Both the server and the app's cached shop info must hold state 3 after the toggle.
		assertEquals(3, server.shop.businessState);
		assertEquals(3, app().getShopInfo().getBusinessState());

		store.findViewById(R.id.radiooffline).performClick(); // both → online only
		waitForRequests();
		// The server's payway goes from 3, where payWayValue gives bits 1 and 2, to 1, a single
		// bit.
		assertEquals(1, server.shop.payway);
	}

	@Test
	public void newShopPhotoIsSent() throws Exception {
		View store = openStore();
		ImageView face = (ImageView) store.findViewById(R.id.img_add_face);
		// With before set to null, any drawable that is 2 pixels wide counts as the shop's current
		// photo.
		assertShowsPhoto(2, face, null); // the shop's photo
		store.findViewById(R.id.img_add_face).performClick();
		// List item 0 of the photo dialog chooses a local picture and starts a GET_CONTENT request
		// for a result.
		ShadowAlertDialog.getLatestAlertDialog().getListView().performItemClick(null, 0, 0); // 选择本地图片
		Intent gallery = shadowOf(main).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_GET_CONTENT, gallery.getAction());
		// The chosen picture's URI makes the app start a crop request next.
		returnTo(gallery, new Intent().setData(android.net.Uri.parse("content://media/1")));
		Intent crop = shadowOf(main).getNextStartedActivityForResult().intent;
		assertEquals("com.android.camera.action.CROP", crop.getAction());
		returnTo(crop, new Intent().putExtra("data",
				android.graphics.Bitmap.createBitmap(8, 8, android.graphics.Bitmap.Config.ARGB_8888)));
		// The cropped drawable is captured before waiting, so the next check passes only on a
		// drawable loaded later from the reply's address.
		Drawable cropped = face.getDrawable();
		waitForRequests();
		// The server stores the uploaded photo under its shop_ image address.
		assertTrue(server.shop.img.startsWith(server.imageUrl("shop_")));
		assertShowsPhoto(8, face, cropped); // loaded from the reply's address: the new photo (8 wide), not the old (2 wide)
	}

	@Test
	public void cropWithoutAPhotoSendsNothing() {
		View store = openStore();
		store.findViewById(R.id.img_add_face).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getListView().performItemClick(null, 0, 0);
		returnTo(shadowOf(main).getNextStartedActivityForResult().intent,
				new Intent().setData(android.net.Uri.parse("content://media/1")));
		// The crop result carries no bitmap under "data", so no shop/edit request may be sent.
		returnTo(shadowOf(main).getNextStartedActivityForResult().intent, new Intent().putExtra("return-data", true));
		waitForRequests();
		assertFalse(server.calls.contains("shop/edit"));
	}

	@Test
	public void appOpensWithoutAMobileRadio() {
		ConnectivityManager cm = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
		// With no mobile network info, opening the screens must not fail.
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null);
		assertEquals("邻家便利店", text(openStore(), R.id.editShopName)); // the goods tab reads the network first
	}

	@Test
	public void loggedInShopReadsBackByIdAndHidesItsPassword() {
		openMain();
		assertEquals(server.shop.storeId, PreferenceUtil.getUserId());
		PreferenceUtil.setUserId(2);
		// The shop info id follows the stored user id: after setUserId(2), getId reads "2".
		assertEquals("2", app().getShopInfo().getId());
		assertFalse(app().getShopInfo().toString().contains(server.shop.psw));
	}

	@Test
	public void shopWithoutSaleRecordReadsAsNoSales() throws Exception {
		// JSON with no sale figures yields a sale amount of "¥0.0" rather than a failure.
		assertEquals("¥0.0", ShopHelper.getShopDO(new JSONObject("{\"data\":{\"storeId\":1}}")).getSaleMoney());
	}

	/**
	 * As on a device: the main screen stops while the screen it started is open, and gets that screen's result
	 * after it restarts and before it resumes.
	 */
	private void returnTo(Intent started, Intent result) {
		// The order of pause, stop, restart, start, result and then resume matters, because the
		// app handles the result between restart and resume.
		Instrumentation instrumentation = ShadowInstrumentation.getInstrumentation();
		instrumentation.callActivityOnPause(main);
		instrumentation.callActivityOnStop(main);
		instrumentation.callActivityOnRestart(main);
		instrumentation.callActivityOnStart(main);
		shadowOf(main).receiveResult(started, Activity.RESULT_OK, result);
		instrumentation.callActivityOnResume(main);
	}

	/** Waits up to 5 s for the image loader to show a picture of that width on the view in place of before. */
	private static void assertShowsPhoto(int width, ImageView view, Drawable before) throws InterruptedException {
		// The loop runs at most 500 times with 10 ms sleeps, idling the main looper so the
		// loader's callbacks run; it stops once the drawable has changed and has the given width.
		for (int i = 0; i < 500 && (view.getDrawable() == before || photoWidth(view) != width); i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertEquals(width, photoWidth(view));
	}

	private static int photoWidth(ImageView view) {
		Drawable shown = view.getDrawable();
		// -1 for anything that is not a bitmap, so the width comparison fails until a real photo
		// shows.
		return shown instanceof BitmapDrawable ? ((BitmapDrawable) shown).getBitmap().getWidth() : -1;
	}

	@Test
	public void eachStoreFieldIsSaved() {
		View store = openStore();
		// Each row pairs the store-tab view that opens the edit screen with the text typed into
		// it.
		Object[][] edits = { { R.id.editShopName, "新邻家超市" }, { R.id.phoneLayout, "0571-88886666" },
				{ R.id.addressLayout, "杭州市西湖区文二路8号" }, { R.id.postMoneyLayout, "39.9" },
				{ R.id.deliverFreeLayout, "4.2" }, { R.id.deliverHourLayout, "45" } };
		for (Object[] edit : edits) {
			UpdateStoreInfoActivity update = open(store, (Integer) edit[0], UpdateStoreInfoActivity.class);
			type(update, R.id.info, (String) edit[1]);
			click(update, R.id.info_submit);
			assertTrue(update.isFinishing());
		}
		assertEquals("新邻家超市", server.shop.name);
		assertEquals("0571-88886666", server.shop.telephone);
		assertEquals("杭州市西湖区文二路8号", server.shop.address);
		// Amounts are stored in hundredths: "39.9" becomes 3990, and "4.2" becomes 420.
		assertEquals(3990, server.shop.minPrice);
		assertEquals(420, server.shop.postprice);
		assertEquals(45, server.shop.deliverAverageTime);
		assertEquals(45, app().getShopInfo().getDeliverAverageTime());
		// After resuming, the amounts must read as typed, for example "¥39.9", not a value rebuilt
		// from 3990.
		resume(main); // amounts show as typed
		assertEquals("¥39.9 ¥4.2", text(store, R.id.edtMInMoney) + " " + text(store, R.id.edtDeliverFrees));
		store.findViewById(R.id.openShop).performClick(); // also after another change made on the tab
		waitForRequests();
		resume(main);
		assertEquals("¥39.9 ¥4.2", text(store, R.id.edtMInMoney) + " " + text(store, R.id.edtDeliverFrees));
	}

	@Test
	public void badStoreFieldsAreRefused() {
		View store = openStore();
		int calls = server.calls.size();
		// Each row holds the view that opens the editor, the typed text, and the toast expected
		// for it.
		Object[][] edits = { { R.id.phoneLayout, "12345", "请输入有效的联系方式" },
				{ R.id.deliverHourLayout, "0", "请输入非零的正整数！" }, { R.id.deliverFreeLayout, "0", "请输入正数！" },
				{ R.id.editShopName, "", "请输入你的店铺名称！" } };
		for (Object[] edit : edits) {
			UpdateStoreInfoActivity update = open(store, (Integer) edit[0], UpdateStoreInfoActivity.class);
			type(update, R.id.info, (String) edit[1]);
			click(update, R.id.info_submit);
			assertEquals(edit[2], ShadowToast.getTextOfLatestToast());
			assertFalse(update.isFinishing());
		}
		assertEquals(calls, server.calls.size());
	}

	private void pickTime(UpdateStoreInfoActivity update, int field, int hour, int minute) {
		update.findViewById(field).performClick();
		// The time dialog is the latest dialog, and its TimePicker and confirm button are looked
		// up inside it.
		android.app.Dialog dialog = ShadowDialog.getLatestDialog();
		TimePicker picker = (TimePicker) dialog.findViewById(R.id.pro_time);
		picker.setCurrentHour(hour);
		picker.setCurrentMinute(minute);
		dialog.findViewById(R.id.sure).performClick();
		assertFalse(dialog.isShowing());
	}

	@Test
	public void openingHoursComeFromTheTimeDialog() {
		View store = openStore();
		UpdateStoreInfoActivity update = open(store, R.id.openTimeLayout, UpdateStoreInfoActivity.class);
		assertEquals("08:00", text(update, R.id.edt_start));
		pickTime(update, R.id.edt_start, 9, 30);
		pickTime(update, R.id.edt_end, 21, 45);
		// A picked hour shows without a leading zero, unlike the "08:00" loaded at first.
		assertEquals("9:30", text(update, R.id.edt_start));
		click(update, R.id.info_submit);
		// The start and end times are sent joined by "~".
		assertEquals("9:30~21:45", server.shop.openTime);
		assertTrue(update.isFinishing());
	}

	@Test
	public void noticeIsSaved() {
		ShopNoticeActivity notice = open(openStore(), R.id.layout_notice, ShopNoticeActivity.class);
		assertEquals(server.shop.notice, text(notice, R.id.addNotice));
		type(notice, R.id.addNotice, "今日下午休息");
		click(notice, R.id.notice_submit);
		assertEquals("今日下午休息", server.shop.notice);
		assertEquals("今日下午休息", app().getShopInfo().getShopNotice());
		assertTrue(notice.isFinishing());
	}

	@Test
	public void noticeWithAPriceIsSavedWhole() {
		ShopNoticeActivity notice = open(openStore(), R.id.layout_notice, ShopNoticeActivity.class);
		type(notice, R.id.addNotice, "满¥30免配送费");
		click(notice, R.id.notice_submit);
		assertEquals("满¥30免配送费", server.shop.notice);
	}

	@Test
	public void invoiceIsSaved() {
		View store = openStore();
		SetInvoiceActivity invoice = open(store, R.id.invoiceLayout, SetInvoiceActivity.class);
		assertEquals("100.0", text(invoice, R.id.invoice_price));
		invoice.findViewById(R.id.radioYes).performClick();
		type(invoice, R.id.invoice_price, "4.2");
		click(invoice, R.id.invoice_btn);
		assertEquals("发票设置成功", ShadowToast.getTextOfLatestToast());
		assertEquals(1, server.shop.invoiceState);
		// "4.2" is stored as 420 on the server and in the app's cache.
		assertEquals(420, server.shop.invoicePrice);
		assertEquals(420f, app().getShopInfo().getInvoicePrice(), 0);
		assertTrue(invoice.isFinishing());
		invoice = open(store, R.id.invoiceLayout, SetInvoiceActivity.class);
		// Reopening the screen shows 420 back as "4.2".
		assertEquals("4.2", text(invoice, R.id.invoice_price));
	}

	@Test
	public void invoiceNeedsAnAmountAndTellsWhenTheServerIsDown() {
		SetInvoiceActivity invoice = open(openStore(), R.id.invoiceLayout, SetInvoiceActivity.class);
		invoice.findViewById(R.id.radioYes).performClick();
		type(invoice, R.id.invoice_price, "");
		click(invoice, R.id.invoice_btn);
		assertEquals("请输入发票金额！", ShadowToast.getTextOfLatestToast());
		server.stop();
		type(invoice, R.id.invoice_price, "4.2");
		click(invoice, R.id.invoice_btn);
		assertEquals("无法连接服务器", ShadowToast.getTextOfLatestToast());
		assertFalse(invoice.isFinishing());
	}

	private static String row(ListView list, int position, int id) {
		// A fresh row is built through the adapter with no recycled view, so the check does not
		// depend on the layout having run.
		return text(list.getAdapter().getView(position, null, list), id);
	}

	@Test
	public void withdrawalsListAndApply() {
		View store = openStore();
		AdvanceActivity advance = open(store, R.id.addcart_btn, AdvanceActivity.class);
		ListView list = (ListView) advance.findViewById(R.id.list_adv_record);
		// The balance starts at 500, with one past withdrawal of 200 marked as succeeded.
		assertEquals("¥500.0", text(advance, R.id.txt_adv_money));
		assertEquals(1, list.getAdapter().getCount());
		assertEquals("¥200.0", row(list, 0, R.id.txt_advance_money));
		assertEquals("成功", row(list, 0, R.id.txt_advance_statu));

		type(advance, R.id.edt_apply_money, "100");
		click(advance, R.id.addcart_btn);
		assertEquals("提现申请已提交", ShadowToast.getTextOfLatestToast());
		assertTrue(advance.isFinishing());

		advance = open(store, R.id.addcart_btn, AdvanceActivity.class);
		list = (ListView) advance.findViewById(R.id.list_adv_record);
		assertEquals(2, list.getAdapter().getCount());
		// The new request is listed first, in its pending state.
		assertEquals("¥100.0", row(list, 0, R.id.txt_advance_money));
		assertEquals("申请中", row(list, 0, R.id.txt_advance_statu));

		type(advance, R.id.edt_apply_money, "600");
		click(advance, R.id.addcart_btn);
		// The balance check counts the pending request: 500 - 100 leaves 400, so asking for 600 is
		// refused.
		assertEquals("余额不足，当前可提现¥400", ShadowToast.getTextOfLatestToast());
		assertFalse(advance.isFinishing());
		assertEquals(2, server.withdrawals.size());
	}

	@Test
	public void withdrawalsTellWhenTheServerIsDown() {
		View store = openStore();
		server.stop();
		AdvanceActivity advance = open(store, R.id.addcart_btn, AdvanceActivity.class);
		assertEquals("无法连接服务器", ShadowToast.getTextOfLatestToast());
		// Clearing the toasts ensures the next assertion sees a new toast rather than the one from
		// opening the screen.
		ShadowToast.reset();
		type(advance, R.id.edt_apply_money, "100");
		click(advance, R.id.addcart_btn);
		assertEquals("无法连接服务器", ShadowToast.getTextOfLatestToast());
		assertFalse(advance.isFinishing());
	}

	@Test
	public void usageNotesShowTheAsset() {
		MoreActivity more = open(openStore(), R.id.layotuMore, MoreActivity.class);
		more.findViewById(R.id.useInstructions).performClick();
		UseInfomationActivity notes = start(UseInfomationActivity.class, shadowOf(more).getNextStartedActivity());
		WebView web = (WebView) notes.findViewById(R.id.useInfo_webView);
		// The notes are loaded into the WebView as data with a base URL, and the check looks for
		// their heading.
		assertTrue(shadowOf(web).getLastLoadDataWithBaseURL().data.contains("<h3>使用说明</h3>"));
	}

	@Test
	public void newerVersionIsDownloadedAndAForeignPackageIsNotInstalled() throws Exception {
		MoreActivity more = open(openStore(), R.id.layotuMore, MoreActivity.class);
		DownloadManager dm = (DownloadManager) more.getSystemService(Context.DOWNLOAD_SERVICE);
		ShadowDownloadManager downloads = shadowOf(dm);
		click(more, R.id.checkUpdate);
		assertEquals("已是最新版本", ShadowToast.getTextOfLatestToast());
		// With equal versions, no download request is made.
		assertEquals(0, downloads.getRequestCount());

		server.versionCode = 2;
		server.versionName = "2.0";
		click(more, R.id.checkUpdate);
		assertEquals("正在下载新版本 2.0", ShadowToast.getTextOfLatestToast());
		assertEquals(1, downloads.getRequestCount());
		DownloadManager.Request request = downloads.getRequest(0);
		assertEquals(server.baseUrl() + "download/jhlshop.apk", shadowOf(request).getUri().toString());
		// The download target is a fixed file under external storage.
		File apk = new File(Environment.getExternalStorageDirectory(), "download_/jhlshop.apk");
		assertEquals(apk.getAbsolutePath(), shadowOf(request).getDestination().getPath());

		// the download completes with the server's package, which is not this app's
		apk.getParentFile().mkdirs();
		// The server's package bytes are written where the download was aimed, and completion is
		// then broadcast as the download manager would.
		try (FileOutputStream out = new FileOutputStream(apk)) {
			out.write(server.apk);
		}
		app().sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE)
				.putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, 0L));
		waitForRequests();
		assertEquals("更新包下载完成", ShadowToast.getTextOfLatestToast());
		// The package does not belong to this app, so no installer is started and the mismatch is
		// logged instead.
		assertNull(shadowOf(app()).getNextStartedActivity());
		ShadowLog.LogItem last = ShadowLog.getLogsForTag("LOG_TAG").get(ShadowLog.getLogsForTag("LOG_TAG").size() - 1);
		assertEquals(" package does not match this app : " + apk.getAbsolutePath(), last.msg);
	}

	@Test
	public void loggingOutClearsTheShopAndClosesTheScreens() {
		View store = openStore();
		store.findViewById(R.id.btn_loginout).performClick();
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		// Logout goes through the confirm dialog's positive button.
		confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitForRequests();
		assertFalse(server.shop.loggedIn);
		// The app's shop info falls back to id "0" and an empty user name.
		assertEquals("0", app().getShopInfo().getId());
		assertEquals("", app().getShopInfo().getUserName());
		assertTrue(main.isFinishing());
	}

	@Test
	public void payWayValueSplitsBits() {
		assertEquals(Arrays.asList(1, 2), StoreActivity.payWayValue(3));
		// The value is split into set bits in ascending order: 522 = 2 + 8 + 512.
		assertEquals(Arrays.asList(2, 8, 512), StoreActivity.payWayValue(522));
		assertEquals(Collections.emptyList(), StoreActivity.payWayValue(0));
	}

	@Test
	public void lruCacheForgetsTheLeastRecentlyUsed() {
		LRUCache<Integer, String> cache = new LRUCache<Integer, String>();
		for (int i = 0; i < 100; i++) {
			cache.put(i, "v" + i);
		}
		// Reading key 0 refreshes it, so it survives the next insertion.
		assertEquals("v0", cache.get(0)); // 0 is now the most recently used
		cache.put(100, "v100");
		assertEquals("v0", cache.get(0));
		// Adding the 101st key evicts key 1, now the least recently used, so the cache keeps 100
		// entries here.
		assertNull(cache.get(1));
		assertEquals("v100", cache.get(100));
		cache.remove(100);
		assertNull(cache.get(100));
	}
}

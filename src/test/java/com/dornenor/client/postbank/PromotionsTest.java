/*
 * Drives the promotions tab of MainActivity and the add-promotion screen against the shop server
 * that ShopAppTest starts for each test. Each UI test logs in with openMain, switches tabs with
 * openPromotions, and works the screens by clicks and typed text. It then checks the rows shown,
 * the toasts, and the server's promotions and calls. pickType and pickDate wrap the type dialog
 * and the SelectDateActivity round trip, and idOf maps a shown good's name back to its server id.
 * The last test parses promotion JSON directly through PromotionHelper.
 */
package com.dornenor.client.postbank;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.TimePicker;

import com.dornenor.client.postbank.activities.AddPromotionActivity;
import com.dornenor.client.postbank.activities.MainActivity;
import com.dornenor.client.postbank.activities.SelectDateActivity;
import com.dornenor.client.postbank.biz.ItemDO;
import com.dornenor.client.postbank.biz.PromotionDO;
import com.dornenor.client.postbank.biz.json.PromotionHelper;
import com.dornenor.client.postbank.util.PriceUtil;

import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import shopserver.ShopServer;

public class PromotionsTest extends ShopAppTest {

	@Test
	public void listShowsSeededPromotionsWithStatusDatesAndGoodsAndPagesByTen() {
		MainActivity main = openMain();
		ListView list = openPromotions(main);
		assertEquals(10, list.getAdapter().getCount());
		// newest first: 12 (whole shop, not started), 11 (gift, ended), 10 (spend and save, running), 9 (goods, not started)
		String[] status = { "未开始", "已结束", "进行中", "未开始" };
		int[] colour = { R.color.color_deepred, R.color.color_lightgray, R.color.color_lightgreen, R.color.color_deepred };
		for (int i = 0; i < 4; i++) {
			// Row i shows the seeded promotion at index 11 - i, because the list is newest first
			// over twelve seeded entries (indexes 0 to 11).
			ShopServer.Promotion p = server.promotions.get(11 - i);
			View row = list.getChildAt(i);
			assertEquals(p.name, text(row, R.id.promotion_info));
			assertEquals(status[i], text(row, R.id.promotion_statu));
			// The colour is checked as a resolved value, so the status must match both the text
			// and its colour resource.
			assertEquals(main.getResources().getColor(colour[i]), ((TextView) row.findViewById(R.id.promotion_statu)).getCurrentTextColor());
			// The server dates carry seconds, and the list shows only the first 16 characters, up
			// to the minutes.
			assertEquals(p.startDate.substring(0, 16), text(row, R.id.promotion_start));
			assertEquals(p.endDate.substring(0, 16), text(row, R.id.promotion_end));
			ListView goods = (ListView) row.findViewById(R.id.list_promotionitem);
			assertEquals(p.itemIds.size(), goods.getAdapter().getCount());
		}
		// promotion 9 takes 30% off goods 3 and 4
		ListView goods = (ListView) list.getChildAt(3).findViewById(R.id.list_promotionitem);
		assertEquals(View.VISIBLE, goods.getVisibility());
		for (int i = 0; i < 2; i++) {
			ShopServer.Good g = server.goods.get(2 + i);
			assertEquals(g.name, text(goods.getChildAt(i), R.id.txt_proitem_name));
			// The expected price is computed the way the row should show it, for example a price
			// of 1000 becomes 1000 * 70 / 100 = 700 before formatting.
			assertEquals(PriceUtil.showPriceYang(g.price * 70 / 100), text(goods.getChildAt(i), R.id.txt_proitem_price));
		}

		// the last row shown asks for page 2, which is short: no page 3
		for (int i = 0; i < 2; i++) {
			// Selecting the last row makes it show, and showing the last row is what asks for the
			// next page; doing it twice proves that a short page stops the paging.
			list.setSelection(list.getCount() - 1);
			waitForRequests();
		}
		assertEquals(12, list.getAdapter().getCount());
		// Only two list requests are made, for page 1 and the short page 2, even though the last
		// row was shown again after page 2 arrived.
		assertEquals(2, server.calls.stream().filter("promotion/list"::equals).count());
		// The final row is the oldest seeded promotion, index 0.
		assertEquals(server.promotions.get(0).name, text(list.getChildAt(list.getChildCount() - 1), R.id.promotion_info));
	}

	@Test
	public void addsGoodsDiscountWithDatesAndTickedGoodsAndListShowsIt() {
		MainActivity main = openMain();
		ListView list = openPromotions(main);
		main.findViewById(R.id.btn_addpromotion).performClick();
		AddPromotionActivity add = start(AddPromotionActivity.class, shadowOf(main).getNextStartedActivity());
		// Position 0 of the type dialog is the goods discount, which the server stores as
		// promotionType 1.
		pickType(add, 0);
		assertEquals("商品折扣", text(add, R.id.btn_pro_name));
		((EditText) add.findViewById(R.id.edt_store_info)).setText("周末水果8.5折");
		((EditText) add.findViewById(R.id.edt_store_rate)).setText("8.5");
		pickDate(add, R.id.edt_store_start, 0, 0);
		pickDate(add, R.id.edt_store_end, 23, 59);
		ListView goods = (ListView) add.findViewById(R.id.add_promotion_list);
		assertEquals(View.VISIBLE, goods.getVisibility());
		goods.getChildAt(0).findViewById(R.id.check_pro_item).performClick();
		goods.getChildAt(1).findViewById(R.id.check_pro_item).performClick();
		String first = text(goods.getChildAt(0), R.id.goods_proitem_name), second = text(goods.getChildAt(1), R.id.goods_proitem_name);
		add.findViewById(R.id.btn_addpromotion).performClick();
		waitForRequests();

		assertEquals("添加成功", ShadowToast.getTextOfLatestToast());
		assertTrue(add.isFinishing());
		ShopServer.Promotion p = server.promotions.get(server.promotions.size() - 1);
		assertEquals(1, p.promotionType);
		// The typed discount "8.5" arrives on the server as 85, ten times the typed value.
		assertEquals(85, p.promotionPrice);
		// Picking 0:00 in the time picker gives a stored time of " 00:00:00"; seconds are always
		// zero.
		assertTrue(p.startDate.endsWith(" 00:00:00"));
		assertTrue(p.endDate.endsWith(" 23:59:00"));
		assertEquals(List.of(idOf(first), idOf(second)), p.itemIds);

		// back on the list it comes first with its goods
		resume(main);
		View row = list.getChildAt(0);
		assertEquals("周末水果8.5折", text(row, R.id.promotion_info));
		ListView items = (ListView) row.findViewById(R.id.list_promotionitem);
		assertEquals(first, text(items.getChildAt(0), R.id.txt_proitem_name));
		assertEquals(second, text(items.getChildAt(1), R.id.txt_proitem_name));
	}

	@Test
	public void spendAndSaveSendsTypedAmountAndMissingFieldIsRefused() {
		MainActivity main = openMain();
		openPromotions(main);
		main.findViewById(R.id.btn_addpromotion).performClick();
		AddPromotionActivity add = start(AddPromotionActivity.class, shadowOf(main).getNextStartedActivity());
		// Position 1 is spend-and-save, which shows the amount field and hides the goods list.
		pickType(add, 1);
		assertEquals("满足金额", text(add, R.id.txt_changemoney));
		assertEquals(View.VISIBLE, add.findViewById(R.id.view_money).getVisibility());
		assertEquals(View.GONE, add.findViewById(R.id.add_promotion_list).getVisibility());
		((EditText) add.findViewById(R.id.edt_store_info)).setText("满80减10");
		((EditText) add.findViewById(R.id.edt_store_rate)).setText("80");
		((EditText) add.findViewById(R.id.edt_store_money)).setText("10");
		pickDate(add, R.id.edt_store_start, 0, 0);
		int before = server.promotions.size();

		// no end date yet
		add.findViewById(R.id.btn_addpromotion).performClick();
		waitForRequests();
		assertEquals("请填写完整信息", ShadowToast.getTextOfLatestToast());
		// The missing end date is refused on the device, so no add request reaches the server.
		assertFalse(server.calls.contains("promotion/add"));

		pickDate(add, R.id.edt_store_end, 23, 59);
		add.findViewById(R.id.btn_addpromotion).performClick();
		waitForRequests();
		assertEquals("添加成功", ShadowToast.getTextOfLatestToast());
		assertEquals(before + 1, server.promotions.size());
		ShopServer.Promotion p = server.promotions.get(before);
		assertEquals(2, p.promotionType);
		// For this type, both amounts go out in hundredths: "80" becomes 8000 and "10" becomes
		// 1000.
		assertEquals(8000, p.promotionPrice);
		assertEquals(1000, p.money);
	}

	@Test
	public void eachPageOfPromotionsIsAskedOnceAndAFailedPageAgain() {
		// The seeded list is extended under the server's lock, the same lock the base class
		// helpers take when they change server data.
		synchronized (server) { // 22 promotions: pages of 10, 10 and 2
			for (int i = 0; i < 10; i++) {
				ShopServer.Promotion p = new ShopServer.Promotion();
				p.promotionId = 100 + i;
				p.promotionType = 4;
				p.name = "全场折扣" + i;
				p.promotionPrice = 95;
				// The new entries borrow promotion 0's dates so that they carry valid dates.
				p.startDate = server.promotions.get(0).startDate;
				p.endDate = server.promotions.get(0).endDate;
				server.promotions.add(p);
			}
		}
		MainActivity main = openMain();
		ListView list = openPromotions(main);
		assertEquals(10, list.getAdapter().getCount());
		// Calling getView directly stands in for the row being drawn; the second call, made while
		// page 2 is still loading, must not send a second request.
		list.getAdapter().getView(9, null, list); // the last row shows: page 2 loads
		list.getAdapter().getView(9, null, list); // and shows again while it loads
		waitForRequests();
		assertEquals(20, list.getAdapter().getCount());

		// unreachable points the app at a path the server does not serve, so page 3 fails and
		// leaves the count at 20; the page is not marked as loaded and can be asked for again.
		unreachable(() -> list.getAdapter().getView(19, null, list)); // page 3 fails
		assertEquals(20, list.getAdapter().getCount());
		list.getAdapter().getView(19, null, list); // and is asked again
		waitForRequests();
		assertEquals(22, list.getAdapter().getCount());
		// Of 22 entries, position 21 is the oldest, seeded index 0.
		assertEquals(server.promotions.get(0).name, text(list.getAdapter().getView(21, null, list), R.id.promotion_info));
	}

	@Test
	public void returningWithTheServerDownEmptiesTheListAndItStillScrolls() {
		MainActivity main = openMain();
		ListView list = openPromotions(main);
		assertEquals(10, list.getAdapter().getCount());
		server.stop();
		resume(main);
		// The scroll must not fail on the emptied adapter; with no rows, no child views remain.
		list.scrollListBy(list.getHeight()); // the user drags the list
		waitForRequests();
		assertEquals(0, list.getChildCount());
	}

	@Test
	public void goodsPagesOfTheAddScreenSurviveFailuresAndAreAskedOnce() {
		// Ids 20 to 28 add nine shown goods, each with a stock of 5; with the seeded goods on
		// sale, that makes 22.
		addGoods(20, 28, 1, 5); // 22 goods on sale
		MainActivity main = openMain();
		openPromotions(main);
		main.findViewById(R.id.btn_addpromotion).performClick();
		AddPromotionActivity add = start(AddPromotionActivity.class, shadowOf(main).getNextStartedActivity());
		ListView goods = (ListView) add.findViewById(R.id.add_promotion_list);
		assertEquals(10, goods.getAdapter().getCount());

		unreachable(() -> goods.getAdapter().getView(9, null, goods)); // page 2 fails
		assertEquals("无法连接服务器", ShadowToast.getTextOfLatestToast());
		// A changed password makes the server refuse, and the app shows the server's refusal text
		// as its toast.
		refused(() -> goods.getAdapter().getView(9, null, goods)); // the server refuses page 2
		assertEquals(ShopServer.REFUSED, ShadowToast.getTextOfLatestToast());
		goods.getAdapter().getView(9, null, goods); // page 2 at last
		goods.getAdapter().getView(9, null, goods); // shown again while it loads
		waitForRequests();
		assertEquals(20, goods.getAdapter().getCount());
		goods.getAdapter().getView(19, null, goods);
		waitForRequests();
		assertEquals(22, goods.getAdapter().getCount());
		// The ids pin the order across pages: id 20 sits at position 8, and id 1 comes last at
		// position 21.
		assertEquals(20L, ((ItemDO) goods.getAdapter().getItem(8)).getId());
		assertEquals(1L, ((ItemDO) goods.getAdapter().getItem(21)).getId());
	}

	@Test
	public void addingWithTheServerDownTellsTheUserAndStays() {
		MainActivity main = openMain();
		openPromotions(main);
		main.findViewById(R.id.btn_addpromotion).performClick();
		AddPromotionActivity add = start(AddPromotionActivity.class, shadowOf(main).getNextStartedActivity());
		// Position 3 is the type whose rate is typed as "9".
		pickType(add, 3);
		((EditText) add.findViewById(R.id.edt_store_info)).setText("全场9折");
		((EditText) add.findViewById(R.id.edt_store_rate)).setText("9");
		pickDate(add, R.id.edt_store_start, 0, 0);
		pickDate(add, R.id.edt_store_end, 23, 59);
		server.stop();
		add.findViewById(R.id.btn_addpromotion).performClick();
		waitForRequests();
		assertEquals("无法连接服务器", ShadowToast.getTextOfLatestToast());
		// The failed add leaves the screen open, so the user keeps what they typed.
		assertFalse(add.isFinishing());
	}

	@Test
	public void aPromotionWithoutGoodsIsRead() throws Exception {
		// The promotion has no items array and a string id; it must still parse, with an empty
		// item list rather than a failure.
		List<PromotionDO> read = PromotionHelper.getPromotions(new JSONObject("{\"success\":true,\"data\":{\"promotionList\":"
				+ "[{\"promotionId\":\"12\",\"promotionType\":4,\"name\":\"全场9.5折\",\"promotionPrice\":95}]}}"));
		assertEquals(1, read.size());
		assertEquals("全场9.5折", read.get(0).getPromotionInfo());
		assertTrue(read.get(0).getItems().isEmpty());
	}

	private ListView openPromotions(MainActivity main) {
		((TabHost) main.findViewById(android.R.id.tabhost)).setCurrentTabByTag(MainActivity.TAB_PROMOTIONS);
		waitForRequests();
		return (ListView) main.findViewById(R.id.list_promotion);
	}

	/** Opens the type dialog and taps the row at position. */
	private void pickType(AddPromotionActivity add, int position) {
		add.findViewById(R.id.btn_pro_name).performClick();
		waitForRequests();
		ListView types = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_cate_list);
		// The dialog's rows are taken from the latest dialog, so pickType must open the type
		// dialog itself first.
		types.getChildAt(position).performClick();
		waitForRequests();
	}

	/** Taps a date field, sets the time in SelectDateActivity (date: today), confirms and hands the result back. */
	private void pickDate(AddPromotionActivity add, int field, int hour, int minute) {
		add.findViewById(field).performClick();
		// The date field opens SelectDateActivity for a result; the intent is kept so that the
		// result can be matched to it.
		ShadowActivity.IntentForResult started = shadowOf(add).getNextStartedActivityForResult();
		SelectDateActivity select = start(SelectDateActivity.class, started.intent);
		TimePicker time = (TimePicker) select.findViewById(R.id.pro_time);
		time.setHour(hour);
		time.setMinute(minute);
		select.findViewById(R.id.btn_sure).performClick();
		// The result is handed back by hand, with the code and intent that the select screen set
		// when it was confirmed.
		shadowOf(add).receiveResult(started.intent, shadowOf(select).getResultCode(), shadowOf(select).getResultIntent());
	}

	private int idOf(String name) {
		for (ShopServer.Good g : server.goods) {
			if (g.name.equals(name)) {
				return g.id;
			}
		}
		// A name with no matching server good fails the test and names the good.
		throw new AssertionError(name);
	}

}

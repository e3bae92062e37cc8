/*
 * Drives the goods screens through Robolectric against a ShopServer and checks both what the
 * screens show and what the server stores. The three goods lists are fragments tagged saling,
 * soldout and storehouse on MainActivity, chosen by radio button index and read through their
 * adapters, with paging checked in steps of ten rows. Unit, category and photo pickers are
 * answered by handing result intents back to the screen that started them. Rows are found as
 * laid-out children, so each read follows waitForRequests and a layout pass; server goods are read
 * under the server's monitor.
 */
package com.dornenor.client.postbank;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.dornenor.client.postbank.activities.AddCateActivity;
import com.dornenor.client.postbank.activities.AddGoodsActivity;
import com.dornenor.client.postbank.activities.AddUnitActivity;
import com.dornenor.client.postbank.activities.CateListActivity;
import com.dornenor.client.postbank.activities.CommoditySpecificationActivity;
import com.dornenor.client.postbank.activities.EditGoodsActivity;
import com.dornenor.client.postbank.activities.GoodsCategoriesActivity;
import com.dornenor.client.postbank.activities.MainActivity;
import com.dornenor.client.postbank.androidext.ChenApplication;
import com.dornenor.client.postbank.biz.ItemDO;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import shopserver.ShopServer;

public class GoodsTest extends ShopAppTest {

	/**
	 * Pages the on-sale list through 10, 20 and all 22 goods, checks the sold-out list, then makes
	 * the storehouse load fail and recovers it with the retry view.
	 */
	@Test
	public void eachListHoldsItsGoodsPagesByTenAndRetriesAfterAFailedLoad() {
		addGoods(20, 28, 1, 5); // 22 goods on sale: ids 28-20 and 13-1
		MainActivity main = openMain();
		ListView saling = list(main, "saling");
		List<Long> onSale = ids(28, 20);
		onSale.addAll(ids(13, 1));
		assertEquals(onSale.subList(0, 10), rowIds(saling));
		// After waiting, exactly 20 ids are listed, so the repeated showing of row 9 did not load
		// page 2 twice.
		saling.getAdapter().getView(9, null, saling); // the last row shows: the next page loads
		saling.getAdapter().getView(9, null, saling); // and shows again while it loads
		waitForRequests();
		assertEquals(onSale.subList(0, 20), rowIds(saling));
		// Showing row 19 asks for the third page, which holds the last 2 goods.
		saling.getAdapter().getView(19, null, saling);
		waitForRequests();
		assertEquals(onSale, rowIds(saling));

		pickList(main, 1);
		// Advances the main looper clock two seconds before the requests are awaited.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
		waitForRequests();
		assertEquals(ids(16, 14), rowIds(list(main, "soldout")));

		// While the server cannot be reached, switching to the storehouse leaves its retry view
		// shown and a failure toast; clicking retry afterwards loads goods 19 to 17 and hides the
		// loading frame.
		unreachable(() -> pickList(main, 2));
		View storehouse = fragment(main, "storehouse").getView();
		View retry = storehouse.findViewById(R.id.largeloadref);
		assertEquals(View.VISIBLE, retry.getVisibility());
		assertEquals("网络请求失败，请重新刷新", ShadowToast.getTextOfLatestToast());
		retry.performClick();
		waitForRequests();
		assertEquals(ids(19, 17), rowIds(list(main, "storehouse")));
		assertEquals(View.GONE, storehouse.findViewById(R.id.large_more_process_framelayout).getVisibility());
	}

	/**
	 * Good 13 heads the on-sale list, so row 0's btn_cancle acts on it: the server sets its isShow
	 * to 0, it leaves the on-sale rows and joins the storehouse; the same button on its storehouse
	 * row sets isShow back to 1.
	 */
	@Test
	public void takingAGoodOffTheShelfMovesItToTheStorehouse() {
		MainActivity main = openMain();
		pickList(main, 2);
		assertEquals(ids(19, 17), rowIds(list(main, "storehouse")));
		pickList(main, 0);
		ListView saling = list(main, "saling");
		row(saling, 0).findViewById(R.id.btn_cancle).performClick();
		waitForRequests();
		assertEquals(0, good(13).isShow);
		assertEquals(ids(12, 4), rowIds(saling));

		pickList(main, 2); // switched to: the storehouse holds it now
		ListView storehouse = list(main, "storehouse");
		// Good 13 is listed after 19 to 17 in the storehouse.
		assertEquals(List.of(19L, 18L, 17L, 13L), rowIds(storehouse));
		row(storehouse, 3).findViewById(R.id.btn_cancle).performClick(); // back on the shelf
		waitForRequests();
		assertEquals(1, good(13).isShow);
		assertEquals(ids(19, 17), rowIds(storehouse));
		pickList(main, 0);
		assertEquals(ids(13, 4), rowIds(list(main, "saling")));
	}

	/**
	 * Fills the add screen, picks the second unit (斤) and the 时令蔬菜 category, sends, and checks the
	 * good the server stored, including its uploaded image, and that it heads the on-sale list
	 * once main resumes.
	 */
	@Test
	public void addingAGoodWithPhotoUnitAndCategoryPutsItOnSale() {
		MainActivity main = openMain();
		AddGoodsActivity add = openAddGood(main);

		add.findViewById(R.id.layoutSix).performClick();
		Intent asked = shadowOf(add).getNextStartedActivity();
		CommoditySpecificationActivity units = start(CommoditySpecificationActivity.class, asked);
		ListView unitList = (ListView) units.findViewById(R.id.listUnit);
		layout();
		row(unitList, 1).findViewById(R.id.rb).performClick();
		units.findViewById(R.id.unitSave).performClick();
		// The picker's result intent is passed back by hand to the add screen, which then shows
		// the chosen unit.
		shadowOf(add).receiveResult(asked, Activity.RESULT_OK, shadowOf(units).getResultIntent());
		assertEquals("斤", ((TextView) add.findViewById(R.id.goodsUnit)).getText().toString());

		add.findViewById(R.id.layoutSeven).performClick();
		asked = shadowOf(add).getNextStartedActivity();
		GoodsCategoriesActivity cats = start(GoodsCategoriesActivity.class, asked);
		ExpandableListView tree = (ExpandableListView) cats.findViewById(R.id.list);
		tree.expandGroup(0);
		layout();
		rowNamed(tree, "时令蔬菜").findViewById(R.id.rb).performClick();
		// Tapping a category row finishes the picker without a separate save.
		assertTrue(cats.isFinishing());
		shadowOf(add).receiveResult(asked, Activity.RESULT_OK, shadowOf(cats).getResultIntent());
		assertEquals("时令蔬菜", ((TextView) add.findViewById(R.id.goodsCateName)).getText().toString());

		add.findViewById(R.id.addGoodsBut).performClick();
		waitForRequests();
		assertEquals("新增商品成功", ShadowToast.getTextOfLatestToast());
		assertTrue(add.isFinishing());
		// The good just added is the last one in server.goods.
		ShopServer.Good g = server.goods.get(server.goods.size() - 1);
		assertEquals("进口香蕉", g.name);
		assertEquals(3, g.catId);
		assertEquals("斤", g.unit);
		// The 12.5 typed on the add screen is stored as 1250, in hundredths.
		assertEquals(1250, g.price);
		assertEquals(8, g.stockNum);
		// The stored image path ends with the file name the server keeps the uploaded picture
		// under.
		assertNotNull(server.images.get(g.imgs.substring(g.imgs.lastIndexOf('/') + 1)));

		resume(main);
		ListView saling = list(main, "saling");
		assertEquals("进口香蕉", ((ItemDO) saling.getItemAtPosition(0)).getTitle());
	}

	/**
	 * Taps send after each field is filled in turn; the toast names the first missing field: a
	 * name of at least two characters, a photo, price, stock, unit, then category. No goods/add
	 * call reaches the server and the screen stays open.
	 */
	@Test
	public void addingAGoodRefusesEachMissingField() {
		MainActivity main = openMain();
		main.findViewById(R.id.btn_add_goods).performClick();
		AddGoodsActivity add = start(AddGoodsActivity.class, shadowOf(main).getNextStartedActivity());
		View send = add.findViewById(R.id.btn_add_finish);
		type(add, R.id.edt_goods_title, "蕉");
		send.performClick();
		assertEquals("商品名称至少两个字", ShadowToast.getTextOfLatestToast());
		type(add, R.id.edt_goods_title, "香蕉");
		choosePhoto(add, R.id.img_add_face, new Intent().putExtra("outputX", 320)); // the crop hands back no bitmap
		send.performClick();
		assertEquals("您还没有选择商品图片", ShadowToast.getTextOfLatestToast());
		choosePhoto(add, R.id.img_add_face);
		send.performClick();
		assertEquals("请输入商品价格", ShadowToast.getTextOfLatestToast());
		type(add, R.id.edt_goods_price, "3");
		send.performClick();
		assertEquals("请输入库存", ShadowToast.getTextOfLatestToast());
		type(add, R.id.edt_goods_storenum, "5");
		send.performClick();
		assertEquals("请输入商品的规格/单位", ShadowToast.getTextOfLatestToast());
		add.findViewById(R.id.layoutSix).performClick();
		shadowOf(add).receiveResult(shadowOf(add).getNextStartedActivity(), Activity.RESULT_OK,
				new Intent().putExtra("unit", "个"));
		send.performClick();
		assertEquals("请选择种类", ShadowToast.getTextOfLatestToast());
		waitForRequests();
		assertFalse(server.calls.contains("goods/add"));
		assertFalse(add.isFinishing());
	}

	/**
	 * Opens good 13 from its row image, checks the form is prefilled, then saves a new name, price
	 * and photo.
	 */
	@Test
	public void editingAGoodChangesItOnTheServer() {
		MainActivity main = openMain();
		row(list(main, "saling"), 0).findViewById(R.id.goods_img).performClick();
		EditGoodsActivity edit = start(EditGoodsActivity.class, shadowOf(main).getNextStartedActivity());
		assertEquals(good(13).name, ((TextView) edit.findViewById(R.id.edt_edit_title)).getText().toString());
		// The price field is expected to show the stored hundredths divided by 100, e.g. 1250 as
		// "12.5".
		assertEquals(good(13).price / 100.0 + "",
				((TextView) edit.findViewById(R.id.edt_edit_price)).getText().toString());
		type(edit, R.id.edt_edit_title, "特价牛奶");
		type(edit, R.id.edt_edit_price, "9.9");
		choosePhoto(edit, R.id.img_edit_face);
		edit.findViewById(R.id.btn_add_finish).performClick();
		waitForRequests();
		assertEquals("修改商品成功", ShadowToast.getTextOfLatestToast());
		assertTrue(edit.isFinishing());
		ShopServer.Good g = good(13);
		assertEquals("特价牛奶", g.name);
		// The 9.9 typed becomes 990 on the server.
		assertEquals(990, g.price);
		// A single image path without commas means the new photo replaced the old one, and the old
		// goods13.jpg is gone from the server.
		assertFalse(g.imgs.contains(","));
		assertNotNull(server.images.get(g.imgs.substring(g.imgs.lastIndexOf('/') + 1)));
		assertFalse(server.images.containsKey("goods13.jpg"));
	}

	/**
	 * A category added from the tree's first group appears in that group once the picker resumes
	 * and the group is expanded again; a unit added from the unit picker appears as its fourth
	 * row.
	 */
	@Test
	public void aNewCategoryAndANewUnitAppearInTheirPickers() {
		MainActivity main = openMain();
		main.findViewById(R.id.btn_add_goods).performClick();
		AddGoodsActivity add = start(AddGoodsActivity.class, shadowOf(main).getNextStartedActivity());

		add.findViewById(R.id.layoutSeven).performClick();
		GoodsCategoriesActivity cats = start(GoodsCategoriesActivity.class, shadowOf(add).getNextStartedActivity());
		ExpandableListView tree = (ExpandableListView) cats.findViewById(R.id.list);
		layout();
		// The first group's row has its own add button that opens AddCateActivity.
		tree.getChildAt(0).findViewById(R.id.addGoodsCate).performClick();
		AddCateActivity addCate = start(AddCateActivity.class, shadowOf(cats).getNextStartedActivity());
		type(addCate, R.id.addCateText, "进口水果");
		addCate.findViewById(R.id.cate_submit).performClick();
		waitForRequests();
		assertEquals("添加成功", ShadowToast.getTextOfLatestToast());
		assertTrue(addCate.isFinishing());
		resume(cats);
		tree.expandGroup(0);
		layout();
		assertNotNull(rowNamed(tree, "进口水果"));

		add.findViewById(R.id.layoutSix).performClick();
		CommoditySpecificationActivity units = start(CommoditySpecificationActivity.class,
				shadowOf(add).getNextStartedActivity());
		units.findViewById(R.id.addGoodsText).performClick();
		AddUnitActivity addUnit = start(AddUnitActivity.class, shadowOf(units).getNextStartedActivity());
		type(addUnit, R.id.addUnitText, "盒");
		addUnit.findViewById(R.id.unit_submit).performClick();
		waitForRequests();
		assertTrue(addUnit.isFinishing());
		resume(units);
		ListView unitList = (ListView) units.findViewById(R.id.listUnit);
		// Three units were listed before, so the new one is the fourth row.
		assertEquals(4, unitList.getCount());
		assertEquals("盒", unitList.getItemAtPosition(3));
	}

	/**
	 * Opened with catId 4 the list shows two categories; tapping the second returns catId 6 and
	 * 调味品 in the result intent and closes the screen.
	 */
	@Test
	public void cateListReturnsTheTappedCategory() {
		openMain();
		CateListActivity list = start(CateListActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), CateListActivity.class).putExtra("catId", 4));
		ListView rows = (ListView) list.findViewById(R.id.listview_store);
		assertEquals(2, rows.getCount());
		// Layout first so the second row exists as a child to pass to performItemClick.
		layout();
		rows.performItemClick(rows.getChildAt(1), 1, 0);
		assertTrue(list.isFinishing());
		Intent result = shadowOf(list).getResultIntent();
		assertEquals(6, result.getIntExtra("catId", 0));
		assertEquals("调味品", result.getStringExtra("cateName"));
	}

	/**
	 * For each of the three lists, a refused page 2 shows ShopServer.REFUSED, hides the loading
	 * frame and leaves 10 rows, and the next showing of row 9 loads the remaining 3.
	 */
	@Test
	public void eachListLoadsThePageTheServerRefusedOnceItAnswersAgain() {
		addGoods(20, 29, 1, 0); // ten more sold out (20-29) and in the storehouse (30-39): 13 in each list
		addGoods(30, 39, 0, 0);
		MainActivity main = openMain();
		String[] tags = { "saling", "soldout", "storehouse" };
		for (int i = 0; i < tags.length; i++) {
			pickList(main, i);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
			waitForRequests();
			ListView list = list(main, tags[i]);
			assertEquals(10, list.getCount());
			refused(() -> list.getAdapter().getView(9, null, list)); // page 2 is refused
			assertEquals(ShopServer.REFUSED, ShadowToast.getTextOfLatestToast());
			View loading = fragment(main, tags[i]).getView().findViewById(R.id.large_more_process_framelayout);
			assertEquals(View.GONE, loading.getVisibility());
			list.getAdapter().getView(9, null, list); // shown again: page 2 loads
			waitForRequests();
			// The tag is the message, so a failure names the list that did not reach 13 rows.
			assertEquals(tags[i], 13, list.getCount());
		}
	}

	/**
	 * Fills the add screen and captures the edit intent while the server still runs, then stops it
	 * and checks that each goods screen shows 无法连接服务器 and stays open.
	 */
	@Test
	public void withTheServerDownEachGoodsScreenSaysSoAndStaysOpen() {
		MainActivity main = openMain();
		row(list(main, "saling"), 0).findViewById(R.id.goods_img).performClick();
		Intent editGood = shadowOf(main).getNextStartedActivity();
		AddGoodsActivity add = openAddGood(main);
		add.findViewById(R.id.layoutSix).performClick();
		shadowOf(add).receiveResult(shadowOf(add).getNextStartedActivity(), Activity.RESULT_OK,
				new Intent().putExtra("unit", "斤"));
		add.findViewById(R.id.layoutSeven).performClick();
		shadowOf(add).receiveResult(shadowOf(add).getNextStartedActivity(), Activity.RESULT_OK,
				new Intent().putExtra("cateName", "时令蔬菜").putExtra("cateId", 3));
		server.stop();

		click(add, R.id.addGoodsBut);
		assertToldOffline(add);
		// The edit intent captured earlier opens the edit screen now that the server is stopped.
		EditGoodsActivity edit = start(EditGoodsActivity.class, editGood);
		click(edit, R.id.btn_add_finish);
		assertToldOffline(edit);

		// Screens that load on opening report the failure without any click.
		CommoditySpecificationActivity units = start(CommoditySpecificationActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), CommoditySpecificationActivity.class));
		assertToldOffline(units);
		units.findViewById(R.id.unitSave).performClick(); // nothing to pick: returns no unit
		assertTrue(units.isFinishing());
		AddUnitActivity addUnit = start(AddUnitActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), AddUnitActivity.class));
		type(addUnit, R.id.addUnitText, "盒");
		click(addUnit, R.id.unit_submit);
		assertToldOffline(addUnit);

		assertToldOffline(start(GoodsCategoriesActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), GoodsCategoriesActivity.class)));
		AddCateActivity addCate = start(AddCateActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), AddCateActivity.class).putExtra("id", 1));
		type(addCate, R.id.addCateText, "进口水果");
		click(addCate, R.id.cate_submit);
		assertToldOffline(addCate);
		assertToldOffline(start(CateListActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), CateListActivity.class).putExtra("catId", 4)));
	}

	// ---------------------------------------------------------------- helpers

	/** The screen said the server can't be reached and is still open; the toast is then cleared. */
	private static void assertToldOffline(Activity screen) {
		// Checks the latest toast and that the screen is not finishing.
		assertEquals("无法连接服务器", ShadowToast.getTextOfLatestToast());
		assertFalse(screen.isFinishing());
		// Resetting means the next check fails unless its own screen shows a toast again.
		ShadowToast.reset();
	}

	/** Opens the add screen from the goods tab and fills in a name, price, stock and photo. */
	private AddGoodsActivity openAddGood(MainActivity main) {
		main.findViewById(R.id.btn_add_goods).performClick();
		AddGoodsActivity add = start(AddGoodsActivity.class, shadowOf(main).getNextStartedActivity());
		type(add, R.id.edt_goods_title, "进口香蕉");
		type(add, R.id.edt_goods_price, "12.5");
		type(add, R.id.edt_goods_storenum, "8");
		choosePhoto(add, R.id.img_add_face);
		return add;
	}

	/** Taps the photo, picks the gallery, and hands back a picked picture and then the crop's bitmap. */
	private void choosePhoto(Activity screen, int photo) {
		// The screens read the cropped bitmap from the data extra; without it they report that no
		// photo was chosen, as the missing-field test shows.
		choosePhoto(screen, photo, new Intent().putExtra("data", Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888)));
	}

	/** Taps the photo, picks the gallery, and hands back a picked picture and then the crop's result. */
	private void choosePhoto(Activity screen, int photo, Intent cropped) {
		screen.findViewById(photo).performClick();
		// Item 0 of the photo dialog is taken as the gallery; the activity it starts is answered
		// with a content URI of a picked image.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		shadowOf(screen).receiveResult(shadowOf(screen).getNextStartedActivity(), Activity.RESULT_OK,
				new Intent().setData(Uri.parse("content://media/external/images/1")));
		Intent crop = shadowOf(screen).getNextStartedActivity();
		// The picked image must make the screen start the system crop action before the crop
		// result is delivered to it.
		assertEquals("com.android.camera.action.CROP", crop.getAction());
		shadowOf(screen).receiveResult(crop, Activity.RESULT_OK, cropped);
	}

	/**
	 * Clicks radio button index (0 saling, 1 soldout, 2 storehouse, as the tests pair them) and
	 * waits for the list's requests.
	 */
	private void pickList(MainActivity main, int index) {
		((RadioGroup) main.findViewById(R.id.radioGroup)).getChildAt(index).performClick();
		waitForRequests();
	}

	private static Fragment fragment(MainActivity main, String tag) {
		return main.getSupportFragmentManager().findFragmentByTag(tag);
	}

	private ListView list(MainActivity main, String tag) {
		// Layout runs after the lookup so the list's rows exist before callers read them by child
		// index.
		ListView list = (ListView) fragment(main, tag).getView().findViewById(R.id.my_goods_list);
		layout();
		return list;
	}

	/**
	 * Reads every adapter item, not only the rows laid out as children.
	 */
	private static List<Long> rowIds(ListView list) {
		List<Long> ids = new ArrayList<Long>();
		for (int i = 0; i < list.getCount(); i++) {
			ids.add(((ItemDO) list.getItemAtPosition(i)).getId());
		}
		return ids;
	}

	/**
	 * Inclusive and descending: ids(19, 17) is [19, 18, 17]; a from below to gives an empty list.
	 */
	private static List<Long> ids(int from, int to) {
		List<Long> ids = new ArrayList<Long>();
		for (int i = from; i >= to; i--) {
			ids.add((long) i);
		}
		return ids;
	}

	private static View row(ListView list, int position) {
		// Turns an adapter position into a laid-out child; a position off screen gives null.
		return list.getChildAt(position - list.getFirstVisiblePosition());
	}

	/**
	 * Searches only laid-out children for a cateName text equal to name; rows without that view
	 * are skipped, and a miss fails the test.
	 */
	private static View rowNamed(ListView list, String name) {
		for (int i = 0; i < list.getChildCount(); i++) {
			TextView text = (TextView) list.getChildAt(i).findViewById(R.id.cateName);
			if (text != null && name.equals(text.getText().toString())) {
				return list.getChildAt(i);
			}
		}
		throw new AssertionError("no row " + name);
	}

	/** Lets the UI lay out the views (list rows are made then). */
	private static void layout() {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
	}

	/**
	 * Reads server.goods while holding the server's monitor and fails the test when no good has
	 * that id.
	 */
	private ShopServer.Good good(int id) {
		synchronized (server) {
			for (ShopServer.Good g : server.goods) {
				if (g.id == id) {
					return g;
				}
			}
		}
		throw new AssertionError("no good " + id);
	}
}

/*
 * Hosts four tabs in a TabHost whose own content is a placeholder; the visible pages are fragments
 * added to realtabcontent. Every tab change and every pick in the goods radio group ends in
 * show(). show() hides the current fragment, then shows the fragment found under the tag, creating
 * and adding it the first time. The goods tab maps to one of three list tags through the static
 * ChenApplication.goodsTab index. That same index restores the radio selection when the screen is
 * created again. An intent extra can choose the tab, both at creation and when the running
 * activity receives a new intent.
 */
package com.dornenor.client.postbank.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.RadioGroup;
import android.widget.TabHost;

import com.dornenor.client.postbank.R;
import com.dornenor.client.postbank.activities.common.BaseActivity;
import com.dornenor.client.postbank.activities.goods.GoodsContentBaseFragment;
import com.dornenor.client.postbank.activities.goods.SaleOutFragment;
import com.dornenor.client.postbank.activities.goods.SalingFragment;
import com.dornenor.client.postbank.activities.goods.StockFragment;
import com.dornenor.client.postbank.androidext.ChenApplication;

/**
 * 主界面：商品、订单、活动、店铺四个页签。各页签（以及商品的三个列表）的 Fragment 都由本界面的
 * FragmentManager 持有，首次选中时创建，之后切换时显示或隐藏。
 */
public class MainActivity extends BaseActivity implements TabHost.OnTabChangeListener {

	/** 打开时选中的页签 */
	public static final String EXTRA_TAB = "tab";

	public static final String TAB_GOODS = "goods";
	public static final String TAB_ORDERS = "orders";
	public static final String TAB_PROMOTIONS = "promotions";
	public static final String TAB_STORE = "store";

	/**
	 * These are the tags of the three goods lists, indexed by ChenApplication.goodsTab. The radio
	 * group's children must be in the same order, because the index comes from indexOfChild.
	 */
	private static final String[] GOODS_LISTS = { "saling", "soldout", "storehouse" };

	private TabHost tabHost;

	private View goodsBar;

	private RadioGroup goodsLists;

	/**
	 * This is the fragment now shown in realtabcontent. It is null before the first show call,
	 * which then has nothing to hide.
	 */
	private Fragment current;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		chenApplication.homeActivity = this;
		goodsBar = findViewById(R.id.tab_top);
		goodsLists = (RadioGroup) findViewById(R.id.radioGroup);
		// The selection is restored before the listener is attached, so it does not trigger
		// showGoodsList here. goodsTab must be below the group's child count, or getChildAt
		// returns null.
		goodsLists.check(goodsLists.getChildAt(ChenApplication.goodsTab).getId());
		goodsLists.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// The checked id is turned back into a position. For example, checking the third
				// radio gives 2, which shows the "storehouse" list.
				int index = group.indexOfChild(group.findViewById(checkedId));
				// check() reports the same change twice
				if (index != ChenApplication.goodsTab) {
					ChenApplication.goodsTab = index;
					showGoodsList();
				}
			}
		});
		findViewById(R.id.btn_add_goods).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(MainActivity.this, AddGoodsActivity.class));
			}
		});

		tabHost = (TabHost) findViewById(android.R.id.tabhost);
		tabHost.setup();
		addTab(TAB_GOODS, R.string.tab_goods);
		addTab(TAB_ORDERS, R.string.tab_order);
		addTab(TAB_PROMOTIONS, R.string.tab_promotion);
		addTab(TAB_STORE, R.string.tab_store);
		// The listener is attached only after the tabs exist. onTabChanged is then called by hand
		// for the tab that became current while no listener was set.
		tabHost.setOnTabChangedListener(this);
		chenApplication.setTabHost(tabHost);
		onTabChanged(tabHost.getCurrentTabTag());
		selectTab(getIntent());
	}

	private void addTab(String tag, int title) {
		tabHost.addTab(tabHost.newTabSpec(tag).setIndicator(getString(title))
				.setContent(android.R.id.tabcontent));
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		selectTab(intent);
	}

	private void selectTab(Intent intent) {
		String tab = intent.getStringExtra(EXTRA_TAB);
		if (tab != null) {
			// a notice opens the orders tab: it reads the orders again
			chenApplication.isResume = true;
			tabHost.setCurrentTabByTag(tab);
		}
	}

	@Override
	public void onTabChanged(String tabId) {
		// The goods radio bar is visible only on the goods tab.
		goodsBar.setVisibility(TAB_GOODS.equals(tabId) ? View.VISIBLE : View.GONE);
		if (TAB_GOODS.equals(tabId)) {
			showGoodsList();
		} else {
			show(tabId);
		}
	}

	private void showGoodsList() {
		show(GOODS_LISTS[ChenApplication.goodsTab]);
	}

	/**
	 * 显示 tag 对应的 Fragment，第一次时创建
	 */
	private void show(String tag) {
		FragmentManager manager = getSupportFragmentManager();
		FragmentTransaction transaction = manager.beginTransaction();
		// Hiding instead of removing keeps each created fragment, and its state, in the
		// FragmentManager.
		if (current != null) {
			transaction.hide(current);
		}
		// The tag is the lookup key, so there is at most one fragment per tag. Goods lists use
		// their GOODS_LISTS name as the tag; the other tabs use the tab tag.
		current = manager.findFragmentByTag(tag);
		if (current == null) {
			current = create(tag);
			transaction.add(R.id.realtabcontent, current, tag);
		} else {
			transaction.show(current);
			if (current instanceof GoodsContentBaseFragment) {
				// a goods list switched to loads afresh: attach resumes it
				transaction.detach(current).attach(current);
			}
		}
		transaction.commit();
	}

	/**
	 * Maps a tag to a new fragment. Any tag not listed, including "saling", gets a SalingFragment.
	 */
	private Fragment create(String tag) {
		if (TAB_ORDERS.equals(tag)) {
			// a new main screen's orders tab reads the orders
			chenApplication.isResume = true;
			return new OrdersActivity();
		} else if (TAB_PROMOTIONS.equals(tag)) {
			return new PromotionActivity();
		} else if (TAB_STORE.equals(tag)) {
			return new StoreActivity();
		} else if (GOODS_LISTS[1].equals(tag)) {
			return new SaleOutFragment();
		} else if (GOODS_LISTS[2].equals(tag)) {
			return new StockFragment();
		}
		return new SalingFragment();
	}
}

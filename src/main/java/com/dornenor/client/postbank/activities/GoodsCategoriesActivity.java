/*
 * Shows the shop's goods categories as a two-level expandable list and returns the one picked to
 * the caller. Every onResume reloads the tree from the server, so categories added in
 * AddCateActivity appear on return. CateReportListener refills cateList, which the adapter shares
 * by reference, and then notifies the adapter. Tapping a child's radio button sets RESULT_OK with
 * "cateName" and "cateId" and finishes. The header text, the header icon and each group's icon
 * open AddCateActivity; the group icon also passes the group's id.
 */
package com.dornenor.client.postbank.activities;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.dornenor.client.postbank.R;
import com.dornenor.client.postbank.activities.common.BaseActivity;
import com.dornenor.client.postbank.activities.common.NewThreadHelper;
import com.dornenor.client.postbank.biz.Category;
import com.dornenor.client.postbank.biz.json.CatHelper;
import com.dornenor.client.postbank.config.Config;
import com.dornenor.client.postbank.remote.RemoteManager;
import com.dornenor.client.postbank.remote.Request;
import com.dornenor.client.postbank.remote.Response;
import com.dornenor.client.postbank.util.CollectionUtil;
import com.dornenor.client.postbank.util.JsonUtil;

import java.util.HashMap;
import java.util.List;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;

import org.json.JSONObject;

public class GoodsCategoriesActivity extends BaseActivity implements View.OnClickListener {
	private TextView txtCate;
	private ImageView addGoodsCate;
	private ExpandableListView list;
	/**
	 * The adapter holds this same list instance. It is cleared and refilled in place rather than
	 * replaced, so the adapter sees the new data.
	 */
	private List<Category> cateList;
	private List<Category> cateList2;
	private MyExpandableListAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_goods_categories);
		txtCate = (TextView) findViewById(R.id.txtCate);
		addGoodsCate = (ImageView) findViewById(R.id.addGoodsCate);
		list = (ExpandableListView) findViewById(R.id.list);
		// Starts empty; data arrives only after the request made from onResume.
		cateList = CollectionUtil.newArrayList();
		txtCate.setOnClickListener(this);
		addGoodsCate.setOnClickListener(this);
		adapter = new MyExpandableListAdapter(getBaseContext(), cateList);
		list.setAdapter(adapter);
		// Consumes child clicks without acting on them, so a category is picked only through its
		// radio button.
		list.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {

			@Override
			public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
				return true;
			}
		});
	}

	/**
	 * Called from onResume, so the list is fetched on first show and again after each return from
	 * another screen.
	 */
	public void initData() {
		requestGoodsCateList();
	}

	/**
	 * Posts the store id and credentials, shows a progress dialog and runs the request off the UI
	 * thread. CateReportListener reads the future when the dialog closes.
	 */
	public void requestGoodsCateList() {
		RemoteManager remoteManager = RemoteManager.getPostOnceRemoteManager();
		Request request = remoteManager.createQueryRequest(Config.getConfig().getProperty("weidu.cat.list"));
		request.addParameter("storeId", chenApplication.getShopInfo().getId());
		request.addParameter("userName", chenApplication.getShopInfo().getUserName());
		request.addParameter("psw", chenApplication.getShopInfo().getPsw());
		final ProgressDialog progress = showProgressDialog(R.string.app_up_data);
		progress.setOnDismissListener(new CateReportListener());
		indexResponseFuture = chenApplication.asyInvoke(new NewThreadHelper(progress, request));
	}

	private Future<Response> indexResponseFuture;

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.addGoodsCate:
			clickAddCate();
			break;
		case R.id.txtCate:
			clickAddCate();
			break;

		}

	}

	/**
	 * Opened without a parent id and with startActivity, so nothing is returned here. The new
	 * category shows up through the reload in onResume.
	 */
	public void clickAddCate() {
		Intent intent = new Intent();
		intent.setClass(GoodsCategoriesActivity.this, AddCateActivity.class);
		startActivity(intent);
	}

	@Override
	public void onResume() {

		super.onResume();
		initData();

	}

	/**
	 * Groups come from the shared list and children from each group's getThirdCateList. All
	 * indices are list positions, not category ids.
	 */
	class MyExpandableListAdapter extends BaseExpandableListAdapter {

		private List<Category> cateList;
		private Context mContext;
		private LayoutInflater inflater;

		public MyExpandableListAdapter(Context context, List<Category> cateList) {
			mContext = context;
			this.cateList = cateList;
			inflater = LayoutInflater.from(context);
		}

		// child view holder class
		class ViewHolder {
			private TextView cateName;
			private RadioButton rb;
		}

		HashMap<String, Boolean> states = new HashMap<String, Boolean>();

		// return data from child position
		@Override
		public Category getChild(int groupPosition, int childPosition) {
			// Relies on getThirdCateList being non-null for every group, as getChildrenCount does.
			return cateList.get(groupPosition).getThirdCateList().get(childPosition);
		}

		// return child position
		@Override
		public long getChildId(int groupPosition, int childPosition) {
			return childPosition;
		}

		// return each child view
		@Override
		public View getChildView(final int groupPosition, final int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {

			// declare view holder object
			ViewHolder holder;
			String name;

			// check if the view exists
			if (convertView == null) {
				// A row is inflated only when no recycled one is offered. A recycled row reuses
				// the ViewHolder stored in its tag.
				convertView = inflater.inflate(R.layout.third_cate_list_layout, null);

				holder = new ViewHolder();
				holder.cateName = (TextView) convertView.findViewById(R.id.cateName);
				holder.rb = (RadioButton) convertView.findViewById(R.id.rb);

				// associate the holder with view
				convertView.setTag(holder);
			} else {

				holder = (ViewHolder) convertView.getTag();

			}

			// for each third cate name
			name = cateList.get(groupPosition).getThirdCateList().get(childPosition).getName();

			final RadioButton rb = (RadioButton) convertView.findViewById(R.id.rb);
			holder.rb = rb;

			// set the text in the view
			holder.cateName.setText(name);

			// radio button click: return the chosen category to the caller
			holder.rb.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent();
					// Positions are read when the button is tapped, from the current list. These
					// keys are the ones EditGoodsActivity reads in its GOODSCATE case.
					intent.putExtra("cateName", cateList.get(groupPosition).getThirdCateList().get(childPosition).getName());
					intent.putExtra("cateId", cateList.get(groupPosition).getThirdCateList().get(childPosition).getCatId());
					// The result is set before finish so the caller receives it in
					// onActivityResult.
					GoodsCategoriesActivity.this.setResult(RESULT_OK, intent);
					GoodsCategoriesActivity.this.finish();

				}
			});

			return convertView;
		}

		// return children count
		@Override
		public int getChildrenCount(int groupPosition) {
			return cateList.get(groupPosition).getThirdCateList().size();
		}

		// return group object
		@Override
		public Object getGroup(int groupPosition) {
			return cateList.get(groupPosition);
		}

		@Override
		public int getGroupCount() {
			return cateList.size();
		}

		@Override
		public long getGroupId(int groupPosition) {
			return groupPosition;
		}

		// return group view
		@Override
		public View getGroupView(final int groupPosition, boolean isExpanded, View convertView, final ViewGroup parent) {

			// inflate the view for Group
			View view = inflater.inflate(R.layout.second_cate_list, null);
			// The group row is inflated anew on every call and convertView is not reused, so these
			// lookups and the listener are fresh each time.
			TextView cateName = (TextView) view.findViewById(R.id.cateName);
			ImageView addGoodsCate = (ImageView) view.findViewById(R.id.addGoodsCate);
			addGoodsCate.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent();
					intent.setClass(GoodsCategoriesActivity.this, AddCateActivity.class);
					// Passes the group's category id so the new category is created under that
					// group.
					intent.putExtra("id", cateList.get(groupPosition).getCatId());
					startActivity(intent);
				}
			});
			cateName.setText(cateList.get(groupPosition).getName());
			return view;
		}

		@Override
		public boolean hasStableIds() {
			// Ids are positions, which can point to other categories after a reload, so they are
			// not stable.
			return false;
		}

		@Override
		public boolean isChildSelectable(int groupPosition, int childPosition) {
			return true;
		}

		@Override
		public boolean areAllItemsEnabled() {
			return true;
		}

	}

	/**
	 * Blocks in get() until the request ends; an interruption or failure leaves response null and
	 * shows a connection error. On success, CatHelper parses the JSON model into cateList. A
	 * failed response changes nothing and shows no message.
	 */
	class CateReportListener implements DialogInterface.OnDismissListener {

		@Override
		public void onDismiss(DialogInterface dialog) {
			Response response = null;
			if (indexResponseFuture == null) {
				toastShort("无法连接服务器");
			} else {
				try {
					response = indexResponseFuture.get();
				} catch (InterruptedException e) {
					e.printStackTrace();
				} catch (ExecutionException e) {
					e.printStackTrace();
				}
				if (response == null) {
					toastShort("无法连接服务器");
				} else if (response.isSuccess()) {
					cateList.clear();
					JSONObject json = JsonUtil.getJsonObject(response.getModel());
					cateList.addAll(CatHelper.getCategories(json));
					runOnUiThread(new Runnable() {

						@Override
						public void run() {
							adapter.notifyDataSetChanged();
						}
					});

				}
			}

		}

	}

}

/*
 * Lets a shop user create a promotion: it loads the shop's goods page by page into a checkable
 * list, picks one of four promotion types from a dialog that shows or hides the goods list and
 * money row, gets start and end dates from SelectDateActivity, and posts the form. Both network
 * calls go through chenApplication.asyInvoke with a NewThreadHelper that holds a progress dialog,
 * and that dialog's dismiss listener reads the stored Future for the result. The fields page,
 * isRequesting and isLastPage are shared by requestGoods, ReportListener and the goods adapter's
 * getView to drive paging. Each goods row's selection lives on its ItemDO, and getItemIds collects
 * the selected rows when the form is submitted.
 */
package com.dornenor.client.postbank.activities;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dornenor.client.postbank.R;
import com.dornenor.client.postbank.activities.common.ActivityRequestCode;
import com.dornenor.client.postbank.activities.common.BaseActivity;
import com.dornenor.client.postbank.activities.common.NewThreadHelper;
import com.dornenor.client.postbank.biz.Category;
import com.dornenor.client.postbank.biz.ItemDO;
import com.dornenor.client.postbank.biz.json.ItemHelper;
import com.dornenor.client.postbank.config.Config;
import com.dornenor.client.postbank.remote.RemoteManager;
import com.dornenor.client.postbank.remote.Request;
import com.dornenor.client.postbank.remote.Response;
import com.dornenor.client.postbank.util.CollectionUtil;
import com.dornenor.client.postbank.util.JsonUtil;
import com.dornenor.client.postbank.util.PriceUtil;

import java.util.List;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;

import org.json.JSONObject;

/**
 * 新增促销活动页面.
 */

public class AddPromotionActivity extends BaseActivity implements
		View.OnClickListener {
	private TextView btn_addpromotion;
	private TextView txt_changemoney;
	private TextView btn_store_name;
	private TextView txt_sign;
	private EditText edt_store_info;
	private EditText edt_store_rate;
	private int money;
	/**
	 * Stays 0 until a type is picked in the dialog; onClick refuses to submit while it is 0, and
	 * it is sent as promotionType.
	 */
	private int catId;
	private TextView edt_store_start, edt_store_end;
	/**
	 * The goods-list request's future, read by ReportListener; the add request keeps its own in
	 * addResponseFuture for AddPromotionListener.
	 */
	private Future<Response> goodsResponseFuture;
	private Future<Response> addResponseFuture;
	/**
	 * 1-based page number sent with the goods request; getView raises it before loading more, and
	 * ReportListener lowers it again when that load fails.
	 */
	private int page;
	private BaseItemAdapter mAdapter;
	protected boolean isRequesting = false;
	/**
	 * The same list instance is handed to BaseItemAdapter, so appending to it and notifying the
	 * adapter shows new rows; getItemIds reads the selection from it.
	 */
	private List<ItemDO> items;
	/**
	 * Set once a page comes back with fewer than 10 items and never reset, so no further pages
	 * load while this activity lives.
	 */
	protected boolean isLastPage = false;
	private EditText edt_store_money;
	private List<Category> cates;
	private MyDialog cateDialog;
	private ListView add_promotion_list;
	private RelativeLayout view_money;
	private View view_split;
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_addpromotion);

		// The ids 1 to 4 match the catId branches in PromotionTypeAdapter's click handler.
		cates = CollectionUtil.newArrayList();
		cates.add(new Category(1, "商品折扣"));
		cates.add(new Category(2, "满减"));
		cates.add(new Category(3, "满赠"));
		cates.add(new Category(4, "整店折扣"));

		btn_addpromotion = (TextView) findViewById(R.id.btn_addpromotion);
		txt_changemoney = (TextView)findViewById(R.id.txt_changemoney);
		btn_store_name = (TextView) findViewById(R.id.btn_pro_name);
		edt_store_info = (EditText) findViewById(R.id.edt_store_info);
		edt_store_rate = (EditText) findViewById(R.id.edt_store_rate);
		edt_store_money = (EditText) findViewById(R.id.edt_store_money);
		edt_store_start = (TextView) findViewById(R.id.edt_store_start);
		txt_sign=(TextView)findViewById(R.id.txt_sign);
		edt_store_end = (TextView) findViewById(R.id.edt_store_end);
		add_promotion_list=(ListView)findViewById(R.id.add_promotion_list);
		view_money=(RelativeLayout)findViewById(R.id.view_money);
		view_split=findViewById(R.id.view_split);
		// Only the dialog object is built here; its layout and list are set up in
		// MyDialog.onCreate when it is first shown.
		cateDialog = new MyDialog(this, R.style.CustomDialog, "请选择促销类型");
		// Set before init so the first goods request asks for page 1.
		page = 1;

		btn_store_name.setOnClickListener(this);
		edt_store_start.setOnClickListener(this);
		edt_store_end.setOnClickListener(this);
		btn_addpromotion.setOnClickListener(this);
		init();
	}

	/**
	 * 初始化商品列表并请求数据.
	 */
	public void init() {
		// The list must exist before the adapter is built because the adapter keeps this reference
		// rather than its own list.
		items = CollectionUtil.newArrayList();
		mAdapter = new BaseItemAdapter(this, items);
		add_promotion_list.setAdapter(mAdapter);
		requestGoods();
	}
	/**
	 * 请求新增促销.
	 */
	public void request() {
		RemoteManager remoteManager = RemoteManager.getPostOnceRemoteManager();
		Request request = remoteManager.createQueryRequest(Config.getConfig()
				.getProperty("weidu.promotion.add"));
		// Shop id, user name and password are taken from getShopInfo on every call, so both
		// requests carry the current login.
		request.addParameter("storeId", chenApplication.getShopInfo().getId());
		request.addParameter("promotionType", catId);
		request.addParameter("name", edt_store_info.getText().toString());
		request.addParameter("startDate", edt_store_start.getText().toString());
		request.addParameter("endDate", edt_store_end.getText().toString());
		// Selected item ids are joined with commas, e.g. selected ids 5 and 9 give "5,9"; with
		// nothing selected an empty string is sent.
		request.addParameter("itemIds", getIntToString(getItemIds()));
		request.addParameter("promotionMoney", edt_store_rate.getText());
		request.addParameter("money", edt_store_money.getText());
		request.addParameter("userName", chenApplication.getShopInfo()
				.getUserName());
		request.addParameter("psw", chenApplication.getShopInfo().getPsw());
		Dialog progressDialog = showNewDialog("正在新增商品"); // 弹出框
		progressDialog.show();
		// The listener is attached before the call starts; when the dialog is dismissed it reads
		// addResponseFuture.
		progressDialog.setOnDismissListener(new AddPromotionListener());
		addResponseFuture = chenApplication
				.asyInvoke(new NewThreadHelper(progressDialog, request));// 发送请求并等待服务器返回结果
	}

	/**
	 * 请求商品列表信息.
	 */
	public void requestGoods() {
		// Only one list request runs at a time, and none once a short page has been seen;
		// isRequesting is cleared when the results are appended or the request fails.
		if (!isRequesting && !isLastPage) {
			// Set before the dialog appears so a getView call during the load cannot start a
			// second request.
			isRequesting = true;
			RemoteManager remoteManager = RemoteManager
					.getPostOnceRemoteManager();
			Request request = remoteManager.createQueryRequest(Config
					.getConfig().getProperty("weidu.goods.list"));
			request.addParameter("page", page);
			request.addParameter("storeId", chenApplication.getShopInfo()
					.getId());
			// Always asks for list type 1.
			request.addParameter("type", 1);
			request.addParameter("userName", chenApplication.getShopInfo()
					.getUserName());
			request.addParameter("psw", chenApplication.getShopInfo().getPsw());
			ProgressDialog progress = showProgressDialog(R.string.app_up_data); // 进度框
			// ReportListener reads goodsResponseFuture when this dialog is dismissed.
			progress.setOnDismissListener(new ReportListener());
			goodsResponseFuture = chenApplication
					.asyInvoke(new NewThreadHelper(progress, request));// 发送请求并等待服务器返回结果
		}
	}

	/**
	 * 展示商品列表.
	 */
	class ReportListener implements DialogInterface.OnDismissListener {
		public void onDismiss(DialogInterface dialog) {
			Response response = null;
			if (goodsResponseFuture == null) {
				isRequesting = false;
				toastShort("无法连接服务器");
			} else {
				try {
					// get() blocks until the result is there; on interruption or a failed task
					// response stays null and is treated like a lost connection.
					response = goodsResponseFuture.get();
				} catch (InterruptedException e) {
					e.printStackTrace();
				} catch (ExecutionException e) {
					e.printStackTrace();
				}
				if (response == null) {
					// A failed page is asked again when the last row shows next time.
					isRequesting = false;
					page--;
					toastShort("无法连接服务器");
				} else if (response.isSuccess()) {
					JSONObject json = JsonUtil.getJsonObject(response
							.getModel());
					final List<ItemDO> list = ItemHelper.getItems(json);
					// A page size of 10 is assumed: a page of 7 items marks the end, while a final
					// page of exactly 10 leads to one more request that comes back empty and then
					// marks it.
					if (CollectionUtil.isEmpty(list) || list.size() < 10) {
						isLastPage = true;
					}
					// The list and adapter are changed on the UI thread, and isRequesting is
					// cleared only after the rows are added, so the new last row can trigger the
					// next page.
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							items.addAll(list);
							isRequesting = false;
							if (!CollectionUtil.isEmpty(items)) {
								mAdapter.notifyDataSetChanged();
							}
						}
					});
				} else {
					isRequesting = false;
					// Undoes the increment made in getView so the same page number is asked for
					// again.
					page--;
					toastShort(response.getMessage());
				}
			}
		}
	}
	/**
	 * 处理新增促销的结果.
	 */
	class AddPromotionListener implements DialogInterface.OnDismissListener {
		public void onDismiss(DialogInterface dialog) {
			Response response = null;
			if (addResponseFuture == null) {
				isRequesting = false;
				toastShort("无法连接服务器");
			} else {
				try {
					// Blocks for the add result; any failure here leaves response null and shows
					// the connection message.
					response = addResponseFuture.get();
				} catch (InterruptedException e) {
					e.printStackTrace();
				} catch (ExecutionException e) {
					e.printStackTrace();
				}
				if (response == null) {
					toastShort("无法连接服务器");
				} else if (response.isSuccess()) {
					toastLong("添加成功");
					// Only success closes the page; on an error the form stays filled so the user
					// can submit again.
					finish();
				} else { // 请求错误处理
					toastLong(response.getMessage());
				}
			}
		}
	}

	/**
	 * button点击事件处理器.
	 */
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_addpromotion:
			// The money field and the goods selection are not checked, so a promotion can be sent
			// with an empty money value or no itemIds.
			if (catId != 0
					&& edt_store_info.getText().toString().length() >= 1
					&& btn_store_name.getText().toString().length() >= 1
					&& edt_store_rate.getText().toString().length() >= 1
					&& edt_store_start.getText().toString().length() >= 1
					&& edt_store_end.getText().toString().length() >= 1) {
				request();
			} else {
				toastLong("请填写完整信息");
			}
			break;
		case R.id.btn_pro_name:
			cateDialog.show();
			break;
		case R.id.edt_store_start:
			 Intent startDateIntent = new Intent(this, SelectDateActivity.class); 
			 // The request code tells onActivityResult which of the two date fields receives the
			 // picked date.
			 startActivityForResult(startDateIntent, ActivityRequestCode.SELECTED_START_DATE);   
			break;
		case R.id.edt_store_end:
			Intent endDateIntent = new Intent(this, SelectDateActivity.class); 
			startActivityForResult(endDateIntent, ActivityRequestCode.SELECTED_END_DATE);  
		default:
			break;
		}
	}
	
	/**
	 * resultCode is not checked; whenever no data intent comes back, the date field keeps its
	 * text.
	 */
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {  
            
        super.onActivityResult(requestCode, resultCode, data);
        
        switch (requestCode) {   
        	case ActivityRequestCode.SELECTED_START_DATE:   
            if (data != null) {  
                // SelectDateActivity returns the chosen date in the "date" extra.
                edt_store_start.setText(data.getExtras().getString("date"));  
            }   
            break;   
        	case ActivityRequestCode.SELECTED_END_DATE:   
        	if (data != null) {  
                edt_store_end.setText(data.getExtras().getString("date"));  
            }  
        	break;
        default: 
        	break; 
        	}  }
	
	/**
	 * 选择促销商品.
	 */
	class BaseItemAdapter extends BaseAdapter {
		private LayoutInflater mInflate;
		private List<ItemDO> items;

		public BaseItemAdapter(Context context, List<ItemDO> items) {
			this.mInflate = LayoutInflater.from(context);
			this.items = items;
		}

		@Override
		public int getCount() {
			return this.items.size();
		}

		@Override
		public Object getItem(int position) {
			return this.items.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Every row reports id 0; rows are reached by position instead.
			return 0;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			ViewHolder holder;
			// Rows are recycled; a new row is inflated only when there is no old one, and its
			// views are cached in a ViewHolder tag.
			if (convertView == null) {
				convertView = mInflate.inflate(R.layout.layout_goods_pro_item,
						null);
				holder = new ViewHolder();
				holder.txt_proitem_name = (TextView) convertView
						.findViewById(R.id.goods_proitem_name);
				holder.txt_proitem_price = (TextView) convertView
						.findViewById(R.id.goods_proitem_price);
				holder.check_selected = (CheckBox)convertView
						.findViewById(R.id.check_pro_item);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			holder.txt_proitem_name.setText(items.get(position).getTitle());
			holder.txt_proitem_price.setText(PriceUtil.showPriceYang(items
					.get(position).getPrice()));
			// The checkbox is reset from the ItemDO on each bind, so a recycled row does not keep
			// the previous item's tick.
			holder.check_selected
			.setChecked(items.get(position).getIsSelected());
			// A new listener is set on each bind so it toggles the item at the current position;
			// getItemIds later reads that flag.
			holder.check_selected.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					ItemDO item = (ItemDO) getItem(position);// 当前选中的条目
					item.setIsSelected(!item.getIsSelected()); // 取反
				}
			});
			// Reaching the last row asks for the next page, unless a load is running or the last
			// page was seen.
			if (position >= items.size() - 1 && !isRequesting && !isLastPage) {// 预加载
				// The page number is raised before the call so requestGoods sends the next page.
				page++;
				requestGoods();
			}
			return convertView;
		}

		final class ViewHolder {
			private TextView txt_proitem_name;
			private TextView txt_proitem_price;
			private CheckBox check_selected;
		}
	}
	/**
	 * 获得选中商品的ItemId.
	 */
	public int[] getItemIds() {
		// First collects the ids of flagged items in list order, cast from the item id to int,
		// then copies them into an int array.
		List<Integer> selectedIds = CollectionUtil.newArrayList();
		int size = items.size();
		for (int i = 0; i < size; i++) {
			if (items.get(i).getIsSelected()) {
				selectedIds.add( (int) items.get(i).getId());
			}

		}
		int[] result = new int[selectedIds.size()];
		for (int i = 0; i < selectedIds.size(); i++) {
			result[i] = selectedIds.get(i);
		}
		return result;
	}

	/**
	 * int[]转逗号分隔的String.
	 */
	public String getIntToString(int[] array) {
		// Builds "a,b,c" with no trailing comma; an empty array gives "" and one element gives
		// just that number.
		String joined = "";
		for (int i = 0; i < array.length; i++) {
			joined += array[i];
			if (i != array.length - 1) {
				joined += ",";
			}
		}
		return joined;
	}

	/**
	 * 促销类型选择.
	 */
	class MyDialog extends Dialog {

		/**
		 * Kept so onCreate can build the PromotionTypeAdapter with it.
		 */
		private Context context;
		ListView listview;
		private ImageView img_cancel;
		private String title;

		public MyDialog(Context context) {
			super(context);
		}

		public MyDialog(Context context, int theme, String title) {
			super(context, theme);
			this.context = context;
			this.title = title;
		}

		@Override
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			setContentView(R.layout.dialog_category_seleted);
			Window window = getWindow();
			// 设置对话框宽度为屏幕宽度的70%
			WindowManager.LayoutParams params = window.getAttributes();
			// Width is 70% of the display width, e.g. a 1080 px wide display gives a 756 px
			// dialog.
			params.width = (int) (window.getWindowManager().getDefaultDisplay()
					.getWidth() * 0.7);
			window.setAttributes(params);

			TextView dialog_title = (TextView) findViewById(R.id.txt_dialog_title);
			listview = (ListView) findViewById(R.id.dialog_cate_list);
			img_cancel = (ImageView) findViewById(R.id.img_dialog_cancel);
			img_cancel.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					// cateDialog is the activity's only MyDialog instance, so this closes this
					// same dialog.
					cateDialog.cancel();
				}
			});
			// Single choice, and rows are not focusable so the row click listeners receive the
			// taps.
			listview.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
			listview.setItemsCanFocus(false);
			listview.setAdapter(new PromotionTypeAdapter(context));
			dialog_title.setText(title);
		}

	}

	/**
	 * Lists the entries of cates; getItem returns the category id rather than the Category.
	 */
	private class PromotionTypeAdapter extends BaseAdapter {
		private LayoutInflater mInflater;

		public PromotionTypeAdapter(Context context) {
			mInflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			return cates.size();
		}

		@Override
		public Integer getItem(int position) {
			return cates.get(position).getCatId();
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			final ViewHolder holder;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = mInflater.inflate(
						R.layout.layout_dialog_cate_item, null);
				holder.item_title = (TextView) convertView
						.findViewById(R.id.item_title);
				holder.itemView = convertView.findViewById(R.id.item_btn);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			int categoryId = getItem(position);
			holder.item_title.setText(cates.get(position).getName());
			holder.item_title.setTag(categoryId);
			// Picking a row sets the button text and catId, switches which inputs are shown, then
			// closes the dialog.
			convertView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					btn_store_name.setText(cates.get(position).getName());
					catId = cates.get(position).getCatId();
					// Types 1 and 3 show the goods list, type 2 hides it and shows the money row,
					// type 4 hides both; the label text switches between discount and threshold
					// wording.
					if(catId==1){
						setViewVisibleBySynchronization(txt_sign);
						setViewVisibleBySynchronization(add_promotion_list);
						txt_changemoney.setText("折扣");
					}
					if(catId==2){
						setViewVisibleBySynchronization(view_money);
						setViewVisibleBySynchronization(view_split);
						setViewGoneBySynchronization(add_promotion_list);
						setViewGone(txt_sign);
						txt_changemoney.setText("满足金额");
					}
					if(catId==3){
						setViewVisibleBySynchronization(txt_sign);
						setViewVisibleBySynchronization(add_promotion_list);
						setViewGoneBySynchronization(view_money);
						txt_changemoney.setText("满足金额");
					}
					if(catId==4){
						setViewGoneBySynchronization(view_money);
						setViewGone(txt_sign);
						setViewGoneBySynchronization(add_promotion_list);
						setViewGoneBySynchronization(add_promotion_list);
						txt_changemoney.setText("折扣");
					}
					
					cateDialog.cancel();
				}
			});
			return convertView;
		}

	}

	/**
	 * Row holder used by PromotionTypeAdapter; BaseItemAdapter has its own inner ViewHolder.
	 */
	final class ViewHolder {
		public TextView item_title;
		public View itemView;
	}

}

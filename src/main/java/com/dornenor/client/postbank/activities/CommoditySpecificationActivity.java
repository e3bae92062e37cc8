/*
 * Lists the shop's goods units fetched from the server, lets the user check one, and returns it to
 * the caller under the extra "unit". onResume starts the request every time the screen comes back,
 * so units added in AddUnitActivity appear after returning. GetGoodsUnitListener splits the
 * comma-separated unit string into the unit array, builds a new adapter over it and resizes the
 * list. The save button maps checked rows back to unit by index.
 */
package com.dornenor.client.postbank.activities;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dornenor.client.postbank.R;
import com.dornenor.client.postbank.activities.adapter.AddGoodsUnitAdapter;
import com.dornenor.client.postbank.activities.common.BaseActivity;
import com.dornenor.client.postbank.activities.common.NewThreadHelper;
import com.dornenor.client.postbank.config.Config;
import com.dornenor.client.postbank.remote.RemoteManager;
import com.dornenor.client.postbank.remote.Request;
import com.dornenor.client.postbank.remote.Response;
import com.dornenor.client.postbank.util.JsonUtil;
import com.dornenor.client.postbank.util.LvHeightUtil;

import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;

import org.json.JSONObject;

/**
 * 商品规格显示界面
 * 
 */
public class CommoditySpecificationActivity extends BaseActivity {

	/**
	 * Index i of this array matches row i of the list, which the save click relies on. It stays
	 * null until a non-empty unit string is loaded.
	 */
	private String[] unit = null;
	private ListView listUnit;
	private AddGoodsUnitAdapter unitAdapter;
	private ImageView addUnitImg;
	private TextView addUnitText;
	private RelativeLayout unitSave;
	/**
	 * Holds the value returned on save. It is sent as null when no row has been checked.
	 */
	private String unitStr;
	private Future<Response> indexResponseFuture; // 处理返回的数据对象，

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_commodity_specification);
		listUnit = (ListView) findViewById(R.id.listUnit);
		addUnitImg = (ImageView) findViewById(R.id.addGoodsUnit);
		addUnitText = (TextView) findViewById(R.id.addGoodsText);
		unitSave = (RelativeLayout) findViewById(R.id.unitSave);
		
		addUnitImg.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				goAddUnit();
			}
		});
		
		addUnitText.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				goAddUnit();
			}
		});
		
		unitSave.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// With no adapter yet, the loop is skipped and the current unitStr is returned.
				int count = (unitAdapter == null) ? 0 : unitAdapter.getCount();

				// 此时全部的开关 已经是他点击的状态，然后遍历所有数据得到所有开关状态
				for (int i = 0; i < count; i++) {
					// 拿出来每个item中的开关，并且判断开关是否被打开
					RadioButton rdoBtn = (RadioButton) listUnit
							.getChildAt(i).findViewById(R.id.rb);
					// If several rows are checked, the last one wins, because each match
					// overwrites unitStr.
					if (rdoBtn.isChecked()) {
						unitStr= unit[i];
					}
	
				}
				Intent intent = new Intent(); 
				intent.putExtra("unit", unitStr); 
				setResult(RESULT_OK, intent); 
				finish();
			}
		});
	}
	
	public void goAddUnit() {
		Intent intent = new Intent(getBaseContext(),
				AddUnitActivity.class);
		startActivity(intent);
	}
	
	public void requestGoodsUnit() {
		RemoteManager remoteManager = RemoteManager.getPostOnceRemoteManager();
		Request request = remoteManager
				.createQueryRequest(Config.getConfig().getProperty(
						"weidu.addgoodsunit.url"));
		request.addParameter("userName", chenApplication.getShopInfo()
				.getUserName());
		request.addParameter("psw", chenApplication.getShopInfo().getPsw());
		request.addParameter("shopId", chenApplication.getShopInfo().getId());
		final ProgressDialog progress = showProgressDialog(R.string.app_up_data);
		progress.setOnDismissListener(new GetGoodsUnitListener());
		indexResponseFuture = chenApplication
				.asyInvoke(new NewThreadHelper(progress, request));
	}

	@Override
	public void onResume() {
		super.onResume();
		// Requesting here rather than in onCreate reloads the units on every return to this
		// screen.
		requestGoodsUnit();
	}
	
	class GetGoodsUnitListener implements DialogInterface.OnDismissListener {

		@Override
		public void onDismiss(DialogInterface dialog) {
			Response response = null;
			if (indexResponseFuture == null) {
				toastShort("无法连接服务器");
				return;
			}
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
				// data情况处理
				JSONObject jsondata = JsonUtil.getJSONObject(
						JsonUtil.getJsonObject(response.getModel()), "data");
				// A missing id reads as 0 through the default. In that case only a toast is shown
				// and the list keeps its current contents.
				int id = JsonUtil.getInt(jsondata, "id", 0);
				if (id == 0) {
					toastLong("暂无规格");
				}else{
					// This local variable shadows the unitStr field, so loading never changes the
					// value that save returns.
					String unitStr = JsonUtil.getString(jsondata, "unit","");
					if (!unitStr.equals("")) {
						// For example, "box,kg" becomes {"box","kg"}, while "kg" becomes a
						// one-element array.
						if (unitStr.contains(",")) {
							unit = unitStr.split(",");
						}else {
							unit = new String[1];
							unit[0] = unitStr;
						}
						setViewVisibleBySynchronization(listUnit);
						unitAdapter = new AddGoodsUnitAdapter(getBaseContext(), unit);
						listUnit.setAdapter(unitAdapter);
						LvHeightUtil.setListViewHeightBasedOnChildren(listUnit);
					}else{
						// An empty unit string hides the list but leaves the unit array from an
						// earlier load in place.
						setViewGoneBySynchronization(listUnit);
					}
				}
			} else {
				toastLong("加载失败");
			}
		}
	}
}

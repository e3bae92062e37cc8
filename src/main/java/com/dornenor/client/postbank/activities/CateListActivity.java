/*
 * Lets the user pick a category from a list loaded from the server and hands the choice back to
 * the calling screen as a result. onCreate reads the parent catId from the extras, builds an empty
 * list and its adapter, then starts the request. When the progress dialog is dismissed,
 * ReportListener replaces cates and refreshes the adapter, which reads the field directly. Tapping
 * a row returns that row's name and catId with RESULT_OK and closes the screen.
 */
package com.dornenor.client.postbank.activities;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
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

import java.util.List;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;

import org.json.JSONObject;

public class CateListActivity extends BaseActivity {

    private ListAdapter adapter;
    private ListView listview;
    private List<Category> cates;
    private Future<Response> indexResponseFuture;
    /**
     * Stays 0 when the starting Intent has no extras, and getInt also yields 0 for a missing key.
     */
    private int catId ;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
	super.onCreate(savedInstanceState);
	setContentView(R.layout.activity_catelist);

	Bundle bundle = getIntent().getExtras();
	if (bundle != null) {
	    catId = bundle.getInt("catId");
	}

	listview = (ListView) findViewById(R.id.listview_store);
	// initView must run before request so that cates and the adapter exist when the list asks for
	// its count and when the result arrives.
	initView();
	request();
	listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

	    @Override
	    public void onItemClick(AdapterView<?> parent, View view,
		    int position, long id) {
		// No activity is started with this Intent. It only carries the result extras back through
		// setResult, and the tapped position indexes cates because the adapter draws cates in
		// order.
		Intent intent = new Intent(CateListActivity.this,AddGoodsActivity.class);
		intent.putExtra("cateName", cates.get(position).getName());
		intent.putExtra("catId", cates.get(position).getCatId());
		setResult(RESULT_OK, intent);
		finish();
	    }
	});
    }

    public void initView() {
	cates = CollectionUtil.newArrayList();
	adapter = new ListAdapter(this);
	listview.setAdapter(adapter);
    }

    public void request() {
	RemoteManager remoteManager = RemoteManager.getPostOnceRemoteManager();
	Request request = remoteManager.createQueryRequest(Config.getConfig()
		.getProperty("weidu.cat.list"));
	request.addParameter("storeId", chenApplication.getShopInfo().getId());
	// The level is fixed at 3, and catId is the value from the extras, or 0 if none was passed.
	request.addParameter("level", 3);
	request.addParameter("catId",catId);
	request.addParameter("userName", chenApplication.getShopInfo().getUserName());
	request.addParameter("psw", chenApplication.getShopInfo().getPsw());
	final ProgressDialog progress = showProgressDialog(R.string.app_up_data);
	progress.setOnDismissListener(new ReportListener());
	indexResponseFuture = chenApplication.asyInvoke(new NewThreadHelper(
		progress, request));
    }

    class ReportListener implements DialogInterface.OnDismissListener {

	@Override
	public void onDismiss(DialogInterface dialog) {
	    Response response = null;
	    if (indexResponseFuture == null) {
		toastShort("无法连接服务器");
		return;
	    }
	    try {
		// get() waits for the task. An interrupt or a task failure is logged and leaves response
		// null, which then shows the connection message.
		response = indexResponseFuture.get();
	    } catch (InterruptedException e) {
		e.printStackTrace();
	    } catch (ExecutionException e) {
		e.printStackTrace();
	    }
	    if (response == null) {
		toastShort("无法连接服务器");
	    } else if (response.isSuccess()) {
		JSONObject json = JsonUtil.getJsonObject(response.getModel());
		// Replacing the field is enough, because the adapter's getCount and getView read cates
		// each time they are called.
		cates = CatHelper.getCategories(json);
		adapter.notifyDataSetChanged();
	    }
	}
    }

    class ListAdapter extends BaseAdapter {
	private LayoutInflater mInflater;

	public ListAdapter(Context context) {
	    this.mInflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
	    return cates.size();
	}

	@Override
	public Object getItem(int position) {
	    return cates.get(position);
	}

	@Override
	public long getItemId(int position) {
	    return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
	    Holder holder = null;
	    if (convertView == null) {
		holder = new Holder();
		convertView = mInflater.inflate(
			R.layout.layout_dialog_listview_item, null);
		holder.store_item_title = (TextView) convertView
			.findViewById(R.id.store_item_title);
		holder.store_item_btn = (RelativeLayout) convertView
			.findViewById(R.id.store_item_btn);
		holder.color_left = (LinearLayout) convertView
				.findViewById(R.id.color_left);
		convertView.setTag(holder);
	    } else {
		holder = (Holder) convertView.getTag();
	    }
	    holder.store_item_title.setText(cates.get(position).getName());
	    // Rows alternate by position: 0, 2, 4 get #efefef and 1, 3, 5 get white. Both branches set
	    // a color, so recycled views never keep the old one.
	    if (position % 2 == 0) {
		convertView.setBackgroundColor(Color.parseColor("#efefef"));
	    } else {
		convertView.setBackgroundColor(Color.WHITE);
	    }
	    return convertView;
	}

	final class Holder {
	    private TextView store_item_title;
	    private RelativeLayout store_item_btn;
	    private ImageView store_item_selected;
	    private LinearLayout color_left;// 左边的颜色

	}
    }
}

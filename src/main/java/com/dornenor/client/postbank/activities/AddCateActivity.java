/*
 * Lets a user name a new product category under a parent id passed in the intent, then sends it
 * with the shop's stored credentials to the configured add-category address. A click on submit
 * checks the text, and requestAddGoodsCate starts the request through asyInvoke while a progress
 * dialog shows. The dismiss listener then reads the reply future and reports the outcome.
 */
package com.dornenor.client.postbank.activities;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.dornenor.client.postbank.R;
import com.dornenor.client.postbank.activities.common.BaseActivity;
import com.dornenor.client.postbank.activities.common.NewThreadHelper;
import com.dornenor.client.postbank.config.Config;
import com.dornenor.client.postbank.remote.RemoteManager;
import com.dornenor.client.postbank.remote.Request;
import com.dornenor.client.postbank.remote.Response;

import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;

public class AddCateActivity extends BaseActivity{
	private Button cate_submit;
	private EditText addCateText;
	private String cateText;
	private int parentId;
	/** 增加商品类别返回的数据 */
	private Future<Response> indexResponseFuture;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add_cate);
		this.cate_submit = (Button) this.findViewById(R.id.cate_submit);
		this.addCateText=(EditText) this.findViewById(R.id.addCateText);
		// Without an "id" extra the parent id is 0.
		this.parentId=getIntent().getIntExtra("id", 0);
		cate_submit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				cateText=addCateText.getText().toString();
				// Only an empty field is refused; text made only of spaces is not empty and is
				// sent as the name.
				if(cateText==null||"".equals(cateText)){
					toastShort("商品类别不能为空！");
				}else{
					requestAddGoodsCate();
				}
			}
		});
	}
	//请求添加商品类别
	public void requestAddGoodsCate(){
		RemoteManager rm = RemoteManager.getPostOnceRemoteManager();
		// The address comes from the "weidu.addgoodscate.url" property, and the shop's user name,
		// password and id are sent with every request.
		Request request = rm.createQueryRequest(Config.getConfig().getProperty("weidu.addgoodscate.url"));
		request.addParameter("userName", chenApplication.getShopInfo().getUserName());
		request.addParameter("psw", chenApplication.getShopInfo().getPsw());
		request.addParameter("shopId", chenApplication.getShopInfo().getId());
		request.addParameter("name", cateText);
		request.addParameter("parentId", parentId);
		request.addParameter("isShow", 1);
		request.addParameter("sortValue", 0);
		request.addParameter("code", "");
		final ProgressDialog progress = showProgressDialog(R.string.app_up_data);
		// The listener is attached before the call starts, and it reads the future stored below.
		progress.setOnDismissListener(new GetAddGoodsCateListener());
		this.indexResponseFuture = chenApplication.asyInvoke(new NewThreadHelper(progress, request));
	}
	class GetAddGoodsCateListener implements DialogInterface.OnDismissListener{
		@Override
		public void onDismiss(DialogInterface dialog) {
			Response response = null;

			// A null future gives the same connect-failure toast as a null response.
			if (indexResponseFuture == null) {
				toastShort("无法连接服务器");
				return;
			} else {
				try {
					// get() blocks until the task completes; an interrupt or a task exception
					// leaves response null, so the connect-failure toast shows.
					response = indexResponseFuture.get();
				} catch (InterruptedException e) {
					e.printStackTrace();
				} catch (ExecutionException e) {
					e.printStackTrace();
				}

				if (response == null) {
					toastShort("无法连接服务器");
				} else if (response.isSuccess()) {
					toastShort("添加成功");
					// The activity closes whether the server accepts or refuses.
					AddCateActivity.this.finish();
				} else {
					// A refusal shows a fixed message, not the server's own message.
					toastLong("加载失败");
					AddCateActivity.this.finish();
				}
			}
		
		}
		
	}
}

/*
 * Adds a goods spec or unit for the shop. The submit button reads the text, rejects an empty
 * value, and otherwise posts it with the shop's credentials through chenApplication.asyInvoke
 * behind a progress dialog. That dialog's dismiss listener reads the stored Future, shows the
 * outcome and closes the page when the server answers.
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

/**
 * 商品规格/单位的添加页面.
 */
public class AddUnitActivity extends BaseActivity{
	private EditText addUnitText;
	private Button unit_submit;
	private String unitText;
	private Future<Response> indexResponseFuture;
	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add_unit);
		/**
		 * 进行商品规格的添加.
		 */
		unit_submit = (Button) findViewById(R.id.unit_submit);
		addUnitText = (EditText) findViewById(R.id.addUnitText);
		unit_submit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				unitText = addUnitText.getText().toString();
				// Only an empty string is refused; text made of spaces is sent as it is.
				if(unitText==null||"".equals(unitText)){
					toastShort("商品规格/单位不能为空！");
				}else {
					requestAddGoodsUnit();
				}
			}
		});
		
	}
	/**
	 * 向服务器发送添加商品规格/单位的请求.
	 */
	
	public void requestAddGoodsUnit(){
		RemoteManager remoteManager = RemoteManager.getPostOnceRemoteManager();
		Request request = remoteManager.createQueryRequest(Config.getConfig().getProperty("weidu.addgoodsunit.url"));
		request.addParameter("userName", chenApplication.getShopInfo().getUserName());
		request.addParameter("psw", chenApplication.getShopInfo().getPsw());
		request.addParameter("shopId", chenApplication.getShopInfo().getId());
		request.addParameter("unit", unitText);
		ProgressDialog progress = showProgressDialog(R.string.app_up_data);
		progress.setOnDismissListener(new GetAddGoodsUnitListener());
		// The Future is stored so GetAddGoodsUnitListener can read it once the progress dialog is
		// dismissed.
		indexResponseFuture = chenApplication.asyInvoke(new NewThreadHelper(progress, request));//发送请求并等待服务器返回结果	
	}
	
	class GetAddGoodsUnitListener implements DialogInterface.OnDismissListener{

		@Override
		public void onDismiss(DialogInterface dialog) {
			Response response = null;
			if(indexResponseFuture == null){
				toastShort("无法连接服务器");
			}else{
				try {
					// get() blocks until the request ends; an interruption or failed task leaves
					// response null and shows the connection message.
					response = indexResponseFuture.get();
				} catch (InterruptedException e) {
					e.printStackTrace();
				} catch (ExecutionException e) {
					e.printStackTrace();
				}
				// The page closes whether the server accepts or refuses; a refusal shows a fixed
				// message, not the server's.
				if (response == null) {
					toastShort("无法连接服务器");
				} else if(response.isSuccess()){
					toastShort("添加成功");
	             	AddUnitActivity.this.finish();
				}else{ //请求错误处理
					toastLong("加载失败");
					AddUnitActivity.this.finish();
				}
			}	
		}	
	}
}

/*
 * Lets a shop turn invoicing on or off and set an invoice amount, then posts the choice to the
 * server and, on success, writes it back into the shop info held by the application. onCreate
 * reads the stored state and amount, fills the radio group and amount field, and wires the submit
 * button to submitSetInvoice. submitSetInvoice starts the request through the application's
 * asyInvoke and keeps the returned Future in a field. InvoiceListener reads that Future when the
 * progress dialog closes. The status and invoiceAmount fields carry the chosen values from the
 * submit to that listener.
 */
package com.dornenor.client.postbank.activities;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;

import com.dornenor.client.postbank.R;
import com.dornenor.client.postbank.activities.common.BaseActivity;
import com.dornenor.client.postbank.activities.common.NewThreadHelper;
import com.dornenor.client.postbank.biz.ShopDO;
import com.dornenor.client.postbank.config.Config;
import com.dornenor.client.postbank.remote.RemoteManager;
import com.dornenor.client.postbank.remote.Request;
import com.dornenor.client.postbank.remote.Response;

import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;

/**
 * 商家设置发票类
 */
public class SetInvoiceActivity extends BaseActivity {
	private RadioGroup group;
	private RadioButton radioYes;
	private RadioButton radioNo;
	private Button invoice_btn;
	private ShopDO shopDo;
	/**
	 * Invoice state: 1 when the yes button is chosen, 2 when no; a stored 0 is treated as 1.
	 */
	private int status;
	/**
	 * Amount for display, one hundredth of the stored value.
	 */
	private double price;
	private String shopId;
	private float invoiceAmount;
	private EditText invoice_price;
	private RelativeLayout layoutInvoice;
	private Future<Response> indexResponseFuture;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_set_invoice);
		shopDo = chenApplication.getShopInfo();

		status = shopDo.getInvoiceState();
		price = shopDo.getInvoicePrice();
		shopId = shopDo.getId();

		// The stored amount is in hundredths, e.g. 1250 is shown as 12.5; submitting multiplies by
		// 100 again.
		if (price > 0) {
			price = price / 100;
		}

		group = (RadioGroup) this.findViewById(R.id.radioGroup);
		radioYes = (RadioButton) findViewById(R.id.radioYes);
		radioNo = (RadioButton) findViewById(R.id.radioNo);
		invoice_btn = (Button) findViewById(R.id.invoice_btn);
		invoice_price = (EditText) findViewById(R.id.invoice_price);

		layoutInvoice = (RelativeLayout) findViewById(R.id.layoutInvoice);

		// The listener is set before the radio buttons are checked below, so checking one also
		// sets the amount row's visibility.
		group.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				if (group.getCheckedRadioButtonId() == R.id.radioYes) {
					status = 1;
					setViewVisibleBySynchronization(layoutInvoice);
				} else {
					setViewGoneBySynchronization(layoutInvoice);
					invoice_price.setText("0");
					status = 2;
				}
			}
		});
		if (status != 0) {
			if (status == 1) {
				radioYes.setChecked(true);
			} else {
				radioNo.setChecked(true);
			}
		} else {
			// With no saved state, status starts as 1 but no button is checked, so the amount row
			// keeps its layout default.
			status = 1;
		}
		// Runs after the radio checks, so the stored amount replaces the "0" the listener writes
		// when "no" is checked.
		invoice_price.setText(price + "");

		invoice_btn.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				submitSetInvoice();
			}
		});
	}

	/**
	 * 提交设置发票
	 */
	public void submitSetInvoice() {
		// Parameters are added before the amount is parsed; a bad amount returns before any dialog
		// or request starts.
		String invoicePrice = invoice_price.getText().toString();
		RemoteManager remoteManager = RemoteManager.getPostOnceRemoteManager();
		Request request = remoteManager.createPostRequest(Config.getConfig()
				.getProperty("weidu.setinvoice.url"));
		request.addParameter("userName", chenApplication
				.getShopInfo().getUserName()); // 商家账号
		request.addParameter("psw",
				chenApplication.getShopInfo().getPsw()); // 密码
		request.addParameter("invoiceState", this.status);
		try {
			invoiceAmount=Float.parseFloat(invoicePrice);
		} catch (NumberFormatException e) {
			toastShort("请输入发票金额！");
			return;
		}
		// Math.round on the float gives hundredths, e.g. 12.5 becomes 1250; the same rounding is
		// used when saving locally on success.
		request.addParameter("invoicePrice", Math.round(invoiceAmount*100));
		request.addParameter("shopId", shopId);

		ProgressDialog progress = showProgressDialog(R.string.app_up_data);
		// Result handling hangs on the dialog's dismissal rather than on a callback from the task.
		progress.setOnDismissListener(new InvoiceListener());
		indexResponseFuture = chenApplication
				.asyInvoke(new NewThreadHelper(progress, request));

	}

	class InvoiceListener implements DialogInterface.OnDismissListener {
		@Override
		public void onDismiss(DialogInterface dialog) {
			Response response = null;
			if (indexResponseFuture == null) {
				toastShort("无法连接服务器");
			} else {
				try {
					// get() blocks until the task ends; an interrupt or failure leaves response
					// null, which is reported as no connection.
					response = indexResponseFuture.get();
				} catch (InterruptedException e) {
					e.printStackTrace();
				} catch (ExecutionException e) {
					e.printStackTrace();
				}
				if (response == null) {
					toastShort("无法连接服务器");
				} else if (response.isSuccess()) {
					// Only on success are the amount and state copied into the shared shop info,
					// before the screen closes.
					shopDo.setInvoicePrice(Math.round(invoiceAmount*100));
					shopDo.setInvoiceState(status);
					chenApplication.setShopInfo(shopDo);
					toastLong("发票设置成功");
					finish();
				} else {
					toastLong(response.getMessage());
				}
			}
		}

	}
}

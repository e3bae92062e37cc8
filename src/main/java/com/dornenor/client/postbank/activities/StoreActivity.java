/*
 * Runs a shop's management screen as a fragment. On every resume it fills the views from the shop
 * held by the application. Switches and the photo picker send single key/value edits to the shop
 * edit endpoint in the background, and a successful reply copies what the screen shows back into
 * that shop. Tapping a row opens another screen; for the update screen the row's field is passed
 * as an "updateType" extra. Logout runs behind a progress dialog whose dismissal reads the pending
 * result and, on success, clears the stored shop.
 */
package com.dornenor.client.postbank.activities;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dornenor.client.postbank.R;
import com.dornenor.client.postbank.activities.common.ActivityRequestCode;
import com.dornenor.client.postbank.activities.common.BaseFragment;
import com.dornenor.client.postbank.activities.common.NewThreadHelper;
import com.dornenor.client.postbank.activities.common.ThreadAid;
import com.dornenor.client.postbank.activities.common.ThreadListener;
import com.dornenor.client.postbank.androidext.ChenApplication;
import com.dornenor.client.postbank.biz.ShopDO;
import com.dornenor.client.postbank.config.Config;
import com.dornenor.client.postbank.remote.RemoteManager;
import com.dornenor.client.postbank.remote.Request;
import com.dornenor.client.postbank.remote.Response;
import com.dornenor.client.postbank.util.Base64;
import com.dornenor.client.postbank.util.CollectionUtil;
import com.dornenor.client.postbank.util.JsonUtil;
import com.dornenor.client.postbank.util.PriceUtil;
import com.dornenor.client.postbank.util.StringUtil;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.List;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;

/**
 * Registered as the click listener for every tappable view found in onCreateView; onClick tells
 * them apart by view id.
 */
public class StoreActivity extends BaseFragment implements View.OnClickListener{
	private View wrapView; 
	private FragmentActivity mContext;
	
	private TextView editShopName,txtOpenShop;
	private TextView edtBusHour;
	private TextView edtTel;
	private TextView edtAddr;
	private TextView edtMInMoney;
	private TextView txt_record_sale;
	private TextView salePrice;
	private TextView edtDeliverFrees;
	private TextView edtDeliverAverage;
	private CheckBox openShop;
	private CheckBox openGetBySelf;
	private ImageView editShopNameImg,img_add_face;
	private Button btn_loginout;
	private RelativeLayout addcart_btn,layotuMore,invoiceLayout,openTimeLayout,layout_notice,phoneLayout,addressLayout,postMoneyLayout,deliverHourLayout,deliverFreeLayout;
	/**
	 * Dialog entries for showDialog: index 0 opens the gallery and index 1 the camera, matching
	 * the cases in its switch.
	 */
	private String[] items = new String[] { "选择本地图片", "拍照" };
	/**
	 * Filled by loginOut and read by LoginOutListener when the progress dialog is dismissed.
	 */
	private Future<Response> indexResponseFuture;
	/**
	 * The leading slash lets onActivityResult join this name straight onto the external storage
	 * path. showDialog passes it as the child of a File instead, and both name the same file.
	 */
	private static final String IMAGE_FILE_NAME = "/faceImage.jpg";
	private ShopDO shopDo;
	private Future<Response> checkVersionResponseFuture;

	private RadioButton radioonline,radiooffline;
	/**
	 * A RadioButton is only checked by a click, never unchecked. These two flags hold the wanted
	 * state so onClick can toggle each button on and off again.
	 */
	private boolean isOnlineChecked = false;
	private boolean isOffLineChecked = false;
	/** Set while initView shows the stored shop, so the check boxes it sets send no edit. */
	private boolean showingShop;

	
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
			@Nullable Bundle savedInstanceState) {
		
		// attachToRoot is false because the fragment returns the view and the framework attaches
		// it.
		wrapView = inflater.inflate(R.layout.layout_store_manager, container, false);
		
		mContext = getActivity();
		
		
		editShopName = (TextView) wrapView.findViewById(R.id.editShopName);
		edtDeliverFrees = (TextView) wrapView.findViewById(R.id.edtDeliverFrees);
		edtMInMoney = (TextView) wrapView.findViewById(R.id.edtMInMoney);
		edtTel = (TextView) wrapView.findViewById(R.id.edtTel);
		edtBusHour = (TextView) wrapView.findViewById(R.id.edtBusHour);
		editShopNameImg = (ImageView) wrapView.findViewById(R.id.editShopNameImg);
		openShop = (CheckBox) wrapView.findViewById(R.id.openShop);
		openGetBySelf = (CheckBox) wrapView.findViewById(R.id.openGetBySelf);
		txtOpenShop = (TextView) wrapView.findViewById(R.id.txtOpenShop);
		txt_record_sale = (TextView) wrapView.findViewById(R.id.txt_record_sale);
		salePrice = (TextView) wrapView.findViewById(R.id.salePrice);
		radioonline = (RadioButton) wrapView.findViewById(R.id.radioonline);
		radiooffline = (RadioButton) wrapView.findViewById(R.id.radiooffline);
		edtAddr = (TextView) wrapView.findViewById(R.id.edtAddr);
		edtDeliverAverage = (TextView) wrapView.findViewById(R.id.edtDeliverAverage);
		img_add_face = (ImageView) wrapView.findViewById(R.id.img_add_face);

		addcart_btn = (RelativeLayout) wrapView.findViewById(R.id.addcart_btn);
		layotuMore = (RelativeLayout) wrapView.findViewById(R.id.layotuMore);
		invoiceLayout = (RelativeLayout) wrapView.findViewById(R.id.invoiceLayout);
		layout_notice = (RelativeLayout) wrapView.findViewById(R.id.layout_notice);
		phoneLayout = (RelativeLayout) wrapView.findViewById(R.id.phoneLayout);
		addressLayout = (RelativeLayout) wrapView.findViewById(R.id.addressLayout);

		btn_loginout = (Button) wrapView.findViewById(R.id.btn_loginout);
		openTimeLayout = (RelativeLayout) wrapView.findViewById(R.id.openTimeLayout);
		postMoneyLayout = (RelativeLayout) wrapView.findViewById(R.id.postMoneyLayout);
		deliverFreeLayout = (RelativeLayout) wrapView.findViewById(R.id.deliverFreeLayout);
		deliverHourLayout = (RelativeLayout) wrapView.findViewById(R.id.deliverHourLayout);

		editShopName.setOnClickListener(this);
		editShopNameImg.setOnClickListener(this);
		addcart_btn.setOnClickListener(this);
		img_add_face.setOnClickListener(this);
		btn_loginout.setOnClickListener(this);
		radioonline.setOnClickListener(this);
		radiooffline.setOnClickListener(this);
		layotuMore.setOnClickListener(this);
		invoiceLayout.setOnClickListener(this);
		layout_notice.setOnClickListener(this);
		openTimeLayout.setOnClickListener(this);
		phoneLayout.setOnClickListener(this);
		addressLayout.setOnClickListener(this);
		postMoneyLayout.setOnClickListener(this);
		deliverFreeLayout.setOnClickListener(this);
		deliverHourLayout.setOnClickListener(this);

		// Reports the business state under key 8: "1" when open and "3" when resting. initView
		// reads the same codes back, treating 1 as open and anything else as resting.
		openShop.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (showingShop) {
					return;
				}
				if (openShop.isChecked()) {
					txtOpenShop.setText("营业中");
					txtOpenShop.setTextColor(getResources().getColor(R.color.gray));
					request(8,"1");
				}else {
					txtOpenShop.setText("休息中");
					txtOpenShop.setTextColor(getResources().getColor(R.color.red));
					request(8,"3");
				}
			}
		});
		// Reports self pickup under key 10: "3" when checked and "2" when not. These are the
		// postway codes initView reads back.
		openGetBySelf.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (showingShop) {
					return;
				}
				if (openGetBySelf.isChecked()) {
					request(10,"3");
				}else {
					request(10,"2");
				}
			}
		});
		return wrapView;
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// The views are reloaded from the application's shop each time the fragment returns to the
		// front, for example after an edit screen it opened has closed.
		initView();
	}
	
	public void initView(){
		shopDo = chenApplication.getShopInfo();
		// An empty stored value leaves whatever text the view already has, so the layout's default
		// text stays in place.
		setTextIfNotEmpty(edtAddr, shopDo.getAddress());
		setTextIfNotEmpty(edtBusHour, shopDo.getOpenTime());
		setTextIfNotEmpty(editShopName, shopDo.getName());
		// EditReportListener later drops the first character of this text and parses the rest as a
		// price, so the shown form must start with one character before the number.
		setTextIfNotEmpty(edtDeliverFrees, PriceUtil.showPriceYang(shopDo.getDeliverFee()));
		setTextIfNotEmpty(edtMInMoney, PriceUtil.showPriceYang(shopDo.getMinPrice()));
		setTextIfNotEmpty(edtTel, shopDo.getTelephone());
		if (!StringUtil.isEmpty(shopDo.getImgs())) {
			chenApplication.display(img_add_face, shopDo.getImgs());
		}
		// The two-character suffix is removed again by EditReportListener, which turns "30分钟" back
		// into 30.
		edtDeliverAverage.setText(shopDo.getDeliverAverageTime()+"分钟");
		
		txt_record_sale.setText(chenApplication.getShopInfo().getSaleCount());
		salePrice.setText(chenApplication.getShopInfo().getSaleMoney());
		// setChecked fires onCheckedChanged whenever the state changes. This flag makes both
		// listeners return early, so showing the stored values sends no edit.
		showingShop = true;
		if (shopDo.getBusinessState()==1) {
			openShop.setChecked(true);
			txtOpenShop.setText("营业中");
			txtOpenShop.setTextColor(getResources().getColor(R.color.gray));
		}else {
			openShop.setChecked(false);
			txtOpenShop.setText("休息中");
			txtOpenShop.setTextColor(getResources().getColor(R.color.red));
		}
		// A postway other than 2 or 3 leaves the check box as it was.
		if (shopDo.getPostway() == 3) {
			openGetBySelf.setChecked(true);
		}else if (shopDo.getPostway() == 2) {
			openGetBySelf.setChecked(false);
		}
		showingShop = false;
		
		// The flags are set along with the buttons, so the next click in onClick toggles from the
		// state shown here.
		if(shopDo.getPayway()==0||shopDo.getPayway()==1){//仅在线
			radioonline.setChecked(true);
			radiooffline.setChecked(false);
			isOnlineChecked = true;
			isOffLineChecked = false;
		}else if(shopDo.getPayway()==2){//仅线下
			radioonline.setChecked(false);
			radiooffline.setChecked(true);
			isOnlineChecked = false;
			isOffLineChecked = true;
		}else{//两种都选中
			radiooffline.setChecked(true);
			radioonline.setChecked(true);
			isOnlineChecked = true;
			isOffLineChecked = true;
		}
	}
	
	/**
	 * Returns the powers of two from 1 up to 512 whose bits are set in value, in ascending order.
	 * For example, value 6 gives [2, 4] and value 3 gives [1, 2]. Bits above 512 are ignored.
	 */
	public static List<Integer> payWayValue(int value){
		List<Integer> values = CollectionUtil.newArrayList();         
		  for (int i = 0; i < 10; i++) {  
			  values.add((int)Math.pow(2.0, i));  
		  }
		  List<Integer> resultInts = CollectionUtil.newArrayList();
		  for (int i = 0; i < values.size(); i++) {  
			  if(isHasBitValue(values.get(i), value))
				  resultInts.add(values.get(i));
		  }
		return resultInts;
	}
	
	/** 
	* 判断是否含有BIT
	* @param bit 
	* @param value
	* @return 
	*/
	public static boolean isHasBitValue(int bit, int value) {  
	  // True only when every bit of bit is also set in value. Callers here pass single powers of
	  // two, so it tests one flag.
	  return (value & bit) == bit;  
	}
	
	
	public void setTextIfNotEmpty(TextView textView,String value){
		if (!StringUtil.isEmpty(value)) {
			textView.setText(value);
		}
	}

	@Override
	public void onClick(View v) {
		InputMethodManager imm = (InputMethodManager)mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
		switch (v.getId()) {
		case R.id.img_add_face:
			showDialog();
			break;
		case R.id.addcart_btn:
			Intent i = new Intent(mContext, AdvanceActivity.class);
			startActivity(i);
			break;
		case R.id.editShopName:
			Intent intent = new Intent();
			intent.setClass(mContext, UpdateStoreInfoActivity.class);
			intent.putExtra("updateType", 2);
			startActivity(intent);
			break;
		// Opens the same name editor, with type 2, as tapping the name text itself.
		case R.id.editShopNameImg:
			Intent nameImgIntent = new Intent();
			nameImgIntent.setClass(mContext, UpdateStoreInfoActivity.class);
			nameImgIntent.putExtra("updateType", 2);
			startActivity(nameImgIntent);
			break;
		case R.id.openTimeLayout:
			Intent openTimeIntent = new Intent();
			openTimeIntent.setClass(mContext, UpdateStoreInfoActivity.class);
			openTimeIntent.putExtra("updateType", 7);
			startActivity(openTimeIntent);
			break;
		case R.id.phoneLayout:
			Intent phoneIntent = new Intent();
			phoneIntent.setClass(mContext, UpdateStoreInfoActivity.class);
			phoneIntent.putExtra("updateType", 5);
			startActivity(phoneIntent);
			break;
		case R.id.addressLayout:
			Intent addressIntent = new Intent();
			addressIntent.setClass(mContext, UpdateStoreInfoActivity.class);
			addressIntent.putExtra("updateType", 9);
			startActivity(addressIntent);
			break;
		case R.id.postMoneyLayout:
			Intent postMoneyIntent = new Intent();
			postMoneyIntent.setClass(mContext, UpdateStoreInfoActivity.class);
			postMoneyIntent.putExtra("updateType", 3);
			startActivity(postMoneyIntent);
			break;

		case R.id.deliverFreeLayout:
			Intent deliverFreeIntent = new Intent();
			deliverFreeIntent.setClass(mContext, UpdateStoreInfoActivity.class);
			deliverFreeIntent.putExtra("updateType", 4);
			startActivity(deliverFreeIntent);
			break;
		// The payway sent is 3 when offline and online are both on, 2 when only offline is on, and
		// 1 otherwise. For example, with online on, turning offline on sends "3".
		case R.id.radiooffline:
			isOffLineChecked = !isOffLineChecked;
			radiooffline.setChecked(isOffLineChecked);
			
			//1仅在线、2仅线下、3两种都有
			int offlineValue = radiooffline.isChecked()?(radioonline.isChecked()?3:2):1;
			request(6,offlineValue+"");
			break;
		case R.id.radioonline:
			isOnlineChecked = !isOnlineChecked;
			radioonline.setChecked(isOnlineChecked);
			//1仅在线、2仅线下、3两种都有
			int onlineValue = radioonline.isChecked()?(radiooffline.isChecked()?3:1):2;
			request(6,onlineValue+"");
			break;
		case R.id.deliverHourLayout:
			Intent deliverHourIntent = new Intent();
			deliverHourIntent.setClass(mContext, UpdateStoreInfoActivity.class);
			deliverHourIntent.putExtra("updateType", 11);
			startActivity(deliverHourIntent);
			break;
		case R.id.layout_notice://通知
			goNotice();
			break;
		case R.id.invoiceLayout://发票
			goInvoice();
			break;
		case R.id.layotuMore:
			goMore();
			break;
		case R.id.btn_loginout:
			showConfirm();
			break;

		default:
			break;
		}
	}

	
	public void goNotice(){
		Intent intent = new Intent();
		intent.setClass(mContext, ShopNoticeActivity.class);
		startActivity(intent);
	}
	
	public void goInvoice(){
		Intent intent = new Intent();
		intent.setClass(mContext, SetInvoiceActivity.class);
		startActivity(intent);
	}
	
	public void goMore(){
		Intent intent = new Intent();
		intent.setClass(mContext, MoreActivity.class);
		startActivity(intent);
	}
	
	/**
	 * Posts one field change to the shop edit endpoint, together with the shop id and the stored
	 * user name and password. Keys used on this screen are 1 for the face image, 6 for payway, 8
	 * for business state and 10 for self pickup. Both branches build the same request and hand the
	 * reply to a new EditReportListener.
	 */
	public void request(int key,String value){
        RemoteManager remoteManager = RemoteManager.getPostOnceRemoteManager();
        if (key==1) {
        	final Request request = remoteManager.createPostRequest(Config.getConfig().getProperty("weidu.shop.edit"));
        	request.addParameter("shopId", chenApplication.getShopInfo().getId());
        	request.addParameter("key", key);
        	request.addParameter("userName", chenApplication.getShopInfo().getUserName());
        	request.addParameter("psw", chenApplication.getShopInfo().getPsw());
        	// If the value contains "¥" anywhere, its first character is dropped, so "¥12" is sent
        	// as "12". Values without the sign, such as Base64 image text, are sent unchanged.
        	request.addParameter("value", value.contains("¥")?value.substring(1, value.length()):value);
        	chenApplication.asyInvoke(new ThreadAid(new EditReportListener() , request));
		}else {
			final Request request = remoteManager.createPostRequest(Config.getConfig().getProperty("weidu.shop.edit"));
        	request.addParameter("shopId", chenApplication.getShopInfo().getId());
        	request.addParameter("key", key);
        	request.addParameter("userName", chenApplication.getShopInfo().getUserName());
        	request.addParameter("psw", chenApplication.getShopInfo().getPsw());
        	request.addParameter("value", value.contains("¥")?value.substring(1, value.length()):value);
        	chenApplication.asyInvoke(new ThreadAid(new EditReportListener() , request));
		}
    }
	
    /**
     * Sends the logout query with the credentials, the client id and userRefer 1. The dismiss
     * listener is attached before the request starts. If indexResponseFuture is still null when
     * the dialog closes, LoginOutListener reports that the server could not be reached.
     */
    public void loginOut(){
    	final RemoteManager remoteManager = RemoteManager.getPostOnceRemoteManager();
		final Request request = remoteManager.createQueryRequest(Config
				.getConfig().getProperty("weidu.user.loginout"));
		request.addParameter("userName", chenApplication.getShopInfo().getUserName());
		request.addParameter("psw", chenApplication.getShopInfo().getPsw());
		request.addParameter("clientId", ChenApplication.clientId);
		request.addParameter("userRefer", 1);
		final ProgressDialog progress = showProgressDialog(R.string.app_up_data);
		progress.setOnDismissListener(new LoginOutListener() );
		indexResponseFuture = chenApplication.asyInvoke(new NewThreadHelper(progress, request));
    }
	
	/**
	 * Handles the reply to request(). View work is posted to the UI thread, and a null reply means
	 * the call failed and only shows a toast.
	 */
	class EditReportListener implements ThreadListener {

		@Override
		public void onPostExecute(final Response response) {
			if (response == null) {
				getActivity().runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						toastShort("网络请求失败，请重新刷新");
					}
				});
				return;
			}
			if (response.isSuccess()) {
				getActivity().runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						// the reply carries the shop: a new photo's address comes with it
						shopDo.setImgs(JsonUtil.getString(JsonUtil.getJSONObject(
								JsonUtil.getJsonObject(response.getModel()), "data"), "img", shopDo.getImgs()));
						chenApplication.display(img_add_face, shopDo.getImgs());
						shopDo.setName(editShopName.getText().toString());
						shopDo.setOpenTime(edtBusHour.getText().toString());
						shopDo.setTelephone(edtTel.getText().toString());
						shopDo.setAddress(edtAddr.getText().toString());
						String min = edtMInMoney.getText().toString();
						// The first character is dropped and the rest scaled to hundredths, so
						// "¥12.5" is stored as 1250. The same happens for the delivery fee below.
						float minPrice = Math.round(Float.parseFloat(min.substring(1, min.length()))*100);
						shopDo.setMinPrice(minPrice);
						String deliver = edtDeliverFrees.getText().toString();
						float deliverFee = Math.round(Float.parseFloat(deliver.substring(1, deliver.length()))*100);
						shopDo.setDeliverFee(deliverFee);
						String deliverAverage = edtDeliverAverage.getText().toString();
						int averageTime = Integer.parseInt(deliverAverage.substring(0, deliverAverage.length()-2));
						shopDo.setDeliverAverageTime(averageTime);
						if (openShop.isChecked()) {
							shopDo.setBusinessState(1);
						}else {
							shopDo.setBusinessState(3);
						}
						if (openGetBySelf.isChecked()) {
							shopDo.setPostway(3);
						}else {
							shopDo.setPostway(2);
						}
						
						// Same payway formula as in onClick, so the stored shop agrees with the
						// value that was last sent.
						int payway = radiooffline.isChecked()?(radioonline.isChecked()?3:2):1;
						shopDo.setPayway(payway);
						
						if (radioonline.isChecked()&&radiooffline.isChecked()) {
						}
						// Writing the shop back means the next initView shows the values the
						// server has accepted.
						chenApplication.setShopInfo(shopDo);
					}
				});
			} else {
				toastLong(response.getMessage());
			}
		}
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only a successful result is handled, so a cancelled pick, photo or crop does nothing.
		if (resultCode == FragmentActivity.RESULT_OK) {
			switch (requestCode) {
			case ActivityRequestCode.IMAGE_REQUEST_CODE://相册选取
				startPhotoZoom(data.getData());
				break;
			case ActivityRequestCode.CAMERA_REQUEST_CODE://相机拍照
				// The camera was told in showDialog to write to this same external file, which is
				// then cropped.
				if (hasSdcard()) {
					File tempFile = new File(Environment.getExternalStorageDirectory() +IMAGE_FILE_NAME);
					startPhotoZoom(Uri.fromFile(tempFile));
				} else {
					Toast.makeText(mContext, "未找到存储卡，无法存储照片！",Toast.LENGTH_LONG).show();
				}
				break;
			case ActivityRequestCode.RESULT_REQUEST_CODE://结果
				// Cropping returns the bitmap in the extras because startPhotoZoom sets
				// return-data.
				if (data != null)
					getImageToView(data);
				break;
			default:
				break;
			}
		}
	}
	
	/**
	 * Choosing the gallery asks for any image type. Choosing the camera asks for its output file
	 * only when storage is mounted. Both results come back through onActivityResult.
	 */
	private void showDialog() {
		new AlertDialog.Builder(mContext).setTitle("设置头像").setItems(items,new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						switch (which) {
						case 0:
							Intent intentFromGallery = new Intent();
							intentFromGallery.setType("image/*"); // 设置文件类型
							intentFromGallery.setAction(Intent.ACTION_GET_CONTENT);
							startActivityForResult(intentFromGallery, ActivityRequestCode.IMAGE_REQUEST_CODE);
							break;
						case 1:
							Intent intentFromCapture = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
							// 判断存储卡是否可以用，可用进行存储
							if (hasSdcard()) {
								intentFromCapture.putExtra(MediaStore.EXTRA_OUTPUT,Uri.fromFile(new File(Environment.getExternalStorageDirectory(),IMAGE_FILE_NAME)));
							}
							startActivityForResult(intentFromCapture, ActivityRequestCode.CAMERA_REQUEST_CODE);
							break;
						}
					}
				})
				.setNegativeButton("取消", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				}).show();
	}

	/**
	 * Asks the system crop screen for a square 320 by 320 crop and for the bitmap back in the
	 * result extras under "data", where getImageToView reads it.
	 */
	public void startPhotoZoom(Uri uri) {
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		// 设置裁剪
		intent.putExtra("crop", "true");
		// aspectX aspectY 是宽高的比例outputX outputY 是裁剪图片宽高
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", 320);
		intent.putExtra("outputY", 320);
		intent.putExtra("return-data", true);
		startActivityForResult(intent, ActivityRequestCode.RESULT_REQUEST_CODE);
	}

	private void getImageToView(Intent data) {
		Bundle extras = data.getExtras();
		if (extras != null) {
			Bitmap photo = extras.getParcelable("data");
			if (photo != null) {
				// The image is sent as edit key 1 and shown at once, before the server replies.
				// EditReportListener then loads the address from the reply into the same view.
				request(1, encodeImg(photo));
				
				Drawable drawable = new BitmapDrawable(photo);
				
				img_add_face.setImageDrawable(drawable);
			
				}
		}
	}
	private String encodeImg(Bitmap bitmap){
		byte[] encode = null;
		try {
		    ByteArrayOutputStream baos = new ByteArrayOutputStream();
		    // JPEG at quality 20 keeps the Base64 text sent as a form value small.
		    bitmap.compress(Bitmap.CompressFormat.JPEG, 20, baos);
		    baos.flush();
		    baos.close();
		           
		    byte[] buffer=baos.toByteArray();
		      encode = Base64.encodeBase64(buffer);
		   
		} catch (IOException e) {
		    e.printStackTrace();
		}
		return new String(encode);
	}
	
	/**
	 * Builds a dialog with the screen's title and OK and cancel buttons. A null listener, as
	 * showConfirm passes for cancel, lets the button just close the dialog.
	 */
	protected void confirm(CharSequence message,
			DialogInterface.OnClickListener onYesButton,
			DialogInterface.OnClickListener onNoButton) {
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		AlertDialog alertDialog = builder.create();
		alertDialog.setTitle(getMessageBoxTitle());
		alertDialog.setMessage(message);
		alertDialog.setButton(DialogInterface.BUTTON_POSITIVE,
				getString(R.string.app_btn_label_ok), onYesButton);
		alertDialog.setButton(DialogInterface.BUTTON_NEGATIVE,
				getString(R.string.app_btn_label_canel), onNoButton);

		alertDialog.show();
	}

	/**
	 * Only the positive button starts loginOut.
	 */
	public void showConfirm() {
		confirm("退出登录后将退出APP,仍然确认退出登录吗？",
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						loginOut();
					}
				}, null);
	}

	/**
	 * Only MEDIA_MOUNTED counts, so storage mounted read-only is treated as absent.
	 */
	public static boolean hasSdcard() {
		String state = Environment.getExternalStorageState();
		// 判断sd卡是否存在
		if (state.equals(Environment.MEDIA_MOUNTED)) {
			return true;
		}
		return false;
	}
	
	//加载本地图片
	public static Bitmap getLocalBitmap(String url) {
        Bitmap bitmap = null;
          try (FileInputStream fis = new FileInputStream(url)) {
                 bitmap = BitmapFactory.decodeStream(fis);  ///把流转化为Bitmap图片
                 
            } catch (IOException e) {
                 e.printStackTrace();
            }
            return bitmap;
     }
	
    /**
     * Called when the logout progress dialog closes. get() blocks until the request has finished.
     */
    class LoginOutListener implements DialogInterface.OnDismissListener {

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
				
					JsonUtil.getJsonObject(response.getModel());
					// On success the stored shop is replaced by an empty one with id "0", and
					// every open activity is closed.
					ShopDO shop = new ShopDO();
					shop.setId("0");
					chenApplication.setShopInfo(shop);
					chenApplication.finishAllActivities();
				} else {
					toastLong(response.getMessage());
				}
			}
			
		}
	}
    
}

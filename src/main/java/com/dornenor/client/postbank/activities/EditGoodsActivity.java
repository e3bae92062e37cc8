/*
 * Lets a shop edit an existing goods record passed in as the "item" extra. onCreate binds the
 * views and init fills them from that item. The unit, category and picture pickers are started
 * with startActivityForResult, and onActivityResult writes their answers into the shared fields
 * cateId, goodsUnitStr and img. A picture goes from the gallery or camera to the crop screen and
 * then to getImageToView, which stores it as Base64 text in img. The finish button validates the
 * form and calls requestEditGoods, which posts the edit off the UI thread; AddGoodsListener reads
 * the result when the progress dialog is dismissed and closes the screen on success.
 */
package com.dornenor.client.postbank.activities;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dornenor.client.postbank.R;
import com.dornenor.client.postbank.activities.common.ActivityRequestCode;
import com.dornenor.client.postbank.activities.common.BaseActivity;
import com.dornenor.client.postbank.activities.common.NewThreadHelper;
import com.dornenor.client.postbank.biz.ItemDO;
import com.dornenor.client.postbank.config.Config;
import com.dornenor.client.postbank.remote.RemoteManager;
import com.dornenor.client.postbank.remote.Request;
import com.dornenor.client.postbank.remote.Response;
import com.dornenor.client.postbank.util.Base64;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;

public class EditGoodsActivity extends BaseActivity implements View.OnClickListener {

	private EditText edt_edit_title, edt_edit_price, edt_edit_storenum;
	private ImageView img_edit_face;
	private TextView btn_add_finish, edtgoodsUnit, btn_edit_cat;
	/**
	 * Goods being edited, taken from the intent. requestEditGoods reads its id, so the screen
	 * needs an "item" extra before finish is pressed.
	 */
	private ItemDO item;

	/**
	 * The same relative name is used when the camera is asked to save its photo and when the photo
	 * is read back in onActivityResult, so both point to one file in the external storage root.
	 */
	private static final String IMAGE_FILE_NAME = "/faceImage.jpg";
	/**
	 * The picked index drives the switch in showDialog: 0 opens the gallery and 1 opens the
	 * camera.
	 */
	private String[] items = new String[] { "选择本地图片", "拍照" };
	
	/**
	 * Base64 JPEG of the newly cropped picture. It stays empty until a crop returns, and it is
	 * sent as the img parameter either way.
	 */
	private String img = "";
	/**
	 * Last entry of the item's comma-separated image list, which is the picture shown on entry.
	 */
	private String oriImg = "";
	/**
	 * Unit sent to the server. It is set from the item in init and from the unit picker, always
	 * together with the text shown in edtgoodsUnit.
	 */
	private String goodsUnitStr;
	// 商品分类id
	private int cateId;

	private RelativeLayout chooseUnit, chooseCate;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		setContentView(R.layout.layout_editgoods);
		
		// When there are no extras, item stays null and init leaves every field empty.
		Bundle bundle = getIntent().getExtras();
		if(bundle !=null){
			item = (ItemDO)bundle.get("item");
		}

		btn_edit_cat = (TextView) findViewById(R.id.btn_edit_cat);
		btn_add_finish = (TextView) findViewById(R.id.btn_add_finish);
		img_edit_face = (ImageView) findViewById(R.id.img_edit_face);
		edt_edit_title = (EditText) findViewById(R.id.edt_edit_title);
		edt_edit_price = (EditText) findViewById(R.id.edt_edit_price);
		edt_edit_storenum = (EditText) findViewById(R.id.edt_edit_storenum);
		edtgoodsUnit = (TextView) findViewById(R.id.edt_goodsUnit);

		chooseUnit = (RelativeLayout) findViewById(R.id.chooseUnit);
		chooseCate = (RelativeLayout) findViewById(R.id.chooseCate);
		chooseUnit.setOnClickListener(this);
		chooseCate.setOnClickListener(this);

		// Checks run in order and only the first failure is shown. For example, a one-character
		// title stops here even if the price is empty. cateId below 1 means no category is set,
		// since it is 0 until init or a picker assigns it.
		btn_add_finish.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (edt_edit_title.getText().toString().length() < 2) {
					toastLong("商品名称至少两个字");
				} else if (edt_edit_price.getText().toString().length() < 1) {
					toastLong("请输入商品价格");
				} else if (edt_edit_storenum.getText().toString().length() < 1) {
					toastLong("请输入库存");
				} else if (edtgoodsUnit.getText().toString().length() < 1) {
					toastLong("请输入商品的规格/单位");
				}else if(cateId<1){
					toastShort("请选择分类");
				} else {
					requestEditGoods();
				}
			}
		});

		// 头像
		img_edit_face.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showDialog();
			}
		});
		// Runs after every view has been looked up, because it writes into them.
		init();
	}

	/**
	 * 用商品信息填充界面
	 */
	public void init() {
		if(item != null){
			btn_edit_cat.setText(item.getCatName());
			// Only the last comma-separated name is displayed and remembered. For example,
			// "a.jpg,b.jpg" gives "b.jpg".
			String[] imgs = item.getImg().split(",");
			chenApplication.display(img_edit_face, imgs[imgs.length-1]);
			oriImg = imgs[imgs.length-1];
			edt_edit_title.setText(item.getTitle().toString());
			cateId = item.getCatId();
			double price = item.getPrice();
			// The stored price is divided by 100 for display, so 1250 shows as "12.5".
			// requestEditGoods later sends this field's text exactly as typed.
			edt_edit_price.setText(price/100+"");
			edt_edit_storenum.setText(item.getStockNum()+"");
			edtgoodsUnit.setText(item.getUnit());
			goodsUnitStr = item.getUnit();
		}
	}

	/**
	 * Builds the edit request from the form and the shop's stored id and credentials. It then
	 * shows a progress dialog and runs the request through asyInvoke, keeping the future in
	 * indexResponseFuture for AddGoodsListener.
	 */
	public void requestEditGoods() {
		RemoteManager remoteManager = RemoteManager.getPostOnceRemoteManager();
		Request request = remoteManager.createQueryRequest(Config.getConfig().getProperty("weidu.goods.edit"));
		request.addParameter("catId", cateId);
		request.addParameter("name", edt_edit_title.getText().toString());
		request.addParameter("id", item.getId());
		request.addParameter("unit", goodsUnitStr);
		request.addParameter("price", edt_edit_price.getText().toString());
		request.addParameter("stockNum", edt_edit_storenum.getText().toString());
		request.addParameter("shopId", chenApplication.getShopInfo().getId());
		request.addParameter("userName", chenApplication.getShopInfo().getUserName());
		request.addParameter("psw", chenApplication.getShopInfo().getPsw());
		// delimg names the previous picture only when oriImg is longer than 10 characters. With no
		// item image, oriImg stays empty and the parameter is left out.
		if(oriImg.length() > 10){
			request.addParameter("delimg", oriImg);
		}
		// Empty string when no new picture was cropped.
		request.addParameter("img",img);
		request.addParameter("id", item.getId());
		
		
		final ProgressDialog progress = showProgressDialog(R.string.app_up_data);
		// Result handling is tied to this dialog closing, not to the future completing. The
		// listener then reads indexResponseFuture.
		progress.setOnDismissListener(new AddGoodsListener());
		indexResponseFuture = chenApplication.asyInvoke(new NewThreadHelper(progress, request));
	}
	/**
	 * Set in requestEditGoods and read by AddGoodsListener; null means no request was started.
	 */
	private Future<Response> indexResponseFuture;

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled picker returns another result code and changes nothing.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			// This case reads the id under "catId". The GOODSCATE case below reads "cateId", which
			// is the key GoodsCategoriesActivity puts.
			case ActivityRequestCode.SELECT_CATE:
				btn_edit_cat.setText(data.getExtras().getString("cateName"));
				cateId = data.getExtras().getInt("catId");
				break;
			// For a gallery pick, the chosen image's Uri is handed to the cropper, whose result
			// comes back under RESULT_REQUEST_CODE.
			case ActivityRequestCode.IMAGE_REQUEST_CODE:
				//调用系统gallary
				startPhotoZoom(data.getData());
				break;
			case ActivityRequestCode.CAMERA_REQUEST_CODE:
				// The camera saved its photo to the file named in showDialog's EXTRA_OUTPUT. That
				// file is read back here and sent to the cropper.
				if (hasSdcard()) {
					File tempFile = new File(Environment.getExternalStorageDirectory() + IMAGE_FILE_NAME);
					startPhotoZoom(Uri.fromFile(tempFile));
				} else {
					Toast.makeText(EditGoodsActivity.this, "未找到存储卡，无法存储照片！", Toast.LENGTH_LONG).show();
				}
				break;
			// The crop result carries the bitmap in its extras because startPhotoZoom sets
			// return-data.
			case ActivityRequestCode.RESULT_REQUEST_CODE:
				if (data != null) {
					getImageToView(data);
				}
				break;
			case ActivityRequestCode.GOODSCATE:// 商品分类
				if (data != null && !"".equals(data)) {
					Bundle b = data.getExtras();
					if (null != b) {
						btn_edit_cat.setText(b.getString("cateName").toString());
						cateId = b.getInt("cateId");
					}
				}
				break;
			case ActivityRequestCode.GOODSUNIT://商品的规格/单位
				if (data != null && !"".equals(data)) {
					// The label and goodsUnitStr are updated together so the request sends what is
					// shown.
					edtgoodsUnit.setText(data.getExtras().getString("unit"));
					goodsUnitStr = data.getExtras().getString("unit");
				}
				break;
			default:
				break;
			}
		}
	}

	// 弹入提示框(上传头像时)，选择照相机还是图库
	private void showDialog() {
		new AlertDialog.Builder(this).setTitle("设置头像").setItems(items, new DialogInterface.OnClickListener() {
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
						// Without mounted storage no output file is given, but the camera still
						// starts. When it returns, onActivityResult shows the no-card toast
						// instead of cropping.
						intentFromCapture.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(Environment.getExternalStorageDirectory(), IMAGE_FILE_NAME)));
					}
					startActivityForResult(intentFromCapture, ActivityRequestCode.CAMERA_REQUEST_CODE);
					break;
				}
			}
		}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		}).show();
	}

	/**
	 * Asks whichever activity handles the crop action for a 1:1 crop scaled to 320 by 320.
	 * return-data makes the cropped bitmap come back in the result's "data" extra.
	 */
	public void startPhotoZoom(Uri uri) {
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", 320);
		intent.putExtra("outputY", 320);
		intent.putExtra("return-data", true);
		startActivityForResult(intent, ActivityRequestCode.RESULT_REQUEST_CODE);
	}

	/**
	 * 将进行剪裁后的图片显示到UI界面上
	 * 
	 * @param data
	 */
	private void getImageToView(Intent data) {
		Bundle extras = data.getExtras();
		if (extras != null) {
			Bitmap photo = extras.getParcelable("data");
			if (photo != null) {
				// img is set here, so the next requestEditGoods uploads this picture.
				img = encodeImg(photo);
				Drawable drawable = new BitmapDrawable(photo);
				img_edit_face.setImageDrawable(drawable);
			}
		}
	}

	/**
	 * Compresses the bitmap to JPEG at quality 50 and returns those bytes as Base64 text, which
	 * becomes the img parameter.
	 */
	private String encodeImg(Bitmap bitmap) {
		byte[] encode = null;
		ByteArrayOutputStream out;
		try {
			out = new ByteArrayOutputStream();
			bitmap.compress(Bitmap.CompressFormat.JPEG, 50, out);
			out.flush();
			out.close();
			byte[] buffer = out.toByteArray();
			encode = Base64.encodeBase64(buffer);

		} catch (IOException e) {
			e.printStackTrace();
		}
		return new String(encode);
	}

	/*
	 * 检查SD卡是否存在
	 */
	public static boolean hasSdcard() {
		// Returns true only for MEDIA_MOUNTED, meaning storage is mounted with read and write
		// access. Read-only or absent storage gives false.
		String state = Environment.getExternalStorageState();
		if (state.equals(Environment.MEDIA_MOUNTED)) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Runs when the progress dialog closes. get() blocks until the request finishes, and an
	 * interruption or failure leaves response null, which is reported as a connection error. On
	 * success the screen closes; otherwise the server's message is shown.
	 */
	class AddGoodsListener implements DialogInterface.OnDismissListener {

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
					toastLong("修改商品成功");
					EditGoodsActivity.this.finish();
				} else {
					toastLong(response.getMessage());
				}
			}
		}
	}

	@Override
	public void onClick(View v) {
		// Only the unit and category rows use this listener; the other clickable views have their
		// own.
		switch (v.getId()) {
		case R.id.chooseUnit:
			addGoodsUnit();
			break;
		case R.id.chooseCate:
			addGoodsCate();
			break;
		}
	}

	/**
	 * 选择商品分类
	 */
	public void addGoodsCate() {
		Intent intent = new Intent(EditGoodsActivity.this, GoodsCategoriesActivity.class);
		startActivityForResult(intent, ActivityRequestCode.GOODSCATE);
	}

	/**
	 * 选择商品规格/单位
	 */
	public void addGoodsUnit() {
		Intent intent = new Intent(EditGoodsActivity.this, CommoditySpecificationActivity.class);
		startActivityForResult(intent, ActivityRequestCode.GOODSUNIT);
	}

}

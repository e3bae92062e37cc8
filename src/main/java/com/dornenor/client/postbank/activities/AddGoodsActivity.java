/*
 * Collects a new product's name, price, stock, unit, category and picture, then posts them with
 * the shop's credentials to the configured goods-add address. The picture comes from the gallery
 * or the camera and goes through a square crop, and the result is kept as a Base64 JPEG string in
 * img. The unit and the category come back from two picker activities. All these results arrive in
 * onActivityResult, told apart by request code. Submitting runs checkParams, which sends the
 * request only when every field passes. The reply future is read when the progress dialog is
 * dismissed, and the screen closes only on success.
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
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dornenor.client.postbank.R;
import com.dornenor.client.postbank.activities.common.ActivityRequestCode;
import com.dornenor.client.postbank.activities.common.BaseActivity;
import com.dornenor.client.postbank.activities.common.NewThreadHelper;
import com.dornenor.client.postbank.biz.Category;
import com.dornenor.client.postbank.config.Config;
import com.dornenor.client.postbank.remote.RemoteManager;
import com.dornenor.client.postbank.remote.Request;
import com.dornenor.client.postbank.remote.Response;
import com.dornenor.client.postbank.util.Base64;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;

public class AddGoodsActivity extends BaseActivity implements View.OnClickListener {

	private TextView btn_add_finish;
	private ImageView img_add_face;
	private RelativeLayout layoutSix;
	private RelativeLayout layoutSeven;
	private EditText edt_goods_title;
	private EditText edt_goods_price;
	private EditText edt_goods_storenum;
	private List<Category> catList;
	private Future<Response> indexResponseFuture;
	private Button addGoodsBut;
	private TextView goodsCateName;
	private TextView goodsUnit;
	/**
	 * Stays 0 until a category result arrives, and checkParams refuses any value below 1.
	 */
	private int cateId;// 商品类别id
	/**
	 * Set together with the goodsUnit label, and this string, not the label, is what the request
	 * sends.
	 */
	private String goodsUnitStr;//规格单位
	/**
	 * Base64 text of the cropped picture, filled by getImageToView; a null or empty value blocks
	 * submission.
	 */
	private String img;
	/**
	 * The leading slash matters at the camera result, where the name is appended straight to the
	 * storage directory path; the capture intent builds the same file as a child of that
	 * directory.
	 */
	private static final String IMAGE_FILE_NAME = "/faceImage.jpg";
	/**
	 * The array index is the "which" value of the dialog: 0 opens the gallery and 1 opens the
	 * camera.
	 */
	private String[] items = new String[] { "选择本地图片", "拍照" };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_addgoods);
		btn_add_finish = (TextView) findViewById(R.id.btn_add_finish);
		img_add_face = (ImageView) findViewById(R.id.img_add_face);
		edt_goods_title = (EditText) findViewById(R.id.edt_goods_title);
		edt_goods_price=(EditText) findViewById(R.id.edt_goods_price);
		edt_goods_storenum=(EditText)findViewById(R.id.edt_goods_storenum);
		layoutSeven = (RelativeLayout) findViewById(R.id.layoutSeven);
		layoutSix = (RelativeLayout) findViewById(R.id.layoutSix);
		addGoodsBut=(Button) findViewById(R.id.addGoodsBut);
		goodsCateName=(TextView) findViewById(R.id.goodsCateName);
		goodsUnit=(TextView) findViewById(R.id.goodsUnit);

		layoutSeven.setOnClickListener(this);
		layoutSix.setOnClickListener(this);
		addGoodsBut.setOnClickListener(this);
		// This second listener replaces the activity set on the line above, so the button runs
		// checkParams and never reaches onClick(View).
		addGoodsBut.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				checkParams();
			}
		});
		btn_add_finish.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				checkParams();
			}
		});
		img_add_face.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showDialog();
			}
		});
	}

	/**
	 * 提交前的参数检查过滤
	 * 
	 */
	public void checkParams() {
	
		// The checks run in order and only the first failing one shows its toast; price and stock
		// are checked only for being non-empty, not for being numbers.
		if (edt_goods_title.getText().toString().length() < 2) {
			toastLong("商品名称至少两个字");
		} else if(img==null||img.length()<1){
			toastShort("您还没有选择商品图片");
		} else if (edt_goods_price.getText().toString().length() < 1) {
			toastLong("请输入商品价格");
		} else if (edt_goods_storenum.getText().toString().length() < 1) {
			toastLong("请输入库存");
		} else if(goodsUnit.getText().toString().length()<1){
			toastLong("请输入商品的规格/单位");
		}else if(cateId<1){
			toastShort("请选择种类");
		}else {
			requestAddGoods();
		}

	}
	// 请求添加商品
		public void requestAddGoods() {
			RemoteManager rm = RemoteManager.getPostOnceRemoteManager();
			// A POST request carries the fields, including the Base64 picture in img.
			Request request = rm.createPostRequest(Config.getConfig().getProperty(
					"weidu.goods.add"));
			request.addParameter("catId", cateId);
			request.addParameter("name", edt_goods_title.getText().toString());
			request.addParameter("unit", goodsUnitStr);
			request.addParameter("price", edt_goods_price.getText().toString());
			request.addParameter("stockNum", edt_goods_storenum.getText().toString());
			request.addParameter("shopId", chenApplication.getShopInfo().getId());
			request.addParameter("userName", chenApplication.getShopInfo().getUserName());
			request.addParameter("psw", chenApplication.getShopInfo().getPsw());
			request.addParameter("img", img);
			final ProgressDialog progress = showProgressDialog(R.string.app_up_data);
			progress.setOnDismissListener(new AddGoodsListener());
			this.indexResponseFuture = chenApplication.asyInvoke(new NewThreadHelper(
					progress, request));

		}
		/**
		 * 对话框
		 */
		private void showDialog() {
			new AlertDialog.Builder(this)
					.setTitle("设置头像")
					.setItems(items, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							// Both branches return through onActivityResult, where the gallery or
							// camera result is sent on to the crop step.
							switch (which) {
							// 选择本地照片
							case 0:
								Intent intentFromGallery = new Intent();
								intentFromGallery.setType("image/*"); // 设置文件类型
								intentFromGallery
										.setAction(Intent.ACTION_GET_CONTENT);
								startActivityForResult(intentFromGallery,
										ActivityRequestCode.IMAGE_REQUEST_CODE);
								break;

							case 1:
								// 启动相机程序
								Intent intentFromCapture = new Intent(
										MediaStore.ACTION_IMAGE_CAPTURE);
								// Without mounted storage the camera gets no output file, and its
								// result later shows the no-card toast instead of cropping.
								if (hasSdcard()) {
									intentFromCapture.putExtra(
											MediaStore.EXTRA_OUTPUT,
											Uri.fromFile(new File(Environment
													.getExternalStorageDirectory(),
													IMAGE_FILE_NAME)));
								}
								startActivityForResult(intentFromCapture,
										ActivityRequestCode.CAMERA_REQUEST_CODE);
								break;
							}
						}
					})
					.setNegativeButton("取消",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									dialog.dismiss();
								}
							}).show();
		}

		/**
		 * Asks a crop activity for a 1:1 picture of 320 by 320 pixels, with the bitmap returned in
		 * the result's "data" extra; the result comes back under RESULT_REQUEST_CODE.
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

		private void getImageToView(Intent data) {
			Bundle extras = data.getExtras();
			// Missing extras or a missing bitmap leave img and the preview unchanged, so
			// checkParams still sees the earlier picture or none.
			if (extras != null) {
				Bitmap photo = extras.getParcelable("data");
				
				if (photo != null) {
					img = this.encodeImg(photo);
					Drawable drawable = new BitmapDrawable(photo);
					img_add_face.setImageDrawable(drawable);
				}
			}
		}

		private String encodeImg(Bitmap bitmap) {
			byte[] encode = null;
			try {
				ByteArrayOutputStream baos = new ByteArrayOutputStream();
				// The bitmap is compressed as JPEG at quality 50 before Base64 encoding, and the
				// bytes are turned into a String with the platform's default charset.
				bitmap.compress(Bitmap.CompressFormat.JPEG, 50, baos);
				baos.flush();
				baos.close();
				byte[] bytes = baos.toByteArray();
				encode = Base64.encodeBase64(bytes);
			} catch (IOException e) {
			  e.printStackTrace();
			}
			
			return new String(encode);
		}

		public static boolean hasSdcard() {
			String state = Environment.getExternalStorageState();
			// Storage mounted read-only counts as no card, because only MEDIA_MOUNTED returns
			// true.
			if (state.equals(Environment.MEDIA_MOUNTED)) {
				return true;
			} else {
				return false;
			}
		}

		final class ViewHolder {
			public View itemView;
			public TextView item_title;
		}

		@Override
		public void onClick(android.view.View v) {
			// Only the unit and category rows reach this method; the submit button has its own
			// listener.
			switch (v.getId()) {
			case R.id.layoutSix:
				addGoodsUnit();
				break;
			case R.id.layoutSeven:
				addGoodsCate();
				break;
			default:
				break;
			}
		}
		public void addGoodsCate() {
			Intent intent = new Intent(this,
					GoodsCategoriesActivity.class);
			// The picked category comes back at the GOODSCATE case, which reads "cateName" and
			// "cateId".
			startActivityForResult(intent, ActivityRequestCode.GOODSCATE);
			
		}
		public void addGoodsUnit() {
			Intent intent = new Intent(this,
					CommoditySpecificationActivity.class);
			// The picked unit comes back at the GOODSUNIT case, which reads "unit".
			startActivityForResult(intent, ActivityRequestCode.GOODSUNIT);
			
		}

		@Override
		public void onActivityResult(int requestCode, int resultCode, Intent data) {
			super.onActivityResult(requestCode, resultCode, data);
			// Only RESULT_OK is handled, so cancelled or failed results are ignored.
			if (resultCode == RESULT_OK) {
				switch (requestCode) {
				// This case reads the key "catId", while the GOODSCATE case reads "cateId".
				case ActivityRequestCode.SELECT_CATE: //获取商品类别id
					Bundle extras = data.getExtras();
					// 获取信息
					cateId=extras.getInt("catId");
					break;
				case ActivityRequestCode.IMAGE_REQUEST_CODE: //选择本地图片
					// The gallery item's URI goes straight to the crop step.
					startPhotoZoom(data.getData());
					break;
				case ActivityRequestCode.CAMERA_REQUEST_CODE:// 拍照
					if (hasSdcard()) {
						// Reads the same file the capture intent was told to write.
						File tempFile = new File(
								Environment.getExternalStorageDirectory() + IMAGE_FILE_NAME);
						startPhotoZoom(Uri.fromFile(tempFile));
					} else {
						Toast.makeText(AddGoodsActivity.this, "未找到存储卡，无法存储照片！",
								Toast.LENGTH_LONG).show();
					}
					break;
				case ActivityRequestCode.RESULT_REQUEST_CODE: 
					// 裁剪
					if (data != null) {
						getImageToView(data);
					}
					break;
					
				case ActivityRequestCode.GOODSCATE://选择商品的类别
					if (data == null || "".equals(data)) {

					} else {
						Bundle bundle = data.getExtras();
						if (bundle != null) {
							goodsCateName.setText(bundle.getString("cateName").toString());
							// Setting cateId here is what lets the category check in checkParams
							// pass.
							cateId=bundle.getInt("cateId");
						}
					}
					break;
				case ActivityRequestCode.GOODSUNIT://对商品的规格/单位的选择
					if (data == null || "".equals(data)) {

					} else {
						goodsUnit.setText(data.getExtras().getString("unit"));
						goodsUnitStr=data.getExtras().getString("unit");
					}
					break;
				}

			}
		}

		/**
		 * 新建商品
		 */
		class AddGoodsListener implements DialogInterface.OnDismissListener {

			@Override
			public void onDismiss(DialogInterface dialog) {
				// On success the screen closes; on a refusal the server's message shows and the
				// screen stays open with its fields, so the user can edit and submit again.
				Response response = null;

				if (indexResponseFuture == null) {
					toastShort("无法连接服务器");
					return;
				} else {
					try {
						// get() blocks until the task completes; an interrupt or a task exception
						// leaves response null, which leads to the connect-failure toast.
						response = indexResponseFuture.get();
					} catch (InterruptedException e) {
						e.printStackTrace();
					} catch (ExecutionException e) {
						e.printStackTrace();
					}

					if (response == null) {
						toastShort("无法连接服务器");
					} else if (response.isSuccess()) {
						toastLong("新增商品成功");
						AddGoodsActivity.this.finish();
					} else {
						toastLong(response.getMessage());
					}
				}

			}

		}
}

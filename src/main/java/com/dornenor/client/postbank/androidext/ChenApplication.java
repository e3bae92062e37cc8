/*
 * Application object holding process-wide services and state. onCreate builds the notification
 * manager, preferences, push SDK, Config, RemoteManager, async executor, two image loaders and the
 * download-complete receiver. Components use it to run work off the UI thread, load images, read
 * the shop from preferences and get cached screen size and version. It also lets them finish every
 * registered activity and record filter changes. Static fields give code with no instance at hand
 * access to shared values. A finished update download is offered for install only when its package
 * and signatures match this app.
 */
package com.dornenor.client.postbank.androidext;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.app.DownloadManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.Toast;

import com.igexin.sdk.PushManager;
import com.lidroid.xutils.BitmapUtils;
import com.dornenor.client.postbank.activities.MainActivity;
import com.dornenor.client.postbank.biz.ShopDO;
import com.dornenor.client.postbank.config.Config;
import com.dornenor.client.postbank.remote.AsynchronizedInvoke;
import com.dornenor.client.postbank.remote.RemoteManager;
import com.dornenor.client.postbank.util.ActionConstant;
import com.dornenor.client.postbank.util.CollectionUtil;
import com.dornenor.client.postbank.util.PreferenceUtil;
import com.dornenor.client.postbank.util.StringUtil;

import java.io.File;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.Future;

import net.tsz.afinal.FinalBitmap;

public class ChenApplication extends Application {
	
	/**
	 * Created in init and cleaned up in onTerminate; asyInvoke and asyCall need onCreate to have
	 * run.
	 */
	private AsynchronizedInvoke asynchronizedInvoke;
	
	public static NotificationManager mNotificationManager;
	
	public static SharedPreferences mPref;
	
	public static boolean isFocused = false;
	
	private FinalBitmap fb;
	
	private ShopDO shopDO;
	
	private String passport;
    
    private int screenWidth;
    
    private int screenHeight;
    
    private int versionCode;
    
    private String versionName;
    
    private int[] colors;
    
    private boolean hasDefaultAreaDO;
    
    public static int goodsTab = 0;
    
    public static int saleoutFragmentNum = 0;
    
    /**
     * Shared with the push receiver, which uses it as notification id and PendingIntent request
     * code, then increments it.
     */
    public static int notifyId=0;	
	
	public BitmapUtils bitmapUtils;
    
	private TabHost tabHost;
	/**
	 * Every access is synchronized on the list itself.
	 */
	private List<Activity> activities = CollectionUtil.newArrayList();
	private DownloadCompleteReceiver receiver;
	
	public boolean hasChangeCondition;
	public Map<String, TextView> choiceMap;
	//是否前往2tab去买单
	public boolean is2TabShopping;
	
	public boolean isResume = true;
	
	public boolean searchResume = false;
	
	public MainActivity homeActivity;
	
	public int myFavTab = 0;

	public static String clientId;
	
	public int lastCount = 0;
	
	private TelephonyManager telephonyManager;
	
	@Override
	public void onCreate() {
		super.onCreate();
		init();
		
	}
	
	private void init(){
		mNotificationManager = (NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE);
		mPref = getSharedPreferences(PreferenceUtil.SP_NAME, Context.MODE_PRIVATE);
		
		telephonyManager = (TelephonyManager)getSystemService(TELEPHONY_SERVICE);
		
		PushManager.getInstance().initialize(this.getApplicationContext());
		
		Config config = Config.getConfig();
    	config.init(this);
		RemoteManager.init(this); 
    	asynchronizedInvoke = new AsynchronizedInvoke();
    	asynchronizedInvoke.init();
    	
    	fb = FinalBitmap.create(this);
    	fb.configCompressFormat(Bitmap.CompressFormat.PNG);
    	
    	hasChangeCondition = false;
    	
    	// TreeMap keeps the filter keys sorted.
    	choiceMap = CollectionUtil.newTreeMap();
    	
    	//注册下载完成广播
    	receiver=new DownloadCompleteReceiver();
    	// Registered for the whole process life; its handler uses this instance's startActivity
    	// and hasOwnSignature.
    	registerReceiver(receiver, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
    	
    	bitmapUtils = new BitmapUtils(getApplicationContext());
	}
	
	public void display(ImageView img,String url){
		bitmapUtils.display(img,url);
	}
	
	public int[] getRecommendColors(){
		return colors;
	}
	
	@Override
	public void onTerminate() {
		asynchronizedInvoke.cleanup();
		super.onTerminate();
	}
	
	/**
	 * Returns the executor's Future; StockFragment passes its ThreadAid here.
	 */
	public <V> Future<V> asyInvoke(Callable<V> callable) {
		return asynchronizedInvoke.invoke(callable);
	}
	
	public void asyCall(Runnable runnable) {
		asynchronizedInvoke.call(runnable);
	}
	
	/**
	 * 0 means not loaded yet. getVersionInfo fills both version fields from config, and parseInt
	 * throws if the property is not numeric.
	 */
	public int getVersionCode(){
		if(versionCode==0)
			getVersionInfo();
		return versionCode;
	}
	
	private void getVersionInfo(){
		versionName = "Android "+Config.getConfig().getVersionProperty("weidu.version.name");
		versionCode = Integer.parseInt(Config.getConfig().getVersionProperty("weidu.version.code"));
	}
	
	/**
	 * True for any cityId except the literal text "null"; a null property makes equals throw.
	 */
	public boolean hasDefaultAreaDO(){
		String cityId = Config.getConfig().getFeatureProperties("cityId");
		return !cityId.equals("null");
	}
	
	public String getVersionName(){
		if(StringUtil.isEmpty(versionName))
			getVersionInfo();
		return versionName;
	}
	
	/**
	 * A blank URL shows the given bitmap directly; otherwise both URL and bitmap go to
	 * FinalBitmap.
	 */
	public void display(ImageView imageView, String url, Bitmap bitmap) {
		if (StringUtil.isBlank(url)) {
			imageView.setImageBitmap(bitmap);
		} else {
			fb.display(imageView, url, bitmap);
		}
	}
	
	private void addDevice(String deviceid){
		PreferenceUtil.addDeviceId(deviceid);
	}
	
	/**
	 * Tries the stored id, then the telephony device id, then builds a random one such as
	 * "37-123456789". Each new id is persisted so later calls return the same value. The condition
	 * also assigns id.
	 */
	public String getOrCreateDeviceId() {
		String id = PreferenceUtil.getDeviceId();
		if(StringUtil.isBlank(id)) {
			if(!StringUtil.isBlank(id=telephonyManager.getDeviceId())) {
				addDevice(id);
			}else{
				id = (int) (Math.random()*100) + "-" + System.currentTimeMillis();
				addDevice(id);
			}
		}
		return id;
	}
	
  /**
   * Returns false only when Wi-Fi is not connected, mobile is connected and the active subtype is
   * GPRS, EDGE or CDMA. For example, Wi-Fi off with mobile on EDGE gives false; no network at all
   * gives true.
   */
  public boolean isGoodNetWork(){
	   boolean isGoodNetWork=true;
	  ConnectivityManager conn = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
	  NetworkInfo activeInfo=conn.getActiveNetworkInfo();
	   NetworkInfo wifiInfo = conn.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		NetworkInfo netInfo = conn.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
		int subtype=0;
		 // With no active network, subtype stays 0, which matches none of the 2G types.
		 if(activeInfo!=null){
			 subtype=activeInfo.getSubtype();
		 }
		  if(wifiInfo.isConnected() || netInfo == null || !netInfo.isConnected()){
		  
		   } else if(netInfo.isConnected()&& (subtype==TelephonyManager.NETWORK_TYPE_GPRS||subtype==TelephonyManager.NETWORK_TYPE_EDGE||subtype==TelephonyManager.NETWORK_TYPE_CDMA)){ // 2g
		    isGoodNetWork=false;
		   } 
	return isGoodNetWork;
   }
  
  /**
   * Schedules a wake-up alarm that broadcasts NOTIFICATION_ACTION every 10 seconds from
   * timeInMillis. FLAG_CANCEL_CURRENT replaces any earlier PendingIntent with request code 0.
   */
  private void setAlarmTime(Context context, long timeInMillis)
  {
      AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
      
      Intent intent = new Intent(ActionConstant.NOTIFICATION_ACTION);
      PendingIntent sender = PendingIntent.getBroadcast(context,
                  0, intent, PendingIntent.FLAG_CANCEL_CURRENT);
      
      int intervalMillis = 10*1000;
      am.setRepeating(AlarmManager.RTC_WAKEUP, timeInMillis, intervalMillis, sender);
  }

	/**
	 * Finishes each registered activity and empties the list under the same lock addActivity uses.
	 */
	public void finishAllActivities() {
		synchronized (activities) {
			for (Activity a : activities)
				a.finish();
			activities.clear();
		}
	}

	public void addActivity(Activity activity) {
		if (activity != null) {
			synchronized (activities) {
				activities.add(activity);
			}
		}
	}
	
	/**
	 * A null map is ignored. A map of a different size replaces the stored one. A map of the same
	 * size replaces it only if some entry has no old entry with an equal key and equal view tag.
	 * For example, old {a: tag1} and new {a: tag2} count as changed. hasChangeCondition is only
	 * ever set to true here.
	 */
	public void setChoiceMap(Map<String,TextView>  argMap){
		if(argMap==null){
			return ;
		}
		int argSize = argMap.size();
		int oldSize = choiceMap.size();
		if(argSize == oldSize){
			Set<Entry<String, TextView>> entries = argMap.entrySet();
			for(Entry<String, TextView> entry : entries){
				Set<Entry<String, TextView>>  choices = choiceMap.entrySet();
				boolean contain = false;
				for(Entry<String, TextView> choiceEntry : choices){
					if((choiceEntry.getKey().equals(entry.getKey()))
							&& (entry.getValue().getTag().equals(choiceEntry.getValue().getTag()))){
						contain = true;
						break;
					}
				}
				if(!contain){
					hasChangeCondition = true;
					// The caller's map object itself becomes the stored map.
					choiceMap = argMap;
					break;
				}
			}
		}else{
			hasChangeCondition = true;
			choiceMap = argMap;
		}
	}
	
	/**
	 * Caches the first positive width. DisplayMetrics is the fallback; API 14–16 reads getRawWidth
	 * through reflection, API 17+ getRealSize. A failed reflective call keeps the metrics value.
	 */
	public int getScreenWidth() {
		if(screenWidth > 0) return screenWidth;
		WindowManager windowManager = (WindowManager)getSystemService(Context.WINDOW_SERVICE);
		Display display = windowManager.getDefaultDisplay();
		DisplayMetrics metrics = new DisplayMetrics();
		display.getMetrics(metrics);
		int widthPixels = metrics.widthPixels;
		// includes window decorations (statusbar bar/menu bar)
		if (Build.VERSION.SDK_INT >= 14 && Build.VERSION.SDK_INT < 17)
			try {
				widthPixels = (Integer) Display.class.getMethod("getRawWidth")
						.invoke(display);
			} catch (Exception e) {
				e.printStackTrace();
			}
		// includes window decorations (statusbar bar/menu bar)
		if (Build.VERSION.SDK_INT >= 17)
			try {
				Point realSize = new Point();
				Display.class.getMethod("getRealSize", Point.class).invoke(display,
						realSize);
				widthPixels = realSize.x;
			} catch (Exception e) {
				e.printStackTrace();
			}
		screenWidth = widthPixels;
		return screenWidth;
	}
	
	/**
	 * Same steps as getScreenWidth, applied to height.
	 */
	public int getScreenHeight() {
		if(screenHeight > 0) return screenHeight;
		WindowManager windowManager = (WindowManager)getSystemService(Context.WINDOW_SERVICE);
		Display display = windowManager.getDefaultDisplay();
		DisplayMetrics metrics = new DisplayMetrics();
		display.getMetrics(metrics);
		int heightPixels = metrics.heightPixels;
		// includes window decorations (statusbar bar/menu bar)
		if (Build.VERSION.SDK_INT >= 14 && Build.VERSION.SDK_INT < 17)
			try {
				heightPixels = (Integer) Display.class
						.getMethod("getRawHeight").invoke(display);
			} catch (Exception e) {
				e.printStackTrace();
			}
		// includes window decorations (statusbar bar/menu bar)
		if (Build.VERSION.SDK_INT >= 17)
			try {
				Point realSize = new Point();
				Display.class.getMethod("getRealSize", Point.class).invoke(display,
						realSize);
				heightPixels = realSize.y;
			} catch (Exception e) {
				e.printStackTrace();
			}
		screenHeight = heightPixels;
		return screenHeight;
	}
	
	/**
	 * Returns null for a blank URL. Otherwise it appends the size suffix: "img.jpg" at width 200
	 * becomes "img.jpg!200px200px", with "2g" added on a slow network.
	 */
	public String genUri(String imageUrl,int width,boolean isGoodNetWork){
		if (StringUtil.isBlank(imageUrl)) {
			return null;
		} else {
			String suffix = genSuffix(width,isGoodNetWork);
			return imageUrl + suffix;
		}
	}
	
	private String genSuffix(int width){
		return "!"+width+"px"+width+"px";
	}
	
	private String genSuffix(int width,boolean isGoodNetWork){
		if(isGoodNetWork){
			return genSuffix(width);
		}else{
			return genSuffix(width)+"2g";
		}
	
	}
	class DownloadCompleteReceiver extends BroadcastReceiver {
		  
		@Override
		public void onReceive(Context context, Intent intent) {
		 
		//这里可以取得下载的id
		 
		if(intent.getAction().equals(DownloadManager.ACTION_DOWNLOAD_COMPLETE)){
		 
		    // Any finished download, whatever its id (-1 if the extra is absent), leads to the
		    // same fixed file under external storage being checked.
		    long downId=intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);
		    Log.v("LOG_TAG", " download complete! id : "+downId);
			Toast.makeText(context,"更新包下载完成",Toast.LENGTH_SHORT).show();
			File apk = new File(Environment.getExternalStorageDirectory(), "download_/jhlshop.apk");
			// The install screen opens only if the archive carries this app's package name and
			// signatures.
			if (!hasOwnSignature(apk)) {
				Log.v("LOG_TAG", " package does not match this app : "+apk.getAbsolutePath());
				return;
			}
			Intent i = new Intent();
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            i.setAction(android.content.Intent.ACTION_VIEW); 
            i.setDataAndType(Uri.fromFile(apk),
            		  "application/vnd.android.package-archive");
            startActivity(i); 
            
		}                 
	  }
	}

	/**
	 * Returns false when the archive cannot be read, is unsigned, has another package name, or
	 * this package's info is not found. Arrays.equals compares the signature arrays element by
	 * element, in order.
	 */
	private boolean hasOwnSignature(File apk) {
		try {
			PackageManager pm = getPackageManager();
			PackageInfo archive = pm.getPackageArchiveInfo(apk.getAbsolutePath(), PackageManager.GET_SIGNATURES);
			if (archive == null || archive.signatures == null || archive.signatures.length == 0
					|| !getPackageName().equals(archive.packageName)) {
				return false;
			}
			PackageInfo installed = pm.getPackageInfo(getPackageName(), PackageManager.GET_SIGNATURES);
			return Arrays.equals(archive.signatures, installed.signatures);
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}
	public TabHost getTabHost() {
		return tabHost;
	}

	public void setTabHost(TabHost tabHost) {
		this.tabHost = tabHost;
	}
	public String getPassport() {
		return passport;
	}

	public void setPassport(String passport) {
		this.passport = passport;
	}
	
	/**
	 * 设置当前用户信息
	 */
	public void setShopDO(ShopDO shopDO){
		this.shopDO = shopDO;
	}
	
	/**
	 * 获取当前用户信息
	 */
	public ShopDO getShopInfo(){
		// Reads the copy persisted by setShopInfo; the shopDO field written by setShopDO is not
		// consulted.
		return PreferenceUtil.getShopInfo();
	}
	
	/**
	 * 设置当前用户信息
	 */
	public void setShopInfo(ShopDO shopDO){
		PreferenceUtil.setShopInfo(shopDO);
	}
}

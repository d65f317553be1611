/*
 * Singleton entry point a host game calls. init reads the app id and the pack key; login opens
 * SdkActivity for manual or automatic sign-in; pay and exitSDK open their own activities. The
 * callbacks passed in are stored so those activities can report back later through callBack,
 * doPayCallback or getExitSdkCallBack. init must come first: login checks initSuccess and uses the
 * activity that init saved.
 */
package com.rennotix.sdk;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.rennotix.sdk.abs.IlongCallBack;
import com.rennotix.sdk.abs.IlongGame;
import com.rennotix.sdk.activity.ExitSDKActivity;
import com.rennotix.sdk.activity.SdkActivity;
import com.rennotix.sdk.cons.ActionStr;
import com.rennotix.sdk.cons.SPKeys;
import com.rennotix.sdk.gamecenter.GameService;
import com.rennotix.sdk.pay.LyPayActivity;
import com.rennotix.sdk.pay.utils.LyHttpCallBack;
import com.rennotix.sdk.pay.utils.LyHttpClient;
import com.rennotix.sdk.utils.SPUtils;
import com.rennotix.sdk.view.IlongProgressDialog;
import com.model.UserInfo;
import com.util.Logd;
import com.util.ResUtil;
import com.util.UpdateUtil;

import java.util.ArrayList;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class IlongSDK extends IlongGame {
	public static DisplayMetrics metrics;
	public static boolean hasChat;
	public static UserInfo mUserInfo;
	private Activity mActivity;
	private boolean initSuccess = false;
	private String token = "";
	private boolean debug = true;
	public static final boolean hasSID = true;
	private IlongProgressDialog progressDialog;
	public boolean isStopShowLogin = false;

	public static boolean CAN_CanCel = true;

	public static String appId = "";

	private static IlongSDK ilongSDK;
	private static String LY_SID = "";

	private AccountControl actrol;
	private IlongCallBack loginCallBack;
	private IlongCallBack exitSdkCallBack;
	private IlongCallBack payCallBack;
	private IlongSDK(){

	}
	
	/**
	 * Created on first call and kept for the life of the process; the private constructor makes
	 * this the only way to get an instance.
	 */
	public static IlongSDK getInstance() {
		if (ilongSDK == null) {
			ilongSDK = new IlongSDK();
		}
		return ilongSDK;
	}
	
	/**
	 * Leaves appId empty when the key is absent. If the lookup throws, for example when the app
	 * has no meta-data bundle, a toast says the id is not set.
	 */
	public static void getAppId(Activity a){
		try{
			ApplicationInfo appInfo = a.getPackageManager().getApplicationInfo(a.getPackageName(), PackageManager.GET_META_DATA);  
		    appId = appInfo.metaData.getString("LONGYUAN_APPID", "");
		}catch(Exception e){
			Toast.makeText(a, "未设置 LONGYUAN_APPID!", Toast.LENGTH_LONG).show();
			e.printStackTrace();
		}
	}
	
	public void setStopShowLogin(boolean flag){
		isStopShowLogin = flag;
	}
	
	public void setAccountControl(AccountControl actrol){
		this.actrol = actrol;
	}
	
	public void onNewAccount(){
		if(actrol != null){
			Logd.d("IlongSDK","new account");
			actrol.onNewAccount();
		}
	}
	
	public void setDebug(boolean debug){
		this.debug = debug;
	}
	
	public boolean getDebug(){
		return debug;
	}
	
	public Activity getActivity(){
		return mActivity;
	}
	
	public static void getUserInfo(final ActivityUser.getUserCallback mCallback){
		ActivityUser.getUserInfo(mCallback);
	}
	
	@SuppressWarnings("unused")
	private static void getUserInfo(){
		ActivityUser.getUserInfo(new ActivityUser.getUserCallback() {
			@Override
			public void onSuccess(UserInfo user) {
				mUserInfo = user;
			}
			@Override
			public void onFailed(String errInfo) {
				Context c = IlongSDK.ilongSDK.getActivity();
				Toast.makeText(c, c.getString(ResUtil.getStringId(c, "init_failed")), Toast.LENGTH_SHORT).show();
			}
		});
	}
	
	/**
	 * The update is skipped only when both arguments are null. If just one is null it is still
	 * stored, so a null token can replace the current one here, unlike in setToken.
	 */
	public static void setUserToken(String token , UserInfo mUserInfo){
		if (token == null && mUserInfo == null) {
			Logd.e("token && UserInfo", "token or UserInfo is null !");
		}else {
			IlongSDK.getInstance().token = token;
			IlongSDK.mUserInfo = mUserInfo;
		}
	}
	
	/**
	 * Ignores null and keeps the previous token.
	 */
	public void setToken(String token){
		if (token != null) {
			this.token = token;
		}
	}
	
	public String getToken(){
		return token;
	}
	
	/**
	 * initSuccess becomes true only when a non-empty app id is found. After that the pack key is
	 * read so later requests can send it. A null activity reports -1 to the callback.
	 */
	@Override
	public void init(final Activity a , final IlongCallBack callBack) { 
		if (a == null) {
			callBack.callBack(-1, "未知错误");
		}else {
			mActivity = a;
			getAppId(a);
			if (appId.length() > 0) {
				initSuccess = true;
				getSid(a);
				if (callBack != null) {
					if (initSuccess) {
						callBack.callBack(IlongCode.INIT_SUCCESS, "init success");
					}else {
						callBack.callBack(IlongCode.INIT_FAILED, "init failed");
					}
				}
			}else {
				initSuccess = false;
				if (callBack != null) {
					callBack.callBack(IlongCode.INIT_FAILED, "init failed");
				}
			}
		}
	}
	
	/**
	 * Forwards to the callback saved by the last successful pass through doLogin.
	 */
	public static void callBack(int code , String msg){
		IlongSDK.getInstance().loginCallBack.callBack(code,msg);
	}

	public static void setSid(String sid) {
		LY_SID = sid;
	}

	/**
	 * Reads the APK only while the cached key is empty, so an empty result is retried on the next
	 * call; setSid overrides the value.
	 */
	public static String getSid(Activity a) {
		if (LY_SID.equals("")) {
			LY_SID = SDKMark.getMark(a);
		}
		return LY_SID;
	}
	
	/**
	 * Does not read the APK, so the key is empty until getSid(Activity) or setSid has run.
	 */
	public static String getSid() {
		return LY_SID;
	}
	
	@Override
	public void login(final IlongCallBack ilongCallBack) {
			doLogin(ilongCallBack);
	}
	
	/**
	 * Does nothing while isStopShowLogin is set and only logs before a successful init; otherwise
	 * it saves the callback for the static callBack.
	 */
	public void doLogin(final IlongCallBack ilongCallBack){
		if(!isStopShowLogin){
			if (!this.initSuccess) {
				Logd.d("tag", "请先初始化");
			}else {
				loginCallBack = ilongCallBack;
				String username = SPUtils.getString(mActivity, SPKeys.USERNAME);
				String password = SPUtils.getString(mActivity, SPKeys.PASSWORD);
				//判断是否有旧的用户信息，没有就弹出登录试图，有就自动登录
				Intent loginIntent = new Intent(mActivity,SdkActivity.class);
				// Shows the login form when either saved credential is empty or isUsedLoginView
				// forces it. Otherwise the saved username and password go to SdkActivity as extras
				// for automatic login.
				if(TextUtils.isEmpty(username) || TextUtils.isEmpty(password) || isUsedLoginView){
					Bundle bundle = new Bundle();
					bundle.putString("client_id", appId);
					loginIntent.putExtras(bundle);
					loginIntent.setAction(ActionStr.LOGIN_NORMAL);
				}else{
					Bundle bundle = new Bundle();
					bundle.putString("client_id", appId);
					bundle.putString("username", username);
					bundle.putString("password", password);
					loginIntent.putExtras(bundle);
					loginIntent.setAction(ActionStr.LOGIN_AUTO);
				}
				mActivity.startActivity(loginIntent);
			}
		}
	}
	
	@Override
	public void logout() {
		// Clearing the token stops onResum from starting the floating view. Clearing the saved
		// password makes the next doLogin show the form instead of logging in automatically.
		token = "";
		mUserInfo = null;
		SPUtils.putString(mActivity, SPKeys.PASSWORD, "");
		hideFloatView(mActivity);
	}
	
	public IlongCallBack getExitSdkCallBack() {
		return exitSdkCallBack;
	}
	
	@Override
	public void exitSDK(Activity a , IlongCallBack ilongCallBack) {
		exitSdkCallBack = ilongCallBack;
		Intent exitIntent = new Intent(a, ExitSDKActivity.class);
		a.startActivity(exitIntent);
	}
	
	public static void doPayCallback(int code , String msg){
		if(getInstance().payCallBack != null){
			getInstance().payCallBack.callBack(code, msg);
		}else{
			Logd.d("doPayCallback", "payCallback is null");
		}
	}
	
	@Override
	public void pay(final Activity a , final Bundle bundle , final IlongCallBack ilongCallBack) {   
		// Saved even when null, replacing any earlier callback, in which case doPayCallback only
		// logs.
		payCallBack = ilongCallBack;
		if(ilongCallBack == null){
			Logd.e("pay", "payCallBack is null !");
		}else{
			Intent payIntent = new Intent(a,LyPayActivity.class);
			// The user id is written into the caller's own bundle, which then becomes the intent
			// extras.
			if(mUserInfo != null){
				bundle.putString("uid", mUserInfo.id);
			}else{
				Logd.d("pay", "userinfo is null !");
			}
			payIntent.putExtras(bundle);
			a.startActivity(payIntent);
			Logd.e("dopay", "doPay");
		}
	}

	public static void onPause(Activity a){
		getInstance().hideFloatView(a);
	}
	
	/**
	 * Starts the floating view only while a non-empty token is held, and closes any progress
	 * dialog still open.
	 */
	public static void onResum(Activity a){
		String token = getInstance().getToken();
		if(token != null && token.length() > 0){
			getInstance().showFloatView(a);
		}
		if(getInstance().progressDialog != null){
			getInstance().hideProgress();
		}
	}
	
	//悬浮窗Intent
	@Override
	public void showFloatView(Activity a) {
		Intent floatIntent = new Intent(a,GameService.class) ;
		a.startService(floatIntent);
	}
	
	//隐藏悬浮窗
	@Override
	public void hideFloatView(Activity a) {
		Intent floatIntent = new Intent(a,GameService.class) ;
		a.stopService(floatIntent);
	}
	
	/**
	 * Holds x then y; savePosion and getPosition recreate it if it is null, so callers get a
	 * two-element array.
	 */
	private static float[] position = new float[2];
	public static void savePosion(float x , float y){
		if (position == null || position.length != 2) {
			position = new float[2];
		}
		position[0] = x;
		position[1] = y;
	}
	
	public static float[] getPosition(){
		if (position == null) {
			position = new float[2];
		}
		return position;
	}
	public static boolean isHalfAlpha = false;
	public static boolean isUsedLoginView = false;
	/**
	 * Sends the token and app version to get pack info, sets hasChat when "kf" is above 0, and
	 * then shows the update dialog or goes on to doLogin. Bad JSON, a non-200 errno or a network
	 * failure also hide the progress dialog and fall through to doLogin.
	 */
	public void getChatState(final IlongCallBack ilongCallBack){
		ArrayList<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
		params.add(new BasicNameValuePair("access_token", getInstance().getToken()));
		params.add(new BasicNameValuePair("version", UpdateUtil.getVersion(getInstance().getActivity())));
		String url = "https://account.vendor.example/Oauth/Pack/info?client_id=" + IlongSDK.appId + "&pack_key=" + IlongSDK.getSid();
		LyHttpClient lyHttpClient = new LyHttpClient();
		lyHttpClient.post(url, params, new LyHttpCallBack() {
			@Override
			protected void onSuccess(String data) {
				super.onSuccess(data);
				Logd.d("data", data);
				try {
					hideProgress();
					JSONObject json = new JSONObject(data);
					int errno = json.getInt("errno"); 
					@SuppressWarnings("unused")
					String errinfo = json.getString("errinfo");
					if (errno == IlongCode.S2C_SUCCESS_CODE) {
						JSONObject jUser = json.getJSONObject("data");
						int kf = jUser.getInt("kf");
						hasChat = kf > 0;
						int update = jUser.getInt("update");
						// Login is held back only when update is above 0 and "uri" starts with
						// http: or https:. A missing uri or one with another scheme still goes on
						// to doLogin.
						if (update > 0) {//需要更新
							if (jUser.has("uri")) {
								String uri = jUser.getString("uri");
								if (uri != null && (uri.startsWith("http:") || uri.startsWith("https:"))) {
									showUpdate(mActivity, uri);
								} else {
									Logd.d("data", data);
									doLogin(ilongCallBack);
								}
							}else {
								doLogin(ilongCallBack);
							}
						}else {
							doLogin(ilongCallBack);
						}
					} else {
						doLogin(ilongCallBack);
					}
				} catch (Exception e) {
					hideProgress();
					e.printStackTrace();
					doLogin(ilongCallBack);
				}
			}

			@Override
			protected void onFailed(int errno, String errInfo) {
				super.onFailed(errno, errInfo);
				hideProgress();
				doLogin(ilongCallBack);
			}
		});
	}
	
	/**
	 * Cancels and forgets the progress dialog; it does nothing when there is none.
	 */
	private void hideProgress(){
		if (progressDialog != null) {
			progressDialog.cancel();
			progressDialog = null;
		}
	}
	
	/**
	 * The dialog cannot be dismissed with back or an outside touch, so the confirm button is the
	 * only way out. It opens the URI in a new task and finishes the activity. Layout and ids are
	 * resolved against the activity saved by init.
	 */
	public static void showUpdate(final Activity a,final String uri) {
		final Dialog dialog = new Dialog(a, ResUtil.getStyleId(a, "Dialog_update"));
		View view = LayoutInflater.from(a).inflate(ResUtil.getLayoutId(ilongSDK.getActivity(), "ilong_activity_update_sdk"), null);
		dialog.setContentView(view);
		Button btnConfirm = (Button) view.findViewById(ResUtil.getId(ilongSDK.getActivity(), "btn_confirm"));
		dialog.setCancelable(false);
		dialog.setCanceledOnTouchOutside(false);
		btnConfirm.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent it = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
				it.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				a.startActivity(it);
				a.finish();
			}
		});
		dialog.show();
	}
}

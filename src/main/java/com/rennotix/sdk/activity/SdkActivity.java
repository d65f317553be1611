/*
 * Runs the SDK's login screen. Depending on the launching Intent's action, it either logs in
 * automatically with credentials passed as extras or shows a manual login form; it also offers a
 * one-key registration form and a registration-complete screen. The forms are inflated once, kept
 * in fields and swapped inside one FrameLayout container, and current_view records which one is
 * shown so the back key can step between them. Every login attempt first runs getUpdate, and the
 * login request is sent only when the server reports no http or https update URI. A successful
 * login stores the credentials through SPUtils, reports the returned code through
 * IlongSDK.callBack and finishes the activity.
 */
package com.rennotix.sdk.activity;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.global.Constant;
import com.rennotix.sdk.ActivityPwdForget;
import com.rennotix.sdk.IlongCode;
import com.rennotix.sdk.IlongSDK;
import com.rennotix.sdk.cons.ActionStr;
import com.rennotix.sdk.cons.SPKeys;
import com.rennotix.sdk.net.NetCallBack;
import com.rennotix.sdk.net.NetClient;
import com.rennotix.sdk.pay.utils.LyHttpCallBack;
import com.rennotix.sdk.pay.utils.LyHttpClient;
import com.rennotix.sdk.utils.SPUtils;
import com.rennotix.sdk.utils.ToastUtils;
import com.rennotix.sdk.view.IlongProgressDialog;
import com.rennotix.sdk.view.WelcomeToast;
import com.util.Logd;
import com.util.ResUtil;
import com.util.UpdateUtil;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

@TargetApi(Build.VERSION_CODES.ECLAIR)
public class SdkActivity extends Activity {

	private String loginAction;

	private View autoLoginView;
	private View normalLoginView;
	private View oneKeyRegistView;
	private View registFinishView;
	private EditText usernameEditText;
	private EditText passwordEditText;
	private TextView usernameTextView;
	private Button goOneKeyRegistBtn;
	private Button goIntoGameBtn;
	private Button interrupuBtn;
	private Button oneKeyResgitBackLoginBtn;
	private Button onkeyRegistFinishedBtn;
	private FrameLayout loginDialogContainer;

	private LayoutInflater layoutInflater;

	private IlongProgressDialog progressDialog;

	/**
	 * Stays -1 when the Intent action is neither auto nor normal login; onBackPressed then falls
	 * through to the default behaviour.
	 */
	private int current_view = -1;

	private static final int NORMAL_LOGIN_VIEW = 0;
	private static final int ONE_KEY_REGIST_VIEW = 1;
	private static final int AUTO_LOGIN_VIEW = 2;
	private static final int REGIST_FINISH_VIEW = 3;

	/**
	 * Written by the interrupt button and read by the delayed runnables in autoLogin, so an
	 * interrupt during the 1.5 s delay suppresses the result callback and finish().
	 */
	boolean isInterrupt = false;

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// && binds tighter than ||, so this reads (back && !IlongSDK.CAN_CanCel) || super. For
		// example, the back key with CAN_CanCel false returns true and is consumed; any other key,
		// or back with CAN_CanCel true, goes to the default handling.
		return keyCode == KeyEvent.KEYCODE_BACK && !IlongSDK.CAN_CanCel || super
				.onKeyDown(keyCode, event);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The Intent action alone picks the mode that initView sets up.
		loginAction = getIntent().getAction();
		// Layouts and view ids throughout are obtained from ResUtil by string name rather than
		// through R constants.
		setContentView(ResUtil.getLayoutId(this, "ilong_activity_sdk"));
		initView();
	}

	private void initView() {
		// 自动登陆界面引入
		autoLoginView = findViewById(ResUtil.getId(this, "ilong_auto_login_view"));
		// 弹窗登陆界面引入
		loginDialogContainer = (FrameLayout) findViewById(ResUtil.getId(this,
				"ilong_dialog_container"));
		// 登陆界面初始化
		layoutInflater = LayoutInflater.from(this);
		// Inflated with no parent and kept in a field, so the same instance can be detached and
		// re-added when the user navigates back to it.
		normalLoginView = layoutInflater.inflate(
				ResUtil.getLayoutId(this, "ilong_layout_login_normal"), null);
		// The manual form is added even in auto-login mode; doAutoLogin hides the container, and
		// the interrupt button shows it again.
		loginDialogContainer.addView(normalLoginView);
		initNormalLoginView();
		// Auto mode shows the auto-login overlay and starts the request at once. Normal mode only
		// records the current view, because the container is already visible with the form.
		if (TextUtils.equals(loginAction, ActionStr.LOGIN_AUTO)) {
			autoLoginView.setVisibility(View.VISIBLE);
			current_view = AUTO_LOGIN_VIEW;
			doAutoLogin();
		} else if (TextUtils.equals(loginAction, ActionStr.LOGIN_NORMAL)) {
			current_view = NORMAL_LOGIN_VIEW;
		}
	}

	/**
	 * 初始化手动登陆view
	 */
	private void initNormalLoginView() {
		usernameEditText = (EditText) normalLoginView.findViewById(ResUtil.getId(this,
				"ilong_username_edittext"));
		passwordEditText = (EditText) normalLoginView.findViewById(ResUtil.getId(this,
				"ilong_password_edittext"));
		
		// Opens the password-recovery activity on top of this one; this activity stays on the
		// stack underneath.
		View view_pwd_forget = normalLoginView.findViewById(ResUtil.getId(this, "btn_pwd_forget"));
		view_pwd_forget.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				startActivity(new Intent(SdkActivity.this, ActivityPwdForget.class));
			}
		});
		
		// On the IME "done" action the keyboard is hidden and true is returned to consume the
		// event. Other actions return false so the default editor handling still runs.
		usernameEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				boolean handled = false;
				if (actionId == EditorInfo.IME_ACTION_DONE) {
					InputMethodManager imm = (InputMethodManager) v.getContext().getSystemService(
							Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
					handled = true;
				}
				return handled;
			}
		});
		passwordEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				boolean handled = false;
				if (actionId == EditorInfo.IME_ACTION_DONE) {
					InputMethodManager imm = (InputMethodManager) v.getContext().getSystemService(
							Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
					handled = true;
				}
				return handled;
			}
		});
		// 一键注册按钮
		goOneKeyRegistBtn = (Button) normalLoginView.findViewById(ResUtil.getId(this,
				"ilong_go_onekey_regis_btn"));
		goOneKeyRegistBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				addOneKeyRegistView();
			}
		});
		// 手动登陆按钮
		goIntoGameBtn = (Button) normalLoginView.findViewById(ResUtil.getId(this,
				"ilong_go_into_game_btn"));
		goIntoGameBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Unlike the registration form, the input is not trimmed here, so surrounding
				// spaces are sent to the server as typed.
				final String username = usernameEditText.getText().toString();
				final String password = passwordEditText.getText().toString();

				if (TextUtils.isEmpty(username)) {
					ToastUtils.show(SdkActivity.this, "请输入账号");
				} else if (TextUtils.isEmpty(password)) {
					ToastUtils.show(SdkActivity.this, "请输入密码");
				} else {
					// The dialog stays up across both requests; getUpdate dismisses it only on
					// failure, and login dismisses it when its response arrives.
					showProgressDialog();
					// Only onSuccess is overridden, so if the update check fails the login request
					// is never sent and nothing further happens beyond the dismissed dialog.
					getUpdate(new UpdateCallback() {
						@Override
						public void onSuccess() {
							login(username, password);
						}
					});
				}
			}
		});
	};

	/**
	 * 关掉登陆框
	 */
	public void hideLoginView() {
		// Called before handing off to the update flow so the login UI and progress dialog do not
		// stay over it.
		if (autoLoginView != null)
			autoLoginView.setVisibility(View.GONE);
		if (loginDialogContainer != null) {
			loginDialogContainer.setVisibility(View.GONE);
		}
		dissmissProgressDialog();
	}

	/**
	 * 获取更新信息
	 */
	@SuppressWarnings("deprecation")
	public void getUpdate(final UpdateCallback callback) {
		// The app version goes in the POST body, while the app id and the pack key from
		// IlongSDK.getSid() go in the query string.
		ArrayList<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
		params.add(new BasicNameValuePair("version", UpdateUtil.getVersion(IlongSDK.getInstance()
				.getActivity())));
		String url = "https://account.example/Oauth/Pack/info"
				+ "?client_id="
				+ IlongSDK.appId
				+ "&pack_key="
				+ IlongSDK.getSid();

		LyHttpClient lyHttpClient = new LyHttpClient();
		lyHttpClient.post(url, params, new LyHttpCallBack() {
			@Override
			protected void onSuccess(String data) {
				super.onSuccess(data);
				Logd.e("getUpdate", data);
				try {
					JSONObject json = new JSONObject(data);
					int errno = json.getInt("errno");
					// The value is discarded, but getString throws JSONException when "errinfo" is
					// missing, which sends the response into the catch block and
					// callback.onFailed().
					json.getString("errinfo");
					if (errno == IlongCode.S2C_SUCCESS_CODE) {
						JSONObject jUser = json.getJSONObject("data");
						// A "kf" value of 1 sets the global IlongSDK.hasChat flag; any other value
						// leaves it as it was.
						int kefu = jUser.getInt("kf");
						if (kefu == 1) {
							IlongSDK.hasChat = true;
						}
						int update = jUser.getInt("update");
						// An update is offered only when "update" is positive and a "uri" key
						// exists. For example, update 0, or update 1 with no uri, goes straight to
						// callback.onSuccess().
						if (update > 0 && jUser.has("uri")) {
							String uri = jUser.getString("uri");
							if (uri != null && (uri.startsWith("http:") || uri.startsWith("https:"))) {
								// 直接开始升级
								hideLoginView();
								// Neither callback method is called on this branch, so the pending
								// login does not continue.
								IlongSDK.showUpdate(SdkActivity.this, uri);
							} else {
								Logd.d("data", data);
								callback.onSuccess();
							}
						} else {
							callback.onSuccess();
						}
					} else {
						// A non-success errno ends the attempt: the dialog is dismissed here
						// because no login request will follow to dismiss it.
						dissmissProgressDialog();
						callback.onFailed();
					}

				} catch (Exception e) {
					dissmissProgressDialog();
					e.printStackTrace();
					callback.onFailed();
				}
			}

			@Override
			protected void onFailed(int errno, String errInfo) {
				super.onFailed(errno, errInfo);
				// Transport failures are treated like a server error: dismiss and report onFailed
				// to the caller.
				dissmissProgressDialog();
				callback.onFailed();
			}
		});
	}

	/**
	 * 登陆操作
	 */
	@SuppressWarnings("deprecation")
	public void login(final String username, final String password) {

		// Set before the request is sent, so the flag is already true whether or not the login
		// succeeds.
		IlongSDK.isUsedLoginView = true;
		NetClient client = new NetClient();
		String url = "https://account.example/Oauth/Game/auth_code";

		List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
		params.add(new BasicNameValuePair("client_id", IlongSDK.appId));
		params.add(new BasicNameValuePair("username", username));
		params.add(new BasicNameValuePair("password", password));
		params.add(new BasicNameValuePair("pack_key", IlongSDK.getSid()));

		client.post(url, params, new NetCallBack() {
			@Override
			public void onSuccess(String data) {
				// Dismissed first so every outcome, including a JSON parse error, closes the
				// dialog.
				dissmissProgressDialog();
				try {
					JSONObject obj = new JSONObject(data);
					int errorCode = obj.getInt("errno");

					if (errorCode == IlongCode.S2C_SUCCESS_CODE) {
						JSONObject objData = obj.getJSONObject("data");

						String code = objData.getString("code");

						String existUName = SPUtils.getString(SdkActivity.this,
								SPKeys.USERNAME);
						// Compares against the last stored username. For example, stored
						// "player01" and typed "player02" calls onNewAccount before the stored
						// name is overwritten on the next line.
						if (!username.equals(existUName)) {
							IlongSDK.getInstance().onNewAccount();
						}
						// The preferences are written through the SDK's host activity rather than
						// this one; both are Contexts passed to SPUtils.
						SPUtils.putString(IlongSDK.getInstance().getActivity(),
								SPKeys.USERNAME, username);
						SPUtils.putString(IlongSDK.getInstance().getActivity(),
								SPKeys.PASSWORD, password);
						// 显示欢迎Toast
						showWelcomeToast(SdkActivity.this, username);
						// 回调
						IlongSDK.callBack(errorCode, code);
						// Finished only on success; on an error code the activity stays open so
						// the user can retry.
						SdkActivity.this.finish();
					} else {
						// 错误提示
						Constant.paseError(errorCode);
						// Constant.paseError handles the error code first, then the game is told
						// the code and its text from Constant.getErrorInfo.
						IlongSDK.callBack(errorCode,
								Constant.getErrorInfo(errorCode));
					}
				} catch (JSONException e) {
					Logd.d("data", data);
					e.printStackTrace();
				}
			}

			@Override
			public void onFailed(String data) {
				// A network failure is only toasted; IlongSDK.callBack is not invoked on this
				// path.
				ToastUtils.show(SdkActivity.this, "登录失败" + data);
				dissmissProgressDialog();
			}

		});
	}

	// ======================================================一键注册
	private void addOneKeyRegistView() {
		// Created lazily and reused, so text typed into the registration form survives navigating
		// back and forth.
		if (oneKeyRegistView == null) {
			initOneKeyRegistView();
		}
		// A View can have only one parent, and addView throws on an attached view, so the
		// container is emptied before the new form is added.
		loginDialogContainer.removeAllViews();
		loginDialogContainer.addView(oneKeyRegistView);
		current_view = ONE_KEY_REGIST_VIEW;
	}

	private void initOneKeyRegistView() {
		oneKeyRegistView = layoutInflater.inflate(
				ResUtil.getLayoutId(this, "ilong_layout_onekey_regist"), null);
		oneKeyResgitBackLoginBtn = (Button) oneKeyRegistView.findViewById(ResUtil.getId(this,
				"ilong_back_login_btn"));
		oneKeyResgitBackLoginBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				backToNormalLoginView();
			}
		});
		onkeyRegistFinishedBtn = (Button) oneKeyRegistView.findViewById(ResUtil.getId(this,
				"ilong_onkey_regist_finished"));
		onkeyRegistFinishedBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				final EditText regUname = (EditText) oneKeyRegistView.findViewById(ResUtil.getId(
						SdkActivity.this, "ilong_reg_usernme"));
				final EditText regPwd = (EditText) oneKeyRegistView.findViewById(ResUtil.getId(
						SdkActivity.this, "ilong_reg_pwd"));
				final String strUname = regUname.getText().toString().trim();
				final String strPwd = regPwd.getText().toString().trim();
				// Both fields must be 6 to 12 characters after trimming. For example, "abc12" (5)
				// is rejected and "abcdef" (6) is accepted; the characters themselves are not
				// checked here.
				if (strUname.length() < 6 || strUname.length() > 12) {
					Toast.makeText(SdkActivity.this, "请输入6-12位字母或数字", Toast.LENGTH_LONG).show();
				} else if (strPwd.length() < 6 || strPwd.length() > 12) {
					Toast.makeText(SdkActivity.this, "请输入6-12位字母或数字", Toast.LENGTH_LONG).show();
				} else {
					/**
					 * 注册请求
					 */
					showProgressDialog();
					NetClient client = new NetClient();
					// Read from the launching Intent's extras and passed along to
					// finishedOneKeyRegist; the request itself uses IlongSDK.appId.
					final String client_id = SdkActivity.this.getIntent().getExtras()
							.getString("client_id");
					String url = "https://account.example/Oauth/Game/doRegister";

					List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
					params.add(new BasicNameValuePair("client_id", IlongSDK.appId));
					params.add(new BasicNameValuePair("username", strUname));
					params.add(new BasicNameValuePair("password", strPwd));
					params.add(new BasicNameValuePair("pack_key", IlongSDK.getSid()));

					client.post(url, params, new NetCallBack() {
						@Override
						public void onSuccess(String data) {
							dissmissProgressDialog();
							try {
								JSONObject obj = new JSONObject(data);
								int errorCode = obj.getInt("errno");
								if (errorCode == IlongCode.S2C_SUCCESS_CODE) {
									// 注册成功
									ToastUtils.show(SdkActivity.this, "注册成功：" + strUname);
									// Registration does not log in: it shows the finish screen,
									// whose button starts the login with these credentials.
									finishedOneKeyRegist(client_id, strUname, strPwd);
								} else {
									// On a registration error the form stays open; no IlongSDK
									// callback is made.
									Constant.paseError(errorCode);
								}
							} catch (JSONException e) {
								ToastUtils.show(SdkActivity.this, "未知错误：" + data);
								e.printStackTrace();
							}
						}

						@Override
						public void onFailed(String data) {
							ToastUtils.show(SdkActivity.this, "未知错误：" + data);
							dissmissProgressDialog();
						}
					});

				}

			}
		});
	}

	/**
	 * Guarded because the manual form is the one the back key returns to from the registration
	 * form.
	 */
	private void backToNormalLoginView() {
		if (normalLoginView != null) {
			loginDialogContainer.removeAllViews();
			loginDialogContainer.addView(normalLoginView);
			current_view = NORMAL_LOGIN_VIEW;
		}
	}

	private void finishedOneKeyRegist(String clientId, String username, String password) {
		addFinishRegistView(clientId, username, password);
	}

	/**
	 * Each call rebinds the screen to the latest credentials, so repeating a registration
	 * overwrites the shown name and password.
	 */
	private void addFinishRegistView(String clientId, final String username,
			final String password) {
		if (registFinishView == null) {
			initFinishedRegistView();
		}
		loginDialogContainer.removeAllViews();
		loginDialogContainer.addView(registFinishView);
		current_view = REGIST_FINISH_VIEW;
		/**
		 * 注册完毕，设置一下用户名和密码
		 */
		TextView unTv = (TextView) registFinishView.findViewById(ResUtil.getId(this,
				"ilong_onkey_regist_finish_username_textview"));
		TextView pwTv = (TextView) registFinishView.findViewById(ResUtil.getId(this,
				"ilong_onkey_regist_finish_password_textview"));
		// A new click listener is set on every call, replacing the previous one, so the button
		// always logs in with the latest registered account.
		Button btn = (Button) registFinishView.findViewById(ResUtil.getId(this,
				"ilong_onkey_regist_finish_intergame_btn"));
		unTv.setText(username);
		pwTv.setText(password);
		// 设置登陆按钮
		btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Uses the same update-then-login sequence as the manual login button.
				showProgressDialog();
				getUpdate(new UpdateCallback() {
					@Override
					public void onSuccess() {
						login(username, password);
					}
				});
			}
		});
	}

	private void initFinishedRegistView() {
		registFinishView = layoutInflater.inflate(
				ResUtil.getLayoutId(this, "ilong_layout_onekey_regist_finish"), null);
	}

	/**
	 * Reached from REGIST_FINISH_VIEW by the back key, so a finished registration can step back to
	 * the registration form.
	 */
	private void backToOneKeyRegistView() {
		if (oneKeyRegistView != null) {
			loginDialogContainer.removeAllViews();
			loginDialogContainer.addView(oneKeyRegistView);
			current_view = ONE_KEY_REGIST_VIEW;
		}
	}

	/**
	 * One dialog instance is created lazily and reused for every request in this activity.
	 */
	private void showProgressDialog() {
		if (progressDialog == null) {
			progressDialog = new IlongProgressDialog(this);
		}
		progressDialog.show();
	}

	/**
	 * It checks isShowing first, so the several dismiss calls in the update and login paths can
	 * run in any order without error.
	 */
	private void dissmissProgressDialog() {
		if (progressDialog != null) {
			if (progressDialog.isShowing()) {
				progressDialog.dismiss();
			}
		}
	}

	@Override
	public void onBackPressed() {
		// The back key maps registration to manual login and registration-complete to
		// registration, and it is ignored during auto-login; manual login and the unset state use
		// the default, which finishes the activity.
		if (current_view == ONE_KEY_REGIST_VIEW) {
			backToNormalLoginView();
		} else if (current_view == AUTO_LOGIN_VIEW) {
			// 自动登陆中不响应返回键
		} else if (current_view == REGIST_FINISH_VIEW) {
			backToOneKeyRegistView();
		} else {
			super.onBackPressed();
		}
	}

	/**
	 * 自动登陆
	 */
	public void doAutoLogin() {
		// Reset so a fresh auto-login is not suppressed by an interrupt from an earlier run.
		isInterrupt = false;
		loginDialogContainer.setVisibility(View.GONE);
		usernameTextView = (TextView) autoLoginView.findViewById(ResUtil.getId(this,
				"ilong_auto_login_username_textview"));
		Bundle bundle = getIntent().getExtras();
		// The credentials come from the launching Intent's extras.
		final String username = bundle.getString("username");
		final String password = bundle.getString("password");
		usernameTextView.setText(username + "  登录中...");
		interrupuBtn = (Button) autoLoginView.findViewById(ResUtil.getId(this, "ilong_auto_login_btn"));
		// One NetClient is shared by the interrupt button and autoLogin, so interruptTask targets
		// the same client that sends the request.
		final NetClient client = new NetClient();
		interrupuBtn.setOnClickListener(new View.OnClickListener() {
			/**
			 * 打断自动登陆
			 */
			@Override
			public void onClick(View arg0) {
				isInterrupt = true;
				client.interruptTask();
				System.out.println("interrupuBtn");
				// Blanks the stored password, then shows the manual form in place of the
				// auto-login overlay.
				SPUtils.putString(IlongSDK.getInstance().getActivity(), SPKeys.PASSWORD, "");
				current_view = NORMAL_LOGIN_VIEW;
				autoLoginView.setVisibility(View.GONE);
				loginDialogContainer.setVisibility(View.VISIBLE);
			}
		});

		// Auto-login goes through the same update check; on failure the overlay stays visible,
		// with the form container hidden, so the interrupt button remains the way out.
		getUpdate(new UpdateCallback() {
			@Override
			public void onSuccess() {
				autoLogin(client, username, password);
			}

			@Override
			public void onFailed() {
				autoLoginView.setVisibility(View.VISIBLE);
				loginDialogContainer.setVisibility(View.GONE);
			}
		});
	}

	/**
	 * 自动登陆
	 */
	private void autoLogin(final NetClient client, final String username, final String password) {
		IlongSDK.isUsedLoginView = true;
		String url = "https://account.example/Oauth/Game/auth_code";

		List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
		params.add(new BasicNameValuePair("client_id", IlongSDK.appId));
		params.add(new BasicNameValuePair("username", username));
		params.add(new BasicNameValuePair("password", password));
		params.add(new BasicNameValuePair("pack_key", IlongSDK.getSid()));

		client.post(url, params, new NetCallBack() {
			@Override
			public void onSuccess(String data) {
				try {
					JSONObject obj = new JSONObject(data);
					final int errorCode = obj.getInt("errno");
					final String errorInfo = obj.getString("errinfo");

					if (errorCode == IlongCode.S2C_SUCCESS_CODE) {
						JSONObject objData = obj.getJSONObject("data");

						final String code = objData.getString("code");

						// new Handler() attaches to the Looper of the thread running this
						// callback, and the delayed runnable runs on that same thread.
						Handler handler = new Handler();
						// 1.5秒后再回调
						handler.postDelayed(new Runnable() {
							@Override
							public void run() {
								if (!isInterrupt) {
									// 显示欢迎Toast
									showWelcomeToast(SdkActivity.this, username);
									// 回调
									IlongSDK.callBack(errorCode, code);
									SdkActivity.this.finish();
								}
							}
						}, 1500);
					} else {
						// 错误提示
						Constant.paseError(errorCode);
						Handler handler = new Handler();

						// 1.5秒后再回调
						handler.postDelayed(new Runnable() {
							@Override
							public void run() {
								// On an error code the activity is not finished; the overlay stays
								// until the user interrupts.
								if (!isInterrupt) {
									IlongSDK.callBack(errorCode, errorInfo);
								}
							}
						}, 1500);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailed(String data) {
				// The progress dialog is never shown in auto mode, so this dismiss call has no
				// effect there.
				ToastUtils.show(SdkActivity.this, "登录失败：" + data);
				dissmissProgressDialog();
			}

		});
	}

	/**
	 * 显示欢迎Toast
	 * 
	 * @param context
	 * @param username
	 */
	private void showWelcomeToast(Context context, String username) {
		WelcomeToast toast = new WelcomeToast(context, username);
		toast.show();
	}

	// 回调
	private class UpdateCallback {
		public void onSuccess() {
		}

		public void onFailed() {
		}
	}
}

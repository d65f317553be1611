/*
 * Runs the SDK's account flows on Robolectric against the test base's server. It covers init and
 * the app id, reading the pack key from an APK, form and auto login, one-key registration, back
 * navigation, the update prompt, chat state, the new-account hook, user info and logout, GET
 * encoding in both HttpUtils classes, and Logd's debug switch. Answers land in received as code, a
 * space, then result. waitFor holds until an async reply arrives, and server.replyOnce scripts one
 * reply for a path so the error branches can be reached.
 */
package com.rennotix.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.model.UserInfo;
import com.rennotix.sdk.activity.SdkActivity;
import com.rennotix.sdk.gamecenter.GameService;
import com.rennotix.sdk.utils.SPUtils;
import com.util.Logd;
import com.util.ResUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

public class AccountTest extends SdkTestBase {

	/**
	 * init reads the app id and answers code 0 with "init success". getSid is empty in this setup.
	 */
	@Test
	public void initReadsAppIdAndAnswersSuccess() {
		IlongSDK.getInstance().init(game, recorder);
		assertEquals("ly10001", IlongSDK.appId);
		assertEquals("", IlongSDK.getSid());
		assertEquals("0 init success", received.get(0));
	}

	/**
	 * Login starts no activity without a successful init: first on a fresh instance, then after
	 * init fails because LONGYUAN_APPID was removed.
	 */
	@Test
	public void loginBeforeInitOpensNothingAndInitWithoutAppIdFails() throws Exception {
		newSdkInstance();
		IlongSDK.getInstance().login(recorder);
		assertNull(shadowOf(game).getNextStartedActivity());

		Bundle metaData = shadowOf(game.getPackageManager())
				.getInternalMutablePackageInfo(game.getPackageName()).applicationInfo.metaData;
		metaData.remove("LONGYUAN_APPID");
		// Another key is added so the metadata is not empty, which shows that init fails because
		// the id is missing and not because there is no metadata at all.
		metaData.putString("OTHER_KEY", "other");
		IlongSDK.getInstance().init(game, recorder);
		assertEquals("1 init failed", received.get(0));
		IlongSDK.getInstance().login(recorder);
		assertNull(shadowOf(game).getNextStartedActivity());
	}

	/**
	 * Writes a temporary zip holding one entry, then checks that ZipContraFile returns that
	 * entry's text for its name and an empty string for a name not in the archive.
	 */
	@Test
	public void packKeyIsReadFromTheApk() throws Exception {
		File apk = File.createTempFile("game", ".apk");
		ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(apk));
		zip.putNextEntry(new ZipEntry("META-INF/9d0b011a75f9"));
		zip.write("pack-7".getBytes("UTF-8"));
		zip.close();
		assertEquals("pack-7", SDKMark.ZipContraFile(apk.getPath(), "META-INF/9d0b011a75f9"));
		assertEquals("", SDKMark.ZipContraFile(apk.getPath(), "META-INF/other"));
	}

	/**
	 * A form login answers 200 with a code, saves the name and password in preferences, shows the
	 * welcome toast with the name, and finishes the SDK activity.
	 */
	@Test
	public void loginWithFormSavesAccountWelcomesAndAnswersCode() throws Exception {
		String name = newName();
		register(name, "secret1");
		SdkActivity sdk = loginWithForm(name, "secret1");
		// \w{32} matches exactly 32 letters, digits or underscores after "200 ", so the length of
		// the code is fixed by this check.
		assertTrue(received.get(0).matches("200 \\w{32}"));
		assertEquals(name, SPUtils.getString(game, "ilong_username"));
		assertEquals("secret1", SPUtils.getString(game, "ilong_password"));
		assertEquals(name, ((TextView) ShadowToast.getLatestToast().getView()
				.findViewById(ResUtil.getId(sdk, "ly_welcome_toast_username"))).getText().toString());
		assertTrue(sdk.isFinishing());
	}

	/**
	 * An empty account, then an empty password, each stop at a toast before any request is made.
	 * Once both are filled, a scripted failure on Pack/info ends the attempt with no answer and
	 * the form still open.
	 */
	@Test
	public void loginFormRefusesEmptyNameOrPasswordWithoutSending() throws Exception {
		SdkActivity sdk = openLoginForm();
		click(sdk, "ilong_go_into_game_btn");
		assertEquals("请输入账号", ShadowToast.getTextOfLatestToast());
		type(sdk, "ilong_username_edittext", "somebody");
		click(sdk, "ilong_go_into_game_btn");
		assertEquals("请输入密码", ShadowToast.getTextOfLatestToast());
		type(sdk, "ilong_password_edittext", "secret1");
		// The scripted errno 102 on Pack/info is what stops this login, so received must stay
		// empty.
		server.replyOnce("/Oauth/Pack/info", "{\"errno\":102,\"errinfo\":\"未知错误\",\"data\":{}}");
		click(sdk, "ilong_go_into_game_btn");
		// The request is async. The progress dialog closing marks its end, and settle runs before
		// the emptiness check so a late callback would still be seen.
		waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
		settle();
		assertTrue(received.isEmpty());
		assertFalse(sdk.isFinishing());
	}

	/**
	 * A wrong password answers the server's 301 with its errinfo, shows that text as a toast,
	 * keeps the form open and saves no password. A second scripted 300 on auth_code shows the
	 * errinfo is passed on exactly as the server gave it.
	 */
	@Test
	public void wrongPasswordShowsServerErrorAndAnswersIt() throws Exception {
		String name = newName();
		register(name, "secret1");
		SdkActivity sdk = loginWithForm(name, "wrong99");
		assertEquals("301 密码错误", received.get(0));
		assertEquals("密码错误", ShadowToast.getTextOfLatestToast());
		assertFalse(sdk.isFinishing());
		// Nothing is saved when login fails, so the stored password is still empty.
		assertEquals("", SPUtils.getString(game, "ilong_password"));

		server.replyOnce("/Oauth/Game/auth_code", "{\"errno\":300,\"errinfo\":\"用户不存在\"}");
		click(sdk, "ilong_go_into_game_btn");
		waitFor(() -> received.size() == 2);
		assertEquals("300 用户不存在", received.get(1));
	}

	/** A registered user's account saved on the device, then the SDK's login call. */
	private SdkActivity openAutoLogin(String name) throws Exception {
		register(name, "secret1");
		SPUtils.putString(game, "ilong_username", name);
		SPUtils.putString(game, "ilong_password", "secret1");
		// A saved name and password are present, so this login takes the auto path; the next test
		// checks the login_auto action.
		IlongSDK.getInstance().login(recorder);
		return next(game, SdkActivity.class);
	}

	/**
	 * Auto login shows the saved name with a logging-in label and answers a 200 code without any
	 * input. On a second run, a scripted 301 answers the error and leaves the activity open.
	 */
	@Test
	public void autoLoginWithSavedAccountAnswersCode() throws Exception {
		String name = newName();
		SdkActivity sdk = openAutoLogin(name);
		assertEquals("login_auto", sdk.getIntent().getAction());
		assertEquals(View.VISIBLE, view(sdk, "ilong_auto_login_view").getVisibility());
		assertEquals(name + "  登录中...",
				((TextView) view(sdk, "ilong_auto_login_username_textview")).getText().toString());
		waitFor(() -> !received.isEmpty());
		assertTrue(received.get(0).matches("200 \\w{32}"));
		assertTrue(sdk.isFinishing());

		received.clear();
		IlongSDK.isUsedLoginView = false;
		server.replyOnce("/Oauth/Game/auth_code", "{\"errno\":301,\"errinfo\":\"密码错误\"}");
		SdkActivity refused = openAutoLogin(name);
		waitFor(() -> !received.isEmpty());
		assertEquals("301 密码错误", received.get(0));
		assertFalse(refused.isFinishing());
	}

	/**
	 * Tapping the button during auto login clears the saved password, hides the auto-login view
	 * and shows the form, and sends no answer.
	 */
	@Test
	public void interruptingAutoLoginClearsPasswordAndShowsForm() throws Exception {
		SdkActivity sdk = openAutoLogin(newName());
		click(sdk, "ilong_auto_login_btn");
		assertEquals("", SPUtils.getString(game, "ilong_password"));
		assertEquals(View.GONE, view(sdk, "ilong_auto_login_view").getVisibility());
		assertEquals(View.VISIBLE, view(sdk, "ilong_dialog_container").getVisibility());
		settle();
		assertTrue(received.isEmpty());
		assertFalse(sdk.isFinishing());
	}

	/**
	 * One-key registration shows the chosen name and password on a finish page. Entering the game
	 * from that page logs in with them and saves the name.
	 */
	@Test
	public void oneKeyRegisterShowsAccountThenLogsIn() throws Exception {
		SdkActivity sdk = openLoginForm();
		click(sdk, "ilong_go_onekey_regis_btn");
		String name = newName();
		type(sdk, "ilong_reg_usernme", name);
		type(sdk, "ilong_reg_pwd", "secret1");
		click(sdk, "ilong_onkey_regist_finished");
		waitFor(() -> view(sdk, "ilong_onkey_regist_finish_username_textview") != null);
		assertEquals(name, ((TextView) view(sdk, "ilong_onkey_regist_finish_username_textview")).getText().toString());
		assertEquals("secret1", ((TextView) view(sdk, "ilong_onkey_regist_finish_password_textview")).getText().toString());
		click(sdk, "ilong_onkey_regist_finish_intergame_btn");
		waitFor(() -> !received.isEmpty());
		assertTrue(received.get(0).matches("200 \\w{32}"));
		assertEquals(name, SPUtils.getString(game, "ilong_username"));
	}

	/**
	 * Back steps from the registration finish page to the registration form, then to the login
	 * form with the registration fields gone. Only the third back finishes the activity.
	 */
	@Test
	public void backWalksBackOneViewAtATime() throws Exception {
		String name = newName();
		SdkActivity sdk = openLoginForm();
		click(sdk, "ilong_go_onekey_regis_btn");
		type(sdk, "ilong_reg_usernme", name);
		type(sdk, "ilong_reg_pwd", "secret1");
		click(sdk, "ilong_onkey_regist_finished");
		waitFor(() -> view(sdk, "ilong_onkey_regist_finish_username_textview") != null);
		pressBack(sdk);
		assertTrue(view(sdk, "ilong_reg_usernme") != null);
		pressBack(sdk);
		assertTrue(view(sdk, "ilong_username_edittext") != null);
		assertNull(view(sdk, "ilong_reg_usernme"));
		pressBack(sdk);
		assertTrue(sdk.isFinishing());
	}

	/**
	 * Dispatches both the down and the up event, as a real key press would deliver them.
	 */
	private static void pressBack(Activity activity) {
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
	}

	/**
	 * Registration refuses bad lengths locally with a toast and no request. A name that is already
	 * registered gets the server's taken-name toast and no finish page.
	 */
	@Test
	public void registerRefusesBadLengthsAndTakenName() throws Exception {
		String taken = newName();
		register(taken, "secret1");
		SdkActivity sdk = openLoginForm();
		click(sdk, "ilong_go_onekey_regis_btn");
		// Each pair breaks one bound of the 6 to 12 range: "short" has 5 characters and
		// "name_is_too_long" has 16, while "12345" has 5 and "1234567890123" has 13.
		String[][] refused = { { "short", "secret1" }, { "name_is_too_long", "secret1" },
				{ newName(), "12345" }, { newName(), "1234567890123" } };
		for (String[] pair : refused) {
			type(sdk, "ilong_reg_usernme", pair[0]);
			type(sdk, "ilong_reg_pwd", pair[1]);
			click(sdk, "ilong_onkey_regist_finished");
			// Checked right after the click with no waitFor, so the length check must run
			// synchronously.
			assertEquals("请输入6-12位字母或数字", ShadowToast.getTextOfLatestToast());
		}
		type(sdk, "ilong_reg_usernme", taken);
		type(sdk, "ilong_reg_pwd", "secret1");
		click(sdk, "ilong_onkey_regist_finished");
		waitFor(() -> "账号已存在".equals(ShadowToast.getTextOfLatestToast()));
		assertNull(view(sdk, "ilong_onkey_regist_finish_username_textview"));
	}

	/**
	 * The forgotten-password button opens ActivityPwdForget, which is checked with the shared
	 * loading-hook assertion.
	 */
	@Test
	public void forgottenPasswordOpensItsPageWithLoadingHooks() throws Exception {
		SdkActivity sdk = openLoginForm();
		click(sdk, "btn_pwd_forget");
		ActivityPwdForget page = next(sdk, ActivityPwdForget.class);
		WebPagesTest.assertLoadingHooks(page, "https://account.vendor-home.example/home/user/retakepwd.html?noTitle=1");
	}

	/**
	 * When the server names an update URI, login shows a prompt instead of answering. The form is
	 * hidden, confirm opens the URI with ACTION_VIEW and finishes the activity, and no login
	 * answer is sent.
	 */
	@Test
	public void updateAnswerShowsPromptWhoseConfirmOpensUri() throws Exception {
		String name = newName();
		register(name, "secret1");
		server.setUpdateUri("http://account.example/download/game.apk");
		SdkActivity sdk = openLoginForm();
		type(sdk, "ilong_username_edittext", name);
		type(sdk, "ilong_password_edittext", "secret1");
		click(sdk, "ilong_go_into_game_btn");
		waitFor(() -> ShadowDialog.getLatestDialog().findViewById(ResUtil.getId(sdk, "btn_confirm")) != null);
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		assertEquals(View.GONE, view(sdk, "ilong_dialog_container").getVisibility());
		dialog.findViewById(ResUtil.getId(sdk, "btn_confirm")).performClick();
		Intent open = shadowOf(sdk).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, open.getAction());
		assertEquals("http://account.example/download/game.apk", open.getDataString());
		assertTrue(sdk.isFinishing());
		assertTrue(received.isEmpty());
	}

	/**
	 * getChatState clears hasChat and goes on to the normal login page, and it does so even when
	 * Pack/info fails. Once an update URI is set, it shows the update prompt and starts nothing.
	 */
	@Test
	public void chatStateGoesOnToLoginOrShowsUpdate() throws Exception {
		IlongSDK.hasChat = true;
		IlongSDK.getInstance().getChatState(recorder);
		waitFor(() -> shadowOf(game).peekNextStartedActivity() != null);
		assertFalse(IlongSDK.hasChat);
		assertEquals("login_normal", shadowOf(game).getNextStartedActivity().getAction());

		server.replyOnce("/Oauth/Pack/info", "{\"errno\":102,\"errinfo\":\"未知错误\",\"data\":{}}");
		IlongSDK.getInstance().getChatState(recorder);
		waitFor(() -> shadowOf(game).peekNextStartedActivity() != null);
		assertEquals("login_normal", shadowOf(game).getNextStartedActivity().getAction());

		server.setUpdateUri("http://account.example/download/game.apk");
		IlongSDK.getInstance().getChatState(recorder);
		waitFor(() -> ShadowDialog.getLatestDialog() != null
				&& ShadowDialog.getLatestDialog().findViewById(ResUtil.getId(game, "btn_confirm")) != null);
		assertNull(shadowOf(game).getNextStartedActivity());
	}

	/**
	 * onNewAccount fires once when the saved name differs from the name logging in. A second login
	 * under the same name, now saved, does not call it.
	 */
	@Test
	public void loginUnderAnotherNameCallsNewAccountHook() throws Exception {
		final List<String> calls = new ArrayList<String>();
		IlongSDK.getInstance().setAccountControl(new AccountControl() {
			@Override
			public void onNewAccount() {
				calls.add("new");
			}
		});
		String name = newName();
		register(name, "secret1");
		// A different saved name is what marks this login as a new account.
		SPUtils.putString(game, "ilong_username", "someone_else");
		loginWithForm(name, "secret1");
		assertEquals(1, calls.size());
		received.clear();
		loginWithForm(name, "secret1");
		assertEquals(1, calls.size());
	}

	/**
	 * getUserInfo fills mUserInfo with the logged-in user. logout empties the token and the user,
	 * clears the saved password but keeps the name, and stops GameService. After that, a bad
	 * token, a 310 reply and a non-JSON reply each reach onFailed with their own message.
	 */
	@Test
	public void sessionFetchesUserAndLogoutEndsIt() throws Exception {
		String name = loggedInUser();
		final List<Object> answers = new ArrayList<Object>();
		ActivityUser.getUserCallback collect = new ActivityUser.getUserCallback() {
			public void onSuccess(UserInfo user) {
				answers.add(user);
			}

			public void onFailed(String errInfo) {
				answers.add(errInfo);
			}
		};
		IlongSDK.getUserInfo(collect);
		waitFor(() -> !answers.isEmpty());
		assertEquals(name, ((UserInfo) answers.get(0)).getName());
		assertEquals("0", ((UserInfo) answers.get(0)).getMoney());
		assertEquals(name, IlongSDK.mUserInfo.getName());

		IlongSDK.getInstance().logout();
		assertEquals("", IlongSDK.getInstance().getToken());
		assertNull(IlongSDK.mUserInfo);
		assertEquals("", SPUtils.getString(game, "ilong_password"));
		assertEquals(name, SPUtils.getString(game, "ilong_username"));
		assertEquals(GameService.class.getName(), shadowOf(game).getNextStoppedService().getComponent().getClassName());

		// With a null user and an invalid token, a failed fetch must leave mUserInfo unset.
		IlongSDK.setUserToken("not-a-token", null);
		IlongSDK.getUserInfo(collect);
		waitFor(() -> answers.size() == 2);
		assertEquals("access_token错误或者不存在不匹配", answers.get(1));
		assertNull(IlongSDK.mUserInfo);

		// errno 310 with an empty errinfo still produces a message, so that text comes from the
		// code and not from the reply.
		server.replyOnce("/Oauth/User/detail", "{\"errno\":310,\"errinfo\":\"\",\"data\":{}}");
		IlongSDK.getUserInfo(collect);
		waitFor(() -> answers.size() == 3);
		assertEquals("access_token过期失效", answers.get(2));
		// A body that is not JSON falls back to the generic unknown-error text.
		server.replyOnce("/Oauth/User/detail", "<html>busy</html>");
		IlongSDK.getUserInfo(collect);
		waitFor(() -> answers.size() == 4);
		assertEquals("未知错误", answers.get(3));
	}

	/**
	 * The name has a space and non-ASCII text, and the password contains & and =. Both HttpUtils
	 * classes must encode them in the query string for the server to accept the login.
	 */
	@Test
	public void getRequestsEncodeTheirParameters() throws Exception {
		String name = "玩家 " + newName();
		register(name, "pa&ss=1");
		ArrayList<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
		params.add(new BasicNameValuePair("client_id", "ly10001"));
		params.add(new BasicNameValuePair("username", name));
		params.add(new BasicNameValuePair("password", "pa&ss=1"));
		String url = "https://account.example/Oauth/Game/auth_code";
		// The full package names pick between the two classes that share the name HttpUtils.
		assertEquals(200, new JSONObject(com.rennotix.sdk.utils.HttpUtils.getHttpString(url, params, "GET")).getInt("errno"));
		assertEquals(200, new JSONObject(com.rennotix.sdk.pay.utils.HttpUtils.getHttpString(url, params, "GET")).getInt("errno"));
	}

	/**
	 * Logd writes only while debug is on: debug is off for the middle calls, so only the first
	 * debug line is logged.
	 */
	@Test
	public void logdWritesOnlyWhileDebugIsOn() throws Exception {
		ShadowLog.clear();
		Logd.d("ly-test", "shown");
		IlongSDK.getInstance().setDebug(false);
		Logd.d("ly-test", "hidden");
		Logd.e("ly-test", "hidden");
		// Debug is switched back on before the asserts so the setting does not carry over into
		// other tests.
		IlongSDK.getInstance().setDebug(true);
		assertEquals(1, ShadowLog.getLogsForTag("ly-test").size());
		assertEquals(Log.DEBUG, ShadowLog.getLogsForTag("ly-test").get(0).type);
		assertEquals("shown", ShadowLog.getLogsForTag("ly-test").get(0).msg);
	}
}

/*
 * Runs the SDK's payment screen the way a player reaches it from the demo game, and checks each
 * payment method by the callback text the game ends up with. chargeFromDemo logs in once per test,
 * presses the game's charge button and builds LyPayActivity from the intent the game started.
 * confirmWith and chargeWithScreenFor pick a method and confirm it, and endOfScreen winds the
 * screen down and reads the last result. The controller and pay fields always point at the latest
 * screen, so each test calls endOfScreen before charging again.
 */
package com.rennotix.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.model.UserInfo;
import com.rennotix.sdk.pay.LyPayActivity;
import com.rennotix.sdk.pay.management.ManageActivity;
import com.rennotix.sdk.pay.tenpay.LyCftPayActivity;
import com.rennotix.sdk.utils.SPUtils;
import com.unionpay.UPPayAssistEx;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

public class PayTest extends SdkTestBase {

	/**
	 * Filled only by the first charge of a test, so later charges in the same test pay as the same
	 * user, whose balance the server may have changed in between.
	 */
	private String name;
	/**
	 * Replaced by every openPayScreen; endOfScreen drives this controller through the rest of the
	 * lifecycle.
	 */
	private ActivityController<LyPayActivity> controller;
	private LyPayActivity pay;

	/** Logs in once and presses the demo game's charge button, which pays 6 for 60元宝. */
	private void chargeFromDemo() throws Exception {
		// A second call in the same test skips the login and keeps the token and user info already
		// set on IlongSDK.
		if (name == null) {
			name = loggedInUser();
		}
		// The demo's layout holds its buttons in the first child of the content view; the charge
		// button is found by its text, and every Button with that text is clicked.
		ViewGroup buttons = (ViewGroup) ((ViewGroup) game.findViewById(android.R.id.content)).getChildAt(0);
		for (int i = 0; i < buttons.getChildCount(); i++) {
			View child = buttons.getChildAt(i);
			if (child instanceof Button && "充值".contentEquals(((Button) child).getText())) {
				child.performClick();
			}
		}
		// The click only records the intent the game started, so the pay screen still has to be
		// built from that intent.
		openPayScreen();
	}

	private void openPayScreen() {
		// getNextStartedActivity removes the intent from the game's queue, so a later charge in
		// the same test finds its own intent and not this one.
		Intent intent = shadowOf(game).getNextStartedActivity();
		controller = Robolectric.buildActivity(LyPayActivity.class, intent).setup();
		pay = controller.get();
		// The empty loop drains any activities the screen started for a result during setup, so
		// the wait in chargeWithScreenFor sees only the one that confirming starts.
		while (shadowOf(pay).getNextStartedActivityForResult() != null) {
		}
	}

	/**
	 * method is the view id of a payment choice; clicking it shows that method's details, and
	 * confirm_button then sends the order.
	 */
	private void confirmWith(String method) {
		click(pay, method);
		click(pay, "confirm_button");
	}

	/** Charges with a method that opens its own screen for a result, and gives that screen's intent. */
	private Intent chargeWithScreenFor(String method) throws Exception {
		chargeFromDemo();
		confirmWith(method);
		// The order goes to the server before the method's screen is started, so the looper has to
		// run until it appears; peek leaves the request queued for the next line to take.
		waitFor(() -> shadowOf(pay).peekNextStartedActivityForResult() != null);
		return shadowOf(pay).getNextStartedActivityForResult().intent;
	}

	/** Ends the screen as the system does once it finished, and gives what the game received. */
	private String endOfScreen() throws Exception {
		// Pausing, stopping and destroying after finish does what the system would, so whatever
		// the screen does in those stages has run before the result is read.
		waitFor(() -> pay.isFinishing());
		controller.pause().stop().destroy();
		// received is filled only when the game passed recorder as the callback, as
		// orderErrorToastsAndClosesScreen does; otherwise the demo shows its callbacks line by
		// line, and a last line "pay: 1 result" gives "1 result".
		if (!received.isEmpty()) {
			return received.get(received.size() - 1);
		}
		String[] shown = lastShownByDemo().split("\n");
		return shown[shown.length - 1].replace("pay: ", "");
	}

	private String text(String id) {
		return ((TextView) view(pay, id)).getText().toString();
	}

	/**
	 * One screen goes from the method choice to the details, toggles the detail panel with more,
	 * and returns with the back key, then with back; leaving from the choice ends the screen with
	 * code 0.
	 */
	@Test
	public void payScreenShowsOrderAndSwitchesBetweenChoiceAndDetails() throws Exception {
		chargeFromDemo();
		assertEquals(IlongSDK.mUserInfo.id, pay.getIntent().getStringExtra("uid"));
		assertEquals("6元", text("sum"));
		assertEquals("商品：60元宝", text("product_name"));
		assertEquals("账号：" + name, text("user_name"));

		click(pay, "btn_alipay");
		assertEquals("支付宝支付", text("title"));
		assertEquals(View.GONE, view(pay, "choose_bar").getVisibility());
		assertEquals(View.VISIBLE, view(pay, "confirm_button").getVisibility());
		click(pay, "more");
		assertEquals(View.GONE, view(pay, "detail").getVisibility());
		click(pay, "more");
		assertEquals(View.VISIBLE, view(pay, "detail").getVisibility());
		// Back from the details returns to the choice and retitles the screen instead of closing
		// it.
		pay.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals("充值中心", text("title"));
		assertEquals(View.VISIBLE, view(pay, "choose_bar").getVisibility());
		assertEquals(View.GONE, view(pay, "confirm_button").getVisibility());

		click(pay, "btn_lypay");
		assertEquals(View.VISIBLE, view(pay, "password").getVisibility());
		assertEquals(View.GONE, view(pay, "detail").getVisibility());
		click(pay, "back");
		assertEquals(View.GONE, view(pay, "password").getVisibility());
		assertEquals(View.VISIBLE, view(pay, "choose_bar").getVisibility());

		// Back from the choice itself closes the screen, which answers the game with "0 result".
		pay.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals("0 result", endOfScreen());
	}

	@Test
	public void alipayUnpaidAnswersZeroAndPaidAnswersOne() throws Exception {
		chargeFromDemo();
		confirmWith("btn_alipay");
		assertEquals("0 result", endOfScreen());

		// answerPaid is a static switch on PayTask, so finally sets it back and later tests again
		// get the unpaid answer.
		PayTask.answerPaid(true);
		try {
			chargeFromDemo();
			confirmWith("btn_alipay");
			assertEquals("1 result", endOfScreen());
			assertEquals("支付成功", ShadowToast.getTextOfLatestToast());
		} finally {
			PayTask.answerPaid(false);
		}
	}

	@Test
	public void unionPayInstallsMissingPluginThenTakesItsReplies() throws Exception {
		chargeFromDemo();
		confirmWith("btn_upay");
		// Without the plugin, confirming starts a plain ACTION_VIEW of PLUGIN_URI rather than an
		// activity for a result, and the pay screen stays open.
		waitFor(() -> shadowOf(pay).peekNextStartedActivity() != null);
		Intent install = shadowOf(pay).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals(UPPayAssistEx.PLUGIN_URI, install.getDataString());
		assertFalse(pay.isFinishing());

		UPPayAssistEx.setPluginInstalled(true);
		try {
			// Each pair is the pay_result extra the plugin returns and the callback the game
			// should get; only "success" gives 1.
			String[][] replies = { { "success", "1 result" }, { "fail", "0 result" }, { "cancel", "0 result" } };
			for (String[] reply : replies) {
				Intent plugin = chargeWithScreenFor("btn_upay");
				assertTrue(plugin.getStringExtra("tn").startsWith("LY"));
				// All three replies come with RESULT_OK, so the outcome rests on the pay_result
				// extra alone.
				shadowOf(pay).receiveResult(plugin, Activity.RESULT_OK, new Intent().putExtra("pay_result", reply[0]));
				assertEquals(reply[1], endOfScreen());
			}
		} finally {
			UPPayAssistEx.setPluginInstalled(false);
		}
	}

	@Test
	public void tenpayPageEndsPaidAtNotifyUriOrCanceledOnBack() throws Exception {
		// The intent for the LyCftPayActivity page carries the amount, an out_trade_no beginning
		// with LY and a notify_uri, which the page later watches for.
		Intent page = chargeWithScreenFor("btn_tenpay");
		assertEquals("6", page.getStringExtra("amount"));
		assertTrue(page.getStringExtra("out_trade_no").startsWith("LY"));
		LyCftPayActivity cft = Robolectric.buildActivity(LyCftPayActivity.class, page).setup().get();
		WebView web = (WebView) view(cft, "ly_cft_webview");
		// A navigation to any other address is left to the page, which keeps the activity open.
		shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "https://account.paysdk.example/Oauth/Pay/step2");
		assertFalse(cft.isFinishing());
		// Loading notify_uri with a query appended finishes the page with RESULT_OK.
		shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, page.getStringExtra("notify_uri") + "?ok=1");
		assertTrue(cft.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(cft).getResultCode());
		// The two activities are built apart from each other, so the page's result code is handed
		// to the pay screen by hand.
		shadowOf(pay).receiveResult(page, shadowOf(cft).getResultCode(), null);
		assertEquals("1 result", endOfScreen());

		page = chargeWithScreenFor("btn_tenpay");
		cft = Robolectric.buildActivity(LyCftPayActivity.class, page).setup().get();
		// Back on the page sets RESULT_CANCELED, which makes the pay screen toast 支付取消 and answer
		// 0.
		cft.onBackPressed();
		assertEquals(Activity.RESULT_CANCELED, shadowOf(cft).getResultCode());
		shadowOf(pay).receiveResult(page, shadowOf(cft).getResultCode(), null);
		assertEquals("支付取消", ShadowToast.getTextOfLatestToast());
		assertEquals("0 result", endOfScreen());
	}

	/**
	 * The typed password is compared with the value stored under ilong_password: wrong99 does not
	 * match, abc12 matches but has 5 characters and fails the 6 to 12 rule, and secret1 passes to
	 * the server, which first refuses for lack of balance and after giveBalance charges it.
	 */
	@Test
	public void platformPayChecksPasswordThenAsksServer() throws Exception {
		chargeFromDemo();
		click(pay, "btn_lypay");
		type(pay, "ilong_pay_password", "wrong99");
		click(pay, "confirm_button");
		assertEquals("密码不正确", ShadowToast.getTextOfLatestToast());
		SPUtils.putString(pay, "ilong_password", "abc12");
		type(pay, "ilong_pay_password", "abc12");
		// Lets any request from the earlier attempt end before the next one is made.
		settle();
		click(pay, "confirm_button");
		assertEquals("密码长度不正确，请输入6-12位密码", ShadowToast.getTextOfLatestToast());
		settle();
		assertFalse(pay.isFinishing());

		SPUtils.putString(pay, "ilong_password", "secret1");
		type(pay, "ilong_pay_password", "secret1");
		click(pay, "confirm_button");
		assertEquals("0 result", endOfScreen());
		assertTrue(ShadowToast.showedToast("余额不足"));

		// A balance of 10 less the charge of 6 leaves the "4" checked after the paid charge.
		server.giveBalance(name, "10");
		chargeFromDemo();
		click(pay, "btn_lypay");
		type(pay, "ilong_pay_password", "secret1");
		click(pay, "confirm_button");
		assertEquals("1 result", endOfScreen());
		final List<UserInfo> users = new ArrayList<UserInfo>();
		// getUserInfo answers on its callback after a server request, so the test waits until the
		// list holds the user.
		IlongSDK.getUserInfo(new ActivityUser.getUserCallback() {
			public void onSuccess(UserInfo user) {
				users.add(user);
			}

			public void onFailed(String errInfo) {
			}
		});
		waitFor(() -> !users.isEmpty());
		assertEquals("4", users.get(0).getMoney());
	}

	/**
	 * Calling pay with a bundle holding only product_name and access_token gives an order the
	 * server refuses, so the screen toasts 参数错误 and answers 0 through recorder.
	 */
	@Test
	public void orderErrorToastsAndClosesScreen() throws Exception {
		loggedInUser();
		Bundle bundle = new Bundle();
		bundle.putString("product_name", "60元宝");
		bundle.putString("access_token", IlongSDK.getInstance().getToken());
		IlongSDK.getInstance().pay(game, bundle, recorder);
		openPayScreen();
		confirmWith("btn_alipay");
		assertEquals("0 result", endOfScreen());
		assertTrue(ShadowToast.showedToast("参数错误"));
	}

	@Test
	public void tradeRecordsListTheOrdersJustMade() throws Exception {
		// The first charge leaves one unpaid order on the server; the second opens the screen only
		// to reach the records through bottom_bar and confirms nothing.
		chargeFromDemo();
		confirmWith("btn_alipay");
		endOfScreen();
		chargeFromDemo();
		click(pay, "bottom_bar");
		ManageActivity records = Robolectric.buildActivity(ManageActivity.class,
				shadowOf(pay).getNextStartedActivity()).setup().get();
		ListView list = (ListView) view(records, "m_listview");
		// The list is filled after a server request, and a count of exactly 1 means the records
		// hold only the order made by this user.
		waitFor(() -> list.getAdapter().getCount() == 1);
		View row = list.getAdapter().getView(0, null, list);
		assertEquals("60元宝", ((TextView) row.findViewById(com.util.ResUtil.getId(records, "text_name"))).getText().toString());
		assertEquals("6", ((TextView) row.findViewById(com.util.ResUtil.getId(records, "text_total"))).getText().toString());
		// The date must read like 2024-05-01 13:07:09, four digits for the year and two for every
		// other field.
		assertTrue(((TextView) row.findViewById(com.util.ResUtil.getId(records, "text_date"))).getText().toString()
				.matches("\\d{4}-\\d{2}-\\d{2} \\d{2}:\\d{2}:\\d{2}"));
	}
}

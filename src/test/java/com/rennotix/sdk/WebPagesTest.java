/*
 * Checks the floating button kept by GameService and the SDK's web-page activities. The floating
 * button is started through onResum, found as a TYPE_PHONE window through the window manager's
 * shadow, and then dragged, faded, reopened at a saved position and opened into a menu whose
 * buttons start the user, phone, gift and service pages. The page tests check the address each
 * WebView loaded, call its JavaScript hooks by reflection, feed results to its file choosers and
 * press back. Hooks that page code would call are also run from a separate thread, as the
 * WebView's bridge would run them, with the looper run afterwards.
 */
package com.rennotix.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.global.Constant;
import com.rennotix.sdk.activity.ExitSDKActivity;
import com.rennotix.sdk.gamecenter.GameService;
import com.util.ResUtil;

import java.lang.reflect.Proxy;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;

public class WebPagesTest extends SdkTestBase {

	/** The page loaded its address and its loading hooks show and hide the dialog. */
	static void assertLoadingHooks(Activity page, String url) throws Exception {
		// The page's WebView has the resource name webview, and the dialog checked is the latest
		// one shown by any code.
		WebView web = (WebView) view(page, "webview");
		assertEquals(url, shadowOf(web).getLastLoadedUrl());
		callOnBridgeThread(shadowOf(web).getJavascriptInterface("loading"), "showDialog");
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		callOnBridgeThread(shadowOf(web).getJavascriptInterface("loading"), "hideDialog");
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}

	/** Calls a hook from a thread of its own, as the WebView's bridge does, then runs the main looper. */
	private static void callOnBridgeThread(Object jsInterface, String hook) throws Exception {
		// A one-slot array lets the lambda hand back an exception, which is then thrown on the
		// test thread instead of being lost on the bridge thread.
		final Exception[] thrown = new Exception[1];
		Thread bridge = new Thread(() -> {
			try {
				callHook(jsInterface, hook);
			} catch (Exception e) {
				thrown[0] = e;
			}
		});
		bridge.start();
		// Joining before the looper runs means all the hook posted to the main thread is queued,
		// so the checks hold whether the hook acts at once or posts its work.
		bridge.join();
		if (thrown[0] != null) {
			throw thrown[0];
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The views in windows of the phone layer, above the game. */
	private static List<View> floatingViews() {
		WindowManager wm = (WindowManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.WINDOW_SERVICE);
		List<View> views = new ArrayList<View>();
		// Only views whose layout type is TYPE_PHONE are kept, which leaves out windows such as
		// dialogs that share the window manager.
		for (View view : ((ShadowWindowManagerImpl) Shadow.extract(wm)).getViews()) {
			if (((WindowManager.LayoutParams) view.getLayoutParams()).type == WindowManager.LayoutParams.TYPE_PHONE) {
				views.add(view);
			}
		}
		return views;
	}

	/** Starts the service that onResum asked for, as the system would. */
	private ServiceController<GameService> startFloatService() {
		// onResum only asks for the service; building it runs just onCreate, yet the tests find
		// the floating window afterwards.
		IlongSDK.onResum(game);
		Intent intent = shadowOf(game).getNextStartedService();
		assertEquals(GameService.class.getName(), intent.getComponent().getClassName());
		return Robolectric.buildService(GameService.class, intent).create();
	}

	private static void touch(View view, int action, float x, float y) {
		// Event time and down time are 0 and x and y are in the view's own coordinates; the event
		// is recycled once dispatched.
		MotionEvent event = MotionEvent.obtain(0, 0, action, x, y, 0);
		view.dispatchTouchEvent(event);
		event.recycle();
	}

	private static PopupWindow openMenu(View floatView) {
		// A press and release at one point with no move between, then a click, is the sequence
		// that opens the menu; the menu is read back as the latest popup.
		touch(floatView, MotionEvent.ACTION_DOWN, 5, 5);
		touch(floatView, MotionEvent.ACTION_UP, 5, 5);
		floatView.performClick();
		return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
	}

	/**
	 * With no token onResum starts no service; with a token but no user the service is created yet
	 * stays not running and adds no window.
	 */
	@Test
	public void floatButtonNeedsTokenAndUser() {
		IlongSDK.onResum(game);
		assertNull(shadowOf(game).getNextStartedService());
		IlongSDK.getInstance().setToken("token-without-user");
		startFloatService();
		assertFalse(GameService.isServiceRuning);
		assertTrue(floatingViews().isEmpty());
	}

	@Test
	public void floatButtonDragsSavesPositionFadesAndOpensMenu() throws Exception {
		loggedInUser();
		ServiceController<GameService> controller = startFloatService();
		View floatView = floatingViews().get(0);
		WindowManager.LayoutParams params = (WindowManager.LayoutParams) floatView.getLayoutParams();
		// The button starts at x equal to the screen width and y at half the height when no
		// position was saved.
		assertEquals(IlongSDK.metrics.widthPixels, params.x);
		assertEquals(IlongSDK.metrics.heightPixels / 2, params.y);

		// Moving from (100, 200) to (40, 260) is a shift of -60 and +60, so the window and the
		// saved position both move by those amounts, and the click after a drag opens no menu.
		touch(floatView, MotionEvent.ACTION_DOWN, 100, 200);
		touch(floatView, MotionEvent.ACTION_MOVE, 40, 260);
		touch(floatView, MotionEvent.ACTION_UP, 40, 260);
		assertEquals(IlongSDK.metrics.widthPixels - 60, params.x);
		assertEquals(IlongSDK.metrics.heightPixels / 2 + 60, params.y);
		assertEquals(IlongSDK.metrics.widthPixels - 60, IlongSDK.getPosition()[0], 0);
		assertEquals(IlongSDK.metrics.heightPixels / 2 + 60, IlongSDK.getPosition()[1], 0);
		floatView.performClick();
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow());

		// Both waits are made, 4.1 s of real time and 3 s of looper time, before the button counts
		// as faded.
		Thread.sleep(4100);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		assertTrue(IlongSDK.isHalfAlpha);

		// Opening the menu clears isHalfAlpha, and each menu button starts its page from the game.
		PopupWindow menu = openMenu(floatView);
		assertFalse(IlongSDK.isHalfAlpha);
		assertTrue(menu.isShowing());
		View content = menu.getContentView();
		content.findViewById(ResUtil.getId(game, "tool_btn_1")).performClick();
		assertEquals(ActivityUser.class.getName(), shadowOf(game).getNextStartedActivity().getComponent().getClassName());
		content.findViewById(ResUtil.getId(game, "tool_btn_2")).performClick();
		assertEquals(ActivityPhone.class.getName(), shadowOf(game).getNextStartedActivity().getComponent().getClassName());
		content.findViewById(ResUtil.getId(game, "tool_btn_gift")).performClick();
		assertEquals(ActivityGift.class.getName(), shadowOf(game).getNextStartedActivity().getComponent().getClassName());
		content.findViewById(ResUtil.getId(game, "tool_btn_4")).performClick();
		Intent service = shadowOf(game).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, service.getAction());
		assertEquals("https://service.example/Home/Index/login?access_token="
				+ IlongSDK.getInstance().getToken() + "&client_id=ly10001", service.getDataString());

		// onPause stops the service, and destroying it removes the window and clears
		// isServiceRuning.
		IlongSDK.onPause(game);
		assertEquals(GameService.class.getName(), shadowOf(game).getNextStoppedService().getComponent().getClassName());
		controller.destroy();
		assertTrue(floatingViews().isEmpty());
		assertFalse(GameService.isServiceRuning);
	}

	@Test
	public void floatButtonStartsAgainAfterItsWindowWasRefused() throws Exception {
		loggedInUser();
		// The proxy throws BadTokenException from addView alone and hands every other call to the
		// real window manager.
		final WindowManager real = (WindowManager) game.getApplication().getSystemService(Context.WINDOW_SERVICE);
		WindowManager refusing = (WindowManager) Proxy.newProxyInstance(WindowManager.class.getClassLoader(),
				new Class<?>[] { WindowManager.class }, (proxy, method, args) -> {
					if (method.getName().equals("addView")) {
						throw new WindowManager.BadTokenException("permission denied for window type 2002");
					}
					return method.invoke(real, args);
				});
		shadowOf(game.getApplication()).setSystemService(Context.WINDOW_SERVICE, refusing);
		// A refused window leaves isServiceRuning false, so a second start after the real window
		// manager is back adds exactly one window.
		ServiceController<GameService> refused = startFloatService();
		assertFalse(GameService.isServiceRuning);
		refused.destroy();
		shadowOf(game.getApplication()).setSystemService(Context.WINDOW_SERVICE, real);
		startFloatService();
		assertTrue(GameService.isServiceRuning);
		assertEquals(1, floatingViews().size());
	}

	@Test
	public void floatButtonStartsAtSavedPositionAndBoundUserMenuLacksBindItem() throws Exception {
		loggedInUser();
		// A user marked as bound gets a menu without tool_btn_2 and its divider, and
		// savePosion(30, 90) becomes the window's start position.
		IlongSDK.mUserInfo.setIsPhoneBind("1");
		IlongSDK.savePosion(30, 90);
		startFloatService();
		View floatView = floatingViews().get(0);
		WindowManager.LayoutParams params = (WindowManager.LayoutParams) floatView.getLayoutParams();
		assertEquals(30, params.x);
		assertEquals(90, params.y);
		View content = openMenu(floatView).getContentView();
		assertEquals(View.GONE, content.findViewById(ResUtil.getId(game, "tool_btn_2")).getVisibility());
		assertEquals(View.GONE, content.findViewById(ResUtil.getId(game, "tool_line_1")).getVisibility());
	}

	@Test
	public void userCentreShowsUserAndOpensPasswordPage() throws Exception {
		String name = loggedInUser();
		ActivityUser user = Robolectric.buildActivity(ActivityUser.class).setup().get();
		TextView nameView = (TextView) view(user, "text_account_name");
		// The name arrives after a server request, so the check waits until the view has text.
		waitFor(() -> nameView.getText().length() > 0);
		assertEquals(name, nameView.getText().toString());
		// A newly registered user has no bound phone and a balance of 0.
		assertEquals("未绑定", ((TextView) view(user, "text_phone_state")).getText().toString());
		assertEquals("余额：0", ((TextView) view(user, "text_money")).getText().toString());
		click(user, "reset_password");
		assertEquals(ActivityPassword.class.getName(), shadowOf(user).getNextStartedActivity().getComponent().getClassName());
		click(user, "back");
		assertTrue(user.isFinishing());
	}

	@Test
	public void userCentreShowsDetailError() throws Exception {
		// The server refuses the token "expired", and its error text becomes a toast.
		IlongSDK.getInstance().setToken("expired");
		Robolectric.buildActivity(ActivityUser.class).setup();
		waitFor(() -> "access_token错误或者不存在不匹配".equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void passwordPageClosesTwoSecondsAfterSuccess() throws Exception {
		IlongSDK.getInstance().setToken("tk1");
		ActivityPassword page = Robolectric.buildActivity(ActivityPassword.class).setup().get();
		WebView web = (WebView) view(page, "webview");
		assertEquals("https://account.gamevendor-portal.example" + Constant.USER_PASS_HTML + "&access_token=tk1", shadowOf(web).getLastLoadedUrl());
		callHook(shadowOf(web).getJavascriptInterface("bind"), "onBindSuccess");
		// The page finishes between 1.9 s and 2.1 s of looper time after onBindSuccess, and the
		// toast appears with the finish.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1900));
		assertFalse(page.isFinishing());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
		assertEquals("修改成功！", ShadowToast.getTextOfLatestToast());
		assertTrue(page.isFinishing());
	}

	@Test
	public void phonePageMarksUserBound() throws Exception {
		loggedInUser();
		ActivityPhone page = Robolectric.buildActivity(ActivityPhone.class).setup().get();
		WebView web = (WebView) view(page, "webview");
		assertEquals(Constant.host_com + Constant.USER_BIND_HTML + "&access_token="
				+ IlongSDK.getInstance().getToken(), shadowOf(web).getLastLoadedUrl());
		// The hook is called on the test thread; it marks mUserInfo as bound, so a logged-in user
		// is needed, and finishes the page at once.
		callHook(shadowOf(web).getJavascriptInterface("bind"), "onBindSuccess");
		assertEquals("1", IlongSDK.mUserInfo.getIsPhoneBind());
		assertEquals("绑定成功！", ShadowToast.getTextOfLatestToast());
		assertTrue(page.isFinishing());
	}

	@Test
	public void giftPageLoadsWithTokenAndClosesOnBack() throws Exception {
		IlongSDK.getInstance().setToken("tk2");
		ActivityGift page = Robolectric.buildActivity(ActivityGift.class).setup().get();
		assertLoadingHooks(page, Constant.host_com + Constant.URL_GIFT + "?access_token=tk2&client_id=ly10001");
		click(page, "btn_back");
		assertTrue(page.isFinishing());
	}

	@SuppressWarnings("unchecked")
	@Test
	public void serviceWebPageUploadsPickedImageAndGoesBack() throws Exception {
		IlongSDK.getInstance().setToken("tk3");
		ActivityOrder page = Robolectric.buildActivity(ActivityOrder.class).setup().get();
		assertLoadingHooks(page, "https://cservice.test.gamevendor-portal.example/Home/Index/login?access_token=tk3&client_id=ly10001");
		WebView web = (WebView) view(page, "webview");
		final List<Uri> picked = new ArrayList<Uri>();
		ValueCallback<Uri> upload = new ValueCallback<Uri>() {
			public void onReceiveValue(Uri value) {
				picked.add(value);
			}
		};
		WebChromeClient chrome = shadowOf(web).getWebChromeClient();
		// The two openFileChooser overloads are reached by reflection because WebChromeClient
		// declares neither of them.
		chrome.getClass().getMethod("openFileChooser", ValueCallback.class).invoke(chrome, upload);
		Intent chooser = shadowOf(page).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		// An OK result hands its data Uri to the callback, and a canceled one hands null, as the
		// two entries of picked show.
		shadowOf(page).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/1")));
		chrome.getClass().getMethod("openFileChooser", ValueCallback.class, String.class).invoke(chrome, upload, "image/*");
		chooser = shadowOf(page).getNextStartedActivityForResult().intent;
		shadowOf(page).receiveResult(chooser, Activity.RESULT_CANCELED, null);
		assertEquals(Uri.parse("content://media/1"), picked.get(0));
		assertNull(picked.get(1));
		final List<Uri[]> files = new ArrayList<Uri[]>();
		// onShowFileChooser returns true to keep the callback, and the chosen Uri comes back as
		// the first element of an array.
		assertTrue(chrome.onShowFileChooser(web, value -> files.add(value), null));
		chooser = shadowOf(page).getNextStartedActivityForResult().intent;
		shadowOf(page).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/2")));
		assertEquals(Uri.parse("content://media/2"), files.get(0)[0]);

		// When the WebView can go back, the back key steps back in its history once and leaves the
		// page open.
		shadowOf(web).setCanGoBack(true);
		page.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals(1, shadowOf(web).getGoBackInvocations());
		assertFalse(page.isFinishing());
	}

	@Test
	public void exitContinuesOrHandsExitToGame() throws Exception {
		// The game's back key opens ExitSDKActivity; continue only closes it, while the out button
		// sends "1 exit" to the callback given to exitSDK.
		game.onBackPressed();
		ExitSDKActivity exit = next(game, ExitSDKActivity.class);
		click(exit, "ilong_exit_sdk_continue_btn");
		assertTrue(exit.isFinishing());
		assertFalse(game.isFinishing());

		IlongSDK.getInstance().exitSDK(game, recorder);
		exit = next(game, ExitSDKActivity.class);
		click(exit, "ilong_exit_sdk_out_btn");
		assertEquals("1 exit", received.get(0));
		assertTrue(exit.isFinishing());
	}
}

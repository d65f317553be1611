/*
 * Starts the server once per test class, and before every test resets IlongSDK's static state and
 * builds the demo MainActivity that hosts the SDK. After every test it fails if the server saw any
 * request over plain HTTP. The helpers find views by resource name, run the main looper while
 * requests finish on other threads, and log a new user in from start to end. That path registers
 * by a direct POST, logs in through the SDK's form, trades the login code for a token and fetches
 * the user info, leaving IlongSDK set up as the game would.
 */
package com.rennotix.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.rennotix.sdk.abs.IlongCallBack;
import com.rennotix.sdk.activity.SdkActivity;
import com.rennotix.sdk.gamecenter.GameService;
import com.util.ResUtil;
import com.zalvavex.ram2.longyuan.MainActivity;

import java.io.OutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubserver.StubServer;

/**
 * Starts the stand-in server once, gives every test a fresh SDK and the demo game as its host,
 * and drives the SDK's screens as a player does.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class SdkTestBase {

	/**
	 * Counts up across every test in the run, so two names differ even when their nanoTime part is
	 * the same.
	 */
	private static final AtomicInteger NAMES = new AtomicInteger();

	/**
	 * Static and assigned in startServer, so every test of a class shares one server and each
	 * class starts its own.
	 */
	protected static StubServer server;
	protected MainActivity game;

	/** The callback codes and texts that the game received. */
	protected final List<String> received = new ArrayList<String>();

	/**
	 * Stores each callback as code, a space and the text, so callBack(1, "result") becomes "1
	 * result", the form the tests compare with.
	 */
	protected final IlongCallBack recorder = new IlongCallBack() {
		@Override
		public void callBack(int code, String result) {
			received.add(code + " " + result);
		}
	};

	@BeforeClass
	public static void startServer() throws Exception {
		server = StubServer.start();
	}

	/** Drops the SDK instance, as a new start of the game would. */
	protected static void newSdkInstance() throws Exception {
		// Reflection reaches the private static field ilongSDK and sets it to null, so the
		// instance of the previous test is no longer held there.
		Field instance = IlongSDK.class.getDeclaredField("ilongSDK");
		instance.setAccessible(true);
		instance.set(null, null);
	}

	/**
	 * Static fields carry over from one test to the next, so each one the SDK keeps is set back
	 * here before the demo game is built.
	 */
	@Before
	public void freshSdk() throws Exception {
		newSdkInstance();
		IlongSDK.setSid("");
		IlongSDK.appId = "";
		IlongSDK.mUserInfo = null;
		IlongSDK.hasChat = false;
		IlongSDK.isUsedLoginView = false;
		IlongSDK.isHalfAlpha = false;
		IlongSDK.metrics = null;
		IlongSDK.savePosion(0, 0);
		GameService.isServiceRuning = false;
		server.setUpdateUri(null);
		// Empties the server's record of plain-HTTP paths, so the check after the test sees only
		// this test's requests.
		server.takePlainPaths();
		game = Robolectric.buildActivity(MainActivity.class).setup().get();
	}

	@After
	public void noRequestOverPlainHttp() {
		// takePlainPaths gives a list that prints "[]" when empty; any other text fails the test
		// and names the paths that went over plain HTTP.
		assertEquals("[]", server.takePlainPaths().toString());
	}

	/** A user name that no other test has taken. */
	protected static String newName() {
		// The nanoTime remainder has up to 5 digits, so a remainder of 4821 with counter 7 gives
		// "p48217".
		return "p" + (System.nanoTime() % 100000) + NAMES.incrementAndGet();
	}

	/** The lines that the demo game shows of the SDK's callbacks. */
	protected String lastShownByDemo() {
		// In the demo's layout the third child of the root is the text view where it writes the
		// SDK's callbacks.
		ViewGroup screen = (ViewGroup) ((ViewGroup) game.findViewById(android.R.id.content)).getChildAt(0);
		return ((TextView) screen.getChildAt(2)).getText().toString();
	}

	/** Registers a user on the server as another device would. */
	protected static void register(String name, String password) throws Exception {
		// The account is made by a direct POST without the SDK, so a later login through the form
		// finds an existing user.
		post("https://account.example/Oauth/Game/doRegister", "client_id=ly10001&username="
				+ URLEncoder.encode(name, "UTF-8") + "&password=" + URLEncoder.encode(password, "UTF-8") + "&pack_key=");
	}

	/**
	 * setDoOutput makes the request a POST with the form as its body; getInputStream throws on an
	 * error status, so a refused request fails the calling test.
	 */
	protected static String post(String url, String form) throws Exception {
		HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
		connection.setDoOutput(true);
		OutputStream out = connection.getOutputStream();
		out.write(form.getBytes("UTF-8"));
		out.close();
		return new String(connection.getInputStream().readAllBytes(), "UTF-8");
	}

	/**
	 * Runs the main looper, its clock 50 ms on each turn, until the condition holds, while the
	 * SDK's requests go over HTTP.
	 */
	protected static void waitFor(Callable<Boolean> condition) throws Exception {
		// Gives up after 10 s of real time; each turn moves the looper's clock 50 ms and sleeps 20
		// ms so other threads can go on, so main-thread work posted 2 s ahead runs after about 40
		// turns.
		long end = System.currentTimeMillis() + 10000;
		while (!condition.call()) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			Thread.sleep(20);
		}
	}

	/** Lets the requests under way end, for a test of what does not happen. */
	protected static void settle() throws Exception {
		// The condition becomes true only once 1.5 s of real time has passed; meanwhile waitFor
		// keeps turning the looper, so main-thread work that those requests post also runs.
		long end = System.currentTimeMillis() + 1500;
		waitFor(() -> System.currentTimeMillis() > end);
	}

	/** Starts the next activity that the given one asked for, as the system would. */
	@SuppressWarnings("unchecked")
	protected static <T extends Activity> T next(Activity from, Class<T> type) throws Exception {
		// Takes the next started intent off the queue and builds the activity by the class name in
		// its component, so the intent has to name its component.
		Intent intent = shadowOf(from).getNextStartedActivity();
		return (T) Robolectric.buildActivity((Class<Activity>) Class.forName(intent.getComponent()
				.getClassName()), intent).setup().get();
	}

	/** Calls a hook of a page's JavaScript interface, as the page would. */
	protected static void callHook(Object jsInterface, String hook) throws Exception {
		// getMethod finds only a public method with no parameters; setAccessible lets the call
		// through when the interface's class itself is not public.
		Method method = jsInterface.getClass().getMethod(hook);
		method.setAccessible(true);
		method.invoke(jsInterface);
	}

	protected static View view(Activity activity, String id) {
		// Ids are looked up by resource name through ResUtil, so tests use the same names as the
		// layouts.
		return activity.findViewById(ResUtil.getId(activity, id));
	}

	protected static void type(Activity activity, String id, String text) {
		((EditText) view(activity, id)).setText(text);
	}

	protected static void click(Activity activity, String id) {
		view(activity, id).performClick();
	}

	/** Opens the login form through the SDK's login call. */
	protected SdkActivity openLoginForm() throws Exception {
		// Passing recorder makes the form's outcome arrive in received, and next takes the form's
		// intent off the game's queue.
		IlongSDK.getInstance().login(recorder);
		return next(game, SdkActivity.class);
	}

	/** Logs in through the form and waits for the game's callback. */
	protected SdkActivity loginWithForm(String name, String password) throws Exception {
		final SdkActivity sdk = openLoginForm();
		type(sdk, "ilong_username_edittext", name);
		type(sdk, "ilong_password_edittext", password);
		click(sdk, "ilong_go_into_game_btn");
		// The first callback is what loggedInUser reads the login code from.
		waitFor(() -> !received.isEmpty());
		return sdk;
	}

	/** A registered user who logged in, with the token and user info that the game sets. */
	protected String loggedInUser() throws Exception {
		String name = newName();
		register(name, "secret1");
		loginWithForm(name, "secret1");
		// Takes the first callback text from its fifth character on as the login code sent to the
		// token exchange.
		String code = received.get(0).substring(4);
		String answer = post("https://account.paysdk.example/Oauth/Game/access_token",
				"client_id=ly10001&code=" + code);
		// The token is read from data.access_token of the JSON answer; a missing key throws and
		// fails the test.
		final String token = new org.json.JSONObject(answer).getJSONObject("data").getString("access_token");
		IlongSDK.getInstance().setToken(token);
		IlongSDK.getUserInfo(new ActivityUser.getUserCallback() {
			public void onSuccess(com.model.UserInfo user) {
				// setUserToken is called only once the server has sent the user, and the wait
				// below holds until it has set mUserInfo.
				IlongSDK.setUserToken(token, user);
			}

			public void onFailed(String errInfo) {
			}
		});
		waitFor(() -> IlongSDK.mUserInfo != null);
		// Clears the login's callbacks, so the test's own callbacks start at index 0.
		received.clear();
		return name;
	}
}

/*
 * Drives the demo activity end to end under Robolectric, using the game activity and the helpers
 * inherited from SdkTestBase, then checks the lines the game appended for each SDK callback.
 */
package com.zalvavex.ram2.longyuan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.ViewGroup;
import android.widget.TextView;

import com.rennotix.sdk.IlongSDK;
import com.rennotix.sdk.SdkTestBase;
import com.rennotix.sdk.activity.ExitSDKActivity;
import com.rennotix.sdk.activity.SdkActivity;
import com.rennotix.sdk.gamecenter.GameService;

import org.junit.Test;
import org.robolectric.Robolectric;

/**
 * The demo game as a player runs it: login through the SDK's form, the game's token exchange,
 * the floating menu's start, then exit. It prints what the game received.
 */
public class MainActivityTest extends SdkTestBase {

	@Test
	public void demoLogsInStartsFloatingMenuAndExits() throws Exception {
		String name = newName();
		register(name, "secret1");
		// The first child of the content frame is the demo's layout, and its children 0, 1 and 2
		// are taken by position as the login button, the recharge button and the results text, so
		// reordering that layout breaks these casts and checks.
		ViewGroup screen = (ViewGroup) ((ViewGroup) game.findViewById(android.R.id.content)).getChildAt(0);
		TextView results = (TextView) screen.getChildAt(2);
		assertEquals("登录", ((TextView) screen.getChildAt(0)).getText().toString());
		assertEquals("充值", ((TextView) screen.getChildAt(1)).getText().toString());

		screen.getChildAt(0).performClick();
		SdkActivity sdk = next(game, SdkActivity.class);
		type(sdk, "ilong_username_edittext", name);
		type(sdk, "ilong_password_edittext", "secret1");
		click(sdk, "ilong_go_into_game_btn");
		// Login finishes after the click returns, so the test polls until the game asks to start a
		// service.
		waitFor(() -> shadowOf(game).peekNextStartedService() != null);
		Intent floatMenu = shadowOf(game).getNextStartedService();
		assertEquals(GameService.class.getName(), floatMenu.getComponent().getClassName());
		// Robolectric only records a started service and does not create it, so the test builds
		// GameService itself to check that creating it sets isServiceRuning.
		Robolectric.buildService(GameService.class, floatMenu).create();
		assertTrue(GameService.isServiceRuning);
		assertEquals(name, IlongSDK.mUserInfo.getName());

		// Back opens the SDK's exit screen, and its exit button finishes the game.
		game.onBackPressed();
		click(next(game, ExitSDKActivity.class), "ilong_exit_sdk_out_btn");
		assertTrue(game.isFinishing());
		String shown = results.getText().toString();
		System.out.println("What the demo game received:\n" + shown);
		// The pattern wants exactly these four lines in this order; \w{32} accepts any token of 32
		// word characters, since its value changes each run.
		assertTrue(shown, shown.matches("init: 0 init success\nlogin: 200 \\w{32}\nuser: 200 " + name + "\nexit: 1 exit\n"));
	}
}

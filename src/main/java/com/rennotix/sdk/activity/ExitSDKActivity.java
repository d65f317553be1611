/*
 * Shows an exit prompt with two buttons. Continue closes only the prompt. Quit passes EXIT_GAME
 * and "exit" to the exit callback that the SDK singleton holds, then closes the prompt, so the
 * game itself decides whether to finish.
 */
package com.rennotix.sdk.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import com.rennotix.sdk.IlongSDK;
import com.rennotix.sdk.abs.IlongCallBack;
import com.util.ResUtil;

public class ExitSDKActivity extends Activity {

	/** 退出游戏 */
	public static final int EXIT_GAME = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(ResUtil.getLayoutId(this, "ilong_activity_exit_sdk"));
		// 继续游戏
		findViewById(ResUtil.getId(this, "ilong_exit_sdk_continue_btn")).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						finish();
					}
				});
		// 退出游戏
		findViewById(ResUtil.getId(this, "ilong_exit_sdk_out_btn")).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						IlongCallBack callBack = IlongSDK.getInstance().getExitSdkCallBack();
						// With no callback registered, quit just closes the prompt, the same as
						// continue.
						if (callBack != null) {
							callBack.callBack(EXIT_GAME, "exit");
						}
						finish();
					}
				});
	}
}

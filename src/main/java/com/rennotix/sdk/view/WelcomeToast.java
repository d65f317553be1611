/*
 * Builds a short toast from the ly_toast_view layout and writes the user name into its
 * ly_welcome_toast_username view. The caller still has to call show() to display it.
 */
package com.rennotix.sdk.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.util.ResUtil;

public class WelcomeToast extends Toast {

	public WelcomeToast(Context context, String username) {
		super(context);
		View view = LayoutInflater.from(context).inflate(ResUtil.getLayoutId(context, "ly_toast_view"), null);
		TextView tvName = (TextView) view.findViewById(ResUtil.getId(context, "ly_welcome_toast_username"));
		tvName.setText(username);
		setView(view);
		setDuration(Toast.LENGTH_SHORT);
	}
}

/*
 * A dialog that uses the loading_dialog style and the ilong_progress layout, both looked up by
 * name at runtime.
 */
package com.rennotix.sdk.view;

import android.app.Dialog;
import android.content.Context;

import com.util.ResUtil;

public class IlongProgressDialog extends Dialog {

	public IlongProgressDialog(Context context) {
		super(context, ResUtil.getStyleId(context, "loading_dialog"));
		setContentView(ResUtil.getLayoutId(context, "ilong_progress"));
	}
}

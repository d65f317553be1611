/*
 * Passes messages to Android's Log only when the SDK singleton reports debug mode and neither tag
 * nor message is null.
 */
package com.util;

import android.util.Log;

import com.rennotix.sdk.IlongSDK;

public class Logd {

  /**
   * Returns true when either argument is null, logging which one; tag is checked first.
   */
  public static boolean isNull(String tag, String msg) {
    boolean result = true;
    if (tag == null) {
      Log.e("Log", "tag is null");
    } else if (msg == null) {
      Log.e("Log", "msg is null");
    } else {
      result = false;
    }

    return result;
  }

  public static void i(String tag, String msg) {
    // isNull runs first, so a null argument is reported even when debug is off.
    if (!isNull(tag, msg) && IlongSDK.getInstance().getDebug()) {
      Log.i(tag, msg);
    }

  }

  public static void d(String tag, String msg) {
    if (!isNull(tag, msg) && IlongSDK.getInstance().getDebug()) {
      Log.d(tag, msg);
    }

  }

  public static void e(String tag, String msg) {
    if (!isNull(tag, msg) && IlongSDK.getInstance().getDebug()) {
      Log.e(tag, msg);
    }

  }
}

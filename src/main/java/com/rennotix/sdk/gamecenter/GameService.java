/*
 * Shows a draggable floating button over other apps while a logged-in user has a token, and opens
 * a popup menu of user, phone, web service and gift screens when it is tapped. onCreate checks the
 * static run flag and login state, fills the shared screen metrics, then init adds the view
 * through the WindowManager. A single reused Message drives a one-second polling loop through the
 * handler: once the button has been idle over four seconds it fades and, near a screen edge, moves
 * past it. Touching restores it, dragging saves its position through IlongSDK, and onDestroy
 * removes the view and clears the flag.
 */
package com.rennotix.sdk.gamecenter;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.PixelFormat;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.WindowManager;
import android.view.WindowManager.LayoutParams;
import android.widget.ImageButton;
import android.widget.PopupWindow;

import com.rennotix.sdk.ActivityGift;
import com.rennotix.sdk.ActivityPhone;
import com.rennotix.sdk.ActivityUser;
import com.rennotix.sdk.IlongSDK;
import com.util.Logd;
import com.util.ResUtil;

@SuppressLint("NewApi")
public class GameService extends Service {
	private WindowManager mWindowManager;
	private View mFloatView;
	WindowManager.LayoutParams pam;

	/**
	 * Static, so a second service instance created while one is active sees it and stops itself.
	 */
	public static boolean isServiceRuning = false;

	private PopupWindow popupWindow;
	private LayoutInflater layoutInflater = null;
	private View menuView;// popupwindow布局

	private ImageButton btnUser;
	private ImageButton btnPhone;
	private ImageButton btnService;
	private ImageButton btnGift;
	private View line1;
	private View line2;
	boolean clickable = true;

	public static int ID_NOTIFICATION = 2018;

	/**
	 * One Message object serves the whole fade loop; changing its what field from the touch
	 * handler redirects or ends any pending delayed run.
	 */
	private final Message MSG = new Message();

	/**
	 * True while a delayed loop run is pending; ACTION_UP restarts the loop only when this is
	 * false.
	 */
	private boolean isHandleMsg = false;
	/**
	 * Set on ACTION_UP: true when the finger moved under 10 pixels on both axes, so a drag does
	 * not open the menu.
	 */
	private boolean isCanClick = true;
	public final int MSG_OTHER = -1;
	public final int LOW_TRANS = 0;
	public final int NO_TRANSE = 1;
	public final int TIME_GO_ON = 4;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	};

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		return super.onStartCommand(intent, flags, startId);
	};

	@Override
	public void onCreate() {
		super.onCreate();
		try {

			if (isServiceRuning) {
				stopSelf();
			} else {
				// Needs user info and a non-empty token; otherwise the service stops without
				// showing anything.
				if (IlongSDK.mUserInfo != null
						&& IlongSDK.getInstance().getToken() != null
						&& !IlongSDK.getInstance().getToken().equals("")) {
					Logd.e("service", "start run");
					isServiceRuning = true;
					// Metrics must be filled before init, which reads widthPixels and heightPixels
					// for the default position.
					getMetrics();
					init();
				} else {
					stopSelf();
				}
			}
		} catch (Exception e) {
			isServiceRuning = false;
			e.printStackTrace();
		}
	}

	public void getMetrics() {
		// Computed once and kept in the static IlongSDK.metrics, which init, hide and isShowRight
		// all read.
		if (IlongSDK.metrics == null) {
			WindowManager mWindowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
			Display display = mWindowManager.getDefaultDisplay();
			IlongSDK.metrics = new DisplayMetrics();
			display.getMetrics(IlongSDK.metrics);
		}
	}

	private void transDelay() {
		if (lastPressTime < 1) {
			lastPressTime = System.currentTimeMillis();
		}

		MSG.what = TIME_GO_ON;

		// Calls the handler directly instead of queueing, so the first idle check runs immediately
		// and schedules the next one second later.
		handler.handleMessage(MSG);
	}

	long lastPressTime;

	/**
	 * handle delay msg
	 * 
	 * @param msg
	 */
	private void handleDelay(final Message msg) {
		// The posted Runnable reuses the same Message, so its what field is read when the run
		// happens, not when it was posted.
		isHandleMsg = true;
		handler.postDelayed(new Runnable() {

			@Override
			public void run() {
				handler.handleMessage(msg);
			}
		}, 1000);
	}

	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			final int what = msg.what;
			long nowTime;

			switch (what) {
			case LOW_TRANS:
				lowTransparency(true);
				break;
			case NO_TRANSE:
				noTransprency();
				break;
			// Example: press at 0 ms; checks at about 0, 1000, 2000, 3000 and 4000 ms find a gap
			// of 4000 ms or less and repost; near 5000 ms the gap exceeds 4000, what becomes
			// LOW_TRANS, and the run near 6000 ms fades the button.
			case TIME_GO_ON: {
				nowTime = System.currentTimeMillis();

				if (nowTime - lastPressTime > 4000) {
					msg.what = LOW_TRANS;
				}
				handleDelay(msg);
			}
				break;
			// MSG_OTHER, set when a drag starts, lands here and posts nothing, which ends the
			// loop.
			default:
				break;
			}
		}
	};

	private void init() {
		mWindowManager = (WindowManager) getSystemService(WINDOW_SERVICE);

		// TYPE_PHONE lets the view draw over other apps, and FLAG_NOT_FOCUSABLE leaves key input
		// with the window underneath.
		pam = new WindowManager.LayoutParams(
	             WindowManager.LayoutParams.WRAP_CONTENT,
	             WindowManager.LayoutParams.WRAP_CONTENT,
	             WindowManager.LayoutParams.TYPE_PHONE,
	             WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
	             PixelFormat.TRANSLUCENT);
		pam.gravity = Gravity.LEFT | Gravity.TOP;
		
		float[] result = IlongSDK.getPosition();
		// Saved coordinates both below 1 count as none saved; the default puts x at the screen
		// width and y at half the height.
		if (result[0] < 1 && result[1] < 1) {// default position
			pam.x = IlongSDK.metrics.widthPixels;
			pam.y = IlongSDK.metrics.heightPixels / 2;
		} else {// saved position
			pam.x = (int) result[0];
			pam.y = (int) result[1];
		}
		layoutInflater = (LayoutInflater) GameService.this
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		mFloatView = layoutInflater.inflate(ResUtil.getLayoutId(this,"ilong_float_view"), null);

		if (IlongSDK.isHalfAlpha) {
			// Restores a persisted faded state; false skips hide, since the view is not yet added
			// and has no screen location.
			lowTransparency(false);
		}
		mWindowManager.addView(mFloatView, pam);
		MSG.what = TIME_GO_ON;
		transDelay();
		try {
			mFloatView.setOnTouchListener(new OnTouchListener() {
				private int initialX;
				private int initialY;
				private float initialTouchX;
				private float initialTouchY;
				private LayoutParams paramsF = pam;
				private float downx, downy;

				public boolean onTouch(View v, MotionEvent event) {

					switch (event.getAction()) {
					case MotionEvent.ACTION_DOWN:
						lastPressTime = System.currentTimeMillis();
						initialX = paramsF.x;
						initialY = paramsF.y;
						initialTouchX = event.getRawX();
						initialTouchY = event.getRawY();
						noTransprency();
						downx = event.getRawX();
						downy = event.getRawY();
						break;
					case MotionEvent.ACTION_UP:
						if (Math.abs(event.getRawX() - downx) < 10
								&& Math.abs(event.getRawY() - downy) < 10) {
							isCanClick = true;
						} else {
							isCanClick = false;
						}
						// Restarts the idle loop only when no run is pending, for example after a
						// drag stopped it or the button already faded; lastPressTime is reset so
						// the four seconds count from release.
						if (!isHandleMsg) {
							lastPressTime = System.currentTimeMillis();
							transDelay();
						}
						IlongSDK.savePosion(paramsF.x, paramsF.y);
						break;
					case MotionEvent.ACTION_MOVE:
						// The first move event of a drag sets the shared Message to MSG_OTHER so
						// the pending delayed run ends the loop instead of fading the button
						// mid-drag.
						if (isHandleMsg) {
							MSG.what = MSG_OTHER;
							isHandleMsg = false;
						}

						paramsF.x = initialX
								+ (int) (event.getRawX() - initialTouchX);
						paramsF.y = initialY
								+ (int) (event.getRawY() - initialTouchY);

						mWindowManager.updateViewLayout(mFloatView, paramsF);
						break;
					}
					// Returning false lets the view still handle the gesture, so the click
					// listener fires after ACTION_UP has set isCanClick.
					return false;
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
		mFloatView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				System.out.println("mFloatView-onclick");
				try {
					if (isCanClick) {
						showPopMenu();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * if near the left or right side,hide this float view
	 * 
	 * @return true - hiden,
	 */
	public boolean hide() {
		boolean isHidden = false;
		int[] location = new int[2];
		mFloatView.getLocationOnScreen(location);
		// Edge threshold is 10 dp in pixels, e.g. 20 pixels at density 2.
		final int granularity = (int) (10 * IlongSDK.metrics.density);

		if (location[0] == 0 && location[1] == 0) {
			return false;
		}

		if (location[0] < granularity) {
			pam.x = -50;
			pam.y = location[1];
			mWindowManager.updateViewLayout(mFloatView, pam);
			mFloatView.setBackgroundResource(ResUtil.getDrawableId(this,"icon_drag_alpha"));
			isHidden = true;

		} else if ((IlongSDK.metrics.widthPixels - mFloatView.getWidth() - location[0]) < granularity) {
			// Right case: the gap between the button's right side and the screen edge is under the
			// threshold, so x goes 50 pixels beyond the screen width.
			pam.x = IlongSDK.metrics.widthPixels + 50;
			pam.y = location[1];
			mWindowManager.updateViewLayout(mFloatView, pam);
			mFloatView.setBackgroundResource(ResUtil.getDrawableId(this,"icon_drag_alpha"));
			isHidden = true;

		}
		return isHidden;

	}

	public void createNotification() {
		Intent notificationIntent = new Intent(getApplicationContext(),
				GameService.class);
		PendingIntent pendingIntent = PendingIntent.getService(
				getApplicationContext(), 0, notificationIntent, 0);

		Notification notification = new Notification.Builder(getApplicationContext())
				.setSmallIcon(ResUtil.getDrawableId(this,"logo"))
				.setTicker("Click to start launcher").setWhen(System.currentTimeMillis())
				.setContentTitle("Start launcher").setContentText("Click to start launcher")
				.setContentIntent(pendingIntent).build();
		notification.flags = Notification.FLAG_AUTO_CANCEL
				| Notification.FLAG_ONGOING_EVENT;

		NotificationManager notificationManager = (NotificationManager) getApplicationContext()
				.getSystemService(Context.NOTIFICATION_SERVICE);
		notificationManager.notify(ID_NOTIFICATION, notification);
	}

	/**
	 * 显示悬浮菜单
	 */
	private void showPopMenu() {
		// The menu view, its buttons and the popup are built on the first tap and reused
		// afterwards, so phone-bind state is read only then.
		if (popupWindow == null) {
			// 通过LayoutInflater实例化要显示的布局文件
			menuView = layoutInflater.inflate(ResUtil.getLayoutId(this,"view_lypay_tool"),
					null);
			// 设置菜单中的各项按钮
			initView();

			// 设置菜单中各个按钮的监听
			setOnClick();

			// 创建弹出窗
			popupWindow = new PopupWindow(menuView,
					WindowManager.LayoutParams.WRAP_CONTENT,
					WindowManager.LayoutParams.WRAP_CONTENT);

			// 设置弹出窗口的属性
			// 点击空白处时，隐藏掉pop窗口
			popupWindow.setOutsideTouchable(true);// 点击外边可取消
			popupWindow.setFocusable(true);

			popupWindow.setBackgroundDrawable(new ColorDrawable());
		}

		// On the left half, x at exactly half the width included, the menu opens to the right of
		// the button, shifted up by the button's height to align the tops.
		if (isShowRight()) {
			popupWindow.showAsDropDown(mFloatView, mFloatView.getWidth(),
					-mFloatView.getHeight());
		} else {
			int popWidth = menuView.getWidth();
			Resources res = IlongSDK.getInstance().getActivity()
					.getResources();
			int toolbar_width2 = res.getDimensionPixelOffset(ResUtil.getDimenId(this,"width_toolbar_two"));
			int toolbar_width = res.getDimensionPixelOffset(ResUtil.getDimenId(this,"width_toolbar"));
			// The left offset is summed from dimension resources: width_toolbar_two plus
			// width_toolbar, plus another width_toolbar when the phone button is shown because the
			// user has no bound phone.
			popWidth = toolbar_width2 + toolbar_width;
			if (IlongSDK.mUserInfo == null
					|| !IlongSDK.mUserInfo.getIsPhoneBind().equals("1")) {
				popWidth += toolbar_width;
			}
			popupWindow.showAsDropDown(mFloatView, -popWidth,
					-mFloatView.getHeight());
		}
	}

	/**
	 * 判断右侧是否能显示完
	 */
	private boolean isShowRight() {
		int[] location = new int[2];
		mFloatView.getLocationOnScreen(location);
		int x = location[0];
		if (x <= IlongSDK.metrics.widthPixels / 2) {
			return true;
		}
		return false;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		try {
			Logd.e("service", "onDestroy()");
			if (popupWindow != null) {
				popupWindow.dismiss();
			}
			// Cleanup and the flag reset happen only when a view was added; a service that stopped
			// itself in onCreate leaves the flag unchanged.
			if (mFloatView != null) {
				mFloatView.setVisibility(View.GONE);
				mWindowManager.removeView(mFloatView);
				mFloatView = null;
				mWindowManager = null;
				isServiceRuning = false;

			}

		} catch (Throwable e) {
			e.printStackTrace();
		}
	}

	/**
	 * 初始化控件
	 */
	private void initView() {
		btnUser = (ImageButton) menuView.findViewById(ResUtil.getId(this,"tool_btn_1"));
		btnPhone = (ImageButton) menuView.findViewById(ResUtil.getId(this,"tool_btn_2"));
		btnService = (ImageButton) menuView.findViewById(ResUtil.getId(this,"tool_btn_4"));
		btnGift = (ImageButton) menuView.findViewById(ResUtil.getId(this, "tool_btn_gift"));
		line1 = menuView.findViewById(ResUtil.getId(this, "tool_line_1"));
		line2 = menuView.findViewById(ResUtil.getId(this, "tool_line_2"));
		// A phone-bind value of "1" hides the phone button and its divider line, matching the
		// narrower offset used in showPopMenu.
		if (IlongSDK.mUserInfo != null
				&& IlongSDK.mUserInfo.getIsPhoneBind().equals("1")) {
			line1.setVisibility(View.GONE);
			btnPhone.setVisibility(View.GONE);
		}
	}

	/**
	 * 绑定每个按钮点击事件的监听
	 */
	private void setOnClick() {
		btnUser.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(GameService.this, ActivityUser.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				GameService.this.startActivity(intent);
			}
		});

		btnPhone.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(GameService.this, ActivityPhone.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				GameService.this.startActivity(intent);

			}
		});

		btnService.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Passes the current token and app id as query parameters to the page opened by a
				// VIEW intent.
				String url = "https://service.example/Home/Index/login?access_token="
						+ IlongSDK.getInstance().getToken() + "&client_id="
						+ IlongSDK.appId;

				Intent it = new Intent("android.intent.action.VIEW",
						Uri.parse(url));
				it.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				GameService.this.getApplication().startActivity(it);

			}
		});
		
		btnGift.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(GameService.this, ActivityGift.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				IlongSDK.getInstance().getActivity().startActivity(intent);
			}
		});
	}

	/**
	 * 设置低透明度
	 * 
	 */
	private void lowTransparency(boolean isTran) {

		if (mFloatView != null) {
			isHandleMsg = false;

			IlongSDK.isHalfAlpha = true;
			if (popupWindow != null) {
				popupWindow.dismiss();
			}

			if (isTran) {
				// When the button was moved to an edge, hide already set the faded background.
				if (hide()) {
					return;
				}
			}
			mFloatView
					.setBackgroundResource(ResUtil.getDrawableId(this,"icon_drag_alpha"));
		}
	}

	/**
	 * 设置透明
	 */
	private void noTransprency() {
		if (mFloatView != null && IlongSDK.isHalfAlpha) {
			isHandleMsg = false;
			mFloatView.setBackgroundResource(ResUtil.getDrawableId(this,"icon_drag"));
			IlongSDK.isHalfAlpha = false;
		}
	}

}

/*
 * Runs a payment screen. The caller's order fields arrive as intent extras, and the user picks one
 * of four methods: LyAlipay, LyUPPay, LyCftPayActivity, or platform payment through LyPay.
 * Confirming first asks LyPayOrder for a server order, then hands the returned trade number to the
 * chosen method. Results come back three ways: as LyPayOrderCallBack calls, as messages to
 * mHandler, or through onActivityResult. Every ending path calls finish, and onDestroy turns
 * mPayResult into the single success or failure report to IlongSDK, so a success path must set
 * mPayResult before finishing.
 */
package com.rennotix.sdk.pay;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.rennotix.sdk.IlongCode;
import com.rennotix.sdk.IlongSDK;
import com.rennotix.sdk.cons.SPKeys;
import com.rennotix.sdk.pay.alipay.LyAlipay;
import com.rennotix.sdk.pay.lypay.LyPay;
import com.rennotix.sdk.pay.lypay.LyPayCallback;
import com.rennotix.sdk.pay.management.ManageActivity;
import com.rennotix.sdk.pay.order.LyPayOrder;
import com.rennotix.sdk.pay.order.cb.LyPayOrderCallBack;
import com.rennotix.sdk.pay.tenpay.LyCftPayActivity;
import com.rennotix.sdk.pay.uppay.LyUPPay;
import com.rennotix.sdk.utils.SPUtils;
import com.rennotix.sdk.utils.ToastUtils;
import com.util.ResUtil;

public class LyPayActivity extends Activity implements LyPayOrderCallBack {

	/**
	 * Request code for LyCftPayActivity; onActivityResult treats every other request code as a
	 * result carrying a pay_result extra.
	 */
	private final static int CFT_REQ = 20;

	/**
	 * Created on the first confirm and reused afterwards, so later orders carry the fields
	 * captured at that time.
	 */
	private LyPayOrder lyPayOrder;

	/**
	 * Filled from intent extras in onCreate; they stay empty strings only when the intent has no
	 * extras at all, since a missing key yields null.
	 */
	private String uid = "", amount = "", app_order_id = "", app_uid = "",
			product_name = "", product_id = "", app_username = "",
			access_token = "", notify_uri = "";

	// 是否显示详细订单
	private boolean isVisiable = true;

	private ImageView mBackImage;
	private TextView mTitle;
	private LinearLayout mChooseBar;
	private LinearLayout mDetailLayout;
	/**
	 * 确认充值按钮
	 */
	private ImageView mConfirmBtn;

	private TextView mSumTextView;

	private TextView mGameName;

	private TextView mAccountName;

	// 选择栏目
	// 0 代表支付宝 1代表UPay 2 代表腾讯财付通 3 代表平台支付
	private int mTypeChoosen;

	// 顶部更多
	private ImageView mMoreImageView;

	// 底部栏
	private RelativeLayout mBottomBar;

	// 主要布局
	private RelativeLayout mContent;

	// 是否是支付主界面
	private boolean isFirstPage = true;

	// 是否在支付中
	private boolean isOnPay = false;

	/**
	 * 用来判断用户是否支付成功
	 */
	private boolean mPayResult = false;

	/**
	 * Built in initView and again lazily in showGetOrderDialog, because dissmissOrderDilaog sets
	 * it to null after dismissing.
	 */
	private ProgressDialog orderDialog;

	/**
	 * Created lazily on the first payment by this method and reused after that.
	 */
	private LyAlipay alipay;

	private LyUPPay lyUPPay;

	/**
	 * Container of the password entry, shown only for platform payment, where mTypeChoosen is 3.
	 */
	private View lvPassword;

	private EditText etPassword;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(ResUtil.getLayoutId(this, "ilong_activity_pay"));
		// Extras are read before init so that initView can show the amount, product name and
		// account name.
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			uid = bundle.getString("uid");
			amount = bundle.getString("amount");
			app_order_id = bundle.getString("app_order_id");
			app_uid = bundle.getString("app_uid");
			notify_uri = bundle.getString("notify_uri");
			product_name = bundle.getString("product_name");
			product_id = bundle.getString("product_id");
			app_username = bundle.getString("app_username");
			access_token = bundle.getString("access_token");
		}
		init();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Undoes the hiding done in onPause.
		if(mContent != null){
			mContent.setVisibility(View.VISIBLE);
		}
	}


	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Stores the order fields under the same keys as the intent extras.
		outState.putString("uid", uid);
		outState.putString("amount",amount);
		outState.putString("app_order_id",app_order_id);
		outState.putString("app_uid",app_uid);
		outState.putString("notify_uri",notify_uri);
		outState.putString("product_name",product_name);
		outState.putString("product_id",product_id);
		outState.putString("app_username",app_username);
		outState.putString("access_token",access_token);
	}

	private void init() {
		// Views must be looked up before listeners can be attached to them.
		initView();
		initListener();
	}

	private void initView() {
		// 显示支付金额
		mSumTextView = (TextView) findViewById(ResUtil.getId(this, "sum"));
		// Shows the amount with the unit string appended; for example, amount "10" is followed
		// directly by the text of pay_activity_order_unit.
		mSumTextView.setText(amount
				+ getResources().getString(
						ResUtil.getStringId(this, "pay_activity_order_unit")));

		mMoreImageView = (ImageView) findViewById(ResUtil.getId(this, "more"));
		mDetailLayout = (LinearLayout) findViewById(ResUtil
				.getId(this, "detail"));
		mConfirmBtn = (ImageView) findViewById(ResUtil.getId(this,
				"confirm_button"));
		mChooseBar = (LinearLayout) findViewById(ResUtil.getId(this,
				"choose_bar"));

		mTitle = (TextView) findViewById(ResUtil.getId(this, "title"));
		mBackImage = (ImageView) findViewById(ResUtil.getId(this, "back"));
		mBottomBar = (RelativeLayout) findViewById(ResUtil.getId(this,
				"bottom_bar"));
		mContent = (RelativeLayout) findViewById(ResUtil
				.getId(this, "content"));

		mGameName = (TextView) findViewById(ResUtil.getId(this,
				"product_name"));
		mGameName.setText(getResources().getString(
				ResUtil.getStringId(this, "pay_activity_game"))
				+ product_name);

		mAccountName = (TextView) findViewById(ResUtil.getId(this,
				"user_name"));
		mAccountName
				.setText(getResources().getString(
						ResUtil.getStringId(this, "pay_activity_account"))
						+ app_username);

		lvPassword = findViewById(ResUtil.getId(this,
				"password"));
		
		etPassword = (EditText) findViewById(ResUtil.getId(this,
				"ilong_pay_password"));

		// Not cancelable by back or an outside touch, so it stays up until the order reply
		// dismisses it.
		orderDialog = new ProgressDialog(this);
		orderDialog.setMessage("订单获取中，请稍候....");
		orderDialog.setCancelable(false);
		orderDialog.setCanceledOnTouchOutside(false);
	}

	// 隐藏支付方式的选择
	private void hideBank() {

		// Switches from the method chooser to the confirm page, with order details shown and the
		// password entry hidden; used by the three non-platform methods.
		mChooseBar.setVisibility(View.GONE);
		mConfirmBtn.setVisibility(View.VISIBLE);
		mBackImage.setVisibility(View.VISIBLE);
		mDetailLayout.setVisibility(View.VISIBLE);
		lvPassword.setVisibility(View.GONE);
	}

	private void initListener() {

		findViewById(ResUtil.getId(this, "btn_alipay")).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// Each method button only records the type and switches the page; no
						// request is sent until confirm is tapped.
						mTypeChoosen = LyPayOrder.ORDER_ALIY;
						isFirstPage = false;

						mTitle.setText(ResUtil
								.getStringId(LyPayActivity.this,
										"alipay_pay"));
						hideBank();

					}
				});

		findViewById(ResUtil.getId(this, "btn_upay")).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						mTypeChoosen = LyPayOrder.ORDER_UPBANK;
						isFirstPage = false;

						mTitle.setText(ResUtil
								.getStringId(LyPayActivity.this, "upay_pay"));
						hideBank();

					}
				});

		findViewById(ResUtil.getId(this, "btn_tenpay")).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						mTypeChoosen = LyPayOrder.ORDER_CF;
						isFirstPage = false;

						mTitle.setText(ResUtil
								.getStringId(LyPayActivity.this,
										"tenpay_pay"));
						hideBank();

					}
				});
		// 平台支付
		findViewById(ResUtil.getId(this, "btn_lypay")).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// Platform payment uses the literal 3, which the confirm check and
						// onPayOrderSuccess also match.
						mTypeChoosen = 3;
						isFirstPage = false;

						mTitle.setText(ResUtil
								.getStringId(LyPayActivity.this, "lypay"));
						mChooseBar.setVisibility(View.GONE);
						mConfirmBtn.setVisibility(View.VISIBLE);
						mBackImage.setVisibility(View.VISIBLE);
						// Unlike hideBank, this hides the details and shows and focuses the
						// password entry.
						mDetailLayout.setVisibility(View.GONE);
						lvPassword.setVisibility(View.VISIBLE);
						etPassword.requestFocus();
					}
				});

		// 更多订单详情的打开与关闭
		mMoreImageView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Each tap flips the details between shown and hidden.
				if (isVisiable) {
					mDetailLayout.setVisibility(View.GONE);

					isVisiable = false;
				} else {
					mDetailLayout.setVisibility(View.VISIBLE);

					isVisiable = true;
				}

			}
		});
		// 确认支付监听
		mConfirmBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Debounce: a tap sets isOnPay and a delayed runnable clears it 1500 ms later, so
				// taps within 1.5 s are ignored whether or not the order reply has arrived.
				if (!isOnPay) {
					isOnPay = true;

					mHandler.postDelayed(new Runnable() {

						@Override
						public void run() {

							isOnPay = false;

						}
					}, 1500);

					if (mTypeChoosen == 3) {
						// 平台支付需要验证密码
						String password = etPassword.getText().toString().trim();
						// For platform payment the trimmed entry must equal the password stored
						// under SPKeys.PASSWORD and be 6 to 12 characters long; either failure
						// shows a toast and sends no order request.
						String storedPwd = SPUtils.getString(LyPayActivity.this, SPKeys.PASSWORD);
						if (!storedPwd.equals(password)) {
							Toast.makeText(LyPayActivity.this, "密码不正确", Toast.LENGTH_LONG).show();
							return;
						}
						if (password.length() < 6 || password.length() > 12) {
							Toast.makeText(LyPayActivity.this, "密码长度不正确，请输入6-12位密码", Toast.LENGTH_LONG).show();
							return;
						}
					}
					// The reply arrives at onPayOrderSuccess or onFailed, since this activity is
					// the callback.
					getOrder(mTypeChoosen);
				}

			}
		});
		// 标题栏的返回按钮监听
		mBackImage.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// Restores the chooser page; onKeyDown repeats the same steps for the back key.
				mTitle.setText(ResUtil.getStringId(LyPayActivity.this,
						"pay_activity_title"));

				isFirstPage = true;
				mChooseBar.setVisibility(View.VISIBLE);
				mConfirmBtn.setVisibility(View.GONE);
				mBackImage.setVisibility(View.GONE);
				lvPassword.setVisibility(View.GONE);
				mDetailLayout.setVisibility(View.VISIBLE);
			}
		});
		// 底部栏用户管理按钮的监听
		mBottomBar.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// Opens ManageActivity on top; this screen stays, with its content hidden by
				// onPause.
				Intent i = new Intent(LyPayActivity.this,
						ManageActivity.class);
				startActivity(i);
			}
		});
	}
	

	@Override
	protected void onPause() {
		super.onPause();
		// Hides the content while another activity covers this one.
		if(mContent != null){
			mContent.setVisibility(View.GONE);
		}
	}

	/**
	 * 显示returnOrder dialog
	 */
	private void showGetOrderDialog() {
		// Rebuilt here when an earlier dismiss set the field to null.
		if (orderDialog == null) {
			orderDialog = new ProgressDialog(this);
			orderDialog.setMessage("订单获取中，请稍候....");
			orderDialog.setCancelable(false);
			orderDialog.setCanceledOnTouchOutside(false);
		}
		orderDialog.show();
	}

	/**
	 * 取消returnOrder dialog
	 */
	private void dissmissOrderDilaog() {

		try {

			// Only a showing dialog is dismissed and dropped; any exception from dismiss is
			// printed and ignored.
			if (orderDialog != null && orderDialog.isShowing()) {
				orderDialog.dismiss();
				orderDialog = null;
			}

		} catch (Exception e) {

			e.printStackTrace();

		}

	}

	private void getOrder(int orderType) {
		showGetOrderDialog();
		// Built once from the order fields, then reused for every confirm.
		if (lyPayOrder == null) {
			lyPayOrder = new LyPayOrder(uid, amount, app_order_id, app_uid,
					notify_uri, product_name, product_id, app_username,
					access_token);
		}
		// Passes this activity as the LyPayOrderCallBack that receives the result.
		lyPayOrder.getOrder(orderType, this);
	}

	private void aliyPay(String out_trade, String subject, String body,
			String total_fee) {
		if (alipay == null) {
			// LyAlipay gets mHandler, whose handleMessage maps LyPay.PAY_SUCCESS and other codes
			// to the screen's outcome.
			alipay = new LyAlipay(this, mHandler);
		}
		alipay.pay(out_trade, subject, body, total_fee);
	}

	private void upPay(String tn) {
		if (lyUPPay == null) {
			lyUPPay = new LyUPPay(this);
		}
		lyUPPay.pay(tn);
	}

	private void cftPay(String amount, String out_trade_no, String notify_uri) {
		// This method runs in its own activity, started for result under CFT_REQ so that
		// onActivityResult can tell it apart.
		Intent i = new Intent(this, LyCftPayActivity.class);
		i.putExtra("amount", amount);
		i.putExtra("out_trade_no", out_trade_no);
		i.putExtra("notify_uri", notify_uri);
		startActivityForResult(i, CFT_REQ);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// For CFT_REQ only RESULT_OK and RESULT_CANCELED are acted on; any other code leaves this
		// screen open.
		if (requestCode == CFT_REQ) {
			if (RESULT_OK == resultCode) {
				// 支付成功
				showPaySuccessDialog();
			} else if (resultCode == RESULT_CANCELED) {
				// 支付取消
				ToastUtils.show(this, "支付取消");
				finish();
			}
		} else {
			// Other requests are read through a pay_result extra of success, fail or cancel,
			// compared case-insensitively; any other value does nothing.
			String payResult = data.getExtras().getString("pay_result");

			if (payResult.equalsIgnoreCase("success")) {

				// 支付成功
				showPaySuccessDialog();

			} else if (payResult.equalsIgnoreCase("fail")) {

				ToastUtils.show(this, "支付失败");
				finish();

			} else if (payResult.equalsIgnoreCase("cancel")) {

				ToastUtils.show(this, "支付取消");
				finish();

			}
		}
	}

	@Override
	public void onFailed(int errno, String errInfo) {
		// Dismisses the dialog before finishing; a null or empty errInfo skips the toast, and
		// onDestroy then reports failure because mPayResult is still false.
		dissmissOrderDilaog();
		if (errInfo != null && errInfo.length() > 0) {
			ToastUtils.show(this, errInfo);
		}
		finish();
	}

	@Override
	public void onPayOrderSuccess(String out_trade_no) {
		dissmissOrderDilaog();
		// Dispatches on the method picked before confirm. out_trade_no is the server order number:
		// LyAlipay gets it as the trade number, LyUPPay as tn, and LyCftPayActivity as an extra.
		switch (mTypeChoosen) {
		case LyPayOrder.ORDER_ALIY:// 阿里支付
			aliyPay(out_trade_no, product_name, "bodyss", amount);
			break;
		case LyPayOrder.ORDER_UPBANK:// UPay支付
			upPay(out_trade_no);
			break;
		case LyPayOrder.ORDER_CF:// 腾讯财付通
			cftPay(amount, out_trade_no, "http://pay.example/Oauth/Pay/return_notify");
			break;
			
		case 3:
			//平台支付
			String password = etPassword.getText().toString().trim();
			// Rechecked on the current field text; an out-of-range length returns without paying
			// and leaves the screen open.
			if (password.length() < 6 || password.length() > 12) {
				Toast.makeText(this, "密码长度不正确，请输入6-12位密码", Toast.LENGTH_LONG).show();
				return;
			}
			// LyPay gets mHandler, and the outcome arrives there as PAY_SUCCESS or another message
			// code.
			LyPay.pay(this, mHandler, out_trade_no, password);
			break;
		default:
			break;

		}
	}

	private void showPaySuccessDialog() {

		// mPayResult is raised before finish, so onDestroy reports success instead of failure.
		setResult(RESULT_OK);

		mPayResult = true;

		finish();

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Each exit reports here: success only after showPaySuccessDialog ran, failure otherwise,
		// including back-key exits, cancellations and order errors.
		if (mPayResult) {

			// 用户已经购买成功
			IlongSDK.doPayCallback(IlongCode.PAY_SUCCESS, "result");
			ToastUtils.show(this, "支付成功");
		} else {
			// 用户没有购买成功
			IlongSDK.doPayCallback(IlongCode.PAY_FAILED, "result");
			ToastUtils.show(this, "支付失败");
		}

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		switch (keyCode) {

		case KeyEvent.KEYCODE_BACK:

			// Back on a method page returns to the chooser; back on the chooser finishes, which
			// onDestroy reports as a failure.
			if (!isFirstPage) {
				isFirstPage = true;
				mTitle.setText(ResUtil.getStringId(LyPayActivity.this,
						"pay_activity_title"));
				mChooseBar.setVisibility(View.VISIBLE);
				mConfirmBtn.setVisibility(View.GONE);
				mBackImage.setVisibility(View.GONE);
				lvPassword.setVisibility(View.GONE);
				mDetailLayout.setVisibility(View.VISIBLE);
			} else {
				
				finish();
				
			}

			break;

		default:
			break;

		}

		return false;
	}

	/**
	 * Runs the confirm debounce runnable and receives the messages that lead to an outcome.
	 * PAY_SUCCESS finishes as a success, while PAY_FAILED and any other code finish as a failure.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case LyPay.PAY_SUCCESS:// 表示支付成功

				showPaySuccessDialog();

				break;
			case LyPay.PAY_FAILED:

				// Kept false so that onDestroy reports failure.
				mPayResult = false;

				finish();

				break;
			default:

				finish();
				break;

			}

		};
	};
	private LyPayCallback lyPayCallback = new LyPayCallback(){

		@Override
		public void lyPaySuccess(String result) {
			Toast.makeText(LyPayActivity.this, result, Toast.LENGTH_LONG).show();
		}

		@Override
		public void lyPayFailed(String result) {
		}
		
	};
}

/*
 * Lists the user's payment records. onCreate binds an adapter to the records list first and then
 * requests records with the access token and pack key. When the reply's errno is the success code,
 * each entry of its data array becomes a PayRecord appended to that same list, and the adapter is
 * told to redraw.
 */
package com.rennotix.sdk.pay.management;

import android.app.Activity;
import android.os.Bundle;
import android.widget.ListView;

import com.adapter.PayRecordAdapter;
import com.model.PayRecord;
import com.rennotix.sdk.IlongCode;
import com.rennotix.sdk.IlongSDK;
import com.rennotix.sdk.pay.utils.LyHttpCallBack;
import com.rennotix.sdk.pay.utils.LyHttpClient;
import com.rennotix.sdk.pay.utils.LyUrlConstant;
import com.util.ResUtil;

import java.util.ArrayList;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 交易记录
 */
public class ManageActivity extends Activity {

	/**
	 * The adapter is given this list object itself, so rows appear by adding to it and calling
	 * notifyDataSetChanged.
	 */
	private ArrayList<PayRecord> records = new ArrayList<PayRecord>();
	private PayRecordAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(ResUtil.getLayoutId(this, "ilong_activity_manage"));
		ListView listView = (ListView) findViewById(ResUtil.getId(this, "m_listview"));
		adapter = new PayRecordAdapter(this, records);
		listView.setAdapter(adapter);
		// Runs after the adapter is set, so the reply always has an adapter to notify.
		getRecords();
	}

	private void getRecords() {
		ArrayList<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
		params.add(new BasicNameValuePair("access_token", IlongSDK.getInstance().getToken()));
		params.add(new BasicNameValuePair("pack_key", IlongSDK.getSid()));
		new LyHttpClient().post(LyUrlConstant.BASE_URL + LyUrlConstant.PAY_RECORD, params,
				new LyHttpCallBack() {
					@Override
					protected void onSuccess(String data) {
						super.onSuccess(data);
						try {
							JSONObject json = new JSONObject(data);
							if (json.getInt("errno") == IlongCode.S2C_SUCCESS_CODE) {
								JSONArray list = json.getJSONArray("data");
								for (int i = 0; i < list.length(); i++) {
									JSONObject item = list.getJSONObject(i);
									PayRecord record = new PayRecord();
									// optString gives an empty string for a missing field, so an
									// entry with missing fields still makes a row.
									record.name = item.optString("name");
									record.total = item.optString("total");
									record.date = item.optString("date");
									records.add(record);
								}
								adapter.notifyDataSetChanged();
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				});
	}
}

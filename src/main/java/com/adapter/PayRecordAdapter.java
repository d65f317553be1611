/*
 * Feeds a list of payment records into an Android list view, one row per record showing its name,
 * total and date. The row layout and its three text views are looked up by name at runtime through
 * ResUtil. Each new row stores its views in a ViewHolder tag so that recycled rows skip those
 * lookups.
 */
package com.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.model.PayRecord;
import com.util.ResUtil;

import java.util.ArrayList;

public class PayRecordAdapter extends BaseAdapter{

	private Context context;
	/**
	 * Stored by reference and read on every count and row request, so it must not be null.
	 */
	private ArrayList<PayRecord> data;
	
	public PayRecordAdapter(Context context, ArrayList<PayRecord> data){
		this.context=context;
		this.data=data;
	}
	
	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public Object getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so ids shift when records are inserted or removed.
		return position ;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		ViewHolder holder=null ;
		
		if( convertView==null ){
			
			convertView = LayoutInflater.from(context).inflate(ResUtil.getLayoutId(context, "item_pay_record"), null) ;
			
			holder = new ViewHolder() ;
			
			holder.name = (TextView) convertView.findViewById(ResUtil.getId(context, "text_name"));
			holder.total = (TextView) convertView.findViewById(ResUtil.getId(context, "text_total"));
			holder.date = (TextView) convertView.findViewById(ResUtil.getId(context, "text_date"));	
		
			convertView.setTag(holder);
			
		}else{
			
			// A recycled row already carries the holder that was attached when it was first
			// inflated.
			holder=(ViewHolder) convertView.getTag() ;
			
		}
		

		final  PayRecord pay =data.get(position) ;
		holder.total.setText(pay.total );
		holder.date.setText(pay.date );
		holder.name.setText(pay.name );
		
		return convertView;
	}
	
	static class ViewHolder {
		
		TextView date ;
		TextView name ;
		TextView total ;
		
	
	}

}

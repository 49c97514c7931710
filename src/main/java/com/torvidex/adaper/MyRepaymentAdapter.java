/*
 * Lists repayment plans with a hand-written BaseAdapter. Rows are inflated from item_my_repayment
 * on first use, and their views are looked up once into a ViewHolder kept as the row's tag. Each
 * getView call then writes one MyRepayment's fields into those views. The adapter keeps the
 * caller's list reference, so changes to that list are what getCount and getView read.
 */
package com.torvidex.adaper;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.torvidex.bean.MyRepayment;
import com.torvidex.zhidaipay.R;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class MyRepaymentAdapter extends BaseAdapter{
	private Context mContext;
	private SimpleDateFormat sdf;
	private DecimalFormat df;
	List<MyRepayment> list;
	public MyRepaymentAdapter(Context mContext, List<MyRepayment> list) {
		super();
		this.mContext = mContext;
		this.list  = list;
		// The pattern gives a four-digit year, month and day separated by slashes, two spaces,
		// then hours in 24-hour form and minutes.
		sdf = new SimpleDateFormat("yyyy/MM/dd  HH:mm");
		df = new DecimalFormat("#.00");
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so ids are not stable when the list changes.
		return position;
	}

	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		ViewHolder mHolder = null;
		// A null convertView means there is no row to reuse; inflating with attachToRoot false
		// lets the parent supply layout params without attaching the view, which the list does
		// itself.
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.item_my_repayment, parent, false);
			mHolder = new ViewHolder();
			
			mHolder.my_repayment_textview_Bank_card = (TextView) convertView.findViewById(R.id.my_repayment_textview_Bank_card);
			mHolder.my_repayment_textview_term = (TextView) convertView.findViewById(R.id.my_repayment_textview_term);
			mHolder.my_repayment_textview_Repayment_period = (TextView) convertView.findViewById(R.id.my_repayment_textview_Repayment_period);
			mHolder.my_repayment_textview_StartTime = (TextView) convertView.findViewById(R.id.my_repayment_textview_StartTime);
			mHolder.my_repayment_textview_EndTime = (TextView) convertView.findViewById(R.id.my_repayment_textview_EndTime);
			mHolder.my_repayment_textview_Monthly_repayment_amount = (TextView) convertView.findViewById(R.id.my_repayment_textview_Monthly_repayment_amount);
			mHolder.my_repayment_textview_Total_reimbursement_amount = (TextView) convertView.findViewById(R.id.my_repayment_textview_Total_reimbursement_amount);

			convertView.setTag(mHolder);
		} else {
			// A reused row already holds its ViewHolder in the tag, which saves the seven
			// findViewById calls.
			mHolder = (ViewHolder) convertView.getTag();
		}

		mHolder.my_repayment_textview_Bank_card.setText(list.get(position).getBankcard());
		mHolder.my_repayment_textview_term.setText(list.get(position).getTerm());
		mHolder.my_repayment_textview_Repayment_period.setText(list.get(position).getRepayment_period());
		// Both timestamps are wrapped in Date and formatted with the one sdf built in the
		// constructor rather than a new formatter per row.
		mHolder.my_repayment_textview_StartTime.setText(sdf.format(new Date(list.get(position).getStartTime())));
		mHolder.my_repayment_textview_EndTime.setText(sdf.format(new Date(list.get(position).getEndTime())));
		mHolder.my_repayment_textview_Monthly_repayment_amount.setText(list.get(position).getMonthly_repayment_amount());
		mHolder.my_repayment_textview_Total_reimbursement_amount.setText(list.get(position).getTotal_reimbursement_amount());
		
		return convertView;
	}

	private class ViewHolder {
	     TextView my_repayment_textview_Bank_card;
	     TextView my_repayment_textview_term;
	     TextView my_repayment_textview_Repayment_period;
	     TextView my_repayment_textview_StartTime;
	     TextView my_repayment_textview_EndTime;
	     TextView my_repayment_textview_Monthly_repayment_amount;
	     TextView my_repayment_textview_Total_reimbursement_amount;
	}

}

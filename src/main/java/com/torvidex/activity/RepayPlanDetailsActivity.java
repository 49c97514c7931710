/*
 * Shows a repayment plan's money totals and its list of periods in an expandable list. The totals
 * always come from intent extras. In preview mode the list also comes from the intent and a
 * confirm area is shown. Otherwise the list is fetched from the server by card set id, and a
 * status flag image may be shown. Only one group of the list stays expanded, and the confirm
 * button returns CONFIRM_REPAY_PLAN to the caller.
 */
package com.torvidex.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torvidex.adaper.RepayPlanDetailsAdapter2;
import com.torvidex.base.TitleActivity;
import com.torvidex.bean.RepayPlanDetails;
import com.torvidex.config.UrlContant;
import com.torvidex.http.HttpRequester;
import com.torvidex.http.JsonCreator;
import com.torvidex.zhidaipay.R;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

/**
 * <b>功能描述：</b>还款计划详情页<br>
 */
public class RepayPlanDetailsActivity extends TitleActivity {
	/**
	 * Result code that onRepayPlanConfirm sets before finishing, so the caller can recognise a
	 * confirmed plan in its onActivityResult.
	 */
	public static final int CONFIRM_REPAY_PLAN = 0x02;
	public static final int CONFIRM_REPAY_PLAN_chan = 0x05;

	/**
	 * Values of the "type" extra; any value other than TYPE_PREVIEW is handled as check mode.
	 */
	public static final int TYPE_CHECK = 0;			// 查看
	public static final int TYPE_PREVIEW = 1;		// 确认

	private DecimalFormat mDecimalFormat;

	@ViewInject(R.id.tv_total_money)
	private TextView tv_total_money;			// 总金额

	@ViewInject(R.id.tv_repaid_money)
	private TextView tv_repaid_money;			// 已还款
	@ViewInject(R.id.tv_fee)
	private TextView tv_fee;			// 手续费

	@ViewInject(R.id.tv_rest_money)
	private TextView tv_rest_money;				// 剩余
	@ViewInject(R.id.tv_charged_money)
	private TextView tv_charged_money;		// 已缴费用

	@ViewInject(R.id.iv_open_status)
	private ImageView iv_open_status;	

	@ViewInject(R.id.lv_repay_plan)
	private ExpandableListView lv_repay_plan;

	@ViewInject(R.id.ll_repay_plan_complete)
	private LinearLayout ll_repay_plan_complete;

	private RepayPlanDetailsAdapter2 mAdapter;

	@Override
	protected String onInitTitle() {
		return getResString(R.string.repay_details);
	}

	@Override
	protected int onContentViewCreated() {
		return R.layout.activity_repay_plan_details;
	}

	@Override
	protected void onInitContentData(@Nullable Bundle savedInstanceState) {
		getWindowManager().getDefaultDisplay().getWidth();
		// "#0.00" prints exactly two decimals and at least one integer digit, e.g. 1234.5 becomes
		// "1234.50" and 0.456 becomes "0.46".
		mDecimalFormat = new DecimalFormat("#0.00");

		mAdapter = new RepayPlanDetailsAdapter2(RepayPlanDetailsActivity.this);
		lv_repay_plan.setAdapter(mAdapter);

		// Missing extras default to 0, so an empty intent shows all figures as 0.00.
		double total = getIntent().getDoubleExtra("total_money", 0);
		double repaid = getIntent().getDoubleExtra("repaid_money", 0);
		double fee = getIntent().getDoubleExtra("fee", 0);
		double repaid_fee = getIntent().getDoubleExtra("repaid_fee", 0);

		// Repaid is capped at total so the remaining amount never goes negative: total 1000 with
		// repaid 1200 gives repaid 1000 and rest 0.
		repaid = repaid > total ? total : repaid;
		double rest = total - repaid;
		// The fee is added only after rest is computed, so rest covers the principal alone: total
		// 1000, repaid 400 and fee 50 show total 1050 and rest 600.
		total=total+fee;

		tv_total_money.setText(mDecimalFormat.format(total));

		tv_repaid_money.setText(mDecimalFormat.format(repaid));
		tv_rest_money.setText(mDecimalFormat.format(rest));
		tv_fee.setText(mDecimalFormat.format(fee));

		tv_charged_money.setText(mDecimalFormat.format(repaid_fee));

		int type = getIntent().getIntExtra("type", TYPE_CHECK);
		if (type == TYPE_PREVIEW) {
			ll_repay_plan_complete.setVisibility(View.VISIBLE);
			// In preview mode the whole plan arrives in the intent and no request is made.
			@SuppressWarnings("unchecked")
			ArrayList<RepayPlanDetails> data_list = (ArrayList<RepayPlanDetails>) getIntent().getSerializableExtra("data_list");

			mAdapter.add(data_list);
			mAdapter.notifyDataSetChanged();

		} else {
			// With the defaults (statementState 1, is_close 0) no flag is shown. statementState 2
			// wins over is_close and shows the image with its layout drawable, while is_close 1
			// swaps in the cancel icon.
			int statementState = getIntent().getIntExtra("statementState", 1);
			int is_close = getIntent().getIntExtra("is_close", 0);

			if (statementState == 2) {
				iv_open_status.setVisibility(View.VISIBLE);
			} else if (is_close == 1) {
				iv_open_status.setVisibility(View.VISIBLE);
				iv_open_status.setImageResource(R.drawable.icon_flag_cancel);
			}
			getRepayPlanDetails();
		}
	}

	//--------------------------------------------------
	// Request
	//--------------------------------------------------
	private void getRepayPlanDetails() {
		// Posts the card set id and has the reply parsed into RepayPlanDetails items that are
		// appended to the adapter; on failure the list is left as it was.
		String card_set_id = getIntent().getStringExtra("card_set_id");

		JsonCreator creator = new JsonCreator(UrlContant.repay_plan_details);
		creator.put("card_set_id", card_set_id);

		HttpRequester.post(this, creator, true, false, RepayPlanDetails.class,
				new HttpRequester.HttpCallback<List<RepayPlanDetails>>() {
					@Override
					public void onSuccess(List<RepayPlanDetails> data) {
						mAdapter.add(data);
						mAdapter.notifyDataSetChanged();
					}

					@Override
					public void onFailure(int errorCode) {
					}
				});
	}

	//--------------------------------------------------
	// Event Handle
	//--------------------------------------------------

	@Event(type = ExpandableListView.OnGroupExpandListener.class, value = R.id.lv_repay_plan)
	private void onGroupExpand(int groupPosition) {	
		// Collapses every group except the one just expanded, so at most one period is open at a
		// time.
		for (int i = 0; i < mAdapter.getGroupCount(); i++) {
			if (groupPosition != i) {
				lv_repay_plan.collapseGroup(i);
			}
		}
	}

	@Event(R.id.btn_repay_plan_confirm)
	private void onRepayPlanConfirm(View view) {
		setResult(CONFIRM_REPAY_PLAN);
		finish();
	}

}

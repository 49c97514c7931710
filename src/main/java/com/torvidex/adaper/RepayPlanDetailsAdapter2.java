/*
 * Binds an expandable list in which each group is one repayment in a plan and its children are the
 * consume bills behind it. The children arrive as one string inside each group record, written as
 * bracketed "{key=value, ...}" text. getChildList rebuilds ConsumeBill objects from that string by
 * splitting it, filling a JSONObject and mapping that with Gson. Group rows show the repayment
 * state, time, period, credit amount and an expand arrow, and child rows show the consume state,
 * time, a 1-based attempt number and the bill amount.
 */
package com.torvidex.adaper;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.torvidex.base.MainExpandableAdapter;
import com.torvidex.bean.ConsumeBill;
import com.torvidex.bean.RepayPlanDetails;
import com.torvidex.config.LogUtil;
import com.torvidex.config.UrlContant;
import com.torvidex.http.JsonCreator;
import com.torvidex.zhidaipay.R;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.view.annotation.ViewInject;

/**
 * 设置计划详情的适配器
 */
public class RepayPlanDetailsAdapter2 extends MainExpandableAdapter<RepayPlanDetails, ConsumeBill,
        RepayPlanDetailsAdapter2.ParentHolder, RepayPlanDetailsAdapter2.ChildHolder>
        implements View.OnClickListener {


    private DecimalFormat mDecimalFormat = new DecimalFormat("#0.00");

    public RepayPlanDetailsAdapter2(Context context) {
        super(context);
    }

    @Override
    protected ParentHolder getGroupViewHolder() {
        return new ParentHolder();
    }

    @Override
    protected ChildHolder getChildViewHolder() {
        return new ChildHolder();
    }

    @Override
    protected List<ConsumeBill> getChildList(int position) {
        // Expects text such as "[{a=1, b=2}, {a=3, b=4}]". Removing the brackets gives "{a=1,
        // b=2}, {a=3, b=4}", and splitting on "}, " yields "{a=1, b=2" and "{a=3, b=4}". Every
        // piece but the last lost its closing brace to the split, so the brace is added back
        // before mapping. Brackets are removed everywhere, so any '[' or ']' inside a value is
        // dropped too.
        String unhandledChildData = get(position).getConsumeBills();
        LogUtil.i("msg", "未处理的子数据 - " + unhandledChildData);
        String handledChildData = unhandledChildData.replace("[", "").replace("]", "");
        LogUtil.i("msg", "处理后的子数据 - " + handledChildData);
        // An empty list leaves no text, which holds no bill.
        String[] childStrings = handledChildData.isEmpty() ? new String[0] : handledChildData.split("\\}\\, ");
        List<ConsumeBill> consumeBills = new ArrayList<>();

        for (int i = 0; i < childStrings.length; i++) {
            try {
                if (i != childStrings.length - 1) {
                    consumeBills.add(mapStringToBean(childStrings[i] + "}"));
                } else {
                    consumeBills.add(mapStringToBean(childStrings[i]));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }
        return consumeBills;
    }

    @Override
    protected void onAdaptiveGroupData(View view, ParentHolder holder, int position, boolean isExpanded, RepayPlanDetails data) {

        int status = data.getBillState();
        // Visibility is reset on every bind because rows are recycled and state 4 hides the
        // amount.
        holder.tv_yuan.setVisibility(View.VISIBLE);
        holder.tv_money.setVisibility(View.VISIBLE);

        // States 1 and 2 both read as awaiting repayment, and state 4 also hides the amount and
        // its unit. Any other value sets no status text.
        switch (status) {
            case 1:
                holder.tv_status.setText("待代还");
                break;

            case 2:
                holder.tv_status.setText("待代还");
                break;

            case 3:
                holder.tv_status.setText("已代还");
                break;

            case 4:
                holder.tv_status.setText("代还失败");
                holder.tv_yuan.setVisibility(View.GONE);
                holder.tv_money.setVisibility(View.GONE);
                break;
        }

        holder.tv_date_time.setText(data.getBillTime());

        holder.tv_terms.setText("第" + data.getBillDuetime() + "期");

        // Groups show getCreditMoney rather than a bill amount, and it must be numeric text for
        // Float.parseFloat.
        float money = Float.parseFloat(data.getCreditMoney());

        holder.tv_money.setText(mDecimalFormat.format(money));

        // The arrow icon follows the expanded state passed in for this group.
        if (isExpanded) {
            holder.iv_expand_icon.setImageResource(R.drawable.icon_expand_open);
        } else {
            holder.iv_expand_icon.setImageResource(R.drawable.icon_expand_close);
        }
    }


    @Override
    protected void onAdaptiveChildData(View view, ChildHolder holder, int position, ConsumeBill data) {

        int status = data.getBillState();
        holder.tv_yuan.setVisibility(View.VISIBLE);
        holder.tv_money.setVisibility(View.VISIBLE);

        // Child states: 1 is pending, 2 is consumed, and 3 is failed with the amount and unit
        // hidden.
        switch (status) {
            case 1:
                holder.tv_status.setText("待消费");
                break;

            case 2:
                holder.tv_status.setText("已消费");
                break;

            case 3:
                holder.tv_status.setText("消费失败");
                holder.tv_yuan.setVisibility(View.GONE);
                holder.tv_money.setVisibility(View.GONE);
                break;
        }

        holder.tv_date_time.setText(data.getBillTime());

        // position is the child's index within its group, so the first child reads "第1次".
        holder.tv_terms.setText("第" + (position + 1) + "次");

        float money = Float.parseFloat(data.getBillMoney());

        holder.tv_money.setText(mDecimalFormat.format(money));
    }

    @Override
    protected int getItemGroupLayout() {
        return R.layout.layout_plan_details_parent;
    }

    @Override
    protected int getItemChildLayout() {
        return R.layout.layout_plan_details_child;
    }

    @Override
    protected boolean isDependOnParent() {
        return true;
    }

    @Override
    protected void onChildItemViewCreated(View view, ChildHolder childHolder) {

    }

    /**
     * Shares its text ids with ChildHolder; each id resolves inside its own row layout, and only
     * group rows carry the expand icon.
     */
    class ParentHolder {

        @ViewInject(R.id.tv_status)
        TextView tv_status;

        @ViewInject(R.id.tv_date_time)
        TextView tv_date_time;

        @ViewInject(R.id.tv_terms)
        TextView tv_terms;

        @ViewInject(R.id.tv_money)
        TextView tv_money;

        @ViewInject(R.id.tv_yuan)
        TextView tv_yuan;

        @ViewInject(R.id.iv_expand_icon)
        ImageView iv_expand_icon;
    }

    class ChildHolder {

        @ViewInject(R.id.tv_status)
        TextView tv_status;

        @ViewInject(R.id.tv_date_time)
        TextView tv_date_time;

        @ViewInject(R.id.tv_terms)
        TextView tv_terms;

        @ViewInject(R.id.tv_money)
        TextView tv_money;

        @ViewInject(R.id.tv_yuan)
        TextView tv_yuan;
    }

    @Override
    public void onClick(View v) {

        new JsonCreator(UrlContant.consume_apply);

    }


    /**
     * 把接收到的字符串，转化为Bean 对象
     */
    private ConsumeBill mapStringToBean(String json) throws JSONException {
        // Turns "{billState=2, billMoney=100}" into the JSONObject
        // {"billState":"2","billMoney":"100"}, and Gson then maps it onto ConsumeBill by field
        // name. The first and last characters are dropped without a check that they are braces.
        // Entries split on ", " and each entry on "=", keeping only the parts before any second
        // '='. Every value goes in as a string, and an entry with no '=' makes index 1 throw
        // ArrayIndexOutOfBoundsException, which getChildList does not catch.
        String str = json.substring(1, json.length() - 1);
        String[] strs = str.split("\\, ");
        Gson gson = new Gson();
        JSONObject jsonObject = new JSONObject();

        for (String s : strs) {
            jsonObject.put(s.split("\\=")[0], s.split("\\=")[1]);
        }
        return gson.fromJson(jsonObject.toString(), ConsumeBill.class);
    }

}

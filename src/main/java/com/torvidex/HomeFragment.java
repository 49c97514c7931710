/*
 * Home screen fragment that loads three independent server requests on init: carousel adverts,
 * marquee messages, and fee and amount data. Their callbacks fill the advert pager, the broadcast
 * strip, the feature grid and the VIP rate label. The carousel response also carries an isOpen
 * flag that decides whether the grid shows four features or two. The fee data drives a seek-bar
 * service-fee calculator and a rate explanation popup. Button, grid and advert clicks share the
 * same gates: a version flag routes to the activity's update check, and an empty stored member id
 * routes to login. Feature routes then check stored card flags through CreditUtils.
 */
package com.torvidex;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import com.example.zxingtest.zxing.activity.CaptureActivity;
import com.torvidex.activity.AddRepayPlanActivity;
import com.torvidex.activity.BecomeAgentActivity;
import com.torvidex.activity.DataStatisticsActivity;
import com.torvidex.activity.H5UrlPageActivity;
import com.torvidex.activity.HelpCenterActivity;
import com.torvidex.activity.LoginActivity;
import com.torvidex.activity.MainActivity;
import com.torvidex.activity.MyAgentActivity;
import com.torvidex.adaper.HomeGridViewAdapter;
import com.torvidex.bean.Advert;
import com.torvidex.bean.AmountRate;
import com.torvidex.bean.MineBean;
import com.torvidex.config.UrlContant;
import com.torvidex.fragment.BaseFragment;
import com.torvidex.http.HttpRequester;
import com.torvidex.http.JsonCreator;
import com.torvidex.utils.CreditUtils;
import com.torvidex.utils.PreferencesHelper;
import com.torvidex.utils.ToastUtils;
import com.torvidex.view.BroadcastView;
import com.torvidex.view.FixedViewPager;
import com.torvidex.view.RangeSeekBar;
import com.torvidex.window.BroadcastWindow;
import com.torvidex.window.HandleExplainWindow;
import com.torvidex.zhidaipay.MyApp;
import com.torvidex.zhidaipay.R;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.fragment_home)
public class HomeFragment extends BaseFragment {

    @ViewInject(R.id.rsb_calculate)
    private RangeSeekBar rsb_calculate;
    @ViewInject(R.id.tv_service_money1)
    private TextView tv_service_money1;
    @ViewInject(R.id.tv_plan_money)
    private TextView tv_plan_money;
    @ViewInject(R.id.tv_service_money2)
    private TextView tv_service_money2;
    @ViewInject(R.id.home_gridview)
    private GridView home_gridview;
    @ViewInject(R.id.fvp_advertisement)
    private FixedViewPager fvp_advertisement;
    @ViewInject(R.id.bv_message)
    private BroadcastView bv_message;
    @ViewInject(R.id.tv_vip_rate)
    private TextView tv_vip_rate;

    private float minAmount;//最小还款额度
    private float vipFee;//最小还款额度的VIP手续费
    private float normalFee;//普通用户的服务费

    /**
     * Both rates are fee divided by minAmount, set in getAmountData. They stay 0 until that
     * response arrives, which the explain-button handler checks for.
     */
    private float vipFeeRate;//VIP用户的手续费率
    private float normalFeeRate;//普通用户的手续费率

    /**
     * carousels is indexed by pager position on advert clicks, and scrollMessages by broadcast
     * position on message clicks; both stay null until their requests succeed.
     */
    private List<Advert> carousels;
    private List<Advert> scrollMessages;
    /**
     * Read from the carousel response's raw JSON; while it is null or any value other than "1",
     * the grid shows only two entries.
     */
    private String isOpen;//1：显示全部功能

    @Override
    protected void onInitData(@Nullable Bundle savedInstanceState) {
        getAdvertisements();
        getScrollMessage();
        getAmountData();
    }

    public void initFunction() {
        String[] grids;
        String[] introduces;
        // The null check comes first because isOpen is unset until the carousel response arrives.
        if (isOpen != null && isOpen.equals("1")) {
            grids = new String[]{"还款计划", "成为代理商", "申请贷款", "申请信用卡"};
            introduces = new String[]{"添加还款计划", "享受高级分润", "快速审批放款", "在线办理信用卡"};
        } else {
            grids = new String[]{"还款计划", "成为代理商"};
            introduces = new String[]{"添加还款计划", "享受高级分润"};
        }
        // Indexed in parallel with grids by i. Grids has at most four entries, so every index
        // stays inside this array; with two entries only the first two icons are used.
        int[] pics = new int[]{
                R.drawable.icon_repay_plan,
                R.drawable.icon_loan_apply,
                R.drawable.icon_join_business,
                R.drawable.mine_credit_card_management
        };
        // A fresh adapter is built on each call, replacing any grid contents set earlier.
        HomeGridViewAdapter adapter = new HomeGridViewAdapter(getActivity());
        for (int i = 0; i < grids.length; i++) {
            MineBean item = new MineBean();
            item.setText(grids[i]);
            item.setImage(pics[i]);
            item.setDescription(introduces[i]);
            adapter.add(item);
        }
        home_gridview.setAdapter(adapter);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        // Only the change to visible triggers a refresh through the base class's onUpdateData;
        // hiding the fragment does nothing.
        if (!hidden) {
            onUpdateData();

        }
    }

    /**
     * 获取广告
     */
    private void getAdvertisements() {
        JsonCreator creator = new JsonCreator(UrlContant.carousel);
        // SuperHttpCallback also hands over the raw JSON, which is where isOpen is read, separate
        // from the parsed advert list.
        HttpRequester.post(getContext(), creator, true, false, Advert.class, new HttpRequester.SuperHttpCallback<List<Advert>>() {

            @Override
            public void onJsonResponse(JSONObject json) {
                try {
                    // If the response has no "isOpen" key, getString throws, the error is printed,
                    // and initFunction is not called, so the grid stays empty.
                    isOpen = json.getString("isOpen");
                    initFunction();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onSuccess(List<Advert> result) {
                carousels = result;
                String[] temp = new String[result.size()];
                for (int i = 0; i < result.size(); i++) {
                    // Advert paths are joined onto UrlContant.head to form the full image URL for
                    // each page.
                    temp[i] = UrlContant.head + result.get(i).getAdPath();
                }
                fvp_advertisement.setPagers(temp);
            }

            @Override
            public void onFailure(int code) {

            }
        });

    }

    /**
     * 获取滚动信息
     */
    private void getScrollMessage() {
        JsonCreator creator = new JsonCreator(UrlContant.marquee);
        HttpRequester.post(getContext(), creator, true, false, Advert.class, new HttpRequester.HttpCallback<List<Advert>>() {
            @Override
            public void onSuccess(List<Advert> result) {
                scrollMessages = result;
                String[] temp = new String[result.size()];
                for (int i = 0; i < result.size(); i++) {
                    temp[i] = result.get(i).getTitle();
                }
                // An empty result leaves the broadcast view as it was rather than passing it an
                // empty array.
                if (temp.length > 0) {
                    bv_message.setMessages(temp);
                }
            }

            @Override
            public void onFailure(int code) {
                bv_message.setError(getResString(R.string.loading_failure));
            }
        });
        // The listener is attached right away, before the marquee response arrives, so the click
        // handler reads scrollMessages directly.
        bv_message.setOnItemClickedListener(new BroadcastView.OnItemClickedListener() {
            @Override
            public void OnItemClicked(int position) {
                if (scrollMessages.size() <= 0) return;
                Advert advert = scrollMessages.get(position);
                BroadcastWindow window = new BroadcastWindow(getActivity());
                window.setTitle(advert.getTitle());
                window.setContent(advert.getAdCont());
                window.show();
            }
        });
    }

    /**
     * 计算器上面的数据
     */
    private void getAmountData() {
        JsonCreator creator = new JsonCreator(UrlContant.get_amount_rate);
        HttpRequester.post(getContext(), creator, true, false, AmountRate.class, new HttpRequester.HttpCallback<AmountRate>() {
            @Override
            public void onSuccess(AmountRate result) {
                ((MyApp) getActivity().getApplication()).saveInviteCodePrice(result.getInviteCodeAmount());

                // Example: minAmount "1000" and vipFee "5" give vipFeeRate 0.005, shown as
                // "(0.50%)".
                minAmount = Float.parseFloat(result.getMinAmount());
                vipFee = Float.parseFloat(result.getVipFee());
                normalFee = Float.parseFloat(result.getFee());

                vipFeeRate = vipFee / minAmount;
                normalFeeRate = normalFee / minAmount;
                DecimalFormat df = new DecimalFormat("#0.00");
                tv_vip_rate.setText("(" + df.format(vipFeeRate * 100) + "%)");
            }

            @Override
            public void onFailure(int code) {

            }
        });
    }

    @Event({R.id.tv_handle_explain, R.id.iv_help_center, R.id.rl_scan})
    private void onClick(View view) {
        // MyApp.VERSION blocks all actions here and sends the user to MainActivity's version check
        // instead.
        if (MyApp.VERSION) {
            ((MainActivity) getActivity()).getNewVersion();
            return;
        }
        // An empty stored member id counts as not logged in.
        String memberId = PreferencesHelper.getString(getContext(), "member_id");
        if (memberId.equals("")) {
            ToastUtils.info(getContext(), getResString(R.string.please_login_first));
            startActivity(new Intent(getActivity(), LoginActivity.class));
            return;
        }
        switch (view.getId()) {
            case R.id.tv_handle_explain:
                // A zero normal rate means the amount data has not loaded yet, so the popup is not
                // shown.
                if (normalFeeRate == 0) return;
                DecimalFormat df = new DecimalFormat("#0.00");
                String service = df.format(normalFeeRate * 100) + "%";
                String vipService = df.format(vipFeeRate * 100) + "%";
                HandleExplainWindow window = new HandleExplainWindow(getActivity());
                window.setRate(service, vipService);
                window.show();
                break;
            case R.id.iv_help_center:
                startActivity(new Intent(getActivity(), HelpCenterActivity.class));
                break;
            case R.id.rl_scan:
                Intent intent = new Intent(getContext(), CaptureActivity.class);
                // Started from the activity, so the scan result with request code 10 goes to the
                // activity's onActivityResult, not to this fragment.
                getActivity().startActivityForResult(intent, 10);
                break;
            default:
                break;
        }
    }

    @Event(value = R.id.home_gridview, type = AdapterView.OnItemClickListener.class)
    private void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (MyApp.VERSION) {
            ((MainActivity) getActivity()).getNewVersion();
            return;
        }
        String memberId = PreferencesHelper.getString(getContext(), "member_id");
        if (memberId.equals("")) {
            ToastUtils.info(getContext(), getResString(R.string.please_login_first));
            startActivity(new Intent(getActivity(), LoginActivity.class));
            return;
        }
        // Read once up front and used only by positions 4 and 5, which need agent status.
        boolean isAgent = PreferencesHelper.getBoolean(getContext(), "isAgent");
        // Positions follow the grid order built in initFunction: 0 repayment plan, 1 agent, 2
        // loan, 3 credit card.
        switch (position) {
            case 0:
                goRepayPlan();
                break;
            case 1:
                goUpdateAgent();
                break;
            case 2:
                goApplyLoan();
                break;
            case 3:
                goApplyCreditCards();
                break;
            case 4:
                if (isAgent) {
                    startActivity(new Intent(getActivity(), DataStatisticsActivity.class));
                } else {
                    ToastUtils.info(getContext(), getResString(R.string.no_permission));
                }
                break;
            case 5:
                if (isAgent) {
                    startActivity(new Intent(getActivity(), MyAgentActivity.class));
                } else {
                    ToastUtils.info(getContext(), getResString(R.string.no_permission));
                }
                break;
        }
    }


    private void goUpdateAgent() {
        // Becoming an agent needs both the stored deposit-card flag and an active credit state;
        // otherwise CreditUtils.checkCredit handles the missing step.
        if (PreferencesHelper.getBoolean(getActivity(), "isDepositCard")
                && CreditUtils.isActive(getActivity())) {
            startActivity(new Intent(getActivity(), BecomeAgentActivity.class));
        } else {
            CreditUtils.checkCredit(getActivity());
        }
    }

    private void goApplyCreditCards() {
        Intent intent = new Intent(getContext(), H5UrlPageActivity.class);
        // Opens the card application page in the in-app web activity, with its title passed as an
        // extra.
        intent.putExtra("url", "https://cards.example/apply/banklist/sign/SIGN_PLACEHOLDER/extra/EXTRA_PLACEHOLDER");
        intent.putExtra("title", "信用卡申请");
        startActivity(intent);
    }

    private void goApplyLoan() {
        Intent intent = new Intent();
        // ACTION_VIEW hands the loan URL to an outside app, such as a browser, instead of showing
        // it in-app.
        intent.setAction(Intent.ACTION_VIEW);
        Uri uri = Uri.parse("http://loans.example/register/xianjin?channel_id=55&tdsourcetag=s_pcqq_aiomsg");
        intent.setData(uri);
        startActivity(intent);
    }

    private void goRepayPlan() {
        // Requires the stored credit-card flag and an active credit state. The plan screen is
        // started from the activity with request code 0, so its result returns to the activity.
        if (PreferencesHelper.getBoolean(getContext(), "isCreditCard") && CreditUtils.isActive(getContext())) {
            getActivity().startActivityForResult(new Intent(getActivity(), AddRepayPlanActivity.class), 0);
        } else {
            CreditUtils.checkCredit(getActivity());
        }
    }

    @Event(value = R.id.rsb_calculate, type = RangeSeekBar.OnProgressChangeListener.class)
    private void onProgressChange(String num) {
        double service;
        double progress = Double.parseDouble(num);
        DecimalFormat df = new DecimalFormat("#0.00");

        // Uses the VIP rate: a progress of 2000 with rate 0.005 gives "10.00", written to both
        // service labels.
        service = progress * vipFeeRate;
        String serViceMoney = df.format(service);
        tv_service_money1.setText(serViceMoney);
        tv_service_money2.setText(serViceMoney);
        tv_plan_money.setText(df.format(progress));
    }

    /**
     * Computes (num + 0.5 + otherService) / (1 - vipFee/minAmount), truncates it to 2 decimals,
     * then subtracts num and otherService.
     */
    private String calculateService(double num, double otherService) {
        String temp;
        // Zero skips the BigDecimal math and returns a fixed "0.00".
        if (num == 0) {
            temp = "0.00";
        } else {
            BigDecimal consult = new BigDecimal(num);
            // Example: num 1000, otherService 0, vipFee 5, minAmount 1000 gives 1000.5/0.995 =
            // 1005.527…, rounded down to 1005.52, which leaves "5.52".
            temp = consult.add(new BigDecimal(0.5)).add(new BigDecimal(otherService))
                    .divide(new BigDecimal(1).subtract(new BigDecimal(vipFee).divide(new BigDecimal(minAmount))), 2, RoundingMode.DOWN)
                    .subtract(new BigDecimal(num))
                    .subtract(new BigDecimal(otherService)).toString();
        }
        return temp;
    }

    @Event(value = R.id.fvp_advertisement, type = FixedViewPager.OnItemClickedListener.class)
    private void onAdvertisementItemClicked(View view, int position) {
        if (MyApp.VERSION) {
            ((MainActivity) getActivity()).getNewVersion();
            return;
        }
        switch (carousels.get(position).getAdUrl()) {
            case "1":
                String memberId = PreferencesHelper.getString(getContext(), "member_id");
                if (memberId.equals("")) {
                    ToastUtils.info(getContext(), getResString(R.string.please_login_first));
                    startActivity(new Intent(getActivity(), LoginActivity.class));
                    return;
                }
                goRepayPlan();
                break;
            case "2":
                goApplyLoan();
                break;
            case "3":
                goApplyCreditCards();
                break;
            case "4":
                String memberId1 = PreferencesHelper.getString(getContext(), "member_id");
                if (memberId1.equals("")) {
                    ToastUtils.info(getContext(), getResString(R.string.please_login_first));
                    startActivity(new Intent(getActivity(), LoginActivity.class));
                    return;
                }
                goUpdateAgent();
                break;
            default:
                break;
        }
    }
}

/*
 * Shows four line charts of one month's statistics, each comparing two series, for the agent, year
 * and month passed as intent extras. Setup starts two independent POST requests, one for user
 * counts and one for bill data. Each callback first receives the raw JSON, reads the month's day
 * count and sizes its arrays. It then receives the parsed list, writes each item's values into the
 * slot for its day, and hands the arrays to LineChartCreator. The user request fills one chart and
 * the bill request fills the other three, while a random-data method can draw the same four charts
 * without the network.
 */
package com.torvidex.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;

import com.github.mikephil.charting.charts.LineChart;
import com.torvidex.base.TitleActivity;
import com.torvidex.config.UrlContant;
import com.torvidex.bean.StatisticBill;
import com.torvidex.bean.StatisticsUser;
import com.torvidex.http.HttpRequester;
import com.torvidex.http.JsonCreator;
import com.torvidex.utils.LineChartCreator;
import com.torvidex.zhidaipay.R;

import java.util.List;
import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.view.annotation.ViewInject;

/**
 * 图表统计
 */
public class StatisticsChartActivity extends TitleActivity {
    /**
     * Bound by view injection; the user chart is drawn by getUserData, the other three by
     * getBillData, and all four by getOfflineData.
     */
    @ViewInject(R.id.lc_user_chart)
    private LineChart lc_user_chart;
    @ViewInject(R.id.lc_bill_chart)
    private LineChart lc_bill_chart;
    @ViewInject(R.id.lc_success_chart)
    private LineChart lc_success_chart;
    @ViewInject(R.id.lc_failure_chart)
    private LineChart lc_failure_chart;

    @Override
    protected int onContentViewCreated() {
        return R.layout.activity_statistics_chart;
    }

    @Override
    protected String onInitTitle() {
        return getResString(R.string.statistics_chart);
    }

    @Override
    protected void onInitContentData(@Nullable Bundle savedInstanceState) {
        // Each request draws only its own charts, so the user chart does not depend on the bill
        // request and the other way round.
        getUserData();
        getBillData();
    }

    /**
     * Builds 30-point random series for all four charts with the same titles and labels as the
     * network callbacks; bill amounts fall in 0 to 9999 and counts in 0 to 49, since nextInt's
     * bound is exclusive.
     */
    private void getOfflineData() {//用于加载离线数据
        int count = 30;
        float[] userData1 = new float[count];
        float[] userData2 = new float[count];
        float[] billData1 = new float[count];
        float[] billData2 = new float[count];
        float[] successData1 = new float[count];
        float[] successData2 = new float[count];
        float[] failureData1 = new float[count];
        float[] failureData2 = new float[count];
        Random random = new Random();
        for (int i = 0; i < count; i++) {
            userData1[i] = random.nextInt(50);
            userData2[i] = random.nextInt(50);
            failureData1[i] = random.nextInt(50);
            failureData2[i] = random.nextInt(50);
            successData1[i] = random.nextInt(50);
            successData2[i] = random.nextInt(50);
            billData1[i] = random.nextInt(10000);
            billData2[i] = random.nextInt(10000);
        }

        // Each chart gets a new LineChartCreator, a title, then two labelled series of equal
        // length.
        LineChartCreator userUtil = new LineChartCreator(lc_user_chart);
        userUtil.setTitle(getResString(R.string.statistics_user));
        userUtil.setData(getResString(R.string.number_normal_user), userData1, getResString(R.string.number_vip_user), userData2);

        LineChartCreator billUtil = new LineChartCreator(lc_bill_chart);
        billUtil.setTitle(getResString(R.string.statistics_bill));
        billUtil.setData(getResString(R.string.number_normal_bill), billData1, getResString(R.string.number_vip_bill), billData2);

        LineChartCreator successUtil = new LineChartCreator(lc_success_chart);
        successUtil.setTitle(getResString(R.string.statistics_repay_success));
        successUtil.setData(getResString(R.string.number_normal_success), successData1, getResString(R.string.number_vip_success), successData2);

        LineChartCreator failureUtil = new LineChartCreator(lc_failure_chart);
        failureUtil.setTitle(getResString(R.string.statistics_repay_fail));
        failureUtil.setData(getResString(R.string.number_normal_fail), failureData1, getResString(R.string.number_vip_fail), failureData2);
    }

    private void getUserData() {
        // getStringExtra returns null for any of the three keys that the launching intent did not
        // set.
        String agent_id = getIntent().getStringExtra("agent_id");
        String year = getIntent().getStringExtra("year");
        String month = getIntent().getStringExtra("month");
        JsonCreator jsonCreator = new JsonCreator(UrlContant.statistics_user);
        jsonCreator.put("agent_id", agent_id);
        jsonCreator.put("year", year);
        jsonCreator.put("month", month);
        // The anonymous callback keeps the day count and arrays as its own fields, so they are
        // shared only between its onJsonResponse and onSuccess.
        HttpRequester.post(this, jsonCreator, true, false, StatisticsUser.class, new HttpRequester.SuperHttpCallback<List<StatisticsUser>>() {
            // day and the arrays stay 0 and null until onJsonResponse parses "day"; onSuccess
            // indexes the arrays and so relies on that having run first.
            private int day;
            private float[] userData1;
            private float[] userData2;

            @Override
            public void onSuccess(List<StatisticsUser> list) {
                // Sets every day to 0 so any day missing from the list plots as zero.
                for (int i = 0; i < day; i++) {
                    userData1[i] = 0;
                    userData2[i] = 0;
                }
                // createDay is 1-based, so day 1 goes to index 0: with day = 30, an item for day 5
                // with grade-1 count 12 sets userData1[4] to 12. If two items share a day, the
                // later one wins.
                for (int i = 0; i < list.size(); i++) {
                    int d = list.get(i).getCreateDay();
                    userData1[d - 1] = list.get(i).getGrade1Number();
                    userData2[d - 1] = list.get(i).getGrade2Number();
                }
                LineChartCreator chartCreator = new LineChartCreator(lc_user_chart);
                chartCreator.setTitle(getResString(R.string.statistics_user));
                chartCreator.setData(getResString(R.string.number_normal_user), userData1, getResString(R.string.number_vip_user), userData2);
            }

            @Override
            public void onJsonResponse(JSONObject json) {
                try {
                    // The response's "day" field sets the length of both series, one point per
                    // day. On a JSONException the trace is printed and the arrays stay as they
                    // were, null if never set.
                    day = json.getInt("day");
                    userData1 = new float[day];
                    userData2 = new float[day];
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int errorCode) {

            }
        });
    }

    private void getBillData() {
        String agent_id = getIntent().getStringExtra("agent_id");
        String year = getIntent().getStringExtra("year");
        String month = getIntent().getStringExtra("month");
        JsonCreator jsonCreator = new JsonCreator(UrlContant.statistics_bill);
        jsonCreator.put("agent_id", agent_id);
        jsonCreator.put("year", year);
        jsonCreator.put("month", month);
        // Works like the user callback, but one list supplies six arrays for three charts.
        HttpRequester.post(this, jsonCreator, true, false, StatisticBill.class, new HttpRequester.SuperHttpCallback<List<StatisticBill>>() {
            private int day;
            private float[] billData1;
            private float[] billData2;
            private float[] failureData1;
            private float[] failureData2;
            private float[] successData1;
            private float[] successData2;

            @Override
            public void onSuccess(List<StatisticBill> list) {
                // Zeroes all six series so days absent from the list plot as zero on every chart.
                for (int i = 0; i < day; i++) {
                    billData1[i] = 0;
                    billData2[i] = 0;
                    failureData1[i] = 0;
                    failureData2[i] = 0;
                    successData1[i] = 0;
                    successData2[i] = 0;
                }
                // Each item fills the same day index in all six arrays: money amounts for the bill
                // chart, success and failure counts for the other two. d - 1 maps day 1 to index
                // 0.
                for (int i = 0; i < list.size(); i++) {
                    int d = list.get(i).getCreateDay();
                    billData1[d - 1] = list.get(i).getGrade1Money();
                    billData2[d - 1] = list.get(i).getGrade2Money();
                    failureData1[d - 1] = list.get(i).getBillFailGrade1Number();
                    failureData2[d - 1] = list.get(i).getBillFailGrade2Number();
                    successData1[d - 1] = list.get(i).getBillSuccessGrade1Number();
                    successData2[d - 1] = list.get(i).getBillSuccessGrade2Number();
                }
                LineChartCreator billUtil = new LineChartCreator(lc_bill_chart);
                billUtil.setTitle(getResString(R.string.statistics_bill));
                billUtil.setData(getResString(R.string.number_normal_bill), billData1, getResString(R.string.number_vip_bill), billData2);

                LineChartCreator successUtil = new LineChartCreator(lc_success_chart);
                successUtil.setTitle(getResString(R.string.statistics_repay_success));
                successUtil.setData(getResString(R.string.number_normal_success), successData1, getResString(R.string.number_vip_success), successData2);

                LineChartCreator failureUtil = new LineChartCreator(lc_failure_chart);
                failureUtil.setTitle(getResString(R.string.statistics_repay_fail));
                failureUtil.setData(getResString(R.string.number_normal_fail), failureData1, getResString(R.string.number_vip_fail), failureData2);
            }

            @Override
            public void onJsonResponse(JSONObject json) {
                try {
                    // One "day" value sizes all six arrays, so the three charts share a length.
                    day = json.getInt("day");
                    billData1 = new float[day];
                    billData2 = new float[day];
                    failureData1 = new float[day];
                    failureData2 = new float[day];
                    successData1 = new float[day];
                    successData2 = new float[day];
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int errorCode) {

            }
        });
    }
}

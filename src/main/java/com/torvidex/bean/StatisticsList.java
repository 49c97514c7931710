/*
 * One month of statistics for an agent, with the year, month and agent id as strings and getters
 * only.
 */
package com.torvidex.bean;

import java.io.Serializable;

/**
 * 数据统计的一个月：年、月和代理 id
 */
public class StatisticsList implements Serializable {
    private String year;
    private String month;
    private String agentId;

    public String getYear() {
        return year;
    }

    public String getMonth() {
        return month;
    }

    public String getAgentId() {
        return agentId;
    }
}

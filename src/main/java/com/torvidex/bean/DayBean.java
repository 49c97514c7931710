package com.torvidex.bean;

/**
 * One day's income of a month; the server sends day and amount, the year and month are set by the
 * screen that asked for them.
 */
public class DayBean {

    /**
     * Not sent by the server; year and month stay null until the requesting screen calls setYear
     * and setMonth.
     */
    private String year;
    private String month;
    private String day;
    private String amount;

    public String getYear() {
        return year;
    }

    public void setYear(String year) {
        this.year = year;
    }

    public String getMonth() {
        return month;
    }

    public void setMonth(String month) {
        this.month = month;
    }

    public String getDay() {
        return day;
    }

    public String getAmount() {
        return amount;
    }
}

/*
 * Serializable record of counts for one creation date, a total plus three grade-indexed counts,
 * each a plain field behind a getter and setter, with one derived getter that reads the day of
 * month out of the date text.
 */
package com.torvidex.bean;

import java.io.Serializable;

public class StatisticsUser implements Serializable {
    private String createDate;
    private int allNumber;
    private int grade0Number;
    private int grade1Number;
    private int grade2Number;

    /**
     * Keeps the text before the first space, splits it on dashes and parses the third piece, so a
     * date part ending in "-07" gives 7; a null date, fewer than two dashes or non-digit text in
     * that piece throws instead of returning.
     */
    public int getCreateDay() {
        String[] dateTime = createDate.split(" ")[0].split("-");
        return Integer.parseInt(dateTime[2]);
    }

    public String getCreateDate() {
        return createDate;
    }

    public void setCreateDate(String createDate) {
        this.createDate = createDate;
    }

    public int getAllNumber() {
        return allNumber;
    }

    public void setAllNumber(int allNumber) {
        this.allNumber = allNumber;
    }

    public int getGrade0Number() {
        return grade0Number;
    }

    public void setGrade0Number(int grade0Number) {
        this.grade0Number = grade0Number;
    }

    public int getGrade1Number() {
        return grade1Number;
    }

    public void setGrade1Number(int grade1Number) {
        this.grade1Number = grade1Number;
    }

    public int getGrade2Number() {
        return grade2Number;
    }

    public void setGrade2Number(int grade2Number) {
        this.grade2Number = grade2Number;
    }
}

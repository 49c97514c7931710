package com.torvidex.bean;

/**
 * An entry of the home carousel (/app/carousel) or of the scrolling notices (/app/marquee):
 * adPath is the picture's path on the server, adUrl the feature a carousel picture opens
 * ("1" plans, "2" loan, "3" credit card, "4" agent), title and adCont a notice's text.
 */
public class Advert {
    private String adPath;
    /**
     * A feature code kept as text ("1" to "4"), so compare it with equals, not as a number.
     */
    private String adUrl;
    private String title;
    private String adCont;

    public String getAdPath() {
        return adPath;
    }

    public String getAdUrl() {
        return adUrl;
    }

    public String getTitle() {
        return title;
    }

    public String getAdCont() {
        return adCont;
    }
}

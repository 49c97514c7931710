/*
 * Holds one frequently asked question: its title and its answer as HTML, both read-only.
 */
package com.torvidex.bean;

import java.io.Serializable;

/**
 * 常见问题：标题和 HTML 内容
 */
public class CommonProblems implements Serializable {
    private String title;
    private String content;

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }
}

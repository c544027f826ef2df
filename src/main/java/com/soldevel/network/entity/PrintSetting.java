package com.soldevel.network.entity;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * A receipt footer line. fontSize 1 is double height, 2 double height and width; gravity CENTER or RIGHT, else left.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class PrintSetting {
    private String content;
    private int fontSize;
    private String gravity;

    public String getContent() {
        return content;
    }

    public int getFontSize() {
        return fontSize;
    }

    public String getGravity() {
        return gravity;
    }
}

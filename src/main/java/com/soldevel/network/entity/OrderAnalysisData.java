/*
 * Three strings with getters and setters, one per text of a report cell, each null until set. The
 * Jackson annotation also lets it be parsed from JSON that carries extra fields.
 */
package com.soldevel.network.entity;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * A cell of the GRID report, built by the app from OrderAnalysisResult.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class OrderAnalysisData {
    private String title;
    private String content;
    private String desc;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }
}

package com.soldevel.network.entity;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * An uploaded file, handed on to the web page.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class Accessory {
    private String name;
    private String url;

    public String getName() {
        return name;
    }

    public String getUrl() {
        return url;
    }
}

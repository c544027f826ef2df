package com.soldevel.network.entity;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * The print settings; value holds the footer lines as a JSON array of PrintSetting.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class PrintSettingResult {
    private String value;

    public String getValue() {
        return value;
    }
}

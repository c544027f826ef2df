/*
 * Reads the customer form of address from the settings JSON; it is null when absent, and unknown
 * properties are ignored.
 */
package com.soldevel.network.entity;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class SettingResult {
    // 客户的称呼，替换文案中的{customerName}
    private String customerName;

    public String getCustomerName() {
        return customerName;
    }
}

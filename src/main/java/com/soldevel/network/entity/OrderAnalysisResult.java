/*
 * Mirrors the GRID report JSON: money values and ratios arrive as Strings and pass through as the
 * server formatted them, while counts are ints that read 0 when absent. It has getters only, so
 * its values come from parsing, and unknown properties are skipped.
 */
package com.soldevel.network.entity;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * The GRID report: totals of the period, and ratios to the period before it (e.g. "+12.50%").
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class OrderAnalysisResult {
    // 销售额
    private String amount;
    // 客户数量
    private int totalCustomer;
    // 成交客户数
    private int buyerCustomerCount;
    // 单客成交
    private String avPerCustomerTrans;
    // 新增客户数量
    private int newCustomerCount;
    /**
     * Separate from newCustomerCount: each JSON name maps to its own field and getter.
     */
    private int newCustomerCounts;
    // 开户数
    private int orderCustomerCounts;
    // 开户金额
    private String orderAmount;
    // 提成额
    private String royaltyAmount;
    // 辅导新增
    private int totalNewCustomerCounts;
    // 辅导提成
    private String totalRoyaltyAmount;
    // 环比
    private String amountRatio;
    /**
     * These ratio strings, like amountRatio, are kept ready to show and are not parsed here.
     */
    private String buyerCustomerRatio;
    private String avPCustomerTransRatio;
    private String newCustomerRatio;

    /**
     * Returned as a String with no number parsing, so a null or oddly formatted value passes
     * through unchanged.
     */
    public String getAmount() {
        return amount;
    }

    public int getTotalCustomer() {
        return totalCustomer;
    }

    public int getBuyerCustomerCount() {
        return buyerCustomerCount;
    }

    public String getAvPerCustomerTrans() {
        return avPerCustomerTrans;
    }

    public int getNewCustomerCount() {
        return newCustomerCount;
    }

    public int getNewCustomerCounts() {
        return newCustomerCounts;
    }

    public int getOrderCustomerCounts() {
        return orderCustomerCounts;
    }

    public String getOrderAmount() {
        return orderAmount;
    }

    public String getRoyaltyAmount() {
        return royaltyAmount;
    }

    public int getTotalNewCustomerCounts() {
        return totalNewCustomerCounts;
    }

    public String getTotalRoyaltyAmount() {
        return totalRoyaltyAmount;
    }

    public String getAmountRatio() {
        return amountRatio;
    }

    public String getBuyerCustomerRatio() {
        return buyerCustomerRatio;
    }

    public String getAvPCustomerTransRatio() {
        return avPCustomerTransRatio;
    }

    public String getNewCustomerRatio() {
        return newCustomerRatio;
    }
}

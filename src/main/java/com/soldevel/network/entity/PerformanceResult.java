/*
 * Holds the day's order count, order money and customer count as read from JSON, plus four
 * permission flags that the app sets afterwards. The flags are boxed Booleans so they can stay
 * null; the setters take a primitive, so once set, a flag is true or false and can't return to
 * null.
 */
package com.soldevel.network.entity;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.math.BigDecimal;

/**
 * Today's figures of the performance card. The right-code flags are set by the app; null means
 * allowed.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class PerformanceResult {
    private int orderCount;
    private BigDecimal orderMoney;
    private int customerCount;
    /**
     * Read through isHasRightCode(): unboxing a null return into a boolean throws
     * NullPointerException, so null must be handled before use.
     */
    private Boolean hasRightCode;
    private Boolean hasOrderRightCode;
    private Boolean hasMoneyRightCode;
    private Boolean hasCustomerRightCode;

    public int getOrderCount() {
        return orderCount;
    }

    public BigDecimal getOrderMoney() {
        return orderMoney;
    }

    public int getCustomerCount() {
        return customerCount;
    }

    public Boolean isHasRightCode() {
        return hasRightCode;
    }

    public void setHasRightCode(boolean hasRightCode) {
        this.hasRightCode = hasRightCode;
    }

    public Boolean isHasOrderRightCode() {
        return hasOrderRightCode;
    }

    public void setHasOrderRightCode(boolean hasOrderRightCode) {
        this.hasOrderRightCode = hasOrderRightCode;
    }

    public Boolean isHasMoneyRightCode() {
        return hasMoneyRightCode;
    }

    public void setHasMoneyRightCode(boolean hasMoneyRightCode) {
        this.hasMoneyRightCode = hasMoneyRightCode;
    }

    public Boolean isHasCustomerRightCode() {
        return hasCustomerRightCode;
    }

    public void setHasCustomerRightCode(boolean hasCustomerRightCode) {
        this.hasCustomerRightCode = hasCustomerRightCode;
    }

    /**
     * Covers every field: the app compares two results by this text.
     */
    @Override
    public String toString() {
        // BigDecimal prints its scale, so an orderMoney of 1.0 and one of 1.00 give different text
        // and the two results count as different.
        return "PerformanceResult{" +
                "orderCount=" + orderCount +
                ", orderMoney=" + orderMoney +
                ", customerCount=" + customerCount +
                ", hasRightCode=" + hasRightCode +
                ", hasOrderRightCode=" + hasOrderRightCode +
                ", hasMoneyRightCode=" + hasMoneyRightCode +
                ", hasCustomerRightCode=" + hasCustomerRightCode +
                '}';
    }
}

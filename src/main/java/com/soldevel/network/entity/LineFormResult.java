/*
 * Holds one point of the LINE report as Jackson reads it from JSON, with unknown properties
 * skipped. It has getters only, so the values come from parsing alone.
 */
package com.soldevel.network.entity;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.math.BigDecimal;

/**
 * A LINE report point: one day's revenue, in total and split into customers and members.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class LineFormResult {
    private String dateLabel;
    /**
     * BigDecimal keeps the money values exact, so sums and displays avoid the rounding errors of
     * double.
     */
    private BigDecimal totalRevenue;
    private BigDecimal customerRevenue;
    private BigDecimal memberRevenue;
    private BigDecimal amount;

    public String getDateLabel() {
        return dateLabel;
    }

    public BigDecimal getTotalRevenue() {
        return totalRevenue;
    }

    public BigDecimal getCustomerRevenue() {
        return customerRevenue;
    }

    public BigDecimal getMemberRevenue() {
        return memberRevenue;
    }

    public BigDecimal getAmount() {
        return amount;
    }
}

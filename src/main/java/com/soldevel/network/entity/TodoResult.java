/*
 * Four to-do counters read from JSON, one per order stage: order audit, financial audit, stock out
 * and delivery. They are primitive ints, so a missing counter reads as 0, the same as a real zero.
 */
package com.soldevel.network.entity;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * Order counts per to-do status.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class TodoResult {
    private int pendingOrderAudit;
    private int pendingFinancialAudit;
    private int pendingStockOut;
    private int pendingDelivery;

    public int getPendingOrderAudit() {
        return pendingOrderAudit;
    }

    public int getPendingFinancialAudit() {
        return pendingFinancialAudit;
    }

    public int getPendingStockOut() {
        return pendingStockOut;
    }

    public int getPendingDelivery() {
        return pendingDelivery;
    }
}

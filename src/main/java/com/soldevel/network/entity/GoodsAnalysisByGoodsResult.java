/*
 * Jackson model of one goods row; every field, amount included, stays a string as sent and is null
 * when missing, while unknown fields are ignored.
 */
package com.soldevel.network.entity;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * A LIST report row: goods ranked by amount.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class GoodsAnalysisByGoodsResult {
    private String productName;
    private String imgUrl;
    // 规格
    private String scale;
    /**
     * Kept as text, so formatting and any number parsing are left to the code that shows it.
     */
    private String amount;

    public String getProductName() {
        return productName;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public String getScale() {
        return scale;
    }

    public String getAmount() {
        return amount;
    }
}

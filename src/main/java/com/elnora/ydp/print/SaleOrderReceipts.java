/*
 * Holds one retail sale receipt parsed from JSON, with sale lines in OrderDetail and payments in
 * OrderPayDetail. Each class ignores keys it does not know. Only footer can change after parsing;
 * everything else is read through getters. Missing primitives read as 0 or false, so an absent
 * type prints as a sale. Missing lists stay null.
 */
package com.elnora.ydp.print;

import com.soldevel.network.entity.PrintSetting;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.List;

/**
 * A retail sale receipt as the web page sends it for printing (DebugActivity.orderJson is a sample).
 * Money values are strings, createTime is in epoch milliseconds; type 0 is a sale, 1 a return.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class SaleOrderReceipts {
    /**
     * This is 0 when the JSON omits it, which is the sale case.
     */
    private int type;
    private String title;
    private String sellerName;
    private String createName;
    private String orderNum;
    /**
     * Stays 0 when the key is absent.
     */
    private long createTime;
    /**
     * This is text, like the money fields, and is printed as given.
     */
    private String productSum;
    private String originalAmount;
    private String discountAmount;
    private String couponAmount;
    /**
     * The part of the total paid with points, next to the discount and coupon amounts.
     */
    private String pointAmount;
    private String orderAmount;
    private String buyerName;
    private String buyerPhone;
    private String remark;
    private List<OrderDetail> orderDetails;
    /**
     * One entry per payment. A sale split between, say, cash and card has two.
     */
    private List<OrderPayDetail> orderPayDetails;
    private List<PrintSetting> footer;

    public int getType() {
        return type;
    }

    public String getTitle() {
        return title;
    }

    public String getSellerName() {
        return sellerName;
    }

    public String getCreateName() {
        return createName;
    }

    public String getOrderNum() {
        return orderNum;
    }

    public long getCreateTime() {
        return createTime;
    }

    public String getProductSum() {
        return productSum;
    }

    public String getOriginalAmount() {
        return originalAmount;
    }

    public String getDiscountAmount() {
        return discountAmount;
    }

    public String getCouponAmount() {
        return couponAmount;
    }

    public String getPointAmount() {
        return pointAmount;
    }

    public String getOrderAmount() {
        return orderAmount;
    }

    public String getBuyerName() {
        return buyerName;
    }

    public String getBuyerPhone() {
        return buyerPhone;
    }

    public String getRemark() {
        return remark;
    }

    public List<OrderDetail> getOrderDetails() {
        return orderDetails;
    }

    public List<OrderPayDetail> getOrderPayDetails() {
        return orderPayDetails;
    }

    public List<PrintSetting> getFooter() {
        return footer;
    }

    /**
     * The footer lines come from the print settings, not from the receipt JSON.
     */
    public void setFooter(List<PrintSetting> footer) {
        this.footer = footer;
    }

    /**
     * One sale line; count is kept as the text the JSON gives.
     */
    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class OrderDetail {
        private String productName;
        private String productSpec;
        private String productBarcode;
        /**
         * Kept as text, unlike CustomerOrderReceipts, where count is a BigDecimal. A value like
         * "1.50" prints unchanged.
         */
        private String count;
        private String price;
        /**
         * Held next to price, so a line can show both the original price and the price charged.
         */
        private String originalPrice;
        private String amount;
        private String remark;
        /**
         * Reads as false when the key is missing.
         */
        private boolean isGift;

        public String getProductName() {
            return productName;
        }

        public String getProductSpec() {
            return productSpec;
        }

        public String getProductBarcode() {
            return productBarcode;
        }

        public String getCount() {
            return count;
        }

        public String getPrice() {
            return price;
        }

        public String getOriginalPrice() {
            return originalPrice;
        }

        public String getAmount() {
            return amount;
        }

        public String getRemark() {
            return remark;
        }

        /**
         * The bean name isIsGift gives the property "isGift", which matches the key and the field.
         */
        public boolean isIsGift() {
            return isGift;
        }
    }

    /**
     * One payment; oddAmount is the change of a cash payment.
     */
    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class OrderPayDetail {
        private String payment;
        private String paymentName;
        private String payAmount;
        /**
         * For example, paying 100 on a total of 87 gives an oddAmount of 13.
         */
        private String oddAmount;
        /**
         * These trade references are null when the payment method sends none.
         */
        private String relateTradeNum;
        private String platformOrderNum;
        /**
         * Used on return receipts, where type is 1.
         */
        private String refundWay;

        public String getPayment() {
            return payment;
        }

        public String getPaymentName() {
            return paymentName;
        }

        public String getPayAmount() {
            return payAmount;
        }

        public String getOddAmount() {
            return oddAmount;
        }

        public String getRelateTradeNum() {
            return relateTradeNum;
        }

        public String getPlatformOrderNum() {
            return platformOrderNum;
        }

        public String getRefundWay() {
            return refundWay;
        }
    }
}

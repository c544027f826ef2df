/*
 * Holds one customer order receipt as Jackson reads it from JSON. Unknown keys are ignored at
 * every level. OrderDetail carries the item lines and Express carries the logistics. footer is the
 * only field with a setter, and it is filled after parsing. A missing int or long reads as 0, so a
 * receipt without a type prints as an order and a missing time is the epoch. A missing list stays
 * null.
 */
package com.elnora.ydp.print;

import com.soldevel.network.entity.PrintSetting;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.math.BigDecimal;
import java.util.List;

/**
 * A customer order receipt as the web page sends it for printing. Money values are strings,
 * createTime is in epoch milliseconds; type 0 is an order, 1 a return, 2 a stock-out, 3 a delivery.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class CustomerOrderReceipts {
    /**
     * This is 0 when the JSON omits it, which is the order case.
     */
    private int type;
    private String title;
    private String createName;
    private String customerName;
    private String orderNum;
    /**
     * Stays 0 when the key is absent.
     */
    private long createTime;
    private String deliveryMethodName;
    private String contactName;
    private String contactPhone;
    private String deliveryAddress;
    /**
     * Amounts are kept as the text sent, so "12.50" prints with its trailing zero and is never
     * rounded.
     */
    private String originalAmount;
    private String discountAmount;
    private String couponAmount;
    private String freight;
    private String orderAmount;
    private String remark;
    /**
     * Null when the JSON has no details array, so readers check it before looping.
     */
    private List<OrderDetail> orderDetails;
    /**
     * Null for an order sent without logistics.
     */
    private Express express;
    private List<PrintSetting> footer;

    public int getType() {
        return type;
    }

    public String getTitle() {
        return title;
    }

    public String getCreateName() {
        return createName;
    }

    public String getCustomerName() {
        return customerName;
    }

    public String getOrderNum() {
        return orderNum;
    }

    public long getCreateTime() {
        return createTime;
    }

    public String getDeliveryMethodName() {
        return deliveryMethodName;
    }

    public String getContactName() {
        return contactName;
    }

    public String getContactPhone() {
        return contactPhone;
    }

    public String getDeliveryAddress() {
        return deliveryAddress;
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

    public String getFreight() {
        return freight;
    }

    public String getOrderAmount() {
        return orderAmount;
    }

    public String getRemark() {
        return remark;
    }

    public List<OrderDetail> getOrderDetails() {
        return orderDetails;
    }

    public Express getExpress() {
        return express;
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
     * One order line; count is a number in the JSON.
     */
    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class OrderDetail {
        private String productName;
        private String productSpec;
        private String productUnit;
        /**
         * A BigDecimal keeps the scale sent, so 2.500 and 2.5 stay different. SaleOrderReceipts
         * keeps its count as text instead.
         */
        private BigDecimal count;
        private String price;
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

        public String getProductUnit() {
            return productUnit;
        }

        public BigDecimal getCount() {
            return count;
        }

        public String getPrice() {
            return price;
        }

        public String getAmount() {
            return amount;
        }

        public String getRemark() {
            return remark;
        }

        /**
         * The bean name isIsGift gives the property "isGift", which matches the JSON key and the
         * field.
         */
        public boolean isIsGift() {
            return isGift;
        }
    }

    /**
     * Logistics of the order; dispatchMethod 1 is the own fleet, anything else a courier.
     */
    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class Express {
        /**
         * This is 0 when missing, which by the rule above counts as a courier, not the own fleet.
         */
        private int dispatchMethod;
        private String driverName;
        private String plateNumber;
        private String expressCompany;
        /**
         * Set for courier deliveries, next to expressCompany.
         */
        private String expressNum;
        private String remark;

        public int getDispatchMethod() {
            return dispatchMethod;
        }

        public String getDriverName() {
            return driverName;
        }

        public String getPlateNumber() {
            return plateNumber;
        }

        public String getExpressCompany() {
            return expressCompany;
        }

        public String getExpressNum() {
            return expressNum;
        }

        public String getRemark() {
            return remark;
        }
    }
}

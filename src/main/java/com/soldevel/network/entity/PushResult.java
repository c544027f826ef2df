/*
 * A push message parsed from JSON: the title and content plus a nested Data of business ids, codes
 * and type numbers. Both classes are Serializable, so the message can be written into an Intent
 * and read back.
 */
package com.soldevel.network.entity;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;

/**
 * A push message; it travels in an Intent extra, so it and its data are Serializable.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class PushResult implements Serializable {
    /**
     * Fixed at 1 so that serialization doesn't fall back on a computed id, which changes whenever
     * the class changes.
     */
    private static final long serialVersionUID = 1L;
    private String title;
    private String content;
    private Data data;

    /**
     * The notification's title and text.
     */
    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }

    public Data getData() {
        return data;
    }

    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class Data implements Serializable {
        private static final long serialVersionUID = 1L;
        private String businessId;
        private String businessCode;
        /**
         * Boxed Integers: type and orderType are null when absent, not 0, and unboxing a null
         * throws.
         */
        private Integer type;
        private Integer orderType;
        private String hierarchyCode;

        public String getBusinessId() {
            return businessId;
        }

        public String getBusinessCode() {
            return businessCode;
        }

        public Integer getType() {
            return type;
        }

        public Integer getOrderType() {
            return orderType;
        }

        public String getHierarchyCode() {
            return hierarchyCode;
        }
    }
}

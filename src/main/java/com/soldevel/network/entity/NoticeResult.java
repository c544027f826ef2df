/*
 * Wraps the list of notices parsed from JSON; each ItemsBean has an id, a title and a type name,
 * and unknown properties are skipped at both levels.
 */
package com.soldevel.network.entity;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.List;

@JsonIgnoreProperties(ignoreUnknown = true)
public class NoticeResult {
    /**
     * Stays null when the JSON has no items field.
     */
    private List<ItemsBean> items;

    public List<ItemsBean> getItems() {
        return items;
    }

    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class ItemsBean {
        private long id;
        private String title;
        // 公告类型名称
        private String typeName;

        public long getId() {
            return id;
        }

        public String getTitle() {
            return title;
        }

        public String getTypeName() {
            return typeName;
        }
    }
}

/*
 * Jackson model of the home configuration: a list of modules, each with a type, an api address, a
 * link and a list of items. Unknown JSON fields are ignored at every level. filter, dateSegment
 * and rules are typed Object because their shape depends on the module, so Jackson binds them to
 * plain maps and lists, which can be converted, for example with ObjectMapper.convertValue, into
 * the nested bean types. After parsing, the setters let the app write back reportType, reportData,
 * nums, hasRightCode, list and custom date times.
 */
package com.soldevel.network.entity;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.List;

/**
 * The home page layout: one module per block (title, menu, card, notice, todo, tools, report).
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class ConfigResult {
    /**
     * Null when the JSON has no modules field.
     */
    private List<ModulesBean> modules;

    public List<ModulesBean> getModules() {
        return modules;
    }

    /**
     * Cloned once per report item, so a clone shares the list items with its original.
     */
    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class ModulesBean implements Cloneable {
        private String type;
        // LINE/GRID/PIE/LIST, set by the app for each report item
        private String reportType;
        private String api;
        private String link;
        private List<ListBean> list;
        // The last data shown, set by the app
        private Object reportData;

        /**
         * Object.clone is shallow, so every reference field is shared; setList on a clone replaces
         * only the clone's own list field.
         */
        @Override
        public Object clone() throws CloneNotSupportedException {
            return super.clone();
        }

        public String getType() {
            return type;
        }

        public void setType(String type) {
            this.type = type;
        }

        public String getReportType() {
            return reportType;
        }

        public void setReportType(String reportType) {
            this.reportType = reportType;
        }

        public String getApi() {
            return api;
        }

        public String getLink() {
            return link;
        }

        /**
         * Null when the module's JSON has no list.
         */
        public List<ListBean> getList() {
            return list;
        }

        public void setList(List<ListBean> list) {
            this.list = list;
        }

        public Object getReportData() {
            return reportData;
        }

        public void setReportData(Object reportData) {
            this.reportData = reportData;
        }

        @JsonIgnoreProperties(ignoreUnknown = true)
        public static class ListBean {
            private String id;
            private String type;
            private String name;
            private String link;
            private String iconUrl;
            private String api;
            // 权限码，多个以||分隔
            private String rightCode;
            // null counts as allowed
            private Boolean hasRightCode;
            private String key;
            private int nums;
            private String color;
            private Gradient gradient;
            // List<FilterBean>
            private Object filter;
            // List<ValuesBean>
            private Object dateSegment;
            // List<RulesBeanX> for the card, GridRules for a GRID report
            private Object rules;
            private PointBean point;

            public String getId() {
                return id;
            }

            public String getType() {
                return type;
            }

            public String getName() {
                return name;
            }

            public String getLink() {
                return link;
            }

            public String getIconUrl() {
                return iconUrl;
            }

            public String getApi() {
                return api;
            }

            public String getRightCode() {
                return rightCode;
            }

            /**
             * Returns the boxed value, so null is possible and unboxing it into a boolean throws.
             */
            public Boolean isHasRightCode() {
                return hasRightCode;
            }

            /**
             * Takes a primitive, so once set the field can no longer be null.
             */
            public void setHasRightCode(boolean hasRightCode) {
                this.hasRightCode = hasRightCode;
            }

            public String getKey() {
                return key;
            }

            /**
             * 0 when the JSON omits nums, until setNums overwrites it.
             */
            public int getNums() {
                return nums;
            }

            public void setNums(int nums) {
                this.nums = nums;
            }

            public String getColor() {
                return color;
            }

            public Gradient getGradient() {
                return gradient;
            }

            public Object getFilter() {
                return filter;
            }

            public Object getDateSegment() {
                return dateSegment;
            }

            public Object getRules() {
                return rules;
            }

            public PointBean getPoint() {
                return point;
            }

            @JsonIgnoreProperties(ignoreUnknown = true)
            public static class FilterBean {
                // "local": a choice re-plots the data already loaded
                private String type;
                /**
                 * Null when the filter's JSON gives no values.
                 */
                private List<ValuesBean> values;

                public String getType() {
                    return type;
                }

                public List<ValuesBean> getValues() {
                    return values;
                }
            }

            /**
             * A date segment or filter choice; value "-1" is a custom date range.
             */
            @JsonIgnoreProperties(ignoreUnknown = true)
            public static class ValuesBean {
                private String name;
                private String value;
                /**
                 * Both times are 0 when absent from the JSON; the setters let a custom range entry
                 * carry the times chosen for it.
                 */
                private long beginTime;
                private long endTime;

                public String getName() {
                    return name;
                }

                public String getValue() {
                    return value;
                }

                public long getBeginTime() {
                    return beginTime;
                }

                public void setBeginTime(long beginTime) {
                    this.beginTime = beginTime;
                }

                public long getEndTime() {
                    return endTime;
                }

                public void setEndTime(long endTime) {
                    this.endTime = endTime;
                }
            }

            @JsonIgnoreProperties(ignoreUnknown = true)
            public static class RulesBeanX {
                private String rightCode;
                private String key;

                public String getRightCode() {
                    return rightCode;
                }

                public String getKey() {
                    return key;
                }
            }

            @JsonIgnoreProperties(ignoreUnknown = true)
            public static class PointBean {
                // 金额前缀
                private String tip;

                public String getTip() {
                    return tip;
                }
            }

            /**
             * Each GridsBean keeps name, key, ratio and format as raw strings; none of them is
             * parsed here.
             */
            @JsonIgnoreProperties(ignoreUnknown = true)
            public static class GridRules {
                private List<GridsBean> grids;

                public List<GridsBean> getGrids() {
                    return grids;
                }

                @JsonIgnoreProperties(ignoreUnknown = true)
                public static class GridsBean {
                    private String name;
                    private String key;
                    private String ratio;
                    private String format;

                    public String getName() {
                        return name;
                    }

                    public String getKey() {
                        return key;
                    }

                    public String getRatio() {
                        return ratio;
                    }

                    public String getFormat() {
                        return format;
                    }
                }
            }

            /**
             * Two color strings kept as sent; either is null when the JSON omits it.
             */
            @JsonIgnoreProperties(ignoreUnknown = true)
            public static class Gradient {
                private String startColor;
                private String endColor;

                public String getStartColor() {
                    return startColor;
                }

                public String getEndColor() {
                    return endColor;
                }
            }
        }
    }
}

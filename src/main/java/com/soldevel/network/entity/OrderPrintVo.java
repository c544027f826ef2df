/*
 * Describes a print layout read from JSON by Jackson: a row-numbering flag plus ordered sections
 * for tips, barcode, title, header, a middle table with its own title rows, and footer. Text
 * sections hold TextType rows, each with content strings, an alignment, a font size and a
 * split-line flag. Table sections hold TableType rows whose cells may arrive under the key "item"
 * or "content". Every class here ignores JSON keys it does not declare, so extra fields from the
 * sender do not stop parsing, and a section missing from the JSON stays null.
 */
package com.soldevel.network.entity;

import com.fasterxml.jackson.annotation.JsonAlias;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;
import java.util.List;

@JsonIgnoreProperties(ignoreUnknown = true)
public class OrderPrintVo implements Serializable {
    /**
     * Fixed id for Java serialization; the nested classes declare none, so the JVM computes theirs
     * from each class's shape.
     */
    private static final long serialVersionUID = 1L;
    // 是否显示序号
    private boolean showNumber;
    // 提示内容
    private List<TextType> tips;
    // 条形码
    private List<TextType> barcode;
    // 标题
    private List<TextType> title;
    // 头部内容，每条内容为一行
    private List<TextType> header;
    // 中间列表的标题
    private List<TableType> middleTitle;
    // 中间列表内容行，每条内容为一行
    private List<TableType> middleList;
    // 尾部内容，每条内容为一行
    private List<TextType> footer;

    /**
     * Primitive flag, so a JSON payload without the key reads as false.
     */
    public boolean isShowNumber() {
        return showNumber;
    }

    public void setShowNumber(boolean showNumber) {
        this.showNumber = showNumber;
    }

    /**
     * The getters hand back the stored list itself and the setters keep the given list, so a
     * caller that edits it edits this object.
     */
    public List<TextType> getTips() {
        return tips;
    }

    public void setTips(List<TextType> tips) {
        this.tips = tips;
    }

    public List<TextType> getBarcode() {
        return barcode;
    }

    public void setBarcode(List<TextType> barcode) {
        this.barcode = barcode;
    }

    public List<TextType> getTitle() {
        return title;
    }

    public void setTitle(List<TextType> title) {
        this.title = title;
    }

    public List<TextType> getHeader() {
        return header;
    }

    public void setHeader(List<TextType> header) {
        this.header = header;
    }

    public List<TableType> getMiddleTitle() {
        return middleTitle;
    }

    public void setMiddleTitle(List<TableType> middleTitle) {
        this.middleTitle = middleTitle;
    }

    public List<TableType> getMiddleList() {
        return middleList;
    }

    public void setMiddleList(List<TableType> middleList) {
        this.middleList = middleList;
    }

    public List<TextType> getFooter() {
        return footer;
    }

    public void setFooter(List<TextType> footer) {
        this.footer = footer;
    }

    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class TableType implements Serializable {
        // 整条内容 (a middleTitle row may send its cells as "content", as the text rows do)
        @JsonAlias("content")
        private String[] item;
        /**
         * Has no note of its own; like every primitive flag here it is false when the key is
         * absent.
         */
        private boolean showLinefeed;
        // 备注信息
        private String remark;

        /**
         * Returns the stored array, so changing its elements changes the row in place.
         */
        public String[] getItem() {
            return item;
        }

        public void setItem(String[] item) {
            this.item = item;
        }

        public String getRemark() {
            return remark;
        }

        public void setRemark(String remark) {
            this.remark = remark;
        }

        public boolean isShowLinefeed() {
            return showLinefeed;
        }

        public void setShowLinefeed(boolean showLinefeed) {
            this.showLinefeed = showLinefeed;
        }
    }

    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class TextType implements Serializable {
        // 打印内容
        private String[] content;
        // 打印对齐方式
        private String gravity;
        // 字体大小
        private int fontSize;
        // 是否显示区分线，默认:false
        private boolean showSplit;

        public String[] getContent() {
            return content;
        }

        public void setContent(String[] content) {
            this.content = content;
        }

        public boolean isShowSplit() {
            return showSplit;
        }

        public void setShowSplit(boolean showSplit) {
            this.showSplit = showSplit;
        }

        public String getGravity() {
            return gravity;
        }

        public void setGravity(String gravity) {
            this.gravity = gravity;
        }

        public int getFontSize() {
            return fontSize;
        }

        public void setFontSize(int fontSize) {
            this.fontSize = fontSize;
        }
    }
}

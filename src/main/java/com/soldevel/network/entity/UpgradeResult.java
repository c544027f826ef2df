/*
 * Holds an upgrade-check answer read from JSON by Jackson: download location, package size,
 * version code and name, feature text, title, the numeric strategy, mode and network type, and an
 * allow flag. Keys the class does not declare are ignored. Times are kept as strings exactly as
 * received, and the numeric codes are stored without any check. toString renders every field for
 * logging.
 */
package com.soldevel.network.entity;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class UpgradeResult {
    //应用包下载路径
    private String apkUrl;
    //包大小
    private long fileSize;
    //创建时间
    private String createTime;
    //是否允许升级
    private boolean isAllowUpdate;
    //包更新时间
    private String modifyTime;
    //新内容
    private String newFeature;
    //标题
    private String title;
    //更新策略
    private int updateStrategy;
    //升级方式
    private int updateMode;
    //网络类型
    private int netType;
    //版本码
    private int versionCode;
    //版本名
    private String versionName;
    //主键ID
    private long id;

    public String getApkUrl() {
        return apkUrl;
    }

    public void setApkUrl(String apkUrl) {
        this.apkUrl = apkUrl;
    }

    public long getFileSize() {
        return fileSize;
    }

    public void setFileSize(long fileSize) {
        this.fileSize = fileSize;
    }

    public String getCreateTime() {
        return createTime;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public boolean isIsAllowUpdate() {
        return isAllowUpdate;
    }

    public void setIsAllowUpdate(boolean allowUpdate) {
        isAllowUpdate = allowUpdate;
    }

    public String getModifyTime() {
        return modifyTime;
    }

    public void setModifyTime(String modifyTime) {
        this.modifyTime = modifyTime;
    }

    public String getNewFeature() {
        return newFeature;
    }

    public void setNewFeature(String newFeature) {
        this.newFeature = newFeature;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public int getNetType() {
        return netType;
    }

    public void setNetType(int netType) {
        this.netType = netType;
    }

    public int getUpdateMode() {
        return updateMode;
    }

    public void setUpdateMode(int updateMode) {
        this.updateMode = updateMode;
    }

    public int getUpdateStrategy() {
        return updateStrategy;
    }

    public void setUpdateStrategy(int updateStrategy) {
        this.updateStrategy = updateStrategy;
    }

    public int getVersionCode() {
        return versionCode;
    }

    public void setVersionCode(int versionCode) {
        this.versionCode = versionCode;
    }

    public String getVersionName() {
        return versionName;
    }

    public void setVersionName(String versionName) {
        this.versionName = versionName;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    @Override
    public String toString() {
        // String fields are wrapped in single quotes, and a null string prints as 'null', so in
        // logs a missing value and the literal text "null" look the same.
        return "UpgradeResult{" +
                "apkUrl='" + apkUrl + '\'' +
                ", fileSize=" + fileSize +
                ", createTime='" + createTime + '\'' +
                ", isAllowUpdate=" + isAllowUpdate +
                ", modifyTime='" + modifyTime + '\'' +
                ", newFeature='" + newFeature + '\'' +
                ", title='" + title + '\'' +
                ", netType=" + netType +
                ", updateMode=" + updateMode +
                ", updateStrategy=" + updateStrategy +
                ", versionCode=" + versionCode +
                ", versionName='" + versionName + '\'' +
                ", id=" + id +
                '}';
    }
}

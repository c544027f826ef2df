/*
 * Holds an upgrade record with a wider field set than UpgradeResult: numeric timestamps, a string
 * mustUpdate, platform, corp and instance ids, an int brand flag, and several Object-typed fields
 * whose JSON shape is left open. Unlike UpgradeResult, it has no Jackson annotation and is not
 * Serializable, so the reading mapper's own configuration decides what happens to unknown keys.
 * Every member is a plain getter or setter over its field, with no checks or derived values.
 */
package com.soldevel.network.entity;

public class UpgradeResult2 {
    private long id;
    /**
     * A long here, while UpgradeResult keeps modifyTime and createTime as Strings, so code that
     * copies values between the two must convert them.
     */
    private long modifyTime;
    /**
     * A String rather than a boolean; nothing here parses it, so callers must compare its text
     * themselves.
     */
    private String mustUpdate;
    private String platform;
    private String title;
    private String newFeature;
    /**
     * Object-typed fields take whatever JSON value arrives: under Jackson's untyped mapping a
     * string stays a String, a number becomes a boxed number, an object becomes a Map, an array
     * becomes a List, and JSON null stays null.
     */
    private Object userName;
    private int versionCode;
    private String versionName;
    private String apkUrl;
    private int corpId;
    private long createTime;
    private int updateStrategy;
    private int updateMode;
    /**
     * An int, not a boolean; through getIsBrand and setIsBrand it maps to the bean property
     * "isBrand".
     */
    private int isBrand;
    private Object shortBundleVersion;
    /**
     * Object here but int in UpgradeResult, so the same key can hold any JSON type in this class.
     */
    private Object netType;
    private Object bundleVersion;
    private int instanceId;
    private Object imei;
    private Object systemVersion;
    /**
     * An int, so it cannot hold values above 2147483647, which UpgradeResult's long fileSize can.
     */
    private int fileSize;
    /**
     * Uses the same isIsAllowUpdate/setIsAllowUpdate naming as UpgradeResult, so both classes map
     * it to the JSON key "isAllowUpdate".
     */
    private boolean isAllowUpdate;

    public String getApkUrl() {
        return apkUrl;
    }

    public void setApkUrl(String apkUrl) {
        this.apkUrl = apkUrl;
    }

    public Object getBundleVersion() {
        return bundleVersion;
    }

    public void setBundleVersion(Object bundleVersion) {
        this.bundleVersion = bundleVersion;
    }

    public int getCorpId() {
        return corpId;
    }

    public void setCorpId(int corpId) {
        this.corpId = corpId;
    }

    public long getCreateTime() {
        return createTime;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public int getFileSize() {
        return fileSize;
    }

    public void setFileSize(int fileSize) {
        this.fileSize = fileSize;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public Object getImei() {
        return imei;
    }

    public void setImei(Object imei) {
        this.imei = imei;
    }

    public int getInstanceId() {
        return instanceId;
    }

    public void setInstanceId(int instanceId) {
        this.instanceId = instanceId;
    }

    public boolean isIsAllowUpdate() {
        return isAllowUpdate;
    }

    public void setIsAllowUpdate(boolean isAllowUpdate) {
        this.isAllowUpdate = isAllowUpdate;
    }

    public int getIsBrand() {
        return isBrand;
    }

    public void setIsBrand(int isBrand) {
        this.isBrand = isBrand;
    }

    public long getModifyTime() {
        return modifyTime;
    }

    public void setModifyTime(long modifyTime) {
        this.modifyTime = modifyTime;
    }

    public String getMustUpdate() {
        return mustUpdate;
    }

    public void setMustUpdate(String mustUpdate) {
        this.mustUpdate = mustUpdate;
    }

    public Object getNetType() {
        return netType;
    }

    public void setNetType(Object netType) {
        this.netType = netType;
    }

    public String getNewFeature() {
        return newFeature;
    }

    public void setNewFeature(String newFeature) {
        this.newFeature = newFeature;
    }

    public String getPlatform() {
        return platform;
    }

    public void setPlatform(String platform) {
        this.platform = platform;
    }

    public Object getShortBundleVersion() {
        return shortBundleVersion;
    }

    public void setShortBundleVersion(Object shortBundleVersion) {
        this.shortBundleVersion = shortBundleVersion;
    }

    public Object getSystemVersion() {
        return systemVersion;
    }

    public void setSystemVersion(Object systemVersion) {
        this.systemVersion = systemVersion;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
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

    public Object getUserName() {
        return userName;
    }

    public void setUserName(Object userName) {
        this.userName = userName;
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
}

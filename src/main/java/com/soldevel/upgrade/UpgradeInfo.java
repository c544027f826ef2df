package com.soldevel.upgrade;

/**
 * One available version, as the upgrade check reports it.
 */
public class UpgradeInfo {
    /**
     * upgradeType of a forced upgrade: its dialog can't be dismissed.
     */
    public static final int UPGRADE_TYPE_FORCE = 2;

    public String title;
    public String newFeature;
    public int upgradeType;
    public int versionCode;
    public String versionName;
    public String apkUrl;
    /**
     * In bytes.
     */
    public long fileSize;
}

/*
 * A mutable holder of ids, switches and privacy answers. Every setter returns this, so a caller
 * can chain calls such as new
 * AdapterInitConfig().setMediaId("7").setDebug(true).setCanUseLocation(true). No setter checks its
 * value. The privacy and device switches are plain fields that default to false and stay that way
 * until a setter turns them on. The identifiers and location stay null until set. An adapter that
 * reads this object later sees the values as they stand at that moment, not a copy taken at init.
 */
package com.tapsdk.tapad.group.adapter;

/**
 * Filled by the aggregation host with the media's ids and privacy switches, and read by each
 * adapter. Adapters may read it again after init, so a change made later is seen by them.
 */
public class AdapterInitConfig {
    /**
     * Kept as a String here, while TapAdConfig stores mediaId as a long.
     */
    private String mediaId;
    private String mediaName;
    private String mediaKey;
    private String tapClientId;
    /**
     * A long that stays 0 until setChannel is called.
     */
    private long channel;
    /**
     * An int with no range check. Its default is 0.
     */
    private int theme;
    private String data;
    private boolean debug;
    private boolean supportMultiProcess;
    private boolean allowShowNotify;
    /**
     * Kept as a raw int with no range check. Its default is 0.
     */
    private int directDownloadNetworkType;
    private boolean personalizedAdEnabled;
    /**
     * A boolean that defaults to false. The name is used as it stands.
     */
    private boolean soate;
    private boolean enableShake;
    /**
     * Independent of location: the flag can be false while a location is set, or true while
     * location is null. Nothing links the two.
     */
    private boolean canUseLocation;
    private AdapterLocation location;
    private boolean canUsePhoneState;
    /**
     * The imei and oaid strings stay null until a setter supplies them, and no check ties them to
     * canUsePhoneState.
     */
    private String imei;
    private String oaid;
    private boolean canUseAndroidId;
    private boolean canUseWifiState;
    private boolean canUseWriteExternal;
    /**
     * canGetInstallList and canUseRecordAudio are further switches that default to false until
     * set.
     */
    private boolean canGetInstallList;
    private boolean canUseRecordAudio;

    public String getMediaId() {
        return mediaId;
    }

    /**
     * Each setter overwrites the field and returns this. Calling one twice keeps only the last
     * value.
     */
    public AdapterInitConfig setMediaId(String mediaId) {
        this.mediaId = mediaId;
        return this;
    }

    public String getMediaName() {
        return mediaName;
    }

    public AdapterInitConfig setMediaName(String mediaName) {
        this.mediaName = mediaName;
        return this;
    }

    public String getMediaKey() {
        return mediaKey;
    }

    public AdapterInitConfig setMediaKey(String mediaKey) {
        this.mediaKey = mediaKey;
        return this;
    }

    public String getTapClientId() {
        return tapClientId;
    }

    public AdapterInitConfig setTapClientId(String tapClientId) {
        this.tapClientId = tapClientId;
        return this;
    }

    public long getChannel() {
        return channel;
    }

    public AdapterInitConfig setChannel(long channel) {
        this.channel = channel;
        return this;
    }

    public int getTheme() {
        return theme;
    }

    public AdapterInitConfig setTheme(int theme) {
        this.theme = theme;
        return this;
    }

    public String getData() {
        return data;
    }

    public AdapterInitConfig setData(String data) {
        this.data = data;
        return this;
    }

    public boolean isDebug() {
        return debug;
    }

    public AdapterInitConfig setDebug(boolean debug) {
        this.debug = debug;
        return this;
    }

    public boolean isSupportMultiProcess() {
        return supportMultiProcess;
    }

    public AdapterInitConfig setSupportMultiProcess(boolean supportMultiProcess) {
        this.supportMultiProcess = supportMultiProcess;
        return this;
    }

    public boolean isAllowShowNotify() {
        return allowShowNotify;
    }

    public AdapterInitConfig setAllowShowNotify(boolean allowShowNotify) {
        this.allowShowNotify = allowShowNotify;
        return this;
    }

    /**
     * Returns exactly what was last set, or 0 when nothing was set.
     */
    public int getDirectDownloadNetworkType() {
        return directDownloadNetworkType;
    }

    public AdapterInitConfig setDirectDownloadNetworkType(int directDownloadNetworkType) {
        this.directDownloadNetworkType = directDownloadNetworkType;
        return this;
    }

    public boolean isPersonalizedAdEnabled() {
        return personalizedAdEnabled;
    }

    public AdapterInitConfig setPersonalizedAdEnabled(boolean personalizedAdEnabled) {
        this.personalizedAdEnabled = personalizedAdEnabled;
        return this;
    }

    public boolean isSoate() {
        return soate;
    }

    public AdapterInitConfig setSoate(boolean soate) {
        this.soate = soate;
        return this;
    }

    public boolean isEnableShake() {
        return enableShake;
    }

    public AdapterInitConfig setEnableShake(boolean enableShake) {
        this.enableShake = enableShake;
        return this;
    }

    public boolean isCanUseLocation() {
        return canUseLocation;
    }

    public AdapterInitConfig setCanUseLocation(boolean canUseLocation) {
        this.canUseLocation = canUseLocation;
        return this;
    }

    /**
     * Null until setLocation is called, whatever canUseLocation says.
     */
    public AdapterLocation getLocation() {
        return location;
    }

    public AdapterInitConfig setLocation(AdapterLocation location) {
        this.location = location;
        return this;
    }

    public boolean isCanUsePhoneState() {
        return canUsePhoneState;
    }

    public AdapterInitConfig setCanUsePhoneState(boolean canUsePhoneState) {
        this.canUsePhoneState = canUsePhoneState;
        return this;
    }

    /**
     * Null until setImei is called. The same holds for getOaid.
     */
    public String getImei() {
        return imei;
    }

    public AdapterInitConfig setImei(String imei) {
        this.imei = imei;
        return this;
    }

    public String getOaid() {
        return oaid;
    }

    public AdapterInitConfig setOaid(String oaid) {
        this.oaid = oaid;
        return this;
    }

    public boolean isCanUseAndroidId() {
        return canUseAndroidId;
    }

    public AdapterInitConfig setCanUseAndroidId(boolean canUseAndroidId) {
        this.canUseAndroidId = canUseAndroidId;
        return this;
    }

    public boolean isCanUseWifiState() {
        return canUseWifiState;
    }

    public AdapterInitConfig setCanUseWifiState(boolean canUseWifiState) {
        this.canUseWifiState = canUseWifiState;
        return this;
    }

    public boolean isCanUseWriteExternal() {
        return canUseWriteExternal;
    }

    public AdapterInitConfig setCanUseWriteExternal(boolean canUseWriteExternal) {
        this.canUseWriteExternal = canUseWriteExternal;
        return this;
    }

    public boolean isCanGetInstallList() {
        return canGetInstallList;
    }

    public AdapterInitConfig setCanGetInstallList(boolean canGetInstallList) {
        this.canGetInstallList = canGetInstallList;
        return this;
    }

    public boolean isCanUseRecordAudio() {
        return canUseRecordAudio;
    }

    /**
     * The last setter in the chain. Like the others, it returns this rather than a new object.
     */
    public AdapterInitConfig setCanUseRecordAudio(boolean canUseRecordAudio) {
        this.canUseRecordAudio = canUseRecordAudio;
        return this;
    }
}

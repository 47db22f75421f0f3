/*
 * Receives cloud configuration as key and value strings through syncAjxCloudConfig and stores
 * them, mostly in the APP_Cloud_Config preference store; accessibility values go to the
 * SharedPreferences store and the shared AccessibilityState.enabled flag. The static getters read
 * that store back. Most of them parse the JSON text kept under ajx_cloud_nativeCloud on every
 * call, pick a section such as COMMON, and return a fixed default when the text, section or key is
 * missing or cannot be parsed. A getter sees a value only after syncAjxCloudConfig has written it,
 * which is why the "native" key stores first and then runs enableDsm and syncAutotrackSwitch. Two
 * keys are taken only once through flags on the enum, and sctxConfig through SctxInitState.
 */
package unnamed;

import android.net.Uri;
import android.text.TextUtils;

import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Single enum constant, so the instance flags below exist once for as long as the enum class is
 * loaded, and nothing in this class sets them back to false.
 */
public enum CloudConfig {
    INSTANCE;
    /**
     * Static and volatile, unlike the two flags below; once enableDsm sets it, later calls skip
     * Dsm3Initializer.init.
     */
    public static volatile boolean dsmSynced;
    /**
     * Set by the first non-empty pulseTachometerConfig value; later values for that key are
     * dropped without being stored.
     */
    public boolean tachometerSynced;
    /**
     * Works like tachometerSynced for naviDegradationConfig, so only the first value reaches
     * ajx_cloud_naviBackConfig.
     */
    public boolean naviConfigSynced = false;

    CloudConfig() {
    }

    /**
     * Pushes the current autotrack flag into AutoTrackManager; the flag comes from the stored
     * native config, so the result depends on what was last written under ajx_cloud_nativeCloud.
     */
    public final void syncAutotrackSwitch() {
        AutoTrackManager.getInstance().setEnabled(isAutotrackEnabled());
    }

    /**
     * Routes one key to its storage slot; every branch returns, and unknown keys do nothing.
     */
    public void syncAjxCloudConfig(String key, String value) {
        int index = 0;
        LogManager.getInstance().log("CloudConfig.syncAjxCloudConfig key:" + key + " value：" + value, null);
        // An empty key, an empty value or the literal "{}" is ignored before the switch, so an
        // empty object never overwrites a stored config.
        if (!TextUtils.isEmpty(key) && !TextUtils.isEmpty(value) && !"{}".equals(value)) {
            PreferenceStore cloudStore = new PreferenceStore(PreferenceStore.StoreType.APP_Cloud_Config);
            switch (key) {
                case "hijackSave":
                    // Only the exact string "1" stores true; "true", "01" or any other text stores
                    // false.
                    cloudStore.putBoolean("ajx_cloud_appSwitch", "1".equals(value));
                    return;
                case "screenSave":
                    cloudStore.putBoolean("ajx_cloud_screenshot", "1".equals(value));
                    return;
                case "pulseTachometerConfig":
                    if (!tachometerSynced) {
                        tachometerSynced = true;
                        cloudStore.putString("ajx_cloud_Tachometer_Config", value);
                        return;
                    }
                    return;
                case "rmodeSwitch":
                    cloudStore.putString("ajx_cloud_rmodeSwitch", value);
                    return;
                case "alcConfig":
                    cloudStore.putString("ajx_cloud_alcConfig", value);
                    return;
                case "modeSetting":
                    cloudStore.putString("ajx_cloud_modeSetting", value);
                    return;
                case "disableHardwareAccelerated":
                    cloudStore.putString("ajx_cloud_HardwareAccelerated", value);
                    return;
                // The whole native JSON is replaced, not merged; enableDsm and syncAutotrackSwitch
                // run after the write so they read this new text.
                case "native":
                    cloudStore.putString("ajx_cloud_nativeCloud", value);
                    enableDsm();
                    syncAutotrackSwitch();
                    return;
                case "mywalltebtn_show":
                    cloudStore.putString("ajx_cloud_mywallteBtnShow", value);
                    return;
                case "naviDegradationConfig":
                    if (!naviConfigSynced) {
                        naviConfigSynced = true;
                        cloudStore.putString("ajx_cloud_naviBackConfig", value);
                        return;
                    }
                    return;
                // Rebuilds the whitelist from scratch: both stored flags and
                // AccessibilityState.enabled are cleared first, and are set back to true only if
                // accessibilityAll is 1 or this device appears in the accessibility array.
                case "whiteDiuList":
                    try {
                        JSONObject root = new JSONObject(value);
                        JSONArray array = root.optJSONArray("accessibility");
                        PreferenceStore sharedStore = new PreferenceStore(PreferenceStore.StoreType.SharedPreferences);
                        // These resets are written before any match is looked for, so a value with
                        // no array and accessibilityAll absent or 0 leaves accessibility off.
                        sharedStore.putBoolean("ajx_accessibility", false);
                        sharedStore.putBoolean("ajx_accessibility_whiteList", false);
                        AccessibilityState.enabled = false;
                        // accessibilityAll set to 1 turns accessibility on for every device and
                        // skips the array scan.
                        if (root.optInt("accessibilityAll", 0) == 1) {
                            sharedStore.putBoolean("ajx_accessibility_whiteList", true);
                            sharedStore.putBoolean("ajx_accessibility", true);
                            AccessibilityState.enabled = true;
                            return;
                        } else if (array != null) {
                            // Both identifiers are fetched once; an entry matches if it equals
                            // either one, and an empty identifier is never compared.
                            String deviceId = DeviceInfo.getDeviceId();
                            String diu = DeviceInfo.getDiu();
                            while (true) {
                                if (index < array.length()) {
                                    // Scans entries in order and stops at the first match; e.g.
                                    // for array ["x","y"] with diu "y", index 0 fails both checks,
                                    // index 1 matches diu and the loop breaks.
                                    String entry = (String) array.opt(index);
                                    if (!TextUtils.isEmpty(deviceId) && deviceId.equals(entry)) {
                                        sharedStore.putBoolean("ajx_accessibility", true);
                                        sharedStore.putBoolean("ajx_accessibility_whiteList", true);
                                        AccessibilityState.enabled = true;
                                        break;
                                    } else if (!TextUtils.isEmpty(diu) && diu.equals(entry)) {
                                        sharedStore.putBoolean("ajx_accessibility", true);
                                        sharedStore.putBoolean("ajx_accessibility_whiteList", true);
                                        AccessibilityState.enabled = true;
                                        break;
                                    } else {
                                        index++;
                                    }
                                } else {
                                    break;
                                }
                            }
                            return;
                        } else {
                            return;
                        }
                    } catch (Exception e) {
                        // Any exception thrown after the resets above leaves accessibility off,
                        // since the resets were already written.
                        e.printStackTrace();
                        return;
                    }
                case "accessibility":
                    // The cloud value can only turn accessibility on; if the in-memory flag is
                    // already true, a "0" still stores true.
                    boolean enabled = "1".equals(value);
                    if (AccessibilityState.enabled) {
                        enabled = true;
                    }
                    PreferenceStore accessibilityStore = new PreferenceStore(PreferenceStore.StoreType.SharedPreferences);
                    boolean whitelisted = accessibilityStore.getBoolean("ajx_accessibility_whiteList", false);
                    // A whitelisted device always keeps accessibility on
                    if (whitelisted) {
                        AccessibilityState.enabled = true;
                        enabled = true;
                    }
                    // The stored flag and the in-memory flag are written together so the two agree
                    // after this call.
                    accessibilityStore.putBoolean("ajx_accessibility", enabled);
                    AccessibilityState.enabled = enabled;
                    return;
                case "hearingCheck":
                    cloudStore.putString("ajx_cloud_hearingCheck", value);
                    return;
                case "sctxConfig":
                    // The applied flag is set before the value is parsed, so a value that fails to
                    // parse still uses up the single attempt.
                    if (!SctxInitState.getInstance().isApplied()) {
                        SctxInitState.getInstance().setApplied(true);
                        try {
                            // Only the sctxOptimizationSw_android_v3 boolean is kept; a missing
                            // field stores false, which isSctxInitEnabled then returns.
                            cloudStore.putBoolean("ajx_cloud_initSctx", new JSONObject(value).optBoolean("sctxOptimizationSw_android_v3", false));
                            return;
                        } catch (JSONException e) {
                            e.printStackTrace();
                            return;
                        }
                    } else {
                        return;
                    }
                case "_error_":
                    try {
                        // optInt returns 0 when encrypt_error is absent, which is outside the
                        // range below and leaves the config as it is.
                        int errorCode = new JSONObject(value).optInt("encrypt_error");
                        // Range is exclusive on both ends, i.e. codes 1001 through 1201; e.g. 1201
                        // resets encryption while 1000 and 1202 do not.
                        if (errorCode > 1000 && errorCode < 1202) {
                            // Turns the stored encrypt section off and writes the native config
                            // back, so getEncryptConfig reads valid 0 and level 0.
                            JSONObject nativeConfig = new JSONObject(getNativeCloudConfig());
                            JSONObject section = nativeConfig.optJSONObject("encrypt");
                            if (section != null) {
                                section.put("valid", 0);
                                section.put("level", 0);
                                cloudStore.putString("ajx_cloud_nativeCloud", nativeConfig.toString());
                                return;
                            }
                            return;
                        }
                        return;
                    } catch (JSONException ignored) {
                        return;
                    }
                default:
                    return;
            }
        }
    }

    /**
     * Reads cdsm3 from the stored native config; init runs only while dsmSynced is still false,
     * and the flag is set before the call.
     */
    public final void enableDsm() {
        if (!dsmSynced && getDsmConfig().cdsm3Enabled) {
            dsmSynced = true;
            Dsm3Initializer.init();
        }
    }

    /**
     * Field defaults match the fallbacks used by getRouteUploadConfig, so a missing COMMON section
     * and missing keys give the same values.
     */
    public static class RouteUploadConfig {
        public int yawThreshold = 6;
        public int failingRouteDelayTime = 30;
        public int yawUploadTimeCoefficient = 30;
        public boolean uploadNotCommonYawRoute = true;

        public boolean uploadRoute530 = true;

    }

    public static class DsmConfig {
        public boolean cdsm3Enabled = false;
        public boolean gdsm3Enabled = false;
    }

    public static class SafetyTtsConfig {
        public int ttsSwitch = 0;
        public String ttsContent = "";
    }

    public static class EncryptConfig {
        public int valid = 0;
        public int level = 0;
    }

    public static class BuryPointConfig {
        public int openBasicCollect = 0;
        public int openNetworkCollect = 0;
    }

    /**
     * Defaults 0, 60, 600 and 0 are kept unless COMMON contains multiCloudsSW535.
     */
    public static class MultiCloudConfig {
        public int multiCloudsSwitch = 0;
        public int multiCloudsInterval = 60;
        public int multiCloudsRollback = 600;
        public int multiCloudsHostSwitch = 0;
    }

    
    /**
     * Returns a new object on every call built from the stored native JSON; an empty store makes
     * the JSONObject constructor throw, and the defaults are returned.
     */
    public static MultiCloudConfig getMultiCloudConfig() {
        String nativeCloudConfig = getNativeCloudConfig();
        MultiCloudConfig multiCloudConfig = new MultiCloudConfig();
        try {
            JSONObject root = new JSONObject(nativeCloudConfig);
            if (!root.has("COMMON")) {
                return multiCloudConfig;
            }
            JSONObject section = root.optJSONObject("COMMON");
            if (section != null) {
                // The switch key gates all four fields: if it is absent, interval, rollback and
                // host switch keep their defaults even when their own keys are present.
                if (section.has("multiCloudsSW535")) {
                    multiCloudConfig.multiCloudsSwitch = section.optInt("multiCloudsSW535", 0);
                    multiCloudConfig.multiCloudsInterval = section.optInt("multiCloudsInterval535", 60);
                    multiCloudConfig.multiCloudsRollback = section.optInt("multiCloudsRollback535", 600);
                    multiCloudConfig.multiCloudsHostSwitch = section.optInt("multiCloudsHostSW535", 0);
                }
            }
            return multiCloudConfig;
        } catch (JSONException e) {
            e.printStackTrace();
            return multiCloudConfig;
        }
    }

    /**
     * Returns the raw text last stored by the "native" key, or an empty string, which every caller
     * that parses it treats as a parse failure.
     */
    public static String getNativeCloudConfig() {
        return new PreferenceStore(PreferenceStore.StoreType.APP_Cloud_Config).getString("ajx_cloud_nativeCloud", "");
    }

    public static boolean isSctxLongLinkEnabled() {
        try {
            // Without an SCTX section, or when the field is anything other than 1, the result is
            // false.
            JSONObject section = new JSONObject(getNativeCloudConfig()).optJSONObject("SCTX");
            if (section != null) {
                return section.optInt("sctxLongLinkEnable", 0) == 1;
            }
            return false;
        } catch (JSONException e) {
            e.printStackTrace();
            return false;
        }
    }

    public static boolean isSctxInitEnabled() {
        return new PreferenceStore(PreferenceStore.StoreType.APP_Cloud_Config).getBoolean("ajx_cloud_initSctx", false);
    }

    public static boolean isSdkExceptionEnabled() {
        try {
            return new JSONObject(CloudConfig.getNativeCloudConfig()).optInt("sdkExceptionSwitch", 0) == 1;
        } catch (JSONException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Starts as true and becomes false only when the running app version appears in
     * YYHOT.AndroidHTAbilityDisable; parse failures keep true.
     */
    public static boolean isHtAbilityEnabled() {
        boolean enabled = true;
        try {
            JSONObject section = new JSONObject(CloudConfig.getNativeCloudConfig()).optJSONObject("YYHOT");
            if (section != null) {
                JSONArray array = section.optJSONArray("AndroidHTAbilityDisable");
                if (array != null) {
                    for (int i = 0; i < array.length(); i++) {
                        // Each entry is converted to a string and compared by content, so a
                        // numeric entry still matches a version with the same text.
                        if (DeviceInfo.getAppVersion().contentEquals(array.get(i).toString())) {
                            enabled = false;
                        }
                    }
                }
            }
            return enabled;
        } catch (JSONException e) {
            e.printStackTrace();
            return enabled;
        }
    }

    /**
     * True only when this device's diu equals an entry of the top-level sdkDebugSW array.
     */
    public static boolean isSdkDebugEnabled() {
        try {
            JSONArray array = new JSONObject(CloudConfig.getNativeCloudConfig()).optJSONArray("sdkDebugSW");
            if (array == null) {
                return false;
            }
            boolean enabled = false;
            for (int i = 0; i < array.length(); i++) {
                // A failure on one entry is logged and the scan moves on to the next entry.
                try {
                    if (DeviceInfo.getDiu().contentEquals(array.get(i).toString())) {
                        enabled = true;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            return enabled;
        } catch (JSONException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Inverted flag: autotrack stays on unless COMMON.autotrackDisable is non-zero, and a missing
     * section or unparsable config also gives true.
     */
    public static boolean isAutotrackEnabled() {
        try {
            JSONObject section = new JSONObject(CloudConfig.getNativeCloudConfig()).optJSONObject("COMMON");
            if (section != null) {
                return section.optInt("autotrackDisable", 0) == 0;
            }
            return true;
        } catch (JSONException e) {
            e.printStackTrace();
            return true;
        }
    }

    /**
     * Defaults to true, so the switch is on until a hijackSave value other than "1" has been
     * stored.
     */
    public static boolean isAppSwitchOn() {
        return new PreferenceStore(PreferenceStore.StoreType.APP_Cloud_Config).getBoolean("ajx_cloud_appSwitch", true);
    }

    public static boolean isNativeLeoricEnabled() {
        try {
            return new JSONObject(CloudConfig.getNativeCloudConfig()).optBoolean("androidNativeLeoricEnabled", false);
        } catch (JSONException e) {
            e.printStackTrace();
            return false;
        }
    }

    public static boolean isNativeGuardServiceEnabled() {
        try {
            JSONObject section = new JSONObject(CloudConfig.getNativeCloudConfig()).optJSONObject("COMMON");
            if (section != null) {
                return section.optInt("androidNativeGuardServiceEnabled", 0) == 1;
            }
            return false;
        } catch (JSONException e) {
            e.printStackTrace();
            return false;
        }
    }

    public static int getUploadAlarm() {
        try {
            JSONObject section = new JSONObject(CloudConfig.getNativeCloudConfig()).optJSONObject("COMMON");
            if (section != null) {
                return section.optInt("uploadAlarm_v2", 1);
            }
            return 1;
        } catch (JSONException e) {
            e.printStackTrace();
            return 1;
        }
    }

    public static int getPosUploadValue(String url) {
        try {
            String path = Uri.parse(url).getPath();
            JSONObject root = new JSONObject(getNativeCloudConfig());
            JSONObject section = root.optJSONObject("PosUploadConfig");
            if (section != null) {
                Iterator<String> keys = section.keys();
                while (keys.hasNext()) {
                    String key = keys.next();
                    if (key.equals(path)) {
                        // optInt returns 0 when the matched value is not a number, which differs
                        // from the -1 returned when nothing matches.
                        return section.optInt(key);
                    }
                }
            }
            // -1 means no key matched or there was no PosUploadConfig section; the broad catch
            // also maps any parse or URL error to -1.
            return -1;
        } catch (Exception e) {
            e.printStackTrace();
            return -1;
        }
    }

    public static int getLaunchValidFlag() {
        try {
            JSONObject section = new JSONObject(CloudConfig.getNativeCloudConfig()).optJSONObject("PATCHSW");
            if (section != null) {
                return section.optInt("isLaunchValid", 1);
            }
            return 1;
        } catch (JSONException e) {
            e.printStackTrace();
            return 1;
        }
    }

    public static int getAdCodeCacheExpireHour() {
        try {
            JSONObject section = new JSONObject(CloudConfig.getNativeCloudConfig()).optJSONObject("COMMON");
            if (section != null) {
                return section.optInt("adCodeCacheExpireHour", 24);
            }
            return 24;
        } catch (JSONException e) {
            e.printStackTrace();
            return 24;
        }
    }

    public static int getHighYawTipsDistance() {
        try {
            JSONObject section = new JSONObject(CloudConfig.getNativeCloudConfig()).optJSONObject("COMMON");
            if (section != null) {
                return section.optInt("highYawTipsDistance", 10);
            }
            return 10;
        } catch (JSONException e) {
            e.printStackTrace();
            return 10;
        }
    }

    public static boolean isScreenshotEnabled() {
        return new PreferenceStore(PreferenceStore.StoreType.APP_Cloud_Config).getBoolean("ajx_cloud_screenshot", true);
    }

    /**
     * Defaults differ by case: a missing COMMON section or an unparsable config gives true, while
     * COMMON present without permissionDesDialogShow gives false.
     */
    public static boolean isPermissionDesDialogShow() {
        try {
            JSONObject section = new JSONObject(CloudConfig.getNativeCloudConfig()).optJSONObject("COMMON");
            if (section != null) {
                return section.optInt("permissionDesDialogShow", 0) == 1;
            }
            return true;
        } catch (JSONException e) {
            e.printStackTrace();
            return true;
        }
    }

    public static boolean isH5OffLineEnabled() {
        try {
            JSONObject section = new JSONObject(CloudConfig.getNativeCloudConfig()).optJSONObject("COMMON");
            if (section != null) {
                return section.optInt("h5OffLineEnable", 0) == 1;
            }
            return false;
        } catch (JSONException e) {
            e.printStackTrace();
            return false;
        }
    }

    public static boolean isSilentCheckOpen() {
        try {
            JSONObject section = new JSONObject(CloudConfig.getNativeCloudConfig()).optJSONObject("COMMON");
            if (section != null) {
                return section.optInt("isOpenSilentCheck", 0) == 1;
            }
            return false;
        } catch (JSONException e) {
            e.printStackTrace();
            return false;
        }
    }

    public static boolean isCurrentTimeCheckEnabled() {
        try {
            JSONObject section = new JSONObject(CloudConfig.getNativeCloudConfig()).optJSONObject("COMMON");
            if (section != null) {
                return section.optInt("currentTimeCheck", 0) == 1;
            }
            return false;
        } catch (JSONException e) {
            e.printStackTrace();
            return false;
        }
    }

    public static boolean isCheckDebugEnabled() {
        try {
            JSONObject section = new JSONObject(CloudConfig.getNativeCloudConfig()).optJSONObject("COMMON");
            if (section != null) {
                return section.optInt("checkDebugEnabled", 0) == 1;
            }
            return false;
        } catch (JSONException e) {
            e.printStackTrace();
            return false;
        }
    }

    public static boolean isAudioInQueueEnabled() {
        try {
            JSONObject section = new JSONObject(CloudConfig.getNativeCloudConfig()).optJSONObject("COMMON");
            if (section != null) {
                return section.optInt("isAudioInQueue", 0) == 1;
            }
            return false;
        } catch (JSONException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Returns 0 when no minimum is configured; callers get the raw number with no unit conversion
     * here.
     */
    public static int getInstallMinSpace() {
        try {
            JSONObject section = new JSONObject(CloudConfig.getNativeCloudConfig()).optJSONObject("ANDROID_INSTALL_SPACE");
            if (section != null) {
                return section.optInt("minSpace", 0);
            }
            return 0;
        } catch (JSONException e) {
            e.printStackTrace();
            return 0;
        }
    }

    /**
     * Both flags default to false; enableDsm reads only cdsm3.
     */
    public static DsmConfig getDsmConfig() {
        DsmConfig dsmConfig = new DsmConfig();
        try {
            JSONObject section = new JSONObject(CloudConfig.getNativeCloudConfig()).optJSONObject("ANDROID_DSMG3");
            if (section != null) {
                dsmConfig.cdsm3Enabled = section.optBoolean("cdsm3", false);
                dsmConfig.gdsm3Enabled = section.optBoolean("gdsm3", false);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return dsmConfig;
    }

    /**
     * Treats no stored config, and text that cannot be parsed, as on; a config that parses turns
     * it off unless sw is 1.
     */
    public static boolean isNaviBackConfigOn() {
        String naviBackConfig = getNaviBackConfig();
        if (TextUtils.isEmpty(naviBackConfig)) {
            return true;
        }
        try {
            return new JSONObject(naviBackConfig).optInt("sw", 0) == 1;
        } catch (JSONException e) {
            e.printStackTrace();
            return true;
        }
    }

    public static String getNaviBackConfig() {
        return new PreferenceStore(PreferenceStore.StoreType.APP_Cloud_Config).getString("ajx_cloud_naviBackConfig", "");
    }

    /**
     * The opposite default to isNaviBackConfigOn: an empty or unparsable tachometer config means
     * off.
     */
    public static boolean isTachometerConfigOn() {
        String tachometerConfig = getTachometerConfig();
        if (TextUtils.isEmpty(tachometerConfig)) {
            return false;
        }
        try {
            return new JSONObject(tachometerConfig).optInt("sw", 0) == 1;
        } catch (JSONException ignored) {
            return false;
        }
    }

    public static String getTachometerConfig() {
        return new PreferenceStore(PreferenceStore.StoreType.APP_Cloud_Config).getString("ajx_cloud_Tachometer_Config", "");
    }

    public static String getAlcConfig() {
        // Unlike the other string getters, the fallback here is null, so callers must handle a
        // missing alcConfig.
        return new PreferenceStore(PreferenceStore.StoreType.APP_Cloud_Config).getString("ajx_cloud_alcConfig", null);
    }

    /**
     * Returns the urls array as JSON text only when payWhiteConfig.switch is true; otherwise, or
     * without a urls array, an empty string.
     */
    public static String getPayWhiteUrls() {
        try {
            JSONObject section = new JSONObject(getNativeCloudConfig()).optJSONObject("payWhiteConfig");
            if (section == null || !section.optBoolean("switch", false)) {
                return "";
            }
            JSONArray array = section.optJSONArray("urls");
            return array != null ? array.toString() : "";
        } catch (JSONException e) {
            e.printStackTrace();
            return "";
        }
    }

    public static String getWebUrlWhiteList() {
        try {
            JSONObject section = new JSONObject(getNativeCloudConfig()).optJSONObject("webUrlWhite");
            // The list is returned as stored text only when sw is true; a missing section, sw
            // false or a missing list gives an empty string.
            return (section == null || !section.optBoolean("sw", false)) ? "" : section.optString("list", "");
        } catch (JSONException e) {
            e.printStackTrace();
            return "";
        }
    }

    public static String getAmapNaviCustomContent() {
        try {
            JSONObject section = new JSONObject(getNativeCloudConfig()).optJSONObject("AMapNaviCustomCloud");
            return section != null ? section.optString("cloudContent", "") : "";
        } catch (JSONException e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * ttsSwitch is returned as the raw integer; no check limits it to 0 or 1 here.
     */
    public static SafetyTtsConfig getSafetyTtsConfig() {
        SafetyTtsConfig safetyTtsConfig = new SafetyTtsConfig();
        try {
            JSONObject section = new JSONObject(getNativeCloudConfig()).optJSONObject("SAFETYTTS");
            if (section != null) {
                safetyTtsConfig.ttsSwitch = section.optInt("ttsSwitch", 0);
                safetyTtsConfig.ttsContent = section.optString("ttsContent", "");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return safetyTtsConfig;
    }

    public static String getStationTtsContent() {
        try {
            JSONObject section = new JSONObject(getNativeCloudConfig()).optJSONObject("STATIONTTS");
            return section != null ? section.optString("ttsContent", "") : "";
        } catch (JSONException e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * Each field is read separately, so a COMMON section missing one key keeps only that field at
     * its default.
     */
    public static RouteUploadConfig getRouteUploadConfig() {
        RouteUploadConfig routeUploadConfig = new RouteUploadConfig();
        try {
            JSONObject section = new JSONObject(getNativeCloudConfig()).optJSONObject("COMMON");
            if (section != null) {
                routeUploadConfig.failingRouteDelayTime = section.optInt("uploadFailingRouteDelayTime", 30);
                routeUploadConfig.yawThreshold = section.optInt("yawThreshold", 6);
                routeUploadConfig.yawUploadTimeCoefficient = section.optInt("yawUploadTimeCoefficient", 30);
                // Stored as an integer flag in the JSON; only 1 gives true, and a missing key
                // counts as 1.
                routeUploadConfig.uploadNotCommonYawRoute = section.optInt("isUploadNotCommonYawRoute", 1) == 1;
                routeUploadConfig.uploadRoute530 = section.optInt("isUploadRoute530", 1) == 1;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return routeUploadConfig;
    }

    public static BuryPointConfig getBuryPointConfig() {
        BuryPointConfig buryPointConfig = new BuryPointConfig();
        try {
            JSONObject section = new JSONObject(getNativeCloudConfig()).optJSONObject("BURYPOINT");
            if (section != null) {
                buryPointConfig.openBasicCollect = section.optInt("openBasicCollect", 0);
                buryPointConfig.openNetworkCollect = section.optInt("openNetworkCollect", 0);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return buryPointConfig;
    }

    /**
     * Reads the section that the "_error_" branch of syncAjxCloudConfig sets to valid 0 and level
     * 0 for error codes 1001 through 1201, so after such a reset this returns zeros.
     */
    public static EncryptConfig getEncryptConfig() {
        EncryptConfig encryptConfig = new EncryptConfig();
        try {
            JSONObject section = new JSONObject(getNativeCloudConfig()).optJSONObject("encrypt");
            if (section != null) {
                encryptConfig.valid = section.optInt("valid", 0);
                encryptConfig.level = section.optInt("level", 0);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return encryptConfig;
    }

    /**
     * Reads an integer straight from COMMON, with 0 when the key, the section or the parse is
     * missing.
     */
    public static int getEtravelRemark() {
        try {
            JSONObject section = new JSONObject(getNativeCloudConfig()).optJSONObject("COMMON");
            if (section != null) {
                return section.optInt("etravelRemark", 0);
            }
            return 0;
        } catch (JSONException e) {
            e.printStackTrace();
            return 0;
        }
    }

    /**
     * Same lookup as getEtravelRemark with the etaMode key, defaulting to 0.
     */
    public static int getEtaMode() {
        try {
            JSONObject section = new JSONObject(getNativeCloudConfig()).optJSONObject("COMMON");
            if (section != null) {
                return section.optInt("etaMode", 0);
            }
            return 0;
        } catch (JSONException e) {
            e.printStackTrace();
            return 0;
        }
    }
}

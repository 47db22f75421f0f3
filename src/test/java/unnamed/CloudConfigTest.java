/*
 * Checks that values pushed to CloudConfig.INSTANCE through syncAjxCloudConfig are what its static
 * getters return. The first test pushes known keys, including a nested "native" JSON, and then an
 * encrypt error. The second test checks the defaults, checks that ignored pushes change nothing,
 * checks that some keys keep their first value, and checks that the accessibility whitelist
 * overrides a later "0".
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Cloud-pushed switches: what syncAjxCloudConfig stores and what the getters read back.
 */
@RunWith(RobolectricTestRunner.class)
public class CloudConfigTest {

    /**
     * Pushes go to this instance, while the getters are static; the tests expect the getters to
     * read what the instance stored.
     */
    private static final CloudConfig CONFIG = CloudConfig.INSTANCE;

    /** Each known switch is stored, and its getter reads it back. */
    @Test
    public void pushedSwitchesAreReadBack() {
        CONFIG.syncAjxCloudConfig("hijackSave", "0");
        CONFIG.syncAjxCloudConfig("screenSave", "true");
        CONFIG.syncAjxCloudConfig("alcConfig", "{\"a\":1}");
        // COMMON gives etaMode 2, and autotrackDisable 1 reads back as autotrack off; SCTX
        // sctxLongLinkEnable 1 reads as on; encrypt holds valid 1 and level 3.
        CONFIG.syncAjxCloudConfig("native", "{\"COMMON\":{\"etaMode\":2,\"autotrackDisable\":1},"
                + "\"SCTX\":{\"sctxLongLinkEnable\":1},\"encrypt\":{\"valid\":1,\"level\":3}}");

        assertFalse(CloudConfig.isAppSwitchOn());
        assertFalse(CloudConfig.isScreenshotEnabled());
        assertEquals("{\"a\":1}", CloudConfig.getAlcConfig());
        assertEquals(2, CloudConfig.getEtaMode());
        assertFalse(CloudConfig.isAutotrackEnabled());
        assertTrue(CloudConfig.isSctxLongLinkEnabled());
        assertEquals(3, CloudConfig.getEncryptConfig().level);
        // an encrypt error push turns the stored encrypt section off
        CONFIG.syncAjxCloudConfig("_error_", "{\"encrypt_error\":1001}");
        assertEquals(0, CloudConfig.getEncryptConfig().valid);
        assertEquals(0, CloudConfig.getEncryptConfig().level);
        // etaMode is still 2, so the error push clears only the encrypt values.
        assertEquals(2, CloudConfig.getEtaMode());
    }

    /**
     * Blank values, "{}" and unknown keys store nothing; first-only keys keep the first value of
     * the process; the device whitelist turns accessibility on and a plain "0" cannot turn it off.
     */
    @Test
    public void ignoredAndFirstOnlyPushes() {
        // An empty value, "{}", an empty key and an unknown key are all expected to leave
        // getAlcConfig at null.
        CONFIG.syncAjxCloudConfig("alcConfig", "");
        CONFIG.syncAjxCloudConfig("alcConfig", "{}");
        CONFIG.syncAjxCloudConfig("", "x");
        CONFIG.syncAjxCloudConfig("noSuchKey", "x");
        assertNull(CloudConfig.getAlcConfig());
        // With nothing pushed for them, the app switch and navi back read on and the tachometer
        // reads off.
        assertTrue(CloudConfig.isAppSwitchOn());
        assertTrue(CloudConfig.isNaviBackConfigOn());
        assertFalse(CloudConfig.isTachometerConfigOn());

        // In each pair only the first push counts: sw 0 then 1 leaves navi back off, sw 1 then 0
        // leaves the tachometer on, and true then false leaves sctx init on.
        CONFIG.syncAjxCloudConfig("naviDegradationConfig", "{\"sw\":0}");
        CONFIG.syncAjxCloudConfig("naviDegradationConfig", "{\"sw\":1}");
        CONFIG.syncAjxCloudConfig("pulseTachometerConfig", "{\"sw\":1}");
        CONFIG.syncAjxCloudConfig("pulseTachometerConfig", "{\"sw\":0}");
        CONFIG.syncAjxCloudConfig("sctxConfig", "{\"sctxOptimizationSw_android_v3\":true}");
        CONFIG.syncAjxCloudConfig("sctxConfig", "{\"sctxOptimizationSw_android_v3\":false}");
        assertFalse(CloudConfig.isNaviBackConfigOn());
        assertTrue(CloudConfig.isTachometerConfigOn());
        assertTrue(CloudConfig.isSctxInitEnabled());

        // A whitelist listing this device's diu turns accessibility on; the "0" after it leaves it
        // on, and the on value is also stored under "ajx_accessibility".
        CONFIG.syncAjxCloudConfig("whiteDiuList", "{\"accessibility\":[\"" + DeviceInfo.getDiu() + "\"]}");
        CONFIG.syncAjxCloudConfig("accessibility", "0");
        assertTrue(AccessibilityState.enabled);
        assertTrue(new PreferenceStore(PreferenceStore.StoreType.SharedPreferences).getBoolean("ajx_accessibility", false));
    }
}

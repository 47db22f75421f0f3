/*
 * Checks the texts SCTXConfig.getErrorDetail gives for error codes. A failed route must reach the
 * driver callback as code 1001, with the engine's detail appended. Each listed code must have a
 * text that differs from the fallback text and from the text of every other listed code.
 */
package com.amap.sctx;

import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Poi;
import com.amap.api.navi.AMapNavi;
import com.amap.sctx.driver.DriverRouteController;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

/**
 * The text of each code the library reports.
 */
@RunWith(RobolectricTestRunner.class)
public class ErrorTextTest {

    /** A failed route calculation reaches the app as 1001 with its text and the engine's code. */
    @Test
    public void routeFailureReportsCodeWithText() throws Exception {
        RideSupport.startServer();
        // The shared engine is destroyed before the controller is made, so it starts with no
        // earlier state.
        AMapNavi.destroy();
        final String[] error = new String[1];
        DriverRouteController driver = RideSupport.driver();
        try {
            driver.setRouteCallback(new RideSupport.DriverEvents(new ArrayList<>()) {
                @Override
                public void onError(int errorCode, String errorDetail) {
                    // Only code 1001 is kept; other errors raised meanwhile are ignored.
                    if (errorCode == 1001) {
                        error[0] = errorDetail;
                    }
                }
            });
            driver.setOrderProperty(new OrderProperty(0, "s3"), new Poi("pickup", new LatLng(39.91, 116.41), null),
                    new Poi("end", new LatLng(39.95, 116.45), null), null);
            driver.setOrderState(1);

            assertTrue(RideSupport.waitFor(() -> error[0] != null));
            // The detail must begin with the 1001 text followed by "1], type: "; whatever follows
            // is not checked.
            assertTrue(error[0], error[0].startsWith(SCTXConfig.getErrorDetail(1001) + "1], type: "));
        } finally {
            driver.destroy();
            RideSupport.stopServer();
        }
    }

    /** Every code raised in the library (onError, pushes, request failures) has a text of its own. */
    @Test
    public void everyRaisedCodeHasItsOwnText() {
        int[] codes = {1000, 1001, 1002, 1003, 1004, 1005, 1006, 1007, 1008, 1009, 1011, 1012, 1013,
                1014, 1015, 1016, 1801, 1802, 2001, 2003, 3002, 3003, 3004, 3005, 3006, 3007, 3008,
                3009, 3010, 3011, 3012, 3013, 3014, 3015, 3016, 4001, 4002, 5001};
        // Code -1 is used to fetch the fallback text that the listed codes are compared against.
        String unknown = SCTXConfig.getErrorDetail(-1);
        Set<String> texts = new HashSet<>();
        for (int code : codes) {
            String text = SCTXConfig.getErrorDetail(code);
            assertNotEquals(String.valueOf(code), unknown, text);
            // Set.add returns false for a text already seen, so two codes sharing a text fail with
            // the later code as the message.
            assertTrue(String.valueOf(code), texts.add(text));
        }
    }
}

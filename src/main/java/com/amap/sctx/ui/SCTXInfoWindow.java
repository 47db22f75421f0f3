package com.amap.sctx.ui;

import android.content.Context;
import android.widget.TextView;

import java.util.Locale;

/**
 * Info window of the car marker: the remaining distance and minutes.
 */
public class SCTXInfoWindow extends TextView {

    public SCTXInfoWindow(Context context) {
        super(context);
    }

    /**
     * Shows the remaining distance and time, e.g. "剩余1.5公里 5分钟" or "剩余800米 2分钟".
     *
     * @param remainDistance remaining length in metres
     * @param remainMinutes  remaining time in minutes
     * @param unused         always 0 from the controllers; not shown
     */
    public void updateInfo(float remainDistance, long remainMinutes, float unused) {
        String distance;
        // Below 1000 m the text shows whole metres, so 999.6 shows as "1000米".
        if (remainDistance < 1000) {
            distance = Math.round(remainDistance) + "米";
        } else {
            // From 1000 m it shows kilometres with one decimal, e.g. 1540 gives "1.5公里".
            // Locale.ROOT keeps the decimal point a dot in every device locale.
            distance = String.format(Locale.ROOT, "%.1f公里", remainDistance / 1000.0);
        }
        setText("剩余" + distance + " " + remainMinutes + "分钟");
    }
}

/*
 * Shows the user's position as one centred marker that is added on the first update and then slid
 * to each new position. The icon chosen in the constructor lives in marker options that are used
 * only for that first add. updatePosition and remove are synchronized on the instance, so an
 * update cannot run while the marker is being removed. After remove, the next update adds a new
 * marker at once, without animation.
 */
package com.amap.sctx.overlay.userlocation;

import com.amap.api.maps.AMap;
import com.amap.api.maps.model.BitmapDescriptor;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.animation.Animation;
import com.amap.api.maps.model.animation.TranslateAnimation;
import com.amap.sctx.utils.SCTXUtil;

/**
 * 用户位置覆盖物
 */
public final class UserLocationOverlay {
    private Marker marker = null;//用户位置覆盖物
    private MarkerOptions markerOptions = null;
    private AMap map = null;

    public UserLocationOverlay(AMap map, BitmapDescriptor bitmapDescriptor) {//用户位置图标
        BitmapDescriptor iconDescriptor = bitmapDescriptor;
        if (!SCTXUtil.isBitmapValid(bitmapDescriptor)) {
            // An invalid icon falls back to the bundled asset, so the marker still gets an image.
            iconDescriptor = BitmapDescriptorFactory.fromAsset("amap_sctx_userlocation.png");
        }
        this.map = map;
        markerOptions = new MarkerOptions().zIndex(3).icon(iconDescriptor).anchor(0.5f, 0.5f);
    }

    private void animateTo(LatLng latLng) {
        try {
            //设置滑动动画,时间可根据实际情况设定
            if (marker != null) {
                // Clearing the running animation first lets a new position replace one still in
                // progress; each move lasts 2000 ms.
                marker.setAnimation(null);
                Animation translateAnimation = new TranslateAnimation(latLng);
                translateAnimation
                        .setDuration(2000);
                marker.setAnimation(translateAnimation);
                marker.startAnimation();
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * @param latLng 坐标
     */
    public final synchronized void updatePosition(LatLng latLng) {
        if (latLng == null || map == null) {
            return;
        }
        if (marker == null) {
            // The position is set on the kept options only for the first add; later positions go
            // through animateTo.
            markerOptions.position(latLng);
            marker = map.addMarker(markerOptions);
        } else {
            animateTo(latLng);
        }
    }

    ////移除覆盖物
    public final synchronized void remove() {
        try {
            if (marker != null) {
                marker.remove();
                marker = null;
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

}

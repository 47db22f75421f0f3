/*
 * Keeps a car marker in step with position updates along the route drawn by a RouteOverlay. The
 * marker is a flat 2D marker, or a 3D model when 3D mode is on and model options exist. Updates
 * enter through updateFromLocation, which stores the target point, heading and route index and
 * calls refresh. refresh either jumps the marker there or, through moveAlongRoute, builds a track
 * of route points from the last passed index to the new one and hands it to a MoveSmoothAnimator.
 * passedCount plus the animator's current segment records how far along the route the marker has
 * got.
 */
package com.amap.sctx.overlay.carmarker;

import com.amap.api.col._3nslsc.nr;
import com.amap.api.maps.AMap;
import com.amap.api.maps.AMapUtils;
import com.amap.api.maps.model.BasePointOverlay;
import com.amap.api.maps.model.BitmapDescriptor;
import com.amap.api.maps.model.GL3DModelOptions;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.sctx.RouteOverlayOptions;
import com.amap.sctx.core.RouteSection;
import com.amap.sctx.overlay.RouteOverlay;
import com.amap.sctx.utils.SCTXUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 封装车标运动相关控制
 * */
public final class CarMarkerController {

	/**
	 * Used to add the overlay and to read the camera bearing that is added into every heading this
	 * class sets.
	 */
	public AMap map;
	/**
	 * 实际运动的车标
	 * */
	private BasePointOverlay overlay;

	/**
	 * 平滑运动模块
	 * */
	private MoveSmoothAnimator smoothMover;

	/**
	 * Latest target position from updateFromLocation; hasRoute stays false until it is set.
	 */
	private LatLng endPoint;

	private RouteOverlay routeOverlay;

	/**
	 * 车标转动角度
	 * */
	private float bearing = 0;

	/**
	 * Meters; in moveAlongRoute a track at least this long makes the marker jump instead of
	 * animate.
	 */
	private int distanceThreshold = 800;

	/**
	 * Route index of the latest accepted update; it only grows unless an update arrives with
	 * fromNewRoute.
	 */
	private int currentIndex = 0;
	/**
	 * Route index where the current animated track starts.
	 */
	private int passedCount = 0;

	/**
	 * Milliseconds; the animator takes whole seconds, so the constructor passes 10000 / 1000 = 10.
	 */
	private int duration = 10000;

	/**
	 * Set by requestRestart and consumed by the next moveAlongRoute, which then counts progress
	 * from index 0.
	 */
	private boolean needResetMover = false;

	/**
	 * Only read back through getVisible here; showMarker is what actually shows or hides the
	 * overlay.
	 */
	private boolean visible = true;
	private boolean showMarker = true;

	public CarMarkerController(AMap map, RouteOverlay routeOverlay,
			RouteOverlayOptions options) {
		this.map = map;
		this.routeOverlay = routeOverlay;

		// The overlay must exist before the animator is built because the animator keeps it; with
		// null options no overlay is added and the animator gets null.
		this.chooseOverlay(options);

		smoothMover = new MoveSmoothAnimator(overlay);
		smoothMover.setDuration(duration / 1000);

	}

	private void chooseOverlay(RouteOverlayOptions options) {
		BasePointOverlay targetOverlay = null;
		if (options != null) {
			if (options.is3DModeOpen()) {
				targetOverlay = create3DModel(options);
				if (targetOverlay == null) {
					targetOverlay = createMarker(options);
				}
			} else {
				targetOverlay = createMarker(options);
			}
		}
		this.overlay = targetOverlay;
	}

	private BasePointOverlay createMarker(RouteOverlayOptions options) {
		MarkerOptions opt = new MarkerOptions().setFlat(true).zIndex(2)
				.anchor(0.5f, 0.5f).icon(options.getCarDescriptor());
		if (options.isRotatingMode()) {
			opt.rotatingIcons(
					(ArrayList<BitmapDescriptor>) options.getRotatingIcons(),
					options.getAngleOffset());
		}
		return map.addMarker(opt);
	}

	private BasePointOverlay create3DModel(RouteOverlayOptions options) {
		GL3DModelOptions gl3DModelOptions = options.getGl3DModelOptions();
		if (gl3DModelOptions != null) {
			return map.addGL3DModel(gl3DModelOptions);

		}
		else {
			return null;
		}
	}

	/**
	 * A route counts only if the overlay has at least one point and a target point has been
	 * received.
	 */
	private boolean hasRoute() {
		List<LatLng> routePoints = getRoutePoints();
		if (routePoints != null && routePoints.size() > 0
				&& endPoint != null) {
			return true;
		}
		return false;
	}

	private List<LatLng> getRoutePoints() {
		if (routeOverlay == null)
			return null;
		else
			return routeOverlay.getRoutePoints();
	}

	public void reset() {
		smoothMover.pause();
		// The segment and passedCount are zeroed together under the lock, so getPassedCount never
		// sees one reset without the other.
		synchronized (this) {
			smoothMover.resetSegment();
			passedCount = 0;
		}
	}

	public void destroy() {
		smoothMover.destroy();
		if (overlay != null) {
			overlay.remove();
			overlay = null;
		}
	}

	public void pause() {
		smoothMover.pause();
	}

	public boolean getShowMarker() {
		return showMarker;
	}

	public boolean getVisible() {
		return visible;
	}

	public void requestRestart() {
		needResetMover = true;
		if (smoothMover != null) {
			smoothMover.pause();
		}
	}

	public int getPassedCount() {
		synchronized (this) {
			// Example: passedCount 3 with the animator on segment 2 gives route progress 5.
			return passedCount + smoothMover.getCurrentSegment();
		}
	}

	public LatLng getPosition() {
		return smoothMover.getPosition();
	}

	public BasePointOverlay getMarker() {
		if (smoothMover != null) {
			return smoothMover.getMarker();
		}
		return null;
	}

	public void moveTo(LatLng endPoint, boolean smooth) {
		if (overlay != null) {
			LatLng startPoint = overlay.getPosition();

			// Reference comparison: the same LatLng object is skipped, but an equal copy is not.
			if (startPoint == endPoint)
				return;

			this.pause();

			overlay.setVisible(showMarker);
			visible = false;
			if (startPoint != null && smooth) {
			    float distance = AMapUtils.calculateLineDistance(startPoint, endPoint);
			    // This 800 m cutoff is a literal, so setDistanceThreshold does not change it;
			    // longer moves, or a marker with no position yet, jump directly.
			    if(distance > 800) {
			        overlay.setPosition(endPoint);
			    } else {
			        List<LatLng> trackPoints = new ArrayList<LatLng>();
	                trackPoints.add(startPoint);
	                trackPoints.add(endPoint);
	                smoothMoveTo(trackPoints);
			    }
			} else {
				overlay.setPosition(endPoint);
			}
		}
	}

	public void setShowMarker(boolean showMarker) {
		if (smoothMover != null) {
			smoothMover.setVisible(showMarker);
		}
		this.showMarker = showMarker;
	}

	public void setDistanceThreshold(int distanceThreshold) {
		this.distanceThreshold = distanceThreshold;
	}

	/**
	 * Example: 10000 ms gives 10000 / 1000 + 1 = 11 s and 2500 ms gives 3 s, while the constructor
	 * passes 10 s without the extra second.
	 */
	public void setDuration(long duration) {
		pause();
		this.duration = (int) duration;
		if (smoothMover != null) {
			smoothMover.setDuration(this.duration / 1000 + 1);
		}
	}

	/**
	 * A new route or a resume goes through moveAlongRoute; any other update with a route jumps
	 * straight to endPoint, sets the stored heading and sets passedCount to currentIndex. Errors
	 * are caught and logged, so a failed update does not reach the caller.
	 */
	private synchronized void refresh(boolean fromNewRoute, int type,
			boolean fromPauseToResume) {
		try {
			if (hasRoute()) {
				if (fromNewRoute || fromPauseToResume) {
					moveAlongRoute(fromNewRoute, type);
				} else {
					if (smoothMover != null && smoothMover.getMarker() != null) {
						smoothMover.pause();
						smoothMover.setPosition(endPoint);
						smoothMover.resetSegment();
						passedCount = currentIndex;
						smoothMover.setRotation(bearing);
						notifyOverlay(type);
					}
				}
			} else {
				List<LatLng> routePoints = getRoutePoints();
				// Also reached when route points exist but endPoint is null; nothing is done then.
				if (routePoints == null || routePoints.size() <= 0) {
					if (smoothMover != null) {
						smoothMover.setVisible(this.showMarker);
						smoothMover.pause();
						smoothMover.setPosition(endPoint);
						smoothMover.resume();
					}
				}
			}
		} catch (Throwable e) {
			e.printStackTrace();
			nr.c(e, this.getClass().getSimpleName(), "addToMap");
		}
	}

	/**
	 * The animator's progress is folded into passedCount before a new track is built, so the track
	 * begins at the leg the marker had reached.
	 */
	private void moveAlongRoute(boolean fromNewRoute, int type) {
		smoothMover.pause();
		smoothMover.setVisible(showMarker);
		synchronized (this) {
			List<LatLng> trackPoints = new ArrayList<LatLng>();
			LatLng passedPoint = smoothMover.getPosition();

			List<LatLng> points = getRoutePoints();

			if (needResetMover) {
				passedCount = 0;
				smoothMover.resetSegment();
				needResetMover = false;
			} else {
				passedCount = passedCount + smoothMover.getCurrentSegment();
			}

			// On a new route the marker jumps to endPoint and is turned toward the next route
			// point instead of animating.
			if (fromNewRoute) {
				smoothMover.setPosition(endPoint);
				if (currentIndex + 1 < points.size()) {
					float bearing = SCTXUtil.calculateBearing(endPoint,
							points.get(currentIndex + 1));
					smoothMover.getMarker().setRotateAngle(
							-bearing + 360 + map.getCameraPosition().bearing);
				}
				smoothMover.resetSegment();
				passedCount = currentIndex;
				notifyOverlay(type);
				return;
			} else {
				// Example: currentIndex 5 with 10 points gives currentEndIndex 6; with passedCount
				// 3, points 3 to 6 are collected, then the first is replaced by the marker
				// position and the last by endPoint.
				int currentEndIndex = currentIndex + 1;
				if (currentEndIndex > points.size()) {
					currentEndIndex = points.size();
				}
				// passedCount past the end means the counters are out of step: progress is set to
				// currentIndex and the polyline is marked not drawn.
				if (points == null || points.size() <= 0
						|| passedCount > currentEndIndex
						|| currentEndIndex > points.size()) {
					smoothMover.resetSegment();
					passedCount = currentIndex;
					if (routeOverlay != null) {
						routeOverlay.setPolylineDrawn(false);
					}
					return;
				}
				int startIndex = passedCount;

				for (int i = startIndex; i <= currentEndIndex; i++) {
					if (i < points.size()) {
						trackPoints.add(points.get(i).clone());
					}
				}

				if (trackPoints.size() == 0) {
					return;
				}

				// With only one collected point, the endPoint write replaces the marker position,
				// and setPoints later ignores the one-point list.
				if (passedPoint != null) {
					trackPoints.set(0, passedPoint);
				}
				trackPoints.set(trackPoints.size() - 1, endPoint);

				float distance = 0;
				if (trackPoints.size() > 1) {
					for (int i = 0; i < trackPoints.size() - 1; i++) {
						distance += AMapUtils.calculateLineDistance(
								trackPoints.get(i), trackPoints.get(i + 1));
					}
				}
				// The sum covers every leg, including the partial first one from the marker's
				// position.
				if (distance < distanceThreshold) {
					smoothMoveTo(trackPoints);
				} else {
					if (smoothMover != null) {
						if (smoothMover.getMarker() != null) {
							smoothMover.pause();
							smoothMover.setPosition(endPoint);
							smoothMover.resetSegment();
							passedCount = currentIndex;

							if (passedCount + 1 < points.size()) {
								float bearing = SCTXUtil.calculateBearing(
										endPoint, points.get(currentIndex + 1));
								smoothMover.getMarker()
										.setRotateAngle(
												-bearing
														+ 360
														+ map.getCameraPosition().bearing);
							}
						}
					}
				}

				notifyOverlay(type);
			}
		}
	}

	/**
	 * setPoints stops any running task and resume starts a new one at the track start. For a first
	 * leg under 5 m the heading is set here from that leg plus the camera bearing, because the
	 * animator only rotates on legs over 1 m.
	 */
	private void smoothMoveTo(List<LatLng> trackPoints) {
		smoothMover.pause();
		smoothMover.setPoints(trackPoints);
		boolean shouldAdjustRotate = false;
		if (trackPoints.size() > 1) {
			shouldAdjustRotate = AMapUtils.calculateLineDistance(
					trackPoints.get(0), trackPoints.get(1)) < 5;
		}

		smoothMover.resume();

		List<LatLng> points = getRoutePoints();
		if (shouldAdjustRotate && points != null) {
			float bearing = SCTXUtil.calculateBearing(trackPoints.get(0),
					trackPoints.get(1));
			smoothMover.getMarker().setRotateAngle(
					-bearing + 360 + map.getCameraPosition().bearing);

		}
	}

	private void notifyOverlay(int type) {
		if (type != 4) {
			if (routeOverlay != null) {
				routeOverlay.setPolylineDrawn(true);
			}
		}
	}

	/**
	 * endPoint and bearing are stored before the index check. An update with a smaller index is
	 * then dropped unless fromNewRoute is set.
	 */
	public void updateFromLocation(RouteSection location, boolean fromNewRoute, int type,
			boolean forceUpdate) {
		if (location == null)
			return;
		endPoint = location.getPosition();
		bearing = location.getBearing();
		int tempIndex = location.getIndex();
		if (fromNewRoute || tempIndex >= currentIndex) {
			currentIndex = tempIndex;
		} else {
			return;
		}
		// Set only after the index check, so a rejected update leaves it unchanged.
		visible = location.isMatched();
		refresh(fromNewRoute, type, forceUpdate);
	}

}

/*
 * Animates one point overlay along a polyline on a background thread. setPoints stores the track
 * and its leg lengths and stops any running task; resume then starts a MoveTask that every 20 ms
 * turns the elapsed time into a distance along the track and moves the overlay there. pause and
 * resume shift the start time so a paused interval is not counted. The frame loop and setPoints
 * share lock, the stopped flag ends the loop, and state decides whether resume continues a paused
 * run or starts a new task.
 */
package com.amap.sctx.overlay.carmarker;

import com.amap.api.maps.AMapUtils;
import com.amap.api.maps.model.BasePointOverlay;
import com.amap.api.maps.model.LatLng;
import com.autonavi.amap.mapcore.IPoint;
import com.autonavi.amap.mapcore.MapProjection;

import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * 执行车标移动任务 动画实现方式：在线程池中按固定间隔循环画图，按已用时间占总时长的比例插值计算车标位置
 * */
public final class MoveSmoothAnimator {

    /**
     * 车标当前移动的线段索引
     * */

    private int currentSegment = 0;
    // 点间距离总长度
    private double totalLength = 0;
    // 剩余线距
    private double remainingLength = 0;
    // ms
    private long durationMs = 10000;
    // 当前动画开始时间
    private long startTime = System.currentTimeMillis();

    // 记录暂停时间
    private long pauseTime;

    // 执行每一帧画图的间隔
    private long frameIntervalMs = 20l;

    // 车标轨迹
    private LinkedList<LatLng> points = new LinkedList<LatLng>();
    // 轨迹点之间的距离
    private LinkedList<Double> segmentLengths = new LinkedList<Double>();

    /**
     * Held by setPoints, destroy and each frame, so the track lists never change in the middle of
     * a frame.
     */
    private Object lock = new Object();

    /**
     * One core thread, at most two, and no queue: a task submitted while two are busy is rejected,
     * which resume catches.
     */
    private ExecutorService executor;

    private BasePointOverlay marker = null;

    /**
     * Set by waitForStop or when computeAt passes the duration; MoveTask clears it when it starts.
     */
    public AtomicBoolean stopped = new AtomicBoolean(false);

    /**
     * IDLE, then RUNNING when a task starts, MOVING after its first drawn frame, PAUSED through
     * pause; FINISHED when the loop ends, and IDLE again after waitForStop.
     */
    private int state = MoveState.IDLE;

    public static final class MoveState {
        public static final int IDLE = 1;
        public static final int RUNNING = 2;
        public static final int MOVING = 3;
        public static final int PAUSED = 4;
        public static final int FINISHED = 5;

        protected MoveState() {
        }
    }

    /**
     * With a null overlay no executor is created and the marker stays null.
     */
    public MoveSmoothAnimator(BasePointOverlay overlay) {
        if (overlay == null) {
            return;
        }

        executor = new ThreadPoolExecutor(1, 2, 5, TimeUnit.SECONDS,
                new SynchronousQueue<Runnable>(), new MoveThreadFactory());

        this.marker = overlay;
    }

    public final class MoveThreadFactory implements ThreadFactory {

        @Override
        public final Thread newThread(Runnable r) {
            return new Thread(r, "MoveSmoothThread");
        }

    }

    /***
     * 暂停动画
     **/
    public final void pause() {
        // A task still in RUNNING, before its first frame, is not paused.
        if (state == MoveState.MOVING) {
            state = MoveState.PAUSED;
            pauseTime = System.currentTimeMillis();
        }
    }

    private void waitForStop() {
        try {
            if (state == MoveState.MOVING || state == MoveState.PAUSED) {
                // 通知动画线程停止，并等待一帧的画图间隔
                stopped.set(true);
                // The executor is not shut down here, so this simply waits the full 40 ms timeout,
                // long enough for the loop to wake from its 20 ms sleep and see the flag.
                executor.awaitTermination(frameIntervalMs + 20,
                        TimeUnit.MILLISECONDS);
                marker.setAnimation(null);
                state = MoveState.IDLE;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void clearState() {
        try {
            waitForStop();
            if (marker != null) {
                marker.remove();
                marker = null;
            }
            points.clear();
            segmentLengths.clear();
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    public final void destroy() {
        try {
            clearState();
            // After shutdownNow the executor accepts no new tasks, so resume can no longer start a
            // run.
            executor.shutdownNow();
            synchronized (lock) {
                points.clear();
                segmentLengths.clear();
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Example: paused 3000 ms after the start and resumed 2000 ms later, startTime moves 2000 ms
     * forward, so the next frame sees about 3000 ms elapsed again. From IDLE or FINISHED a new
     * task starts from leg 0 if points exist; RUNNING and MOVING are left alone.
     */
    public final void resume() {
        if (state == MoveState.PAUSED) {
            state = MoveState.MOVING;
            long pastTime = System.currentTimeMillis() - pauseTime;
            startTime = startTime + pastTime;
        } else if (state == MoveState.IDLE || state == MoveState.FINISHED) {
            if (points.size() <= 0)
                return;
            currentSegment = 0;
            // 如果再次恢复动画，需要重启一个线程
            try {
                executor.execute(new MoveTask());
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
    }

    public final void setPoints(List<LatLng> geoPoints) {
        synchronized (lock) {
            try {

                if (geoPoints == null || geoPoints.size() < 2)
                    return;

                // 先暂停之前的任务
                pause();
                this.points.clear();
                // Null entries are dropped, so the leg lengths below follow only the kept points.
                for (LatLng point : geoPoints) {
                    if (point != null)
                        this.points.add(point);
                }
                segmentLengths.clear();
                totalLength = 0;
                for (int i = 0; i < this.points.size() - 1; i++) {
                    double d = AMapUtils.calculateLineDistance(
                            points.get(i), points.get(i + 1));
                    segmentLengths.add(d);
                    totalLength += d;
                }
                // 剩余距离默认是总距离
                remainingLength = totalLength;

                LatLng startPoint = this.points.get(0);
                marker.setPosition(startPoint);

                // Stops the running task after placing the marker at the start; the caller must
                // call resume to move again.
                waitForStop();
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * 重新设置索引
     * */
    public final void resetSegment() {
        currentSegment = 0;
    }

    /**
     * 平滑移动的时长（秒）
     * */
    public final void setDuration(int second) {
        durationMs = second * 1000;
    }

    /**
     * 根据从开始到现在所用的时间，来计算此刻车标所处的位置
     * */
    private IPoint computeAt(long timeSinceStart) {

        if (timeSinceStart > durationMs) {
            stopped.set(true);
            IPoint finalGeoPoint = new IPoint();
            currentSegment = points.size()-1;
            LatLng endP = points.get(currentSegment);
            currentSegment = Math.max(--currentSegment, 0);
            remainingLength = 0;
            MapProjection.lonlat2Geo(endP.longitude, endP.latitude, finalGeoPoint);
            return finalGeoPoint;
        }
        // 当前移动的线距
        double length = timeSinceStart * totalLength / durationMs;
        remainingLength = totalLength - length;
        // Starting at 1 puts the marker at the end of a zero-length leg: with all legs 0 m the
        // length is 0, 0 > 0 fails, and leg 0 is used at fraction 1.
        double fraction = 1;
        int segmentIndex = 0;
        int i = 0;
        // Example: segments of 100 m and 200 m, 10000 ms duration, at 5000 ms gives 150 m. The
        // first segment is passed, leaving 50 m, so segment 1 is used with fraction = 0.25.
        for (double d : segmentLengths) {
            if (length > d) {
                length = length - d;
                i++;
            } else {
                if (d > 0) {
                    fraction = length / d;
                }
                segmentIndex = i;
                break;
            }
        }
        // 超出所有线段时沿用首段终点
        currentSegment = segmentIndex;
        LatLng start = points.get(segmentIndex);
        LatLng end = points.get(segmentIndex + 1);
        IPoint startPoint = new IPoint();
        MapProjection.lonlat2Geo(start.longitude, start.latitude, startPoint);
        IPoint endPoint = new IPoint();
        MapProjection.lonlat2Geo(end.longitude, end.latitude, endPoint);
        int startX = startPoint.x;
        int startY = startPoint.y;
        int endX = endPoint.x;
        int endY = endPoint.y;

        // Interpolation is linear in projected integer coordinates, not in latitude and longitude,
        // and the result is truncated to int.
        int deltaX = endX - startX;
        int deltaY = endY - startY;

        float distance = AMapUtils.calculateLineDistance(
                start, end);
        // Legs of 1 m or less keep the previous heading.
        if (distance > 1) {
            float rotate = computeBearing(startPoint, endPoint);
            // Example: a computed bearing of 90 gives a rotate angle of 270.
            marker.setRotateAngle(-rotate + 360);
        }
        return new IPoint((int) (startX + (deltaX * fraction)),
                (int) (startY + (deltaY * fraction)));

    }

    /**
     * Degrees from -180 to 180, measured from the direction of decreasing y toward increasing x: a
     * point toward larger x at the same y gives 90, one toward smaller y at the same x gives 0.
     */
    private static float computeBearing(IPoint st, IPoint ed) {
        return (float) (Math.atan2((double) ed.x - (double) st.x,
                (double) st.y - (double) ed.y) / Math.PI * 180);
    }

    public final BasePointOverlay getMarker() {
        return marker;
    }

    public final LatLng getPosition() {
        if (marker != null) {
            return marker.getPosition();
        } else {
            return null;
        }
    }

    public final int getCurrentSegment() {
        return currentSegment;
    }

    public final void setPosition(LatLng position) {
        try {
            if (marker != null) {
                marker.setPosition(position);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public final void setRotation(float bearing) {
        try {
            if (marker != null) {
                marker.setRotateAngle(-bearing + 360);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public final void setVisible(boolean visible) {
        try {
            if (marker != null) {
                marker.setVisible(visible);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public final class MoveTask implements Runnable {

        @Override
        public final void run() {

            try {
                // Timing starts when the thread actually runs, not when resume submitted the task.
                startTime = System.currentTimeMillis();

                state = MoveState.RUNNING;

                stopped.set(false);

                // A paused state keeps the loop sleeping without drawing until resume or a stop.
                while (!stopped.get()
                        && currentSegment <= points.size() - 1) {
                    synchronized (lock) {
                        // Catches a stop issued while this thread was waiting for the lock held by
                        // setPoints.
                        if (stopped.get()) {
                            return;
                        }

                        if (state != MoveState.PAUSED) {
                            long timeSinceStart = System.currentTimeMillis()
                                    - startTime;
                            IPoint currentLocation = computeAt(timeSinceStart);
                            marker.setGeoPoint(currentLocation);
                            state = MoveState.MOVING;
                        }

                    }
                    Thread.sleep(frameIntervalMs);
                }
                state = MoveState.FINISHED;
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
    }
}

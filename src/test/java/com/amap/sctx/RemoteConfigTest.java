package com.amap.sctx;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.amap.api.col._3nslsc.pf;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Poi;
import com.amap.sctx.driver.DriverRouteController;
import com.amap.sctx.log.LogBuilder;
import com.amap.sctx.log.LogRecord;
import com.amap.sctx.log.Logger;
import com.amap.sctx.passenger.PassengerRouteController;
import com.amap.sctx.request.tsapiLog.config.CcConfigRequest;
import com.amap.sctx.utils.SCTXUtil;

import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Remote config (v1/meta/cc), debug log upload and statistics of both controllers.
 */
@RunWith(RobolectricTestRunner.class)
public class RemoteConfigTest {

    /**
     * Counts below are per path on the server that setUp starts fresh for each test.
     */
    private static final String CC = "v1/meta/cc";
    private static final String LOG = "v1/meta/log/upload";
    private static final LatLng PICKUP = new LatLng(39.91, 116.41);
    private static final LatLng END = new LatLng(39.95, 116.45);

    @Before
    public void setUp() throws Exception {
        // The logger is one per process: start each test from a logger no controller holds.
        Logger.setServerDebugEnabled(false);
        // The switch and the stored answer are cleared before shutdown, so no earlier cc answer
        // can leave the switch on for this test.
        Logger.setSyncResponse(null);
        Logger.shutdown(true);
        // The server starts only after the logger is reset, so the first cc request it counts is
        // this test's own.
        RideSupport.startServer();
    }

    @After
    public void tearDown() throws Exception {
        // The logger's state is per process; resetting it here keeps this class's debug switch out
        // of later test classes.
        Logger.setServerDebugEnabled(false);
        Logger.setSyncResponse(null);
        RideSupport.stopServer();
    }

    /**
     * A new server is made in setUp, so this starts from zero in every test.
     */
    private static int requests(String path) {
        return RideSupport.server.getRequests(path).size();
    }

    /** With the server's debug switch on, the driver's logs go up in batches of 50. */
    @Test
    public void driverUploadsLogsWhenServerDebugIsOn() throws Exception {
        RideSupport.server.setDebugMode(true);
        DriverRouteController driver = RideSupport.driver();
        // The cc request is asynchronous; counting it before the switch comes on could see 0.
        assertTrue(RideSupport.waitFor(() -> Logger.getServerDebugEnabled()));
        assertEquals(1, requests(CC));
        OrderProperty property = new OrderProperty(0, "s2");
        CarInfo car = new CarInfo();
        car.setPlateNumber("A12345");
        property.setCarInfo(car);
        driver.setOrderProperty(property, new Poi("pickup", PICKUP, "p1"), new Poi("end", END, "p2"), null);
        // Fifty calls produce enough entries to fill the 50-entry batch the wait below needs.
        for (int i = 0; i < 50; i++) {
            driver.setHistoryPoints(null);
        }

        assertTrue(RideSupport.waitFor(() -> requests(LOG) > 0));
        // a batch is 50 entries, after any that failed to go up earlier
        JSONArray logs = RideSupport.server.getRequests(LOG).get(0).getJSONArray("body");
        assertTrue(logs.length() >= 50);
        assertTrue(logs.toString().contains("\"role\":1,\"orderid\":\"s2\""));
        assertTrue(pf.keys().containsAll(java.util.Arrays.asList("O012", "O013")));
        driver.destroy();
    }

    /**
     * The passenger loads the config too; destroy sends what is buffered. With the switch off
     * nothing is buffered or sent.
     */
    @Test
    public void passengerFlushesOnDestroyOnlyWhenDebugIsOn() throws Exception {
        PassengerRouteController quiet = RideSupport.passenger();
        // Waiting for the stored answer as well makes sure the switch is known to be off before
        // s2a logs anything.
        assertTrue(RideSupport.waitFor(() -> requests(CC) == 1 && Logger.getSyncResponse() != null));
        quiet.setOrderProperty(new OrderProperty(0, "s2a"), PICKUP, END);
        quiet.destroy();

        RideSupport.server.setDebugMode(true);
        PassengerRouteController passenger = RideSupport.passenger();
        assertTrue(RideSupport.waitFor(() -> Logger.getServerDebugEnabled()));
        passenger.setOrderProperty(new OrderProperty(0, "s2b"), PICKUP, END);
        passenger.destroy();

        assertTrue(RideSupport.waitFor(() -> requests(LOG) > 0));
        // One cc request for each of the two controllers.
        assertEquals(2, requests(CC));
        String logs = RideSupport.server.getRequests(LOG).get(0).getJSONArray("body").toString();
        assertTrue(logs.contains("\"orderid\":\"s2b\""));
        // If s2a had been buffered with the switch off, this flush would have carried it.
        assertFalse(logs.contains("\"orderid\":\"s2a\""));
    }

    /** Logs whose upload failed stay queued when the next upload, which carries them, fails too. */
    @Test
    public void failedLogsSurviveAnotherFailedUpload() throws Exception {
        RideSupport.server.setDebugMode(true);
        Logger.init(RideSupport.app(), true);
        assertTrue(RideSupport.waitFor(() -> Logger.getServerDebugEnabled()));
        // The retry queue is per process; earlier tests may have left entries in it.
        Logger.getRetryLogs().clear();
        // From here on every upload fails, because nothing is listening.
        RideSupport.stopServer();
        for (int i = 0; i < 50; i++) {
            Logger.info(true, "first " + i, LogBuilder.create(null, new LogRecord(false, "test", "log")));
        }
        // The first batch of 50 failed and is queued.
        assertTrue(RideSupport.waitFor(() -> Logger.getRetryLogs().size() >= 50));
        for (int i = 0; i < 50; i++) {
            Logger.info(true, "second " + i, LogBuilder.create(null, new LogRecord(false, "test", "log")));
        }
        // The second upload carries the queued 50 plus 50 new ones. Only if its failure keeps all
        // of them does the queue reach 100.
        assertTrue(RideSupport.waitFor(() -> Logger.getRetryLogs().size() >= 100));
        // Cleared so queued entries don't go up to the next test's server.
        Logger.getRetryLogs().clear();
    }

    /** The cc answer is sealed by encryptData: decryptData gives back exactly the sealed bytes. */
    @Test
    public void sealedBytesOpenWhole() throws Exception {
        byte[] plain = "{\"serverTs\":1}".getBytes("utf-8");
        assertArrayEquals(plain, SCTXUtil.decryptData(SCTXUtil.encryptData(plain)));
    }

    /** A request of a type no transport sends ends after its one attempt, with no result. */
    @Test
    public void requestOfUnknownTypeEnds() throws Exception {
        CcConfigRequest request = new CcConfigRequest(RideSupport.app(), true);
        // 3 is used here as a type that no transport sends.
        request.requestType = 3;
        // execute runs on its own daemon thread with a 10 s bound. A request that never ends then
        // fails the test by timeout instead of hanging the run.
        FutureTask<Object> call = new FutureTask<>(request::execute);
        Thread thread = new Thread(call);
        thread.setDaemon(true);
        thread.start();
        assertNull(call.get(10, TimeUnit.SECONDS));
    }
}

/*
 * Tests the Apps Plus manager against a StubServer started before each test. The base URL system
 * property points the manager at the server, the manager is initialised with an API key, and a
 * fetch starts from refresh or from the network receiver. Results reach the anonymous handler,
 * which stores either the list or the failure message, and awaitReply polls until one of them is
 * set.
 */
package com.orange.essentials.appsplus.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import com.orange.essentials.appsplus.handler.AppsPlusReceivedAppListHandler;
import com.orange.essentials.appsplus.model.AppsPlusApplication;
import com.orange.labs.mdcadvanced.stubs.StubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.util.Date;
import java.util.List;

/** The Apps Plus list fetched from the stub server, parsed, and refreshed on reconnection. */
@RunWith(RobolectricTestRunner.class)
public class AppsPlusManagerTest {

    private final Application mApp = RuntimeEnvironment.getApplication();
    private StubServer mServer;
    private List<AppsPlusApplication> mList;
    private String mFailure;
    /**
     * Each test expects exactly one of the two fields to be set and asserts that the other stays
     * null.
     */
    private final AppsPlusReceivedAppListHandler mHandler = new AppsPlusReceivedAppListHandler() {
        @Override
        public void onAppListReceived(List<AppsPlusApplication> applications) {
            mList = applications;
        }

        @Override
        public void onAppListFailure(String message) {
            mFailure = message;
        }
    };

    @Before
    public void setUp() throws Exception {
        mServer = StubServer.start(0, StubServer.DEFAULT_API_KEY);
        System.setProperty("appsplus.baseurl", "http://127.0.0.1:" + mServer.getPort() + "/");
    }

    @After
    public void tearDown() {
        // Cleared before the server stops so that a later test never reads this run's port.
        System.clearProperty("appsplus.baseurl");
        mServer.stop();
    }

    private void awaitReply() throws InterruptedException {
        // Waits up to 200 rounds of 25 ms, about 5 s, idling the main looper each round so
        // callbacks posted there run under Robolectric. On timeout it just returns, and the
        // assertions then fail on null.
        for (int i = 0; i < 200 && mList == null && mFailure == null; i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void refreshGivesSectionsFollowedByTheirApplications() throws Exception {
        AppsPlusManager.getInstance().init(mApp, StubServer.DEFAULT_API_KEY);
        AppsPlusManager.getInstance().refresh(mHandler);
        awaitReply();

        assertNull(mFailure);
        // A flat list: each section entry is followed by its applications, so indexes 0 and 3 are
        // sections and 1 and 4 are applications.
        assertEquals(5, mList.size());
        assertEquals("section", mList.get(0).type);
        assertEquals("Featured", mList.get(0).desc);
        AppsPlusApplication weather = mList.get(1);
        assertEquals("application", weather.type);
        assertEquals("Weather Now", weather.title);
        assertEquals("com.example.weathernow", weather.mid);
        // Only the start is checked, so extra text after it still passes.
        assertTrue(weather.desc.startsWith("Forecasts for your town, hour by hour."));
        assertEquals(new Date(1466409600000L), weather.published);
        assertEquals("Tools", mList.get(3).desc);
        assertEquals("Torch", mList.get(4).title);
    }

    @Test
    public void unknownKeyGivesTheFailureCall() throws Exception {
        AppsPlusManager.getInstance().init(mApp, "unknown-key");
        AppsPlusManager.getInstance().refresh(mHandler);
        awaitReply();

        assertNull(mList);
        // The message is also the assertion message, so a failure shows what came back.
        assertTrue(mFailure, mFailure.contains("Invalid api key"));
    }

    @Test
    public void receiverRefreshesWhenConnectivityComesBackOnly() throws Exception {
        AppsPlusManager.getInstance().init(mApp, StubServer.DEFAULT_API_KEY);
        // Given the same handler, so any refresh it starts lands in mList or mFailure.
        AppsPlusNetworkChangeReceiver receiver = new AppsPlusNetworkChangeReceiver(mHandler);
        ConnectivityManager cm = (ConnectivityManager) mApp.getSystemService(Context.CONNECTIVITY_SERVICE);
        Intent intent = new Intent(ConnectivityManager.CONNECTIVITY_ACTION);

        // A refresh without a connected network would fail at once: nothing came, so none ran.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED));
        receiver.onReceive(mApp, intent);
        shadowOf(cm).setActiveNetworkInfo(null);
        receiver.onReceive(mApp, intent);
        assertNull(mFailure);
        assertNull(mList);

        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        // Only this connected network triggers a refresh; the two earlier broadcasts started none.
        receiver.onReceive(mApp, intent);
        awaitReply();
        assertNull(mFailure);
        assertEquals(5, mList.size());
    }
}

package com.evtanex;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.os.Looper;
import android.telephony.TelephonyManager;

import com.evtanex.application.MyApplication;
import com.evtanex.bean.Deliver;
import com.evtanex.bean.User;
import com.evtanex.communication.CommunicationOut;
import com.evtanex.server.LaundryServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.InputStream;
import java.net.URI;
import java.net.URL;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;
import java.util.function.BooleanSupplier;

/**
 * Base of the tests that run the app against the backend stand-in: a fresh stand-in for each test,
 * always on the port that this sandbox's URLManager.SERVER was first pointed at, and the phone's
 * part (IMEI, granted permissions).
 */
@RunWith(RobolectricTestRunner.class)
public abstract class StandInTest {
    protected static final String IMEI = "860000000000001";
    protected static final String STUDENT = "13800000001";
    private static int port;
    protected LaundryServer server;

    @Before
    public void startStandIn() {
        server = new LaundryServer(port);
        server.start();
        if (port == 0) {
            port = server.getPort();
            System.setProperty("campushousekeeper.server", server.getBaseUrl());
        }
        Context app = RuntimeEnvironment.getApplication();
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId(IMEI);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    @After
    public void stopStandIn() {
        server.stop();
    }

    /** Lets the main looper deliver the app's responses until the condition holds (10 s at most). */
    public static void waitFor(BooleanSupplier condition) {
        long deadline = System.currentTimeMillis() + 10_000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        assertTrue("timed out", condition.getAsBoolean());
    }

    /**
     * A request that the test makes itself, outside the app (escaped as the app's HttpClient does); the
     * names and values given, such as passwords, go in a JSON body as the app sends them.
     */
    protected static JSONObject get(String url, String... body) throws Exception {
        URLConnection c = new URL(new URI(url.replace(" ", "%20")).toASCIIString()).openConnection();
        if (body.length > 0) {
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", "application/json");
            c.getOutputStream().write(CommunicationOut.jsonBody(body).toString().getBytes(StandardCharsets.UTF_8));
        }
        try (InputStream in = c.getInputStream()) {
            return new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }
    }

    /** Logs the student in by code, as LoginActivity and MainActivity's auto login leave the app. */
    protected User logIn(String phone) throws Exception {
        get(User.getUrlVerifyCode(phone, IMEI));
        JSONObject r = get(User.getUrlLoginByCode(phone, IMEI), "verifyCode", server.getVerifyCode(phone));
        MyApplication.getInstance().setUser(User.getUser(r.getJSONObject("userInfo").toString()));
        MyApplication.getInstance().online();
        MyApplication.getInstance().setOpenLaundry(r.getBoolean("isClothes"));
        return MyApplication.getInstance().getCurrentUser();
    }

    /** Logs the courier in, as DeliverLoginActivity leaves the app. */
    protected Deliver logInCourier() throws Exception {
        JSONObject r = get(Deliver.getUrlLogin("courier1"), "password", "123456");
        MyApplication.getInstance().setDeliver(Deliver.getDeliver(r.getString("deliverInfo")));
        MyApplication.getInstance().deliverOnline();
        return MyApplication.getInstance().getDeliver();
    }
}

package com.ralrobex.champions;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.robolectric.shadows.ShadowLog;

import java.util.Calendar;
import java.util.function.BooleanSupplier;

import stubserver.StubServer;

/** Shared by the tests: the server stand-in on the port surefire names, and waiting for the app's background work. */
public final class TestSupport {
    private static StubServer server;

    private TestSupport() {
    }

    /** The server stand-in, started once per test JVM at the address the app is pointed at. */
    public static synchronized StubServer server() throws Exception {
        if (server == null) {
            String url = System.getProperty("champions.server", "http://127.0.0.1:18089/");
            server = StubServer.start(Integer.parseInt(url.replaceAll(".*:(\\d+)/.*", "$1")));
        }
        return server;
    }

    /** The time at the full hour given, the given number of days ago. */
    public static long atHour(int daysAgo, int hour) {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DATE, -daysAgo);
        c.set(Calendar.HOUR_OF_DAY, hour);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        return c.getTimeInMillis();
    }

    /** Runs the main looper until the condition holds (AsyncTask and OkHttp calls finish on real threads). */
    public static void await(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue("condition not reached in time", condition.getAsBoolean());
    }

    /** The verification code in the last text message the phone-verification stand-in wrote to the log. */
    public static String sentCode() {
        java.util.List<ShadowLog.LogItem> sms = ShadowLog.getLogsForTag("PhoneAuthProvider");
        String text = sms.get(sms.size() - 1).msg;
        return text.substring(text.length() - 6);
    }
}

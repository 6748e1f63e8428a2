/*
 * Covers the age-signals path end to end. computeResult maps a status code and age bounds to
 * status/method/band, and encodeResult turns that into the base64url JSON token. The callback Stub
 * dispatches binder transactions by code. Through LaunchApp, the token reaches the start URL's
 * #as= fragment, and a store error stores an "age_at" time in the "branonia_install" preferences.
 * The store services are registered per test through LaunchApp.registerStore, so each test sets up
 * only the host behaviour it needs.
 */
package com.branonia.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;
import android.os.Parcel;
import android.os.RemoteException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;

import agesignals.AgeSignalsCallback;
import binder.ParcelHelper;

@RunWith(RobolectricTestRunner.class)
public class AgeSignalsTest {

    /**
     * Mirrors encodeResult's encoding (UTF-8 bytes, URL alphabet, no padding), so expectations can
     * be written as plain JSON.
     */
    private static String token(String json) {
        return Base64.getUrlEncoder().withoutPadding().encodeToString(json.getBytes(StandardCharsets.UTF_8));
    }

    @Test
    public void startCarriesTheAgeToken() throws InterruptedException {
        // Status 0 with lower bound 18 gives adult/verified/18+ in computeResult, and encodeResult
        // writes the keys in the order status, band, method, which this expected string must
        // follow.
        LaunchApp.registerStore(null, 0, 18, null, null);
        assertEquals("https://example.com/#as=" + token("{\"status\":\"adult\",\"band\":\"18+\",\"method\":\"verified\"}"),
                LaunchApp.start(null));
    }

    /**
     * Registers only an error code, so the store answers through onError and no #as= fragment is
     * added; returns how far before now the stored "age_at" lies.
     */
    private static long ageAtAfterError(int code) throws InterruptedException {
        LaunchApp.registerStore(null, null, null, null, code);
        assertEquals("https://example.com/", LaunchApp.start(null));
        // The default 0 makes a missing entry show as the whole epoch time, which fails either
        // test.
        return System.currentTimeMillis() - RuntimeEnvironment.getApplication()
                .getSharedPreferences("branonia_install", 0).getLong("age_at", 0);
    }

    @Test
    public void transientErrorRetriesInAnHour() throws InterruptedException {
        // Code -3 must leave "age_at" back-dated by 23 hours; the 60-second delta absorbs time
        // spent during the run.
        assertEquals(23 * 3600_000L, ageAtAfterError(-3), 60_000);
    }

    @Test
    public void otherErrorWaitsADay() throws InterruptedException {
        // Code -2 must store "age_at" as the current time.
        assertEquals(0, ageAtAfterError(-2), 60_000);
    }

    private static String result(Integer code, Integer lo, Integer hi) {
        // toString joins status/method/band with "/" and prints absent parts as "null".
        return AgeSignals.computeResult(code, lo, hi).toString();
    }

    @Test
    public void computeResultRules() {
        // A null code gives unknown before the bounds are looked at.
        assertEquals("unknown/null/null", result(null, 18, null));
        assertEquals("adult/verified/null", result(0, null, null));
        // With status 0 and a lower bound, only 18 or more counts: 18 gives adult/verified/18+,
        // while 16 on the next line gives unknown.
        assertEquals("adult/verified/18+", result(0, 18, null));
        assertEquals("unknown/null/null", result(0, 16, null));
        // An upper bound under 18 wins for status 0: 12 gives minor with band 0-12.
        assertEquals("minor/null/0-12", result(0, null, 12));
        assertEquals("adult/declared/18+", result(5, 21, null));
        // Status 5 with no bounds is unknown, unlike status 0, which is adult/verified without
        // bounds.
        assertEquals("unknown/null/null", result(5, null, null));
        assertEquals("minor/null/16-17", result(5, null, 17));
        // Status 4 ignores the bounds entirely.
        assertEquals("unverified/null/null", result(4, 30, null));
        assertEquals("minor/null/13-15", result(2, 13, 15));
        // Upper bound 40 with no lower bound makes ageBand return null, so the minor result has no
        // band.
        assertEquals("minor/null/null", result(1, null, 40));
        // A code outside 0-5 falls to the default branch.
        assertEquals("unknown/null/null", result(9, 18, null));
    }

    @Test
    public void encodeResultRules() {
        assertNull(AgeSignals.encodeResult(null));
        assertNull(AgeSignals.encodeResult(AgeSignals.UNKNOWN));
        // Status 3 with lower bound 14 gives minor/13-15 with no method, so the JSON carries no
        // method key.
        assertEquals(token("{\"status\":\"minor\",\"band\":\"13-15\"}"),
                AgeSignals.encodeResult(AgeSignals.computeResult(3, 14, null)));
        assertEquals(token("{\"status\":\"unverified\"}"), AgeSignals.encodeResult(AgeSignals.computeResult(4, null, null)));
    }

    /**
     * Builds the parcel a proxy would send: the callback descriptor that BaseBinder checks, then
     * the bundle behind ParcelHelper's marker int, and optionally an extra int left unread.
     */
    private static Parcel call(int value, boolean extra) {
        Parcel data = Parcel.obtain();
        data.writeInterfaceToken("com.google.android.play.agesignals.protocol.IAgeSignalsServiceCallback");
        Bundle bundle = new Bundle();
        bundle.putInt("v", value);
        ParcelHelper.writeParcelable(data, bundle);
        if (extra) {
            data.writeInt(0);
        }
        return data;
    }

    @Test
    public void callbackDispatch() throws RemoteException {
        List<String> calls = new ArrayList<>();
        AgeSignalsCallback.Stub callback = new AgeSignalsCallback.Stub() {
            @Override
            public void onResult(Bundle result) {
                calls.add("result " + result.getInt("v"));
            }

            @Override
            public void onError(Bundle error) {
                calls.add("error " + error.getInt("v"));
            }
        };
        assertTrue(callback.transact(3, call(7, false), null, 0));
        assertTrue(callback.transact(1, call(8, false), null, 0));
        // Code 2 is not dispatched: transact returns false and neither callback runs.
        assertFalse(callback.transact(2, call(9, false), null, 0));
        // data left after the bundle: the binder refuses the call before the callback runs
        callback.transact(3, call(10, true), null, 0);
        // Only the first two calls reached the callback; the rejected code 2 and the call with
        // leftover data added nothing.
        assertEquals(List.of("result 7", "error 8"), calls);
    }
}

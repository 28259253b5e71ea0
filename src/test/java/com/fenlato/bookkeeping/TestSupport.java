package com.fenlato.bookkeeping;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.fenlato.bookkeeping.core.TTAdManagerHolder;
import com.fenlato.bookkeeping.data.BillRepository;
import com.fenlato.bookkeeping.network.RetrofitClient;
import com.fenlato.bookkeeping.utils.AdConfigManager;

import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

/**
 * Statics outlive a test inside Robolectric's sandbox: each test starts from a fresh process state.
 */
public final class TestSupport {
    private TestSupport() {}

    public static void resetStatics() throws Exception {
        setStatic(BillRepository.class, "instance", null);
        setStatic(RetrofitClient.class, "instance", null);
        setStatic(TTAdManagerHolder.class, "sInit", false);
        setStatic(TTAdManagerHolder.class, "sStart", false);
        AdConfigManager.shouldShowAd = false;
    }

    public static void setStatic(Class<?> type, String name, Object value) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }

    /** Runs the main looper until the condition holds, without blocking it. */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Robolectric fakes the clock, so the deadline is a count of real 10 ms sleeps.
        for (int i = 0; i < 1000 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue("condition not reached in time", condition.getAsBoolean());
    }
}

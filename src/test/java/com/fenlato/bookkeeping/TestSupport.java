package com.fenlato.bookkeeping;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.NumberPicker;

import org.robolectric.shadows.ShadowAlertDialog;

import com.fenlato.bookkeeping.core.TTAdManagerHolder;
import com.fenlato.bookkeeping.data.BillRepository;
import com.fenlato.bookkeeping.network.RetrofitClient;
import com.fenlato.bookkeeping.utils.AdConfigManager;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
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

    /** Reads a private field, declared on the object's class or one of its superclasses. */
    @SuppressWarnings("unchecked")
    public static <T> T field(Object target, String name) throws Exception {
        for (Class<?> type = target.getClass(); type != null; type = type.getSuperclass()) {
            try {
                Field field = type.getDeclaredField(name);
                field.setAccessible(true);
                return (T) field.get(target);
            } catch (NoSuchFieldException e) {
                // look further up
            }
        }
        throw new NoSuchFieldException(name);
    }

    /** Every view of the given type under root, in layout order. */
    public static <T extends View> List<T> findAll(View root, Class<T> type) {
        List<T> found = new ArrayList<>();
        if (type.isInstance(root)) found.add(type.cast(root));
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                found.addAll(findAll(((ViewGroup) root).getChildAt(i), type));
            }
        }
        return found;
    }

    /** Sets the pickers of the latest dialog in order, then presses its positive button. */
    public static void pickInLatestDialog(int... values) {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        List<NumberPicker> pickers = findAll(dialog.getWindow().getDecorView(), NumberPicker.class);
        for (int i = 0; i < values.length; i++) pickers.get(i).setValue(values[i]);
        pressPositive();
    }

    public static void pressPositive() {
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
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

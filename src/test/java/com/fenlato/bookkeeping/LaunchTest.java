/*
 * Runs the app launch from the launcher intent through SplashActivity. It covers the first-run
 * privacy dialog with agree, reject and its links, the skipped dialog on later runs, and the
 * ad-config fetch whose examineStatus decides whether a splash ad appears before MainActivity
 * starts. setUp points RetrofitClient.BASE_URL at an unreachable port; tests that need a reply
 * start a MockWebServer and repoint it, and tearDown shuts that server down. Activity starts that
 * follow the fetch are awaited with TestSupport.waitFor.
 */
package com.fenlato.bookkeeping;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.fenlato.bookkeeping.core.TTAdManagerHolder;
import com.fenlato.bookkeeping.network.RetrofitClient;
import com.fenlato.bookkeeping.utils.PrefUtils;
import com.fenlato.bookkeeping.web.WebViewActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {
    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * Set only by launchAnsweringStatus, so it stays null in the other tests.
     */
    private MockWebServer server;

    @Before
    public void setUp() throws Exception {
        TestSupport.resetStatics();
        // No ad-config server listens here, so the fetch fails at once.
        RetrofitClient.BASE_URL = "http://localhost:1/";
    }

    @After
    public void tearDown() throws Exception {
        if (server != null) server.shutdown();
    }

    /** Starts the launcher activity as a launcher tap does and runs past the splash delay. */
    private SplashActivity launch() {
        // Resolving the manifest's launch intent checks that SplashActivity is the entry point,
        // and the same intent then starts it.
        Intent launcher = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        assertEquals(SplashActivity.class.getName(), launcher.getComponent().getClassName());
        ActivityController<SplashActivity> controller = Robolectric.buildActivity(SplashActivity.class, launcher).setup();
        // Advances 500 ms of simulated main-looper time, so the splash delay has to fit inside it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        return controller.get();
    }

    private PrivacyDialog privacyDialog(SplashActivity splash) {
        // Idling commits the pending fragment transaction; the lookup returns null when no dialog
        // was shown.
        shadowOf(Looper.getMainLooper()).idle();
        return (PrivacyDialog) splash.getSupportFragmentManager().findFragmentByTag("PrivacyDialog");
    }

    private static Intent awaitStarted(SplashActivity splash) throws InterruptedException {
        // peek leaves the intent in place while polling, and get then consumes it for the caller.
        TestSupport.waitFor(() -> shadowOf(splash).peekNextStartedActivity() != null);
        return shadowOf(splash).getNextStartedActivity();
    }

    /**
     * Native graphics mode makes the draw below produce real pixels for the PNG.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void firstRunAgreeOpensMainScreen() throws Exception {
        SplashActivity splash = launch();
        PrivacyDialog dialog = privacyDialog(splash);
        // The dialog is not cancelable, so it cannot be dismissed without one of its buttons.
        assertFalse(dialog.isCancelable());
        dialog.requireView().findViewById(R.id.btn_agree).performClick();
        // Agreeing clears the first-run flag before MainActivity is started.
        assertFalse(PrefUtils.isFirstRun(context));

        Intent next = awaitStarted(splash);
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        View root = main.getWindow().getDecorView();
        // The view is measured and laid out at a fixed 1080 x 1920 so the drawing has a size. The
        // PNG under target is only checked for being non-empty.
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
        Bitmap bitmap = Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File png = new File("target/main-screen.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        assertTrue(png.length() > 0);
    }

    @Test
    public void rejectFinishesAndLaterRunSkipsDialog() throws Exception {
        SplashActivity splash = launch();
        privacyDialog(splash).requireView().findViewById(R.id.btn_reject).performClick();
        assertTrue(splash.isFinishing());
        // Rejecting finishes the splash and leaves the first-run flag set.
        assertTrue(PrefUtils.isFirstRun(context));

        // With the flag cleared, the next launch shows no dialog, goes straight to MainActivity
        // and then finishes.
        PrefUtils.setFirstRun(context, false);
        SplashActivity later = launch();
        assertNull(privacyDialog(later));
        assertEquals(MainActivity.class.getName(), awaitStarted(later).getComponent().getClassName());
        assertTrue(later.isFinishing());
    }

    @Test
    public void privacyLinksOpenTheirPages() {
        SplashActivity splash = launch();
        View dialog = privacyDialog(splash).requireView();
        TextView content = dialog.findViewById(R.id.tv_privacy_content);
        int green = ContextCompat.getColor(context, R.color.primary);
        // Both the link color and the agree button's tint resolve to the primary color.
        assertEquals(green, content.getLinkTextColors().getDefaultColor());
        View agree = dialog.findViewById(R.id.btn_agree);
        assertEquals(green, agree.getBackgroundTintList().getColorForState(agree.getDrawableState(), 0));
        Spanned text = (Spanned) content.getText();
        ClickableSpan[] links = text.getSpans(0, text.length(), ClickableSpan.class);
        // There are two clickable spans: the first opens the privacy policy and the second the
        // user agreement, each passing url and title extras to WebViewActivity.
        assertEquals(2, links.length);
        String[][] expected = {{PrivacyDialog.privacy_policy_url, "隐私政策"}, {PrivacyDialog.user_agreement_url, "用户协议"}};
        for (int i = 0; i < 2; i++) {
            links[i].onClick(content);
            Intent intent = shadowOf(splash.getApplication()).getNextStartedActivity();
            assertEquals(WebViewActivity.class.getName(), intent.getComponent().getClassName());
            assertEquals(expected[i][0], intent.getStringExtra("url"));
            assertEquals(expected[i][1], intent.getStringExtra("title"));
        }
    }

    /**
     * Serves one reply with code 0 and data.examineStatus set to status. It also clears the
     * first-run flag so no dialog sits in front of the splash logic.
     */
    private SplashActivity launchAnsweringStatus(int status) throws Exception {
        server = new MockWebServer();
        server.enqueue(new MockResponse().setBody("{\"code\":0,\"data\":{\"examineStatus\":" + status + "}}"));
        server.start();
        RetrofitClient.BASE_URL = server.url("/").toString();
        PrefUtils.setFirstRun(context, false);
        return launch();
    }

    @Test
    public void adShownWhenStatusIsOneAndTapOpensMain() throws Exception {
        SplashActivity splash = launchAnsweringStatus(1);
        FrameLayout container = splash.findViewById(R.id.splash_container);
        // The ad view is added only after the fetch answers, so the test waits for it; while the
        // ad shows, MainActivity has not started.
        TestSupport.waitFor(() -> container.getChildCount() == 1);
        TextView ad = (TextView) container.getChildAt(0);
        assertEquals("广告", ad.getText().toString());
        assertNull(shadowOf(splash).getNextStartedActivity());

        // Tapping the ad is what starts MainActivity and finishes the splash.
        ad.performClick();
        assertEquals(MainActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
        assertTrue(splash.isFinishing());
    }

    @Test
    public void adHiddenWhenStatusIsZero() throws Exception {
        SplashActivity splash = launchAnsweringStatus(0);
        assertEquals(MainActivity.class.getName(), awaitStarted(splash).getComponent().getClassName());
        // With status 0, MainActivity starts and the container stays empty.
        assertEquals(0, ((FrameLayout) splash.findViewById(R.id.splash_container)).getChildCount());
    }

    @Test
    public void adSdkStartBeforeInitCallsNeitherCallback() {
        // A one-element array lets the anonymous callback count calls while the local stays
        // effectively final; either callback adds to the same count.
        int[] calls = new int[1];
        SplashActivity.ADCallBack callBack = new SplashActivity.ADCallBack() {
            @Override
            public void onAdDismissed() {
                calls[0]++;
            }

            @Override
            public void onAdFailed() {
                calls[0]++;
            }
        };
        // Before init, start fires neither callback. After init, a single call fires exactly one
        // of the two, and get returns an instance.
        TTAdManagerHolder.start(context, callBack);
        assertEquals(0, calls[0]);
        TTAdManagerHolder.init(context);
        TTAdManagerHolder.start(context, callBack);
        assertEquals(1, calls[0]);
        assertNotNull(TTAdManagerHolder.get());
    }
}

/*
 * Robolectric tests that drive the asset screens through their real views. They cover the assets
 * tab in MainActivity, the type list and add screen, the detail screen's balance adjustment, month
 * filter, edit and delete, and the chart screen's totals, ranking, legend and yearly trend. Each
 * test seeds data through the BillRepository singleton and starts each screen from the intent the
 * previous one fired. Adapter lists and chart fields are read by reflection through TestSupport.
 * The main looper is idled after each start so posted work finishes before anything is asserted.
 */
package com.fenlato.bookkeeping;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.GradientDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.fenlato.bookkeeping.data.BillRepository;
import com.fenlato.bookkeeping.model.Asset;
import com.fenlato.bookkeeping.model.AssetLog;
import com.fenlato.bookkeeping.view.SimpleLineChart;
import com.google.android.material.bottomnavigation.BottomNavigationView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AssetScreensTest {
    private BillRepository repo;

    /**
     * Statics are reset before getInstance, so repo is fetched only after the reset.
     */
    @Before
    public void setUp() throws Exception {
        TestSupport.resetStatics();
        repo = BillRepository.getInstance(RuntimeEnvironment.getApplication());
    }

    /**
     * Stores an asset with an empty description and the gold icon, plus its opening log. It
     * returns the last asset listed, which the tests take to be the one just added.
     */
    private Asset add(String name, double amount, boolean credit, String type) {
        repo.addAssetWithInitLog(new Asset(name, "", amount, credit, R.mipmap.ic_gold, type));
        List<Asset> all = repo.getAllAssets();
        return all.get(all.size() - 1);
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /**
     * setup() runs create, start and resume; idling the main looper then runs the work those steps
     * posted, so views are filled before the caller asserts.
     */
    private static <T extends Activity> T start(Class<T> type, Intent intent) {
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /**
     * Opens MainActivity and switches its bottom navigation to the assets tab; tests then find
     * that fragment by the tag assets.
     */
    private MainActivity assetsTab() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((BottomNavigationView) main.findViewById(R.id.nav_view)).setSelectedItemId(R.id.navigation_assets);
        shadowOf(Looper.getMainLooper()).idle();
        return main;
    }

    /**
     * Assets total 1200 + 500 + 100 = 1800, liabilities are the one credit asset at 300, and net
     * is 1800 - 300 = 1500. The grouped list must put 现金, 储蓄卡, 信用卡 and 债券 in that order whatever
     * order they were added in, with each header followed by its assets.
     */
    @Test
    public void assetsTotalsAndGroupsInPriorityOrder() throws Exception {
        add("债券A", 100, false, "债券");
        add("信用卡A", 300, true, "信用卡");
        add("工资卡", 1200, false, "储蓄卡");
        add("钱包", 500, false, "现金");
        MainActivity main = assetsTab();
        View assets = main.getSupportFragmentManager().findFragmentByTag("assets").requireView();

        assertEquals("¥ 1800.00", text(assets, R.id.tv_total_assets));
        assertEquals("¥ 300.00", text(assets, R.id.tv_total_liabilities));
        assertEquals("¥ 1500.00", text(assets, R.id.tv_net_asset));
        // Reads GroupedAdapter's private list by reflection, so the field name list must not
        // change.
        List<Object> items = TestSupport.field(((RecyclerView) assets.findViewById(R.id.rv_assets_bills)).getAdapter(), "list");
        List<String> order = new ArrayList<>();
        for (Object item : items) order.add(item instanceof String ? (String) item : ((Asset) item).name);
        assertEquals(List.of("现金", "钱包", "储蓄卡", "工资卡", "信用卡", "信用卡A", "债券", "债券A"), order);

        ((RecyclerView) assets.findViewById(R.id.rv_assets_bills)).findViewHolderForAdapterPosition(1).itemView.performClick();
        // Position 0 is the 现金 header, so the row clicked at position 1 is 钱包, and it must reach
        // AssetDetailActivity as the asset extra.
        Intent detail = shadowOf(main).getNextStartedActivity();
        assertEquals(AssetDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("钱包", ((Asset) detail.getSerializableExtra("asset")).name);
    }

    /**
     * Walks the main screen, type list and add screen through the intents each one fires. Position
     * 2 in the type list must be 信用卡, with the credit flag and the credit-card icon. Save is
     * pressed three times: it fails on an empty name, fails again on 1.2.3, and then stores 350 as
     * both the asset's amount and its first log's balance.
     */
    @Test
    public void addAssetThroughTypeList() {
        MainActivity main = assetsTab();
        main.getSupportFragmentManager().findFragmentByTag("assets").requireView().findViewById(R.id.btn_add_asset).performClick();
        AssetTypeSelectionActivity types = start(AssetTypeSelectionActivity.class, shadowOf(main).getNextStartedActivity());
        ((RecyclerView) types.findViewById(R.id.rv_asset_types)).findViewHolderForAdapterPosition(2).itemView.performClick();
        AssetAddActivity addScreen = start(AssetAddActivity.class, shadowOf(types).getNextStartedActivity());
        assertEquals("信用卡", text(addScreen.getWindow().getDecorView(), R.id.tv_type));

        addScreen.findViewById(R.id.btn_save).performClick();
        assertEquals("请输入资产名称", ShadowToast.getTextOfLatestToast());
        ((EditText) addScreen.findViewById(R.id.et_name)).setText("招行信用卡");
        ((EditText) addScreen.findViewById(R.id.et_amount)).setText("1.2.3");
        addScreen.findViewById(R.id.btn_save).performClick();
        assertEquals("无效金额", ShadowToast.getTextOfLatestToast());
        ((EditText) addScreen.findViewById(R.id.et_amount)).setText("350");
        addScreen.findViewById(R.id.btn_save).performClick();

        assertTrue(addScreen.isFinishing());
        // get(0) is the only asset, since none were seeded.
        Asset stored = repo.getAllAssets().get(0);
        assertEquals("招行信用卡", stored.name);
        assertEquals("信用卡", stored.type);
        assertTrue(stored.isCredit);
        assertEquals(R.mipmap.ic_credit_card, stored.iconResId);
        assertEquals(350, repo.getAssetLogs(stored.id).get(0).currentBalance, 0.001);
    }

    /**
     * Types into the latest dialog's amount field and presses its confirm button, whatever dialog
     * that is.
     */
    private static void enterBalance(String value) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.et_amount)).setText(value);
        dialog.findViewById(R.id.dialog_btn_confirm).performClick();
    }

    /**
     * Seeds an opening balance of 100 plus a January 2025 log at 105, so the detail screen starts
     * with two logs. Confirming an empty amount keeps the dialog open, abc gives a toast, and 100,
     * which equals the stored balance, adds no log. Entering 80.5 then logs an adjustment of 80.5
     * - 100 = -19.5 and sets the asset's amount. Filtering to January 2025 leaves one header plus
     * the seeded log at 105.
     */
    @Test
    public void detailAdjustsBalanceAndFiltersLogsByMonth() throws Exception {
        Asset cash = add("钱包", 100, false, "现金");
        repo.addAssetLog(new AssetLog(cash.id, 5, 105, AssetLog.TYPE_ADJUST, "", at(2025, 0, 10)));
        AssetDetailActivity detail = start(AssetDetailActivity.class, new Intent().putExtra("asset", cash));
        View root = detail.getWindow().getDecorView();
        RecyclerView logs = detail.findViewById(R.id.rv_logs);
        assertEquals(2, logs.getAdapter().getItemCount());
        assertEquals(View.GONE, detail.findViewById(R.id.tv_asset_type).getVisibility());

        detail.findViewById(R.id.btn_adjust_balance).performClick();
        enterBalance("");
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        enterBalance("abc");
        assertEquals("无效金额", ShadowToast.getTextOfLatestToast());
        enterBalance("100");
        // size() - 1 is 1, so the log count is still 2.
        assertEquals(1, repo.getAssetLogs(cash.id).size() - 1);

        detail.findViewById(R.id.btn_adjust_balance).performClick();
        enterBalance("80.5");
        assertEquals("80.50", text(root, R.id.tv_balance));
        AssetLog adjust = repo.getAssetLogs(cash.id).get(0);
        assertEquals(AssetLog.TYPE_ADJUST, adjust.type);
        assertEquals(-19.5, adjust.amount, 0.001);
        assertEquals(80.5, repo.getAllAssets().get(0).amount, 0.001);
        assertEquals(3, logs.getAdapter().getItemCount());

        detail.findViewById(R.id.tv_filter_date).performClick();
        // Picks 2025 and 1, which the filter label shows as January 2025, 2025年01月.
        TestSupport.pickInLatestDialog(2025, 1);
        assertEquals("2025年01月 ▼", text(root, R.id.tv_filter_date));
        List<Object> items = TestSupport.field(logs.getAdapter(), "list");
        assertEquals(2, items.size());
        // Item 0 is the month header and item 1 is the only January log.
        assertEquals(105, ((AssetLog) items.get(1)).currentBalance, 0.001);
    }

    /**
     * Calendar months are 0-based, so at(2025, 0, 10) is day 10 of January 2025 at noon. set
     * leaves the milliseconds at the current time's value.
     */
    private static long at(int year, int month, int day) {
        Calendar cal = Calendar.getInstance();
        cal.set(year, month, day, 12, 0, 0);
        return cal.getTimeInMillis();
    }

    /**
     * Opens the settings popup and fires its click listener directly for the item at index; the
     * tests below use 0 for edit and 1 for delete.
     */
    private static void chooseSetting(AssetDetailActivity detail, int index) {
        detail.findViewById(R.id.btn_settings).performClick();
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().getItem(index));
    }

    /**
     * Edits the name and description through the add screen and checks that the balance of 1000 is
     * untouched. It then deletes through the confirmation and expects no assets, no logs, and a
     * finishing detail screen.
     */
    @Test
    public void detailSettingsEditAndDelete() {
        Asset card = add("工资卡", 1000, false, "储蓄卡");
        ActivityController<AssetDetailActivity> controller =
                Robolectric.buildActivity(AssetDetailActivity.class, new Intent().putExtra("asset", card)).setup();
        AssetDetailActivity detail = controller.get();
        chooseSetting(detail, 0);
        AssetAddActivity edit = start(AssetAddActivity.class, shadowOf(detail).getNextStartedActivity());
        assertEquals("工资卡", ((EditText) edit.findViewById(R.id.et_name)).getText().toString());
        ((EditText) edit.findViewById(R.id.et_name)).setText("招行工资卡");
        ((EditText) edit.findViewById(R.id.et_desc)).setText("尾号 1234");
        edit.findViewById(R.id.btn_save).performClick();
        assertEquals("招行工资卡", repo.getAllAssets().get(0).name);
        assertEquals(1000, repo.getAllAssets().get(0).amount, 0.001);

        // Pausing and resuming the detail screen is what makes it show the edited name and
        // description here.
        controller.pause().resume();
        View root = detail.getWindow().getDecorView();
        assertEquals("招行工资卡", text(root, R.id.tv_asset_name));
        assertEquals("尾号 1234", text(root, R.id.tv_desc));

        chooseSetting(detail, 1);
        TestSupport.pressPositive();
        assertTrue(repo.getAllAssets().isEmpty());
        assertTrue(repo.getAllAssetLogs().isEmpty());
        assertTrue(detail.isFinishing());
    }

    /**
     * Seeds 钱包 at 300, 工资卡 at 1500 and the credit card 信用卡A at 450, plus four dated 钱包 logs in
     * 2025. On the asset tab the centre total is 300 + 1500 = 1800, and the ranking holds 工资卡 and
     * then 钱包, by amount. On the net-worth tab, net worth is 1800 - 450 = 1350, the liability
     * ratio is 450 / 1800 = 25.0%, and the asset bar weight is 1800 / (1800 + 450) = 0.8, shown as
     * 80.
     */
    @Test
    public void chartTotalsRankingLegendAndYearTrend() throws Exception {
        Asset cash = add("钱包", 300, false, "现金");
        add("工资卡", 1500, false, "储蓄卡");
        add("信用卡A", 450, true, "信用卡");
        repo.addAssetLog(new AssetLog(cash.id, 100, 100, AssetLog.TYPE_INIT, "", at(2025, 2, 1)));
        repo.addAssetLog(new AssetLog(cash.id, 200, 300, AssetLog.TYPE_ADJUST, "", at(2025, 5, 1)));
        // Added after the March and June logs but dated earlier, in January and February.
        repo.addAssetLog(new AssetLog(cash.id, 1300, 1300, AssetLog.TYPE_INIT, "", at(2025, 0, 10)));
        repo.addAssetLog(new AssetLog(cash.id, -1000, 300, AssetLog.TYPE_ADJUST, "", at(2025, 1, 1)));

        MainActivity main = assetsTab();
        main.getSupportFragmentManager().findFragmentByTag("assets").requireView().findViewById(R.id.btn_chart).performClick();
        AssetChartActivity chart = start(AssetChartActivity.class, shadowOf(main).getNextStartedActivity());
        View root = chart.getWindow().getDecorView();
        assertTrue(chart.findViewById(R.id.tab_asset).isSelected());
        assertEquals("1800.00", TestSupport.field(chart.findViewById(R.id.chart_ring), "centerText"));
        RecyclerView ranking = chart.findViewById(R.id.rv_ranking);
        List<Object> ranked = TestSupport.field(ranking.getAdapter(), "list");
        assertEquals("工资卡", ((Asset) ranked.get(0)).name);
        assertEquals("钱包", ((Asset) ranked.get(1)).name);
        RecyclerView legend = chart.findViewById(R.id.rv_legend);
        GradientDrawable first = (GradientDrawable) legend.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.v_color).getBackground();
        GradientDrawable second = (GradientDrawable) legend.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.v_color).getBackground();
        assertNotEquals(first.getColor(), second.getColor());

        chart.findViewById(R.id.tv_year).performClick();
        TestSupport.pickInLatestDialog(2025);
        assertEquals("2025年 ▼", text(root, R.id.tv_year));
        List<Float> trend = TestSupport.field(chart.findViewById(R.id.chart_year_trend), "data");
        // The expected points match 钱包's latest logged balance up to each month plus 工资卡's 1500:
        // January is 1300 + 1500 = 2800, February 300 + 1500 = 1800, March 100 + 1500 = 1600, and
        // December 300 + 1500 = 1800.
        assertEquals(12, trend.size());
        assertEquals(1800f, trend.get(1), 0.001);
        assertEquals(1600f, trend.get(2), 0.001);
        assertEquals(1800f, trend.get(11), 0.001);
        assertEquals(2800f, trend.get(0), 0.001);
        List<String> yLabels = yLabels(chart);
        // Labels come in draw order, here from 1.5K up to 2.9K, so values in the thousands are
        // shown in K with one decimal.
        assertEquals("1.5K", yLabels.get(0));
        assertEquals("2.9K", yLabels.get(5));

        chart.findViewById(R.id.tab_net_worth).performClick();
        assertTrue(chart.findViewById(R.id.tab_net_worth).isSelected());
        assertEquals("1350.00", text(root, R.id.tv_net_worth_val));
        assertEquals("25.0%", text(root, R.id.tv_liab_ratio));
        assertEquals(80f, ((LinearLayout.LayoutParams) chart.findViewById(R.id.tv_asset_bar).getLayoutParams()).weight, 0.01);
        assertEquals(View.GONE, ranking.getVisibility());
        List<Float> netTrend = TestSupport.field(chart.findViewById(R.id.chart_year_trend), "data");
        assertEquals(1350f, netTrend.get(11), 0.001);
    }

    /**
     * Draws the laid-out chart into a bitmap-backed canvas that records only right-aligned text,
     * which is how the y-axis labels are told apart from other text. The chart must have a
     * non-zero size, or createBitmap throws.
     */
    private static List<String> yLabels(AssetChartActivity chart) {
        SimpleLineChart line = chart.findViewById(R.id.chart_year_trend);
        List<String> yLabels = new ArrayList<>();
        line.draw(new Canvas(Bitmap.createBitmap(line.getWidth(), line.getHeight(), Bitmap.Config.ARGB_8888)) {
            @Override
            public void drawText(String text, float x, float y, Paint paint) {
                if (paint.getTextAlign() == Paint.Align.RIGHT) yLabels.add(text);
            }
        });
        return yLabels;
    }

    /**
     * With only a 450 credit card, the asset series is flat at 0 and its axis runs from -120 to
     * 120 in steps of 48. The net-worth series is flat at -450, and its axis spans the same 240,
     * from -450 - 120 = -570 to -450 + 120 = -330.
     */
    @Test
    public void yearTrendAxisSpansZeroAndNegativeTotals() {
        add("信用卡A", 450, true, "信用卡");
        MainActivity main = assetsTab();
        main.getSupportFragmentManager().findFragmentByTag("assets").requireView().findViewById(R.id.btn_chart).performClick();
        AssetChartActivity chart = start(AssetChartActivity.class, shadowOf(main).getNextStartedActivity());
        assertEquals(List.of("-120", "-72", "-24", "24", "72", "120"), yLabels(chart));

        chart.findViewById(R.id.tab_net_worth).performClick();
        List<String> net = yLabels(chart);
        assertEquals("-570", net.get(0));
        assertEquals("-330", net.get(5));
    }
}

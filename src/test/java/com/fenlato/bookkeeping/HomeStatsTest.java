/*
 * Seeds bills into BillRepository before MainActivity is built. It then checks the home tab's
 * month picker totals and date-grouped list, and the stats tab's totals, trend buckets and ranking
 * across week, month and year and across expense and income. Private fields of fragments, adapters
 * and the chart are read with TestSupport.field. The main field is set inside each test once its
 * bills are stored.
 */
package com.fenlato.bookkeeping;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.fenlato.bookkeeping.data.BillRepository;
import com.fenlato.bookkeeping.model.Bill;
import com.google.android.material.bottomnavigation.BottomNavigationView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class HomeStatsTest {
    private BillRepository repo;
    private MainActivity main;

    @Before
    public void setUp() throws Exception {
        TestSupport.resetStatics();
        repo = BillRepository.getInstance(RuntimeEnvironment.getApplication());
    }

    /**
     * The date label and the timestamp are set separately: the stats test leaves labels empty, so
     * its buckets come from the timestamp alone.
     */
    private void add(String category, double amount, boolean income, String date, long timestamp) {
        Bill bill = new Bill("", category, amount, income, date, 0);
        bill.timestamp = timestamp;
        repo.addBill(bill);
    }

    private String text(int id) {
        return text(main.getWindow().getDecorView(), id);
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    @Test
    public void monthPickerShowsThatMonthsTotalsAndDateHeaders() throws Exception {
        // Calendar months are 0-based here, so month 2 is March: three bills fall in March 2025
        // and one in April.
        add("餐饮", 10, false, "2025年03月02日", at(2025, 2, 2, 9));
        add("交通", 5, false, "2025年03月02日", at(2025, 2, 2, 8));
        add("工资", 800, true, "2025年03月01日", at(2025, 2, 1, 9));
        add("购物", 99, false, "2025年04月01日", at(2025, 3, 1, 9));
        main = Robolectric.buildActivity(MainActivity.class).setup().get();

        HomeFragment home = (HomeFragment) main.getSupportFragmentManager().findFragmentByTag("home");
        // Calendar month 11 is December. Moving home away from March 2025 first means the figures
        // checked next come from the picker.
        TestSupport.<Calendar>field(home, "currentCalendar").set(2026, 11, 31);
        main.findViewById(R.id.btn_date_selector).performClick();
        // The picker takes a 1-based month, so 3 is March: expense is 10 + 5 = 15 and income 800,
        // while April's 99 is left out.
        TestSupport.pickInLatestDialog(2025, 3);
        assertEquals("2025年3月", text(R.id.tv_current_date));
        assertEquals("¥15.00", text(R.id.tv_total_expense));
        assertEquals("¥800.00", text(R.id.tv_total_income));

        RecyclerView bills = main.findViewById(R.id.rv_bills);
        // The adapter list mixes String date headers and Bill rows. Two days plus three bills give
        // 5 items, with the newest day first and, within a day, the 9:00 bill before the 8:00 one.
        List<Object> items = TestSupport.field(bills.getAdapter(), "list");
        assertEquals(5, items.size());
        assertEquals("2025年03月02日", items.get(0));
        assertEquals("餐饮", ((Bill) items.get(1)).category);
        assertEquals("交通", ((Bill) items.get(2)).category);
        assertEquals("2025年03月01日", items.get(3));
        assertEquals("工资", ((Bill) items.get(4)).category);

        main.findViewById(R.id.btn_date_selector).performClick();
        TestSupport.pickInLatestDialog(2025, 4);
        assertEquals("2025年4月", text(R.id.tv_current_date));
        assertEquals("¥99.00", text(R.id.tv_total_expense));
    }

    /**
     * Seconds are zeroed, but milliseconds keep whatever Calendar.getInstance held.
     */
    private static long at(int year, int month, int day, int hour) {
        Calendar cal = Calendar.getInstance();
        cal.set(year, month, day, hour, 0, 0);
        return cal.getTimeInMillis();
    }

    @Test
    public void statsTotalsAndTrendBucketsPerPeriodAndType() throws Exception {
        Calendar today = Calendar.getInstance();
        long todayStart = at(today.get(Calendar.YEAR), today.get(Calendar.MONTH), today.get(Calendar.DAY_OF_MONTH), 0);
        // Today's expenses sum to 30 + 12 + 50 = 92 and income to 200; the 1000 from January of
        // last year falls outside every current week, month and year bucket.
        add("餐饮", 30, false, "", todayStart);
        add("餐饮", 12, false, "", todayStart);
        add("购物", 50, false, "", todayStart);
        add("工资", 200, true, "", todayStart);
        add("餐饮", 1000, false, "", at(today.get(Calendar.YEAR) - 1, 0, 1, 9));
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((BottomNavigationView) main.findViewById(R.id.nav_view)).setSelectedItemId(R.id.navigation_stats);
        shadowOf(Looper.getMainLooper()).idle();
        View stats = main.getSupportFragmentManager().findFragmentByTag("stats").requireView();
        TrendLineView trend = stats.findViewById(R.id.chart_trend);

        assertEquals("总支出", text(stats, R.id.tv_total_expense));
        assertEquals("¥92.00", text(stats, R.id.tv_total_expense_amount));
        List<Float> week = TestSupport.field(trend, "dataPoints");
        assertEquals(7, week.size());
        // The week is Monday-first: Calendar.DAY_OF_WEEK runs from Sunday 1 to Saturday 7, so
        // Monday 2 maps to (2 + 5) % 7 = 0 and Sunday 1 maps to 6.
        assertEquals(92f, week.get((today.get(Calendar.DAY_OF_WEEK) + 5) % 7), 0.001);
        List<Object> rank = TestSupport.field(((RecyclerView) stats.findViewById(R.id.rv_rank_list)).getAdapter(), "list");
        // Both 餐饮 bills merge into 42, so 购物 at 50 ranks first.
        assertEquals(Arrays.asList("购物", "餐饮"), Arrays.asList(TestSupport.<String>field(rank.get(0), "category"),
                TestSupport.<String>field(rank.get(1), "category")));

        stats.findViewById(R.id.btn_period_month).performClick();
        List<Float> month = TestSupport.field(trend, "dataPoints");
        // Month view has one point per day of the current month, with today at DAY_OF_MONTH - 1.
        assertEquals(today.getActualMaximum(Calendar.DAY_OF_MONTH), month.size());
        assertEquals(92f, month.get(today.get(Calendar.DAY_OF_MONTH) - 1), 0.001);

        // Switching to income keeps the month period and swaps the total's label and amount.
        stats.findViewById(R.id.btn_type_income).performClick();
        assertEquals("总收入", text(stats, R.id.tv_total_expense));
        assertEquals("¥200.00", text(stats, R.id.tv_total_expense_amount));
        stats.findViewById(R.id.btn_period_year).performClick();
        List<Float> year = TestSupport.field(trend, "dataPoints");
        assertEquals(12, year.size());
        // Year view indexes by the 0-based Calendar.MONTH, while its labels start at 1月.
        assertEquals(200f, year.get(today.get(Calendar.MONTH)), 0.001);
        List<String> labels = TestSupport.field(trend, "labels");
        assertEquals("1月", labels.get(0));

        Fragment fragment = main.getSupportFragmentManager().findFragmentByTag("stats");
        // Detaching and attaching with commitNow tears down and rebuilds the fragment's view. Both
        // lists must then be filled again, with two entries each, rather than left empty.
        main.getSupportFragmentManager().beginTransaction().detach(fragment).commitNow();
        main.getSupportFragmentManager().beginTransaction().attach(fragment).commitNow();
        assertEquals(2, ((RecyclerView) fragment.requireView().findViewById(R.id.rv_legend)).getAdapter().getItemCount());
        assertEquals(2, ((RecyclerView) fragment.requireView().findViewById(R.id.rv_rank_list)).getAdapter().getItemCount());
    }
}

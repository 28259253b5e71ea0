/*
 * Checks BillRepository against the app's Room database under Robolectric. It covers bills stored,
 * range-queried by timestamp and totalled, and preset categories seeded and reseeded according to
 * a version kept in shared preferences. It also covers categories being reordered and asset logs
 * written alongside their asset. setUp clears statics so each getInstance call builds the
 * repository again, and the helper bill stores a row with a chosen timestamp that the month and
 * day queries then select by. Lists come back newest first, which the index checks rely on.
 */
package com.fenlato.bookkeeping.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import androidx.room.Room;

import com.fenlato.bookkeeping.TestSupport;
import com.fenlato.bookkeeping.data.db.AppDatabase;
import com.fenlato.bookkeeping.model.Asset;
import com.fenlato.bookkeeping.model.AssetLog;
import com.fenlato.bookkeeping.model.Bill;
import com.fenlato.bookkeeping.model.Category;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class BillRepositoryTest {
    private Context context;
    private BillRepository repo;

    @Before
    public void setUp() throws Exception {
        TestSupport.resetStatics();
        context = RuntimeEnvironment.getApplication();
        repo = BillRepository.getInstance(context);
    }

    /**
     * Months are zero-based as in Calendar, so at(2025, 11, ...) is December. The millisecond is
     * set separately because set with six fields leaves the current instant's milliseconds in
     * place.
     */
    private static long at(int year, int month, int day, int hour, int minute, int second, int ms) {
        Calendar cal = Calendar.getInstance();
        cal.set(year, month, day, hour, minute, second);
        cal.set(Calendar.MILLISECOND, ms);
        return cal.getTimeInMillis();
    }

    /**
     * Every helper bill carries the date 2025年12月01日, so the month and day queries below can only
     * be selecting by the explicit timestamp: bill a, dated December, still falls in November.
     */
    private Bill bill(String category, double amount, boolean income, long timestamp) {
        Bill bill = new Bill(category, category, amount, income, "2025年12月01日", 0);
        bill.timestamp = timestamp;
        repo.addBill(bill);
        return bill;
    }

    @Test
    public void billsAddUpdateDelete() throws Exception {
        Bill fromDate = new Bill("午饭", "餐饮", 25, false, "2025年03月15日", 0);
        repo.addBill(fromDate);
        // Neither bill is given a timestamp, so addBill derives it from the date string. When the
        // string does not parse, it falls back to the current time, which is checked against
        // before.
        Bill badDate = new Bill("?", "餐饮", 5, false, "not a date", 0);
        long before = System.currentTimeMillis();
        repo.addBill(badDate);

        List<Bill> all = repo.getAllBills();
        assertEquals(2, all.size());
        long expected = new SimpleDateFormat("yyyy年MM月dd日", Locale.getDefault()).parse("2025年03月15日").getTime();
        // Index 1 is the March bill because the list is newest first and the unparsable bill is
        // stamped now.
        Bill stored = all.get(1);
        assertEquals(expected, stored.timestamp);
        assertTrue(all.get(0).timestamp >= before);

        stored.amount = 30;
        stored.date = "broken";
        stored.timestamp = 0;
        // updateBill keeps timestamp 0 as given rather than deriving it from the broken date, so
        // the range 0 to 0, inclusive at both ends, finds it.
        repo.updateBill(stored);
        Bill updated = repo.getBillsByDateRange(0, 0).get(0);
        assertEquals(30, updated.amount, 0.001);

        repo.deleteBill(updated);
        assertEquals(1, repo.getAllBills().size());
    }

    @Test
    public void monthBoundsAndStats() {
        // Bills sit on the first and last millisecond of December and on the millisecond just
        // outside each end, so the query proves that the start is inclusive and the end stops at
        // 23:59:59.999.
        bill("a", 1, false, at(2025, 10, 30, 23, 59, 59, 999));
        bill("b", 10, false, at(2025, 11, 1, 0, 0, 0, 0));
        bill("c", 100, true, at(2025, 11, 31, 23, 59, 59, 999));
        bill("d", 1000, false, at(2026, 0, 1, 0, 0, 0, 0));

        List<Bill> december = repo.getBillsByMonth(2025, 11);
        assertEquals(2, december.size());
        assertEquals("c", december.get(0).category);
        assertEquals("b", december.get(1).category);
        assertEquals("d", repo.getBillsByMonth(2026, 0).get(0).category);

        // stats[0] is the expense total and stats[1] the income total: only b (10) is a December
        // expense and only c (100) is December income.
        double[] stats = repo.getMonthStats(2025, 11);
        assertEquals(10, stats[0], 0.001);
        assertEquals(100, stats[1], 0.001);
    }

    @Test
    public void todayAndYesterdayBills() {
        Calendar cal = Calendar.getInstance();
        long todayStart = at(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH), 0, 0, 0, 0);
        bill("today", 1, false, todayStart);
        // todayStart - 1 is yesterday's last millisecond, and older is one millisecond before
        // yesterday's start, which is outside both days.
        bill("yesterday-last", 2, false, todayStart - 1);
        bill("older", 3, false, todayStart - 24L * 3600 * 1000 - 1);

        assertEquals(1, repo.getTodayBills().size());
        assertEquals("today", repo.getTodayBills().get(0).category);
        assertEquals(1, repo.getYesterdayBills().size());
        assertEquals("yesterday-last", repo.getYesterdayBills().get(0).category);
    }

    @Test
    public void presetsSeededPerTypeFromZero() {
        List<Category> expense = repo.getCategories(false);
        List<Category> income = repo.getCategories(true);
        assertEquals(6, expense.size());
        assertEquals(5, income.size());
        assertEquals("餐饮", expense.get(0).name);
        // Sort orders count from 0 within each type: expense runs 0 to 5 and income 0 to 4.
        assertEquals(0, expense.get(0).sortOrder);
        assertEquals(5, expense.get(5).sortOrder);
        assertEquals("工资", income.get(0).name);
        assertEquals(4, income.get(4).sortOrder);
        assertTrue(expense.get(0).isSystem);
    }

    @Test
    public void reseedOnlyWhenConfigVersionIsNewer() throws Exception {
        repo.addCategory(new Category("宠物", 0, false));
        TestSupport.resetStatics();
        repo = BillRepository.getInstance(context);
        // Restarting with an unchanged config version keeps the user category, leaving 6 presets
        // plus 宠物.
        assertEquals(7, repo.getCategories(false).size());

        // commit writes synchronously, so the lowered version is stored before the next
        // getInstance compares it with CategoryConfig.VERSION and reseeds, which drops 宠物.
        context.getSharedPreferences("duomi_prefs", Context.MODE_PRIVATE).edit()
                .putInt("cat_config_ver", CategoryConfig.VERSION - 1).commit();
        TestSupport.resetStatics();
        repo = BillRepository.getInstance(context);
        assertEquals(6, repo.getCategories(false).size());
    }

    @Test
    public void categoryAddReorderUpdateDelete() {
        Category pet = new Category("宠物", 0, false);
        // A new category is ordered after the presets and takes sortOrder 6.
        repo.addCategory(pet);
        List<Category> expense = repo.getCategories(false);
        assertEquals("宠物", expense.get(6).name);
        assertEquals(6, expense.get(6).sortOrder);

        for (Category c : repo.getCategories(true)) repo.deleteCategory(c);
        repo.addCategory(new Category("奖金", 0, true));
        assertEquals(1, repo.getCategories(true).get(0).sortOrder);

        List<Category> reordered = new ArrayList<>(expense);
        // Moves 宠物 from index 6 to the front; after updateCategorySortOrder, getCategories returns
        // it first.
        reordered.add(0, reordered.remove(6));
        repo.updateCategorySortOrder(reordered);
        Category first = repo.getCategories(false).get(0);
        assertEquals("宠物", first.name);

        first.name = "宠物用品";
        first.iconResId = 7;
        repo.updateCategory(first);
        assertEquals("宠物用品", repo.getCategories(false).get(0).name);
        assertEquals(7, repo.getCategories(false).get(0).iconResId);

        repo.deleteCategory(first);
        assertEquals(6, repo.getCategories(false).size());
        assertEquals("餐饮", repo.getCategories(false).get(0).name);
    }

    @Test
    public void assetLogsWrittenFilteredAndDeleted() {
        Asset cash = new Asset("钱包", "", 500, false, 0, "现金");
        // addAssetWithInitLog stores the asset and also writes one TYPE_INIT log carrying its
        // opening balance.
        repo.addAssetWithInitLog(cash);
        Asset stored = repo.getAllAssets().get(0);
        List<AssetLog> logs = repo.getAssetLogs(stored.id);
        assertEquals(1, logs.size());
        assertEquals(AssetLog.TYPE_INIT, logs.get(0).type);
        assertEquals(500, logs.get(0).currentBalance, 0.001);

        // Logs straddle December the same way as the bills above, and the monthly query returns
        // the two inside, newest first.
        repo.addAssetLog(new AssetLog(stored.id, 1, 501, 2, "", at(2025, 10, 30, 23, 59, 59, 999)));
        repo.addAssetLog(new AssetLog(stored.id, 2, 503, 2, "", at(2025, 11, 1, 0, 0, 0, 0)));
        repo.addAssetLog(new AssetLog(stored.id, 3, 506, 2, "", at(2025, 11, 31, 23, 59, 59, 999)));
        repo.addAssetLog(new AssetLog(stored.id, 4, 510, 2, "", at(2026, 0, 1, 0, 0, 0, 0)));
        List<AssetLog> december = repo.getAssetLogs(stored.id, 2025, 11);
        assertEquals(2, december.size());
        assertEquals(506, december.get(0).currentBalance, 0.001);
        assertEquals(503, december.get(1).currentBalance, 0.001);

        repo.deleteAsset(stored);
        // Deleting an asset also removes its logs.
        assertTrue(repo.getAllAssets().isEmpty());
        assertTrue(repo.getAllAssetLogs().isEmpty());
    }

    @Test
    public void uncalledRepositoryAndDaoMembersWork() throws Exception {
        assertSame(repo, BillRepository.getInstance());
        TestSupport.resetStatics();
        // The context-free getInstance only returns an instance built earlier; with none it throws
        // IllegalStateException.
        assertThrows(IllegalStateException.class, BillRepository::getInstance);
        repo = BillRepository.getInstance(context);

        long id = repo.addAsset(new Asset("钱包", "", 20, false, 0, "现金"));
        assertEquals(id, repo.getAllAssets().get(0).id);
        // Plain addAsset returns the new row id and writes no log.
        assertTrue(repo.getAssetLogs((int) id).isEmpty());

        // A separate in-memory database, allowed on the main thread, exercises AssetDao.getByType
        // directly: it matches the type exactly and returns nothing for null.
        AppDatabase db = Room.inMemoryDatabaseBuilder(context, AppDatabase.class).allowMainThreadQueries().build();
        db.assetDao().insert(new Asset("工资卡", "", 1, false, 0, "储蓄卡"));
        db.assetDao().insert(new Asset("钱包", "", 2, false, 0, "现金"));
        List<Asset> cash = db.assetDao().getByType("现金");
        assertEquals(1, cash.size());
        assertEquals("钱包", cash.get(0).name);
        assertTrue(db.assetDao().getByType(null).isEmpty());
        db.close();
    }
}

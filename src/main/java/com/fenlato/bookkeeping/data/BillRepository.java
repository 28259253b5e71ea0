/*
 * Single point of access to the app's Room database for bills, categories, assets and asset logs.
 * The first getInstance(Context) builds the database, takes the four DAOs and seeds or refreshes
 * the preset categories; after that the no-argument getInstance returns the same object. Most
 * methods pass straight to one DAO. The others turn calendar days or months into millisecond
 * ranges, fill a missing bill timestamp from its date string, total a month's amounts, or pair
 * asset writes with asset-log writes. Queries run synchronously on the calling thread.
 */
package com.fenlato.bookkeeping.data;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.room.Room;

import com.fenlato.bookkeeping.data.dao.AssetDao;
import com.fenlato.bookkeeping.data.dao.AssetLogDao;
import com.fenlato.bookkeeping.data.dao.BillDao;
import com.fenlato.bookkeeping.data.dao.CategoryDao;
import com.fenlato.bookkeeping.data.db.AppDatabase;
import com.fenlato.bookkeeping.model.Asset;
import com.fenlato.bookkeeping.model.AssetLog;
import com.fenlato.bookkeeping.model.Bill;
import com.fenlato.bookkeeping.model.Category;
import com.fenlato.bookkeeping.model.CategoryStat;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class BillRepository {
    private static final String PREF_NAME = "duomi_prefs";
    private static final String KEY_CAT_VERSION = "cat_config_ver";

    private static BillRepository instance;
    private final BillDao billDao;
    private final CategoryDao categoryDao;
    private final AssetDao assetDao;
    private final AssetLogDao assetLogDao;
    /**
     * Shared by addBill and updateBill to turn a bill's date string into a timestamp at local
     * midnight of that day.
     */
    private final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy年MM月dd日", Locale.getDefault());

    public List<CategoryStat> getCategoryStats(boolean isIncome, long start, long end) {
        return billDao.getCategoryStats(isIncome, start, end);
    }

    /**
     * Compares the stored preset version with CategoryConfig.VERSION. On a fresh install the
     * stored value defaults to 0, so with VERSION 2 the presets are written and 2 is saved. Later
     * launches skip this unless VERSION is raised or the category table is empty.
     */
    private void checkCategoryUpdate(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        int savedVersion = prefs.getInt(KEY_CAT_VERSION, 0);
        
        // 如果版本落后，或者当前分类表为空，则强制更新
        if (CategoryConfig.VERSION > savedVersion || categoryDao.getCount() == 0) {
            updateCategories();
            // The version is saved only after the categories have been rewritten.
            prefs.edit().putInt(KEY_CAT_VERSION, CategoryConfig.VERSION).apply();
        }
    }
    
    private void updateCategories() {
        // 清空分类表并重新插入预设分类，账单保留原有的 categoryId
        categoryDao.deleteAll();
        List<CategoryConfig.Preset> presets = CategoryConfig.getPresets();
        List<Category> categories = new ArrayList<>();
        // Expense and income orders are counted separately. With the current presets, expenses get
        // 0 to 5 and incomes get 0 to 4, in list order.
        int expSort = 0;
        int incSort = 0;
        
        for (CategoryConfig.Preset p : presets) {
            Category c = new Category(p.name, p.iconResId, p.isIncome);
            // Every preset row is marked as a system category.
            c.isSystem = true;
            if (p.isIncome) c.sortOrder = incSort++;
            else c.sortOrder = expSort++;
            categories.add(c);
        }
        categoryDao.insertAll(categories);
    }

    public List<Category> getCategories(boolean isIncome) {
        return categoryDao.getByType(isIncome);
    }

    /**
     * Places the new category after the last one getByType returns for its type. If that one has
     * sortOrder 5, the new one gets 6; with no categories of that type, it gets 1.
     */
    public void addCategory(Category category) {
        List<Category> list = categoryDao.getByType(category.isIncome);
        int maxSort = list.isEmpty() ? 0 : list.get(list.size() - 1).sortOrder;
        category.sortOrder = maxSort + 1;
        categoryDao.insert(category);
    }

    public void deleteCategory(Category category) {
        categoryDao.delete(category.id);
    }

    public void updateCategory(Category category) {
        categoryDao.update(category.id, category.name, category.iconResId);
    }

    /**
     * Rewrites each category's sortOrder as its position in the given list, with one DAO call per
     * item, so the list order becomes the stored order.
     */
    public void updateCategorySortOrder(List<Category> categories) {
        for (int i = 0; i < categories.size(); i++) {
            categoryDao.updateSortOrder(categories.get(i).id, i);
        }
    }

    /**
     * Must run once with a Context before the no-argument overload is used. It is synchronized so
     * two threads cannot each build a database.
     */
    public static synchronized BillRepository getInstance(Context context) {
        if (instance == null) {
            instance = new BillRepository(context);
        }
        return instance;
    }
    
    /**
     * Throws IllegalStateException if called before getInstance(Context) has created the
     * repository.
     */
    public static synchronized BillRepository getInstance() {
        if (instance == null) {
            throw new IllegalStateException("Repository not initialized with context");
        }
        return instance;
    }

    private BillRepository(Context context) {
        // Uses the application context because the singleton and its database outlive whatever
        // component passed the context in. allowMainThreadQueries lets every DAO call below run
        // synchronously on the UI thread.
        AppDatabase db = Room.databaseBuilder(context.getApplicationContext(),
                AppDatabase.class, "duomi-db")
                .allowMainThreadQueries()
                .fallbackToDestructiveMigration() // 版本升级时重置数据库
                .build();
                
        this.billDao = db.billDao();
        this.categoryDao = db.categoryDao();
        this.assetDao = db.assetDao();
        this.assetLogDao = db.assetLogDao();
        
        // Runs after the DAOs are assigned because it reads and writes the category table.
        checkCategoryUpdate(context);
    }

    public void addBill(Bill bill) {
        // 未设置时间戳时由日期字符串解析，解析失败则用当前时间
        if (bill.timestamp == 0) {
            try {
                Date date = dateFormat.parse(bill.date);
                if (date != null) {
                    // The parsed time is local midnight of the bill's date, not the moment the
                    // bill was entered.
                    bill.timestamp = date.getTime();
                }
            } catch (ParseException e) {
                bill.timestamp = System.currentTimeMillis();
            }
        }
        billDao.insert(bill);
    }

    public void updateBill(Bill bill) {
        // Same timestamp fill as addBill, except that when parsing fails the timestamp stays 0.
        if (bill.timestamp == 0) {
            try {
                Date date = dateFormat.parse(bill.date);
                if (date != null) {
                    bill.timestamp = date.getTime();
                }
            } catch (ParseException e) {
            }
        }
        billDao.update(bill);
    }

    public void deleteBill(Bill bill) {
        billDao.delete(bill);
    }

    public List<Bill> getAllBills() {
        return billDao.getAll();
    }
    
    public List<Bill> getTodayBills() { return getBillsOfDay(0); }
    public List<Bill> getYesterdayBills() { return getBillsOfDay(-1); }

    /**
     * Bills from the start of the day dayOffset days from today up to 1 ms before the next day.
     */
    private List<Bill> getBillsOfDay(int dayOffset) {
        Calendar cal = Calendar.getInstance();
        cal.set(Calendar.HOUR_OF_DAY, 0);
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MILLISECOND, 0);
        // Shifting after zeroing the time keeps the start at midnight. Calendar rolls across month
        // and year ends, so an offset of -1 on the 1st lands on the last day of the previous
        // month.
        cal.add(Calendar.DAY_OF_MONTH, dayOffset);
        long start = cal.getTimeInMillis();

        cal.add(Calendar.DAY_OF_MONTH, 1);
        // The end is the next midnight minus 1 ms, so a bill stamped exactly at the next midnight
        // counts toward the following day.
        return billDao.getByDateRange(start, cal.getTimeInMillis() - 1);
    }
    
    public List<Bill> getBillsByDateRange(long start, long end) {
        return billDao.getByDateRange(start, end);
    }
    
    /**
     * month is zero-based as in Calendar, so 0 is January. For month 11 the range runs from the
     * first of December at 00:00:00.000 to the first of the next January minus 1 ms.
     */
    public List<Bill> getBillsByMonth(int year, int month) {
        Calendar cal = Calendar.getInstance();
        cal.set(year, month, 1, 0, 0, 0);
        cal.set(Calendar.MILLISECOND, 0);
        long start = cal.getTimeInMillis();
        
        cal.add(Calendar.MONTH, 1);
        long end = cal.getTimeInMillis() - 1;
        
        return billDao.getByDateRange(start, end);
    }

    /**
     * Returns a two-element array with the expense total at index 0 and the income total at index
     * 1. For one expense of 30 and one income of 100 in the month, it returns {30.0, 100.0}.
     */
    public double[] getMonthStats(int year, int month) {
        List<Bill> bills = getBillsByMonth(year, month);
        double monthlyExpense = 0;
        double monthlyIncome = 0;
        for (Bill bill : bills) {
            if (bill.isIncome) monthlyIncome += bill.amount;
            else monthlyExpense += bill.amount;
        }
        return new double[]{monthlyExpense, monthlyIncome};
    }

    // Asset CRUD
    public List<Asset> getAllAssets() {
        return assetDao.getAll();
    }

    public long addAsset(Asset asset) {
        return assetDao.insert(asset);
    }
    
    /**
     * The log is written only when the insert returns a positive row id. That id is narrowed to
     * int for AssetLog, and the asset's amount is passed twice along with TYPE_INIT.
     */
    public void addAssetWithInitLog(Asset asset) {
        long assetId = assetDao.insert(asset);
        if (assetId > 0) {
            AssetLog log = new AssetLog((int) assetId, asset.amount, asset.amount, AssetLog.TYPE_INIT, "初始化余额", System.currentTimeMillis());
            assetLogDao.insert(log);
        }
    }

    public void updateAsset(Asset asset) {
        assetDao.update(asset);
    }

    public void deleteAsset(Asset asset) {
        assetDao.delete(asset);
        // The logs are removed by the deleted asset's id right after the asset row itself.
        assetLogDao.deleteByAssetId(asset.id);
    }

    public void addAssetLog(AssetLog log) {
        assetLogDao.insert(log);
    }

    public List<AssetLog> getAssetLogs(int assetId) {
        return assetLogDao.getLogsByAssetId(assetId);
    }

    /**
     * Uses the same month range as getBillsByMonth, ending on the month's last millisecond, which
     * the inclusive BETWEEN in the query keeps.
     */
    public List<AssetLog> getAssetLogs(int assetId, int year, int month) {
        Calendar cal = Calendar.getInstance();
        cal.set(year, month, 1, 0, 0, 0);
        cal.set(Calendar.MILLISECOND, 0);
        long start = cal.getTimeInMillis();
        
        cal.add(Calendar.MONTH, 1);
        cal.add(Calendar.MILLISECOND, -1);
        long end = cal.getTimeInMillis();
        
        return assetLogDao.getLogsByAssetIdAndDate(assetId, start, end);
    }

    public List<AssetLog> getAllAssetLogs() {
        return assetLogDao.getAllLogs();
    }
}

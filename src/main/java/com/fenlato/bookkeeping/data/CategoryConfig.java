/*
 * Lists the built-in expense and income categories that BillRepository writes to the category
 * table, together with a version number that decides when that rewrite happens. Each call to
 * getPresets returns a new list with the expenses before the incomes.
 */
package com.fenlato.bookkeeping.data;

import com.fenlato.bookkeeping.R;

import java.util.ArrayList;
import java.util.List;

public class CategoryConfig {
    // 预设分类配置的版本号
    public static final int VERSION = 2;

    public static List<Preset> getPresets() {
        List<Preset> list = new ArrayList<>();
        
        // Expenses (isIncome = false)
        list.add(new Preset("餐饮", R.drawable.ic_restaurant, false));
        list.add(new Preset("购物", R.drawable.ic_shopping_bag, false));
        list.add(new Preset("交通", R.drawable.ic_directions_car, false));
        list.add(new Preset("日用", R.drawable.ic_shopping_cart, false));
        list.add(new Preset("娱乐", R.drawable.ic_mic, false));
        list.add(new Preset("其他", R.drawable.ic_more_horiz, false));
        
        // Income (isIncome = true)
        list.add(new Preset("工资", R.drawable.ic_payments, true));
        list.add(new Preset("兼职", R.drawable.ic_receipt_long, true));
        list.add(new Preset("理财", R.drawable.ic_trending_up, true));
        list.add(new Preset("礼金", R.drawable.ic_account_balance_wallet, true));
        // The same name appears once per type; the isIncome flag keeps the two apart.
        list.add(new Preset("其他", R.drawable.ic_more_horiz, true));
        
        return list;
    }

    /**
     * Holds one preset category's name, drawable id and type.
     */
    public static class Preset {
        public String name;
        public int iconResId;
        public boolean isIncome;

        public Preset(String name, int iconResId, boolean isIncome) {
            this.name = name;
            this.iconResId = iconResId;
            this.isIncome = isIncome;
        }
    }
}

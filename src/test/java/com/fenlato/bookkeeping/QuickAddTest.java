/*
 * Drives QuickAddActivity under Robolectric the way a user reaches it, from the main screen's
 * quick-add button or from a tap on a home bill row, and then checks what BillRepository holds and
 * which toast appeared. Each opener builds MainActivity, clicks, takes the intent it tried to
 * start and builds QuickAddActivity from that intent. press clicks keypad buttons in order and
 * returns the amount display. setUp clears statics first, so each test meets a repository freshly
 * seeded with 6 expense and 5 income presets.
 */
package com.fenlato.bookkeeping;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.fenlato.bookkeeping.data.BillRepository;
import com.fenlato.bookkeeping.model.Bill;
import com.fenlato.bookkeeping.model.Category;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class QuickAddTest {
    /**
     * The same singleton the activity saves through, so the assertions read back exactly what a
     * save wrote.
     */
    private BillRepository repo;

    @Before
    public void setUp() throws Exception {
        TestSupport.resetStatics();
        repo = BillRepository.getInstance(RuntimeEnvironment.getApplication());
    }

    /** Opens QuickAdd as the FAB on the main screen does. */
    private QuickAddActivity openFromFab() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.fab_quick_add).performClick();
        // Robolectric records the started intent instead of launching it, so the activity it names
        // is built here by hand.
        return open(shadowOf(main).getNextStartedActivity());
    }

    private static QuickAddActivity open(Intent intent) {
        QuickAddActivity activity = Robolectric.buildActivity(QuickAddActivity.class, intent).setup().get();
        // Runs anything queued on the main looper during setup, so the views are filled before a
        // test reads them.
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    private static String press(QuickAddActivity activity, int... ids) {
        for (int id : ids) activity.findViewById(id).performClick();
        return ((TextView) activity.findViewById(R.id.tv_amount)).getText().toString();
    }

    private static RecyclerView categories(QuickAddActivity activity) {
        return activity.findViewById(R.id.rv_quick_categories);
    }

    @Test
    public void saveNewBillWithCategoryDateAndNote() {
        QuickAddActivity activity = openFromFab();
        press(activity, R.id.btn_2, R.id.btn_5);
        // Position 1 of the expense list is 购物, the second preset after 餐饮.
        categories(activity).findViewHolderForAdapterPosition(1).itemView.performClick();
        ((EditText) activity.findViewById(R.id.et_note)).setText("鞋");

        activity.findViewById(R.id.btn_calendar).performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePicker months are zero-based, so 2 is March: the label shows 03/15 and the bill
        // stores 2025年03月15日.
        picker.updateDate(2025, 2, 15);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("03/15", ((TextView) activity.findViewById(R.id.tv_selected_date)).getText().toString());

        activity.findViewById(R.id.btn_save_top).performClick();
        assertTrue(activity.isFinishing());
        List<Bill> bills = repo.getAllBills();
        assertEquals(1, bills.size());
        assertEquals("购物", bills.get(0).category);
        assertEquals("鞋", bills.get(0).title);
        assertEquals(25, bills.get(0).amount, 0.001);
        assertFalse(bills.get(0).isIncome);
        assertEquals("2025年03月15日", bills.get(0).date);
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("已保存"));
    }

    @Test
    public void keypadChainsOperatorsAndLimitsInput() {
        QuickAddActivity activity = openFromFab();
        assertEquals("0", press(activity));
        assertEquals("12+", press(activity, R.id.btn_1, R.id.btn_2, R.id.btn_plus));
        // An operator pressed right after another replaces it instead of being appended.
        assertEquals("12-", press(activity, R.id.btn_minus));
        assertEquals("12-3", press(activity, R.id.btn_3));
        // An operator after a complete expression evaluates it first: 12-3 becomes 9, then + is
        // appended.
        assertEquals("9+", press(activity, R.id.btn_plus));
        // A leading dot starts the operand as 0., and a second dot in the same operand is ignored.
        assertEquals("9+0.5", press(activity, R.id.btn_dot, R.id.btn_dot, R.id.btn_5));
        assertEquals("9.5", press(activity, R.id.btn_equal));
        assertEquals("9.5+", press(activity, R.id.btn_plus));
        // Backspace removes the trailing operator, and = with no operator pending leaves the value
        // as it is.
        assertEquals("9.5", press(activity, R.id.btn_backspace));
        assertEquals("9.5", press(activity, R.id.btn_equal, R.id.btn_equal));
        // After =, a digit starts a new number instead of extending 9.5: 1-1 evaluates to 0, and
        // backspace on a lone 0 keeps 0.
        assertEquals("0", press(activity, R.id.btn_1, R.id.btn_minus, R.id.btn_1, R.id.btn_equal, R.id.btn_backspace));
        // Each operand takes at most 10 digits, so the eleventh 1 is dropped, in the second
        // operand as well as the first.
        int[] elevenOnes = new int[11];
        Arrays.fill(elevenOnes, R.id.btn_1);
        assertEquals("1111111111", press(activity, elevenOnes));
        press(activity, R.id.btn_plus);
        assertEquals("1111111111+1111111111", press(activity, elevenOnes));
    }

    @Test
    public void refusesZeroAmountAndMissingCategory() {
        QuickAddActivity activity = openFromFab();
        // 5-5 evaluates to zero at save time, which is refused with a toast and leaves the
        // activity open.
        press(activity, R.id.btn_5, R.id.btn_minus, R.id.btn_5, R.id.btn_save_top);
        assertEquals("请输入金额", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());

        // Emptying the income categories before switching tabs makes the reloaded list empty, so
        // nothing can be selected.
        for (Category c : repo.getCategories(true)) repo.deleteCategory(c);
        activity.findViewById(R.id.btn_type_income).performClick();
        assertEquals(0, categories(activity).getAdapter().getItemCount());
        press(activity, R.id.btn_8, R.id.btn_save_top);
        assertEquals("请选择分类", ShadowToast.getTextOfLatestToast());
        assertTrue(repo.getAllBills().isEmpty());
    }

    @Test
    public void typeTabsReloadCategoriesAndCloseButtonsFinish() {
        QuickAddActivity activity = openFromFab();
        assertEquals(6, categories(activity).getAdapter().getItemCount());
        activity.findViewById(R.id.btn_type_income).performClick();
        // Drains the main looper before the income list is counted.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(5, categories(activity).getAdapter().getItemCount());
        // No category is tapped, yet the bill gets 工资, the first income preset, so the first
        // category is selected by default.
        press(activity, R.id.btn_9, R.id.btn_save_top);
        assertEquals("工资", repo.getAllBills().get(0).category);
        assertTrue(repo.getAllBills().get(0).isIncome);

        QuickAddActivity closed = openFromFab();
        closed.findViewById(R.id.btn_close).performClick();
        assertTrue(closed.isFinishing());
        QuickAddActivity dismissed = openFromFab();
        // A tap on the overlay view finishes the activity just as the close button does.
        dismissed.findViewById(R.id.overlay).performClick();
        assertTrue(dismissed.isFinishing());
    }

    /** Opens the first bill of the home list as a tap on its row does. */
    private QuickAddActivity openFromHomeList() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView bills = main.findViewById(R.id.rv_bills);
        bills.findViewHolderForAdapterPosition(1).itemView.performClick();
        return open(shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void editAndDeleteBillFromHomeList() throws Exception {
        Date now = new Date();
        Bill bill = new Bill("工资", "工资", 100, true, new SimpleDateFormat("yyyy年MM月dd日", Locale.getDefault()).format(now), 0);
        bill.timestamp = now.getTime();
        repo.addBill(bill);

        QuickAddActivity edit = openFromHomeList();
        // Editing starts from the stored amount, and 100.0 shows as 100 with no decimal part.
        assertEquals("100", press(edit));
        // The type tab that matches the bill, income here, is drawn in a different color from the
        // other tab.
        assertTrue(((TextView) edit.findViewById(R.id.btn_type_income)).getCurrentTextColor()
                != ((TextView) edit.findViewById(R.id.btn_type_expense)).getCurrentTextColor());
        categories(edit).findViewHolderForAdapterPosition(2).itemView.performClick();
        // Backspace turns 100 into 10 and 5 makes 105, while position 2 of the income list was 理财.
        press(edit, R.id.btn_backspace, R.id.btn_5, R.id.btn_save_top);
        // An edit toasts 已修改, whereas a new bill toasts a text starting with 已保存.
        assertEquals("已修改", ShadowToast.getTextOfLatestToast());
        Bill updated = repo.getAllBills().get(0);
        assertEquals(105, updated.amount, 0.001);
        assertEquals("理财", updated.category);

        QuickAddActivity delete = openFromHomeList();
        // Reopening restores the saved category, which is read through reflection from the private
        // field selectedCategory.
        assertEquals("理财", TestSupport.<Category>field(delete, "selectedCategory").name);
        delete.findViewById(R.id.btn_delete).performClick();
        // The delete button asks for confirmation, and pressing the dialog's positive button
        // removes the bill and finishes the activity.
        TestSupport.pressPositive();
        assertTrue(repo.getAllBills().isEmpty());
        assertTrue(delete.isFinishing());
    }
}

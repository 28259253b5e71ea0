/*
 * Robolectric tests that drive the category list, the category add and edit screen, feedback,
 * about, the in-app web page and the ledger list through their views. They check both what each
 * screen shows and what BillRepository stores. Robolectric does not launch started activities, so
 * each follow-on screen is built from the intent captured on the starting activity's shadow. Every
 * test resets statics in setUp before fetching the repository that its assertions read.
 */
package com.fenlato.bookkeeping;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.fenlato.bookkeeping.data.BillRepository;
import com.fenlato.bookkeeping.model.Category;
import com.fenlato.bookkeeping.web.WebViewActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CategoryAndInfoScreensTest {
    /**
     * Lets the tests confirm that screen actions reached storage, not just the views.
     */
    private BillRepository repo;

    @Before
    public void setUp() throws Exception {
        // Runs before getInstance so the repository fetched next reflects the reset rather than an
        // earlier test.
        TestSupport.resetStatics();
        repo = BillRepository.getInstance(RuntimeEnvironment.getApplication());
    }

    /**
     * Returns the bound holder at a list position. findViewHolderForAdapterPosition gives null for
     * rows that are not laid out, so the list is scrolled there and the main looper idled first.
     */
    private static RecyclerView.ViewHolder row(ActivityController<CategoryManageActivity> manage, int position) {
        RecyclerView list = manage.get().findViewById(R.id.rv_categories);
        list.scrollToPosition(position);
        shadowOf(Looper.getMainLooper()).idle();
        return list.findViewHolderForAdapterPosition(position);
    }

    /**
     * Consumes the manage screen's latest started intent and builds the add screen from it, so
     * whatever that intent carries reaches the new screen; the edit flow below relies on this to
     * open prefilled.
     */
    private static CategoryAddActivity openAdd(ActivityController<CategoryManageActivity> manage) {
        Intent intent = shadowOf(manage.get()).getNextStartedActivity();
        return Robolectric.buildActivity(CategoryAddActivity.class, intent).setup().get();
    }

    @Test
    public void manageAddsEditsAndDeletesCategoriesOfOneType() {
        ActivityController<CategoryManageActivity> manage = Robolectric.buildActivity(CategoryManageActivity.class).setup();
        RecyclerView list = manage.get().findViewById(R.id.rv_categories);
        // The screen opens on expenses with six categories; the income tab lists five.
        assertEquals(6, list.getAdapter().getItemCount());
        manage.get().findViewById(R.id.btn_type_income).performClick();
        assertEquals(5, list.getAdapter().getItemCount());

        manage.get().findViewById(R.id.btn_add).performClick();
        CategoryAddActivity add = openAdd(manage);
        add.findViewById(R.id.btn_save).performClick();
        // Saving with no name shows this toast and leaves the add screen open.
        assertEquals("请输入分类名称", ShadowToast.getTextOfLatestToast());
        ((EditText) add.findViewById(R.id.et_name)).setText("奖金");
        // Idling lets the icon grid lay out so the holder at position 8 exists to be clicked.
        shadowOf(Looper.getMainLooper()).idle();
        ((RecyclerView) add.findViewById(R.id.rv_icons)).findViewHolderForAdapterPosition(8).itemView.performClick();
        add.findViewById(R.id.btn_save).performClick();
        assertTrue(add.isFinishing());
        // After the pause and resume cycle the list shows the new row, moving the count from 5 to
        // 6.
        manage.pause().resume();
        assertEquals(6, list.getAdapter().getItemCount());
        // The new category lands after the five income built-ins, at index 5, with the icon picked
        // from grid position 8.
        Category bonus = repo.getCategories(true).get(5);
        assertEquals("奖金", bonus.name);
        assertEquals(R.drawable.ic_trending_up, bonus.iconResId);

        row(manage, 5).itemView.performClick();
        CategoryAddActivity edit = openAdd(manage);
        assertEquals("编辑分类", ((TextView) edit.findViewById(R.id.tv_title)).getText().toString());
        assertEquals("奖金", ((EditText) edit.findViewById(R.id.et_name)).getText().toString());
        ((EditText) edit.findViewById(R.id.et_name)).setText("年终奖");
        edit.findViewById(R.id.btn_save).performClick();
        manage.pause().resume();
        // Renaming keeps the icon chosen when the category was added.
        assertEquals("年终奖", repo.getCategories(true).get(5).name);
        assertEquals(R.drawable.ic_trending_up, repo.getCategories(true).get(5).iconResId);

        row(manage, 0).itemView.findViewById(R.id.btn_delete).performClick();
        // Delete asks for confirmation. Only after the positive button does the count drop from 6
        // to 5 and the next category move to index 0.
        TestSupport.pressPositive();
        assertEquals(5, list.getAdapter().getItemCount());
        assertEquals("兼职", repo.getCategories(true).get(0).name);
    }

    @Test
    public void dragReordersAndSavesTheOrder() throws Exception {
        ActivityController<CategoryManageActivity> manage = Robolectric.buildActivity(CategoryManageActivity.class).setup();
        RecyclerView list = manage.get().findViewById(R.id.rv_categories);
        // ItemTouchHelper attaches itself as an item decoration, taken here to be the first one;
        // its callback is private, so it is read by reflection.
        ItemTouchHelper helper = (ItemTouchHelper) list.getItemDecorationAt(0);
        ItemTouchHelper.Callback callback = TestSupport.field(helper, "mCallback");
        RecyclerView.ViewHolder dragged = row(manage, 0);
        // The same holder is dragged over rows 1 then 2, so 餐饮 moves from index 0 to 2 while 购物
        // and 交通 each shift up one.
        callback.onMove(list, dragged, row(manage, 1));
        callback.onMove(list, dragged, row(manage, 2));
        // clearView is the drop, after which the new order is expected in storage: the moved
        // category gets sortOrder 2, its new index.
        callback.clearView(list, dragged);

        // false picks the expense categories, as true picked the income ones in the test above.
        List<Category> saved = repo.getCategories(false);
        assertEquals("购物", saved.get(0).name);
        assertEquals("交通", saved.get(1).name);
        assertEquals("餐饮", saved.get(2).name);
        assertEquals(2, saved.get(2).sortOrder);
    }

    @Test
    public void feedbackRefusesEmptyTextAndHandsTextToMail() {
        FeedbackActivity feedback = Robolectric.buildActivity(FeedbackActivity.class).setup().get();
        feedback.findViewById(R.id.btn_send).performClick();
        assertEquals("请输入反馈内容", ShadowToast.getTextOfLatestToast());
        ((EditText) feedback.findViewById(R.id.et_feedback)).setText("  希望支持导出  ");
        feedback.findViewById(R.id.btn_send).performClick();

        // Sending hands off to a mail app through ACTION_SENDTO with a bare mailto: address, and
        // the feedback screen then finishes.
        Intent mail = shadowOf(feedback).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto:", mail.getDataString());
        // The padded input arrives trimmed as the mail body.
        assertEquals("希望支持导出", mail.getStringExtra(Intent.EXTRA_TEXT));
        assertTrue(feedback.isFinishing());
    }

    @Test
    public void aboutShowsVersionAndOpensBothPages() {
        AboutActivity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
        assertEquals("版本 1.0", ((TextView) about.findViewById(R.id.tv_version)).getText().toString());
        about.findViewById(R.id.row_agreement).performClick();
        // Each row's intent carries the page address in its url extra; the privacy intent is then
        // built into a real page.
        Intent agreement = shadowOf(about).getNextStartedActivity();
        assertEquals(PrivacyDialog.user_agreement_url, agreement.getStringExtra("url"));
        about.findViewById(R.id.row_privacy).performClick();
        Intent privacy = shadowOf(about).getNextStartedActivity();

        WebViewActivity page = Robolectric.buildActivity(WebViewActivity.class, privacy).setup().get();
        assertEquals("隐私政策", ((TextView) page.findViewById(R.id.tv_title)).getText().toString());
        // ShadowWebView records the last URL passed to loadUrl, so this checks that the page
        // loaded the address from the intent.
        assertEquals(PrivacyDialog.privacy_policy_url, shadowOf((WebView) page.findViewById(R.id.web_view)).getLastLoadedUrl());
        page.findViewById(R.id.btn_back).performClick();
        assertTrue(page.isFinishing());
    }

    @Test
    public void ledgersListsTheTwoBuiltInLedgers() {
        LedgerManageActivity ledgers = Robolectric.buildActivity(LedgerManageActivity.class).setup().get();
        // Pending main-looper work runs first so the ledger rows are bound before they are counted
        // and read.
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView list = ledgers.findViewById(R.id.rv_ledgers);
        assertEquals(2, list.getAdapter().getItemCount());
        TextView name = list.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.tv_name);
        assertEquals("旅行账本", name.getText().toString());
        ledgers.findViewById(R.id.btn_back).performClick();
        assertTrue(ledgers.isFinishing());
    }
}

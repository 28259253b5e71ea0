/*
 * Shows one month of bills: a header with the month label and that month's expense and income
 * totals, and a list in which each run of bills is preceded by its date string. currentCalendar
 * holds the month on show. The month picker and onResume both call updateData, which reads the
 * repository and rebuilds both the header and the adapter items. Tapping a bill opens
 * QuickAddActivity with that bill in the Intent.
 */
package com.fenlato.bookkeeping;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.fenlato.bookkeeping.adapter.BillAdapter;
import com.fenlato.bookkeeping.data.BillRepository;
import com.fenlato.bookkeeping.model.Bill;
import com.fenlato.bookkeeping.utils.DialogUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

/**
 * 账单模块 Fragment。
 *
 * <p>功能：
 * <ul>
 *   <li>显示当前月份与本月总支出、总收入（数据来自 BillRepository#getMonthStats）</li>
 *   <li>按日期分组的账单列表（BillAdapter 混合日期头与账单项）</li>
 *   <li>点击账单行进入 QuickAddActivity 编辑该笔账单</li>
 * </ul>
 *
 * <p>数据刷新时机：{@link #onResume()} -> {@link #updateData()}，确保从编辑页返回后列表与头部金额同步。
 * 月份切换依赖 currentCalendar，点击日期选择按钮可打开年月选择器。
 */
public class HomeFragment extends Fragment {

    private TextView tvTotalExpense;
    private TextView tvTotalIncome;
    private TextView tvCurrentDate;
    private BillAdapter adapter;
    /**
     * Only the year and month are read from it; the picker callback resets the day to 1.
     */
    private Calendar currentCalendar = Calendar.getInstance();
    /**
     * Calendar months are 0-based, but the M pattern prints them 1-based, e.g. a MONTH of 2 prints
     * as 3月.
     */
    private final SimpleDateFormat monthFormat = new SimpleDateFormat("yyyy年M月", Locale.getDefault());

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_home, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // initHeader already calls updateData before the adapter below exists. updateData skips
        // the list in that case, and onResume fills it later.
        initHeader(view);

        RecyclerView rvBills = view.findViewById(R.id.rv_bills);
        rvBills.setLayoutManager(new LinearLayoutManager(getContext()));
        adapter = new BillAdapter(getContext(), new ArrayList<>());
        
        // 设置点击事件：跳转到编辑页
        adapter.setOnItemClickListener(new BillAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(Bill bill) {
                Intent intent = new Intent(getContext(), QuickAddActivity.class);
                // QuickAddActivity receives the whole Bill under the "bill" key and uses it for
                // editing.
                intent.putExtra("bill", bill);
                startActivity(intent);
            }
        });
        
        rvBills.setAdapter(adapter);
    }

    /**
     * 初始化头部统计区：当前月显示、支出/收入金额，点击日期选择按钮可打开月份选择器；首次调用 updateData() 填充数据。
     */
    private void initHeader(View view) {
        tvCurrentDate = view.findViewById(R.id.tv_current_date);
        tvTotalExpense = view.findViewById(R.id.tv_total_expense);
        tvTotalIncome = view.findViewById(R.id.tv_total_income);
        
        View btnDateSelector = view.findViewById(R.id.btn_date_selector);
        btnDateSelector.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showYearMonthPicker();
            }
        });

        updateData();
    }

    /**
     * 打开月份选择器，当前显示月作为默认；用户选择后更新 currentCalendar 并刷新列表与统计。
     */
    private void showYearMonthPicker() {
        int year = currentCalendar.get(Calendar.YEAR);
        // The same 0-based month value is handed to the picker, and the m it returns goes straight
        // into Calendar.set.
        int month = currentCalendar.get(Calendar.MONTH);

        DialogUtils.showMonthPickerDialog(getContext(), year, month, new DialogUtils.OnDateSelectedListener() {
            @Override
            public void onDateSelected(int y, int m) {
                // Setting the day to 1 keeps the date valid in every month, e.g. when moving from
                // the 31st of one month to a 30-day month.
                currentCalendar.set(y, m, 1);
                updateData();
            }
        });
    }

    /**
     * 刷新月份标题、本月收支合计，以及按日期分组的账单列表。
     */
    private void updateData() {
        tvCurrentDate.setText(monthFormat.format(currentCalendar.getTime()));
        
        int year = currentCalendar.get(Calendar.YEAR);
        int month = currentCalendar.get(Calendar.MONTH);

        BillRepository repository = BillRepository.getInstance(getContext());
        
        // 更新头部统计
        double[] stats = repository.getMonthStats(year, month);
        // stats[0] is shown as expense and stats[1] as income, each with two decimals, e.g. 1234.5
        // shows as ¥1234.50.
        tvTotalExpense.setText(String.format("¥%.2f", stats[0]));
        tvTotalIncome.setText(String.format("¥%.2f", stats[1]));

        // 更新列表数据
        List<Bill> bills = repository.getBillsByMonth(year, month);
        List<Object> items = new ArrayList<>();
        // Starting from an empty string makes the first bill always get a header. A header is
        // added whenever a date differs from the previous bill's, so dates A, A, B give [A, bill,
        // bill, B, bill]. Bills that share a date get only one header when they are adjacent in
        // the returned list.
        String lastDate = "";
        for (Bill bill : bills) {
            if (!bill.date.equals(lastDate)) {
                items.add(bill.date);
                lastDate = bill.date;
            }
            items.add(bill);
        }
        // Null only on the first call, from initHeader, which happens before onViewCreated creates
        // the adapter.
        if (adapter != null) {
            adapter.setNewData(items);
        }
    }

    /**
     * 从其他页面返回时刷新数据，保证与本地库一致。
     */
    @Override
    public void onResume() {
        super.onResume();
        // Also runs right after onViewCreated, so the first show refreshes twice; on return from
        // QuickAddActivity it picks up the edits.
        updateData();
    }
}

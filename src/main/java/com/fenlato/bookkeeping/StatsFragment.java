/*
 * Shows expense or income statistics for the current week, month or year as a donut chart, a
 * two-column legend with percentages, a ranked category list and a trend line. Type and period
 * tabs record the choice in isIncome and currentPeriodId, then go through updatePeriod, which
 * restyles the period tabs and calls updateChart. updateChart computes the range start, loads
 * per-category stats from the repository and refreshes the views, then ends in updateTrendChart,
 * which buckets raw bills by day or month. The range runs from the start of the period to the
 * current moment, and onResume reloads it each time the fragment comes back.
 */
package com.fenlato.bookkeeping;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.fenlato.bookkeeping.data.BillRepository;
import com.fenlato.bookkeeping.model.Bill;
import com.fenlato.bookkeeping.model.CategoryStat;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class StatsFragment extends Fragment {

    /**
     * Period tabs; updatePeriod resets all three before selecting one, so at most one looks
     * selected.
     */
    private TextView btnWeek, btnMonth, btnYear;
    private RecyclerView rvRankList;
    private RecyclerView rvLegend;
    private TrendLineView chartTrend;
    /**
     * Both adapters are created on the first updateChart call and reused after that through
     * setNewData.
     */
    private LegendAdapter legendAdapter;
    private RankAdapter rankAdapter;
    
    private TextView btnTypeExpense, btnTypeIncome;

    /**
     * A view id that doubles as the period key; it is kept so a type switch and onResume redraw
     * the same period. It starts at week.
     */
    private int currentPeriodId = R.id.btn_period_week;
    /**
     * Bill type used by every query and sum below; false means expense.
     */
    private boolean isIncome = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_stats, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        btnWeek = view.findViewById(R.id.btn_period_week);
        btnMonth = view.findViewById(R.id.btn_period_month);
        btnYear = view.findViewById(R.id.btn_period_year);
        rvRankList = view.findViewById(R.id.rv_rank_list);
        rvRankList.setLayoutManager(new LinearLayoutManager(getContext()));
        
        rvLegend = view.findViewById(R.id.rv_legend);
        rvLegend.setLayoutManager(new GridLayoutManager(getContext(), 2));
        
        chartTrend = view.findViewById(R.id.chart_trend);
        
        btnTypeExpense = view.findViewById(R.id.btn_type_expense);
        btnTypeIncome = view.findViewById(R.id.btn_type_income);
        
        btnTypeExpense.setOnClickListener(v -> updateType(false));
        btnTypeIncome.setOnClickListener(v -> updateType(true));

        // One listener serves all three tabs, and the clicked view's id is the period id.
        View.OnClickListener periodClickListener = v -> updatePeriod(v.getId());
        btnWeek.setOnClickListener(periodClickListener);
        btnMonth.setOnClickListener(periodClickListener);
        btnYear.setOnClickListener(periodClickListener);

        // updateType ends in updatePeriod, so this call styles both tab rows and loads data;
        // onResume then loads it once more.
        updateType(false); // Default to Expense
    }
    
    @Override
    public void onResume() {
        super.onResume();
        updatePeriod(currentPeriodId);
    }
    
    /**
     * Restyles the type tabs, then reruns the current period so every chart switches type at once.
     */
    private void updateType(boolean income) {
        isIncome = income;
        if (!income) {
            selectTab(btnTypeExpense);
            resetTab(btnTypeIncome);
        } else {
            selectTab(btnTypeIncome);
            resetTab(btnTypeExpense);
        }
        updatePeriod(currentPeriodId);
    }

    /**
     * An id that matches no tab leaves all three reset, yet updateChart still runs and treats it
     * as the year period.
     */
    private void updatePeriod(int periodId) {
        currentPeriodId = periodId;
        
        resetTab(btnWeek);
        resetTab(btnMonth);
        resetTab(btnYear);

        if (periodId == R.id.btn_period_week) {
            selectTab(btnWeek);
        } else if (periodId == R.id.btn_period_month) {
            selectTab(btnMonth);
        } else if (periodId == R.id.btn_period_year) {
            selectTab(btnYear);
        }
        
        updateChart(periodId);
    }
    
    /**
     * Computes the range [startTime, endTime], then feeds the same range to the donut, legend,
     * rank list and trend chart.
     */
    private void updateChart(int periodId) {
        Calendar calendar = Calendar.getInstance();
        // The fixed Monday start makes the DAY_OF_WEEK set below resolve to this week's Monday; on
        // a Sunday this gives the Monday six days earlier.
        calendar.setFirstDayOfWeek(Calendar.MONDAY);
        // endTime is now, not the end of the period, so the query stops at the current moment.
        long endTime = System.currentTimeMillis();
        long startTime;
        
        // Reset time to start of day
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        
        if (periodId == R.id.btn_period_week) {
            // Week: Start from Monday of this week
            calendar.set(Calendar.DAY_OF_WEEK, calendar.getFirstDayOfWeek());
            startTime = calendar.getTimeInMillis();
        } else if (periodId == R.id.btn_period_month) {
            // Month: Start from 1st of this month
            calendar.set(Calendar.DAY_OF_MONTH, 1);
            startTime = calendar.getTimeInMillis();
        } else {
            // Year: Start from Jan 1 of this year
            calendar.set(Calendar.DAY_OF_YEAR, 1);
            startTime = calendar.getTimeInMillis();
        }

        // The order of this list sets each category's color, legend row and rank row; the same
        // list object goes to both adapters.
        List<CategoryStat> stats = BillRepository.getInstance(getContext()).getCategoryStats(isIncome, startTime, endTime);
        List<DonutChartView.Data> chartData = new ArrayList<>();
        
        // Colors are picked by position modulo 5, and the legend uses the same rule, so a donut
        // slice and its legend dot match.
        int[] colors = {
            Color.parseColor("#28af60"),
            Color.parseColor("#facc15"),
            Color.parseColor("#6366f1"),
            Color.parseColor("#f43f5e"),
            Color.parseColor("#3b82f6")
        };

        // Calculate Total Amount
        double totalAmount = 0;
        for (int i = 0; i < stats.size(); i++) {
            CategoryStat stat = stats.get(i);
            // For example, the seventh category (i = 6) gets 6 % 5 = 1, the second color.
            int color = colors[i % colors.length];
            chartData.add(new DonutChartView.Data((float) stat.totalAmount, color));
            totalAmount += stat.totalAmount;
        }

        // Update Legend
        if (rvLegend.getAdapter() == null) {
            legendAdapter = new LegendAdapter(stats, colors, totalAmount);
            rvLegend.setAdapter(legendAdapter);
        } else {
            legendAdapter.setNewData(stats, totalAmount);
        }

        // With no stats, a single gray slice of weight 1 draws a full ring; the total stays 0 and
        // the legend stays empty.
        if (chartData.isEmpty()) {
            chartData.add(new DonutChartView.Data(1, Color.LTGRAY));
        }

        // The donut and summary views are looked up on each update, and skipped if the view is
        // gone.
        View root = getView();
        if (root != null) {
            // Update Chart
            DonutChartView donutChart = root.findViewById(R.id.donut_chart);
            if (donutChart != null) {
                donutChart.setData(chartData);
            }
            
            // Update Summary Text
            TextView tvTotalExpense = root.findViewById(R.id.tv_total_expense);
            TextView tvTotalExpenseAmount = root.findViewById(R.id.tv_total_expense_amount);
            
            if (tvTotalExpense != null) {
                tvTotalExpense.setText(isIncome ? "总收入" : "总支出");
            }
            
            if (tvTotalExpenseAmount != null) {
                // For example, 1234.5 becomes "¥1234.50"; the format uses the default locale.
                tvTotalExpenseAmount.setText(String.format("¥%.2f", totalAmount));
            }
        }

        // Update Rank List
        if (rvRankList.getAdapter() == null) {
            rankAdapter = new RankAdapter(stats, colors);
            rvRankList.setAdapter(rankAdapter);
        } else {
            rankAdapter.setNewData(stats);
        }

        // Update Trend Chart
        updateTrendChart(periodId, startTime, endTime);
    }
    
    /**
     * Builds one value per bucket, plus short axis labels and longer tooltip labels,
     * index-aligned, for TrendLineView.
     */
    private void updateTrendChart(int periodId, long startTime, long endTime) {
        // This loads every bill in the range, and each loop below filters by type itself. The week
        // buckets are Monday to Sunday, the same week that updateChart starts on Monday.
        List<Bill> bills = BillRepository.getInstance(getContext()).getBillsByDateRange(startTime, endTime);
        List<Float> dataPoints = new ArrayList<>();
        List<String> labels = new ArrayList<>();
        List<String> tooltipLabels = new ArrayList<>();
        Calendar calendar = Calendar.getInstance();
        
        if (periodId == R.id.btn_period_week) {
            float[] daySums = new float[7]; // Mon-Sun
            for (Bill bill : bills) {
                if (bill.isIncome != isIncome) continue;
                calendar.setTimeInMillis(bill.timestamp);
                // Calendar.MONDAY=2, ..., SUNDAY=1
                int dayOfWeek = calendar.get(Calendar.DAY_OF_WEEK);
                // Convert to 0-6 (Mon-Sun)
                int index = (dayOfWeek + 5) % 7; 
                daySums[index] += bill.amount;
            }
            String[] weekDays = {"周一", "周二", "周三", "周四", "周五", "周六", "周日"};
            for (int i = 0; i < 7; i++) {
                dataPoints.add(daySums[i]);
                labels.add(weekDays[i]);
                tooltipLabels.add(weekDays[i]);
            }
        } else if (periodId == R.id.btn_period_month) {
            // The month length comes from now, for example 30 in April.
            calendar.setTimeInMillis(endTime); // To get max days
            int maxDays = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
            // One extra slot so day-of-month indexes directly; slot 0 stays unused.
            float[] daySums = new float[maxDays + 1];
            
            for (Bill bill : bills) {
                if (bill.isIncome != isIncome) continue;
                calendar.setTimeInMillis(bill.timestamp);
                int day = calendar.get(Calendar.DAY_OF_MONTH);
                if (day <= maxDays) {
                    daySums[day] += bill.amount;
                }
            }
            
            // Every day is a point with its own tooltip label, but only days 1, 15 and the last
            // get axis text; the chart skips empty labels.
            for (int i = 1; i <= maxDays; i++) {
                dataPoints.add(daySums[i]);
                tooltipLabels.add(i + "日");
                // Label only the first, 15th and last day
                if (i == 1 || i == 15 || i == maxDays) {
                    labels.add(String.valueOf(i)); 
                } else {
                    labels.add(""); 
                }
            }
            
        } else {
            // Year
            float[] monthSums = new float[12];
            // Calendar.MONTH is 0 to 11, so it indexes the 12 sums directly.
            for (Bill bill : bills) {
                if (bill.isIncome != isIncome) continue;
                calendar.setTimeInMillis(bill.timestamp);
                int month = calendar.get(Calendar.MONTH); // 0-11
                monthSums[month] += bill.amount;
            }
            for (int i = 0; i < 12; i++) {
                dataPoints.add(monthSums[i]);
                // For example, index 0 becomes "1月".
                labels.add((i + 1) + "月");
                tooltipLabels.add((i + 1) + "月");
            }
        }
        
        if (chartTrend != null) {
            chartTrend.setData(dataPoints, labels, tooltipLabels);
        }
    }

    /**
     * Unselected look: no background, slate text, no elevation.
     */
    private void resetTab(TextView tab) {
        tab.setBackground(null);
        tab.setTextColor(ContextCompat.getColor(getContext(), R.color.slate_500));
        tab.setElevation(0);
    }

    /**
     * Selected look: rounded white background, primary text color, elevation 4.
     */
    private void selectTab(TextView tab) {
        tab.setBackgroundResource(R.drawable.shape_bg_white_rounded_sm);
        tab.setTextColor(ContextCompat.getColor(getContext(), R.color.primary)); 
        tab.setElevation(4);
    }

    /**
     * Legend rows show a category name, its share of the total, and a dot in the same
     * position-based color as its donut slice.
     */
    class LegendAdapter extends RecyclerView.Adapter<LegendAdapter.ViewHolder> {
        private List<CategoryStat> list;
        private int[] colors;
        private double total;

        public LegendAdapter(List<CategoryStat> list, int[] colors, double total) {
            this.list = list;
            this.colors = colors;
            this.total = total;
        }
        
        /**
         * Replaces the list and total, then redraws every row.
         */
        public void setNewData(List<CategoryStat> newList, double newTotal) {
            this.list = newList;
            this.total = newTotal;
            notifyDataSetChanged();
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_stat_legend, parent, false);
            return new ViewHolder(view);
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {
            CategoryStat stat = list.get(position);
            holder.tvName.setText(stat.category);
            // For example, 25 of a total of 200 gives 12.5, shown as "12.5%"; a zero total shows
            // 0% instead of dividing by zero.
            double percent = total == 0 ? 0 : (stat.totalAmount / total) * 100;
            holder.tvPercent.setText(String.format("%.1f%%", percent));
            
            int color = colors[position % colors.length];
            // mutate() gives this row its own drawable state, so tinting one dot leaves dots from
            // the same resource in other rows as they were.
            holder.vColorDot.getBackground().mutate().setTint(color);
        }

        @Override
        public int getItemCount() {
            return list.size();
        }

        class ViewHolder extends RecyclerView.ViewHolder {
            TextView tvName, tvPercent;
            View vColorDot;
            public ViewHolder(View itemView) {
                super(itemView);
                tvName = itemView.findViewById(R.id.tv_name);
                tvPercent = itemView.findViewById(R.id.tv_percent);
                vColorDot = itemView.findViewById(R.id.v_color_dot);
            }
        }
    }
    
    /**
     * Rank rows show a category name, its amount and its icon, in the order of the stats list.
     */
    class RankAdapter extends RecyclerView.Adapter<RankAdapter.ViewHolder> {
        private List<CategoryStat> list;
        private int[] colors;

        public RankAdapter(List<CategoryStat> list, int[] colors) {
            this.list = list;
            this.colors = colors;
        }
        
        /**
         * Replaces the list, then redraws every row.
         */
        public void setNewData(List<CategoryStat> newList) {
            this.list = newList;
            notifyDataSetChanged();
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_stat_rank, parent, false);
            return new ViewHolder(view);
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {
            CategoryStat stat = list.get(position);
            holder.tvName.setText(stat.category);
            // The amount uses the same "¥%.2f" format as the summary total.
            holder.tvAmount.setText(String.format("¥%.2f", stat.totalAmount));
            // An iconResId of 0 means no icon, and then the ImageView is cleared.
            if (stat.iconResId != 0) {
                holder.ivIcon.setImageResource(stat.iconResId);
            } else {
                holder.ivIcon.setImageDrawable(null);
            }
        }

        @Override
        public int getItemCount() {
            return list.size();
        }

        class ViewHolder extends RecyclerView.ViewHolder {
            TextView tvName, tvAmount;
            ImageView ivIcon;
            public ViewHolder(View itemView) {
                super(itemView);
                tvName = itemView.findViewById(R.id.tv_name);
                tvAmount = itemView.findViewById(R.id.tv_amount);
                ivIcon = itemView.findViewById(R.id.iv_icon);
            }
        }
    }
}

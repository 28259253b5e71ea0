/*
 * Builds a statistics screen that summarises the user's assets, liabilities and net worth from one
 * snapshot of the repository's assets and asset logs, loaded in onCreate. selectTab stores the
 * chosen view in currentType, and updateContent uses it to show either a ring chart with a legend
 * and a ranking (assets or liabilities) or a net-worth summary with a proportional bar. In every
 * case it then rebuilds a 12-month trend line for currentYear from the logs. The year picker
 * changes only currentYear and redraws only the trend. loadData must run before the first
 * selectTab, because every update method iterates allAssets.
 */
package com.fenlato.bookkeeping;

import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.fenlato.bookkeeping.adapter.AssetRankAdapter;
import com.fenlato.bookkeeping.data.BillRepository;
import com.fenlato.bookkeeping.model.Asset;
import com.fenlato.bookkeeping.model.AssetLog;
import com.fenlato.bookkeeping.utils.DialogUtils;
import com.fenlato.bookkeeping.view.SimpleLineChart;
import com.fenlato.bookkeeping.view.SimpleRingChart;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 资产图表统计页面 (Asset Chart Activity)
 * 展示资产和负债的组成占比。
 */
public class AssetChartActivity extends BaseActivity {

    private TextView tabAsset, tabLiability, tabNetWorth;
    private TextView tvStatusTitle, tvRankTitle;
    private SimpleRingChart chartRing;
    private SimpleLineChart chartYearTrend;
    private RecyclerView rvLegend, rvRanking;
    private LinearLayout layoutRingChart, layoutNetWorthStatus, layoutAssetLiabBar;
    private TextView tvTotalAssetVal, tvTotalLiabVal, tvNetWorthVal, tvLiabRatio;
    private TextView tvAssetBar, tvLiabBar, tvYear;

    private BillRepository repo;
    private int currentYear;
    /**
     * Every update method reads this value. Asset and liability views include only non-credit or
     * only credit assets, and the net-worth view includes all of them.
     */
    private int currentType = 0; // 0: 资产, 1: 负债, 2: 净资产

    /**
     * These lists are filled only by loadData, so each chart on this screen works from the same
     * data until the activity is recreated.
     */
    private List<Asset> allAssets;
    private List<AssetLog> allLogs;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_asset_chart);

        // 配置状态栏颜色为纯白，并设置深色图标
        Window window = getWindow();
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(getResources().getColor(R.color.white));
        // The light status bar flag exists only from API 23. On older versions the bar is still
        // white, but its icons keep their default colour.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        }

        repo = BillRepository.getInstance(this);
        currentYear = Calendar.getInstance().get(Calendar.YEAR);

        // Views must be bound and data loaded before selectTab(0), since updateContent writes to
        // these views and reads allAssets.
        initViews();
        loadData();
        
        // 初始选择资产 Tab
        selectTab(0);
    }

    private void initViews() {
        findViewById(R.id.btn_back).setOnClickListener(v -> finish());

        tabAsset = findViewById(R.id.tab_asset);
        tabLiability = findViewById(R.id.tab_liability);
        tabNetWorth = findViewById(R.id.tab_net_worth);
        tvStatusTitle = findViewById(R.id.tv_status_title);
        tvRankTitle = findViewById(R.id.tv_rank_title);
        chartRing = findViewById(R.id.chart_ring);
        rvLegend = findViewById(R.id.rv_legend);
        rvRanking = findViewById(R.id.rv_ranking);
        layoutRingChart = findViewById(R.id.layout_ring_chart);
        layoutNetWorthStatus = findViewById(R.id.layout_net_worth_status);
        layoutAssetLiabBar = findViewById(R.id.layout_asset_liab_bar);
        tvTotalAssetVal = findViewById(R.id.tv_total_asset_val);
        tvTotalLiabVal = findViewById(R.id.tv_total_liab_val);
        tvNetWorthVal = findViewById(R.id.tv_net_worth_val);
        tvLiabRatio = findViewById(R.id.tv_liab_ratio);
        tvAssetBar = findViewById(R.id.tv_asset_bar);
        tvLiabBar = findViewById(R.id.tv_liab_bar);
        chartYearTrend = findViewById(R.id.chart_year_trend);
        tvYear = findViewById(R.id.tv_year);
        tvYear.setOnClickListener(v -> showYearPicker());

        rvLegend.setLayoutManager(new LinearLayoutManager(this));
        rvRanking.setLayoutManager(new LinearLayoutManager(this));

        tabAsset.setOnClickListener(v -> selectTab(0));
        tabLiability.setOnClickListener(v -> selectTab(1));
        tabNetWorth.setOnClickListener(v -> selectTab(2));
    }

    private void showYearPicker() {
        // Only the trend depends on the year. The ring, ranking and net-worth figures always use
        // current amounts.
        DialogUtils.showYearPickerDialog(this, currentYear, year -> {
            currentYear = year;
            updateTrendChart();
        });
    }

    private void loadData() {
        allAssets = repo.getAllAssets();
        allLogs = repo.getAllAssetLogs();
    }

    private void selectTab(int type) {
        this.currentType = type;
        // Exactly one tab is marked selected, matching currentType.
        tabAsset.setSelected(type == 0);
        tabLiability.setSelected(type == 1);
        tabNetWorth.setSelected(type == 2);
        
        updateContent();
    }

    private void updateContent() {
        if (currentType == 0) {
            tvStatusTitle.setText("当前资产状况");
            tvRankTitle.setText("资产排行榜");
            tvRankTitle.setVisibility(View.VISIBLE);
            rvRanking.setVisibility(View.VISIBLE);
            layoutRingChart.setVisibility(View.VISIBLE);
            layoutNetWorthStatus.setVisibility(View.GONE);
        } else if (currentType == 1) {
            tvStatusTitle.setText("当前负债状况");
            tvRankTitle.setText("负债排行榜");
            tvRankTitle.setVisibility(View.VISIBLE);
            rvRanking.setVisibility(View.VISIBLE);
            layoutRingChart.setVisibility(View.VISIBLE);
            layoutNetWorthStatus.setVisibility(View.GONE);
        } else {
            tvStatusTitle.setText("当前净资产状况");
            tvRankTitle.setVisibility(View.GONE);
            rvRanking.setVisibility(View.GONE);
            layoutRingChart.setVisibility(View.GONE);
            layoutNetWorthStatus.setVisibility(View.VISIBLE);
        }
        
        // The status area and the trend are rebuilt together so they always reflect the same
        // currentType.
        if (currentType == 2) {
            updateNetWorthStatus();
        } else {
            updateStatusAndRanking();
        }
        updateTrendChart();
    }

    /**
     * Produces one point per month of currentYear, named 1月 to 12月. Each point is the filtered
     * total of each asset's balance at the end of that month.
     */
    private void updateTrendChart() {

        List<Float> values = new ArrayList<>();
        List<String> labels = new ArrayList<>();
        
        Map<Integer, Asset> assetMap = new HashMap<>();
        for (Asset a : allAssets) assetMap.put(a.id, a);
        
        // Logs are grouped by asset so each balance lookup scans only that asset's history.
        Map<Integer, List<AssetLog>> logsByAsset = new HashMap<>();
        for (AssetLog log : allLogs) {
            if (!logsByAsset.containsKey(log.assetId)) logsByAsset.put(log.assetId, new ArrayList<>());
            logsByAsset.get(log.assetId).add(log);
        }
        for (List<AssetLog> list : logsByAsset.values()) {
            // Sorted newest first, so the first log getBalanceAtTime finds at or before a point is
            // the latest one.
            Collections.sort(list, (a, b) -> Long.compare(b.timestamp, a.timestamp));
        }

        Calendar cal = Calendar.getInstance();
        cal.set(Calendar.YEAR, currentYear);
        for (int m = 0; m < 12; m++) {
            // 取每月最后一天 23:59:59 作为统计时间点
            cal.set(Calendar.MONTH, m);
            // The day is reset to 1 before the month's length is read. Otherwise a Calendar
            // created on 31 January and moved to February would normalise into March, and the
            // wrong month's last day would be used.
            cal.set(Calendar.DAY_OF_MONTH, 1);
            cal.set(Calendar.DAY_OF_MONTH, cal.getActualMaximum(Calendar.DAY_OF_MONTH));
            cal.set(Calendar.HOUR_OF_DAY, 23);
            cal.set(Calendar.MINUTE, 59);
            cal.set(Calendar.SECOND, 59);
            long endOfMonth = cal.getTimeInMillis();

            double monthTotal = 0;
            for (Asset a : allAssets) {
                // The net-worth view (type 2) skips nothing, so credit assets reach the
                // subtraction below.
                if ((currentType == 0 && a.isCredit) || (currentType == 1 && !a.isCredit)) continue;
                
                double balance = getBalanceAtTime(a.id, logsByAsset.get(a.id), endOfMonth);
                if (currentType == 0) {
                    monthTotal += balance;
                } else if (currentType == 1) {
                    // A liability stored as a negative balance still raises the total: −300 and
                    // 300 both add 300.
                    monthTotal += Math.abs(balance);
                } else {
                    // Net worth adds normal balances and subtracts credit balances. A 1000 account
                    // and a 300 credit balance give 700.
                    if (a.isCredit) monthTotal -= balance;
                    else monthTotal += balance;
                }
            }
            values.add((float) monthTotal);
            labels.add((m + 1) + "月");
        }
        tvYear.setText(currentYear + "年 ▼");
        chartYearTrend.setData(values, labels);
    }

    // 没有该时间点之前的日志时，退回到资产当前余额
    private double getBalanceAtTime(int assetId, List<AssetLog> logs, long pointTime) {
        if (logs == null || logs.isEmpty()) {
            // This falls back to 0 only when no asset has this id.
            for (Asset a : allAssets) if (a.id == assetId) return a.amount;
            return 0;
        }
        boolean found = false;
        double result = 0;
        for (AssetLog log : logs) {
            if (log.timestamp <= pointTime) {
                result = log.currentBalance;
                found = true;
                break;
            }
        }
        if (!found) {
            for (Asset a : allAssets) if (a.id == assetId) return a.amount;
        }
        return result;
    }

    /**
     * Works from current amounts, not logs. Each amount is added as stored, and the same filtered
     * total is the ring's centre value, the ranking's base and the legend's percentage base.
     */
    private void updateStatusAndRanking() {
        List<Asset> filtered = new ArrayList<>();
        double total = 0;
        for (Asset a : allAssets) {
            if (currentType == 0 && !a.isCredit) {
                filtered.add(a); total += a.amount;
            } else if (currentType == 1 && a.isCredit) {
                filtered.add(a); total += a.amount;
            }
        }

        List<Float> values = new ArrayList<>();
        List<Integer> colors = new ArrayList<>();
        // Amounts are summed per type string, and a null type is counted under 其他.
        Map<String, Double> typeMap = new HashMap<>();
        for (Asset a : filtered) {
            String t = a.type == null ? "其他" : a.type;
            typeMap.put(t, typeMap.getOrDefault(t, 0.0) + a.amount);
        }

        int[] palette = {Color.parseColor("#818cf8"), Color.parseColor("#38bdf8"), Color.parseColor("#34d399"), 
                         Color.parseColor("#f472b6"), Color.parseColor("#fbbf24"), Color.parseColor("#94a3b8")};
        int i = 0;
        // Colours follow HashMap iteration order. The legend is built later from keySet() and
        // values() of the same unchanged map, and those iterate in the same order, so legend row i
        // gets the same colour as ring slice i.
        for (String t : typeMap.keySet()) {
            values.add(typeMap.get(t).floatValue());
            // Wraps after six types, so a seventh type reuses the first colour.
            colors.add(palette[i % palette.length]);
            i++;
        }

        chartRing.setData(values, colors, String.format("%.2f", total), currentType == 0 ? "总资产" : "总负债");
        
        // Sorting happens after typeMap is built, so it affects only the ranking order (largest
        // first).
        Collections.sort(filtered, (a, b) -> Double.compare(b.amount, a.amount));
        AssetRankAdapter adapter = new AssetRankAdapter(filtered, total);
        rvRanking.setAdapter(adapter);

        rvLegend.setAdapter(new LegendAdapter(new ArrayList<>(typeMap.keySet()), new ArrayList<>(typeMap.values()), total, palette));
    }

    private void updateNetWorthStatus() {
        double totalAsset = 0;
        double totalLiab = 0;
        for (Asset a : allAssets) {
            if (a.isCredit) totalLiab += a.amount;
            else totalAsset += a.amount;
        }
        double netWorth = totalAsset - totalLiab;
        // Liabilities as a percentage of assets: 500 against 2000 shows 25.0%. With no assets it
        // shows 0 instead of dividing by zero.
        double ratio = totalAsset != 0 ? (totalLiab / totalAsset) * 100 : 0;

        tvTotalAssetVal.setText(String.format("%.2f", totalAsset));
        tvTotalLiabVal.setText(String.format("%.2f", totalLiab));
        tvNetWorthVal.setText(String.format("%.2f", netWorth));
        tvLiabRatio.setText(String.format("%.1f%%", ratio));
        
        updateAssetLiabBar(totalAsset, totalLiab);
    }

    private void updateAssetLiabBar(double assets, double liabs) {
        // With nothing on either side, the bar keeps whatever weights it already had.
        if (assets == 0 && liabs == 0) return;
        double total = assets + liabs;
        // These are the raw shares of the combined total, before the minimum is applied.
        float aPercent = (float) (assets / total * 100);
        float lPercent = (float) (liabs / total * 100);
        
        // 确保每个部分至少有视觉占比，避免极小数值不显示
        if (aPercent < 10) aPercent = 10;
        if (lPercent < 10) lPercent = 10;
        
        // 重新归一化
        float sum = aPercent + lPercent;
        aPercent = (aPercent / sum) * 100;
        lPercent = (lPercent / sum) * 100;

        // The cast requires both bar views to sit directly inside a LinearLayout. Their widths
        // then follow these weights.
        LinearLayout.LayoutParams paramsA = (LinearLayout.LayoutParams) tvAssetBar.getLayoutParams();
        paramsA.weight = aPercent;
        tvAssetBar.setLayoutParams(paramsA);

        LinearLayout.LayoutParams paramsB = (LinearLayout.LayoutParams) tvLiabBar.getLayoutParams();
        paramsB.weight = lPercent;
        tvLiabBar.setLayoutParams(paramsB);
    }

    /**
     * Legend rows pair types.get(p) with amounts.get(p). The two lists are parallel and in the
     * ring's slice order, so p also picks the matching palette colour.
     */
    class LegendAdapter extends RecyclerView.Adapter<LegendAdapter.ViewHolder> {
        List<String> types; List<Double> amounts; double total; int[] palette;
        public LegendAdapter(List<String> types, List<Double> amounts, double total, int[] palette) {
            this.types = types; this.amounts = amounts; this.total = total; this.palette = palette;
        }
        @NonNull @Override public ViewHolder onCreateViewHolder(@NonNull ViewGroup p, int t) {
            return new ViewHolder(LayoutInflater.from(p.getContext()).inflate(R.layout.item_chart_legend, p, false));
        }
        @Override public void onBindViewHolder(@NonNull ViewHolder h, int p) {
            String type = types.get(p); double amt = amounts.get(p);
            // A zero total shows 0.0% rather than dividing by zero.
            double ratio = total != 0 ? (amt / total) * 100 : 0;
            h.tvName.setText(type);
            h.tvPercent.setText(String.format("%.1f%%", ratio));
            // The v_color background must be a GradientDrawable, or this cast throws
            // ClassCastException. mutate() keeps the rows from sharing one colour.
            GradientDrawable drawable = (GradientDrawable) h.vColor.getBackground().mutate();
            drawable.setColor(palette[p % palette.length]);
        }
        /**
         * There is one row per distinct asset type in the filtered set.
         */
        @Override public int getItemCount() { return types.size(); }
        class ViewHolder extends RecyclerView.ViewHolder {
            View vColor; TextView tvName, tvPercent;
            public ViewHolder(@NonNull View v) {
                super(v); vColor = v.findViewById(R.id.v_color); tvName = v.findViewById(R.id.tv_name); tvPercent = v.findViewById(R.id.tv_percent);
            }
        }
    }
}

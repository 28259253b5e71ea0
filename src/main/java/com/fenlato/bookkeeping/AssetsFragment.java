/*
 * Shows all assets from BillRepository grouped by type under section headers, with totals for
 * assets, liabilities and net worth. updateData reads the assets once, sums them by their isCredit
 * flag, and builds a flat list of type names, each followed by its assets, for AssetAdapter.
 * updateData runs when the view is created and again on each resume, so additions, edits and
 * deletions made in other screens appear. A tapped asset opens AssetDetailActivity, and the two
 * buttons open the type picker and the chart screen.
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

import com.fenlato.bookkeeping.adapter.AssetAdapter;
import com.fenlato.bookkeeping.data.BillRepository;
import com.fenlato.bookkeeping.model.Asset;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AssetsFragment extends Fragment {

    private TextView tvNetAsset, tvTotalAssets, tvTotalLiabilities;
    private AssetAdapter adapter;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_assets, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        tvNetAsset = view.findViewById(R.id.tv_net_asset);
        tvTotalAssets = view.findViewById(R.id.tv_total_assets);
        tvTotalLiabilities = view.findViewById(R.id.tv_total_liabilities);

        view.findViewById(R.id.btn_add_asset).setOnClickListener(v -> {
            Intent intent = new Intent(getContext(), AssetTypeSelectionActivity.class);
            startActivity(intent);
        });
        
        // Setup Chart Button
        view.findViewById(R.id.btn_chart).setOnClickListener(v -> {
            startActivity(new Intent(getContext(), AssetChartActivity.class));
        });

        RecyclerView rvAssets = view.findViewById(R.id.rv_assets_bills);
        rvAssets.setLayoutManager(new LinearLayoutManager(getContext()));
        // The adapter starts empty; updateData fills it at the end of onViewCreated.
        adapter = new AssetAdapter(getContext(), new ArrayList<>());
        rvAssets.setAdapter(adapter);
        
        adapter.setOnItemClickListener(new AssetAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(Asset asset) {
                Intent intent = new Intent(getContext(), AssetDetailActivity.class);
                intent.putExtra("asset", asset);
                startActivity(intent);
            }
        });

        updateData();
    }

    private void updateData() {
        List<Asset> assets = BillRepository.getInstance(getContext()).getAllAssets();
        
        // Grouping logic
        Map<String, List<Asset>> groupedMap = new HashMap<>();
        double totalAssets = 0;
        double totalLiabilities = 0;

        for (Asset a : assets) {
            // Credit assets add their stored amount to liabilities as it is. For example, a credit
            // card holding 200 and cash holding 500 give a net asset of 300.
            if (a.isCredit) {
                totalLiabilities += a.amount;
            } else {
                totalAssets += a.amount;
            }
            // Assets with a null type are grouped under the same name as the last priority entry,
            // so they share that section.
            String type = a.type == null ? "其他" : a.type;
            if (!groupedMap.containsKey(type)) {
                groupedMap.put(type, new ArrayList<>());
            }
            groupedMap.get(type).add(a);
        }
        
        List<Object> sections = new ArrayList<>();
        // Priority order
        String[] priority = {"现金", "储蓄卡", "信用卡", "支付宝", "微信", "充值卡", "基金", "股票", "其他"};
        
        for (String type : priority) {
            if (groupedMap.containsKey(type)) {
                List<Asset> group = groupedMap.get(type);
                if (group != null && !group.isEmpty()) {
                    sections.add(type);
                    sections.addAll(group);
                    groupedMap.remove(type);
                }
            }
        }
        
        // The remaining types come out in HashMap iteration order, which is not defined, so their
        // order relative to each other can differ between runs.
        for (String type : groupedMap.keySet()) {
            List<Asset> group = groupedMap.get(type);
            if (group != null && !group.isEmpty()) {
                sections.add(type);
                sections.addAll(group);
            }
        }

        double netAsset = totalAssets - totalLiabilities;
        // Each total shows a currency sign and two decimals. A negative net asset appears as the
        // sign followed by -300.00.
        tvNetAsset.setText(String.format("¥ %.2f", netAsset));
        tvTotalAssets.setText(String.format("¥ %.2f", totalAssets));
        tvTotalLiabilities.setText(String.format("¥ %.2f", totalLiabilities));
        
        if (adapter != null) {
            adapter.setNewData(sections);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // On first display onResume follows onViewCreated, so the totals and the list are computed
        // twice at startup.
        updateData();
    }
}

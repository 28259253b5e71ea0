/*
 * Lists a fixed set of asset types and opens AssetAddActivity for the one tapped. onCreate builds
 * the AssetType entries in display order and hands them to the nested adapter. The adapter binds
 * each name and icon and, on click, passes the type's name, icon resource and credit flag as
 * intent extras.
 */
package com.fenlato.bookkeeping;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

public class AssetTypeSelectionActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_asset_type_selection);

        findViewById(R.id.btn_back).setOnClickListener(v -> finish());

        RecyclerView rvTypes = findViewById(R.id.rv_asset_types);
        rvTypes.setLayoutManager(new LinearLayoutManager(this));

        // The order here is the order on screen. Two entries, the credit card and the liability
        // type, set isCredit to true. AssetsFragment adds assets whose isCredit is set to total
        // liabilities.
        List<AssetType> types = new ArrayList<>();
        types.add(new AssetType("现金", R.mipmap.ic_gold, false));
        types.add(new AssetType("储蓄卡", R.mipmap.ic_account_balance, false));
        types.add(new AssetType("信用卡", R.mipmap.ic_credit_card, true));
        types.add(new AssetType("支付宝", R.mipmap.ic_account_balance_wallet, false));
        types.add(new AssetType("微信", R.mipmap.ic_payments, false));
        types.add(new AssetType("投资账户", R.mipmap.ic_trending_up, false));
        types.add(new AssetType("负债", R.mipmap.ic_remove, true));
        types.add(new AssetType("债券", R.mipmap.ic_description, false));
        types.add(new AssetType("自定义资产", R.mipmap.ic_more_horiz, false));

        AssetTypeAdapter adapter = new AssetTypeAdapter(types);
        rvTypes.setAdapter(adapter);
    }

    /**
     * Plain holder for one selectable type. Its three values are passed on unchanged as extras.
     */
    class AssetType {
        String name;
        int iconResId;
        boolean isCredit;

        public AssetType(String name, int iconResId, boolean isCredit) {
            this.name = name;
            this.iconResId = iconResId;
            this.isCredit = isCredit;
        }
    }

    class AssetTypeAdapter extends RecyclerView.Adapter<AssetTypeAdapter.ViewHolder> {
        private List<AssetType> list;

        public AssetTypeAdapter(List<AssetType> list) {
            this.list = list;
        }

        @NonNull
        @Override
        public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_asset_type_list, parent, false);
            return new ViewHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
            AssetType type = list.get(position);
            holder.tvName.setText(type.name);
            holder.ivIcon.setImageResource(type.iconResId);

            // The listener is set again on every bind and captures this position's type, so a
            // recycled row launches with the type it currently shows.
            holder.itemView.setOnClickListener(v -> {
                Intent intent = new Intent(AssetTypeSelectionActivity.this, AssetAddActivity.class);
                // The extra keys type_name, type_icon and is_credit must match the keys
                // AssetAddActivity reads.
                intent.putExtra("type_name", type.name);
                intent.putExtra("type_icon", type.iconResId);
                intent.putExtra("is_credit", type.isCredit);
                startActivity(intent);
            });
        }

        @Override
        public int getItemCount() {
            return list.size();
        }

        class ViewHolder extends RecyclerView.ViewHolder {
            ImageView ivIcon;
            TextView tvName;
            public ViewHolder(View itemView) {
                super(itemView);
                ivIcon = itemView.findViewById(R.id.iv_icon);
                tvName = itemView.findViewById(R.id.tv_name);
            }
        }
    }
}

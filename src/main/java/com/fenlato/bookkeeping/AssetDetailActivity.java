/*
 * Shows one asset received through the intent extra "asset", lets the user edit it, delete it or
 * reset its balance by hand, and lists its balance logs for a chosen month under day headers.
 * onResume reloads the asset from BillRepository, so changes saved in AssetAddActivity appear
 * here, and it closes the screen when the asset is gone. A balance change writes the updated asset
 * and a TYPE_ADJUST log to the repository, then rebuilds the list. currentYear and currentMonth
 * are shared by the date label, the month picker and loadLogs. The nested adapter draws a mixed
 * list of String headers and AssetLog rows.
 */
package com.fenlato.bookkeeping;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.fenlato.bookkeeping.data.BillRepository;
import com.fenlato.bookkeeping.model.Asset;
import com.fenlato.bookkeeping.model.AssetLog;
import com.fenlato.bookkeeping.utils.DialogUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class AssetDetailActivity extends BaseActivity {

    /**
     * Holds the asset being shown. Each resume swaps in the repository's stored object, and
     * balance updates made here are written back through this reference.
     */
    private Asset asset;
    private TextView tvName, tvType, tvDesc, tvBalance, tvFilterDate;
    private ImageView ivIcon;
    private RecyclerView rvLogs;
    private AssetLogAdapter adapter;
    
    /**
     * Year and month filter for the log list. It starts at the current month and changes only
     * through the month picker.
     */
    private int currentYear;
    private int currentMonth; // 0-11

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_asset_detail);

        // getSerializableExtra returns Serializable, cast to Asset
        asset = (Asset) getIntent().getSerializableExtra("asset");
        // Every later step reads asset fields, so without an asset the screen closes at once.
        if (asset == null) {
            finish();
            return;
        }

        // Default to current month
        Calendar c = Calendar.getInstance();
        currentYear = c.get(Calendar.YEAR);
        currentMonth = c.get(Calendar.MONTH);

        // initUI must run before loadLogs, because loadLogs passes its result to the adapter that
        // initUI creates.
        initUI();
        // onResume runs right after onCreate and loads the logs a second time through
        // refreshAssetData.
        loadLogs();
    }

    @Override
    protected void onResume() {
        super.onResume();
        refreshAssetData();
    }

    /**
     * Matches the asset by id against the full asset list and takes the stored object, so a name,
     * type or balance saved by the edit screen is shown.
     */
    private void refreshAssetData() {
        if (asset == null) return;
        // Refresh asset balance and info
        List<Asset> assets = BillRepository.getInstance(this).getAllAssets();
        boolean found = false;
        for (Asset a : assets) {
            if (a.id == asset.id) {
                asset = a; // Update asset object reference
                found = true;
                break;
            }
        }
        // No match means the asset was removed, for example through the delete dialog, so the
        // detail screen closes.
        if (!found) {
            // Asset deleted
            finish();
        } else {
            updateAssetUI();
            loadLogs();
        }
    }

    private void initUI() {
        findViewById(R.id.btn_back).setOnClickListener(v -> finish());
        findViewById(R.id.btn_settings).setOnClickListener(v -> showSettingsMenu(v));

        tvName = findViewById(R.id.tv_asset_name);
        tvType = findViewById(R.id.tv_asset_type);
        tvDesc = findViewById(R.id.tv_desc);
        tvBalance = findViewById(R.id.tv_balance);
        ivIcon = findViewById(R.id.iv_asset_icon);
        tvFilterDate = findViewById(R.id.tv_filter_date);

        updateAssetUI();
        updateFilterDateDisplay();

        findViewById(R.id.btn_adjust_balance).setOnClickListener(v -> showAdjustBalanceDialog());
        
        tvFilterDate.setOnClickListener(v -> showDateFilterDialog());

        rvLogs = findViewById(R.id.rv_logs);
        rvLogs.setLayoutManager(new LinearLayoutManager(this));
        adapter = new AssetLogAdapter(new ArrayList<>());
        rvLogs.setAdapter(adapter);
    }

    /**
     * Fills the header from the current asset. Three fixed type names, the same as the first,
     * fourth and fifth entries in AssetTypeSelectionActivity, hide the type label. A null or empty
     * description hides its view.
     */
    private void updateAssetUI() {
        tvName.setText(asset.name);
        
        // Hide type label for specific types
        if (asset.type.equals("现金") || asset.type.equals("支付宝") || asset.type.equals("微信")) {
            tvType.setVisibility(View.GONE);
        } else {
            tvType.setVisibility(View.VISIBLE);
            tvType.setText(asset.type);
        }

        // Display description if available
        if (asset.description != null && !asset.description.isEmpty()) {
            tvDesc.setText(asset.description);
            tvDesc.setVisibility(View.VISIBLE);
        } else {
            tvDesc.setVisibility(View.GONE);
        }

        ivIcon.setImageResource(asset.iconResId);
        updateBalanceDisplay();
    }

    /**
     * Menu items are matched by their title text, so the strings added here and the ones compared
     * in the listener must stay identical.
     */
    private void showSettingsMenu(View v) {
        PopupMenu popup = new PopupMenu(this, v);
        popup.getMenu().add("编辑");
        popup.getMenu().add("删除");
        
        popup.setOnMenuItemClickListener(item -> {
            if ("编辑".equals(item.getTitle())) {
                // Editing hands the current asset to AssetAddActivity. The saved result is read
                // back in onResume through refreshAssetData.
                Intent intent = new Intent(this, AssetAddActivity.class);
                intent.putExtra("asset", asset); // Pass object for edit
                startActivity(intent);
            } else if ("删除".equals(item.getTitle())) {
                showDeleteConfirmDialog();
            }
            return true;
        });
        popup.show();
    }

    private void showDeleteConfirmDialog() {
        new AlertDialog.Builder(this)
                .setTitle("删除资产")
                .setMessage("确定要删除该资产吗？相关的账单记录将保留，但资产明细将被删除。")
                .setPositiveButton("删除", (dialog, which) -> {
                    // finish follows the delete right away, so the screen is not left showing an
                    // asset that was removed.
                    BillRepository.getInstance(this).deleteAsset(asset);
                    finish();
                })
                .setNegativeButton("取消", null)
                .show();
    }

    private void updateBalanceDisplay() {
        // Formats with two decimals in the default locale. With a dot decimal separator, 1234.5
        // shows as 1234.50.
        tvBalance.setText(String.format("%.2f", asset.amount));
    }

    private void updateFilterDateDisplay() {
        // currentMonth is 0-based, so 1 is added for display: month index 0 shows as 01 and 11 as
        // 12.
        tvFilterDate.setText(String.format(Locale.getDefault(), "%d年%02d月 ▼", currentYear, currentMonth + 1));
    }

    /**
     * Builds a flat list in which a formatted day header String comes before the first log of each
     * new day. Days are compared by their yyyy-MM-dd key, not by the header text.
     */
    private void loadLogs() {
        List<AssetLog> logs = BillRepository.getInstance(this).getAssetLogs(asset.id, currentYear, currentMonth);
        
        List<Object> items = new ArrayList<>();
        String lastDate = "";
        SimpleDateFormat dayFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
        SimpleDateFormat headerFormat = new SimpleDateFormat("MM月dd日 EEEE", Locale.getDefault());
        
        for (AssetLog log : logs) {
            String currentDate = dayFormat.format(new Date(log.timestamp));
            // A header is added whenever the day differs from the previous log's day. Logs of one
            // day that are not next to each other in the returned order therefore get a second
            // header. An empty log list gives an empty adapter.
            if (!currentDate.equals(lastDate)) {
                items.add(headerFormat.format(new Date(log.timestamp)));
                lastDate = currentDate;
            }
            items.add(log);
        }
        
        adapter.setNewData(items);
    }

    private void showDateFilterDialog() {
        // The callback sets both filter fields before it refreshes the label, so loadLogs queries
        // the newly chosen month.
        DialogUtils.showMonthPickerDialog(this, currentYear, currentMonth, (year, month) -> {
            currentYear = year;
            currentMonth = month;
            updateFilterDateDisplay();
            loadLogs();
        });
    }

    private void showAdjustBalanceDialog() {
        Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        View view = LayoutInflater.from(this).inflate(R.layout.dialog_input_balance, null);
        dialog.setContentView(view);
        if (dialog.getWindow() != null) {
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
            // The dialog is 85% of the screen width, for example 918 px on a display 1080 px wide.
            params.width = (int) (getResources().getDisplayMetrics().widthPixels * 0.85);
            dialog.getWindow().setAttributes(params);
        }
        EditText et = view.findViewById(R.id.et_amount);
        // The field is prefilled with Double's string form, so a balance of 100 appears as 100.0.
        et.setText(String.valueOf(asset.amount));
        
        view.findViewById(R.id.dialog_btn_cancel).setOnClickListener(v -> dialog.dismiss());
        view.findViewById(R.id.dialog_btn_confirm).setOnClickListener(v -> {
            String val = et.getText().toString();
            // Empty input does nothing and leaves the dialog open. Text that cannot be parsed
            // shows a toast and also keeps the dialog open.
            if (!val.isEmpty()) {
                try {
                    double newBal = Double.parseDouble(val);
                    // An unchanged value closes the dialog without writing an asset update or a
                    // log entry.
                    if (newBal != asset.amount) {
                        updateBalance(newBal);
                    }
                    dialog.dismiss();
                } catch (NumberFormatException e) {
                    Toast.makeText(this, "无效金额", Toast.LENGTH_SHORT).show();
                }
            }
        });
        dialog.show();
    }

    /**
     * Order matters: diff and oldBalance must be read before asset.amount is overwritten. For
     * example, a balance of 100.00 set to 80.5 gives a diff of -19.5, a log balance of 80.5, and a
     * description from 100.00 to 80.50.
     */
    private void updateBalance(double newBalance) {
        double diff = newBalance - asset.amount;
        double oldBalance = asset.amount;
        asset.amount = newBalance;
        
        // Update in DB
        BillRepository.getInstance(this).updateAsset(asset);
        
        String desc = String.format("从 %.2f 调整为 %.2f", oldBalance, newBalance);
        // The adapter below shows TYPE_ADJUST as a manual balance adjustment.
        AssetLog log = new AssetLog(asset.id, diff, asset.amount, AssetLog.TYPE_ADJUST, desc, System.currentTimeMillis());
        // The log is written after the asset update. The display and the list are refreshed only
        // once both writes are done.
        BillRepository.getInstance(this).addAssetLog(log);
        
        updateBalanceDisplay();
        loadLogs(); // Refresh list
        Toast.makeText(this, "余额已更新", Toast.LENGTH_SHORT).show();
    }

    /**
     * Draws the mixed list built by loadLogs: String elements become date headers and AssetLog
     * elements become rows. The view type is chosen by instanceof, so any other object would be
     * treated as an AssetLog and cast as one.
     */
    class AssetLogAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        private List<Object> list;
        private static final int TYPE_HEADER = 0;
        private static final int TYPE_ITEM = 1;

        public AssetLogAdapter(List<Object> list) {
            this.list = list;
        }

        /**
         * Replaces the list reference without copying it and redraws every row, so the caller's
         * list becomes the adapter's backing data.
         */
        public void setNewData(List<Object> newData) {
            this.list = newData;
            notifyDataSetChanged();
        }

        @Override
        public int getItemViewType(int position) {
            if (list.get(position) instanceof String) {
                return TYPE_HEADER;
            }
            return TYPE_ITEM;
        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            if (viewType == TYPE_HEADER) {
                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_date_header, parent, false);
                return new HeaderViewHolder(view);
            } else {
                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_asset_log, parent, false);
                return new ItemViewHolder(view);
            }
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            if (getItemViewType(position) == TYPE_HEADER) {
                ((HeaderViewHolder) holder).tvDate.setText((String) list.get(position));
            } else {
                AssetLog log = (AssetLog) list.get(position);
                ItemViewHolder vh = (ItemViewHolder) holder;
                
                // TYPE_INIT is the initial balance, TYPE_ADJUST a manual adjustment, and any other
                // type is labelled income or expense by sign. A zero amount is labelled as expense.
                if (log.type == AssetLog.TYPE_INIT) {
                    vh.tvTitle.setText("初始化余额");
                    vh.ivIcon.setImageResource(R.drawable.ic_account_balance_wallet);
                } else if (log.type == AssetLog.TYPE_ADJUST) {
                    vh.tvTitle.setText("手动调整余额");
                    vh.ivIcon.setImageResource(R.drawable.ic_settings);
                } else {
                    vh.tvTitle.setText(log.amount > 0 ? "收入" : "支出");
                    vh.ivIcon.setImageResource(log.amount > 0 ? R.drawable.ic_arrow_downward : R.drawable.ic_arrow_upward);
                }

                vh.tvDesc.setText(log.description);
                
                // Only positive amounts get an explicit plus sign. Negative amounts keep the minus
                // from formatting, and zero has no sign: -19.5 shows as -19.50 and 0 as 0.00.
                String sign = log.amount > 0 ? "+" : "";
                vh.tvAmount.setText(sign + String.format("%.2f", log.amount));
                
                // Always set color to slate 900
                vh.tvAmount.setTextColor(getResources().getColor(R.color.slate_900));
            }
        }

        @Override
        public int getItemCount() {
            return list.size();
        }

        class HeaderViewHolder extends RecyclerView.ViewHolder {
            TextView tvDate;
            public HeaderViewHolder(View itemView) {
                super(itemView);
                tvDate = itemView.findViewById(R.id.tv_date);
            }
        }

        class ItemViewHolder extends RecyclerView.ViewHolder {
            ImageView ivIcon;
            TextView tvTitle, tvDesc, tvAmount;
            public ItemViewHolder(View itemView) {
                super(itemView);
                ivIcon = itemView.findViewById(R.id.iv_icon);
                tvTitle = itemView.findViewById(R.id.tv_title);
                tvDesc = itemView.findViewById(R.id.tv_desc);
                tvAmount = itemView.findViewById(R.id.tv_amount);
            }
        }
    }
}

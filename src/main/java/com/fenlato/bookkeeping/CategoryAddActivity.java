/*
 * Lets the user create or edit an income or expense category by typing a name and picking one icon
 * from a fixed grid. onCreate reads the Intent extras to choose the mode, and initViews fills in
 * the name and icon when editing. The inner IconAdapter and saveCategory share selectedIconResId:
 * a tap in the grid overwrites it, and saving reads it. Saving goes through BillRepository,
 * updating the existing id or adding a new non-system category, and then closes the screen.
 */
package com.fenlato.bookkeeping;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.fenlato.bookkeeping.data.BillRepository;
import com.fenlato.bookkeeping.model.Category;

/**
 * 新增/编辑分类：输入名称、选择图标
 *
 * <p>进入时带 category_id，则用传入数据回显，保存时更新该分类；不带则为新增。
 */
public class CategoryAddActivity extends BaseActivity {

    /** 当前编辑的分类 id，-1 表示新增 */
    private int categoryId = -1;
    /**
     * Both initViews and saveCategory branch on this flag, so it has to be set before initViews
     * runs.
     */
    private boolean isEdit = false;  // 是否处于编辑模式
    /** 从 Intent 带入，表示支出(false)或收入(true) */
    private boolean isIncome = false;

    private EditText etName;
    private RecyclerView rvIcons;

    private BillRepository repository;
    private IconAdapter adapter;

    /**
     * Starts as the generic icon, so a new category saved without a tap on the grid gets
     * ic_more_horiz; edit mode overwrites it with the icon_res_id extra.
     */
    private int selectedIconResId = R.drawable.ic_more_horiz;
    // 预置可选图标
    private final int[] AVAILABLE_ICONS = {
            R.drawable.ic_restaurant, R.drawable.ic_shopping_bag, R.drawable.ic_shopping_cart,
            R.drawable.ic_directions_car, R.drawable.ic_mic, R.drawable.ic_more_horiz,
            R.drawable.ic_payments, R.drawable.ic_receipt_long, R.drawable.ic_trending_up,
            R.drawable.ic_account_balance_wallet, R.drawable.ic_menu_book,
            R.drawable.ic_fitness_center, R.drawable.ic_home, R.drawable.ic_language,
            R.drawable.ic_lock_outline, R.drawable.ic_person, R.drawable.ic_security,
            R.drawable.ic_settings, R.drawable.ic_show_chart, R.drawable.ic_shopping_cart_checkout
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_category_add);
        repository = BillRepository.getInstance(this);
        // 带 category_id 时为编辑模式
        categoryId = getIntent().getIntExtra("category_id", -1);
        // 未带 is_income 时默认为 false
        isIncome = getIntent().getBooleanExtra("is_income", false);

        // Any id other than the -1 default from getIntExtra switches the screen to edit mode and
        // changes its title.
        if (categoryId != -1) {
            isEdit = true;
            ((TextView) findViewById(R.id.tv_title)).setText("编辑分类");
        }

        // initViews reads isEdit, so it must run after the mode is decided above.
        initViews();
    }

    /**
     * 初始化：返回与保存按钮、名称输入框、图标网格；编辑模式下用传入的 name/icon_res_id 回显。
     */
    private void initViews() {
        findViewById(R.id.btn_back).setOnClickListener(v -> finish());
        findViewById(R.id.btn_save).setOnClickListener(v -> saveCategory());

        etName = findViewById(R.id.et_name);
        rvIcons = findViewById(R.id.rv_icons);

        // 编辑时：名称、图标用 Intent 数据回显
        if (isEdit) {
            String name = getIntent().getStringExtra("name");
            // Falls back to the generic icon when the extra is absent. If the passed icon is not
            // in AVAILABLE_ICONS, no grid cell matches it, so none shows a check until the user
            // taps one.
            int iconResId = getIntent().getIntExtra("icon_res_id", R.drawable.ic_more_horiz);
            etName.setText(name);
            selectedIconResId = iconResId;
        }

        // 图标网格
        rvIcons.setLayoutManager(new GridLayoutManager(this, 5));
        // With the 5-column grid set above, the 20 icons fill 4 full rows.
        adapter = new IconAdapter();
        rvIcons.setAdapter(adapter);
    }

    /**
     * 校验名称后保存：编辑则 updateCategory，新增则 addCategory（自定义分类非系统分类）。
     */
    private void saveCategory() {
        // Trimming first means a name of only spaces, such as "   ", becomes empty. It is then
        // rejected with a toast and the screen stays open.
        String name = etName.getText().toString().trim();
        if (TextUtils.isEmpty(name)) {
            Toast.makeText(this, "请输入分类名称", Toast.LENGTH_SHORT).show();
            return;
        }

        if (isEdit) {
            // The edit path builds a fresh Category and copies in the original id so the
            // repository update can match the existing entry.
            Category category = new Category(name, selectedIconResId, isIncome);
            category.id = categoryId;
            repository.updateCategory(category);
        } else {
            // 手动添加的分类不是系统预设
            Category category = new Category(name, selectedIconResId, isIncome);
            category.isSystem = false;
            repository.addCategory(category);
        }

        // Reached only once a name passed the check, so the screen closes after every save but
        // never on an empty name.
        finish();
    }

    /**
     * 图标选择网格：选中项高亮 + 对勾。
     */
    class IconAdapter extends RecyclerView.Adapter<IconAdapter.ViewHolder> {

        @NonNull
        @Override
        public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_category_icon, parent, false);
            return new ViewHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
            // Positions map one-to-one onto AVAILABLE_ICONS, which getItemCount also uses, so the
            // index is always in range.
            int iconResId = AVAILABLE_ICONS[position];

            holder.ivIcon.setImageResource(iconResId);

            // 选中状态处理
            if (iconResId == selectedIconResId) {
                // A cell counts as selected when its icon id equals selectedIconResId. Comparing
                // ids rather than positions lets the icon passed in edit mode highlight the right
                // cell.
                holder.ivCheck.setVisibility(View.VISIBLE);
                holder.ivIcon.setColorFilter(getResources().getColor(R.color.primary));
            } else {
                // Both branches set visibility and tint, because a recycled holder keeps the state
                // of the cell it showed before.
                holder.ivCheck.setVisibility(View.GONE);
                holder.ivIcon.setColorFilter(getResources().getColor(R.color.slate_500));
            }

            // Each tap rewrites the shared selection, and notifyDataSetChanged rebinds every
            // visible cell, so the old check disappears and the new one shows.
            holder.itemView.setOnClickListener(v -> {
                selectedIconResId = iconResId;
                notifyDataSetChanged(); // 刷新选中状态
            });
        }

        @Override
        public int getItemCount() {
            return AVAILABLE_ICONS.length;
        }

        /**
         * Caches the icon and check views of item_category_icon once per holder, so binding does
         * no view lookups.
         */
        class ViewHolder extends RecyclerView.ViewHolder {
            ImageView ivIcon;
            ImageView ivCheck;

            public ViewHolder(@NonNull View itemView) {
                super(itemView);
                ivIcon = itemView.findViewById(R.id.iv_icon);
                ivCheck = itemView.findViewById(R.id.iv_check);
            }
        }
    }
}

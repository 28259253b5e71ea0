/*
 * Lists the expense or income categories from BillRepository and lets the user switch type, add,
 * edit, delete, and drag to reorder. The isIncome flag is the shared state: setType changes it and
 * reloads, and both the add button and loadCategories read it. The inner adapter and the drag
 * callback read the activity's categories list directly, so every change to that list is followed
 * by a notify call. When a drag ends, the whole list is written back as the new order. Add and
 * edit go to CategoryAddActivity, and the list is reloaded in onResume.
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
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.fenlato.bookkeeping.data.BillRepository;
import com.fenlato.bookkeeping.model.Category;
import com.fenlato.bookkeeping.utils.DialogUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Categories of one type in their sort order. A tap edits, 删除 deletes after a confirmation, and a
 * long-press drag reorders; the new order is saved when the drag ends.
 */
public class CategoryManageActivity extends BaseActivity {

    /**
     * Final, and refilled in place by loadCategories; the adapter and the drag callback both read
     * this same list.
     */
    private final List<Category> categories = new ArrayList<>();
    private BillRepository repository;
    private CategoryAdapter adapter;
    private TextView btnExpense, btnIncome;
    /**
     * Starts as expense. It is also sent to CategoryAddActivity by the add button, so that screen
     * gets the type now on show.
     */
    private boolean isIncome = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_category_manage);
        repository = BillRepository.getInstance(this);

        findViewById(R.id.btn_back).setOnClickListener(v -> finish());
        findViewById(R.id.btn_add).setOnClickListener(v -> {
            Intent intent = new Intent(this, CategoryAddActivity.class);
            intent.putExtra("is_income", isIncome);
            startActivity(intent);
        });

        btnExpense = findViewById(R.id.btn_type_expense);
        btnIncome = findViewById(R.id.btn_type_income);
        btnExpense.setOnClickListener(v -> setType(false));
        btnIncome.setOnClickListener(v -> setType(true));

        RecyclerView rvCategories = findViewById(R.id.rv_categories);
        rvCategories.setLayoutManager(new LinearLayoutManager(this));
        adapter = new CategoryAdapter();
        rvCategories.setAdapter(adapter);
        // Only up and down drags are allowed, and the swipe directions are 0, so rows cannot be
        // swiped away.
        new ItemTouchHelper(new ItemTouchHelper.SimpleCallback(ItemTouchHelper.UP | ItemTouchHelper.DOWN, 0) {
            @Override
            public boolean onMove(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder from,
                                  @NonNull RecyclerView.ViewHolder to) {
                // The backing list is swapped first so that it matches what notifyItemMoved shows.
                // Dragging A from the top of A B C D to the bottom does three neighbour swaps: B A
                // C D, then B C A D, then B C D A.
                Collections.swap(categories, from.getAdapterPosition(), to.getAdapterPosition());
                adapter.notifyItemMoved(from.getAdapterPosition(), to.getAdapterPosition());
                return true;
            }

            @Override
            public void onSwiped(@NonNull RecyclerView.ViewHolder viewHolder, int direction) {
            }

            @Override
            public void clearView(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder) {
                super.clearView(recyclerView, viewHolder);
                // Runs when the dragged row is released. The list is passed in its current order
                // to updateCategorySortOrder, so the order is saved once per drag rather than on
                // each move.
                repository.updateCategorySortOrder(categories);
            }
        }).attachToRecyclerView(rvCategories);

        // Must come after the adapter is created, since loadCategories notifies it, and after both
        // type buttons are found, since setType selects them.
        setType(false);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Picks up categories added or edited in CategoryAddActivity.
        loadCategories();
    }

    /**
     * Selects exactly one of the two type buttons and reloads the list for that type.
     */
    private void setType(boolean income) {
        isIncome = income;
        btnExpense.setSelected(!income);
        btnIncome.setSelected(income);
        loadCategories();
    }

    /**
     * A full reload with notifyDataSetChanged. It runs on a type change, on resume, and after a
     * delete.
     */
    private void loadCategories() {
        categories.clear();
        categories.addAll(repository.getCategories(isIncome));
        adapter.notifyDataSetChanged();
    }

    /**
     * Sends the category's id, name, icon and type as extras, while the add button sends only
     * is_income.
     */
    private void editCategory(Category category) {
        Intent intent = new Intent(this, CategoryAddActivity.class);
        intent.putExtra("category_id", category.id);
        intent.putExtra("name", category.name);
        intent.putExtra("icon_res_id", category.iconResId);
        intent.putExtra("is_income", category.isIncome);
        startActivity(intent);
    }

    private void deleteCategory(Category category) {
        // The delete and the reload run only on 确定; 取消 leaves the category in place.
        DialogUtils.showConfirmDialog(this, "删除分类", "确定要删除「" + category.name + "」吗？", () -> {
            repository.deleteCategory(category);
            loadCategories();
        });
    }

    class CategoryAdapter extends RecyclerView.Adapter<CategoryAdapter.ViewHolder> {

        @NonNull
        @Override
        public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_category_manage, parent, false);
            return new ViewHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
            Category category = categories.get(position);
            holder.ivIcon.setImageResource(category.iconResId);
            holder.tvName.setText(category.name);
            // Listeners are set on every bind, so a recycled holder acts on the category it now
            // shows and not on the one it held before.
            holder.itemView.setOnClickListener(v -> editCategory(category));
            holder.btnDelete.setOnClickListener(v -> deleteCategory(category));
        }

        @Override
        public int getItemCount() {
            return categories.size();
        }

        class ViewHolder extends RecyclerView.ViewHolder {
            ImageView ivIcon;
            TextView tvName;
            View btnDelete;

            ViewHolder(@NonNull View itemView) {
                super(itemView);
                ivIcon = itemView.findViewById(R.id.iv_icon);
                tvName = itemView.findViewById(R.id.tv_name);
                btnDelete = itemView.findViewById(R.id.btn_delete);
            }
        }
    }
}

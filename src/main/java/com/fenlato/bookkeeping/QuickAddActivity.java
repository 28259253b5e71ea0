/*
 * Screen for entering one income or expense bill: either a new one, or an edit of the Bill passed
 * in the launching Intent under "bill". A small keypad calculator builds the amount from
 * currentInput, currentResult and currentOperator, supports chained addition and subtraction, and
 * redraws the expression through updateDisplay after every key. Switching the type tabs reloads
 * categories from BillRepository, and the inner adapter writes the tapped or preselected entry
 * into selectedCategory. saveBill completes any pending operation, checks the amount and category,
 * then adds or updates the bill through BillRepository and closes the screen.
 */
package com.fenlato.bookkeeping;

import android.app.DatePickerDialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.fenlato.bookkeeping.data.BillRepository;
import com.fenlato.bookkeeping.model.Bill;
import com.fenlato.bookkeeping.model.Category;
import com.fenlato.bookkeeping.utils.DialogUtils;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class QuickAddActivity extends BaseActivity {

    private TextView tvAmount;
    /**
     * Operand being typed; after '=' it holds the formatted result, so saving or a further
     * operator treats it like typed input.
     */
    private StringBuilder currentInput = new StringBuilder();
    /**
     * Left operand accumulated so far; it is only displayed while an operator is pending, and is
     * reset to zero whenever the expression collapses back into currentInput.
     */
    private BigDecimal currentResult = BigDecimal.ZERO;
    private String currentOperator = ""; // "", "+", "-"
    /**
     * When set, the next digit, dot or backspace starts a fresh expression instead of editing the
     * result.
     */
    private boolean isCalculationFinished = false; // Flag to check if '=' was just pressed

    private TextView btnExpense;
    private TextView btnIncome;
    private RecyclerView rvCategories;
    private QuickCategoryAdapter categoryAdapter;
    /**
     * Written by the adapter's setSelectedPosition and cleared when the loaded list is empty;
     * saveBill refuses to save while it is null.
     */
    private Category selectedCategory;
    /**
     * Non-null only in edit mode; saveBill changes this same object in place and passes it to
     * updateBill instead of building a new Bill.
     */
    private Bill editingBill;

    private boolean isIncome = false;

    // 自定义日期选择逻辑
    private TextView tvSelectedDate;
    /**
     * Bill day in epoch millis; it defaults to now and is replaced by the edited bill's timestamp
     * or by the date picker.
     */
    private long selectedTimestamp = System.currentTimeMillis();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_quick_add);
        
        // 检查是否是编辑模式
        editingBill = (Bill) getIntent().getSerializableExtra("bill");

        tvAmount = findViewById(R.id.tv_amount);
        // Drawn before any input, so the amount shows "0"; the edit branch below redraws after
        // seeding the stored amount.
        updateDisplay();

        // Close listeners
        findViewById(R.id.btn_close).setOnClickListener(v -> finish());
        findViewById(R.id.overlay).setOnClickListener(v -> finish());
        
        // Save button
        findViewById(R.id.btn_save_top).setOnClickListener(v -> saveBill());

        // Type Selector
        btnExpense = findViewById(R.id.btn_type_expense);
        btnIncome = findViewById(R.id.btn_type_income);

        btnExpense.setOnClickListener(v -> setType(false));
        btnIncome.setOnClickListener(v -> setType(true));

        // Keypad
        initKeypad();
        
        // Date
        tvSelectedDate = findViewById(R.id.tv_selected_date);

        // Categories
        initCategories();

        // Handle Edit Mode Initialization
        if (editingBill != null) {
            // 显示删除按钮
            View btnDelete = findViewById(R.id.btn_delete);
            btnDelete.setVisibility(View.VISIBLE);
            btnDelete.setOnClickListener(v -> {
                DialogUtils.showConfirmDialog(this, "确认删除", "确定要删除这条账单吗？", 
                    () -> {
                        BillRepository.getInstance(this).deleteBill(editingBill);
                        Toast.makeText(this, "已删除", Toast.LENGTH_SHORT).show();
                        finish();
                    });
            });

            // Only the field is set here; the tabs and category list follow from the setType call
            // at the end of onCreate, which then preselects the edited bill's category by name.
            isIncome = editingBill.isIncome;
            selectedTimestamp = editingBill.timestamp;
            updateDateDisplay();
            
            // Set initial amount
            currentInput.append(formatDecimal(BigDecimal.valueOf(editingBill.amount)));
            // The stored amount is seeded as typed input, e.g. 12.50 becomes "12.5", so it can be
            // edited with backspace or used as a first operand.
            updateDisplay();
            
            // Set note if different from category
            if (editingBill.title != null && !editingBill.title.equals(editingBill.category)) {
                ((EditText)findViewById(R.id.et_note)).setText(editingBill.title);
            }
            
            // Will select category after initCategories loads list
        }

        // Initial type setup
        if (isIncome) setType(true);
        else setType(false);
    }

    /**
     * Restyles both tabs and reloads the categories for the chosen type, which also moves the
     * selection to the first entry or to the edited bill's category.
     */
    private void setType(boolean income) {
        isIncome = income;
        if (income) {
            selectTab(btnIncome);
            resetTab(btnExpense);
        } else {
            selectTab(btnExpense);
            resetTab(btnIncome);
        }
        loadCategories(); // Reload categories when type changes
    }

    private void selectTab(TextView tab) {
        tab.setBackgroundResource(R.drawable.shape_bg_white_rounded_sm);
        tab.setTextColor(ContextCompat.getColor(this, R.color.primary));
        tab.setElevation(4f);
    }

    private void resetTab(TextView tab) {
        tab.setBackground(null);
        tab.setTextColor(ContextCompat.getColor(this, R.color.slate_500));
        tab.setElevation(0f);
    }

    private void initKeypad() {
        int[] ids = {R.id.btn_0, R.id.btn_1, R.id.btn_2, R.id.btn_3, R.id.btn_4, 
                     R.id.btn_5, R.id.btn_6, R.id.btn_7, R.id.btn_8, R.id.btn_9};
        
        // Each digit button passes its own label text, so the labels of these ten buttons must be
        // exactly the digits 0 to 9.
        View.OnClickListener numListener = v -> {
            String digit = ((TextView) v).getText().toString();
            appendDigit(digit);
        };

        for (int id : ids) {
            findViewById(id).setOnClickListener(numListener);
        }

        findViewById(R.id.btn_dot).setOnClickListener(v -> appendDot());
        findViewById(R.id.btn_backspace).setOnClickListener(v -> backspace());
        findViewById(R.id.btn_plus).setOnClickListener(v -> handleOperator("+"));
        findViewById(R.id.btn_minus).setOnClickListener(v -> handleOperator("-"));
        findViewById(R.id.btn_equal).setOnClickListener(v -> calculateResult());

        // Date Picker
        findViewById(R.id.btn_calendar).setOnClickListener(v -> showDatePicker());
    }

    /**
     * Opens the picker at the current selection; only year, month and day are replaced, so the
     * time of day already in selectedTimestamp (now, or the edited bill's time) is kept.
     */
    private void showDatePicker() {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(selectedTimestamp);
        DatePickerDialog dialog = new DatePickerDialog(this, (view, year, month, dayOfMonth) -> {
            calendar.set(year, month, dayOfMonth);
            selectedTimestamp = calendar.getTimeInMillis();
            updateDateDisplay();
        }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
        dialog.show();
    }

    /**
     * Shows "今天" for the current day, otherwise month/day such as 03/07; the year is not
     * displayed.
     */
    private void updateDateDisplay() {
        if (DateUtils.isToday(selectedTimestamp)) {
             tvSelectedDate.setText("今天");
        } else {
             SimpleDateFormat sdf = new SimpleDateFormat("MM/dd", Locale.getDefault());
             tvSelectedDate.setText(sdf.format(new Date(selectedTimestamp)));
        }
    }

    /**
     * After '=' a digit discards the result and starts a new number. The operand is capped at 10
     * characters, dot included, and a lone "0" is replaced, so typing 0 then 5 gives "5", not
     * "05".
     */
    private void appendDigit(String digit) {
        if (isCalculationFinished) {
            currentInput.setLength(0);
            currentResult = BigDecimal.ZERO;
            currentOperator = "";
            isCalculationFinished = false;
        }

        if (currentInput.length() < 10) {
            if (currentInput.toString().equals("0") && !digit.equals(".")) {
                currentInput.setLength(0);
            }
            currentInput.append(digit);
        }
        updateDisplay();
    }

    /**
     * Adds at most one decimal point per operand and prefixes "0" when the operand is empty, so
     * "." shows as "0."; after '=' it starts a fresh "0." instead of extending the result.
     */
    private void appendDot() {
        if (isCalculationFinished) {
            currentInput.setLength(0);
            currentInput.append("0.");
            currentResult = BigDecimal.ZERO;
            currentOperator = "";
            isCalculationFinished = false;
        } else {
            if (currentInput.indexOf(".") == -1) {
                if (currentInput.length() == 0) currentInput.append("0");
                currentInput.append(".");
            }
        }
        updateDisplay();
    }

    /**
     * After '=' this clears everything. Otherwise it deletes the last typed character; if the
     * operand is already empty but an operator is pending, it drops the operator and makes the
     * left operand editable again, so "12+" becomes "12".
     */
    private void backspace() {
        if (isCalculationFinished) {
            currentInput.setLength(0);
            currentResult = BigDecimal.ZERO;
            currentOperator = "";
            isCalculationFinished = false;
            updateDisplay();
            return;
        }

        if (currentInput.length() > 0) {
            currentInput.deleteCharAt(currentInput.length() - 1);
        } else if (!currentOperator.isEmpty()) {
            // Switch from Op back to Result input
            currentOperator = "";
            currentInput.append(formatDecimal(currentResult));
            currentResult = BigDecimal.ZERO;
        }
        updateDisplay();
    }

    /**
     * After '=' the shown result becomes the left operand. A typed operand with no operator
     * pending becomes currentResult, while a pending operator is applied first, so 5+3- shows
     * "8-". With nothing typed, the new operator just replaces the pending one: "5+" then '-'
     * gives "5-".
     */
    private void handleOperator(String op) {
        if (isCalculationFinished) {
            currentResult = new BigDecimal(currentInput.toString());
            currentInput.setLength(0);
            isCalculationFinished = false;
        }

        if (currentInput.length() > 0) {
             if (currentOperator.isEmpty()) {
                 // First number
                 try {
                     // Unparsable input counts as zero rather than aborting the key press.
                     currentResult = new BigDecimal(currentInput.toString());
                 } catch (Exception e) {
                     currentResult = BigDecimal.ZERO;
                 }
                 currentInput.setLength(0);
             } else {
                 // Chained op
                 performCalculation();
             }
        }
        currentOperator = op;
        updateDisplay();
    }

    /**
     * Folds currentInput into currentResult with the pending operator and clears the operand,
     * making no change when nothing was typed; updating the operator is left to the caller.
     */
    private void performCalculation() {
        BigDecimal next;
        try {
            if (currentInput.length() <= 0) {
                return;
            }
            next = new BigDecimal(currentInput.toString());
        } catch (Exception e) {
            next = BigDecimal.ZERO;
        }
        
        if (currentOperator.equals("+")) {
            currentResult = currentResult.add(next);
        } else if (currentOperator.equals("-")) {
            currentResult = currentResult.subtract(next);
        }
        currentInput.setLength(0);
    }

    /**
     * Acts only when there is both a pending operator and a typed right operand. For example,
     * 12-4.5 leaves "7.5" in currentInput and clears the result and operator, so later keys and
     * saveBill treat it as plain input.
     */
    private void calculateResult() {
        if (!currentOperator.isEmpty() && currentInput.length() > 0) {
            performCalculation();
            currentOperator = "";
            currentInput.append(formatDecimal(currentResult));
            currentResult = BigDecimal.ZERO;
            isCalculationFinished = true;
            updateDisplay();
        }
    }

    /**
     * With no operator pending it shows the operand, or "0" when empty. Otherwise it shows the
     * left operand, the operator and any partial right operand, such as "12+3".
     */
    private void updateDisplay() {
        StringBuilder sb = new StringBuilder();
        if (currentOperator.isEmpty()) {
            if (currentInput.length() == 0) {
                 sb.append("0");
            } else {
                 sb.append(currentInput);
            }
        } else {
            sb.append(formatDecimal(currentResult));
            sb.append(currentOperator);
            if (currentInput.length() > 0) {
                sb.append(currentInput);
            }
        }
        tvAmount.setText(sb.toString());
    }

    /**
     * stripTrailingZeros alone would render 100 as 1E+2; toPlainString keeps it "100", and 12.50
     * becomes "12.5".
     */
    private String formatDecimal(BigDecimal val) {
        if (val == null) return "0";
        // Plain string without trailing zeros
        return val.stripTrailingZeros().toPlainString();
    }

    private void saveBill() {
        // Commit pending calculation if any
        if (!currentOperator.isEmpty()) {
            // A pending operator with no right operand is completed with 0, so "12+" saves 12.
            if (currentInput.length() == 0) currentInput.append("0");
            calculateResult();
        }

        // Stays 0 if parsing fails, which the check below reports as a missing amount; the amount
        // is stored as a double.
        double amount = 0;
        try {
            amount = Double.parseDouble(currentInput.toString());
        } catch (Exception e) {
            // ignore
        }

        if (amount == 0) {
            Toast.makeText(this, "请输入金额", Toast.LENGTH_SHORT).show();
            return;
        }

        if (selectedCategory == null) {
            Toast.makeText(this, "请选择分类", Toast.LENGTH_SHORT).show();
            return;
        }

        EditText etNote = findViewById(R.id.et_note);
        String note = etNote.getText().toString().trim();
        if (TextUtils.isEmpty(note)) {
            note = "";
        }

        // The date string is derived from the same selectedTimestamp in a year-month-day pattern,
        // and both are stored on the bill.
        String date = new SimpleDateFormat("yyyy年MM月dd日", Locale.getDefault()).format(new Date(selectedTimestamp));

        // In edit mode the type, category, icon and note may all change, and the same Bill object
        // is passed to updateBill.
        if (editingBill != null) {
            // Update existing bill
            editingBill.title = note;
            editingBill.category = selectedCategory.name;
            editingBill.amount = amount;
            editingBill.isIncome = isIncome;
            editingBill.date = date;
            editingBill.timestamp = selectedTimestamp;
            editingBill.iconResId = selectedCategory.iconResId;
            
            BillRepository.getInstance(this).updateBill(editingBill);
            Toast.makeText(this, "已修改", Toast.LENGTH_SHORT).show();
        } else {
            // Create new bill
            Bill bill = new Bill(
                note,
                selectedCategory.name,
                amount,
                isIncome,
                date,
                selectedCategory.iconResId
            );
            // The constructor call passes no timestamp, so it is set afterwards to keep the picked
            // day.
            bill.timestamp = selectedTimestamp;
            BillRepository.getInstance(this).addBill(bill);
            Toast.makeText(this, String.format("已保存: %s %.2f", note, amount), Toast.LENGTH_SHORT).show();
        }
        finish();
    }

    /**
     * Called once from onCreate; later reloads go through loadCategories only.
     */
    private void initCategories() {
        rvCategories = findViewById(R.id.rv_quick_categories);
        rvCategories.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        loadCategories();
    }

    /**
     * Fetches the categories for the current type, creating the adapter on the first call and
     * swapping its data afterwards. It selects the edited bill's category when the bill's type
     * matches the shown type, otherwise the first entry, and this also sets selectedCategory; an
     * empty list clears the selection.
     */
    private void loadCategories() {
        List<Category> categories = BillRepository.getInstance(this).getCategories(isIncome);
        if (categoryAdapter == null) {
            categoryAdapter = new QuickCategoryAdapter(categories);
            rvCategories.setAdapter(categoryAdapter);
        } else {
            categoryAdapter.setNewData(categories);
        }
        if (!categories.isEmpty()) {
            int targetPos = 0;
            // Matching is by category name; if no name matches, position 0 stays selected.
            if (editingBill != null && editingBill.isIncome == isIncome) {
                for (int i = 0; i < categories.size(); i++) {
                    if (categories.get(i).name.equals(editingBill.category)) {
                        targetPos = i;
                        break;
                    }
                }
            }
            categoryAdapter.setSelectedPosition(targetPos);
            rvCategories.scrollToPosition(targetPos);
        } else {
            selectedCategory = null;
        }
    }
    
    // Simple adapter for horizontal category list
    class QuickCategoryAdapter extends RecyclerView.Adapter<QuickCategoryAdapter.ViewHolder> {
        private List<Category> categories;
        /**
         * -1 means nothing is highlighted; setNewData resets to it before loadCategories picks a
         * position.
         */
        private int selectedPosition = -1;

        public QuickCategoryAdapter(List<Category> categories) {
            this.categories = categories;
        }

        public void setNewData(List<Category> list) {
            this.categories = list;
            this.selectedPosition = -1;
            notifyDataSetChanged();
        }
        
        /**
         * Redraws the previous and new items and publishes the choice to the activity's
         * selectedCategory; position must index into categories.
         */
        public void setSelectedPosition(int position) {
            int oldPos = selectedPosition;
            selectedPosition = position;
            notifyItemChanged(oldPos);
            notifyItemChanged(selectedPosition);
            selectedCategory = categories.get(position);
        }

        @NonNull
        @Override
        public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_quick_category, parent, false);
            return new ViewHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
            Category c = categories.get(position);
            holder.name.setText(c.name);
            holder.icon.setImageResource(c.iconResId);
            
            // Selection State visual
            if (selectedPosition == position) {
                holder.icon.setBackgroundResource(R.drawable.shape_rounded_primary); // Primary bg, white icon
                holder.icon.setImageTintList(ContextCompat.getColorStateList(QuickAddActivity.this, R.color.white));
                holder.name.setTextColor(ContextCompat.getColor(QuickAddActivity.this, R.color.primary));
            } else {
                holder.icon.setBackgroundResource(R.drawable.shape_card_bg);
                holder.icon.setImageTintList(ContextCompat.getColorStateList(QuickAddActivity.this, R.color.slate_500)); // Slate icon
                holder.name.setTextColor(ContextCompat.getColor(QuickAddActivity.this, R.color.slate_500));
            }

            // The position is read at click time rather than captured during binding, so it
            // follows later changes to the list.
            holder.itemView.setOnClickListener(v -> setSelectedPosition(holder.getAdapterPosition()));
        }

        @Override
        public int getItemCount() {
            return categories.size();
        }

        /**
         * Caches the icon and label views of one category item.
         */
        class ViewHolder extends RecyclerView.ViewHolder {
            ImageView icon;
            TextView name;

            public ViewHolder(@NonNull View itemView) {
                super(itemView);
                icon = itemView.findViewById(R.id.category_icon);
                name = itemView.findViewById(R.id.category_name);
            }
        }
    }
}

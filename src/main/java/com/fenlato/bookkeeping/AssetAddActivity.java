/*
 * Either creates an asset from the type extras plus a typed name, description and opening amount,
 * or changes the name and description of an asset passed in as a serialized extra. onCreate picks
 * the mode by whether that extra is present and fills typeName and typeIcon in both modes.
 * saveAsset reads the same mode through editingAsset, writes through the BillRepository singleton,
 * and then finishes.
 */
package com.fenlato.bookkeeping;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.fenlato.bookkeeping.data.BillRepository;
import com.fenlato.bookkeeping.model.Asset;

/**
 * Adds an asset of the type named by the type_name, type_icon and is_credit extras, with its
 * opening balance logged; with an "asset" extra it edits that asset's name and description instead
 * (its balance changes go through the detail screen, which logs them).
 */
public class AssetAddActivity extends BaseActivity {

    /**
     * Non-null only in edit mode, and saveAsset branches on it.
     */
    private Asset editingAsset;
    private String typeName;
    private int typeIcon;
    /**
     * Read only in add mode; in edit mode it stays false, and the asset keeps its own credit flag.
     */
    private boolean isCredit;
    private EditText etName, etDesc, etAmount;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_asset_add);

        etName = findViewById(R.id.et_name);
        etDesc = findViewById(R.id.et_desc);
        etAmount = findViewById(R.id.et_amount);

        editingAsset = (Asset) getIntent().getSerializableExtra("asset");
        if (editingAsset != null) {
            typeName = editingAsset.type;
            typeIcon = editingAsset.iconResId;
            ((TextView) findViewById(R.id.tv_title)).setText("编辑资产");
            etName.setText(editingAsset.name);
            etDesc.setText(editingAsset.description);
            // Hidden in edit mode because saveAsset never reads the amount there, so the stored
            // balance is left as it was.
            etAmount.setVisibility(View.GONE);
        } else {
            typeName = getIntent().getStringExtra("type_name");
            typeIcon = getIntent().getIntExtra("type_icon", 0);
            isCredit = getIntent().getBooleanExtra("is_credit", false);
        }
        ((ImageView) findViewById(R.id.iv_icon)).setImageResource(typeIcon);
        ((TextView) findViewById(R.id.tv_type)).setText(typeName);

        findViewById(R.id.btn_back).setOnClickListener(v -> finish());
        findViewById(R.id.btn_save).setOnClickListener(v -> saveAsset());
    }

    private void saveAsset() {
        String name = etName.getText().toString().trim();
        if (TextUtils.isEmpty(name)) {
            Toast.makeText(this, "请输入资产名称", Toast.LENGTH_SHORT).show();
            return;
        }
        String description = etDesc.getText().toString().trim();
        BillRepository repository = BillRepository.getInstance(this);

        // The asset object taken from the intent is changed in place and written back, so its id
        // and amount carry over unchanged.
        if (editingAsset != null) {
            editingAsset.name = name;
            editingAsset.description = description;
            repository.updateAsset(editingAsset);
        } else {
            String amountText = etAmount.getText().toString().trim();
            double amount;
            try {
                // An empty field means an opening balance of 0. Text such as 1.2.3 throws, and the
                // save stops with a toast while the screen stays open.
                amount = amountText.isEmpty() ? 0 : Double.parseDouble(amountText);
            } catch (NumberFormatException e) {
                Toast.makeText(this, "无效金额", Toast.LENGTH_SHORT).show();
                return;
            }
            repository.addAssetWithInitLog(new Asset(name, description, amount, isCredit, typeIcon, typeName));
        }
        finish();
    }
}

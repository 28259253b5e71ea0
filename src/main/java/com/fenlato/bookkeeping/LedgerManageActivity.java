/*
 * Lists ledgers in a vertical RecyclerView, with a back button that closes the screen. The list
 * comes from getLedgers, which builds two fixed entries in code rather than reading stored data.
 */
package com.fenlato.bookkeeping;

import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.fenlato.bookkeeping.adapter.LedgerAdapter;
import com.fenlato.bookkeeping.model.Ledger;

import java.util.ArrayList;
import java.util.List;

public class LedgerManageActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ledger_manage);

        findViewById(R.id.btn_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        RecyclerView rvLedgers = findViewById(R.id.rv_ledgers);
        rvLedgers.setLayoutManager(new LinearLayoutManager(this));
        List<Ledger> ledgers = getLedgers();
        rvLedgers.setAdapter(new LedgerAdapter(this, ledgers));
    }

    /**
     * Returns a new list on each call, holding the same two ledgers and amounts, with an empty
     * string as the third argument for both.
     */
    private List<Ledger> getLedgers() {
        List<Ledger> list = new ArrayList<>();
        list.add(new Ledger("日常账本", 3200.00, ""));
        list.add(new Ledger("旅行账本", 8500.00, ""));
        return list;
    }
}

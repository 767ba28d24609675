package com.talrorel.mobilepos.Activity;

import android.os.Bundle;
import android.view.MenuItem;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.talrorel.mobilepos.Object.Account;
import com.talrorel.mobilepos.Object.OrderDetail;
import com.talrorel.mobilepos.R;
import com.talrorel.mobilepos.Utility.InvalidItemDb;
import com.talrorel.mobilepos.Utility.MyPreferences;

import java.util.ArrayList;

/**
 * The cart lines that online pricing rejected at check-out (moved to InvalidItemDb): item, unit
 * and description. They are shown once and then forgotten, so the next
 * check-out goes on.
 */
public class InvalidItemActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_invalid_item);
        getActionBar().setDisplayHomeAsUpEnabled(true);

        Account account = new MyPreferences(this).getAccount();
        InvalidItemDb invalidItemDb = new InvalidItemDb(this);
        invalidItemDb.open();
        ArrayList<String> rows = new ArrayList<>();
        for (OrderDetail od : invalidItemDb.getInValidItemList(account.getCompany(), account.getCustomer(), account.getShipto())) {
            rows.add(od.getItemNumber() + " " + od.getUom() + "  " + od.getDesc1());
        }
        invalidItemDb.deleteInvalidItems(account.getCompany(), account.getCustomer(), account.getShipto());
        invalidItemDb.close();

        ListView list = findViewById(R.id.invalidItemList);
        list.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, rows));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}

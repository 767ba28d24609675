package com.talrorel.mobilepos.Activity;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.EditText;

import com.talrorel.mobilepos.Object.Account;
import com.talrorel.mobilepos.R;
import com.talrorel.mobilepos.Utility.AccountDb;
import com.talrorel.mobilepos.Utility.MyPreferences;
import com.talrorel.mobilepos.Utility.S2kUtility;

import java.text.DecimalFormat;

/**
 * Edits the order discount of the current account. It comes in as the fraction "discount" and is
 * typed as a percent, e.g. 0.125 shows as 12.5. Done stores the new fraction on the account
 * (preferences and AccountDb) and returns RESULT_OK; the cart then reads it from the account.
 */
public class EditDiscountActivity extends BaseActivity {

    private EditText discountInput;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_discount);
        getActionBar().setDisplayHomeAsUpEnabled(true);
        discountInput = findViewById(R.id.discountInput);
        discountInput.setText(new DecimalFormat("0.###").format(getIntent().getDoubleExtra("discount", 0) * 100));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.cash_payment, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        if (item.getItemId() == R.id.done) {
            double pct = S2kUtility.safeDoubleValue(discountInput.getText().toString());
            if (pct < 0 || pct > 100) {
                discountInput.setError("Enter 0 to 100");
                return true;
            }
            MyPreferences myPre = new MyPreferences(this);
            Account account = myPre.getAccount();
            account.setOrdDiscount(pct / 100);
            myPre.setAccount(account);
            AccountDb accountDb = new AccountDb(this);
            accountDb.open();
            accountDb.updateDiscountPct(account);
            accountDb.close();
            setResult(RESULT_OK);
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}

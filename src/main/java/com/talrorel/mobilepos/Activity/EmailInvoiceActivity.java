package com.talrorel.mobilepos.Activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.talrorel.mobilepos.Object.Account;
import com.talrorel.mobilepos.R;
import com.talrorel.mobilepos.Utility.MyPreferences;

/**
 * E-mails the invoice of an order (extras "order" and "backOrd" from OrderInquiryDetail). The web
 * service has no invoice request, so the address typed here (the current account's e-mail at
 * first) and a message naming the order go to the device's mail app.
 */
public class EmailInvoiceActivity extends BaseActivity {

    private String order;
    private EditText emailAddress;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_email_invoice);
        getActionBar().setDisplayHomeAsUpEnabled(true);
        getActionBar().setTitle("Email Invoice");

        order = getIntent().getIntExtra("order", 0) + "-" + getIntent().getIntExtra("backOrd", 0);
        ((TextView) findViewById(R.id.invoiceOrder)).setText("Invoice for order " + order);
        emailAddress = findViewById(R.id.emailAddress);
        Account account = new MyPreferences(this).getAccount();
        if (account != null) {
            emailAddress.setText(account.getEmail().trim());
        }
    }

    public void sendInvoice(View view) {
        String address = emailAddress.getText().toString().trim();
        Intent mail = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:"));
        mail.putExtra(Intent.EXTRA_EMAIL, new String[] {address});
        mail.putExtra(Intent.EXTRA_SUBJECT, "Invoice for order " + order);
        mail.putExtra(Intent.EXTRA_TEXT, "Invoice for order " + order + ".");
        startActivity(Intent.createChooser(mail, "Send invoice"));
        setResult(RESULT_OK);
        finish();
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

/*
 * Edits the two comments of one cart line, identified by the docid extra and pre-filled from the
 * extras. On Save, checkBtnClick looks the line up again in OrderDetailDb, writes the trimmed text
 * onto it, stores it with the current online status, and sends unsynced cart lines before
 * finishing.
 */
package com.talrorel.mobilepos.Activity;

import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;

import com.talrorel.mobilepos.Object.OrderDetail;
import com.talrorel.mobilepos.R;
import com.talrorel.mobilepos.Utility.MyPreferences;
import com.talrorel.mobilepos.Utility.OrderDetailDb;
import com.talrorel.mobilepos.Utility.S2kUtility;

/**
 * The general and internal comments of a cart line (docid). Save stores them on the line, sends
 * the changed cart lines and returns RESULT_OK. An item not in the cart (docid "") has no line to
 * comment on, so the comments are shown read-only.
 */
public class ProductCommentActivity extends BaseActivity {

    private EditText generalComments;
    private EditText internalComments;
    private String docId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_product_comment);
        getActionBar().setDisplayHomeAsUpEnabled(true);

        Bundle extras = getIntent().getExtras();
        // Defaults to "" when the extra is absent, which disables editing below.
        docId = extras.getString("docid", "");
        generalComments = (EditText) findViewById(R.id.generalComments);
        internalComments = (EditText) findViewById(R.id.internalComments);
        generalComments.setText(extras.getString("generalComments"));
        internalComments.setText(extras.getString("internalComments"));
        if (docId.isEmpty()) {
            generalComments.setEnabled(false);
            internalComments.setEnabled(false);
            findViewById(R.id.saveBtn).setEnabled(false);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    public void checkBtnClick(View v) {
        OrderDetailDb db = new OrderDetailDb(this).open();
        // The line is re-read from the database rather than rebuilt from the extras, so its other
        // stored fields are kept as they are.
        OrderDetail od = db.getOrderDetailWithDocId(docId);
        // If no line has this docid, nothing is saved and no result is set, so the caller gets
        // RESULT_CANCELED.
        if (od != null) {
            od.setGeneralComments(generalComments.getText().toString().trim());
            od.setInternalComments(internalComments.getText().toString().trim());
            db.updateCart(od, new MyPreferences(this).getCurrentOnlineStatus());
            S2kUtility.sendUnSyncedShoppingCartDetail(this, db);
            setResult(RESULT_OK);
        }
        // The database is closed on both paths before finishing.
        db.close();
        finish();
    }
}

package com.talrorel.mobilepos.Activity;

import android.os.Bundle;
import android.view.MenuItem;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.talrorel.mobilepos.Object.InquiryDetail;
import com.talrorel.mobilepos.R;

/**
 * The large image of a line of a server order (extras "url" and "inquiryDetailJson" from
 * OrderInquiryDetail), under the item's descriptions.
 */
public class InquiryItemImageActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_inquiry_item_image);
        InquiryDetail detail = new Gson().fromJson(getIntent().getStringExtra("inquiryDetailJson"), InquiryDetail.class);
        getActionBar().setDisplayHomeAsUpEnabled(true);
        getActionBar().setTitle(detail.getItemNumber());
        ((TextView) findViewById(R.id.itemDesc)).setText(detail.getDescription1() + "\n" + detail.getDescription2());
        ImageLoader.getInstance().displayImage(getIntent().getStringExtra("url"), (ImageView) findViewById(R.id.itemImage));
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

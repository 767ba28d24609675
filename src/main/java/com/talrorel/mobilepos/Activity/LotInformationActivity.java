/*
 * Shows a list of inventory lots passed in as JSON under the lotsInfoJson extra. onCreate decodes
 * it with Gson into InventoryLots objects, sets up a vertical RecyclerView and hands the list to
 * MyAdapter, which binds one row per lot. The fromOrderInquiryDetail extra switches the rows from
 * available quantity with a formatted expiration date to committed quantity with the expiration
 * hidden.
 */
package com.talrorel.mobilepos.Activity;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.talrorel.mobilepos.Object.InventoryLots;
import com.talrorel.mobilepos.R;
import com.talrorel.mobilepos.Utility.MyPreferences;
import com.talrorel.mobilepos.Utility.S2kUtility;

import java.lang.reflect.Type;
import java.text.DecimalFormat;
import java.util.ArrayList;

public class LotInformationActivity extends BaseActivity {
	private RecyclerView inventoryLotsRecyclerView;
	private RecyclerView.LayoutManager mLayoutManager;
	private RecyclerView.Adapter mAdapter;

	private ArrayList<InventoryLots> inventoryLotsList;
	private String inventoryLotsListJson;

	private MyPreferences myPre;
	private DecimalFormat priceFormat;
	private DecimalFormat qtyFormat;

	private boolean fromOrderInquiryDetail;
	private static final String LOG_TAG = LotInformationActivity.class.getSimpleName();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_lot_information);
		getActionBar().setDisplayHomeAsUpEnabled(true);
		Bundle extras = getIntent().getExtras();
		// The Intent must carry extras; lotsInfoJson is expected to hold a JSON array of lots.
		inventoryLotsListJson = extras.getString("lotsInfoJson");
		// Defaults to false, which gives the available-quantity layout.
		fromOrderInquiryDetail = extras.getBoolean("fromOrderInquiryDetail", false);
		try {
			Gson gson = new Gson();
			Type type = new TypeToken<ArrayList<InventoryLots>>(){}.getType();
			// Malformed JSON is only logged, and inventoryLotsList is then left null.
			inventoryLotsList = gson.fromJson(inventoryLotsListJson, type);
		} catch (JsonSyntaxException e) {
			e.printStackTrace();
		}

		myPre = new MyPreferences(this);
		priceFormat = myPre.getPriceFormat();
		// Quantity format from preferences, used for both available and committed quantities in
		// the rows.
		qtyFormat = myPre.getQtyFormat();
		viewSetup();
		displayInventoryLots();
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
	    // The action-bar up arrow closes this screen and returns to the caller.
	    if (id == android.R.id.home) {
	        finish();
	        return true;
	    } else {
	    	return super.onOptionsItemSelected(item);
	    }
	}
	
	private void viewSetup() {
		inventoryLotsRecyclerView = (RecyclerView) findViewById(R.id.lotInfoList);
		inventoryLotsRecyclerView.setHasFixedSize(true);
		inventoryLotsRecyclerView.addItemDecoration(new DividerItemDecoration(this, DividerItemDecoration.VERTICAL));
		mLayoutManager = new LinearLayoutManager(this);
		
		inventoryLotsRecyclerView.setLayoutManager(mLayoutManager);		
	}
	
	private void displayInventoryLots() {
		// The adapter keeps the list reference it is given; it does not copy the list.
		mAdapter = new MyAdapter(inventoryLotsList);
		inventoryLotsRecyclerView.setAdapter(mAdapter);
		mAdapter.notifyDataSetChanged();
	}
	
	public class MyAdapter extends RecyclerView.Adapter<MyAdapter.ViewHolder>{
		private ArrayList<InventoryLots> inventoryLotsData;
		
		public MyAdapter(ArrayList<InventoryLots> inventoryLotsArrayList) {
			inventoryLotsData = inventoryLotsArrayList;
		}

		public class ViewHolder extends RecyclerView.ViewHolder {
			private TextView lot;
			private TextView lotDesc;
			private TextView exp;
			private TextView qty;
			private TextView expText;
			
			public ViewHolder(View view) {
				super(view);				
				lot = (TextView) view.findViewById(R.id.lot);
				lotDesc = (TextView) view.findViewById(R.id.lotDesc);				
				qty = (TextView) view.findViewById(R.id.qty);
				exp = (TextView) view.findViewById(R.id.exp);
				expText = (TextView) view.findViewById(R.id.expText);
			}
		}
		
		@Override
		public MyAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
			// Create a new View
			RelativeLayout v = (RelativeLayout) LayoutInflater.from(
					parent.getContext()).inflate(R.layout.lot_information_row,
					parent, false);
			MyAdapter.ViewHolder vh = new MyAdapter.ViewHolder(v);
			return vh;
		}

		@Override
		public void onBindViewHolder(MyAdapter.ViewHolder holder, int position) {
			InventoryLots inventoryLots = inventoryLotsData.get(position);
			holder.lot.setText(inventoryLots.getLot());
			holder.lotDesc.setText(inventoryLots.getDescription());
			
			if (!fromOrderInquiryDetail) {
				// Expiration dates arrive as yyyyMMdd and are shown as abbreviated month, day and
				// year.
				String convertedDate = S2kUtility.convertDateWithFormat(
						inventoryLots.getExpDate(), "yyyyMMdd",
						"MMM d, yyyy");
				holder.exp.setText(convertedDate);
				holder.qty
						.setText(qtyFormat.format(inventoryLots.getAvailQty()));
			} else { 			
				// INVISIBLE hides the expiration value and its label but keeps their space, so the
				// row layout does not shift.
				holder.exp.setVisibility(View.INVISIBLE);				
				holder.expText.setVisibility(View.INVISIBLE);
				holder.qty
						.setText(qtyFormat.format(inventoryLots.getCommittedQty()));
			}
			
			// Zebra lines
			if (position % 2 == 0) {
				holder.itemView.setBackgroundColor(Color.rgb(247, 248, 253));
			} else {
				holder.itemView.setBackgroundColor(Color.rgb(255, 255, 255));
			}
		}


		@Override
		public int getItemCount() {
			// Row count is the size of the decoded list.
			return inventoryLotsData.size();
		}
	}
}

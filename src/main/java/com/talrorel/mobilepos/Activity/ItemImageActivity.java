/*
 * Shows one cart line over a zoomable product image and lets the user step its quantity up or
 * down. The line arrives as JSON in the launching intent and fills a one-row RecyclerView. Each
 * button press writes the change to the order detail database, reloads the stored row and sends
 * unsynced cart lines through S2kUtility. When adding would exceed stock, the stock alert screen
 * runs for a result, which is folded back into the row the same way; on Up, the changed docid and
 * position are returned.
 */
package com.talrorel.mobilepos.Activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;

import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.talrorel.mobilepos.Object.OrderDetail;
import com.talrorel.mobilepos.R;
import com.talrorel.mobilepos.Utility.MyPreferences;
import com.talrorel.mobilepos.Utility.OrderDetailDb;
import com.talrorel.mobilepos.Utility.ProductDb;
import com.talrorel.mobilepos.Utility.S2kUtility;

import java.util.ArrayList;

public class ItemImageActivity extends BaseActivity implements OrderDetailRecyclerViewAdapter.CustomItemClickListener {
	private static final String LOG_TAG = "ItemImageActivity";
	/**
	 * Request code for the stock alert screen, matched in onActivityResult to pick out its reply.
	 */
	private static final int STOCK_ALERT = 1;
	
	private MyPreferences myPre;
	private ProductDb myProductDb;
	private OrderDetailDb myOrderDetailDb;


	// layout items
	private ZoomableImageView itemImageView;

	private RecyclerView productList;
	private OrderDetailRecyclerViewAdapter mAdapter;
	private RecyclerView.LayoutManager mLayoutManager;

	// pass along data
	private String imageURL;
	// value to pass back to previous screen which updated qty. in cart
	private int updatedPosition = -1;// position from your product list
	/**
	 * Set by every quantity change that reaches the database, so an empty value means nothing was
	 * changed here.
	 */
	private String updatedDocID = "";// doc id of the updated order detail
	private boolean allowItemImageLoad = false;

	/**
	 * Holds at most the single line parsed in onCreate, and adapter positions index into it; if
	 * parsing throws, nothing is added and the list shows no row.
	 */
	private ArrayList<OrderDetail> orderDetailList = new ArrayList<OrderDetail> ();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.item_image);
		getActionBar().setDisplayHomeAsUpEnabled(true);

		Bundle extras = getIntent().getExtras();
		// Assumes the launching intent always carries extras.
		imageURL = extras.getString("url");
		if(extras.containsKey("position")){
			updatedPosition = extras.getInt("position", -1);
		}

		// A malformed JSON extra is only printed, not reported to the user.
		try {
			Gson gson = new Gson();
			OrderDetail orderDetail = gson.fromJson(extras.getString("orderDetailJson"),OrderDetail.class);
			orderDetailList.add(orderDetail);
		} catch (JsonSyntaxException e) {
			e.printStackTrace();
		}

		myPre = new MyPreferences(this);

		// The databases must be open before any click can reach onItemClick; onDestroy closes
		// them.
		openDatabase();
		viewSetup();

	}

	@Override
	protected void onResume() {
		super.onResume();
		// A fresh layout manager and adapter are built on every resume over the same list, so the
		// row always reflects orderDetailList as it stands.
		displayProductList();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		// Databases are closed before the superclass tears the activity down.
		closeDatabase();
		super.onDestroy();
	}

	private void openDatabase(){
		myProductDb = new ProductDb(this);
		myProductDb.open();

		myOrderDetailDb = new OrderDetailDb(this);
		myOrderDetailDb.open();
	}

	private void closeDatabase(){
		if(myProductDb!=null){
			myProductDb.close();
		}
		if(myOrderDetailDb!=null){
			myOrderDetailDb.close();
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle action bar item clicks here. The action bar will
		// automatically handle clicks on the Home/Up button, so long
		// as you specify a parent activity in AndroidManifest.xml.
		int id = item.getItemId();

		//noinspection SimplifiableIfStatement
		if (id == R.id.action_settings) {
			return true;
		}

		if (id == android.R.id.home) {
			// Without a caller position or a changed docid the screen finishes without calling
			// setResult, so the caller sees RESULT_CANCELED.
			if (updatedPosition == -1 || updatedDocID.isEmpty()) {
				finish();
			} else {
				finishActivity(true);
			}
			return true;
		}

		return super.onOptionsItemSelected(item);
	}

	/**
	 * setup xml layout
	 */
	private void viewSetup() {

		itemImageView = (ZoomableImageView) findViewById(R.id.imageView);
		productList = (RecyclerView) findViewById(R.id.productList);
		productList.addItemDecoration(new DividerItemDecoration(this, DividerItemDecoration.VERTICAL));
		// The view's drawable after the load call is cast to a bitmap, scaled to 600 by 600 pixels
		// with filtering, and set back.
		ImageLoader.getInstance().displayImage(imageURL, itemImageView);

		// image scale issue
		Bitmap bitmap = ((BitmapDrawable) itemImageView.getDrawable()).getBitmap();
		bitmap = Bitmap.createScaledBitmap(bitmap, 600, 600, true);
		itemImageView.setImageBitmap(bitmap);
	}

	/** display product list on top of the image */
	private void displayProductList() {
		// use this setting to improve performance if you know that changes
		// in content do not change the layout size of the RecyclerView

		productList.setHasFixedSize(true);

		// use a linear layout manager
		mLayoutManager = new LinearLayoutManager(this);
		productList.setLayoutManager(mLayoutManager);

		// specify an adapter
		mAdapter = new OrderDetailRecyclerViewAdapter(this);
		mAdapter.setOrderDetails(orderDetailList);
		mAdapter.setCustomItemClickListener(this);
		productList.setAdapter(mAdapter);
	}

	@Override
	public void onItemClick(View v, int position) {

		switch(v.getId()){

			case R.id.minusBtn:
				// Pending unsynced lines are sent before the change; a quantity already at zero is
				// left as is.
				OrderDetail orderDetail = orderDetailList.get(position);
				S2kUtility.sendUnSyncedShoppingCartDetail(this,myOrderDetailDb);
				if(orderDetail.getQuantity().doubleValue() == 0d){
					return;
				}

				S2kUtility.resolveQtyChange(myPre.isDisplayBackorder(), myPre.isAllowDecimalShipQty(), orderDetail, -1);

				// The step of -1 is applied through resolveQtyChange with the backorder and
				// decimal-quantity settings, then stored.
				myOrderDetailDb.updateCart(orderDetail, myPre.getCurrentOnlineStatus());

				OrderDetail orderDetailUpdated = myOrderDetailDb.getOrderDetailWithDocId(orderDetail.getDocid());

				// A missing stored row or status "D" resets the local line and sends at once;
				// otherwise the stored row replaces it.
				if(orderDetailUpdated==null || orderDetailUpdated.getStatus().equalsIgnoreCase("D")){
					S2kUtility.resetOrderDetail(orderDetail, true);// force reset orderdetail values
					S2kUtility.sendUnSyncedShoppingCartDetail(this, myOrderDetailDb);
				}else{
					// An overridden price or zero quantity is sent now; any other line is only
					// flagged with setNeedSyncPrice.
					if(orderDetailUpdated.getOverridePriceFlag() || orderDetailUpdated.getQuantity().doubleValue()==0d){
						S2kUtility.sendUnSyncedShoppingCartDetail(this, myOrderDetailDb);
					}else{
						orderDetailUpdated.setNeedSyncPrice(true);
					}
					orderDetail = orderDetailUpdated;
				}

				// Recording the docid lets Up hand this line back to the caller.
				updatedDocID = orderDetail.getDocid();
				orderDetailList.set(position, orderDetail);
				mAdapter.notifyItemChanged(position);

				break;

			case R.id.itemImage:
				// Taps on the item image do nothing.
				break;

			case R.id.itemRow:
				orderDetail = orderDetailList.get(position);
				// Only lines carrying an error message open an alert, showing its description.
				if(orderDetail.getErrorMessage() != null) {
					S2kUtility.getErrorAlert(this, orderDetail.getErrorMessage().getDescription());
				}
				break;

			case R.id.plusBtn:
				orderDetail = orderDetailList.get(position);
				Log.v(LOG_TAG,"pw000 plus btn clicked cust/ship"+orderDetail.getCustomer()+"/"+orderDetail.getShipto());

				S2kUtility.sendUnSyncedShoppingCartDetail(this, myOrderDetailDb);
				// A plus that would exceed availability for this user type goes to the stock alert
				// with an add of 1, and the quantity is left untouched here.
				if(S2kUtility.willExceedAvailQty(myPre.getUserType(), orderDetail.getQuantity(), orderDetail.getAvailability(), 1)){
					gotoStockAlertActivity(orderDetail, 1, position);
					return;

				}

				S2kUtility.resolveQtyChange(myPre.isDisplayBackorder(), myPre.isAllowDecimalShipQty(), orderDetail, 1);
				// An empty docid means the line is not yet in the cart, so addToCart inserts it
				// and its returned docid is kept on the line.
				if(orderDetail.getDocid().isEmpty()){
					orderDetail.setDocid(myOrderDetailDb.addToCart(orderDetail));
				}else{
					myOrderDetailDb.updateCart(orderDetail, myPre.getCurrentOnlineStatus());
				}

				OrderDetail orderDetailFinal = myOrderDetailDb.getOrderDetailWithDocId(orderDetail.getDocid());
				// If the stored row cannot be read back, the list and updatedDocID stay unchanged.
				if(orderDetailFinal==null) return;

				if(orderDetailFinal.getOverridePriceFlag() ||
						orderDetailFinal.getQuantity().doubleValue()==0d){
					S2kUtility.sendUnSyncedShoppingCartDetail(this, myOrderDetailDb);
				}else{
					orderDetailFinal.setNeedSyncPrice(true);
				}

				updatedDocID = orderDetailFinal.getDocid();
				orderDetailList.set(position, orderDetailFinal);
				mAdapter.notifyItemChanged(position);

				break;
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The stock alert added the unit: the row shows the stored line and Up reports the change.
		if (requestCode == STOCK_ALERT && resultCode == RESULT_OK) {
			String docId = data.getStringExtra("docId");
			int position = data.getIntExtra("position", -1);
			// Both the docId and a real position must come back before the list is touched.
			if (!docId.isEmpty() && position != -1) {
				OrderDetail orderDetail = myOrderDetailDb.getOrderDetailWithDocId(docId);
				// Same pricing rule as the buttons: flag only lines without an overridden price
				// and with a nonzero quantity.
				if (!orderDetail.getOverridePriceFlag() && orderDetail.getQuantity().doubleValue() != 0d) {
					orderDetail.setNeedSyncPrice(true);
				}
				updatedDocID = docId;
				orderDetailList.set(position, orderDetail);
				mAdapter.notifyItemChanged(position);
				S2kUtility.sendUnSyncedShoppingCartDetail(this, myOrderDetailDb);
			}
		}
	}

	/**
	 * The "docId" and "position" keys match those read from the stock alert's reply; allowSync
	 * picks RESULT_OK or RESULT_CANCELED.
	 */
	private void finishActivity(boolean allowSync){
		Intent returnIntent = new Intent();
		Bundle b = new Bundle();
		b.putString("docId", updatedDocID);
		b.putInt("position", updatedPosition);
		returnIntent.putExtras(b);
		if (allowSync){
			setResult(RESULT_OK, returnIntent);
		}else{
			setResult(RESULT_CANCELED, returnIntent);
		}
		finish();
	}

	/**
	 * The position travels to the stock alert and back so the reply can update the same row.
	 */
	private void gotoStockAlertActivity(OrderDetail orderDetail, double addQty, int position){
		Intent stockAlert = new Intent(ItemImageActivity.this, StockAlertActivity.class);
		Bundle stockAlertInventory = new Bundle();
		stockAlertInventory.putInt("position", position);
		stockAlertInventory.putDouble("addQty", addQty);
		Gson gson = new Gson();
		stockAlertInventory.putString("orderDetailJson", gson.toJson(orderDetail, OrderDetail.class));
		stockAlert.putExtras(stockAlertInventory);
		startActivityForResult(stockAlert, STOCK_ALERT);
		// Replaces the default transition with a slide from the top.
		overridePendingTransition( R.anim.slide_in_top, R.anim.slide_out_bottom );
	}
}

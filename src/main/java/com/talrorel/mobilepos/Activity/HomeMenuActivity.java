package com.talrorel.mobilepos.Activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.talrorel.mobilepos.Object.Account;
import com.talrorel.mobilepos.Object.WebServiceParam;
import com.talrorel.mobilepos.R;
import com.talrorel.mobilepos.Utility.MyPreferences;
import com.talrorel.mobilepos.Utility.S2kUtility;

/**
 * The home menu that LoginActivity opens after a login: one entry for each top-level screen,
 * and log out. Right after a login it makes a store user's store account current and, when the
 * app preferences allow offline use, loads the offline tables; these then also allow switching
 * between working online and offline from those tables. A screen that returns RESULT_OK
 * with "resendSyncAccount" true (after an order, the current account was reset to the store's)
 * gets the current account synced again when online.
 */
public class HomeMenuActivity extends BaseActivity {

	private static final int SCREEN = 1;
	/** The bulk types MyWebService streams into the offline tables. */
	private static final String[] OFFLINE_SYNC_TYPES = {"SyncAccounts", "SyncProducts", "SyncListPrice",
			"SyncCustPrice", "SyncCustDivPrice", "SyncPromoPrice", "SyncPromoDivPrice", "SyncInventory",
			"SyncDepartmentsOffline", "SyncOrderGuide", "SyncShoppingListOffline", "SyncAccountNotes"};

	private MyPreferences myPre;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_home_menu);
		myPre = new MyPreferences(this);
		if (myPre.isFromLoginFlag()) {
			myPre.setFromLoginFlag(false);
			if (myPre.getUserType().trim().equalsIgnoreCase("O")) {
				// the reply makes it the current and the default-store account (MyWebService)
				sendSyncAccountRequest(myPre.getCompany(), myPre.getStoreInfo().getStoreAccount(), "");
			}
			if (Boolean.TRUE.equals(myPre.getAppPreference().getAllowOffline())) {
				sendOfflineSyncRequests();
			}
		}
		findViewById(R.id.quickReturnsBtn).setVisibility(myPre.getAppPreference().getAllowQuickReturns() ? View.VISIBLE : View.GONE);
		findViewById(R.id.workOfflineBtn).setVisibility(Boolean.TRUE.equals(myPre.getAppPreference().getAllowOffline()) ? View.VISIBLE : View.GONE);
		showOnlineStatus();
	}

	/** The switch's label says which way it switches. */
	private void showOnlineStatus() {
		((Button) findViewById(R.id.workOfflineBtn)).setText(myPre.getCurrentOnlineStatus() ? "Work Offline" : "Work Online");
	}

	public void checkBtnClick(View v) {
		switch (v.getId()) {
			case R.id.accountsBtn:
				openScreen(new Intent(this, AccountListActivity.class));
				break;
			case R.id.productSearchBtn:
				openSearchScreen(new Intent(this, ProductSearchActivity.class));
				break;
			case R.id.shopByDeptBtn:
				openSearchScreen(new Intent(this, DepartmentActivity.class));
				break;
			case R.id.priorHistoryBtn:
				openAccountScreen(new Intent(this, ProductSearchActivity.class).putExtra("isShopFromPriorHistory", true));
				break;
			case R.id.custPartsBtn:
				openAccountScreen(new Intent(this, ProductSearchActivity.class).putExtra("isShopByCustParts", true));
				break;
			case R.id.orderGuideBtn:
				openAccountScreen(new Intent(this, ProductSearchActivity.class).putExtra("isFromOrderGuide", true));
				break;
			case R.id.changePasswordBtn:
				openScreen(new Intent(this, ChangePasswordActivity.class));
				break;
			case R.id.contactsBtn:
				openAccountScreen(new Intent(this, ContactActivity.class));
				break;
			case R.id.openCartsBtn:
				openScreen(new Intent(this, OpenShoppingCartActivity.class));
				break;
			case R.id.orderHistoryBtn:
				openScreen(new Intent(this, MobileOrderHistoryActivity.class));
				break;
			case R.id.orderInquiryBtn:
				openAccountScreen(new Intent(this, OrderInquiryActivity.class));
				break;
			case R.id.orderPadBtn:
				openAccountScreen(new Intent(this, OrderPadActivity.class));
				break;
			case R.id.quickOrderBtn:
				openAccountScreen(new Intent(this, QuickOrderActivity.class));
				break;
			case R.id.quickReturnsBtn:
				openAccountScreen(new Intent(this, QuickReturnsActivity.class).putExtra("forReturns", true));
				break;
			case R.id.workOfflineBtn:
				myPre.setCurrentOnlineStatus(!myPre.getCurrentOnlineStatus());
				showOnlineStatus();
				break;
			case R.id.logoutBtn:
				myPre.setLoggedOut(true);
				finish();
				break;
		}
	}

	private void openAccountScreen(Intent intent) {
		if (myPre.getAccount() == null) {
			S2kUtility.getErrorAlert(this, "Choose an account first.");
		} else {
			openScreen(intent);
		}
	}

	/** Offline, product search prices from the tables for the current account's location. */
	private void openSearchScreen(Intent intent) {
		if (myPre.getCurrentOnlineStatus()) {
			openScreen(intent);
		} else {
			openAccountScreen(intent);
		}
	}

	private void openScreen(Intent intent) {
		startActivityForResult(intent, SCREEN);
		overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		Account account = S2kUtility.getAccountForSync(this);
		if (resultCode == RESULT_OK && data != null && data.getBooleanExtra("resendSyncAccount", false)
				&& account != null && myPre.getCurrentOnlineStatus()) {
			sendSyncAccountRequest(account.getCompany(), account.getCustomer(), account.getShipto());
		}
	}

	private void sendSyncAccountRequest(String company, String customer, String shipTo) {
		WebServiceParam param = new WebServiceParam();
		param.setServiceURL(myPre.getServiceUrl());
		param.setSessionId(myPre.getSessionId());
		param.setCompany(company);
		param.setCustomer(customer);
		param.setShipTo(shipTo);
		S2kUtility.sendSyncSingleAccountRequest(param, this);
	}

	/**
	 * One request per offline table, all with one syncId. The loaders replace whole tables, so
	 * each is a full sync (partialSync false); syncDate is the server's time of the last one.
	 */
	private void sendOfflineSyncRequests() {
		String syncId = S2kUtility.getRequestTraceTimeStamp(this);
		for (String type : OFFLINE_SYNC_TYPES) {
			Intent intent = new Intent(this, MyWebService.class);
			intent.putExtra("requestType", type);
			intent.putExtra("requestURL", myPre.getServiceUrl());
			intent.putExtra("sessionId", myPre.getSessionId());
			intent.putExtra("syncId", syncId);
			intent.putExtra("syncType", type.substring("Sync".length()));
			intent.putExtra("syncDate", myPre.getSyncAccountsServerDate());
			intent.putExtra("partialSync", "false");
			intent.putExtra("firstTime", String.valueOf(!myPre.isPriceSyncSuccess()));
			intent.putExtra("company", myPre.getCompany());
			intent.putExtra("customerId", "");
			startService(intent);
		}
	}
}

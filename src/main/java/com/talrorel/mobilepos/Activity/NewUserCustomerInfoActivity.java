/*
 * Second step of new-user registration: it collects a customer number, invoice number and invoice
 * total, and sends them in a ProfileRegistrationCreate request to MyWebService. The request also
 * carries the userId, password and name handed over from NewUserProfileActivity. The reply arrives
 * as a broadcast that MyRequestReceiver turns into a result dialog, and confirming a success sets
 * RESULT_OK and finishes. Users without these figures can open NewUserMissingCustomerInfoActivity
 * instead, and its RESULT_OK also closes this screen with RESULT_OK. The waitForResponse flag is
 * set when a request starts and cleared by the next broadcast, so repeated Register taps send no
 * duplicate requests.
 */
package com.talrorel.mobilepos.Activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.talrorel.mobilepos.R;
import com.talrorel.mobilepos.Utility.MyPreferences;
import com.talrorel.mobilepos.Utility.S2kUtility;

import org.json.JSONException;
import org.json.JSONObject;

public class NewUserCustomerInfoActivity extends BaseActivity implements TextWatcher
{
	private EditText customerNo;
	private EditText invoiceNo;
	private EditText invoiceTotal;
	private TextView errorMsg;
	private String userId;
	private String password;
	private String name;
	private String company;

	private MyRequestReceiver myReceiver;
	/**
	 * Broadcast action the receiver is registered for, filled from R.string.serviceResponse in
	 * onCreate before the filter is built.
	 */
	private String PROCESS_RESPONSE = "";
	/**
	 * Request code matched in onActivityResult; it only has to differ from other request codes
	 * this activity uses.
	 */
	private static int	NEW_USER_MISSING_CUSTOMER_INFO =1;
	private MyPreferences myPre;
	/**
	 * True from the moment a registration request is started until any broadcast reaches the
	 * receiver; while true, Register taps still validate but send nothing.
	 */
	private boolean waitForResponse =false;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_new_user_customer_info);
		getActionBar().setDisplayHomeAsUpEnabled(true);
		myPre = new MyPreferences(this);
		
		// Requires the userId, password and name extras put on the intent by
		// NewUserProfileActivity; they are kept to resend with the request and to hand on to the
		// missing-info screen.
		Bundle extras = getIntent().getExtras();
		userId= extras.getString("userId");
		password= extras.getString("password");
		name= extras.getString("name");

		PROCESS_RESPONSE = getResources().getString(R.string.serviceResponse);
		IntentFilter intentFilter = new IntentFilter(PROCESS_RESPONSE);
		// Lets broadcasts that carry CATEGORY_DEFAULT match the filter; intents with no category
		// match either way.
		intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
		myReceiver = new MyRequestReceiver();
		// From TIRAMISU (API 33) a runtime receiver must declare its export state, and
		// RECEIVER_NOT_EXPORTED limits it to broadcasts from this app; older versions take the
		// two-argument form.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)
			registerReceiver(myReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
		else
			registerReceiver(myReceiver, intentFilter);
		
		viewSetup();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pairs with registerReceiver in onCreate so the receiver stops getting broadcasts once
		// the screen is destroyed.
		unregisterReceiver(myReceiver);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		switch (item.getItemId()) {
		// The Up arrow enabled in onCreate closes this screen without setting a result, so the
		// previous screen stays open.
		case android.R.id.home:
			finish();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
	
	private void viewSetup() {
		customerNo = (EditText) findViewById(R.id.customerNo);
		invoiceNo = (EditText) findViewById(R.id.invNo);
		invoiceTotal = (EditText) findViewById(R.id.invTotal);
		errorMsg = (TextView) findViewById(R.id.errorMsg);
		
		// Any edit in the three fields runs afterTextChanged, which hides a validation message
		// shown earlier.
		customerNo.addTextChangedListener(this);
		invoiceNo.addTextChangedListener(this);
		invoiceTotal.addTextChangedListener(this);
		
		errorMsg.setText("");
		errorMsg.setVisibility(View.INVISIBLE);
	}
	
	@Override
	public void afterTextChanged(Editable s) {
		errorMsg.setText("");
		errorMsg.setVisibility(View.INVISIBLE);
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
		
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		
	}
	
	/**
	 * Click handler for both buttons, dispatched on the clicked view's id.
	 */
	public void checkButtonClick(View v) {
		
		
		switch (v.getId()) {
		case R.id.registerBtn:
		{				
			// The && chain stops at the first empty field, so only that field gets focus and its
			// message is in errorMsg when it becomes visible; with customer number and invoice
			// number both blank, only the customer-number message shows.
			if (isValidCustomerNo() && isValidInvoiceNo() && isValidInvoiceTotal()) 
			{
				errorMsg.setVisibility(View.INVISIBLE);
				// A tap while a request is outstanding is dropped, not queued.
				if (!waitForResponse)
				{
					sendProfileRegisterRequest();
				}
			}
			else
				errorMsg.setVisibility(View.VISIBLE);
		}
		break;
		case R.id.missingInfoBtn:
		{
			Intent it = new Intent(NewUserCustomerInfoActivity.this, NewUserMissingCustomerInfoActivity.class);
			it.putExtra("userId", userId);
			it.putExtra("password", password);
			it.putExtra("name", name);
			startActivityForResult(it, NEW_USER_MISSING_CUSTOMER_INFO);
		}
		break;
		}
	}
	
	private boolean isValidCustomerNo()
	{
		String customerNoS = customerNo.getText().toString().trim();
		// Trimming makes whitespace-only input count as empty: "  " becomes "" and fails.
		if(customerNoS.isEmpty())
		{
			customerNo.requestFocus();
			errorMsg.setText("Customer number must be filled out!");
			return false;
		}
	
		return true;
	}
	
	private boolean isValidInvoiceNo()
	{
		String invoiceNoS = invoiceNo.getText().toString().trim();
		if(invoiceNoS.isEmpty())
		{
			invoiceNo.requestFocus();
			errorMsg.setText("Invoice number must be filled out!");
			return false;
		}
	
		return true;
	}
	
	private boolean isValidInvoiceTotal()
	{
		String invoiceTotalS = invoiceTotal.getText().toString().trim();
		if(invoiceTotalS.isEmpty())
		{
			invoiceTotal.requestFocus();
			errorMsg.setText("Invoice total must be filled out!");
			return false;
		}
	
		return true;
	}

	/**
	 * Email and userId carry the same value, the address typed on the first screen, and the three
	 * fields go in trimmed, exactly as validated.
	 */
	private void sendProfileRegisterRequest() {
		Intent it = new Intent(NewUserCustomerInfoActivity.this, MyWebService.class);
		it.putExtra("requestType", "ProfileRegistrationCreate");
		it.putExtra("requestURL", myPre.getServiceUrl());
		it.putExtra("sessionId", myPre.getSessionId());
		it.putExtra("userId", userId);
		it.putExtra("password", password);
		it.putExtra("userName", name);
		it.putExtra("email", userId);
		it.putExtra("account", customerNo.getText().toString().trim());
		it.putExtra("invoiceNo", invoiceNo.getText().toString().trim());
		it.putExtra("invoiceTotal", invoiceTotal.getText().toString().trim());
		startService(it);
		waitForResponse = true;
		
	}
	
	/**
	 * Shows the server's message under a title chosen by success; only a success closes the screen
	 * on OK, while a failure leaves the fields open for correction and resubmission.
	 */
	private void confirmRegistration (final boolean success, String message)
	{
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
		String title = success == true ? "Registration Successful":"Registration Failed";
		alertDialogBuilder.setTitle(title);
		
		alertDialogBuilder
		.setMessage(message)
		.setPositiveButton("OK",new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog,int id) {
				if (success)
					goBackToLoginScreen();
				dialog.dismiss();
			}
		});

		AlertDialog alertDialog = alertDialogBuilder.create();
		alertDialog.show();
	}
	
	private void goBackToLoginScreen()
	{
		Intent it = new Intent();
		// RESULT_OK with an empty intent tells NewUserProfileActivity that registration is done;
		// it forwards the result and finishes as well.
		setResult(Activity.RESULT_OK, it);
		finish();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The missing customer info was sent: both registration screens close, as after Register.
		if (requestCode == NEW_USER_MISSING_CUSTOMER_INFO && resultCode == Activity.RESULT_OK)
			goBackToLoginScreen();
	}
	
	public class MyRequestReceiver extends BroadcastReceiver
    {
		public MyRequestReceiver() {
		}
		
		@Override
        public void onReceive(Context context, Intent intent)
        {
			String requestType = intent.getStringExtra("requestType");
			String response = intent.getStringExtra("response");
			// Cleared before requestType is checked, so any broadcast with this action re-enables
			// Register, not only the answer to ProfileRegistrationCreate.
			waitForResponse = false;
			
			if (requestType.equalsIgnoreCase("ProfileRegistrationCreate")){
				try {
					// JSONException is thrown when the response is not a JSON object, or when
					// success or message is missing or of the wrong type; each case ends in the
					// generic error alert below.
					JSONObject json = new JSONObject(response);
					boolean success = json.getBoolean("success");
					String message = json.getString("message");
					
					if (success){
						confirmRegistration(true, message);
					}
					else
						confirmRegistration(false, message);
				}catch (JSONException e) {
					S2kUtility.getErrorAlert(NewUserCustomerInfoActivity.this, "Server error, please try again later");
					e.printStackTrace();
				}
			}
        }
    }
}

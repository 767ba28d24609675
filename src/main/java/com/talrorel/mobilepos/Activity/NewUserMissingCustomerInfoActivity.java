/*
 * Optional branch of new-user registration: it collects a name, address and phone number and sends
 * them, with the carried-over userId, password and name, as a ProfileCustomerInfo request to
 * MyWebService. MyRequestReceiver handles the broadcast reply. A success without a message sets
 * RESULT_OK and finishes, which NewUserCustomerInfoActivity turns into closing its own screen.
 * Done sends the request only when all three fields hold non-blank text; otherwise the tap has no
 * visible effect.
 */
package com.talrorel.mobilepos.Activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.talrorel.mobilepos.R;
import com.talrorel.mobilepos.Utility.MyPreferences;
import com.talrorel.mobilepos.Utility.S2kUtility;

import org.json.JSONException;
import org.json.JSONObject;

public class NewUserMissingCustomerInfoActivity extends BaseActivity implements View.OnClickListener
{
	private MyPreferences myPre;
	private String userId;
	private String password;
	private String userName;
	private MyRequestReceiver myReceiver;
	/**
	 * Broadcast action, filled from R.string.serviceResponse before the receiver's filter is
	 * built.
	 */
	private String PROCESS_RESPONSE = "";
	private EditText name;
	private EditText address;
	private EditText phone;
	private Button doneBtn;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_new_user_missing_customer_info);
		getActionBar().setDisplayHomeAsUpEnabled(true);
		myPre = new MyPreferences(this);
		
		PROCESS_RESPONSE = getResources().getString(R.string.serviceResponse);
		IntentFilter intentFilter = new IntentFilter(PROCESS_RESPONSE);
		intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
		myReceiver = new MyRequestReceiver();
		// From API 33 an export flag is required, and RECEIVER_NOT_EXPORTED keeps broadcasts from
		// other apps out; older versions use the two-argument call.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)
			registerReceiver(myReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
		else
			registerReceiver(myReceiver, intentFilter);
		
		// Expects the userId, password and name extras set by NewUserCustomerInfoActivity; they
		// are resent unchanged with the request.
		Bundle extras = getIntent().getExtras();
		userId= extras.getString("userId");
		password= extras.getString("password");
		userName= extras.getString("name");
		
		viewSetup();
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		switch (item.getItemId()) {
		// Up finishes without calling setResult, so the caller's RESULT_OK check fails and it
		// stays open.
		case android.R.id.home:
			finish();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Balances the registerReceiver call in onCreate.
		unregisterReceiver(myReceiver);
	}
	
	private void viewSetup()
	{
		name = (EditText) findViewById(R.id.name);
		address = (EditText) findViewById(R.id.addr);
		phone = (EditText) findViewById(R.id.phone);
		
		doneBtn = (Button) findViewById(R.id.doneBtn);
		doneBtn.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {

		// emptyFieldCheck returns true when a field is blank, so the negation sends only when all
		// three are filled, and no message is shown otherwise.
		if (!emptyFieldCheck())
			sendCustomerInfoRequest();
	}
	
	private boolean emptyFieldCheck()
	{
		// The else-if chain stops at the first blank field; trimming makes whitespace-only text
		// count as blank, so "  " fails.
		boolean isEmpty = false;
		
		if (name.getText().toString().trim().isEmpty())
			isEmpty = true;
		else if (address.getText().toString().trim().isEmpty())
			isEmpty = true;
		else if (phone.getText().toString().trim().isEmpty())
			isEmpty = true;
		
		return isEmpty;
	}
	
	private void sendCustomerInfoRequest()
	{
        // Values go out trimmed, as they were checked; email repeats userId because the first
        // screen's email address serves as the user id.
        Intent it = new Intent(NewUserMissingCustomerInfoActivity.this, MyWebService.class);
        it.putExtra("requestType", "ProfileCustomerInfo");
        it.putExtra("requestURL", myPre.getServiceUrl());
        it.putExtra("sessionId", myPre.getSessionId());
        it.putExtra("userId", userId);
        it.putExtra("password", password);
        it.putExtra("userName", userName);
        it.putExtra("email", userId);
        it.putExtra("accountName", name.getText().toString().trim());
        it.putExtra("accountAddress", address.getText().toString().trim());
        it.putExtra("phone", phone.getText().toString().trim());
        startService(it);
	}
	
	/* Broadcast receiver to get the response from async web requests */
	public class MyRequestReceiver extends BroadcastReceiver
	{
		public MyRequestReceiver() {
		}
		
		@Override
		public void onReceive(Context context, Intent intent)
		{
			String requestType = intent.getStringExtra("requestType");
			String response = intent.getStringExtra("response");
			
			// Broadcasts for other request types share the action and reach this receiver too;
			// they are ignored here.
			if (requestType.equalsIgnoreCase("ProfileCustomerInfo"))
			{
				try {
					JSONObject json = new JSONObject(response);
					// getBoolean throws JSONException if success is absent or not a boolean, which
					// ends in the catch below.
					boolean success = json.getBoolean("success");

					if (success)
					{
						// optString returns "" instead of throwing when message is missing, so a
						// bare {"success":true} closes the screen.
						String message = json.optString("message");
						
						// A success that carries a non-blank message is only shown, and the screen
						// stays open. Only a blank or missing message closes it.
						if (!message.trim().isEmpty())
						{
							AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(NewUserMissingCustomerInfoActivity.this);
							alertDialogBuilder.setMessage(message);
							alertDialogBuilder.setPositiveButton("Ok", null);
							AlertDialog alertDialog = alertDialogBuilder.create();
							alertDialog.show();
						}
						else
							goBackToLoginScreen();
					}
					else
					{
						// A failure reply shows a fixed text rather than the server's message, and
						// the screen stays open for another attempt.
						AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(NewUserMissingCustomerInfoActivity.this);
						alertDialogBuilder.setMessage("Server error, please try again later");
						alertDialogBuilder.setPositiveButton("Ok", null);
						AlertDialog alertDialog = alertDialogBuilder.create();
						alertDialog.show();
					}
				}
				catch (JSONException e) {
					S2kUtility.getErrorAlert(NewUserMissingCustomerInfoActivity.this, "Server error, please try again later");
					e.printStackTrace();
				}
			}
		}
		
		/**
		 * RESULT_OK is the result NewUserCustomerInfoActivity's onActivityResult waits for;
		 * setResult comes before finish so the result is delivered.
		 */
		private void goBackToLoginScreen()
		{
			Intent it = new Intent();
			NewUserMissingCustomerInfoActivity.this.setResult(Activity.RESULT_OK, it);
			NewUserMissingCustomerInfoActivity.this.finish();
		}
	}

}

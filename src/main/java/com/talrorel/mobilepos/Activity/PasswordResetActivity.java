/*
 * Collects a security key and an e-mail address, sends them as a ResetPassword request through
 * MyWebService, and reacts to the broadcast reply. checkBtnClick sets waitForResponse, so repeated
 * taps send one request until the receiver clears the flag. On success a dialog's OK closes the
 * screen; otherwise the server's message or a generic error is shown. The receiver lives from
 * onCreate to onDestroy.
 */
package com.talrorel.mobilepos.Activity;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;

import com.talrorel.mobilepos.R;
import com.talrorel.mobilepos.Utility.MyPreferences;
import com.talrorel.mobilepos.Utility.S2kUtility;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Password reset: sends a ResetPassword request with the security key and the e-mail address
 * through MyWebService and shows the server's answer.
 */
public class PasswordResetActivity extends BaseActivity {

	private MyPreferences myPre;
	private MyRequestReceiver myReceiver;
	private EditText securityKey;
	private EditText email;
	/**
	 * True between sending a request and handling its reply, which blocks a second request in that
	 * time.
	 */
	private boolean waitForResponse = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_password_reset);
		getActionBar().setDisplayHomeAsUpEnabled(true);
		getActionBar().setTitle("Reset Password");

		myPre = new MyPreferences(this);
		securityKey = (EditText) findViewById(R.id.securityKey);
		email = (EditText) findViewById(R.id.email);

		IntentFilter filter = new IntentFilter(getResources().getString(R.string.serviceResponse));
		filter.addCategory(Intent.CATEGORY_DEFAULT);
		myReceiver = new MyRequestReceiver();
		registerReceiver(myReceiver, filter);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(myReceiver);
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
		String key = securityKey.getText().toString().trim();
		String mail = email.getText().toString().trim();
		// Trimmed blank fields or a pending request make the tap do nothing, without a message.
		if (waitForResponse || key.isEmpty() || mail.isEmpty()) {
			return;
		}
		waitForResponse = true;
		Intent intent = new Intent(this, MyWebService.class);
		intent.putExtra("requestType", "ResetPassword");
		intent.putExtra("requestURL", myPre.getServiceUrl());
		intent.putExtra("securityKey", key);
		intent.putExtra("email", mail);
		startService(intent);
	}

	public class MyRequestReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Matches case-insensitively and ignores replies to other request types sharing the
			// same broadcast action.
			if (!"ResetPassword".equalsIgnoreCase(intent.getStringExtra("requestType"))) {
				return;
			}
			// Cleared before parsing, so a malformed reply still lets the user try again.
			waitForResponse = false;
			try {
				JSONObject jsonObj = new JSONObject(intent.getStringExtra("response"));
				// getBoolean and getString throw JSONException when a key is missing, which leads
				// to the generic server error alert below.
				if (jsonObj.getBoolean("success")) {
					new AlertDialog.Builder(PasswordResetActivity.this)
							.setMessage(jsonObj.getString("message"))
							.setPositiveButton("OK", (dialog, id) -> finish())
							.show();
				} else {
					S2kUtility.getErrorAlert(PasswordResetActivity.this, jsonObj.getString("message"));
				}
			} catch (JSONException e) {
				S2kUtility.getErrorAlert(PasswordResetActivity.this, "Server error, please try again later");
			}
		}
	}
}

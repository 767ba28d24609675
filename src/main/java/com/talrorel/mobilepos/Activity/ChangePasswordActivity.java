/*
 * Lets the user change their password and email by starting a background web service with an
 * UpdateAccountInfo request and handling the reply it broadcasts back. onCreate registers an inner
 * receiver for the broadcast action named by the serviceResponse string resource, and onDestroy
 * unregisters it. A submit click validates the form and then starts the service with the session
 * id, old and new passwords and email. The waitForResponse flag blocks further submissions until a
 * broadcast arrives. The receiver parses the JSON code and message, shows a dialog for ERR or ACT
 * codes and closes the screen for any other code.
 */
package com.talrorel.mobilepos.Activity;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.Switch;
import android.widget.TextView;

import com.talrorel.mobilepos.R;
import com.talrorel.mobilepos.Utility.MyPreferences;
import com.talrorel.mobilepos.Utility.S2kUtility;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class ChangePasswordActivity extends BaseActivity implements View.OnClickListener, CompoundButton.OnCheckedChangeListener{

	// User preference
	private MyPreferences myPre;
	
	// Broadcast receiver to receive service call result
	private MyRequestReceiver myReceiver;
	/**
	 * The broadcast action the receiver listens for. It is read from resources in onCreate before
	 * the intent filter is built.
	 */
	private String PROCESS_RESPONSE = "";
	
	// Form to submit for changing password to S2k
	private EditText currentPwd;
	private EditText newPwd;
	private EditText confirmPwd;
	private EditText email;
	
	private Button submitBtn;
	private Switch showTextSwitch;
	private TextView errMsg;

	/**
	 * Set when a request is sent. It is cleared on every broadcast the receiver gets, even one for
	 * another request type.
	 */
	private boolean waitForResponse = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_change_password);
		getActionBar().setDisplayHomeAsUpEnabled(true);
		getActionBar().setTitle("Change User Information");
		
		// Retrieve the user preference
		myPre = new MyPreferences(this);
		
		// Register the receiver for service call back
		PROCESS_RESPONSE = getBaseContext().getResources().getString(R.string.serviceResponse);
		
		IntentFilter filter = new IntentFilter(PROCESS_RESPONSE);
		filter.addCategory(Intent.CATEGORY_DEFAULT);

		myReceiver = new MyRequestReceiver();
		// The receiver stays registered for the activity's whole lifetime and is paired with the
		// unregister call in onDestroy.
		registerReceiver(myReceiver, filter);

		viewSetup();
	}
	
	private void viewSetup() {
		currentPwd = (EditText) findViewById(R.id.currentPwdInput);
		newPwd = (EditText) findViewById(R.id.newPwdInput);
		confirmPwd = (EditText) findViewById(R.id.confirmPwdInput);
		email = (EditText) findViewById(R.id.emailInput);
		submitBtn = (Button) findViewById(R.id.submitBtn);
		showTextSwitch = (Switch) findViewById(R.id.showTextSwitch);
		errMsg = (TextView) findViewById(R.id.errorMsg);

		submitBtn.setOnClickListener(this);
		showTextSwitch.setOnCheckedChangeListener(this);
		// The email field is prefilled from preferences, so an unchanged email is resent with the
		// new password.
		email.setText(myPre.getEmail().trim());
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		unregisterReceiver(myReceiver);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();

		// Menu click
		if (id == android.R.id.home) {

			finish();
			return true;
		}

		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onClick(View v) {
		// Validation runs before the pending-request check, so the error message still updates
		// while a request is outstanding.
		boolean validation = inputValidation();
		if(!waitForResponse && validation) {
			sendChangePasswordRequest();
		}
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// Checked shows all three password fields as plain text, and unchecked masks them again.
		if (isChecked) {
			currentPwd.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
			newPwd.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
			confirmPwd.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
		}
		else {
			currentPwd.setTransformationMethod(PasswordTransformationMethod.getInstance());
			newPwd.setTransformationMethod(PasswordTransformationMethod.getInstance());
			confirmPwd.setTransformationMethod(PasswordTransformationMethod.getInstance());
		}
	}

	private void sendChangePasswordRequest() {
		// The flag is set before the service starts, so a second tap before the reply arrives
		// sends nothing.
		waitForResponse = true;

		// Launch service
		Intent intent = new Intent(this, MyWebService.class);
		intent.putExtra("requestType", "UpdateAccountInfo");
		intent.putExtra("requestURL", myPre.getServiceUrl());
		intent.putExtra("sessionId", myPre.getSessionId());
		intent.putExtra("oldPassword", currentPwd.getText().toString().trim());
		intent.putExtra("newPassword", newPwd.getText().toString().trim());
		intent.putExtra("email", email.getText().toString().trim());

		// The field values were already copied into the intent extras, so the fields can be
		// cleared immediately. The user must retype the passwords after any server error.
		startService(intent);

		// Reset all fields
		currentPwd.setText("");
		newPwd.setText("");
		confirmPwd.setText("");
		errMsg.setText("");
	}

	/**
	 * The empty-field, mismatch, length and same-as-current checks run in order, and only the
	 * first failure sets the message and focus. The special-character check runs after them
	 * regardless and overrides the message. For example, new and confirm both "ab!" with current
	 * "x" pass the chain but fail here with the alphanumerics message.
	 */
	private boolean inputValidation() {
		boolean validated = true;
		boolean hasSpecialChar = false;

		String oldPwd = currentPwd.getText().toString().trim();
		String newPwdText = newPwd.getText().toString().trim();
		String confirmPwdText = confirmPwd.getText().toString().trim();
		String emailText = email.getText().toString().trim();

		if (oldPwd.isEmpty()) {
			validated = false;
			errMsg.setText("Current password field is empty!");
			currentPwd.requestFocus();
		} else if (newPwdText.isEmpty()) {
			validated = false;
			errMsg.setText("New password field is empty!");
			newPwd.requestFocus();
		} else if (confirmPwdText.isEmpty()) {
			validated = false;
			errMsg.setText("Confirm password field is empty!");
			confirmPwd.requestFocus();
		} else if (emailText.isEmpty()) {
			validated = false;
			errMsg.setText("Email field is empty!");
			email.requestFocus();
		} else if (!newPwdText.equals(confirmPwdText)) {
			validated = false;
			errMsg.setText("Confirm password is not match new password!");
			confirmPwd.requestFocus();
		} else if (newPwdText.length() < 3) {
			validated = false;
			errMsg.setText("Minimum length of password is 3!");
			newPwd.requestFocus();
		} else if (newPwdText.equals(oldPwd) && newPwdText.equals(confirmPwdText)) {
			validated = false;
			errMsg.setText("New password is the same with your current one!");
			newPwd.requestFocus();
		}

		// The pattern matches any single character outside ASCII letters and digits, and find()
		// succeeds if one appears anywhere. A space inside the password therefore fails, and an
		// empty password has no match, so the earlier empty-field message is kept.
		String regex = "[^a-zA-Z0-9]";
		Pattern pattern = Pattern.compile(regex);
		Matcher matcher = pattern.matcher(newPwdText);

		// Check if the input contains special characters
		hasSpecialChar = matcher.find();
		if (hasSpecialChar) {
			validated = false;
			errMsg.setText("New password should only contain alphanumerics!");
			newPwd.requestFocus();
		}

		return validated;
	}

	/**
	 * This is an inner class rather than a static one, so it can clear waitForResponse and build
	 * dialogs on the enclosing activity.
	 */
	public class MyRequestReceiver extends BroadcastReceiver {
		

		@Override
		public void onReceive(Context context, Intent intent) {
			String requestType = intent.getStringExtra("requestType");
			String jsonResponse = intent.getStringExtra("response");
			
			// Cleared before the request type is checked, so any reply re-enables submission.
			waitForResponse = false;
			
			// Only UpdateAccountInfo replies are handled, compared case-insensitively; other
			// broadcasts only clear the wait flag.
			if(requestType.equalsIgnoreCase("UpdateAccountInfo")) {
				Log.v("here","response is" +jsonResponse);
				try {
					JSONObject jsonObj = new JSONObject(jsonResponse);
					String code = jsonObj.getString("code");
					String msg = jsonObj.getString("message");

					AlertDialog.Builder builder = new AlertDialog.Builder(ChangePasswordActivity.this);

					// ERR and ACT codes are handled the same way: the server message is shown, OK
					// only dismisses the dialog, and the screen stays open.
					if(code.startsWith("ERR")){
						builder.setMessage(msg);

						builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
							}
						});

						AlertDialog dialog = builder.create();
						dialog.show();
					} else if(code.startsWith("ACT")){
						builder.setMessage(msg);

						builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
							}
						});

						AlertDialog dialog = builder.create();
						dialog.show();
					} else {
						// Any code not starting with ERR or ACT is treated as success and closes
						// the screen without a message.
						finish();
					}
					
				} catch (JSONException e) {
					// Malformed JSON, or a missing code or message key, ends up here with a
					// generic server error alert.
					S2kUtility.getErrorAlert(ChangePasswordActivity.this, "Server error, please try again later");
					e.printStackTrace();
				}
			}
		}
		
	}
	
}

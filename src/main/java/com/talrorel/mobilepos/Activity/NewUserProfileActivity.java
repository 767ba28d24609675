/*
 * First step of new-user registration: it validates an email, a name and a matching password pair,
 * then sends the trimmed email to MyWebService as a ProfileRegistration request. A successful
 * broadcast reply opens NewUserCustomerInfoActivity with the email as userId plus the password and
 * name, and a failure shows the server's message. When the later screens finish with RESULT_OK,
 * onActivityResult forwards that result and closes this screen, so the registration chain unwinds
 * to its caller. The show-password box toggles masking on both password fields, and
 * waitForResponse blocks repeat Next taps while a request is outstanding.
 */
package com.talrorel.mobilepos.Activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.talrorel.mobilepos.R;
import com.talrorel.mobilepos.Utility.MyPreferences;
import com.talrorel.mobilepos.Utility.S2kUtility;

import org.json.JSONException;
import org.json.JSONObject;

public class NewUserProfileActivity extends BaseActivity implements TextWatcher
{
	private static String LOG_TAG = "NewUserProfileActivity";
	
	private EditText email;
	private EditText name;
	private EditText password;
	private EditText confirmPassword;
	private CheckBox showPassword;
	private TextView errorMsg;
	private MyRequestReceiver myReceiver;
	private String PROCESS_RESPONSE = "";

	/**
	 * Lengths are counted on trimmed text; the error texts in isValidName and isValidPassword
	 * repeat 3 and 8 literally, so they must change together with these values.
	 */
	private static int	MINIMUM_USERNAME_LEN = 3;
	private static int	MINIMUM_PASSWORD_LEN = 8;
	/**
	 * Request code checked in onActivityResult; NewUserCustomerInfoActivity uses the same value
	 * for its own child, which is fine because request codes only need to be distinct within each
	 * calling activity.
	 */
	private static int	NEW_USER_CUSTOMER_INFO =1;
	private MyPreferences myPre;
	/**
	 * Set when the request starts and cleared by any broadcast; Next taps in between still
	 * validate but send nothing.
	 */
	private boolean waitForResponse =false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_new_user_profile);
		getActionBar().setDisplayHomeAsUpEnabled(true);
		
		PROCESS_RESPONSE = getResources().getString(R.string.serviceResponse);
		IntentFilter intentFilter = new IntentFilter(PROCESS_RESPONSE);
		intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
		myReceiver = new MyRequestReceiver();
		// From API 33 an export flag is required, and RECEIVER_NOT_EXPORTED admits only this app's
		// broadcasts; older versions use the two-argument call.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)
			registerReceiver(myReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
		else
			registerReceiver(myReceiver, intentFilter);
		
		myPre = new MyPreferences(this);
		
		viewSetup();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(myReceiver);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		switch (item.getItemId()) {
		case android.R.id.home:
			finish();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	private void viewSetup() {
		email = (EditText) findViewById(R.id.email);
		name = (EditText) findViewById(R.id.name);
		password = (EditText) findViewById(R.id.password);
		confirmPassword = (EditText) findViewById(R.id.confirmPassword);
		showPassword = (CheckBox)findViewById(R.id.showPassword);
	
		// Editing any of the four fields hides a shown error through afterTextChanged.
		email.addTextChangedListener(this);
		name.addTextChangedListener(this);
		password.addTextChangedListener(this);
		confirmPassword.addTextChangedListener(this);
		
		errorMsg = (TextView)findViewById(R.id.errorMsg);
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

	@Override
	public void afterTextChanged(Editable s) {
		errorMsg.setText("");
		errorMsg.setVisibility(View.INVISIBLE);
	}

	/**
	 * Handles both the Next button and the show-password checkbox, dispatched on the clicked
	 * view's id.
	 */
	public void checkButtonClick(View v) {
		
		switch (v.getId()) {
		case R.id.nextBtn:
		{
			// Checks run email, then name, then password, and stop at the first failure, which has
			// already set errorMsg and focus; a valid email with name "Al" shows the 3-character
			// message and never checks the passwords.
			if (isValidEmail() && isValidName() && isValidPassword())
			{
				errorMsg.setVisibility(View.INVISIBLE);
				if (!waitForResponse)
				{
				sendCheckUserExistRequest();
				}
			}
			else
				errorMsg.setVisibility(View.VISIBLE);
		}
		break;
		case R.id.showPassword:
		{
			if (showPassword.isChecked())
            {
                // HideReturnsTransformationMethod shows the characters in clear and
                // PasswordTransformationMethod masks them again; both fields always switch
                // together.
                password.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                confirmPassword.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
            } else 
            {
                password.setTransformationMethod(PasswordTransformationMethod.getInstance());
                confirmPassword.setTransformationMethod(PasswordTransformationMethod.getInstance());
            }
		}
		break;
		}
	}
	
	private void sendCheckUserExistRequest()
	{
		Intent it = new Intent(NewUserProfileActivity.this, MyWebService.class);
        // Only the trimmed email goes with this request; name and password stay on screen until
        // the next step.
        it.putExtra("requestType", "ProfileRegistration");
        it.putExtra("requestURL", myPre.getServiceUrl());
        it.putExtra("sessionId", myPre.getSessionId());
        it.putExtra("userId", email.getText().toString().trim());
        startService(it);
        waitForResponse = true;
	}
	
	private boolean isValidEmail()
	{
		String emailS = email.getText().toString().trim();
		
		if(emailS.isEmpty())
		{
			errorMsg.setText("Email must be filled out!");
			email.requestFocus();
			return false;
		}
		
		// Format checking is left to S2kUtility's Email pattern; an empty string is already
		// rejected above with its own message.
		if (!S2kUtility.isValidFieldPattern(emailS, S2kUtility.FieldType.Email))
		{
			errorMsg.setText("Email is not valid!");
			email.requestFocus();
			return false;
		}
		
		return true;
	}
	
	private boolean isValidName()
	{
		String nameS = name.getText().toString().trim();
		
		// A trimmed name of 1 or 2 characters, such as " Al " becoming "Al", fails the length
		// test; isEmpty only decides which message appears.
		if(nameS.isEmpty() || nameS.length() < MINIMUM_USERNAME_LEN)
		{
			name.requestFocus();
			errorMsg.setText(nameS.isEmpty() ? "Name must be filled out!" :
				"Name needs minimum 3 characters");
			return false;
		}
		
		return true;
	}
	
	private boolean isValidPassword()
	{
		String passwordS = password.getText().toString().trim();
		String confirmPasswordS = confirmPassword.getText().toString().trim();
		
		// Checks run blanks first (password before confirmation), then mismatch, then length:
		// "abc1234" typed twice matches but fails on 7 < 8, while "abc12345" against "abc12346"
		// reports a mismatch.
		if(passwordS.isEmpty() || confirmPasswordS.isEmpty())
		{
			if (passwordS.isEmpty())
			{
				password.requestFocus();
				errorMsg.setText("Password must be filled out!");
			}
			else
			{
				confirmPassword.requestFocus();
				errorMsg.setText("Confirm password must be filled out!");
			}
			return false;
		}
		else if (!passwordS.equals(confirmPasswordS))
		{
			confirmPassword.requestFocus();
			errorMsg.setText("Password and confirmation password do not match!");
			return false;
		}
		else if (passwordS.length() < MINIMUM_PASSWORD_LEN)
		{
			password.requestFocus();
			errorMsg.setText("Password needs minimum 8 characters!");
			return false;
		}
		
		return true;
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == NEW_USER_CUSTOMER_INFO && resultCode == RESULT_OK)
		{
			// Forwards the child's RESULT_OK and its intent to this screen's caller and finishes,
			// so all registration screens close together.
			setResult(Activity.RESULT_OK, data);
			finish();
		}
	}
	
	private void gotoNewUserCustomerInfoActivity()
	{
		Intent it = new Intent(NewUserProfileActivity.this, NewUserCustomerInfoActivity.class);
		it.putExtra("userId", email.getText().toString().trim());
		// The password passed on is trimmed, the same text validation checked, and the later
		// screens resend it in their requests.
		it.putExtra("password", password.getText().toString().trim());
		it.putExtra("name", name.getText().toString().trim());
		startActivityForResult(it, NEW_USER_CUSTOMER_INFO);
		// Slide animations replace the default transition for this forward step.
		overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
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
			// Cleared before the requestType check, so any broadcast with this action re-enables
			// Next.
			waitForResponse = false;
			
			if (requestType.equalsIgnoreCase("ProfileRegistration")){
				try {
					Log.v(LOG_TAG, requestType + " res " + response);
					JSONObject json = new JSONObject(response);
					// A non-JSON response, or a missing or non-boolean success, throws
					// JSONException and shows the generic alert; message is read only on failure,
					// so a success reply need not carry one.
					boolean success = json.getBoolean("success");
					if (success){
						gotoNewUserCustomerInfoActivity();
					}
					else
					{
						String message = json.getString("message");
						S2kUtility.getErrorAlert(NewUserProfileActivity.this, message);
					}
				}catch (JSONException e) {
					S2kUtility.getErrorAlert(NewUserProfileActivity.this, "Server error, please try again later");
					e.printStackTrace();
				}
			}
		}
	}
}

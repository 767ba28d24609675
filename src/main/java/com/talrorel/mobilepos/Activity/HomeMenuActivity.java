package com.talrorel.mobilepos.Activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.talrorel.mobilepos.R;
import com.talrorel.mobilepos.Utility.MyPreferences;
import com.talrorel.mobilepos.Utility.S2kUtility;

/**
 * The home menu that LoginActivity opens after a login: one entry for each top-level screen,
 * and log out.
 */
public class HomeMenuActivity extends BaseActivity {

	private MyPreferences myPre;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_home_menu);
		myPre = new MyPreferences(this);
		findViewById(R.id.quickReturnsBtn).setVisibility(myPre.getAppPreference().getAllowQuickReturns() ? View.VISIBLE : View.GONE);
	}

	public void checkBtnClick(View v) {
		switch (v.getId()) {
			case R.id.changePasswordBtn:
				openScreen(new Intent(this, ChangePasswordActivity.class));
				break;
			case R.id.contactsBtn:
				if (myPre.getAccount() == null) {
					S2kUtility.getErrorAlert(this, "Choose an account first.");
				} else {
					openScreen(new Intent(this, ContactActivity.class));
				}
				break;
			case R.id.quickReturnsBtn:
				openAccountScreen(new Intent(this, QuickReturnsActivity.class).putExtra("forReturns", true));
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

	private void openScreen(Intent intent) {
		startActivityForResult(intent, 1);
		overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
	}
}

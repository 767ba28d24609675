/*
 * Runs the sign-in screen. It sends login and app-version requests to MyWebService as Intents and
 * gets the replies through MyRequestReceiver, which is registered in onCreate for the
 * serviceResponse action and removed in onDestroy. A successful login stores the session, profile,
 * preferences and a salted password hash in MyPreferences, asks for master data and opens
 * HomeMenuActivity through startPOS. When the service answers "error", the same user can still get
 * in offline by matching the stored hash. The waitForResponse flag blocks button actions and
 * version checks while a login or version request is pending, and any reply clears it. A version
 * reply that requires an upgrade offers a dialog that downloads the package with DownloadManager
 * and opens the installer when the download finishes.
 */
package com.talrorel.mobilepos.Activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.Settings;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import com.google.gson.Gson;
import com.talrorel.mobilepos.Object.AppPreference;
import com.talrorel.mobilepos.Object.AppVersionInfo;
import com.talrorel.mobilepos.Object.UserProfile;
import com.talrorel.mobilepos.R;
import com.talrorel.mobilepos.Utility.MyPreferences;
import com.talrorel.mobilepos.Utility.S2kUtility;

import java.io.File;
import java.security.GeneralSecurityException;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends BaseActivity {
	private static final String LOG_TAG = "LoginActivity";
	/**
	 * Request code for requestDangerousPermissions; the codes below tag the startActivityForResult
	 * calls so onActivityResult can tell the returns apart.
	 */
	private static final int REQUEST_DANGEROUS_PERMISSIONS = 1002;
	private static final int HOME_ACTIVITY = 1;
	private static final int NEW_USER_PROFILE_ACTIVITY = 2;
	private static final int HTTP_ERROR = 3;
	private static final int EMAIL_REGISTER_ACTIVITY = 4;
	/**
	 * Put in front of the password text before hashing in passwordHash, so the stored hash depends
	 * on this value as well as on the salt.
	 */
	private static final String secretKey = "YOUR_SECRET_KEY";

	/**
	 * Both URLs come from string resources in onCreate; the one chosen is saved in MyPreferences,
	 * and every request reads it from there rather than from these fields.
	 */
	private String serviceUrl;
	private String demoUrl;
	private String androidId;
	private String currentVersionString = "";

	private EditText userId;
	private EditText password;

	private ProgressBar progressBar;
	private TextView version;
	private MyRequestReceiver myReceiver;

	private MyPreferences myPre;
	private DateFormat df;
	private Button createAccountBtn;
	private TextView resetPassword;

	/**
	 * Broadcast action that MyRequestReceiver listens for, read from the serviceResponse string
	 * resource in onCreate.
	 */
	private String PROCESS_RESPONSE = "";
	private DownloadManager downloadManager;
	private long downloadReference;

	// set while a web service request is pending
	private boolean waitForResponse = false;
	/**
	 * True between onPause and onResume; a version reply that arrives then is dropped, so no
	 * upgrade dialog opens over a paused screen.
	 */
	private boolean isStopped = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);

		// Must run before the version text is set below, because it binds the version field.
		viewSetup();

		@SuppressLint("HardwareIds") String deviceId = Settings.Secure.getString(getContentResolver(),
			Settings.Secure.ANDROID_ID);
		// Sent as deviceId with every login request.
		androidId = deviceId;

		serviceUrl = getResources().getString(R.string.serviceURL);
		demoUrl = getResources().getString(R.string.demoURL);

		myPre = new MyPreferences(this);

		df = new SimpleDateFormat("yyyyMMdd", Locale.getDefault());

		// set app version string
		try {
			String versionName = getPackageManager()
					.getPackageInfo(getPackageName(), 0)
					.versionName;
			version.setText("Version " + versionName);

		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		// a session being resumed keeps the URL it logged in to (demo or production)
		if (myPre.getSessionId().trim().isEmpty() || myPre.isLoggedOut()) {
			myPre.setServiceUrl(serviceUrl);
		}

		PROCESS_RESPONSE = getBaseContext().getResources().getString(R.string.serviceResponse);

		// Registered here and unregistered only in onDestroy, so replies are still delivered while
		// the POS screen started below is on top.
		IntentFilter intentFilter = new IntentFilter(PROCESS_RESPONSE);
		intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
		myReceiver = new MyRequestReceiver();
		registerReceiver(myReceiver, intentFilter);

		String mySessionId = myPre.getSessionId();
		Log.v(LOG_TAG, "sessionId = " + mySessionId + " logout " + myPre.isLoggedOut());
		// Runtime permission prompts exist only from Android 6.0 (API 23) on; earlier versions
		// grant these permissions at install.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			// request for permission
			requestDangerousPermissions();
		}

		// an existing session that was not logged out goes straight to POS
		if (!mySessionId.trim().isEmpty() && !myPre.isLoggedOut()) {
			// login
			startPOS();
			return;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		isStopped = false;
		userId.requestFocus();
		// check for an app upgrade at most once a day
		if (!waitForResponse) {
			String lastCheckedDate = myPre.getAppVersionCheckDate();
			try {
				// Formatting now and parsing it back gives today's midnight, so only the calendar
				// day counts. A date saved yesterday is before it and sends a request; one saved
				// today is equal and does not. A stored value that fails to parse goes to the
				// catch below.
				if (df.parse(lastCheckedDate).before(df.parse(df.format(Calendar.getInstance().getTime())))) {
					// need to check app version
					sendCheckAppVersionRequest();
					Log.v(LOG_TAG, "App version checked at " + lastCheckedDate + " need to send request");
				} else {
					Log.v(LOG_TAG,"App version checked at " + lastCheckedDate + " no need to send request");
				}
			} catch (ParseException e) {
				// not checked before
				sendCheckAppVersionRequest();
				Log.v(LOG_TAG, "App version not checked, need to send request");
			}
		}

		// The reset-password link shows only once startPOS has marked a user as authenticated on
		// this device.
		if (!myPre.isUserAuthenticated()) {
			resetPassword.setVisibility(View.INVISIBLE);
		} else {
			resetPassword.setVisibility(View.VISIBLE);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		isStopped = true;
	}
	@Override
	protected void onDestroy() {
		unregisterReceiver(myReceiver);
		super.onDestroy();
	}

	private void viewSetup() {
		userId = (EditText) findViewById(R.id.userId);
		password = (EditText) findViewById(R.id.password);
		progressBar = (ProgressBar) findViewById(R.id.progressBar);
		progressBar.setVisibility(View.INVISIBLE);
		version = (TextView) findViewById(R.id.version);

		createAccountBtn = (Button) findViewById(R.id.createAccountBtn);
		createAccountBtn.setVisibility(View.INVISIBLE);

		resetPassword = (TextView) findViewById(R.id.resetPassword);
		resetPassword.setVisibility(View.INVISIBLE);
	}

	public void checkBtnClick(View view) {
		// Any tap is ignored while a login or version request is pending.
		if (waitForResponse) return;
		Intent intent;
		switch (view.getId()) {
		case R.id.loginBtn:
			String id = userId.getText().toString().trim();
			String pwd =	password.getText().toString().trim();
			// An id or password that is empty after trimming sends nothing.
			if (id.isEmpty() || pwd.isEmpty()) {
				break;
			}
			// This one user id logs in against demoUrl and any other id against serviceUrl; the
			// choice is saved so later requests and a resumed session use the same server.
			if (id.equalsIgnoreCase("299988")) {
				myPre.setServiceUrl(demoUrl);
			} else {
				myPre.setServiceUrl(serviceUrl);
			}
			sendLoginRequest(id, pwd);
			break;
		case R.id.createAccountBtn:
			intent = new Intent(this, NewUserProfileActivity.class);
			startActivityForResult(intent, NEW_USER_PROFILE_ACTIVITY);
			overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
			break;
		case R.id.resetPassword:
			intent = new Intent(this, PasswordResetActivity.class);
			// Shares the new-profile request code, and onActivityResult does nothing for it.
			startActivityForResult(intent, NEW_USER_PROFILE_ACTIVITY);
			break;
		case R.id.registerBtn:
			goToEmailRegistrationActivity();
			break;
		}
	}
	
	private void goToEmailRegistrationActivity() {
		Intent intent = new Intent(this, EmailRegistrationActivity.class);
		startActivityForResult(intent, EMAIL_REGISTER_ACTIVITY);		
	}
	
	private void sendLoginRequest(String id, String pwd) {
		Intent intent = new Intent(this, MyWebService.class);
		intent.putExtra("requestType", "Login");
		intent.putExtra("requestURL", myPre.getServiceUrl());
		intent.putExtra("userId", id);
		intent.putExtra("password", pwd);
		intent.putExtra("deviceId", androidId.trim());
		intent.putExtra("appType", getResources().getString(R.string.appType));
		intent.putExtra("osType", "Android");
		intent.putExtra("appVersion", "4.2.3");
		startService(intent);
		// Cleared only when MyRequestReceiver gets a reply; until then the progress bar shows and
		// taps and version checks are skipped.
		waitForResponse = true;
		progressBar.setVisibility(View.VISIBLE);
	}
	
	/**
	 * Does not set waitForResponse, and onReceive has no branch for the GetMasterData request
	 * type.
	 */
	private void sendSyncMasterDataRequest() {
		Intent intent = new Intent(this, MyWebService.class);
		intent.putExtra("requestType", "GetMasterData");
		intent.putExtra("requestURL", myPre.getServiceUrl());
		intent.putExtra("sessionId", myPre.getSessionId());
		startService(intent);
	}

	/**
	 * The check date is saved as soon as the request starts, so a failed or ignored reply still
	 * waits until the next day. The version code goes out as buildNo, and versionName is kept for
	 * the upgrade dialog text.
	 */
	private void sendCheckAppVersionRequest() {
		Intent intent = new Intent(this, MyWebService.class);
		intent.putExtra("requestType", "CheckAppVersion");
		intent.putExtra("requestURL", myPre.getServiceUrl());
		intent.putExtra("sessionId", myPre.getSessionId());
		intent.putExtra("appType", getResources().getString(R.string.appType));
		try {
			PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
			currentVersionString = pInfo.versionName;
			intent.putExtra("buildNo", pInfo.versionCode + "");
			startService(intent);
			waitForResponse = true;
			myPre.setAppVersionCheckDate(df.format(Calendar.getInstance().getTime()));
		} catch (PackageManager.NameNotFoundException e) {
			Log.e(LOG_TAG, "VERSION CODE NOT FOUND");
			e.printStackTrace();
		}

	}
	
	private void serviceUnknownErrorAlert(String exMsg) {
		String msg = "Authentication failed, unknown web service error " + exMsg + " please contact Example Support.";
		S2kUtility.getErrorAlert(LoginActivity.this, msg);
	}

	private void gotoHTTPErrorActivity(String jsonStr) {
		Intent intent = new Intent(this, HTTPErrorActivity.class);
		Bundle bundle = new Bundle();
		bundle.putString("errorJson", jsonStr);
		intent.putExtras(bundle);
		startActivityForResult(intent, HTTP_ERROR);
		overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
	}
	
	/**
	 * The stored form of a password: "salt:hash", the hash being PBKDF2 of the key and password
	 * with that salt, in hex. A null salt makes a new random one; offline login passes the stored one.
	 */
	private String passwordHash(String text, String salt) {
		try {
			// A null salt means a new hash for storing; offline login passes the salt cut from the
			// stored value instead.
			if (salt == null) {
				salt = UUID.randomUUID().toString();
			}
			String fullStr = secretKey + text.trim();
			// 100000 PBKDF2 iterations producing a 256-bit key, that is 32 bytes.
			PBEKeySpec spec = new PBEKeySpec(fullStr.toCharArray(), salt.getBytes(), 100000, 256);

	        byte byteData[] = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA1").generateSecret(spec).getEncoded();

	        // convert the bytes to hex, two digits a byte
	        StringBuffer sb = new StringBuffer(salt + ":");
	        for (int i = 0; i < byteData.length; i++) {
	         // The & 0xff turns a signed byte into 0 to 255 so %02x prints two digits: byte -1
	         // becomes ff and 5 becomes 05. So 32 bytes give 64 hex characters after "salt:".
	         sb.append(String.format("%02x", byteData[i] & 0xff));
	        }
	        return sb.toString();
		} catch (GeneralSecurityException | IllegalArgumentException e) {
			e.printStackTrace();
		}
		// Reached only when hashing threw; callers then store or compare this empty string.
		return "";
	}

	private void failedLogin(String msg) {
		Toast toast = Toast.makeText(getBaseContext(), msg, Toast.LENGTH_LONG);
		toast.setGravity(Gravity.TOP | Gravity.LEFT, 650, 380);
		toast.show();
	}

	/**
	 * Handles every reply broadcast from MyWebService. It branches on the requestType extra and
	 * reads the body from the response extra.
	 */
	public class MyRequestReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {

			String response;
			String requestType = intent.getStringExtra("requestType");

			response = intent.getStringExtra("response");
			// Any reply clears the flag, whatever its request type.
			waitForResponse = false; // has received response, so not waiting now
			if (requestType.trim().equalsIgnoreCase("Login")) {
				progressBar.setVisibility(View.INVISIBLE);
				// Read before parsing, because the offline path in the catch compares the typed id
				// to it.
				String savedUserId = myPre.getPreviousUserId().trim();
				try {
					Gson gson = new Gson();
					JSONObject mainObject = new JSONObject(response);
					Boolean loginSuccess = mainObject.getBoolean("success");
					if (loginSuccess) {
						Log.v(LOG_TAG, "Successful Login");
						String sessionId = mainObject.getString("sessionId");
						UserProfile userProfile = gson.fromJson(mainObject
														.getString("userInfo"),
														UserProfile.class);
						AppPreference appPreference = gson.fromJson(mainObject
										.getString("appPreferences"),
										AppPreference.class);
						myPre.setSessionId(sessionId);
						myPre.setLoggedOut(false);
						myPre.setAppPreference(appPreference);
						// setUserInfo will return true if new userId is different from the previous one
						boolean newAuthenticatedUser = myPre.setUserInfo(userProfile);
						// save using password entered to compare for offline login
						myPre.setPassword(passwordHash(password.getText().toString(), null));
						createDatabase();
						// createDatabase runs first. Only a user different from the previous one
						// has the databases cleared, and that happens before master data is
						// requested and POS opens.
						if (newAuthenticatedUser) {
							clearDatabases();
						}
						sendSyncMasterDataRequest();
						startPOS();
					} else { // not success
						// A non-null errorMessage goes to HTTPErrorActivity as its errorJson
						// extra. Otherwise "message" is shown in an alert; if that key is absent,
						// getString throws and the catch below reports an unknown error.
						if (!mainObject.isNull("errorMessage")) {
							String errorMessage = mainObject.getString("errorMessage");
							gotoHTTPErrorActivity(errorMessage);
						} else {
							String errorMessage = mainObject.getString("message");
							if (errorMessage != null) {
								S2kUtility.getErrorAlert(LoginActivity.this, errorMessage);
							}
						}
					}
				} catch (JSONException e) {
					// A reply that is not JSON but the literal "error" means the service gave no
					// answer, so login falls back to the credentials stored at the last online
					// login.
					if (response.trim().equals("error")) {
						// network or service error so need to compare with user
						// name and password before for login to be successful
						if (userId.getText().toString().trim()
								.equals(savedUserId)) {
							// compare with the stored password hash
							String storedPassword = myPre.getPassword();
							// The stored value is "salt:hash", so the typed password is hashed
							// again with the part before the colon; the two strings match only if
							// the same password was used.
							if (passwordHash(password.getText().toString(), storedPassword.split(":")[0]).equals(storedPassword)) {
								// login already has user profile, just need to compare the password
								// so go ahead to POS as though it has previously logged in successfully
								startPOS();
							} else { // login fail
								failedLogin("Unsuccessful login, network connection failed.");
							}
						} else {
							// A different user id has no stored hash to check offline, so this is
							// reported as an unknown error.
							serviceUnknownErrorAlert(e.getMessage());
						}
					} else {
						serviceUnknownErrorAlert(e.getMessage());
					}
					e.printStackTrace();
				}
			} else if (requestType.trim().equalsIgnoreCase("CheckAppVersion")) {
				// Dropped while paused; the check date was already saved, so the next check comes
				// the next day.
				if (!isStopped) {
					try {
						Gson gson = new Gson();
						JSONObject mainObject = new JSONObject(response);
						Boolean checkVersionSuccess = mainObject.getBoolean("success");

						if (checkVersionSuccess) {
							final AppVersionInfo versionInfo = gson.fromJson(mainObject
											.getString("versionInfo"),
									AppVersionInfo.class);
							// Required updates get the dialog, and Cancel stores the offered
							// version in MyPreferences. A reply with no update required stores
							// null there instead.
							if (versionInfo.getUpdateRequired()) {
								AlertDialog.Builder builder = new AlertDialog.Builder(LoginActivity.this);
								builder.setTitle("App Upgrade");
								String msg = "Your current app version is " + currentVersionString + "\nClick OK to latest version " + versionInfo.getAppVersion() + " or Cancel to update later.";
								builder.setMessage(msg)
										.setPositiveButton("OK", new DialogInterface.OnClickListener() {
											public void onClick(DialogInterface dialog, int id) {
												upgradeApp(versionInfo);
											}
										})
										.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
											public void onClick(DialogInterface dialog, int id) {
												myPre.setAppVersionInfo(versionInfo);
											}
										});
								// Create the AlertDialog object and show it
								AlertDialog versionUpdateAlert = builder.create();
								versionUpdateAlert.show();

							} else {
								myPre.setAppVersionInfo(null);
							}
						} else {
							Log.v(LOG_TAG, "CheckAppVersion Failed");
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		}
	}

	private void upgradeApp(AppVersionInfo versionInfo) {
		// Does nothing without a download URL.
		if (versionInfo != null && !versionInfo.getURL().isEmpty()) {
			try {
				final String APK_NAME = getResources().getString(R.string.apkName);
				final String APK_NAME_SUFFIX = getResources().getString(R.string.apkNameSuffix);

				// clear directory for downloading
				File apkStorage = new File(getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), "");
				// Emptying the app's downloads folder first leaves only the new package under the
				// name the install step rebuilds.
				S2kUtility.deleteAllFiles(apkStorage);

				Log.v(LOG_TAG, "upgradeApp " + versionInfo.getURL());
				String appUrl = versionInfo.getURL();
				Log.v(LOG_TAG, "DOWNLOAD URL " + appUrl);

				downloadManager = (DownloadManager) getSystemService(DOWNLOAD_SERVICE);
				Uri uri = Uri.parse(appUrl);
				DownloadManager.Request request = new DownloadManager.Request(uri);
				// Downloads only over Wi-Fi and never while roaming.
				request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI);
				request.setAllowedOverRoaming(false);
				request.setTitle("App Download");
				request.setDestinationInExternalFilesDir(LoginActivity.this, Environment.DIRECTORY_DOWNLOADS, APK_NAME + APK_NAME_SUFFIX);

				request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
				downloadReference = downloadManager.enqueue(request);
				// Unregisters itself on the first download-complete broadcast it gets, then opens
				// the installer for the file named from the same APK_NAME and suffix.
				BroadcastReceiver onComplete = new BroadcastReceiver() {
					public void onReceive(Context ctxt, Intent intent) {
						if (intent.getAction().equalsIgnoreCase(DownloadManager.ACTION_DOWNLOAD_COMPLETE)) {
							unregisterReceiver(this);
							installDownloadedApk(APK_NAME, APK_NAME_SUFFIX);
							return;
						}
					}
				};
				registerReceiver(onComplete,
						new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
			} catch (Exception e) {
				S2kUtility.getErrorAlert(LoginActivity.this, "The app update could not be downloaded, please try again later.");
				e.printStackTrace();
			}
		}
	}

	private void installDownloadedApk(String fileName, String nameSuffix) {
		File apkFileToInstall = new File(getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), "/" + fileName + nameSuffix);

		Uri apkUri;
		// Before Android 7.0 a file Uri can go to the installer. From 7.0 on it must be a content
		// Uri from the FileProvider with this authority, which the installer can read because of
		// FLAG_GRANT_READ_URI_PERMISSION below.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
			apkUri = Uri.fromFile(apkFileToInstall);
		} else {
			apkUri = FileProvider.getUriForFile(LoginActivity.this, "com.talrorel.mobilePOSKentucky.fileprovider", apkFileToInstall);
		}
		if (apkUri == null) return;
		Log.v(LOG_TAG, "old way file path " + Uri.fromFile(apkFileToInstall).toString());
		Log.v(LOG_TAG, "file path " + apkUri.toString());
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
		intent.setDataAndType(apkUri, "application/vnd.android.package-archive");
		startActivity(intent);
	}

	private void startPOS() {
		// Both flags are set before HomeMenuActivity opens; onResume later uses
		// isUserAuthenticated to show the reset-password link.
		myPre.setFromLoginFlag(true);
		myPre.setUserAuthenticated(true);
		Intent intent = new Intent(this, HomeMenuActivity.class);
		startActivityForResult(intent, HOME_ACTIVITY);
		overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);

	}

	/**
	 * Collects only the permissions not yet granted and asks for them in a single request; if both
	 * are already granted, no prompt appears.
	 */
	private void requestDangerousPermissions() {
		List<String> requestPermissions = new ArrayList<>();

		// check camera and external storage
		if (ContextCompat.checkSelfPermission(LoginActivity.this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
			requestPermissions.add(Manifest.permission.CAMERA);
		}

		if (ContextCompat.checkSelfPermission(LoginActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
			requestPermissions.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
		}

		if (requestPermissions.size() > 0) {
			ActivityCompat.requestPermissions(LoginActivity.this, requestPermissions.toArray(new String[0]), REQUEST_DANGEROUS_PERMISSIONS);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case HOME_ACTIVITY:
			// Returning from the POS screen clears both fields so the next sign-in starts empty.
			userId.setText("");
			password.setText("");
			break;
		case NEW_USER_PROFILE_ACTIVITY:
			break;
		}
	}

	private void clearDatabases() {
		// nothing to do for now
	}

	private void createDatabase() {
		// nothing to do for now
	}
}

package com.talrorel.mobilepos.Activity;

import android.os.Bundle;
import android.view.MenuItem;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.talrorel.mobilepos.Object.ErrorMessage;
import com.talrorel.mobilepos.R;

/**
 * Shows a web-service error. The caller passes the JSON text of the error ({code, description})
 * as the extra "errorJson".
 */
public class HTTPErrorActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_http_error);
		getActionBar().setDisplayHomeAsUpEnabled(true);
		getActionBar().setTitle("Web Service Error");

		String errorJson = getIntent().getStringExtra("errorJson");
		ErrorMessage error;
		try {
			error = new Gson().fromJson(errorJson, ErrorMessage.class);
		} catch (JsonSyntaxException e) {
			error = null;
		}
		if (error == null) {
			error = new ErrorMessage();
			error.setDescription(errorJson == null ? "" : errorJson);
		}
		((TextView) findViewById(R.id.errorCode)).setText(error.getCode());
		((TextView) findViewById(R.id.errorDescription)).setText(error.getDescription());
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			finish();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
}

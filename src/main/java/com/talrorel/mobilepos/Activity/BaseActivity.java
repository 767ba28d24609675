package com.talrorel.mobilepos.Activity;

import android.app.Activity;
import android.os.Bundle;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.talrorel.mobilepos.R;

/**
 * Common superclass of the app's screens. The screens use the framework Activity API only,
 * including the framework action bar (getActionBar()). The first screen started sets up the
 * image loader for every screen that shows item images; a missing image shows no_image.
 */
public class BaseActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (!ImageLoader.getInstance().isInited()) {
			DisplayImageOptions options = new DisplayImageOptions.Builder()
					.showImageOnLoading(R.drawable.no_image)
					.showImageForEmptyUri(R.drawable.no_image)
					.showImageOnFail(R.drawable.no_image)
					.cacheInMemory(true)
					.build();
			ImageLoader.getInstance().init(new ImageLoaderConfiguration.Builder(getApplicationContext())
					.defaultDisplayImageOptions(options).build());
		}
	}
}

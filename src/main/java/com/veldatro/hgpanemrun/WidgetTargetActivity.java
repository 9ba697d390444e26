package com.veldatro.hgpanemrun;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * Started by a tapped "More Games" widget entry: opens the store address that the entry carries as
 * its data (amzn://apps/android?p=bundle identifier), then finishes.
 */
public class WidgetTargetActivity extends Activity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		startActivity(new Intent(Intent.ACTION_VIEW, getIntent().getData()));
		finish();
	}
}

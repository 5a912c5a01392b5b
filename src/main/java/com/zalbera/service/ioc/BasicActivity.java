/*
 * Base activity that passes itself to ViewInjectUtil.inject right after the platform's onCreate
 * completes.
 */
package com.zalbera.service.ioc;

import android.app.Activity;
import android.os.Bundle;

public class BasicActivity extends Activity {
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ViewInjectUtil.inject(this);
	}
}

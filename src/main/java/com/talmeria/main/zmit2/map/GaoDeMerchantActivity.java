/*
 * Empty activity: onCreate only calls the superclass and sets no layout or views.
 */
package com.talmeria.main.zmit2.map;

import android.app.Activity;
import android.os.Bundle;

public class GaoDeMerchantActivity extends Activity{

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
}

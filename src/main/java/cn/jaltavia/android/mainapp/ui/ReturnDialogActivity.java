/*
 * Finishes as soon as it is created, so starting it returns to the screen beneath.
 */
package cn.jaltavia.android.mainapp.ui;

import android.app.Activity;
import android.os.Bundle;

public class ReturnDialogActivity extends Activity{
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		finish();
	}
}

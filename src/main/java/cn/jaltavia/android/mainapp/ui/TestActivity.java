/*
 * Starts MainActivityNew as soon as it is created, then finishes itself, so it never stays on
 * screen.
 */
package cn.jaltavia.android.mainapp.ui;

import android.app.Activity;
import android.os.Bundle;

import cn.jaltavia.android.mainapp.utils.IntentUtil;

public class TestActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        IntentUtil.startActivity(this,MainActivityNew.class,null);

        finish();

    }
}

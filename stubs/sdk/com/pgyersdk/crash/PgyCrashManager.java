// Stand-in for the Pgyer SDK class com.pgyersdk.crash.PgyCrashManager: reports no crashes.
package com.pgyersdk.crash;

import android.content.Context;

public class PgyCrashManager {

	public static void register(Context context) {
	}
}

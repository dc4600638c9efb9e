/*
 * Stand-in for the JPush push service's SDK, which is not served: only what the app calls. There
 * is no push service here, so setting an alias always succeeds.
 */
package cn.jpush.android.api;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.Collections;

public class JPushInterface {

	/** Answers the callback with success, later on the main thread as the service would. */
	public static void setAlias(Context context, final String alias, final TagAliasCallback callback) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				callback.gotResult(0, alias, Collections.<String>emptySet());
			}
		});
	}
}

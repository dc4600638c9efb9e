/*
 * Stand-in for the JPush push service's SDK, which is not served: only what the app calls.
 */
package cn.jpush.android.api;

import java.util.Set;

/** Answers a request to set the push alias; code 0 means it was set. */
public interface TagAliasCallback {
	void gotResult(int code, String alias, Set<String> tags);
}

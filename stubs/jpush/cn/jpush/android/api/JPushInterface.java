// Stand-in for the JPush push SDK, which no package registry serves. It is not the SDK: it holds only the members
// the app calls, does no pushing, and answers setAlias at once with success.
package cn.jpush.android.api;

import android.content.Context;

import java.util.HashSet;

public class JPushInterface {

    public static void onResume(Context context) {
    }

    public static void onPause(Context context) {
    }

    public static void setAlias(Context context, String alias, TagAliasCallback callback) {
        callback.gotResult(0, alias, new HashSet<String>());
    }
}

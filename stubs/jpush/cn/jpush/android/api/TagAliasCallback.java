// Stand-in for the JPush push SDK's callback interface (the SDK is served by no package registry).
package cn.jpush.android.api;

import java.util.Set;

public interface TagAliasCallback {
    void gotResult(int responseCode, String alias, Set<String> tags);
}

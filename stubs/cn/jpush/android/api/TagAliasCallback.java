package cn.jpush.android.api;

import java.util.Set;

/**
 * Stands in for the JPush SDK's callback of JPushInterface.setAliasAndTags.
 */
public interface TagAliasCallback {
    void gotResult(int code, String alias, Set<String> tags);
}

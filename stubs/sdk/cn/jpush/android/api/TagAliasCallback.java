// Stand-in for the push SDK's TagAliasCallback: told how setting an alias and tags went.
package cn.jpush.android.api;

import java.util.Set;

public interface TagAliasCallback {
    void gotResult(int responseCode, String alias, Set<String> tags);
}

// Stand-in for the update SDK's UmengUpdateListener: told the outcome of an update check.
package com.umeng.update;

public interface UmengUpdateListener {
    /** Status 0: a newer version exists; 1: none. */
    void onUpdateReturned(int updateStatus, UpdateResponse updateInfo);
}

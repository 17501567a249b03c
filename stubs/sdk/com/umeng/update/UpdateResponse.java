// Stand-in for the update SDK's UpdateResponse: what a check says about a newer version.
package com.umeng.update;

public class UpdateResponse {
    public String version;
    public String updateLog;
    public String path;
}

package com.fendetra.element.receiver;

/**
 * Download status of one item (key "wall_<id>" / "aer_<id>"), as broadcast by ManageService.
 */
public interface LoadCallback {
    /**
     * status 1 started, 2 progress, 4 done, 5 failed; total may be -1 when unknown.
     */
    void onDownloadStatus(String key, int status, long total, long current);
}

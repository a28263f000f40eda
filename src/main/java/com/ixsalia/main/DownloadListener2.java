/*
 * Callback interface for reporting download progress and completion.
 */
package com.ixsalia.main;

public interface DownloadListener2 {
	void onDownloadProgress(int progress);
	void onDownloadFinished();
}

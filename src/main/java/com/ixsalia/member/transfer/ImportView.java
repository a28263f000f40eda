/*
 * Member import screen callbacks for USB drive search and status, the chosen path, loading, and
 * import success or failure.
 */
package com.ixsalia.member.transfer;

/**
 * 会员导入页面V
 */

public interface ImportView {
    void showSearchingUdisk();

    void showImportPath(String path);

    void showUdiskStatus(String status);

    void showLoadingDialog();

    void showImportSuccess(String success);

    void showImportFailed(String failure);
}

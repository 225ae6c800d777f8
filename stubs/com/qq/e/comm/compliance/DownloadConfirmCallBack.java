// Stand-in for the GDT partner ad SDK's download-confirm answer, which no registry serves.
package com.qq.e.comm.compliance;

public interface DownloadConfirmCallBack {
    void onConfirm();

    void onCancel();
}

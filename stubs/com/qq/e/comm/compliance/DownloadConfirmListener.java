// Stand-in for the GDT partner ad SDK's download-confirm question, which no registry serves.
package com.qq.e.comm.compliance;

import android.app.Activity;

public interface DownloadConfirmListener {
    void onDownloadConfirm(Activity activity, int scenes, String infoUrl, DownloadConfirmCallBack callBack);
}

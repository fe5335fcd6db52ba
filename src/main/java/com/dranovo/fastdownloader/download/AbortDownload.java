/*
 * Shows a yes/no dialog over an otherwise empty activity. Yes raises DownloadService's static
 * cancel flag, and however the dialog closes, the activity finishes.
 */
package com.dranovo.fastdownloader.download;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;

import com.dranovo.fastdownloader.R;

/**
 * Opened from the download notification: asks whether to cancel the running download.
 */
public class AbortDownload extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        new AlertDialog.Builder(this)
                .setTitle(R.string.cancel_download_title)
                .setMessage(R.string.cancel_download_msg)
                .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Nothing here stops the download directly; only the shared flag changes.
                        DownloadService.setCancelDownload(true);
                    }
                })
                .setNegativeButton(R.string.no, null)
                .setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        // Both buttons and the back key dismiss the dialog, so this is the single
                        // place where the activity closes.
                        finish();
                    }
                })
                .show();
    }
}

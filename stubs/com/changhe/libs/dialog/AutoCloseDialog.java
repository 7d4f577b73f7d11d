// Stand-in for the dialog library's AutoCloseDialog, which no registry serves: it shows a dialog
// and dismisses it after a given time.
package com.changhe.libs.dialog;

import android.app.Dialog;
import android.os.Handler;
import android.os.Looper;

public class AutoCloseDialog {
	private final Dialog dialog;

	public AutoCloseDialog(Dialog dialog) {
		this.dialog = dialog;
	}

	public void show(long ms) {
		dialog.show();
		new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
			@Override
			public void run() {
				if (dialog.isShowing()) {
					dialog.dismiss();
				}
			}
		}, ms);
	}
}

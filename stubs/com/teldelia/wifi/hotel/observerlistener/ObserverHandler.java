// Stand-in for the observer-listener library's ObserverHandler, which no registry serves: it
// watches a content Uri and hands each change to its listener.
package com.teldelia.wifi.hotel.observerlistener;

import android.database.ContentObserver;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

public class ObserverHandler {

	public interface ObserverListener {
		void onDataChange(Uri uri);

		android.content.Context getContext();
	}

	private final ObserverListener listener;
	private ContentObserver observer;

	public ObserverHandler(ObserverListener listener) {
		this.listener = listener;
	}

	public void registerObserver(Uri uri, boolean notifyForDescendants) {
		observer = new ContentObserver(new Handler(Looper.getMainLooper())) {
			@Override
			public void onChange(boolean selfChange, Uri changeUri) {
				listener.onDataChange(changeUri);
			}
		};
		listener.getContext().getContentResolver()
				.registerContentObserver(uri, notifyForDescendants, observer);
	}

	/** Safe to call again once the observer is gone. */
	public void UnregisterObserver() {
		if (observer != null) {
			listener.getContext().getContentResolver().unregisterContentObserver(observer);
			observer = null;
		}
	}
}

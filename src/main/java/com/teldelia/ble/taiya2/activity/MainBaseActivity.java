/*
 * Base for screens that react to tyre data and app settings. onCreate applies the stored language
 * to the resource locale, registers the inherited observerHandler on the devices content URI, and
 * registers settingreceiver for three broadcasts; onDestroy undoes these. It also owns the alarm
 * output: a looping sound plus vibration, started through playRed or playBeep and stopped through
 * closeBeep. Subclasses implement onSettingChange, which the receiver calls.
 */
package com.teldelia.ble.taiya2.activity;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Vibrator;
import android.util.DisplayMetrics;
import android.view.View;

import com.teldelia.ble.taiya2.ExampleApplication;
import com.teldelia.ble.taiya2.R;
import com.teldelia.ble.taiya2.provider.DevicesProvider;
import com.teldelia.ble.taiya2.utils.NotificationExtend;
import com.teldelia.wifi.hotel.observerlistener.ObserverHandler;

import java.util.Locale;

public abstract class MainBaseActivity extends BaseActivity implements
		ObserverHandler.ObserverListener {
	/**
	 * The current alarm player; it is null when no sound is active, and it is reset to null after
	 * release so playBeep creates a new one.
	 */
	private MediaPlayer mp = null;
	/**
	 * Set in onCreate; closeRing, playVib and playBeep dereference it, so they must not run before
	 * onCreate.
	 */
	private Vibrator vibrator;
	 protected void closeBeep() {
		 closeVoice();
		 closeRing();
	}
	private void closeVoice(){
		if (mp != null) {
			if (mp.isLooping() || mp.isPlaying()) {
				mp.setLooping(false);
				mp.pause();
			}
			mp.stop();
			mp.release();
			mp = null;
		}
	}
	private void closeRing() {
		if (vibrator.hasVibrator()) {
			vibrator.cancel();
		}
	}
	protected void playRed() {
		 playBeep();
		 playVib(0);
	}
	/**
	 * The pattern waits 100 ms, vibrates 100, pauses 100, then vibrates 1000. repeat is an index
	 * into it, so playRed's 0 repeats the whole pattern until cancel, while -1 would play it once.
	 * With irpowerring off it cancels vibration instead.
	 */
	protected void playVib(int repeat) {
		if (vibrator.hasVibrator()) {
			boolean irpowerring=ExampleApplication.getInstance().getBooleanValue("irpowerring");
			if(!irpowerring){
				closeRing();
				return;
			}
			vibrator.vibrate(new long[] { 100, 100, 100, 1000 }, repeat);
		}
	}
	protected void playBeep() {
		boolean irpowervoice=ExampleApplication.getInstance().getBooleanValue("irpowervoice");
		if(!irpowervoice){
			closeVoice();
			return;
		}
		// A player still looping or playing is left running, so repeated calls don't restart the
		// sound. A stopped one is released through closeBeep, which also cancels vibration, before
		// the 500 ms vibration and a new looping player start.
		if (mp != null) {
			if (mp.isLooping() || mp.isPlaying()) {
				return;
			} else {
				closeBeep();
			}
		}
		vibrator.vibrate(500);
		try {
			mp = MediaPlayer.create(this, R.raw.didi);
			mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

				@Override
				public void onCompletion(MediaPlayer mp) {
				}
			});
			mp.setLooping(true);
			mp.start();
		} catch (IllegalStateException e) {
			e.printStackTrace();
			closeBeep();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
			closeBeep();
		} catch (SecurityException e) {
			e.printStackTrace();
			closeBeep();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		vibrator = (Vibrator) this
				.getSystemService(Context.VIBRATOR_SERVICE);
		changeLanguage();
		observerHandler = new ObserverHandler(this);
		observerHandler.registerObserver(DevicesProvider.DevicesColumns.CONTENT_URI, false);
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.teldelia.ble.taiya.setting_change");
		filter.addAction("com.teldelia.ble.taiya.noconnection");
		filter.addAction(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
		registerReceiver(settingreceiver, filter);

		
	}

	protected void changeLanguage() {
		Resources resources = getResources();
		Configuration config = resources.getConfiguration();
		DisplayMetrics dm = resources.getDisplayMetrics();
		// LANGUAGE values: 0 is simplified Chinese, 1 is traditional Chinese and 2 is English; 3
		// follows the device country through getLanguage, and anything else falls back to
		// traditional Chinese.
		language = ExampleApplication.getInstance().getIntValue("LANGUAGE");
		if (language == 3) {
			language = getLanguage();
		}
		switch (language) {
		case 0:
			config.locale = Locale.SIMPLIFIED_CHINESE;
			break;
		case 1:
			config.locale = Locale.TRADITIONAL_CHINESE;
			break;
		case 2:
			config.locale = Locale.ENGLISH;
			break;
		default:
			config.locale = Locale.TRADITIONAL_CHINESE;
			break;
		}
		resources.updateConfiguration(config, dm);
	}

	/**
	 * The result depends only on the country, not on the stored value. For example, "GB" gives 1.
	 */
	public int getLanguage() {
		// CN maps to 0, TW and HK to 1, US to 2, and every other country to 1.
		String country = Locale.getDefault().getCountry();
		int newLanguage;
		if (country.equals("CN")) {
			newLanguage = 0;
		} else if (country.equals("TW")) {
			newLanguage = 1;
		} else if (country.equals("HK")) {
			newLanguage = 1;
		} else if (country.equals("US")) {
			newLanguage = 2;
		} else {
			newLanguage = 1;
		}
		return newLanguage;
	}

	BroadcastReceiver settingreceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			final String action = intent.getAction();
			if (action.equals("com.teldelia.ble.taiya.setting_change")) {
				onSettingChange();
			} else if (action.equals("com.teldelia.ble.taiya.noconnection")) {
				showNoDialog();
			} else if (Intent.ACTION_CLOSE_SYSTEM_DIALOGS.equals(action)) {
				// A "homekey" reason shows a notification and sends the task to the background;
				// onResume cancels that notification on return. Other reasons do nothing.
				String reason = intent.getStringExtra("reason");
				if (reason != null) {
					if (reason.equals("homekey")) {
						mNotification = new NotificationExtend(
								MainBaseActivity.this);
						mNotification.showNotification();
						moveTaskToBack(true);
					} else if (reason.equals("recentapps")) {
					}
				}
			}
		}
	};
	private AlertDialog NoDevicedialog;
	protected NotificationExtend mNotification;
	protected int language = 0;
	protected abstract void onSettingChange();

	/**
	 * The language is read again so a changed setting is used. Only one dialog exists at a time:
	 * broadcasts that arrive while it is open are ignored, and both the button and a cancel clear
	 * the field so a later notice can show a new one.
	 */
	protected void showNoDialog() {
		language = ExampleApplication.getInstance().getIntValue("LANGUAGE");
		if (language == 3) {
			language = getLanguage();
		}
		if (NoDevicedialog == null) {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			// 3 follows the system as resolved above; 2 picks the English texts.
			builder.setMessage(language == 0 ? R.string.dialog9
					: (language == 1 ? R.string.dialog9ch : R.string.dialog9en));
			builder.setTitle(language == 0 ? R.string.dialog1
					: (language == 1 ? R.string.dialog1ch : R.string.dialog1en));
			builder.setPositiveButton(language == 0 ? R.string.dialog2
					: (language == 1 ? R.string.dialog2ch : R.string.dialog2en),
					new android.content.DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							NoDevicedialog.dismiss();
							NoDevicedialog = null;
						}
					});
			builder.setOnCancelListener(new android.content.DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
					NoDevicedialog.dismiss();
					NoDevicedialog = null;
				}
			});
			NoDevicedialog = builder.create();
			NoDevicedialog.show();
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (mNotification != null) {
			mNotification.cancelNotification();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops any alarm sound and vibration, removes the receiver and observer registered in
		// onCreate, and dismisses an open dialog so it does not outlive the activity.
		closeBeep();	
		unregisterReceiver(settingreceiver);
		observerHandler.UnregisterObserver();
		if (NoDevicedialog != null) {
			NoDevicedialog.dismiss();
		}
	}

	/**
	 * Only the view with id exit reacts, by finishing this activity.
	 */
	public void viewClick(View view) {
		if (view.getId() == R.id.exit) {
			finish();
		}
	}
}

/*
 * Gives every screen a shared observerHandler field, which stays null until a subclass assigns it.
 */
package com.teldelia.ble.taiya2.activity;

import android.app.Activity;

import com.teldelia.wifi.hotel.observerlistener.ObserverHandler;

/**
 * Root of the app's screens. MainBaseActivity assigns the observer in onCreate.
 */
public abstract class BaseActivity extends Activity {
	protected ObserverHandler observerHandler;
}

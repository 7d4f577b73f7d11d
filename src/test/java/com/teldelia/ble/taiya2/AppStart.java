/*
 * Resolves the MAIN/LAUNCHER activity from the package manager and creates it. While the created
 * activity is finishing, the test follows the intent that activity started next. The first
 * activity that stays open goes through start, postCreate, resume and visible, and its content
 * view tree is printed with one indented line per visible view.
 */
package com.teldelia.ble.taiya2;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * Starts the app in its host, Robolectric: the manifest's MAIN/LAUNCHER activity, then each
 * activity it hands on to, and prints the views of the screen it opens on.
 * Run: mvn -q test -Dtest=AppStart -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

	@Test
	public void start() throws Exception {
		android.content.Context context = RuntimeEnvironment.getApplication();
		Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setPackage(context.getPackageName());
		// Takes the first matching activity; the test throws if the manifest declares none.
		ResolveInfo launcher = context.getPackageManager().queryIntentActivities(intent, 0).get(0);
		intent.setClassName(context, launcher.activityInfo.name);
		Activity activity;
		while (true) {
			// As on Android, an activity that finishes in onCreate goes no further.
			ActivityController<? extends Activity> controller = Robolectric.buildActivity(
					Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class),
					intent).create();
			activity = controller.get();
			if (!activity.isFinishing()) {
				controller.start().postCreate(null).resume().visible();
				break;
			}
			intent = shadowOf(activity).getNextStartedActivity();
		}
		System.out.println("Screen: " + activity.getClass().getSimpleName());
		print(activity.getWindow().getDecorView().findViewById(android.R.id.content), "  ");
	}

	private static void print(View view, String indent) {
		// A hidden or gone view is skipped together with all its children.
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		// Views without an id report the negative NO_ID, so only positive ids are looked up by
		// resource name.
		String id = view.getId() > 0 ? view.getResources().getResourceEntryName(view.getId()) : "";
		String text = view instanceof TextView ? " \"" + ((TextView) view).getText() + "\"" : "";
		System.out.println(indent + view.getClass().getSimpleName() + " " + id + text);
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				// Each level of children is indented two more spaces.
				print(((ViewGroup) view).getChildAt(i), indent + "  ");
			}
		}
	}
}

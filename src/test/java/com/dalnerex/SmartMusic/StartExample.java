/*
 * Finds the app's launcher activity through the package manager and starts it under Robolectric,
 * then prints the main screen's title, status, page and value texts. It then clicks the local
 * music view, builds the activity that click asked for with the same intent, and prints that
 * screen's title and track count.
 */
package com.dalnerex.SmartMusic;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app as the launcher does and prints what its main screen shows:
 * mvn -B test -Dtest=StartExample
 */
@RunWith(RobolectricTestRunner.class)
public class StartExample {
	@Test
	public void start() throws Exception {
		Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setPackage(RuntimeEnvironment.getApplication().getPackageName());
		// The first match is used, so the manifest must declare a launcher activity or get(0)
		// throws.
		ResolveInfo entry = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(launch, 0).get(0);
		Class<? extends Activity> launcher = Class.forName(entry.activityInfo.name).asSubclass(Activity.class);
		// The cast requires the launcher to be SoundControl.
		SoundControl main = (SoundControl) Robolectric.buildActivity(launcher).setup().get();
		// Runs main-looper tasks queued during setup so the printed views include their effects.
		shadowOf(main.getMainLooper()).idle();
		System.out.println("Launcher activity: " + launcher.getSimpleName());
		System.out.println("Title:  " + main.titleText.getText());
		System.out.println("Status: " + main.statusText.getText());
		System.out.println("Page:   " + main.currentPage + (main.page1Layout.getVisibility() == View.VISIBLE ? " (shown)" : ""));
		System.out.println("Pai:    " + main.paiValueText.getText() + ", shake: " + main.yaoValueText.getText());
		main.localMusicView.performClick();
		// Robolectric only records the started intent, so the activity is built by hand with that
		// intent.
		Intent next = shadowOf(main).getNextStartedActivity();
		Music_play music = (Music_play) Robolectric.buildActivity(Class.forName(next.getComponent().getClassName())
				.asSubclass(Activity.class), next).setup().get();
		System.out.println("Local music opens " + next.getComponent().getShortClassName() + ": " + music.titleTextView.getText()
				+ ", " + music.localTrackCount + " tracks");
	}
}

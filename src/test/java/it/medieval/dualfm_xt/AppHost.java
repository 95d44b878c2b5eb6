/*
 * Test helper that launches AMain under Robolectric. It first resets the app statics, writes both
 * pane homes to the default preferences and binds the licence service intent to a locally built
 * service. idle then pumps the main looper until neither pane reports a running task, with a
 * 20-second limit.
 */
package it.medieval.dualfm_xt;

import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.os.IBinder;
import android.content.SharedPreferences;
import android.os.Looper;

import com.example.license.LicenseService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * Starts AMain in Robolectric as the launcher does, with the licence app's stand-in installed,
 * and waits for the panes' tasks.
 */
final class AppHost {
	static final Intent LICENSE = new Intent().setClassName("com.example.license", "com.example.license.LicenseService");

	private AppHost() { }

	static SharedPreferences prefs() {
		return RuntimeEnvironment.getApplication().getSharedPreferences("it.medieval.dualfm_xt_preferences", 0);
	}

	/**
	 * Starts with the two panes' home folders at the given paths.
	 */
	static ActivityController<AMain> launch(String local, String remote) throws Exception {
		// Must precede the preference writes and the launch, or cached objects from an earlier
		// test would hide the new homes.
		AppStatics.reset();
		prefs().edit().putString("home_local", local).putString("home_remote", remote).commit();
		final IBinder binder = Robolectric.buildService(LicenseService.class, LICENSE).create().get().onBind(LICENSE);
		// Registers the service's binder for LICENSE, so a bindService with an equal intent
		// connects without the real package installed.
		shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(
				LICENSE, new ComponentName("com.example.license", "com.example.license.LicenseService"), binder);
		final Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setClassName(RuntimeEnvironment.getApplication(), AMain.class.getName());
		final ActivityController<AMain> controller = Robolectric.buildActivity(AMain.class, launcher).setup();
		idle(controller.get());
		return controller;
	}

	/**
	 * Runs the main looper until no task of either pane is running.
	 */
	static void idle(AMain main) {
		final long end = System.currentTimeMillis() + 20000;
		do {
			shadowOf(Looper.getMainLooper()).idle();
			// Idles once more after both tasks finish, so callbacks they posted on completion run
			// before the caller checks the screen.
			if (!main.isTabBusy(1) && !main.isTabBusy(2)) {
				shadowOf(Looper.getMainLooper()).idle();
				return;
			}
			try {
				Thread.sleep(5);
			} catch (InterruptedException e) {
				// An interrupt ends the wait early without failing.
				return;
			}
		} while (System.currentTimeMillis() < end);
		throw new AssertionError("tasks still running");
	}
}

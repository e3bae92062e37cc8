/*
 * Starts a ShopServer, points the app's base URL property at it, launches the manifest's launcher
 * activity under Robolectric, and prints what the first screen shows. The launcher class is found
 * through the package manager's launch intent, so nothing here names a screen. print walks the
 * view tree depth first, printing each visible text, and the server is stopped even if the launch
 * throws.
 */
package com.dornenor.client.postbank;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import shopserver.ShopServer;

/**
 * The app's start here (not part of the test suite): starts the shop server stand-in, launches the
 * manifest's launcher activity under Robolectric and prints the texts its screen shows.
 * Run: mvn -q test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

	@Test
	public void start() throws ClassNotFoundException {
		ShopServer server = new ShopServer(0);
		server.start();
		try {
			// The property is set before any screen is built, so the app's requests go to this
			// server.
			System.setProperty("weidu.base.url", server.baseUrl());
			System.out.println("shop server stand-in at " + server.baseUrl());
			Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
					.getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
			// The launch intent names the class only as a string, so it is loaded and narrowed to
			// Activity before Robolectric builds it.
			Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName())
					.asSubclass(Activity.class);
			Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();
			System.out.println("screen: " + activity.getClass().getSimpleName());
			print(activity.getWindow().getDecorView());
		} finally {
			server.stop();
		}
	}

	/**
	 * An invisible view is skipped along with its whole subtree.
	 */
	private static void print(View view) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView) {
			TextView text = (TextView) view;
			// An empty field falls back to its hint, so input boxes still show what they are for.
			CharSequence shown = text.getText().length() > 0 ? text.getText() : text.getHint();
			if (shown != null && shown.length() > 0) {
				System.out.println("  " + shown);
			}
		} else if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				print(group.getChildAt(i));
			}
		}
	}
}

/*
 * Launches FullCardActivity with TestEnvironment running, lets its main looper run for about a
 * second, then prints the visible texts and writes a PNG of the decor view. settle and show are
 * package-level so StartLauncher can reuse them.
 */
package com.cysanix.card.alarm;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cysanix.card.alarm.app.FullCardActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Starts the standalone app the way the phone does, on the device stand-in with the YouTube
 * server stand-in: launches FullCardActivity, lets it settle, prints what the screen shows and
 * writes a PNG of it to target/screens/app.png. A start, not a test (the README names it).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp")
public class StartApp {

	@Test
	public void start() throws Exception {
		TestEnvironment.start();
		Activity activity = Robolectric.buildActivity(FullCardActivity.class).setup().get();
		settle();
		show(activity, "app");
		TestEnvironment.stop();
	}

	/** Lets queries, tasks and clock ticks of the first second run. */
	static void settle() throws Exception {
		// Twenty rounds of 50 ms of looper time make one second of app time. The 20 ms real sleeps
		// give background threads time to post their results back.
		for (int i = 0; i < 20; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50));
			Thread.sleep(20);
		}
	}

	/** Prints the texts the screen shows, top to bottom, and writes target/screens/<name>.png. */
	static void show(Activity activity, String name) throws Exception {
		View root = activity.getWindow().getDecorView();
		System.out.println("== " + name + " ==");
		print(root);
		// The bitmap takes the decor view's laid-out size, which follows the screen set by the
		// Config qualifiers.
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		File file = new File("target/screens/" + name + ".png");
		// Creates target/screens on first use. Its result is not checked, so a failure shows up
		// when the stream fails to open.
		file.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("screen: " + file.getAbsolutePath());
	}

	private static void print(View view) {
		// Returns before the children, so a hidden or gone view silences its whole subtree.
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		// Empty texts are skipped so the printout holds only what a user can read.
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			System.out.println("  " + ((TextView) view).getText());
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				print(group.getChildAt(i));
			}
		}
	}
}

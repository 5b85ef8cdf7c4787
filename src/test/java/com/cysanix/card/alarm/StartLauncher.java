/*
 * Starts Launcher with the alarm card's id, shows the mini cards, then taps the square mini card.
 * The Intent that tap started is used to build FullCardHost, which shows the full card.
 * StartApp.settle and show do the waiting and the dumping for both screens.
 */
package com.cysanix.card.alarm;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import standin.FullCardHost;
import standin.Launcher;

/**
 * Runs the launcher example with the card plug-in, on the device stand-in: it loads the card from
 * its card id, shows both mini cards, opens the full card when the square one is tapped, prints
 * what the screens show and writes target/screens/minicards.png and fullcard.png. A start, not a
 * test (the README names it).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp")
public class StartLauncher {
	/**
	 * Package name, the AlarmCardContext class name and alarm, joined by colons. It reaches
	 * Launcher through EXTRA_CARD_ID.
	 */
	static final String CARD_ID = "com.cysanix.card.alarm:com.cysanix.card.alarm.AlarmCardContext:alarm";

	@Test
	public void start() throws Exception {
		TestEnvironment.start();
		Activity launcher = Robolectric.buildActivity(Launcher.class,
				new Intent().putExtra(Launcher.EXTRA_CARD_ID, CARD_ID)).setup().get();
		StartApp.settle();
		StartApp.show(launcher, "minicards");

		launcher.findViewById(R.id.mini_card_sqaure_layout).performClick();
		// The tap only records a started Intent. The host is then built from it by hand, so a null
		// here means the tap started nothing.
		Intent full = shadowOf(launcher).getNextStartedActivity();
		Activity host = Robolectric.buildActivity(FullCardHost.class, full).setup().get();
		StartApp.settle();
		StartApp.show(host, "fullcard");
		TestEnvironment.stop();
	}
}

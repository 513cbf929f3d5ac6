/*
 * Base for the screen tests. Before each test a fresh GraphStandIn is started and the session is
 * opened with its token; after each test the screens opened through start are torn down before the
 * server stops. The helpers start screens, tap list rows and dialog buttons, and wait on the app's
 * background requests by idling the main looper.
 */
package com.garsalix;

import static org.junit.Assert.assertArrayEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;
import java.util.concurrent.Callable;

import graph.GraphStandIn;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * Runs each test against the Graph stand-in, signed in with the token it issued.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class WithStandIn {
	protected GraphStandIn graph;
	/**
	 * Static, and emptied after every test, so it holds only the screens of the running test.
	 */
	private static final List<ActivityController<?>> started = new ArrayList<ActivityController<?>>();

	@Before
	public void startStandIn() throws Exception {
		graph = new GraphStandIn();
		graph.signIn(RuntimeEnvironment.getApplication());
	}

	@After
	public void stopStandIn() throws Exception {
		// paused screens no longer follow the session into the next test
		for (ActivityController<?> screen : started)
			screen.pause().stop().destroy();
		started.clear();
		graph.stop();
	}

	/** Runs the main looper until done holds, while the app's background work goes on. */
	protected static void waitUntil(Callable<Boolean> done) throws Exception {
		// Checks the condition, then idles the main looper and sleeps 10 ms, for up to 30 s;
		// idling runs the callbacks that background work posts back.
		for (long end = System.currentTimeMillis() + 30000; !done.call(); Thread.sleep(10)) {
			if (System.currentTimeMillis() > end)
				throw new AssertionError("timed out");
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	/** Starts a screen with the given extras, as name and value pairs. */
	protected static <T extends Activity> T start(Class<T> screen, Object... extras) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), screen);
		// Extras come in name, value pairs. A Boolean is stored as a boolean and anything else is
		// cast to String, so an odd count or another value type throws.
		for (int i = 0; i < extras.length; i += 2) {
			if (extras[i + 1] instanceof Boolean)
				intent.putExtra((String) extras[i], (Boolean) extras[i + 1]);
			else
				intent.putExtra((String) extras[i], (String) extras[i + 1]);
		}
		// setup takes the screen through create, start and resume before returning.
		ActivityController<T> controller = Robolectric.buildActivity(screen, intent).setup();
		started.add(controller);
		return controller.get();
	}

	/** Taps a row of the list and answers the dialog that offers Download and View. */
	protected static void choose(ListView list, int row, int button) {
		shadowOf(list).performItemClick(row);
		((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(button).performClick();
		// Runs what the button click posted to the main looper.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The names of the files saved in a download folder, each checked to hold the served bytes. */
	protected static Set<String> downloaded(String folder) throws Exception {
		// If the folder was never made, dir.list() gives null and the loop throws, which fails the
		// test.
		File dir = new File(Environment.getExternalStorageDirectory(), "FB Album Downloader/" + folder);
		for (String name : dir.list())
			assertArrayEquals(name, GraphStandIn.file(name), Files.readAllBytes(new File(dir, name).toPath()));
		// A sorted set, so tests can compare it with a TreeSet of names.
		return new TreeSet<String>(Arrays.asList(dir.list()));
	}

	/** Each row of a list as its two lines show them, "first | second". */
	protected static List<String> rows(ListView list) {
		List<String> rows = new ArrayList<String>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			View row = list.getAdapter().getView(i, null, list);
			rows.add(((TextView) row.findViewById(R.id.text1)).getText() + " | " + ((TextView) row.findViewById(R.id.text2)).getText());
		}
		return rows;
	}
}

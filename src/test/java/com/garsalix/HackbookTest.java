/*
 * Checks only how Hackbook's buttons map to intents, so it runs without GraphStandIn; Hackbook
 * itself sends no request.
 */
package com.garsalix;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;

import graph.GraphStandIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class HackbookTest {
	@Test
	public void buttonsStartPagesAndSearches() {
		// This must come before setupActivity: with an open session, onCreate skips the login and
		// shows the menu.
		GraphStandIn.signIn(RuntimeEnvironment.getApplication(), "token");
		Hackbook hackbook = Robolectric.setupActivity(Hackbook.class);
		((EditText) hackbook.findViewById(R.id.search_text)).setText("trip");

		hackbook.findViewById(R.id.likes).performClick();
		Intent intent = shadowOf(hackbook).getNextStartedActivity();
		assertEquals(Pages.class.getName(), intent.getComponent().getClassName());
		assertEquals("likes", intent.getStringExtra("type"));
		hackbook.findViewById(R.id.search_locations).performClick();
		intent = shadowOf(hackbook).getNextStartedActivity();
		assertEquals(AlbumsSearch.class.getName(), intent.getComponent().getClassName());
		assertEquals("trip", intent.getStringExtra("id"));
		// The default of true makes sure that false was really stored.
		assertEquals(false, intent.getBooleanExtra("type", true));
	}
}

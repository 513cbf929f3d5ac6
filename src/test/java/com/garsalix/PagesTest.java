/*
 * Drives Pages for the signed-in user's likes and groups. Rows come from /me/likes or /me/groups,
 * and tapping one opens that page's albums. The error and sign-out paths are checked through
 * toasts and the next started screen.
 */
package com.garsalix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;

import com.facebook.Session;

import java.util.Arrays;

import graph.GraphStandIn;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

public class PagesTest extends WithStandIn {
	@Test
	public void myLikesAreSortedWithCategoriesAndOpenTheirAlbums() throws Exception {
		Pages pages = start(Pages.class, "type", "likes");
		final ListView list = (ListView) pages.findViewById(R.id.album_list);
		waitUntil(() -> list.getAdapter().getCount() > 0);
		assertEquals(Arrays.asList("Bakery Brio | Local business", "Quiet Page | Community", "trail runners | Sports"), rows(list));

		shadowOf(list).performItemClick(2);
		Intent intent = shadowOf(pages).getNextStartedActivity();
		assertEquals(DispAlbums.class.getName(), intent.getComponent().getClassName());
		// The page's id with /albums appended, which DispAlbums uses as its Graph path.
		assertEquals("200/albums", intent.getStringExtra("id"));
		assertEquals("trail runners", intent.getStringExtra("name"));
	}

	@Test
	public void myGroupsAreListed() throws Exception {
		final ListView list = (ListView) start(Pages.class, "type", "groups").findViewById(R.id.album_list);
		waitUntil(() -> list.getAdapter().getCount() > 0);
		// 'book circle' before 'Photo Club' shows the sort ignores case. Groups have no category,
		// so the second line is empty.
		assertEquals(Arrays.asList("book circle | ", "Photo Club | "), rows(list));
	}

	@Test
	public void aTokenTheServerRefusesShowsTheError() throws Exception {
		// Replaces the session that WithStandIn opened with one whose token the server never
		// issued.
		GraphStandIn.signIn(RuntimeEnvironment.getApplication(), "not-issued");
		start(Pages.class, "type", "likes");
		waitUntil(() -> ShadowToast.getTextOfLatestToast() != null);
		assertTrue(ShadowToast.getTextOfLatestToast(), ShadowToast.getTextOfLatestToast().startsWith("Error : "));
		// This is the server's OAuthException message, so the toast shows the server's own text
		// after the Error prefix.
		assertTrue(ShadowToast.getTextOfLatestToast(), ShadowToast.getTextOfLatestToast().contains("Invalid OAuth access token."));
	}

	@Test
	public void aClosedSessionSendsTheUserToHackbook() throws Exception {
		Pages pages = start(Pages.class, "type", "likes");
		// Closing the session reaches Pages through FBActivity's session callback.
		Session.getActiveSession().closeAndClearTokenInformation();
		// peek leaves the intent in place for the next line to read.
		waitUntil(() -> shadowOf(pages).peekNextStartedActivity() != null);
		assertEquals(Hackbook.class.getName(), shadowOf(pages).getNextStartedActivity().getComponent().getClassName());
	}
}

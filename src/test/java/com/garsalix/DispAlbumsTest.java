/*
 * Drives DispAlbums, which lists one owner's albums and offers Download or View for each. The
 * owner id plus /albums is the Graph path, and the name extra starts the download folder. The
 * tests use page 200, whose albums hold 3, 0 and 130 photos, and page 202, which has none.
 */
package com.garsalix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.widget.ListView;

import java.util.Arrays;
import java.util.Set;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaScannerConnection;
import org.robolectric.shadows.ShadowToast;

public class DispAlbumsTest extends WithStandIn {
	private DispAlbums albums;
	private ListView list;

	private void open(String owner, String name) throws Exception {
		albums = start(DispAlbums.class, "id", owner + "/albums", "name", name);
		list = (ListView) albums.findViewById(R.id.album_list);
	}

	@Test
	public void albumsAreSortedByNameWithPhotoCounts() throws Exception {
		open("200", "trail runners");
		waitUntil(() -> list.getAdapter().getCount() > 0);
		// 'after party' comes first although lowercase letters sort after uppercase in String
		// order, so the names are compared without case.
		assertEquals(Arrays.asList("after party | 3 photos", "Nothing Yet | 0 photos", "Race Day | 130 photos"), rows(list));
	}

	@Test
	public void downloadSavesEveryPageOfTheAlbumInItsFolder() throws Exception {
		open("200", "trail runners");
		waitUntil(() -> list.getAdapter().getCount() > 0);
		choose(list, 2, DialogInterface.BUTTON_POSITIVE);
		// At GraphStandIn's default of 25 rows a page, 130 photos need six pages, unless the app
		// asks for a larger limit.
		waitUntil(() -> ShadowMediaScannerConnection.getSavedPaths().size() == 130);
		Set<String> saved = downloaded("trailrunners/RaceDay");
		assertEquals(130, saved.size());
		// The last photo's file shows that the final page was fetched.
		assertTrue(saved.contains("1001_130_o.png"));
	}

	@Test
	public void viewOpensTheGridWithTheSameFolder() throws Exception {
		open("200", "trail runners");
		waitUntil(() -> list.getAdapter().getCount() > 0);
		choose(list, 2, DialogInterface.BUTTON_NEGATIVE);
		Intent intent = shadowOf(albums).getNextStartedActivity();
		assertEquals(AlbumGrid.class.getName(), intent.getComponent().getClassName());
		assertEquals("1001/photos", intent.getStringExtra("id"));
		// The grid's folder is the page name, a slash, then the album name.
		assertEquals("trail runners/Race Day", intent.getStringExtra("name"));
	}

	@Test
	public void emptyResultsShowToasts() throws Exception {
		open("202", "Quiet Page");
		waitUntil(() -> ShadowToast.getTextOfLatestToast() != null);
		assertTrue(ShadowToast.getTextOfLatestToast().startsWith("No albums found"));

		open("200", "trail runners");
		waitUntil(() -> list.getAdapter().getCount() > 0);
		// Row 1 is Nothing Yet, which has 0 photos.
		choose(list, 1, DialogInterface.BUTTON_POSITIVE);
		waitUntil(() -> ShadowToast.getTextOfLatestToast().equals("No Photos Found"));
		assertEquals(0, ShadowMediaScannerConnection.getSavedPaths().size());
	}

	@Test
	public void aFailedFetchClosesTheDialog() throws Exception {
		open("200", "trail runners");
		waitUntil(() -> list.getAdapter().getCount() > 0);
		// Shutting the server down makes the download's request fail to connect.
		graph.stop();
		choose(list, 2, DialogInterface.BUTTON_POSITIVE);
		waitUntil(() -> ShadowToast.getTextOfLatestToast() != null);
		assertFalse(ShadowAlertDialog.getLatestDialog().isShowing());
	}
}

/*
 * Drives AlbumsSearch against the FQL that GraphStandIn evaluates. The search text and a
 * names-or-locations flag go in as extras; the tests then read the rows, tap one and answer the
 * Download or View dialog. Downloads are checked through the media scanner's saved paths and the
 * files in the album's folder.
 */
package com.garsalix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ListView;

import java.util.Arrays;
import java.util.TreeSet;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaScannerConnection;
import org.robolectric.shadows.ShadowToast;

public class AlbumsSearchTest extends WithStandIn {
	private AlbumsSearch search;
	private ListView list;

	private void search(String text, boolean names) throws Exception {
		// names set to true searches album names and false searches locations, as Hackbook sets
		// it.
		search = start(AlbumsSearch.class, "id", text, "type", names);
		list = (ListView) search.findViewById(R.id.album_list);
		// A search with no match leaves the list empty and shows a toast, so either one ends the
		// wait.
		waitUntil(() -> list.getAdapter().getCount() > 0 || ShadowToast.getTextOfLatestToast() != null);
	}

	@Test
	public void albumNamesOfFriendsMatchIgnoringCase() throws Exception {
		search("TRIP", true);
		// Plain String order would put 'Summer Trip' first, since 'S' sorts before 'a', so the
		// expected order shows the names are compared without case. 'TRIP' finding 'trip' shows
		// the match ignores case too.
		assertEquals(Arrays.asList("alps trip | 2 photos from Bob Brown", "Summer Trip | 4 photos from Alice Adams"), rows(list));
	}

	@Test
	public void locationsOfFriendsAlbumsMatch() throws Exception {
		search("lisbon", false);
		assertEquals(Arrays.asList("Garden | 2 photos from Bob Brown at Old Lisbon",
				"Summer Trip | 4 photos from Alice Adams at Lisbon, Portugal"), rows(list));
	}

	@Test
	public void textMatchingNoAlbumShowsAToast() throws Exception {
		search("zzz", true);
		assertTrue(ShadowToast.getTextOfLatestToast().startsWith("No albums found"));
	}

	@Test
	public void downloadSavesTheAlbumsBigPhotos() throws Exception {
		search("trip", true);
		// Row 1 is Summer Trip, album 1101 with 4 photos, and the positive button is Download.
		choose(list, 1, DialogInterface.BUTTON_POSITIVE);
		waitUntil(() -> ShadowMediaScannerConnection.getSavedPaths().size() == 4);
		// The folder is the album name with its space removed, with no owner part in front, unlike
		// the page/album folders of DispAlbums.
		assertEquals(new TreeSet<String>(Arrays.asList("1101_1_o.png", "1101_2_o.png", "1101_3_o.png", "1101_4_o.png")), downloaded("SummerTrip"));
	}

	@Test
	public void viewShowsTheAlbumAndSavesTheCheckedPhotos() throws Exception {
		search("trip", true);
		choose(list, 1, DialogInterface.BUTTON_NEGATIVE);
		// Robolectric only records the intent, so the test starts AlbumFQLGrid itself with the
		// same extras.
		Intent intent = shadowOf(search).getNextStartedActivity();
		assertEquals(AlbumFQLGrid.class.getName(), intent.getComponent().getClassName());
		AlbumFQLGrid grid = start(AlbumFQLGrid.class, "id", intent.getStringExtra("id"), "name", intent.getStringExtra("name"));
		final GridView photos = (GridView) grid.findViewById(R.id.gridview);
		waitUntil(() -> photos.getAdapter() != null);
		assertEquals(4, photos.getAdapter().getCount());

		CheckBox second = (CheckBox) photos.getAdapter().getView(1, null, photos).findViewById(R.id.checked);
		assertTrue(second.isChecked());
		// Position 1 holds photo 1101_2, so only 1101_2_o.png is left out of the save.
		second.performClick();
		grid.findViewById(R.id.save_button).performClick();
		waitUntil(() -> ShadowMediaScannerConnection.getSavedPaths().size() == 3);
		assertEquals(new TreeSet<String>(Arrays.asList("1101_1_o.png", "1101_3_o.png", "1101_4_o.png")), downloaded("SummerTrip"));

		// with nothing checked the download ends at once
		grid.findViewById(R.id.checkAll).performClick();
		grid.findViewById(R.id.save_button).performClick();
		waitUntil(() -> !ShadowAlertDialog.getLatestDialog().isShowing());
	}
}

/*
 * Drives AlbumGrid against GraphStandIn. Each test opens an album's photos path, waits for the
 * grid adapter, then checks the cells, the check boxes and what the save button writes to external
 * storage. The album extra becomes the Graph path, and the folder extra names the download folder.
 */
package com.garsalix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ImageView;

import java.util.Set;

import graph.GraphStandIn;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaScannerConnection;
import org.robolectric.shadows.ShadowToast;

public class AlbumGridTest extends WithStandIn {
	private AlbumGrid grid;
	private GridView photos;

	private void open(String album, String folder) throws Exception {
		// For example, album 1001 gives the Graph path 1001/photos, and the name is the page name
		// and album name joined by a slash.
		grid = start(AlbumGrid.class, "id", album + "/photos", "name", folder);
		photos = (GridView) grid.findViewById(R.id.gridview);
		waitUntil(() -> photos.getAdapter() != null);
	}

	private View cell(int position) {
		return photos.getAdapter().getView(position, null, photos);
	}

	@Test
	public void everyPhotoIsShownCheckedAndSaveDownloadsTheCheckedOnes() throws Exception {
		open("1001", "trail runners/Race Day");
		// GraphStandIn serves album 1001 with 130 photos, so every page of it has to be read.
		assertEquals(130, photos.getAdapter().getCount());
		// the thumbnail is the 4 pixel picture, not the photo itself
		waitUntil(() -> ((BitmapDrawable) ((ImageView) cell(129).findViewById(R.id.photoView)).getDrawable()).getBitmap() != null);
		assertEquals(4, ((BitmapDrawable) ((ImageView) cell(129).findViewById(R.id.photoView)).getDrawable()).getBitmap().getWidth());

		CheckBox first = (CheckBox) cell(0).findViewById(R.id.checked);
		assertTrue(first.isChecked());
		first.performClick();
		assertFalse(((CheckBox) cell(0).findViewById(R.id.checked)).isChecked());
		grid.findViewById(R.id.save_button).performClick();
		// The media scanner records one path per saved file, so 129 means every checked photo has
		// been written.
		waitUntil(() -> ShadowMediaScannerConnection.getSavedPaths().size() == 129);
		// Spaces are dropped from the folder names: "trail runners/Race Day" is saved under
		// trailrunners/RaceDay.
		Set<String> saved = downloaded("trailrunners/RaceDay");
		assertEquals(129, saved.size());
		// Files are named after the _o image, the largest one in each photo's images, so photo
		// 1001_1 would be 1001_1_o.png.
		assertFalse(saved.contains("1001_1_o.png"));
	}

	@Test
	public void saveWithNothingCheckedDownloadsNothing() throws Exception {
		open("1002", "trail runners/after party");
		// Every cell starts checked, so one click on checkAll clears them all.
		grid.findViewById(R.id.checkAll).performClick();
		assertFalse(((CheckBox) cell(2).findViewById(R.id.checked)).isChecked());
		grid.findViewById(R.id.save_button).performClick();
		assertEquals("No Photos Selected For Download", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void anErrorResponseClosesTheDialog() throws Exception {
		// This token was never issued, so every Graph request gets an OAuthException with code 190
		// instead of data.
		GraphStandIn.signIn(RuntimeEnvironment.getApplication(), "not-issued");
		grid = start(AlbumGrid.class, "id", "1001/photos", "name", "trail runners/Race Day");
		waitUntil(() -> ShadowToast.getTextOfLatestToast() != null);
		assertFalse(grid.pd.isShowing());
	}
}

/*
 * Checks three helpers from other packages under Robolectric: FileSaver's copy of a raw resource,
 * the order of canvas calls that InvertedTextView makes to draw its text upside down, and the
 * window feature that FullScreenActivity requests.
 */
package com.garsalix;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.util.Pair;
import android.view.Window;

import com.mitarix.FileSaver;
import com.sm.activity.FullScreenActivity;
import com.sm.views.InvertedTextView;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class HelpersTest {
	@Test
	public void fileSaverCopiesARawResourceOnce() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		// The test never makes saved/icons, so the first save has to create it.
		File dir = new File(context.getFilesDir(), "saved/icons");
		InputStream in = context.getResources().openRawResource(R.drawable.icon);
		byte[] icon = in.readAllBytes();
		in.close();

		Pair<Boolean, Uri> saved = FileSaver.SaveResourceFile(context, R.drawable.icon, dir, "icon.png");
		assertTrue(saved.first);
		// first reports success, and second is the new file's Uri.
		assertEquals(new File(dir, "icon.png").getPath(), saved.second.getPath());
		assertArrayEquals(icon, Files.readAllBytes(new File(dir, "icon.png").toPath()));

		// One byte replaces the file, so a second copy would show.
		Files.write(new File(dir, "icon.png").toPath(), new byte[] {1});
		saved = FileSaver.SaveResourceFile(context, R.drawable.icon, dir, "icon.png");
		assertTrue(saved.first);
		// An existing file is kept: first stays true, but the Uri is null.
		assertNull(saved.second);
		assertArrayEquals(new byte[] {1}, Files.readAllBytes(new File(dir, "icon.png").toPath()));
	}

	@Test
	public void invertedTextViewTurnsItsTextAboutTheCentreAndRestoresTheCanvas() {
		final List<String> calls = new ArrayList<String>();
		// Records every save, translate, rotate and restore in the order onDraw calls them, while
		// still drawing.
		Canvas canvas = new Canvas(Bitmap.createBitmap(200, 50, Bitmap.Config.ARGB_8888)) {
			@Override
			public int save() {
				calls.add("save");
				return super.save();
			}

			@Override
			public void translate(float dx, float dy) {
				calls.add("translate " + dx + " " + dy);
				super.translate(dx, dy);
			}

			@Override
			public void rotate(float degrees) {
				calls.add("rotate " + degrees);
				super.rotate(degrees);
			}

			@Override
			public void restore() {
				calls.add("restore");
				super.restore();
			}
		};
		InvertedTextView view = new InvertedTextView(RuntimeEnvironment.getApplication());
		view.setText("upside down");
		// A 200 by 50 layout puts the centre at (100, 25).
		view.layout(0, 0, 200, 50);
		int saveCount = canvas.getSaveCount();

		view.onDraw(canvas);
		assertEquals("save", calls.get(0));
		assertEquals("translate 100.0 25.0", calls.get(1));
		assertEquals("rotate 180.0", calls.get(2));
		// Moving to the centre, rotating, then moving back turns the drawing about its centre
		// rather than its top-left corner.
		assertEquals("translate -100.0 -25.0", calls.get(3));
		// Only the last call is pinned down, since drawing the text may add calls in between.
		assertEquals("restore", calls.get(calls.size() - 1));
		// An equal save count shows that each save was matched by a restore.
		assertEquals(saveCount, canvas.getSaveCount());
	}

	@Test
	public void fullScreenActivityHasNoTitleBar() {
		FullScreenActivity activity = Robolectric.setupActivity(FullScreenActivity.class);
		assertTrue(activity.getWindow().hasFeature(Window.FEATURE_NO_TITLE));
	}
}

/*
 * Tests the preview screen that opens after a photo. start() writes a 40x30 JPEG where the app
 * reads the photo, launches UnityActivity, calls photoTaken, and builds PreviewActivity from the
 * intent that call started. FacebookShareTest reuses start() as well. The tests click button1
 * (back), button2 (share popup), saveButton and okButton, then check the views and the files.
 */
package com.draverix.Shark;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.widget.ImageView;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.Collections;

import javax.imageio.ImageIO;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaScannerConnection;

/** Opens the preview as the app does, with a real JPEG at the Unity scene's sshot.jpg path. */
@RunWith(RobolectricTestRunner.class)
public class PreviewActivityTest {
	static File sshot() {
		return new File(Environment.getExternalStorageDirectory(), "Android/data/com.draverix.Shark/files/sshot.jpg");
	}

	static PreviewActivity start() throws Exception {
		// ImageIO.write cannot create the file unless its directory exists.
		sshot().getParentFile().mkdirs();
		ImageIO.write(new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "jpg", sshot());
		UnityActivity unity = UnityActivityTest.launch();
		UnityActivity.photoTaken();
		// setup() runs the activity through create, start and resume, so its views exist.
		return Robolectric.buildActivity(PreviewActivity.class, shadowOf(unity).getNextStartedActivity()).setup().get();
	}

	@Test
	public void previewShowsThePhoto() throws Exception {
		ImageView bg = start().findViewById(R.id.bgImage);
		// A 40x30 bitmap shows the drawable was decoded from the file written in start().
		assertEquals(40, ((BitmapDrawable) bg.getDrawable()).getBitmap().getWidth());
		assertEquals(30, ((BitmapDrawable) bg.getDrawable()).getBitmap().getHeight());
	}

	@Test
	public void backFinishes() throws Exception {
		PreviewActivity preview = start();
		preview.findViewById(R.id.button1).performClick();
		assertTrue(preview.isFinishing());
	}

	@Test
	public void shareAddsPopupToRootFrame() throws Exception {
		PreviewActivity preview = start();
		preview.findViewById(R.id.button2).performClick();
		assertNotNull(preview.findViewById(R.id.rootFrame).findViewById(R.id.saveButton));
	}

	@Test
	public void saveMovesPhotoScansItAndShowsSuccess() throws Exception {
		PreviewActivity preview = start();
		preview.findViewById(R.id.button2).performClick();
		preview.findViewById(R.id.saveButton).performClick();
		File[] saved = new File(Environment.getExternalStorageDirectory(), "DCIM/SharkWeek").listFiles();
		assertEquals(1, saved.length);
		// Expects a timestamped name of the form shark-YYYY-MM-DD-hh-mm-ss.jpg, with a four-digit
		// year and five two-digit fields.
		assertTrue(saved[0].getName().matches("shark-\\d{4}(-\\d\\d){5}\\.jpg"));
		// The photo is moved rather than copied.
		assertFalse(sshot().exists());
		// Exactly one path, the saved file, was handed to the media scanner.
		assertEquals(Collections.singleton(saved[0].getAbsolutePath()), ShadowMediaScannerConnection.getSavedPaths());
		assertNull(preview.findViewById(R.id.saveButton));
		assertNotNull(preview.findViewById(R.id.okButton));
	}

	@Test
	public void okRemovesSuccess() throws Exception {
		PreviewActivity preview = start();
		preview.findViewById(R.id.button2).performClick();
		preview.findViewById(R.id.saveButton).performClick();
		preview.findViewById(R.id.okButton).performClick();
		assertNull(preview.findViewById(R.id.okButton));
	}
}

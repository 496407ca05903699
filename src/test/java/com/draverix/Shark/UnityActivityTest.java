/*
 * Tests app launch and the photo hand-off. launch() resolves the launcher intent inside the app's
 * package, checks that it maps to UnityActivity, and builds that activity from the same intent.
 * The preview tests reuse it.
 */
package com.draverix.Shark;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ResolveInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Starts the app as its launcher does, then takes a photo as the Unity scene does. */
@RunWith(RobolectricTestRunner.class)
public class UnityActivityTest {
	static UnityActivity launch() {
		Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setPackage(RuntimeEnvironment.getApplication().getPackageName());
		ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(main, 0);
		assertEquals(UnityActivity.class.getName(), info.activityInfo.name);
		return Robolectric.buildActivity(UnityActivity.class, main).setup().get();
	}

	@Test
	public void launcherStartsUnityActivityAndSetsCurrentActivity() {
		// currentActivity must be set to the very instance that launch returns.
		assertSame(launch(), UnityActivity.currentActivity);
	}

	@Test
	public void photoTakenStartsPreview() {
		UnityActivity unity = launch();
		// photoTaken is static, so it can only start the preview from currentActivity.
		UnityActivity.photoTaken();
		assertEquals(PreviewActivity.class.getName(),
				shadowOf(unity).getNextStartedActivity().getComponent().getClassName());
	}
}

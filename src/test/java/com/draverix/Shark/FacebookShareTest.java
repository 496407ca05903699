/*
 * Tests that sharing a preview photo to Facebook posts it through the SDK's Graph calls, which are
 * redirected to a local HTTP server. Before each test, a loopback server on a free port records
 * every request into posts and answers with the current status and reply, and reflection points
 * Facebook's static GRAPH_BASE_URL at it. Each test shares through shareOnFacebook and waits for
 * the recorded request with posts.poll. It then uses awaitSuccess to run the main looper and check
 * whether the success overlay appeared. Set status and reply before sharing, because the server
 * reads them when the request arrives.
 */
package com.draverix.Shark;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;

import com.facebook.LoginActivity;
import com.facebook.LoginResults;
import com.facebook.android.Facebook;
import com.sun.net.httpserver.HttpServer;

import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.Date;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

/** Clicks the popup's Facebook button; the SDK's Graph requests go to a loopback server. */
@RunWith(RobolectricTestRunner.class)
public class FacebookShareTest {
	HttpServer graph;
	/**
	 * Filled from the server's handler thread; add throws once four requests are waiting, which is
	 * more than any test here sends.
	 */
	BlockingQueue<String> posts = new ArrayBlockingQueue<>(4);
	int status = 200;
	String reply = "{}";

	@Before
	public void pointGraphAtLoopback() throws Exception {
		// Port 0 lets the system pick a free port, and a backlog of 0 takes the system default.
		graph = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		graph.createContext("/", exchange -> {
			posts.add(exchange.getRequestMethod() + " " + exchange.getRequestURI().getPath() + "\n"
					+ new String(exchange.getRequestBody().readAllBytes(), "ISO-8859-1"));
			// The char count serves as the byte length because both replies used here are plain
			// ASCII.
			exchange.sendResponseHeaders(status, reply.length());
			exchange.getResponseBody().write(reply.getBytes());
			exchange.close();
		});
		graph.start();
		// Setting a static field through reflection with a null target redirects every later SDK
		// Graph request in this JVM; each test's setup points it at that test's new port.
		Field url = Facebook.class.getDeclaredField("GRAPH_BASE_URL");
		url.setAccessible(true);
		url.set(null, "http://" + graph.getAddress().getHostString() + ":" + graph.getAddress().getPort() + "/");
	}

	@After
	public void stopGraph() {
		graph.stop(0);
	}

	/**
	 * A null token skips seeding, so no cached session exists; otherwise the token and its expiry
	 * in epoch millis go under the keys the app reads. button2 opens the share popup and
	 * shareButton starts the Facebook share.
	 */
	static PreviewActivity shareOnFacebook(String token, long expires) throws Exception {
		PreviewActivity preview = PreviewActivityTest.start();
		if (token != null) {
			preview.getPreferences(Activity.MODE_PRIVATE).edit().putString("access_token", token)
					.putLong("access_expires", expires).commit();
		}
		preview.findViewById(R.id.button2).performClick();
		preview.findViewById(R.id.shareButton).performClick();
		return preview;
	}

	/** Runs what the upload's thread hands to the main looper; returns the success overlay's button, if shown. */
	static View awaitSuccess(PreviewActivity preview) throws InterruptedException {
		// At most 60 rounds of 50 ms, about 3 s, each idling the main looper so callbacks posted
		// by the upload thread run; null comes back if okButton never appears.
		for (int i = 0; i < 60 && preview.findViewById(R.id.okButton) == null; i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
		return preview.findViewById(R.id.okButton);
	}

	@Test
	public void validTokenPostsPhotoWithoutLogin() throws Exception {
		// 3600000 ms is one hour ahead, so the cached token counts as unexpired.
		PreviewActivity preview = shareOnFacebook("cached-token", System.currentTimeMillis() + 3600000);
		// No started activity means the share went ahead without a login screen.
		assertNull(shadowOf(preview).getNextStartedActivity());
		String post = posts.poll(20, TimeUnit.SECONDS);
		assertTrue(post, post.startsWith("POST /me/photos\n"));
		assertTrue(post.contains("Ai prea multi prieteni? Da-i la rechini!"));
		assertTrue(post.contains("sharkweek.jpg"));
		assertTrue(post.contains("cached-token"));
		assertTrue(post.contains("\u00ff\u00d8\u00ff")); // JPEG start
		assertNotNull(awaitSuccess(preview));
		// The success overlay takes the popup's place, so the save button is gone.
		assertNull(preview.findViewById(R.id.saveButton));
	}

	@Test
	public void failedPostShowsNoSuccess() throws Exception {
		// A 404 with a Graph-style error body makes the upload fail after the request reaches the
		// server.
		status = 404;
		reply = "{\"error\":{\"message\":\"Unknown path\",\"type\":\"GraphMethodException\"}}";
		PreviewActivity preview = shareOnFacebook("cached-token", System.currentTimeMillis() + 3600000);
		assertNotNull(posts.poll(20, TimeUnit.SECONDS));
		assertNull(awaitSuccess(preview));
		assertNotNull(preview.findViewById(R.id.saveButton));
	}

	/**
	 * The app must start LoginActivity for a result, then store the returned token and expiry and
	 * post with them.
	 */
	@Test
	public void noTokenStartsLoginAndCompletedLoginSavesTokenAndPostsWithIt() throws Exception {
		PreviewActivity preview = shareOnFacebook(null, 0);
		assertNotNull(preview.findViewById(R.id.saveButton));
		IntentForResult login = shadowOf(preview).getNextStartedActivityForResult();
		assertEquals(LoginActivity.class.getName(), login.intent.getComponent().getClassName());
		Date expires = new Date(System.currentTimeMillis() + 3600000);
		// Delivers RESULT_OK with the intent LoginResults builds, as the SDK's login would.
		shadowOf(preview).receiveResult(login.intent, Activity.RESULT_OK, LoginResults.success(login.intent, "new-token", expires));
		// Runs whatever the result handler posted before the preferences are checked.
		shadowOf(Looper.getMainLooper()).idle();
		SharedPreferences prefs = preview.getPreferences(Activity.MODE_PRIVATE);
		assertEquals("new-token", prefs.getString("access_token", null));
		assertEquals(expires.getTime(), prefs.getLong("access_expires", 0));
		String post = posts.poll(20, TimeUnit.SECONDS);
		assertTrue(post, post.contains("new-token"));
		assertNotNull(awaitSuccess(preview));
	}
}

package com.alrorex.eastchild;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.GridView;

import com.alrorex.eastchild.bean.UserBean;
import com.google.gson.Gson;
import com.google.gson.JsonObject;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import server.StandInServer;

/**
 * Base of the screens' tests: one stand-in server per test JVM, started before any Api class
 * reads the address property, and the few waits a screen driven over HTTP needs.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class ServerTestCase {

	protected static final StandInServer server = startServer();

	private static int nextMobile = 0;

	protected EastChildApplication app;

	private static StandInServer startServer() {
		StandInServer s = new StandInServer(new File("stubs/server/data"));
		s.start(0);
		System.setProperty("eastchild.rootUrl", s.url());
		return s;
	}

	@Before
	public void setUpApp() {
		app = (EastChildApplication) RuntimeEnvironment.getApplication();
	}

	/** Runs the main looper until cond holds: the server's answers arrive from a worker thread. */
	protected static void waitFor(BooleanSupplier cond) {
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (cond.getAsBoolean()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out waiting");
			}
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
	}

	/**
	 * Region wheels send overlapping requests that share one progress dialog, so the first answer
	 * closes it while others are still on their way: waits until it has stayed closed a while.
	 */
	protected static void settle(BaseActivity a) {
		for (int quiet = 0; quiet < 10; quiet = a.mProgressDialog.isShowing() ? 0 : quiet + 1) {
			waitFor(() -> !a.mProgressDialog.isShowing());
			long until = System.currentTimeMillis() + 30;
			waitFor(() -> System.currentTimeMillis() > until);
		}
	}

	/** True once the grid has laid out every cell of its adapter in full, as a grid inside a scroll view must. */
	protected static boolean showsAllCells(GridView grid) {
		int n = grid.getAdapter().getCount();
		return grid.getChildCount() == n && (n == 0 || grid.getChildAt(n - 1).getBottom() <= grid.getHeight());
	}

	/** Runs step with the server down, as on a lost network, then brings it back on its port. */
	protected static void offline(Runnable step) {
		server.stop();
		try {
			step.run();
		} finally {
			server.start(server.port());
		}
	}

	/** A mobile number no test has used yet. */
	protected static synchronized String newMobile() {
		return "139" + String.format("%08d", System.nanoTime() % 100000000L / 100 * 100 + nextMobile++);
	}

	/** Posts a form to the stand-in server, as the app does, and answers its JSON. */
	protected static JsonObject call(String route, String... keyValues) throws Exception {
		StringBuilder body = new StringBuilder();
		for (int i = 0; i < keyValues.length; i += 2) {
			body.append(i == 0 ? "" : "&").append(keyValues[i]).append('=')
					.append(URLEncoder.encode(keyValues[i + 1], "UTF-8"));
		}
		HttpURLConnection c = (HttpURLConnection) new URL(server.url() + "Mobile/" + route).openConnection();
		c.setDoOutput(true);
		c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
		try (OutputStream out = c.getOutputStream()) {
			out.write(body.toString().getBytes(StandardCharsets.UTF_8));
		}
		try (InputStream in = c.getInputStream()) {
			return new Gson().fromJson(new String(in.readAllBytes(), StandardCharsets.UTF_8), JsonObject.class);
		}
	}

	/** Registers a new user on the server and signs the app in as it, as LoginActivity does. */
	protected UserBean signIn() throws Exception {
		String mobile = newMobile();
		call("SendVerification", "mobile", mobile, "type", "0");
		call("RegisterUser", "mobile", mobile, "pwd", "abc123", "code", server.lastCode(mobile));
		JsonObject login = call("Login", "userName", mobile, "pwd", "abc123");
		UserBean user = new Gson().fromJson(login.get("user"), UserBean.class);
		app.setUserBean(user);
		return user;
	}
}

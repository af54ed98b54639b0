package ir.telvara.rayatabbas;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.net.ServerSocket;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import stubs.SiteServer;

/** Runs the app's screens in Robolectric against the site's stand-in in stubs/. */
@RunWith(RobolectricTestRunner.class)
public abstract class ScreenTest {
	static SiteServer site;
	PausedExecutorService tasks;

	@Before
	public void startSite() throws Exception {
		if (site == null) {
			site = new SiteServer(new File("stubs"));
		}
		site.useAsProxy();
		tasks = new PausedExecutorService();
		ShadowPausedAsyncTask.overrideExecutor(tasks);
	}

	/** The launcher, once its four loads are in. */
	MainActivity home() throws InterruptedException {
		MainActivity home = open(MainActivity.class, new Intent());
		settle(() -> home.findViewById(R.id.rv3).getVisibility() == View.VISIBLE
				&& home.findViewById(R.id.pb_data0).getVisibility() == View.GONE);
		return home;
	}

	/** Points the site's addresses at a closed port, until the next test. */
	void siteDown() throws IOException {
		ServerSocket closed = new ServerSocket(0);
		closed.close();
		System.setProperty("http.proxyPort", String.valueOf(closed.getLocalPort()));
	}

	<T extends Activity> T open(Class<T> screen, Intent intent) {
		return Robolectric.buildActivity(screen, intent).setup().get();
	}

	Intent extras(String key, Object value) {
		Intent intent = new Intent();
		if (value instanceof Integer) {
			intent.putExtra(key, (Integer) value);
		} else {
			intent.putExtra(key, (String) value);
		}
		return intent;
	}

	/** Runs the background tasks and the main looper until done holds, for at most ten seconds. */
	void settle(BooleanSupplier done) throws InterruptedException {
		for (int i = 0; i < 500; i++) {
			tasks.runAll();
			// the clock moves on too, for the delayed messages of Picasso's dispatcher
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
			if (done.getAsBoolean()) {
				return;
			}
			Thread.sleep(20);
		}
		throw new AssertionError("the screen did not settle");
	}

	void settle() throws InterruptedException {
		settle(() -> tasks.runAll() == 0);
	}

	/** The text of the last FanoosToast shown. */
	String toast() {
		return ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.toast_text_1))
				.getText().toString();
	}

	String string(int id) {
		return RuntimeEnvironment.getApplication().getString(id);
	}

	Intent started() {
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	void offline() {
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(android.content.Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(null);
	}
}

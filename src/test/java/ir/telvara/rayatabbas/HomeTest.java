/*
 * Checks the home screen: the drawer, the slider and three lists filled from the stub site, the
 * offline toast, opening a post from a slide or a row, the search box, the register button, and
 * the two-press exit. home gives a loaded screen, and rows counts the items of one RecyclerView's
 * adapter.
 */
package ir.telvara.rayatabbas;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Looper;
import android.widget.EditText;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.daimajia.slider.library.SliderLayout;

import org.junit.Test;

import java.time.Duration;
import java.util.Set;
import java.util.TreeSet;

/** Jobs 1, 2, 3, 5 and 19: the home screen. */
public class HomeTest extends ScreenTest {

	int rows(MainActivity home, int id) {
		return ((RecyclerView) home.findViewById(id)).getAdapter().getItemCount();
	}

	@Test
	public void fillsTheSliderAndTheThreeLists() throws Exception {
		MainActivity home = home();
		// The drawer starts open.
		assertTrue(((DrawerLayout) home.findViewById(R.id.drawer_layout)).isDrawerOpen(GravityCompat.START));
		SliderLayout slider = (SliderLayout) home.findViewById(R.id.slider);
		Set<String> slides = new TreeSet<>();
		// The current slide may vary, so eight steps are taken and the descriptions are gathered
		// in a sorted TreeSet, whatever the start position.
		for (int i = 0; i < 8; i++) {
			slides.add(slider.getCurrentSlider().getDescription());
			slider.moveNextPosition(false);
		}
		// the newest post has no medium thumbnail, so the four after it are shown
		assertEquals("[Anniversary of the revolution, Banner design, Muharram closing ceremony, Photo gallery]",
				slides.toString());
		// The three lists hold 6, 3 and 2 posts.
		assertEquals(6, rows(home, R.id.rv1));
		assertEquals(3, rows(home, R.id.rv2));
		assertEquals(2, rows(home, R.id.rv3));
		// Each of the four progress bars is gone once loading ends.
		for (int pb : new int[] {R.id.pb_data0, R.id.pb_data1, R.id.pb_data2, R.id.pb_data3}) {
			assertEquals(View.GONE, home.findViewById(pb).getVisibility());
		}
	}

	@Test
	public void offlineShowsNoInternet() {
		offline();
		open(MainActivity.class, new Intent());
		assertEquals(string(R.string.no_internet), toast());
	}

	@Test
	public void slideAndRowOpenTheirPost() throws Exception {
		MainActivity home = home();
		SliderLayout slider = (SliderLayout) home.findViewById(R.id.slider);
		String title = slider.getCurrentSlider().getDescription();
		slider.getCurrentSlider().getView().performClick();
		Intent post = started();
		assertEquals(ShowPostActivity.class.getName(), post.getComponent().getClassName());
		// Which slide is current is not fixed. Each title maps to its post id: 110, 109, 108, or
		// 107 for the remaining one.
		assertEquals(title.equals("Anniversary of the revolution") ? 110 : title.equals("Photo gallery") ? 109
				: title.equals("Banner design") ? 108 : 107, post.getIntExtra("id", 0));

		RecyclerView rv1 = (RecyclerView) home.findViewById(R.id.rv1);
		// Row 1 of the first list is post 106, which passes both its id and its title.
		rv1.findViewHolderForAdapterPosition(1).itemView.performClick();
		post = started();
		assertEquals(ShowPostActivity.class.getName(), post.getComponent().getClassName());
		assertEquals(106, post.getIntExtra("id", 0));
		assertEquals("Sham-e ghariban", post.getStringExtra("title"));
	}

	@Test
	public void searchBoxOpensSearchWithTheTrimmedQuery() throws Exception {
		MainActivity home = home();
		EditText box = (EditText) home.findViewById(R.id.editText1);
		// A box holding only spaces gives the put_text_war toast. A padded query is sent trimmed.
		box.setText("   ");
		home.findViewById(R.id.button1).performClick();
		assertEquals(string(R.string.put_text_war), toast());
		box.setText("  Muharram ");
		home.findViewById(R.id.button1).performClick();
		Intent search = started();
		assertEquals(SearchActivity.class.getName(), search.getComponent().getClassName());
		assertEquals("Muharram", search.getStringExtra("query"));
	}

	@Test
	public void registerSaysSoon() throws Exception {
		MainActivity home = home();
		home.findViewById(R.id.button2).performClick();
		assertEquals(string(R.string.soon), toast());
	}

	@Test
	public void backTwiceWithinTwoSecondsLeaves() throws Exception {
		MainActivity home = home();
		home.onBackPressed();
		assertEquals(string(R.string.exit_alert), toast());
		// Idling 2.1 seconds lets the first press's window expire. The next press therefore only
		// warns again, and a third press right after it finishes the screen.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2100));
		home.onBackPressed();
		assertFalse(home.isFinishing());
		home.onBackPressed();
		assertTrue(home.isFinishing());
		// Leaving also cancels task0. It is cast through Object to AsyncTask so isCancelled can be
		// read.
		assertTrue(((AsyncTask<?, ?, ?>) (Object) home.task0).isCancelled());
	}
}

/*
 * Exercises the search screen against the local SiteServer: results that load in pages as the list
 * scrolls, the message shown when nothing matches, the screen's own search box, and a search made
 * through FanoosHelper without any screen.
 */
package ir.telvara.rayatabbas;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import ir.telvara.rayatabbas.help.FanoosHelper;
import ir.telvara.rayatabbas.items.PostSumItems;

/** Job 4 and FanoosHelper.Searching of job 20. */
public class SearchTest extends ScreenTest {

	@Test
	public void resultsComeFiveAtEachScrollToTheEnd() throws Exception {
		SearchActivity search = open(SearchActivity.class, extras("query", "Muharram"));
		ListView list = (ListView) search.findViewById(R.id.list1);
		// The first page fills five rows and leaves the footer shown.
		settle(() -> search.adapter.getCount() == 5);
		assertEquals(View.VISIBLE, search.footerView.getVisibility());
		View row = search.adapter.getView(0, null, list);
		assertEquals("Muharram closing ceremony", ((TextView) row.findViewById(R.id.textView1)).getText().toString());
		assertEquals("2016-03-07 20:00:00 / Site admin", ((TextView) row.findViewById(R.id.textView2)).getText().toString());
		// Selecting row 4, the last of the five, loads the next page. This query matches seven
		// posts, so that page adds two rows and the footer is hidden.
		list.setSelection(4);
		settle(() -> search.adapter.getCount() == 7 && search.footerView.getVisibility() == View.GONE);
		// Position 6 is the seventh and last row. Clicking it must start a screen that carries
		// that post's id.
		shadowOf(list).performItemClick(6);
		assertEquals(101, started().getIntExtra("id", 0));
	}

	@Test
	public void noMatchSaysNothingFoundAndHidesTheList() throws Exception {
		SearchActivity search = open(SearchActivity.class, extras("query", "zzz"));
		settle();
		assertEquals(string(R.string.no_founded), toast());
		assertEquals(View.GONE, search.findViewById(R.id.list1).getVisibility());
	}

	@Test
	public void ownBoxStartsANewSearch() throws Exception {
		SearchActivity search = open(SearchActivity.class, extras("query", "zzz"));
		EditText box = (EditText) search.findViewById(R.id.editText1);
		// A blank entry only gives a warning toast. The next entry has its outer spaces trimmed
		// before it is passed on, and this screen then finishes.
		box.setText(" ");
		search.findViewById(R.id.button1).performClick();
		assertEquals(string(R.string.put_text_war), toast());
		box.setText(" Photo  ");
		search.findViewById(R.id.button1).performClick();
		assertEquals("Photo", started().getStringExtra("query"));
		assertTrue(search.isFinishing());
	}

	@Test
	public void helperSearchReturnsTheMatchingPosts() {
		List<String> found = new ArrayList<>();
		// Searching returns its posts directly, with no settle. Each post is flattened into one
		// string, so the whole result is checked in a single assertion.
		for (PostSumItems p : new FanoosHelper(RuntimeEnvironment.getApplication()).Searching("gallery")) {
			found.add(p.getId() + " " + p.getTitle() + " " + p.getAuthor() + " " + p.getSmallThumbnail());
		}
		assertEquals("[109 Photo gallery Photographer " + BrowseTest.UPLOADS + "ceremony-150x150.jpg]", found.toString());
	}
}

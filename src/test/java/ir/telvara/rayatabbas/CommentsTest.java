/*
 * Covers the comments screen: listing a post's comments, and sending one through the dialog the
 * toolbar menu opens. comments opens a screen and waits until its adapter is set. texts flattens
 * every row into "name ; date ; content" lines, and fill opens the send dialog, fills its three
 * fields and presses send. Different stub posts stand for different site answers: 104 publishes a
 * comment at once, 106 holds it for approval, and 102 refuses it.
 */
package ir.telvara.rayatabbas;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/** Jobs 12 and 13: a post's comments, and sending one. */
public class CommentsTest extends ScreenTest {

	/**
	 * Waits on screen.adapter because the list is filled only after the comments have loaded.
	 */
	CommentsActivity comments(int post) throws InterruptedException {
		CommentsActivity screen = open(CommentsActivity.class, extras("id", post));
		settle(() -> screen.adapter != null);
		return screen;
	}

	static String now() {
		// Uses the same fixed-width pattern as comment dates, so plain string comparison orders
		// two times correctly.
		return LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss"));
	}

	/**
	 * Each row gives three trimmed texts joined by " ; ", with a newline after the third. A list
	 * with no rows gives "".
	 */
	String texts(CommentsActivity screen) {
		ListView list = (ListView) screen.findViewById(R.id.listView1);
		StringBuilder s = new StringBuilder();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			View row = list.getAdapter().getView(i, null, list);
			for (int id : new int[] {R.id.textView1, R.id.textView2, R.id.textView3}) {
				s.append(((TextView) row.findViewById(id)).getText().toString().trim()).append(id == R.id.textView3 ? "\n" : " ; ");
			}
		}
		return s.toString();
	}

	/** Opens the send dialog from the menu and fills it in. */
	Dialog fill(CommentsActivity screen, String name, String email, String text) {
		((Toolbar) screen.findViewById(R.id.my_awesome_toolbar)).getMenu()
				.performIdentifierAction(R.id.action_send_comment, 0);
		// The dialog the menu action just opened is the latest one, so it is the one that gets
		// filled in.
		Dialog dialog = ShadowDialog.getLatestDialog();
		((EditText) dialog.findViewById(R.id.editText1)).setText(name);
		((EditText) dialog.findViewById(R.id.editText2)).setText(email);
		((EditText) dialog.findViewById(R.id.editText3)).setText(text);
		dialog.findViewById(R.id.button1).performClick();
		return dialog;
	}

	CharSequence error(Dialog dialog, int field) {
		// null when the field has no error set.
		return ((EditText) dialog.findViewById(field)).getError();
	}

	@Test
	public void listsThePostsCommentsWithTheirHtmlRendered() throws Exception {
		assertEquals("Ali ; 2016-03-01 22:00:00 ; A moving night.\nZahra ; 2016-03-01 23:00:00 ; Thank you.\n",
				texts(comments(101)));
	}

	@Test
	public void eachBadFieldShowsItsErrorAndNothingIsSent() throws Exception {
		// Tapping send before the comments have loaded gives only please_wait, so the test waits
		// and then opens the dialog again through fill.
		CommentsActivity screen = open(CommentsActivity.class, extras("id", 105));
		((Toolbar) screen.findViewById(R.id.my_awesome_toolbar)).getMenu()
				.performIdentifierAction(R.id.action_send_comment, 0);
		assertEquals(string(R.string.please_wait), toast());
		settle(() -> screen.adapter != null);
		Dialog dialog = fill(screen, "", "", "");
		assertEquals(string(R.string.name_error), error(dialog, R.id.editText1));
		assertEquals(string(R.string.email_error), error(dialog, R.id.editText2));
		assertEquals(string(R.string.content_error), error(dialog, R.id.editText3));
		// The name now passes, but ali@example still fails the email check with its own
		// email_verify_error message.
		dialog = fill(screen, "Ali", "ali@example", "Hello");
		assertNull(error(dialog, R.id.editText1));
		assertEquals(string(R.string.email_verify_error), error(dialog, R.id.editText2));
		// runAll returning 0 shows that neither rejected submit queued any background work.
		assertEquals(0, tasks.runAll());
		// Reloading post 105 still shows no comments, so nothing reached the stub site.
		assertEquals("", texts(comments(105)));
	}

	@Test
	public void aKnownCommenterIsShownAtOnceAfterTheReload() throws Exception {
		CommentsActivity screen = comments(104);
		String before = now();
		Dialog dialog = fill(screen, " Ali ", "ali@example.com", "Well done");
		settle();
		assertEquals(string(R.string.subcomm_ok), toast());
		assertFalse(dialog.isShowing());
		// The second " ; " field is the date the new row carries.
		String row = texts(screen), date = row.split(" ; ")[1];
		assertEquals("Ali ; " + date + " ; Well done\n", row);
		// The date must fall between the times taken just before sending and just after. Both use
		// yyyy-MM-dd HH:mm:ss, so compareTo orders them as times.
		assertTrue(date, before.compareTo(date) <= 0 && date.compareTo(now()) <= 0);
	}

	@Test
	public void aNewCommenterIsHeldAndAClosedPostRefuses() throws Exception {
		CommentsActivity screen = comments(106);
		Dialog dialog = fill(screen, "Sara", "sara@example.com", "First time");
		settle();
		// A held comment closes the dialog but does not appear in the reloaded list.
		assertEquals(string(R.string.subcomm_pending), toast());
		assertFalse(dialog.isShowing());
		assertEquals("", texts(screen));
		screen = comments(102);
		dialog = fill(screen, "Ali", "ali@example.com", "Closed?");
		settle();
		assertEquals(string(R.string.error_subcomm), toast());
		// A refused send keeps the dialog open, so the filled fields are not lost.
		assertTrue(dialog.isShowing());
	}

	@Test
	public void anUnreachableSiteGivesNoCommentsAndASendError() throws Exception {
		// With the site down, loading yields an empty list and sending yields the same error toast
		// as a refused comment.
		siteDown();
		CommentsActivity screen = comments(101);
		assertEquals("", texts(screen));
		Dialog dialog = fill(screen, "Ali", "ali@example.com", "Hello");
		settle();
		assertEquals(string(R.string.error_subcomm), toast());
		assertTrue(dialog.isShowing());
	}
}

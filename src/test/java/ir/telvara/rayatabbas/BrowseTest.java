/*
 * Drives the browsing screens in Robolectric against the stub site. The tests cover the category
 * list and one category's posts, the about, page and post screens, where links in a body lead, and
 * the FanoosHelper post lookups. Screens are opened through the ScreenTest helpers. Any assertion
 * on loaded content waits first with settle, either until a condition holds or with no condition.
 * Each navigation is checked through the intent that started() returns after a click, a menu
 * action or a link.
 */
package ir.telvara.rayatabbas;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import ir.telvara.rayatabbas.help.FanoosHelper;
import ir.telvara.rayatabbas.items.AttachmentItems;
import ir.telvara.rayatabbas.items.PostCategoryItems;
import ir.telvara.rayatabbas.items.TagItems;

/** Jobs 6 to 11 and the post look-ups of job 20. */
public class BrowseTest extends ScreenTest {
	/**
	 * The uploads prefix shared by the media URLs here and in MediaTest.
	 */
	static final String UPLOADS = "http://www.news-portal.example/wp-content/uploads/";

	/** What MainActivity starts when the given view of it is tapped. */
	Intent fromHome(int view) {
		// The home screen is opened with an empty intent, so only the tapped view decides which
		// intent started() then returns.
		MainActivity home = open(MainActivity.class, new Intent());
		home.findViewById(view).performClick();
		return started();
	}

	/**
	 * Builds a fresh row view for the position, passing a null convertView, and joins the given
	 * TextViews' texts with " ; ". For example, text1 "Revolution" and text2 "<post_count>2" give
	 * "Revolution ; <post_count>2".
	 */
	String row(ListView list, int position, int... texts) {
		View row = list.getAdapter().getView(position, null, list);
		StringBuilder s = new StringBuilder();
		for (int text : texts) {
			s.append(s.length() == 0 ? "" : " ; ").append(((TextView) row.findViewById(text)).getText());
		}
		return s.toString();
	}

	@Test
	public void categoriesListEachWithItsCountAndOpenOne() throws Exception {
		Intent intent = fromHome(R.id.txt_catlist);
		CategoryListActivity cats = open(CategoryListActivity.class, intent);
		ListView list = (ListView) cats.findViewById(R.id.cats_list);
		// The adapter appears only once loading is done, so the counts and rows are read after it
		// exists.
		settle(() -> list.getAdapter() != null);
		assertEquals(4, list.getAdapter().getCount());
		String count = string(R.string.post_count);
		// The post_count string is a prefix joined straight to the number, with no space between
		// them.
		assertEquals("Revolution ; " + count + "2", row(list, 0, R.id.text1, R.id.text2));
		assertEquals("Ceremonies ; " + count + "7", row(list, 1, R.id.text1, R.id.text2));
		// The third row is the category with id 4. Revolution (id 2) and Ceremonies (id 3) come
		// first, as the helper test also shows.
		shadowOf(list).performItemClick(2);
		Intent category = started();
		assertEquals(ShowCategoryActivity.class.getName(), category.getComponent().getClassName());
		assertEquals(4, category.getIntExtra("id", 0));
	}

	@Test
	public void categoryShowsItsPostsAndOpensOne() throws Exception {
		// Category 3 is Ceremonies, whose post_count of 7 matches the seven rows below.
		ShowCategoryActivity category = open(ShowCategoryActivity.class, extras("id", 3));
		ListView list = (ListView) category.findViewById(R.id.listView1);
		settle(() -> list.getAdapter() != null);
		// all seven, where the home list keeps six
		assertEquals(7, list.getAdapter().getCount());
		// Rows run newest first: row 0 is dated 2016-03-07 and row 6 is dated 2016-03-01.
		assertEquals("Muharram closing ceremony ; 2016-03-07 20:00:00", row(list, 0, R.id.textView1, R.id.textView2));
		assertEquals("Muharram night ceremony ; 2016-03-01 20:00:00", row(list, 6, R.id.textView1, R.id.textView2));
		shadowOf(list).performItemClick(1);
		assertEquals(106, started().getIntExtra("id", 0));
	}

	@Test
	public void anUnreachableSiteGivesEmptyCategoryLists() throws Exception {
		// Even with the site down, each screen still sets an adapter, just an empty one. That is
		// what lets the settle conditions here finish.
		siteDown();
		ListView cats = (ListView) open(CategoryListActivity.class, new Intent()).findViewById(R.id.cats_list);
		settle(() -> cats.getAdapter() != null);
		assertEquals(0, cats.getAdapter().getCount());
		ListView posts = (ListView) open(ShowCategoryActivity.class, extras("id", 3)).findViewById(R.id.listView1);
		settle(() -> posts.getAdapter() != null);
		assertEquals(0, posts.getAdapter().getCount());
	}

	@Test
	public void aboutShowsTheAppOrTheGroup() {
		// One AboutActivity serves both entries. The view tapped on the home screen decides
		// between the app text with the app logo and the group text with the group drawable.
		Intent intent = fromHome(R.id.txt_aboutapp);
		AboutActivity about = open(AboutActivity.class, intent);
		assertEquals(string(R.string.about_apptxt), ((TextView) about.findViewById(R.id.textView1)).getText().toString());
		// getCreatedFromResId tells which drawable resource the shown image was built from.
		assertEquals(R.drawable.telvara_logo,
				shadowOf(((ImageView) about.findViewById(R.id.imageView1)).getDrawable()).getCreatedFromResId());
		about = open(AboutActivity.class, fromHome(R.id.txt_aboutgroup));
		assertEquals(string(R.string.about_grouptxt), ((TextView) about.findViewById(R.id.textView1)).getText().toString());
		assertEquals(R.drawable.fanoos,
				shadowOf(((ImageView) about.findViewById(R.id.imageView1)).getDrawable()).getCreatedFromResId());
	}

	@Test
	public void pageShowsItsTitleAndBody() throws Exception {
		// The home entry txt_ayandeh opens page 677.
		Intent intent = fromHome(R.id.txt_ayandeh);
		assertEquals(677, intent.getIntExtra("id", 0));
		ShowPageActivity page = open(ShowPageActivity.class, intent);
		settle();
		assertEquals("Coming programmes", ((TextView) page.findViewById(R.id.textView2)).getText().toString());
		WebView body = (WebView) page.findViewById(R.id.webView1);
		// The body is loaded as HTML data with a base URL, so only the presence of the stub text
		// is checked, not the whole markup.
		assertTrue(shadowOf(body).getLastLoadDataWithBaseURL().data.contains("The programmes of the coming month."));
		assertEquals(View.VISIBLE, body.getVisibility());
	}

	@Test
	public void postShowsItsTitleBodyAndImageAndOpensComments() throws Exception {
		ShowPostActivity post = open(ShowPostActivity.class, extras("id", 101).putExtra("title", "Muharram night ceremony"));
		assertEquals(string(R.string.title_post) + " - Muharram night ceremony",
				((TextView) post.findViewById(R.id.titletool)).getText().toString());
		Toolbar toolbar = (Toolbar) post.findViewById(R.id.my_awesome_toolbar);
		// Asking for comments before the post has loaded only shows the please_wait toast and
		// starts no screen.
		toolbar.getMenu().performIdentifierAction(R.id.action_comments, 0);
		assertEquals(string(R.string.please_wait), toast());
		settle();
		assertEquals("Muharram night ceremony", ((TextView) post.findViewById(R.id.textView2)).getText().toString());
		WebView body = (WebView) post.findViewById(R.id.webView1);
		assertTrue(shadowOf(body).getLastLoadDataWithBaseURL().data.contains("The first night of Muharram gathered the group."));
		assertEquals(View.VISIBLE, post.findViewById(R.id.imageView1).getVisibility());
		// The post image is tappable once loaded. It opens ImageFullActivity with the thumbnail
		// URL in the "url" extra.
		post.findViewById(R.id.imageView1).performClick();
		Intent image = started();
		assertEquals(ImageFullActivity.class.getName(), image.getComponent().getClassName());
		assertEquals(UPLOADS + "ceremony.jpg", image.getStringExtra("url"));
		// After loading, the same menu action starts CommentsActivity, carrying the post id and
		// its comment_status.
		toolbar.getMenu().performIdentifierAction(R.id.action_comments, 0);
		Intent comments = started();
		assertEquals(CommentsActivity.class.getName(), comments.getComponent().getClassName());
		assertEquals(101, comments.getIntExtra("id", 0));
		assertEquals("open", comments.getStringExtra("comment_status"));
		// a slide passes no title
		post = open(ShowPostActivity.class, extras("id", 101));
		// Without a title extra, the toolbar shows title_post alone, with no " - " part.
		assertEquals(string(R.string.title_post), ((TextView) post.findViewById(R.id.titletool)).getText().toString());
	}

	/** Taps each link and tells where it went: screen name and url. */
	List<String> tap(WebView body, String... links) {
		// Feeds each link straight to the body's WebViewClient and reads the intent it starts. An
		// explicit intent is named by its short class name, such as .PlayMp3Activity, and an
		// implicit one by its action. The URL comes from the intent data if present, otherwise
		// from the "url" extra.
		List<String> went = new ArrayList<>();
		for (String link : links) {
			shadowOf(body).getWebViewClient().shouldOverrideUrlLoading(body, link);
			Intent next = started();
			went.add((next.getComponent() == null ? next.getAction() : next.getComponent().getShortClassName())
					+ " " + (next.getData() == null ? next.getStringExtra("url") : next.getDataString()));
		}
		return went;
	}

	@Test
	public void linksInAPostOrPageGoToTheirPlayers() {
		WebView body = (WebView) open(ShowPostActivity.class, extras("id", 101)).findViewById(R.id.webView1);
		// In a post, .mp3 goes to the audio player, .jpg to the full image, .mp4 to the video
		// player, and any other link to an ACTION_VIEW intent carrying the URL as data.
		assertEquals("[.PlayMp3Activity " + UPLOADS + "noha.mp3, .ImageFullActivity " + UPLOADS + "ceremony.jpg, "
				+ ".PlayMovieActivity " + UPLOADS + "majlis.mp4, android.intent.action.VIEW http://www.example.org/]",
				tap(body, UPLOADS + "noha.mp3", UPLOADS + "ceremony.jpg", UPLOADS + "majlis.mp4",
						"http://www.example.org/").toString());
		body = (WebView) open(ShowPageActivity.class, extras("id", 677)).findViewById(R.id.webView1);
		// A page body routes links the same way, so a .pdf is not treated as media and leaves
		// through ACTION_VIEW.
		assertEquals("[.PlayMovieActivity " + UPLOADS + "majlis.mp4, android.intent.action.VIEW http://www.example.org/a.pdf]",
				tap(body, UPLOADS + "majlis.mp4", "http://www.example.org/a.pdf").toString());
	}

	@Test
	public void helperLooksUpAPostsAttachmentsAuthorCategoriesAndTags() throws Exception {
		// Built with only the application context. Its lookups return their results directly, so
		// no settle is needed here.
		FanoosHelper fh = new FanoosHelper(RuntimeEnvironment.getApplication());
		List<String> attachments = new ArrayList<>();
		for (AttachmentItems a : fh.GetPostAttachments(101)) {
			attachments.add(a.getId() + " " + a.getTitle() + " " + a.getUrl() + " " + a.getMime_type() + " " + a.getParent());
		}
		// Attachments come in id order 201, 202, 203, each with post 101 as its parent.
		assertEquals("[201 Noha " + UPLOADS + "noha.mp3 audio/mpeg 101, 202 Majlis " + UPLOADS + "majlis.mp4 video/mp4 101, "
				+ "203 Ceremony " + UPLOADS + "ceremony.jpg image/jpeg 101]", attachments.toString());
		assertEquals(3, fh.GetPostAttachmentsCount(101));
		assertEquals(0, fh.GetPostAttachmentsCount(102));
		assertEquals("Photographer", fh.GetPostAuthor(103).getName());
		List<String> cats = new ArrayList<>();
		for (PostCategoryItems c : fh.GetPostCategories(101)) {
			cats.add(c.getId() + " " + c.getTitle() + " " + c.getPost_count());
		}
		// Categories come back in the order [3, 2], not sorted by id.
		assertEquals("[3 Ceremonies 7, 2 Revolution 2]", cats.toString());
		List<String> tags = new ArrayList<>();
		for (TagItems t : fh.GetPostTags(101)) {
			tags.add(t.getId() + " " + t.getTitle() + " " + t.getPost_count());
		}
		assertEquals("[1 Muharram 5, 2 Photo 3]", tags.toString());
	}
}

/*
 * Shows one post fetched by the "id" extra, with an optional "title" extra shown in a toast and in
 * the toolbar. Given a network, onCreate configures the WebView and starts LoadPostImages and
 * LoadPost. LoadPostImages stores the post's image record and makes the thumbnail open the full
 * image. LoadPost fills the title, thumbnail and HTML body. The toolbar menu opens comments only
 * after LoadPost has finished, passing the id and the post's comment status. PostWebViewClient
 * routes tapped links by extension, and onDestroy tears down the WebView and cancels both tasks.
 */
package ir.telvara.rayatabbas;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import ir.telvara.rayatabbas.help.FanoosHelper;
import ir.telvara.rayatabbas.help.FanoosToast;
import ir.telvara.rayatabbas.items.PostImagetItems;
import ir.telvara.rayatabbas.items.PostItems;

public class ShowPostActivity extends Activity
{
	PostItems post_data;
	int id;
	String title;
	LoadPost task1;
	LoadPostImages task2;
	Toolbar toolbar;
	ImageView post_thumbnail;
	PostImagetItems post_images;
	WebView content_holder;
	TextView post_title;
	FanoosHelper fh;
	private Typeface font;
	private Typeface fontb;
	TextView toolbartitle;

	@SuppressLint("SetJavaScriptEnabled")
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_show_post);

		font = Typeface.createFromAsset(getAssets(), "fonts/IRAN Sans.ttf");
		fontb = Typeface.createFromAsset(getAssets(), "fonts/IRAN Sans Bold.ttf");

		fh = new FanoosHelper(this);

		post_title = (TextView) findViewById(R.id.textView2);
		post_title.setTypeface(font);

		content_holder = (WebView) findViewById(R.id.webView1);
		WebSettings webSettings = content_holder.getSettings();
		webSettings.setDefaultTextEncodingName("utf-8");
		webSettings.setJavaScriptEnabled(true);
		webSettings.setLoadWithOverviewMode(true);
		webSettings.setUseWideViewPort(true);
		webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
		// The cast binds before the doubling, so a 15.5px title gives 15 * 2 = 30.
		webSettings.setDefaultFontSize((int) post_title.getTextSize() * 2);
		webSettings.setAppCacheEnabled(false);
		webSettings.setLoadsImagesAutomatically(true);
		webSettings.setGeolocationEnabled(false);
		webSettings.setNeedInitialFocus(false);
		webSettings.setSaveFormData(false);

		content_holder.requestFocus(View.FOCUS_DOWN);
		content_holder.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
		content_holder.setBackgroundColor(Color.TRANSPARENT);
		content_holder.setWebViewClient(new PostWebViewClient());

		post_thumbnail = (ImageView) findViewById(R.id.imageView1);

		task1 = new LoadPost();
		task2 = new LoadPostImages();

		if (fh.isNetworkAvailable())
		{
			Bundle b = getIntent().getExtras();
			id = b.getInt("id");
			title = b.getString("title");

			// A null "title" skips the toast here and leaves the toolbar with the activity title
			// alone.
			if (title != null)
				FanoosToast.makeToast(this, title);

			// execute() uses AsyncTask's default serial executor, so the image request runs before
			// the post request.
			task2.execute();
			task1.execute();
		}
		else
		{
			FanoosToast.makeToast(this, getString(R.string.no_internet));
		}

		// After the "title" extra is read, so that the toolbar can show it.
		InitToolbar();
	}

	private void InitToolbar()
	{
		toolbar = (Toolbar) findViewById(R.id.my_awesome_toolbar);
		toolbartitle = (TextView) findViewById(R.id.titletool);
		toolbartitle.setTypeface(fontb);
		// For example, an activity title "Posts" and an extra "News" give "Posts - News".
		toolbartitle.setText(title == null ? getTitle() : getTitle() + " - " + title);
		toolbar.inflateMenu(R.menu.show_post);
		toolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener()
		{

			@Override
			public boolean onMenuItemClick(MenuItem item)
			{
				try
				{
					// Only FINISHED counts; while the task is pending or running, the user gets a
					// wait toast. If the load failed, post_data may be null, and the exception is
					// caught and printed.
					if (task1.getStatus() == AsyncTask.Status.FINISHED)
					{
						Intent i = new Intent(ShowPostActivity.this, CommentsActivity.class);
						i.putExtra("id", id);
						// Appending "" turns the comment status into a String extra, whatever its
						// type.
						i.putExtra("comment_status", post_data.getComment_status() + "");
						startActivity(i);
					}
					else
						FanoosToast.makeToast(ShowPostActivity.this, getString(R.string.please_wait));

				}
				catch (Exception e)
				{
					e.printStackTrace();
				}

				// Returning true marks every menu click as handled, even when nothing was started.
				return true;
			}
		});
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		content_holder.stopLoading();
		content_holder.loadData("", "text/html", "utf-8");
		content_holder.destroy();
		// cancel(true) on both tasks keeps their onPostExecute from running against the destroyed
		// WebView and views. On a task that never ran, it only marks the task cancelled.
		task1.cancel(true);
		task2.cancel(true);
	}

	private class LoadPost extends AsyncTask<String, String, String>
	{
		ProgressBar pb;

		@Override
		protected void onPreExecute()
		{
			super.onPreExecute();
			pb = (ProgressBar) findViewById(R.id.progressBar1);
			pb.setVisibility(View.VISIBLE);
			post_title.setText(R.string.loading);
			content_holder.setVisibility(View.INVISIBLE);
			// The thumbnail stays hidden along with the body until onPostExecute has the post.
			post_thumbnail.setVisibility(View.INVISIBLE);
		}

		@Override
		protected String doInBackground(String... arg0)
		{
			try
			{
				// This runs off the UI thread. On failure post_data stays null, and finish() is
				// queued on the UI thread.
				post_data = fh.GetPost(id);
			}
			catch (Exception e)
			{
				e.printStackTrace();
				// views may only be touched on the UI thread
				runOnUiThread(new Runnable()
				{
					@Override
					public void run()
					{
						FanoosToast.makeToast(ShowPostActivity.this, getString(R.string.try_later));
						post_title.setText(R.string.try_later);
						finish();
					}
				});
			}
			return null;
		}

		@Override
		protected void onPostExecute(String result)
		{
			super.onPostExecute(result);
			try
			{
				// A null post_data throws here; the catch prints it and the progress bar below is
				// still hidden.
				post_title.setText(post_data.getTitle());

				// A post without a thumbnail loads none, and the body below is still shown.
				if (post_data.getThumbnail() != null)
					Picasso.with(post_thumbnail.getContext()).load(Uri.parse(post_data.getThumbnail())).into(post_thumbnail);

				String pish = "<html><head>" + "<style type=\"text/css\">" +

				"@font-face {" + "font-family: MyFont;" + "src: url(\"file:///android_asset/fonts/IRAN Sans.ttf\")" + "}" + "body {" + "font-family: MyFont;" + "text-align: justify;" + "direction: rtl;" + "color: #000" + "}" + "</style>" + "</head><body>";
				String pas = "</body></html>";
				// The HTML shell uses the bundled font and justified, right-to-left black text,
				// with the post content inserted unchanged between pish and pas.
				content_holder.loadDataWithBaseURL("", pish + post_data.getContent() + pas, "text/html", "UTF-8", "");

				content_holder.setVisibility(View.VISIBLE);
				post_thumbnail.setVisibility(View.VISIBLE);
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
			pb.setVisibility(View.GONE);
		}

	}

	private class LoadPostImages extends AsyncTask<Void, Void, Boolean>
	{
		ProgressBar pb;

		@Override
		protected void onPreExecute()
		{
			super.onPreExecute();
			// This task drives progressBar2 while LoadPost drives progressBar1, so each bar hides
			// on its own.
			pb = (ProgressBar) findViewById(R.id.progressBar2);
			pb.setVisibility(View.VISIBLE);

			// Until the images arrive, the thumbnail ignores taps.
			post_thumbnail.setOnClickListener(null);
		}

		@Override
		protected Boolean doInBackground(Void... arg0)
		{
			try
			{
				// After this point, post_images is read only by the click listener set in
				// onPostExecute.
				post_images = fh.GetPostImages(id);
			}
			catch (Exception e)
			{
				e.printStackTrace();
				// views may only be touched on the UI thread
				runOnUiThread(new Runnable()
				{
					@Override
					public void run()
					{
						FanoosToast.makeToast(ShowPostActivity.this, getString(R.string.try_later));
						post_title.setText(R.string.try_later);
						pb.setVisibility(View.GONE);
					}
				});
				// Once cancelled, onPostExecute never runs. The thumbnail keeps no click listener,
				// and the returned false is never read.
				this.cancel(true);
				return false;
			}
			return true;
		}

		@Override
		protected void onPostExecute(Boolean result)
		{
			super.onPostExecute(result);
			try
			{
				// The listener reads post_images at tap time and does nothing when getFull_url is
				// null.
				post_thumbnail.setOnClickListener(new View.OnClickListener()
				{

					@Override
					public void onClick(View v)
					{
						if (post_images.getFull_url() != null)
						{
							Intent i = new Intent(ShowPostActivity.this, ImageFullActivity.class);
							i.putExtra("url", post_images.getFull_url());
							startActivity(i);
						}
					}
				});
				pb.setVisibility(View.GONE);
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}

		}

	}

	private class PostWebViewClient extends WebViewClient
	{

		@Override
		public WebResourceResponse shouldInterceptRequest(WebView view, String url)
		{
			// Returning null lets the WebView fetch every resource itself.
			return null;
		}

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url)
		{
			Intent intent;
			Log.i("ShowPostActivity", url);

			// The first match wins via contains, so a URL holding both ".mp3" and ".jpg" opens the
			// audio player. Any other URL goes to ACTION_VIEW, and returning true stops the
			// WebView from navigating.
			if (url.contains(".mp3"))
			{
				intent = new Intent(ShowPostActivity.this, PlayMp3Activity.class);
				intent.putExtra("url", url);
				startActivity(intent);
			}
			else
				if (url.contains(".jpg"))
				{
					intent = new Intent(ShowPostActivity.this, ImageFullActivity.class);
					intent.putExtra("url", url);
					startActivity(intent);
				}
				else
					if (url.contains(".mp4"))
					{
						intent = new Intent(ShowPostActivity.this, PlayMovieActivity.class);
						intent.putExtra("url", url);
						startActivity(intent);
					}
					else
					{
						intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
						startActivity(intent);
					}
			return true;
		}

	}

}

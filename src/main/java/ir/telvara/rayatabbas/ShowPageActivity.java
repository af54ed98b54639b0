/*
 * Shows one page fetched by the integer "id" extra: onCreate sets up fonts, the toolbar and a
 * WebView, then starts LoadPage if the network is available. LoadPage fetches the page on a worker
 * thread into page_data. Its onPostExecute then sets the title and wraps the page content in an
 * HTML shell styled with the bundled font for right-to-left text. PageWebViewClient sends links
 * tapped inside the WebView to in-app players, the full image viewer or an external ACTION_VIEW.
 * onDestroy clears and destroys the WebView and cancels the task.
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
import ir.telvara.rayatabbas.items.PageItems;
import ir.telvara.rayatabbas.items.PostImagetItems;

public class ShowPageActivity extends Activity
{
	PageItems page_data;
	int id;
	LoadPage task1;
	Toolbar toolbar;
	ImageView page_thumbnail;
	PostImagetItems page_images;
	WebView content_holder;
	TextView page_title;
	private Typeface font;
	private Typeface fontb;
	TextView toolbartitle;

	FanoosHelper fh;

	@SuppressLint("SetJavaScriptEnabled")
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_show_post);

		// Both typefaces must be loaded before InitToolbar, which applies fontb to the toolbar
		// title.
		font = Typeface.createFromAsset(getAssets(), "fonts/IRAN Sans.ttf");
		fontb = Typeface.createFromAsset(getAssets(), "fonts/IRAN Sans Bold.ttf");

		InitToolbar();

		fh = new FanoosHelper(this);

		page_title = (TextView) findViewById(R.id.textView2);
		page_title.setTypeface(font);

		content_holder = (WebView) findViewById(R.id.webView1);
		WebSettings webSettings = content_holder.getSettings();
		webSettings.setDefaultTextEncodingName("utf-8");
		webSettings.setJavaScriptEnabled(true);
		webSettings.setLoadWithOverviewMode(true);
		webSettings.setUseWideViewPort(true);
		// The cast binds to getTextSize() before the doubling, so a 14.7px title gives (int) 14.7
		// * 2 = 28.
		webSettings.setDefaultFontSize((int) page_title.getTextSize() * 2);
		webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
		content_holder.requestFocus(View.FOCUS_DOWN);
		content_holder.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
		// A transparent background lets the layout behind the WebView show through.
		content_holder.setBackgroundColor(Color.TRANSPARENT);
		content_holder.setWebViewClient(new PageWebViewClient());

		page_thumbnail = (ImageView) findViewById(R.id.imageView1);

		// The thumbnail shows a bundled drawable, since this screen fetches no image of its own.
		Picasso.with(page_thumbnail.getContext()).load(R.drawable.fanoos).into(page_thumbnail);

		// This screen starts no image load, so the second progress bar is hidden at once; LoadPage
		// drives progressBar1 instead.
		ProgressBar progressBar1 = (ProgressBar) findViewById(R.id.progressBar2);
		progressBar1.setVisibility(View.GONE);

		task1 = new LoadPage();

		// Without a network the "id" extra is never read and the task never executes, so the toast
		// is the only feedback.
		if (fh.isNetworkAvailable())
		{
			Bundle b = getIntent().getExtras();
			id = b.getInt("id");
			task1.execute();
		}
		else
		{
			FanoosToast.makeToast(this, getString(R.string.no_internet));
		}
	}

	private void InitToolbar()
	{
		toolbar = (Toolbar) findViewById(R.id.my_awesome_toolbar);
		toolbartitle = (TextView) findViewById(R.id.titletool);
		toolbartitle.setTypeface(fontb);
		toolbartitle.setText(getTitle());
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		// The WebView is emptied and destroyed before the task is cancelled. cancel(true) also
		// keeps onPostExecute from running, so that method never touches the destroyed WebView.
		content_holder.stopLoading();
		content_holder.loadData("", "text/html", "utf-8");
		content_holder.destroy();
		task1.cancel(true);
	}

	private class LoadPage extends AsyncTask<String, String, String>
	{
		ProgressBar pb;

		@Override
		protected void onPreExecute()
		{
			super.onPreExecute();
			pb = (ProgressBar) findViewById(R.id.progressBar1);
			pb.setVisibility(View.VISIBLE);
			page_title.setText(R.string.loading);
			content_holder.setVisibility(View.INVISIBLE);
		}

		@Override
		protected String doInBackground(String... arg0)
		{
			try
			{
				// This runs off the UI thread. On failure page_data stays null, and the toast,
				// title change and finish() are queued on the UI thread.
				page_data = fh.GetPage(id);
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
						FanoosToast.makeToast(ShowPageActivity.this, getString(R.string.try_later));
						page_title.setText(R.string.try_later);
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
			// A null page_data makes getTitle throw here; the catch prints it and pb is still
			// hidden below.
			try
			{
				page_title.setText(page_data.getTitle());
				String pish = "<html><head>" + "<style type=\"text/css\">" +

				"@font-face {" + "font-family: MyFont;" + "src: url(\"file:///android_asset/fonts/IRAN Sans.ttf\")" + "}" + "body {" + "font-family: MyFont;" + "text-align: justify;" + "direction: rtl;" + "color: #000" + "}" + "</style>" + "</head><body>";
				String pas = "</body></html>";
				// The HTML shell sets the bundled font, justified right-to-left text and black
				// colour on body. The fetched content sits between pish and pas unchanged.
				content_holder.loadDataWithBaseURL("", pish + page_data.getContent() + pas, "text/html", "UTF-8", "");

				content_holder.setVisibility(View.VISIBLE);
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
			pb.setVisibility(View.GONE);
		}

	}

	private class PageWebViewClient extends WebViewClient
	{

		@Override
		public WebResourceResponse shouldInterceptRequest(WebView view, String url)
		{
			// Returning null lets the WebView load every resource itself.
			return null;
		}

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url)
		{
			Intent intent;
			Log.i("ShowPageActivity", url);

			// The checks run in order and use contains, so a URL such as a.mp3?f=b.jpg opens the
			// audio player. Returning true below stops the WebView from navigating in every
			// branch.
			if (url.contains(".mp3"))
			{
				intent = new Intent(ShowPageActivity.this, PlayMp3Activity.class);
				intent.putExtra("url", url);
				startActivity(intent);
			}
			else
				if (url.contains(".jpg"))
				{
					intent = new Intent(ShowPageActivity.this, ImageFullActivity.class);
					intent.putExtra("url", url);
					startActivity(intent);
				}
				else
					if (url.contains(".mp4"))
					{
						intent = new Intent(ShowPageActivity.this, PlayMovieActivity.class);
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

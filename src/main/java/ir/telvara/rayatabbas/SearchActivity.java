/*
 * Shows search results for the "query" extra as a list that grows one page at a time. PrepareConn
 * fetches all results as JSON into dataJsonArr in the background, then hides the list when there
 * are none or installs a scroll listener. When the last row comes into view and no load is
 * running, loadMoreListItems starts a new Searching task. Searching turns the next itemsPerPage
 * entries into PostSumItems in a fresh posts list, and returnRes adds them to the adapter and
 * clears loadingMore. A new search restarts this activity with the new query and finishes this
 * one, and tapping a row opens ShowPostActivity with the post id.
 */
package ir.telvara.rayatabbas;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import ir.telvara.rayatabbas.help.FanoosHelper;
import ir.telvara.rayatabbas.help.FanoosToast;
import ir.telvara.rayatabbas.help.JsonParser;
import ir.telvara.rayatabbas.items.PostSumItems;

import java.net.URLEncoder;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SearchActivity extends Activity implements AdapterView.OnItemClickListener{
	Typeface font,fontb;
	PrepareConn task1;
	FanoosHelper fh;
	Searching task2;
	String query;
	/**
	 * The full result array; pages are cut from it by index. It stays null if fetching or parsing
	 * fails.
	 */
	JSONArray dataJsonArr;
	ListView list;
	/**
	 * Staging list for one page; loadMoreListItems replaces it before each Searching run and
	 * returnRes copies it into the adapter.
	 */
	ArrayList<PostSumItems> posts;
	ArrayAdapter<PostSumItems> adapter;
	/**
	 * Guards against starting a second page load while one is still running.
	 */
	boolean loadingMore=false;
	/**
	 * Page size. Example: 12 results load as rows 0–4, 5–9 and then 10–11.
	 */
	int itemsPerPage = 5;
	View footerView;
	Toolbar toolbar;
	TextView toolbartitle;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_search);
		
		font = Typeface.createFromAsset(getAssets(), "fonts/IRAN Sans.ttf");
		fontb = Typeface.createFromAsset(getAssets(), "fonts/IRAN Sans Bold.ttf");
		
		query = getIntent().getExtras().getString("query");
		
		toolbar = (Toolbar) findViewById(R.id.my_awesome_toolbar);
		toolbartitle = (TextView) findViewById(R.id.titletool);
		toolbartitle.setTypeface(fontb);
		toolbartitle.setText(getTitle());
		
		fh = new FanoosHelper(this);
		list = (ListView) findViewById(R.id.list1);
		list.setOnItemClickListener(this);
		
		LayoutInflater li = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// The footer row shows while more pages may come and is collapsed when the results run
		// out.
		footerView = li.inflate(R.layout.footer_list, null, false);
		list.addFooterView(footerView);
		
		posts = new ArrayList<PostSumItems>();
		adapter = new SearchAdapter(this, R.layout.search_listitem,
				R.id.textView1, posts);
		list.setAdapter(adapter);
		
		
		task1 = new PrepareConn();
		task2 = new Searching();

		if (fh.isNetworkAvailable()) {
			task1.execute();
		} else {
			FanoosToast.makeToast(SearchActivity.this,getString(R.string.no_internet));
		}
		
		
		//search btn
		Button srch_btn = (Button) findViewById(R.id.button1);
		srch_btn.setTypeface(fontb);
		final EditText srch_et = (EditText) findViewById(R.id.editText1);
		srch_et.setTypeface(font);
		srch_et.setOnTouchListener(new View.OnTouchListener() {
		    @Override
		    @SuppressLint("ClickableViewAccessibility")
		    public boolean onTouch(View v, MotionEvent event) {
		        // Focus is taken only on touch, so the field does not grab focus when the screen
		        // opens.
		        v.setFocusableInTouchMode(true);
		        v.requestFocus();
		        return false;
		    }
		});
		srch_btn.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					query = srch_et.getText().toString().trim();
					if(query.equals("")){
						FanoosToast.makeToast(SearchActivity.this, getString(R.string.put_text_war));
						return;
					}
					if(fh.isNetworkAvailable())
					{
						// A non-empty query restarts this activity with the new extra, so fetching
						// and paging start over from an empty list.
						Intent intent = new Intent(SearchActivity.this, SearchActivity.class);
						intent.putExtra("query",query);
						startActivity(intent);
						finish();
					}
					else
					{
						FanoosToast.makeToast(SearchActivity.this, getString(R.string.no_internet));
					}
				}
			});
	}

	private class PrepareConn extends AsyncTask<Void, Void, Void> {

		@Override
		protected Void doInBackground(Void... arg0) {
			try {
				// The query is URL-encoded as UTF-8 before being added to the request.
				String url = "http://www.blog-host.example/?json=get_search_results&search="
							+ URLEncoder.encode(query,"UTF-8");
					JsonParser jParser = new JsonParser();
					JSONObject json = jParser.getJSONFromUrl(url);
					// Any failure is only printed, which leaves dataJsonArr null for onPostExecute
					// to handle.
					dataJsonArr = json.getJSONArray("posts");
			
				
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			// If dataJsonArr is null, length() throws and the catch below tells the user to try
			// later.
			try {
				Log.i("SearchActivity","dataJsonArr.length()="+dataJsonArr.length());
			if(dataJsonArr.length()==0)
			{
				FanoosToast.makeToast(SearchActivity.this, getString(R.string.no_founded));
				list.setVisibility(View.GONE);
			}
			else
			{
				list.setVisibility(View.VISIBLE);
				
				// Paging is driven only by scrolling. With just the footer in the list the last
				// visible row is the last row, so the first page loads through the same check.
				list.setOnScrollListener(new AbsListView.OnScrollListener() {

					@Override
					public void onScrollStateChanged(AbsListView view,int scrollState) {}

					@Override
					public void onScroll(AbsListView view,int firstVisibleItem, int visibleItemCount,int totalItemCount) {

						int lastInScreen = firstVisibleItem + visibleItemCount;
						// loadingMore, set here before the thread starts, blocks further loads until
						// returnRes clears it.
						if ((lastInScreen == totalItemCount) && !(loadingMore)) {
							loadingMore = true;
							Thread thread = new Thread(null, loadMoreListItems);
							thread.start();
						}

					}
				});
			}
			} catch (Exception e) {
				e.printStackTrace();
				FanoosToast.makeToast(SearchActivity.this, getString(R.string.try_later));
			}

		}

	}

	@Override
	public void onItemClick(AdapterView<?> ad, View v, int position, long id) {
		PostSumItems item = adapter.getItem(position);
		Intent intent = new Intent(this, ShowPostActivity.class);
		intent.putExtra("id", item.getId());
		startActivity(intent);
	}
	
	private class SearchAdapter extends ArrayAdapter<PostSumItems> {
		/**
		 * Keeps the list given at construction, which adapter.add appends to. The activity's posts
		 * field is swapped per page and is not the list read here.
		 */
		ArrayList<PostSumItems> posts;

		public SearchAdapter(Context context, int resource,
				int textViewResourceId, ArrayList<PostSumItems> objects) {
			super(context, resource, textViewResourceId, objects);
			posts = objects;
		}

		@SuppressLint("ViewHolder")
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			LayoutInflater li = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// A new row is inflated on every call; convertView is not used.
			View view = li.inflate(R.layout.search_listitem, parent, false);
	
			TextView text1 = (TextView) view.findViewById(R.id.textView1);
			TextView text2 = (TextView) view.findViewById(R.id.textView2);
	
			PostSumItems item = posts.get(position);
			text1.setText(item.getTitle());
			text2.setText(item.getDate()+" / "+item.getAuthor());
			text1.setTypeface(fontb);
			text2.setTypeface(font);
			
			ImageView img1 = (ImageView) view.findViewById(R.id.imageView1);
			// Shows the no_pic drawable until the thumbnail loads.
			Picasso.with(img1.getContext())
					.load(Uri.parse(item.getSmallThumbnail()))
					.placeholder(R.drawable.no_pic).into(img1);
	
			return view;
		}
	}
	
	
	private Runnable loadMoreListItems = new Runnable() {
		@Override
		public void run() {
			try {
				// More pages remain while the adapter holds fewer rows than dataJsonArr has
				// entries; once they are equal the footer is hidden.
				if(!(dataJsonArr.length()==adapter.getCount()))
				{
					posts = new ArrayList<PostSumItems>();
					// an AsyncTask can run only once, so each page needs a new one
					task2 = new Searching();
					task2.execute();
				}
				else
				{
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							footerView.setVisibility(View.GONE);
							// A negative top padding equal to the footer's height collapses its
							// space in the list.
							footerView.setPadding(0,footerView.getHeight() * -1,0,0);
						}
					});
				}
				
			} catch (Exception ex) {
				ex.printStackTrace();
			}

		}
	};
	
	private class Searching extends AsyncTask<Void, Void, Void> {
		@Override
		protected Void doInBackground(Void... arg0) {
			// Starts at the first entry not yet in the adapter. The count stays fixed during the
			// loop because rows go to posts, not the adapter.
			int j = adapter.getCount();
			try {
				for (int i = j; i < j + itemsPerPage; i++) {
					if(!(dataJsonArr.length()==adapter.getCount()))
					{
						
						// On the last, short page this index passes the array's end. Example: with
						// 12 results, i = 12 throws, so the scroll listener is removed and the
						// footer hidden, while entries 10 and 11 already in posts are still added
						// by returnRes.
						JSONObject c = dataJsonArr.getJSONObject(i);
						PostSumItems item = new PostSumItems();
						item.setId(c.getInt("id")); // id
						item.setUrl(c.getString("url")); // url
						item.setTitle(c.getString("title"));
						item.setDate(c.getString("date"));
						// The author's name is read from the nested "author" object.
						item.setAuthor(c.getJSONObject("author").getString("name"));
						item.setSmallThumbnail(c.getString("thumbnail"));
						posts.add(item);
						
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						list.setOnScrollListener(null);
						footerView.setVisibility(View.GONE);
						footerView.setPadding(0,footerView.getHeight() * -1,0,0);
					}
				});
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			// Adding happens on the UI thread because the adapter backs the visible list.
			runOnUiThread(returnRes);
		}
	}
	
	private Runnable returnRes = new Runnable() {

		@Override
		public void run() {
			if (posts != null && posts.size() > 0) {
				for (int i = 0; i < posts.size(); i++)
					adapter.add(posts.get(i));

			}
			adapter.notifyDataSetChanged();
			// Clearing the flag only after the rows are added lets the next scroll to the end
			// request the following page.
			loadingMore = false;

		}
	};
	
	@Override
	public void onBackPressed() {
		// Both tasks are cancelled so no callback touches the list after leaving.
		task1.cancel(true);
		task2.cancel(true);
		super.onBackPressed();
	}
	
}

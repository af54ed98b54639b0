/*
 * Lists the posts of the category given by the "id" extra and opens ShowPostActivity with the id
 * of a tapped post. LoadPosts shows a progress bar, gets the posts from fh.GetCategoryPosts on a
 * background thread into items, then builds ItemsAdapter over them on the UI thread and hides the
 * bar. The list is only loaded when fh reports a network; otherwise a toast shows and the list
 * stays empty.
 */
package ir.telvara.rayatabbas;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import ir.telvara.rayatabbas.help.FanoosHelper;
import ir.telvara.rayatabbas.help.FanoosToast;
import ir.telvara.rayatabbas.items.PostSumItems;

import java.util.ArrayList;

public class ShowCategoryActivity extends Activity implements AdapterView.OnItemClickListener{

	ListView list;
	LoadPosts task;
	FanoosHelper fh;
	int id;
	ProgressBar pb;
	ArrayList<PostSumItems> items;
	ItemsAdapter adapter;
	private Typeface font,fontb;
	Toolbar toolbar;
	TextView toolbartitle;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_show_category);
		
		font = Typeface.createFromAsset(getAssets(), "fonts/IRAN Sans.ttf");
		fontb = Typeface.createFromAsset(getAssets(), "fonts/IRAN Sans Bold.ttf");
		
		toolbar = (Toolbar) findViewById(R.id.my_awesome_toolbar);
		toolbartitle = (TextView) findViewById(R.id.titletool);
		toolbartitle.setTypeface(fontb);
		toolbartitle.setText(getTitle());
		
		try {
			// Failure here is only printed, and id keeps its default 0, which is still passed on
			// to the loader.
			id = this.getIntent().getExtras().getInt("id");
		} catch (Exception e) {
			e.printStackTrace();
		}
		fh = new FanoosHelper(this);
		pb = (ProgressBar) findViewById(R.id.progressBar1);
		list = (ListView) findViewById(R.id.listView1);
		list.setOnItemClickListener(this);
		
		task = new LoadPosts();
		if(fh.isNetworkAvailable())
		{
			task.execute();
		}
		else
		{
			FanoosToast.makeToast(ShowCategoryActivity.this,getString(R.string.no_internet));
		}
		
	}
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// Cancelling stops the task from setting the adapter after the activity is left.
		task.cancel(true);
	}

	/**
	 * Builds each row from data, the list passed in, showing title, date and thumbnail in the
	 * activity's fonts.
	 */
	private class ItemsAdapter extends ArrayAdapter<PostSumItems> {

		ArrayList<PostSumItems> data;

		public ItemsAdapter(Context context, int resource,
				int textViewResourceId, ArrayList<PostSumItems> objects) {
			super(context, resource, textViewResourceId, objects);
			data = objects;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			LayoutInflater li = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// A new row is inflated on every call; convertView is not used.
			View view = li.inflate(R.layout.listitem_catlist, parent, false);
			TextView title = (TextView) view.findViewById(R.id.textView1);
			title.setTypeface(fontb);
			TextView date = (TextView) view.findViewById(R.id.textView2);
			date.setTypeface(font);
			ImageView img = (ImageView) view.findViewById(R.id.imageView1);
			PostSumItems item = data.get(position);
			title.setText(item.getTitle());
			date.setText(item.getDate());
			Picasso.with(img.getContext())
					.load(Uri.parse(item.getSmallThumbnail())).into(img);

			return view;
		}

	}

	private class LoadPosts extends AsyncTask<Void, Void, Void> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			pb.setVisibility(View.VISIBLE);
		}

		@Override
		protected Void doInBackground(Void... arg0) {
			// Runs off the UI thread; items is read only in onPostExecute, after this returns.
			items = fh.GetCategoryPosts(id, false);
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			// The adapter is created only once the posts arrive, so the list has no adapter while
			// loading.
			adapter = new ItemsAdapter(ShowCategoryActivity.this,
					R.layout.listitem_catlist, R.id.textView1, items);
			list.setAdapter(adapter);
			pb.setVisibility(View.GONE);

		}

	}

	@Override
	public void onItemClick(AdapterView<?> ad, View v, int position, long arg3) {
		// The post is read from the tapped row's item and its id is passed to ShowPostActivity as
		// "id".
		int post_id = ((PostSumItems) ad.getItemAtPosition(position)).getId();
		Intent intent = new Intent(this, ShowPostActivity.class);
		intent.putExtra("id", post_id);
		startActivity(intent);
	}
}

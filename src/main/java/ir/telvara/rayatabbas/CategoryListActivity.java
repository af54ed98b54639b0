/*
 * Lists post categories fetched through the helper and opens a category screen when one is tapped.
 * onCreate checks connectivity and, if online, runs LoadCatsData. That task hides the list behind
 * a progress bar, fills the shared datacat field off the UI thread, then binds it through
 * CategoryAdapter on the UI thread. When offline, only a toast is shown and the list stays empty.
 */
package ir.telvara.rayatabbas;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import ir.telvara.rayatabbas.help.FanoosHelper;
import ir.telvara.rayatabbas.help.FanoosToast;
import ir.telvara.rayatabbas.items.PostCategoryItems;

import java.util.ArrayList;

public class CategoryListActivity extends Activity implements
		AdapterView.OnItemClickListener {

	ListView mCatList;
	/**
	 * Written by LoadCatsData.doInBackground and read in onPostExecute; it is null until the load
	 * finishes.
	 */
	ArrayList<PostCategoryItems> datacat;
	FanoosHelper fh;
	LoadCatsData task;
	private Typeface font, fontb;
	Toolbar toolbar;
	TextView toolbartitle;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_category_list);

		font = Typeface.createFromAsset(this.getAssets(),
				"fonts/IRAN Sans.ttf");

		fontb = Typeface.createFromAsset(this.getAssets(),
				"fonts/IRAN Sans Bold.ttf");

		toolbar = (Toolbar) findViewById(R.id.my_awesome_toolbar);
		toolbartitle = (TextView) findViewById(R.id.titletool);
		toolbartitle.setTypeface(fontb);
		toolbartitle.setText(getTitle());

		fh = new FanoosHelper(this);

		mCatList = (ListView) findViewById(R.id.cats_list);
		mCatList.setOnItemClickListener(this);

		// The task is created even when offline, so onBackPressed has an instance to cancel
		// whether or not it was started.
		task = new LoadCatsData();
		if (fh.isNetworkAvailable()) {
			task.execute();
		} else {
			FanoosToast.makeToast(this, getString(R.string.no_internet));
		}

	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// A cancelled AsyncTask gets onCancelled instead of onPostExecute, so the adapter is not
		// bound once the user has left.
		task.cancel(true);
	}

	private class LoadCatsData extends AsyncTask<String, String, String> {

		ProgressBar pb;

		protected void onPreExecute() {
			// Looked up on the UI thread here so that onPostExecute can hide it again.
			pb = (ProgressBar) findViewById(R.id.pb_data);
			pb.setVisibility(View.VISIBLE);
			mCatList.setVisibility(View.GONE);

		}

		protected String doInBackground(String... args) {
			// Runs on a worker thread. The categories travel through the field rather than the
			// return value, which is always null.
			datacat = fh.GetCategories();
			return null;
		}

		protected void onPostExecute(String result) {

			CategoryAdapter cat_adapter = new CategoryAdapter(
					CategoryListActivity.this, R.layout.cat_list_item,
					R.id.text1, datacat);
			mCatList.setAdapter(cat_adapter);

			pb.setVisibility(View.GONE);
			mCatList.setVisibility(View.VISIBLE);
			super.onPostExecute(result);
		}
	}

	@Override
	public void onItemClick(AdapterView<?> ad, View v, int position, long id) {
		PostCategoryItems item = (PostCategoryItems) ad
				.getItemAtPosition(position);
        int cat_id=item.getId();

		Intent intent = new Intent(this, ShowCategoryActivity.class);
		// The tapped category's id travels as an int extra keyed "id".
		intent.putExtra("id",cat_id);
		startActivity(intent);

	}

	private class CategoryAdapter extends ArrayAdapter<PostCategoryItems> {

		ArrayList<PostCategoryItems> categories;

		public CategoryAdapter(Context context, int resource,
				int textViewResourceId, ArrayList<PostCategoryItems> objects) {
			super(context, resource, textViewResourceId, objects);

			// Kept so getView can index the same list the base adapter counts.
			categories = objects;
		}

		@SuppressLint("ViewHolder")
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
			// A fresh row is inflated on every call and convertView is ignored, which the
			// ViewHolder lint suppression covers.
			View view = inflater.inflate(R.layout.cat_list_item, parent, false);

			TextView text1 = (TextView) view.findViewById(R.id.text1);
			TextView text2 = (TextView) view.findViewById(R.id.text2);

			text1.setText(categories.get(position).getTitle());
			text1.setTypeface(fontb);

			// The count is appended straight after the localized label, e.g. a count of 12 gives
			// the label text followed by 12.
			text2.setText(getString(R.string.post_count)
					+ categories.get(position).getPost_count());
			text2.setTypeface(font);

			return view;
		}

	}
}

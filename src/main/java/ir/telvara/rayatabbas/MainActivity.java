/*
 * Builds the home screen: a navigation drawer tied to the toolbar, search and registration fields,
 * links to other activities, an image slider and three horizontal post lists. onCreate loads the
 * fonts and sets up the drawer toggle, then init wires the views, fills the lists with
 * placeholders and, when the network is up, starts four LoadData tasks, one per data slot. Each
 * task fetches through the shared FanoosHelper into a field of the activity, then on the UI thread
 * fills the slider or swaps the matching list's adapter and hides its progress bar. Leaving takes
 * two back presses within two seconds, and the second also cancels the tasks.
 */
package ir.telvara.rayatabbas;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.daimajia.slider.library.Animations.DescriptionAnimation;
import com.daimajia.slider.library.SliderLayout;
import com.daimajia.slider.library.SliderTypes.BaseSliderView;
import com.daimajia.slider.library.SliderTypes.TextSliderView;

import ir.telvara.rayatabbas.help.FanoosHelper;
import ir.telvara.rayatabbas.help.FanoosToast;
import ir.telvara.rayatabbas.help.HListsAdapter;
import ir.telvara.rayatabbas.items.PostCategoryItems;
import ir.telvara.rayatabbas.items.PostSumItems;

import java.util.ArrayList;
import java.util.HashMap;

public class MainActivity extends Activity implements
		BaseSliderView.OnSliderClickListener {

	private DrawerLayout mDrawerLayout;
	LinearLayout mDrawerLinearLayout;
	private ActionBarDrawerToggle mDrawerToggle;
	private CharSequence mDrawerTitle;
	private CharSequence mTitle;
	ArrayAdapter<PostCategoryItems> drawer_adapter;
	RecyclerView rv1, rv2, rv3;
	private Typeface font;
	private Typeface fontb;
	Toolbar toolbar;
	TextView toolbartitle;
	SliderLayout mSlider;
	FanoosHelper fh;
	/**
	 * Written by LoadData.doInBackground on a worker thread and read by onPostExecute on the UI
	 * thread; if a fetch throws, the field stays null, and for slot 0 the size() call then throws
	 * inside the caught block, leaving the slider empty and its progress bar visible.
	 */
	ArrayList<PostSumItems> recentPosts, datacat1, datacat2, datacat3;
	/**
	 * Created in init even when offline, so onBackPressed can cancel all four without null checks;
	 * an AsyncTask runs at most once, so each init builds new ones.
	 */
	LoadData task0, task1, task2, task3;
	/**
	 * Set by the first back press and cleared by a delayed runnable 2000 ms later.
	 */
	boolean doubleBackToExitPressedOnce;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		font = Typeface.createFromAsset(getAssets(), "fonts/IRAN Sans.ttf");
		fontb = Typeface.createFromAsset(getAssets(), "fonts/IRAN Sans Bold.ttf");
        // Both start as the activity title; the drawer callbacks show mDrawerTitle while open and
        // mTitle once closed.
        mTitle = mDrawerTitle = getTitle();
        mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
		mDrawerLinearLayout = (LinearLayout) findViewById(R.id.drawer_frame);
       
		toolbar = (Toolbar) findViewById(R.id.my_awesome_toolbar);
		toolbartitle = (TextView) findViewById(R.id.titletool);
		toolbartitle.setTypeface(fontb);
        mDrawerLayout.setDrawerShadow(R.drawable.drawer_shadow, GravityCompat.START);
        mDrawerToggle = new ActionBarDrawerToggle(this, mDrawerLayout, toolbar, R.string.drawer_open, R.string.drawer_close) {
    		public void onDrawerClosed(View view) {
                toolbartitle.setText(mTitle);
                invalidateOptionsMenu();
            }
    		public void onDrawerOpened(View drawerView) {
                toolbartitle.setText(mDrawerTitle);
                invalidateOptionsMenu();
            }
        };
        mDrawerLayout.setDrawerListener(mDrawerToggle);
        toolbartitle.setText(R.string.app_name);
        mDrawerToggle.syncState();
        
        // Only on a fresh start; selectItem ignores its argument and just closes the drawer, which
        // init reopens right after.
        if (savedInstanceState == null) {
            selectItem(0);
        }
        
        init();
	}
	private void init() {
		mDrawerLayout.openDrawer(GravityCompat.START);
		fh=new FanoosHelper(this);
		mSlider = (SliderLayout)findViewById(R.id.slider);
		
		Button srch_btn=(Button) findViewById(R.id.button1);
		srch_btn.setTypeface(fontb);
		final EditText srch_et=(EditText) findViewById(R.id.editText1);
		srch_et.setTypeface(font);
		// Fields start non-focusable in touch mode so they do not take focus when the screen
		// opens; the touch listener enables focus on the first touch and returns false so normal
		// touch handling still places the cursor.
		srch_et.setFocusableInTouchMode(false);
		srch_et.setOnTouchListener(new View.OnTouchListener() {
			@SuppressLint("ClickableViewAccessibility")
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				v.setFocusableInTouchMode(true);
				v.requestFocus();
				return false;
			}
		});
		srch_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Trimmed, so input of only spaces, e.g. "   ", becomes "" and shows the warning
				// instead of starting SearchActivity.
				String query=srch_et.getText().toString().trim();
				if(query.equals("")){
					FanoosToast.makeToast(MainActivity.this, getString(R.string.put_text_war));
				}else{
					Intent srch_intent=new Intent(MainActivity.this, SearchActivity.class);
					srch_intent.putExtra("query", query);
					startActivity(srch_intent);
				}
			}
		});
		
		Button reg_btn=(Button) findViewById(R.id.button2);
		reg_btn.setTypeface(fontb);
		EditText reg_et=(EditText) findViewById(R.id.editText2);
		reg_et.setTypeface(font);
		reg_et.setFocusableInTouchMode(false);
		reg_et.setOnTouchListener(new View.OnTouchListener() {
			@SuppressLint("ClickableViewAccessibility")
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				v.setFocusableInTouchMode(true);
				v.requestFocus();
				return false;
			}
		});
		reg_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				FanoosToast.makeToast(MainActivity.this, getString(R.string.soon));
			}
		});
		
		TextView txt_ayandeh=(TextView) findViewById(R.id.txt_ayandeh);
		txt_ayandeh.setTypeface(fontb);
		txt_ayandeh.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent=new Intent(MainActivity.this, ShowPageActivity.class);
				intent.putExtra("id", 677);
				MainActivity.this.startActivity(intent);
			}
		});
		
		TextView recent_marasem=(TextView) findViewById(R.id.txt_title1);
		recent_marasem.setTypeface(fontb);
		TextView tarh_aks=(TextView) findViewById(R.id.txt_title2);
		tarh_aks.setTypeface(fontb);
		TextView enghelab=(TextView) findViewById(R.id.txt_title3);
		enghelab.setTypeface(fontb);
		TextView catlist=(TextView) findViewById(R.id.txt_catlist);
		catlist.setTypeface(fontb);
		
		catlist.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent=new Intent(MainActivity.this, CategoryListActivity.class);
				MainActivity.this.startActivity(intent);
			}
		});
		TextView txt_aboutapp=(TextView) findViewById(R.id.txt_aboutapp);
		txt_aboutapp.setTypeface(font);
		txt_aboutapp.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent=new Intent(MainActivity.this, AboutActivity.class);
				// The "type" extra tells AboutActivity which text to show: "app" here, "group" for
				// the other link.
				intent.putExtra("type", "app");
				MainActivity.this.startActivity(intent);
			}
		});
		TextView txt_aboutgroup=(TextView) findViewById(R.id.txt_aboutgroup);
		txt_aboutgroup.setTypeface(font);
		txt_aboutgroup.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent=new Intent(MainActivity.this, AboutActivity.class);
				intent.putExtra("type", "group");
				MainActivity.this.startActivity(intent);
			}
		});
		rv1 = (RecyclerView) findViewById(R.id.rv1);
		rv2 = (RecyclerView) findViewById(R.id.rv2);
		rv3 = (RecyclerView) findViewById(R.id.rv3);
		// Each RecyclerView gets its own LayoutManager below, since one manager instance cannot be
		// attached to two RecyclerViews.
		rv1.setHasFixedSize(true);
		rv2.setHasFixedSize(true);
		rv3.setHasFixedSize(true);
		LinearLayoutManager layoutManager1 = new LinearLayoutManager(this,LinearLayoutManager.HORIZONTAL,false);
		LinearLayoutManager layoutManager2 = new LinearLayoutManager(this,LinearLayoutManager.HORIZONTAL,false);
		LinearLayoutManager layoutManager3 = new LinearLayoutManager(this,LinearLayoutManager.HORIZONTAL,false);
		rv1.setLayoutManager(layoutManager1);
		rv1.setVisibility(View.GONE);
		rv2.setLayoutManager(layoutManager2);
		rv2.setVisibility(View.GONE);
		rv3.setLayoutManager(layoutManager3);
		rv3.setVisibility(View.GONE);
		// Five placeholder items fill the adapters until LoadData replaces them; the lists are
		// GONE meanwhile, so the placeholders are not seen.
		ArrayList<PostSumItems> placeholders=new ArrayList<PostSumItems>();
		for (int i = 0; i < 5; i++) {
			PostSumItems item=new PostSumItems();
			item.setTitle("Number "+i);
			item.setMediumThumbnail("asdasdsad");
			placeholders.add(item);
		}
		rv1.setAdapter(new HListsAdapter(placeholders,1));
		rv2.setAdapter(new HListsAdapter(placeholders,2));
		rv3.setAdapter(new HListsAdapter(placeholders,3));
		// Slot 0 loads recent posts for the slider; slots 1 to 3 each load one category's posts
		// for rv1, rv2 and rv3.
		task0 = new LoadData(0);
		task1 = new LoadData(1);
		task2 = new LoadData(2);
		task3 = new LoadData(3);
		// Offline, no task starts, so the lists stay hidden and the slider stays empty.
		if(fh.isNetworkAvailable()){
			task0.execute();
			task1.execute();
			task2.execute();
			task3.execute();
		}else{
			FanoosToast.makeToast(MainActivity.this, getString(R.string.no_internet));
		}
		
	}
	/**
	 * Reads the post id that slot 0's onPostExecute stored in the slide's bundle and opens that
	 * post.
	 */
	@Override
	public void onSliderClick(BaseSliderView slider) {
		Intent intent=new Intent(this, ShowPostActivity.class);
		intent.putExtra("id", slider.getBundle().getInt("id"));
		startActivity(intent);
	}
	private void selectItem(int position) {
		mDrawerLayout.closeDrawer(mDrawerLinearLayout);
	}

	/**
	 * Also stored in mTitle so the drawer's close callback restores this title.
	 */
	@Override
	public void setTitle(CharSequence title) {
		mTitle = title;
		toolbartitle.setText(mTitle);
	}
	@Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        mDrawerToggle.syncState();
    }
	@Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        mDrawerToggle.onConfigurationChanged(newConfig);
    }
	/**
	 * First press sets the flag and shows a hint; a second press within 2000 ms runs the default
	 * back handling and cancels all four tasks with interruption. Once the delayed runnable clears
	 * the flag, the next press starts over.
	 */
	@Override
    public void onBackPressed() {
        if (doubleBackToExitPressedOnce) {
            super.onBackPressed();
            task0.cancel(true);
            task1.cancel(true);
            task2.cancel(true);
            task3.cancel(true);
            return;
        }
        this.doubleBackToExitPressedOnce = true;
        FanoosToast.makeToast(MainActivity.this, getString(R.string.exit_alert));
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                doubleBackToExitPressedOnce=false;                       
            }
        }, 2000);
    }
	/**
	 * Runs one of four fetches chosen by dt in 0..3. onPreExecute and onPostExecute run on the UI
	 * thread and show, then hide, the progress bar for that slot; doInBackground runs off it and
	 * hands its result over through activity fields, so the String result is always null and
	 * unused. Every step catches and prints its own exceptions.
	 */
	private class LoadData extends AsyncTask<String, String, String> {
		ProgressBar pb;
		int dt;
		public LoadData(int data_type){
			dt=data_type;
		}
		@Override
		protected void onPreExecute() {
			try{
				switch (dt) {
				case 0:
					pb=(ProgressBar) findViewById(R.id.pb_data0);
					break;
				case 1:
					pb=(ProgressBar) findViewById(R.id.pb_data1);
					break;
				case 2:
					pb=(ProgressBar) findViewById(R.id.pb_data2);
					break;
				case 3:
					pb=(ProgressBar) findViewById(R.id.pb_data3);
					break;
				}
				// For a dt outside 0..3, pb stays null, so this throws and the exception is caught
				// and printed.
				pb.setVisibility(View.VISIBLE);
			}catch(Exception e){e.printStackTrace();}
			
		}
		@Override
		protected String doInBackground(String... params) {
			try{
				switch (dt) {
				case 0:
					recentPosts=fh.GetRecentSummary();
					break;
				case 1:
					datacat1 = fh.GetCategoryPosts(3, true);
					break;
				case 2:
					datacat2 = fh.GetCategoryPosts(4, true);
					break;
				case 3:
					datacat3 = fh.GetCategoryPosts(2, true);
					break;
				}
				
			}catch(Exception e){e.printStackTrace();}
			
			return null;
		}
		
		@Override
		protected void onPostExecute(String result) {
			try{
				switch (dt) {
				case 0:
					// Maps a post's index in recentPosts, as a string, to its encoded thumbnail
					// URL; at most four entries are kept.
					HashMap<String,String> url_maps = new HashMap<String, String>();
					for (int i = 0; i < recentPosts.size(); i++) {
						String url=recentPosts.get(i).getMediumThumbnail();
						// Posts whose thumbnail is the text "null" get no entry, so their index is
						// skipped.
						if(!url.equals("null")){
							try{
								// Only the last path segment is URL-encoded; the prefix is kept as
								// is. ".../a b.jpg" becomes ".../a%20b.jpg". If this throws, the
								// raw URL is still stored by the put below.
								String fileName = Uri.parse(url).getLastPathSegment();
								String init_url = url.substring(0, url.length()-fileName.length());
								url=init_url+Uri.encode(fileName);
								Log.i("MainActivity", url);
							}catch(Exception e){e.printStackTrace();}
							url_maps.put(i+"", url);
						}
						// Stops at four entries; e.g. if posts 1 and 3 have "null" thumbnails,
						// indices 0, 2, 4 and 5 become the slides.
						if(url_maps.size()==4){
							break;
						}
					}
					// HashMap key order is not list order, so slides may appear in a different
					// order than the posts. Each key is parsed back to its index into recentPosts.
					for(String i : url_maps.keySet()){
						TextSliderView textSliderView = new TextSliderView(MainActivity.this);
						// A fresh bundle is attached so the post id can be stored in it below and
						// read back by onSliderClick.
						textSliderView.bundle(new Bundle());
						textSliderView
								.description(recentPosts.get(Integer.valueOf(i)).getTitle())
								.image(url_maps.get(i))
								.setScaleType(BaseSliderView.ScaleType.Fit)
								.setOnSliderClickListener(MainActivity.this);
						textSliderView.getBundle().putInt("id", recentPosts.get(Integer.valueOf(i)).getId());
						mSlider.addSlider(textSliderView);
					}
					// DepthPage transition, indicator centered at the top, and 4000 ms per slide.
					mSlider.setPresetTransformer(SliderLayout.Transformer.DepthPage);
					mSlider.setPresetIndicator(SliderLayout.PresetIndicators.Center_Top);
					mSlider.setCustomAnimation(new DescriptionAnimation());
					mSlider.setDuration(4000);
					break;
				case 1:
					// Replaces the placeholder adapter with the fetched posts and only then shows
					// the list.
					rv1.setAdapter(new HListsAdapter(datacat1,1));
					rv1.setVisibility(View.VISIBLE);
					break;
				case 2:
					rv2.setAdapter(new HListsAdapter(datacat2,2));
					rv2.setVisibility(View.VISIBLE);
					break;
				case 3:
					rv3.setAdapter(new HListsAdapter(datacat3,1));
					rv3.setVisibility(View.VISIBLE);
					break;
				}
				
				// Reached only if the slot's work above did not throw; otherwise the progress bar
				// stays visible.
				pb.setVisibility(View.GONE);
				
				
			}catch(Exception e){e.printStackTrace();}
			super.onPostExecute(result);
		}
	}
}

/*
 * Plays one audio file, named by the "url" extra, with a play/pause button, a seek bar and elapsed
 * and total time labels. When fh reports the file as saved it is played from external storage,
 * otherwise it is streamed, and the download or share button is shown to match. The first play tap
 * runs Player, which prepares mediaPlayer in the background, then starts playback and the
 * once-per-second seekUpdation loop driven by seekHandler and run. mediaPlayer, intialStage and
 * playPause are shared by the click handler, Player and the lifecycle methods. onPause stops the
 * loop and releases the player, and onResume builds a fresh one so the next tap prepares again.
 */
package ir.telvara.rayatabbas;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Typeface;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import ir.telvara.rayatabbas.help.FanoosHelper;
import ir.telvara.rayatabbas.help.FanoosToast;
import ir.telvara.rayatabbas.items.AttachmentItems;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

public class PlayMp3Activity extends Activity implements View.OnClickListener{
	
	
	SeekBar seek_bar;
	TextView totalTimeTV, currentTimeTV;
	Handler seekHandler = new Handler();
	String url;
	private MediaPlayer mediaPlayer;
	private Button btn;
	/**
	 * True from a play tap until a pause tap, a failed prepare or the end of the track; it picks
	 * which branch of the play button runs.
	 */
	private boolean playPause;
	/**
	 * True while mediaPlayer still needs preparing, so a play tap starts a new Player;
	 * onPostExecute clears it and completion or onResume sets it again.
	 */
	private boolean intialStage = true;
	private Typeface font,fontb;
	FanoosHelper fh;
	Toolbar toolbar;
	TextView toolbartitle;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_play_mp3);
		font = Typeface.createFromAsset(getAssets(), "fonts/IRAN Sans.ttf");
		fontb = Typeface.createFromAsset(getAssets(), "fonts/IRAN Sans Bold.ttf");
		
		toolbar = (Toolbar) findViewById(R.id.my_awesome_toolbar);
		toolbartitle = (TextView) findViewById(R.id.titletool);
		toolbartitle.setTypeface(fontb);
		toolbartitle.setText(getTitle());
		
		
		// The launching intent must carry a "url" string, used both as the stream source and, by
		// its last path segment, as the saved file's name.
		url = getIntent().getExtras().getString("url");
		ImageView btn_share = (ImageView) findViewById(R.id.btnshre);
		btn_share.setOnClickListener(this);
		Button btn_dwnld = (Button) findViewById(R.id.button2);
		btn_dwnld.setTypeface(fontb);
		btn_dwnld.setOnClickListener(this);
		// bt+time
		btn = (Button) findViewById(R.id.button1);
		btn.setTypeface(font);
		btn.setOnClickListener(this);
		
		totalTimeTV = (TextView) findViewById(R.id.textTotalTime);
		currentTimeTV = (TextView) findViewById(R.id.textElapsedTime);
		
		fh = new FanoosHelper(this,this);
		
		// Only one of download and share is visible: share needs the saved file, download is
		// offered only when it is missing.
		if (!fh.fileExist(url)) {
			btn_dwnld.setVisibility(View.VISIBLE);
			btn_share.setVisibility(View.GONE);
		} else
		{
			FanoosToast.makeToast(this, getString(R.string.file_exist));
			btn_dwnld.setVisibility(View.GONE);
			btn_share.setVisibility(View.VISIBLE);
		}
		
		// Created unprepared; nothing plays until Player prepares it on the first play tap.
		mediaPlayer = new MediaPlayer();
		mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
		seek_bar = (SeekBar) findViewById(R.id.seekBar1);
		
		seek_bar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				
			}
			
			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
				
			}
			
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				// The maximum is the duration in milliseconds, so progress is a position in ms.
				// Checking fromUser keeps the setProgress calls in seekUpdation from seeking back
				// into the track.
				if(progress<seekBar.getMax() && fromUser)
				{
					mediaPlayer.seekTo(progress);
				}
			}
		});
	}
	
	/**
	 * Each post of run calls seekUpdation, which posts run again, forming the tick loop.
	 */
	Runnable run = new Runnable() {
		
		@Override
		public void run() {
			seekUpdation();
		}
	};
	

	/**
	 * Reschedules itself through run every 1000 ms until onPause or the track's end removes the
	 * callback.
	 */
	public void seekUpdation() {

		int totalTime = mediaPlayer.getDuration();
		int currentTime = mediaPlayer.getCurrentPosition();

		totalTimeTV.setText(getTimeString(totalTime));
		currentTimeTV.setText(getTimeString(currentTime));
		seek_bar.setProgress(mediaPlayer.getCurrentPosition());
		seekHandler.postDelayed(run, 1000);
	}

	/**
	 * Formats as mm:ss and drops whole hours. Example: 3725000 ms gives 3725000 % 3600000 =
	 * 125000, /60000 = 2 minutes, and 125000 % 60000 / 1000 = 5 seconds, so "02:05".
	 */
	private String getTimeString(long millis) {
		StringBuffer buf = new StringBuffer();

		int minutes = (int) (millis % (1000 * 60 * 60) / (1000 * 60));
		int seconds = (int) (((millis % (1000 * 60 * 60)) % (1000 * 60)) / 1000);

		buf.append(String.format("%02d", minutes)).append(":")
				.append(String.format("%02d", seconds));

		return buf.toString();
	}
	

	@Override
	protected void onPause() {
		super.onPause();
		// The loop is removed before the player is released, so no later tick queries a released
		// or null player.
		seekHandler.removeCallbacks(run);
		if (mediaPlayer != null) {
			mediaPlayer.reset();
			mediaPlayer.release();
			mediaPlayer = null;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The player released in onPause is made again, and the next play tap prepares it.
		if (mediaPlayer == null) {
			mediaPlayer = new MediaPlayer();
			mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
			intialStage = true;
			playPause = false;
			btn.setText(R.string.play_audio);
		}
	}
	
	/**
	 * Prepares mediaPlayer off the UI thread from params[0] or the saved file, and returns whether
	 * a prepared player is ready to start.
	 */
	private class Player extends AsyncTask<String, Void, Boolean> {
		
		private ProgressDialog progress = new ProgressDialog(
				PlayMp3Activity.this);

		@Override
		protected Boolean doInBackground(String... params) {
			Boolean prepared;

			try {
				
				// Streaming needs the network; setDataSource and the blocking prepare run here on
				// the background thread.
				if(!fh.fileExist(url))
				{
					if (fh.isNetworkAvailable()) {
						mediaPlayer.setDataSource(params[0]);
						mediaPlayer.prepare();
						prepared = true;
					}
					else
					{
						prepared=false;
					}
					
				}else
				{
					
					String filename = Uri.parse(url).getLastPathSegment();
					String root = Environment.getExternalStorageDirectory().toString();
					File myDir = new File(root + "/RayatAbbas");
					// MediaPlayer.create returns an already prepared player, or null when the file
					// can't be played. A prepared one replaces the current player, which is
					// released. The path is external root + "/RayatAbbas/" + the URL's last
					// segment, so ".../x/a.mp3" maps to ".../RayatAbbas/a.mp3".
					MediaPlayer local = MediaPlayer.create(PlayMp3Activity.this,
					Uri.parse("file://" + myDir.getPath() + "/" + filename));
					if (local == null)
						return false;
					mediaPlayer.release();
					mediaPlayer = local;
					prepared = true;
				}

				// Set on whichever player the branches above left in mediaPlayer, so reaching the
				// end returns the button and flags to their first-tap state.
				mediaPlayer
						.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

							@Override
							public void onCompletion(MediaPlayer mp) {
								intialStage = true;
								playPause = false;
								btn.setText(R.string.play_audio);
								// No tick may query the stopped player, or the next prepare fails.
								seekHandler.removeCallbacks(run);
								mediaPlayer.stop();
								mediaPlayer.reset();
							}
						});
			} catch (IllegalArgumentException e) {
				prepared = false;
				Log.d("IllegarArgument", e.getMessage());
				e.printStackTrace();
			} catch (SecurityException e) {
				prepared = false;
				e.printStackTrace();
			} catch (IllegalStateException e) {
				prepared = false;
				e.printStackTrace();
			} catch (IOException e) {
				prepared = false;
				e.printStackTrace();
			}

			
			return prepared;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);

			if (progress.isShowing()) {
				progress.cancel();
			}
			if (!result) {
				// Nothing plays: the button goes back to play, and the next tap prepares again.
				mediaPlayer.reset();
				btn.setText(R.string.play_audio);
				playPause = false;
				FanoosToast.makeToast(PlayMp3Activity.this, getString(R.string.try_later));
				return;
			}
			// Setting the maximum before the first tick makes seek bar progress equal the player
			// position in milliseconds.
			seek_bar.setMax(mediaPlayer.getDuration());
			// This starts the tick loop; it runs once now and then every second.
			seekUpdation();

			Log.d("Prepared", "//" + result);
				mediaPlayer.start();
			intialStage = false;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			progress.setMessage("Buffering...");
			progress.show();
		}
	}
	

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		case R.id.button1:
			// The button switches to pause at once, before preparing ends. In the first stage the
			// tap runs Player; afterwards it only resumes a paused player.
			if (!playPause) {
				btn.setText(R.string.pause_audio);
				if (intialStage) {
					new Player().execute(url);
				} else {
					if (!mediaPlayer.isPlaying())
						mediaPlayer.start();
				}
				playPause = true;
			} else {
				btn.setText(R.string.play_audio);
				if (mediaPlayer.isPlaying()) {
					mediaPlayer.pause();
				}
				playPause = false;
			}

			break;
		// The URL is wrapped as a single attachment so the helper's list-based save can download
		// it.
		case R.id.button2:
		{
			AttachmentItems item = new AttachmentItems();
			item.setUrl(url);
			ArrayList<AttachmentItems> list = new ArrayList<AttachmentItems>();
			list.add(item);
			fh.SaveAllAttaches(list);
			break;
		}
			
		case R.id.btnshre:
			Intent shareIntent = new Intent(Intent.ACTION_SEND);
			shareIntent.setType("audio/mp3");
			String filename = Uri.parse(url).getLastPathSegment();
			String root = Environment.getExternalStorageDirectory().toString();
			File myDir = new File(root + "/RayatAbbas");
			shareIntent.putExtra(Intent.EXTRA_STREAM,Uri.parse("file://" + myDir.getPath() + "/" + filename));
			startActivity(Intent.createChooser(shareIntent, getString(R.string.share_sound)));
			break;

		default:
			break;
		}
	}
}

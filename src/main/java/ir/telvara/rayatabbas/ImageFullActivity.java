/*
 * Shows one image from the "url" extra in a zoomable view. The bitmap is read from the shared
 * ImagesCache when present, and otherwise downloaded by LoadImage. LoadImage holds a partial wake
 * lock while it runs, decodes the stream into the bmp field, and shrinks very tall, wide images.
 * It then stores the bitmap in the cache and displays it. Share and save both work on the file the
 * helper keeps for the url.
 */
package ir.telvara.rayatabbas;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.PowerManager;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;

import ir.telvara.rayatabbas.help.FanoosHelper;
import ir.telvara.rayatabbas.help.FanoosToast;
import ir.telvara.rayatabbas.help.ImagesCache;
import ir.telvara.rayatabbas.help.TouchImageView;
import ir.telvara.rayatabbas.items.AttachmentItems;

import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

public class ImageFullActivity extends Activity implements View.OnClickListener {
	TouchImageView imgDisplay;
	String url;
	Bitmap bmp;
	LoadImage task1;
	FanoosHelper fh;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_image_full);

		url = this.getIntent().getExtras().getString("url");
		Typeface fontb = Typeface.createFromAsset(this.getAssets(),
				"fonts/IRAN Sans Bold.ttf");

		imgDisplay = (TouchImageView) findViewById(R.id.imgDisplay);
		fh = new FanoosHelper(this, this);
		ImagesCache cache = ImagesCache.getInstance();
		cache.initializeCache();
		// A cache hit shows the bitmap at once and hides the progress bar. No task is created, so
		// task1 stays null.
		Bitmap bm = cache.getImageFromWarehouse(url);
		if (bm != null) {
			ProgressBar pb = (ProgressBar) findViewById(R.id.progressBar1);
			pb.setIndeterminate(true);
			pb.setVisibility(View.GONE);
			imgDisplay.setImageBitmap(bm);
		} else {
			task1 = new LoadImage();
			// When the image is not cached and the device is offline, no download starts and no
			// message is shown.
			if (fh.isNetworkAvailable()) {
				imgDisplay.setImageBitmap(null);
				task1.execute();
			}

		}

		ImageView btn_share = (ImageView) findViewById(R.id.btnshre);
		btn_share.setOnClickListener(this);

		Button btn_dwnld = (Button) findViewById(R.id.btnsave);
		btn_dwnld.setTypeface(fontb);
		btn_dwnld.setOnClickListener(this);

	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		try {
			// task1 is null after a cache hit, so the resulting exception is caught and ignored.
			task1.cancel(true);
		} catch (Exception e) {

		}

	}

	@Override
	public void onClick(View v) {
		FanoosHelper fh = new FanoosHelper(this, this);
		switch (v.getId()) {
		case R.id.btnshre:
			// Sharing needs the saved copy. The url's last path segment names the file in the
			// RayatAbbas folder, e.g. .../img/b.png becomes RayatAbbas/b.png.
			if (fh.fileExist(url)) {
				Intent shareIntent = new Intent();
				shareIntent.setAction(Intent.ACTION_SEND);
				shareIntent.setType("image/*");
				String fileName = Uri.parse(url).getLastPathSegment();
				String root = Environment.getExternalStorageDirectory()
						.toString();
				File myDir = new File(root + "/RayatAbbas");

				shareIntent.putExtra(Intent.EXTRA_STREAM,
						Uri.parse("file://" + myDir.getPath() + "/" + fileName));

				startActivity(Intent.createChooser(shareIntent,
						getString(R.string.share_sound)));

			} else {

				FanoosToast.makeToast(this, getString(R.string.save_pls));

			}
			break;

		case R.id.btnsave:
			AttachmentItems item = new AttachmentItems();
			item.setUrl(url);
			ArrayList<AttachmentItems> list = new ArrayList<AttachmentItems>();
			list.add(item);
			// The single url is wrapped in a list because the helper saves attachments as a batch.
			fh.SaveAllAttaches(list);

			break;
		default:
			break;
		}

	}

	private class LoadImage extends AsyncTask<Void, Integer, Void> {
		ProgressBar pb;
		PowerManager.WakeLock mWakeLock;
		private ImagesCache cache;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			pb = (ProgressBar) findViewById(R.id.progressBar1);
			pb.setIndeterminate(true);
			PowerManager pm = (PowerManager) getSystemService(
					Context.POWER_SERVICE);
			// The partial wake lock keeps the CPU running during the download. It is released in
			// onPostExecute, or in onCancelled if the task is cancelled.
			mWakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK,
					getClass().getName());
			mWakeLock.acquire();

			cache = ImagesCache.getInstance();

		}

		@Override
		protected Void doInBackground(Void... arg0) {
			// Skips the download when the url is already in the cache.
			if (cache.getImageFromWarehouse(url) == null) {

				try {
					URL url1 = new URL(url);

					HttpURLConnection connection = (HttpURLConnection) url1
							.openConnection();

					InputStream stream = connection.getInputStream();

					// decodeStream returns null for data it cannot decode. The getHeight call
					// below then throws, and the catch leaves bmp null.
					bmp = BitmapFactory.decodeStream(stream);
					stream.close();
					connection.disconnect();

					// Very tall images wider than 512 are scaled down to a width of 512
					if (bmp.getHeight() > 2048 && bmp.getWidth() > 512) {

						// The scale keeps the aspect ratio: a 1000x3000 image gives per 0.512 and
						// a height of 1536, so it becomes 512x1536.
						double per = 512d / bmp.getWidth();
						int nh = (int) (bmp.getHeight() * per);

						bmp = Bitmap.createScaledBitmap(bmp, 512, nh, true);
					}

				} catch (Exception e) {
					e.printStackTrace();

				}

			}
			return null;
		}

		protected void onProgressUpdate(Integer... progress) {
			super.onProgressUpdate(progress);
			pb.setIndeterminate(false);
			pb.setMax(100);
			pb.setProgress(progress[0]);
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			pb.setVisibility(View.GONE);
			mWakeLock.release();

			try {
				// A failed download leaves bmp null, so nothing is cached or shown.
				if (bmp != null) {
					cache.addImageToWarehouse(url, bmp);

					if (imgDisplay != null) {

						imgDisplay.setImageBitmap(bmp);

					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
			// isHeld guards against releasing a lock that was never acquired or has already been
			// released.
			if (mWakeLock != null && mWakeLock.isHeld()) {
				mWakeLock.release();
			}
		}

	}

}

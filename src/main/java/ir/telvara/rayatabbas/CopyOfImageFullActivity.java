package ir.telvara.rayatabbas;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Toast;

import com.squareup.picasso.Picasso;

import ir.telvara.rayatabbas.help.FanoosHelper;
import ir.telvara.rayatabbas.help.TouchImageView;
import ir.telvara.rayatabbas.items.AttachmentItems;

import java.io.File;
import java.util.ArrayList;

/**
 * Full-screen image with share and save. This activity loads the image through Picasso, resized to
 * fit inside 800x600.
 */
public class CopyOfImageFullActivity extends Activity implements
		View.OnClickListener {
	TouchImageView imgDisplay;
	String url;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_image_full);

		// The intent must carry a "url" extra. It is both the image source and, through its last
		// path segment, the saved file's name.
		url = this.getIntent().getExtras().getString("url");
		Typeface fontb = Typeface.createFromAsset(this.getAssets(),
				"fonts/IRAN Sans Bold.ttf");

		imgDisplay = (TouchImageView) findViewById(R.id.imgDisplay);

		Picasso.with(this).load(Uri.parse(url)).resize(800, 600).centerInside()
				.into(imgDisplay);

		ImageView btn_share = (ImageView) findViewById(R.id.btnshre);
		btn_share.setOnClickListener(this);

		Button btn_dwnld = (Button) findViewById(R.id.btnsave);
		btn_dwnld.setTypeface(fontb);
		btn_dwnld.setOnClickListener(this);

	}

	@Override
	public void onClick(View v) {
		FanoosHelper fh = new FanoosHelper(this, this);
		switch (v.getId()) {
		case R.id.btnshre:
			if (fh.fileExist(url)) {
				Intent shareIntent = new Intent();
				shareIntent.setAction(Intent.ACTION_SEND);
				shareIntent.setType("image/*");
				// The shared path is rebuilt from the url, e.g. a url ending in /pics/a.jpg is
				// shared as RayatAbbas/a.jpg under external storage.
				String fileName = Uri.parse(url).getLastPathSegment();
				String root = Environment.getExternalStorageDirectory()
						.toString();
				File myDir = new File(root + "/RayatAbbas");

				shareIntent.putExtra(Intent.EXTRA_STREAM,
						Uri.parse("file://" + myDir.getPath() + "/" + fileName));

				startActivity(Intent.createChooser(shareIntent,
						getString(R.string.share_sound)));

			} else {
				// When the file is not present, nothing is shared and a long toast is shown
				// instead.
				Toast.makeText(this, R.string.save_pls, Toast.LENGTH_LONG)
						.show();
			}
			break;

		case R.id.btnsave:
			// SaveAllAttaches takes a list, so the single url is wrapped in a one-element list.
			AttachmentItems item = new AttachmentItems();
			item.setUrl(url);
			ArrayList<AttachmentItems> list = new ArrayList<AttachmentItems>();
			list.add(item);
			fh.SaveAllAttaches(list);

			break;
		default:
			break;
		}

	}

}

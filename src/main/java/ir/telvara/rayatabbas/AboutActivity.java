/*
 * Shows an about screen whose body text and image depend on the "type" extra. The value "app"
 * selects the app text and logo, and any other value selects the group text and image. The toolbar
 * title and the body text both use the bold font from assets.
 */
package ir.telvara.rayatabbas;

import android.app.Activity;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.widget.ImageView;
import android.widget.TextView;

public class AboutActivity extends Activity {

	private Typeface fontb;
	Toolbar toolbar;
	TextView toolbartitle;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_about);

		fontb = Typeface.createFromAsset(this.getAssets(),
				"fonts/IRAN Sans Bold.ttf");

		toolbar = (Toolbar) findViewById(R.id.my_awesome_toolbar);

		toolbartitle = (TextView) findViewById(R.id.titletool);
		toolbartitle.setTypeface(fontb);
		toolbartitle.setText(getTitle());
		TextView text = (TextView) findViewById(R.id.textView1);
		text.setTypeface(fontb);
		ImageView image = (ImageView) findViewById(R.id.imageView1);
		// The launching intent must carry extras with a "type" string. Any value other than "app"
		// falls to the else branch.
		if (this.getIntent().getExtras().getString("type").equals("app")) {
			text.setText(R.string.about_apptxt);
			image.setImageResource(R.drawable.telvara_logo);

		} else {
			text.setText(R.string.about_grouptxt);
			image.setImageResource(R.drawable.fanoos);
		}
	}

}

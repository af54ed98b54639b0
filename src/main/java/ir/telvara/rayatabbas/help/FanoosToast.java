/*
 * Shows a short toast built from the custom_toast layout, with the given message drawn in the IRAN
 * Sans font loaded from the app's assets.
 */
package ir.telvara.rayatabbas.help;

import android.app.Activity;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import ir.telvara.rayatabbas.R;

public class FanoosToast {

	public static void makeToast(Activity ac, String msg) {
		LayoutInflater inflater = ac.getLayoutInflater();
		View layout = inflater.inflate(R.layout.custom_toast,
				(ViewGroup) ac.findViewById(R.id.toast_layout));
		// The font file is read from assets again on every call, and nothing is cached between
		// toasts.
		Typeface font = Typeface.createFromAsset(ac.getAssets(),
				"fonts/IRAN Sans.ttf");
		TextView text = (TextView) layout.findViewById(R.id.toast_text_1);
		text.setText(msg);
		text.setTypeface(font);
		Toast toast = new Toast(ac.getBaseContext());
		toast.setDuration(Toast.LENGTH_SHORT);
		toast.setView(layout);
		toast.show();
	}
}

/*
 * Opens the home screen against the stub site and prints what it shows: the toolbar title, the
 * slide descriptions, and the row titles of the three lists. It asserts nothing. The output is
 * built by stepping the slider and by creating and binding one view holder per adapter position,
 * so rows off screen are printed too.
 */
package ir.telvara.rayatabbas;

import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.daimajia.slider.library.SliderLayout;

import org.junit.Test;

import java.util.LinkedHashSet;
import java.util.Set;

/**
 * The start: runs the launcher in Robolectric against the stub site and prints the home screen.
 * Not part of the test run; README: mvn -q test -Dtest=HomeScreenStart
 */
public class HomeScreenStart extends ScreenTest {

	@Test
	public void start() throws Exception {
		MainActivity home = home();
		System.out.println("== " + ((TextView) home.findViewById(R.id.titletool)).getText());
		SliderLayout slider = (SliderLayout) home.findViewById(R.id.slider);
		Set<String> slides = new LinkedHashSet<>();
		// Eight steps wrap the slider at least once for a few slides. The LinkedHashSet keeps the
		// first-seen order and drops the repeats.
		for (int i = 0; i < 8; i++, slider.moveNextPosition(false)) {
			slides.add(slider.getCurrentSlider().getDescription());
		}
		System.out.println("slider: " + slides);
		int[][] lists = {{R.id.txt_title1, R.id.rv1}, {R.id.txt_title2, R.id.rv2}, {R.id.txt_title3, R.id.rv3}};
		for (int[] list : lists) {
			RecyclerView rv = (RecyclerView) home.findViewById(list[1]);
			StringBuilder rows = new StringBuilder();
			for (int i = 0; i < rv.getAdapter().getItemCount(); i++) {
				// Each position gets its own newly created and bound holder, so the printout does
				// not depend on which rows are laid out.
				RecyclerView.ViewHolder row = rv.getAdapter().createViewHolder(rv, 0);
				rv.getAdapter().bindViewHolder(row, i);
				rows.append(i == 0 ? "" : " | ").append(((TextView) row.itemView.findViewById(R.id.textView1)).getText());
			}
			System.out.println(((TextView) home.findViewById(list[0])).getText() + ": " + rows);
		}
	}
}

/*
 * Launches the main activity under Robolectric, prints its title and the label of each button in
 * its menu, and checks that the menu holds fourteen children.
 */
package zenratra.com.contofamiglia;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import zenratra.com.contofamiglia.form.MainActivity;

/** Starts the app: launches MainActivity in Robolectric and prints the menu it shows. */
@RunWith(RobolectricTestRunner.class)
public class StartApp {
	@Test
	public void start() {
		MainActivity main = Robolectric.setupActivity(MainActivity.class);
		// The menu container is reached as the parent of the Conti button, so every sibling of
		// that button is counted; each child is then cast to Button, so any other kind of view in
		// that container would throw ClassCastException.
		ViewGroup menu = (ViewGroup) main.findViewById(R.id.cmdConti).getParent();
		System.out.println(main.getTitle());
		for (int i = 0; i < menu.getChildCount(); i++) {
			View v = menu.getChildAt(i);
			System.out.println("  [" + ((Button) v).getText() + "]");
		}
		assertEquals(14, menu.getChildCount());
	}
}

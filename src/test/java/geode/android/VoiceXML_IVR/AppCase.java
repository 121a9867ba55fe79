package geode.android.VoiceXML_IVR;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.Menu;
import android.view.MenuItem;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenu;

/**
 * Starts the app as its launcher does, with the engine's shared state as a new process has it.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppCase {
	protected Interpret app;

	@Before
	public void startApp() {
		Info.LogText = "";
		RunVXML.DTMFqueue = "";
		Interpret.RecognizedResults = null;
		Interpret.SIMULATION = false;
		app = Robolectric.buildActivity(Interpret.class).setup().get();
	}

	protected Menu menu() {
		Menu menu = new RoboMenu(app);
		app.onCreateOptionsMenu(menu);
		return menu;
	}

	/**
	 * Picks the menu entry with this title and opens the screen that it starts.
	 */
	protected <T extends Activity> T open(String title, Class<T> screen) {
		Menu menu = menu();
		for(int i = 0; i < menu.size(); i++) {
			MenuItem item = menu.getItem(i);
			if(item.getTitle().toString().equals(title))
				app.onOptionsItemSelected(item);
		}
		Intent started = shadowOf(app).getNextStartedActivity();
		return Robolectric.buildActivity(screen, started).setup().get();
	}

	protected static TagXML load(String xml) {
		return ServiceVXML.LoadXMLScript(xml, false);
	}

	protected static void results(String... recognized) {
		Interpret.RecognizedResults = new ArrayList<String>(Arrays.asList(recognized));
	}
}

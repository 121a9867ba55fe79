package geode.android.VoiceXML_IVR;

import android.view.Menu;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;

/**
 * The README's start command: launches the app under Robolectric and prints its main screen. The
 * normal test run leaves it out.
 */
public class StartApp extends AppCase {
	@Test
	public void showMainScreen() {
		ViewGroup content = app.findViewById(android.R.id.content);
		System.out.println("Title: " + app.getTitle());
		System.out.println("Text:  " + ((TextView)content.getChildAt(0)).getText());
		Menu menu = menu();
		for(int i = 0; i < menu.size(); i++)
			System.out.println("Menu:  " + menu.getItem(i).getTitle());
	}
}

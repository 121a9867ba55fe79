package geode.android.VoiceXML_IVR;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.TextView;

import geode.android.FlightStatus_FREE.R;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

/**
 * The app's start. It holds what the engine shares (recognition results, the app type) and opens
 * the Help, Log and flight list screens from its menu.
 */
public class Interpret extends Activity {
	public static final String HELP_TXT_CONTENT =
			"Flight Status answers questions about flights by voice and by the phone's keys.\n\n"
			+ "Menu:\n"
			+ "Help - this text.\n"
			+ "Log - what the voice engine has done, with its errors. Clear empties it.\n"
			+ "Flights - the flights found, grouped by airline. Tap an arrival or a departure to "
			+ "see its airport on a map.";
	private static final int MENU_HELP = 1;
	private static final int MENU_LOG = 2;
	private static final int MENU_FLIGHTS = 3;

	public static Interpret me;
	/**
	 * 1 is this flight status app: the flight list opens the map. 0 titles the list "View".
	 */
	public static int appType = 1;
	/**
	 * The recognizer's n-best list, best first. No recognizer runs here: a caller sets it.
	 */
	public static ArrayList<String> RecognizedResults = null;
	/**
	 * True makes FIA_Grammar use its own fixed recognition results.
	 */
	public static boolean SIMULATION = false;
	public static double RecognitionConfidence = 0;
	public static String RecognitionUtterance = null;

	@Override
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		me = this;
		FIA_Expr.init();
		TextView text = new TextView(this);
		text.setText("Open Help, Log or Flights from the menu.");
		setContentView(text);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		menu.add(Menu.NONE, MENU_HELP, Menu.NONE, R.string.help);
		menu.add(Menu.NONE, MENU_LOG, Menu.NONE, R.string.log);
		menu.add(Menu.NONE, MENU_FLIGHTS, Menu.NONE, R.string.flights);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		Class<?> screen;
		switch(item.getItemId()) {
			case MENU_HELP:
				screen = Help.class;
				break;
			case MENU_LOG:
				screen = Info.class;
				break;
			case MENU_FLIGHTS:
				screen = Flightlist.class;
				break;
			default:
				return super.onOptionsItemSelected(item);
		}
		startActivity(new Intent(this, screen));
		return true;
	}

	void StartActivity_ACTION_VIEW(String uri) {
		startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(uri)));
	}

	/**
	 * The text of a file in the app's internal storage, or null when it is missing.
	 */
	String ReadFileFromInternal(String name) {
		try {
			return readAll(openFileInput(name));
		} catch(Exception e) {
			return null;
		}
	}

	/**
	 * The text of the file at path, or null when it is missing.
	 */
	String ReadFileFromSD(String path) {
		try {
			return readAll(new FileInputStream(path));
		} catch(Exception e) {
			return null;
		}
	}

	private static String readAll(InputStream in) throws Exception {
		ByteArrayOutputStream text = new ByteArrayOutputStream();
		copy(in, text);
		return text.toString("UTF-8");
	}

	/**
	 * Copies in to out and closes both.
	 */
	static void copy(InputStream in, OutputStream out) throws Exception {
		byte[] buffer = new byte[4096];
		for(int n; (n = in.read(buffer)) > 0;)
			out.write(buffer, 0, n);
		in.close();
		out.close();
	}
}

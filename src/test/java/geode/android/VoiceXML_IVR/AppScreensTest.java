/*
 * Drives the app's screens through its options menu as a user would: each test picks a menu title
 * with AppCase.open, which builds the screen from the intent the app started. The tests check the
 * Help text, that engine log lines reach the Log screen and that Clear empties them, and how
 * Flightlist groups rows by airline and opens a map only for some rows.
 */
package geode.android.VoiceXML_IVR;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.Menu;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import geode.android.FlightStatus_FREE.R;

import org.junit.Test;

public class AppScreensTest extends AppCase {
	@Test
	public void menuOpensHelpLogAndFlights() {
		Menu menu = menu();
		assertEquals(3, menu.size());
		assertEquals(Help.class, open("Help", Help.class).getClass());
		assertEquals(Info.class, open("Log", Info.class).getClass());
		assertEquals(Flightlist.class, open("Flights", Flightlist.class).getClass());
	}

	@Test
	public void helpShowsHelpText() {
		Help help = open("Help", Help.class);
		TextView text = help.findViewById(R.id.TextView01);
		assertEquals(Interpret.HELP_TXT_CONTENT, text.getText().toString());
	}

	@Test
	public void logShowsEngineLinesAndClearEmptiesIt() {
		// These are two documents that fail to load, so LoadXMLScript and the step that rejected
		// each one write error lines to the shared log.
		assertNull(load("no element here"));
		assertNull(load("<vxml><!-- open </vxml>"));
		Info log = open("Log", Info.class);
		TextView text = log.findViewById(R.id.TextView01);
		assertTrue(text.getText().toString().contains("preloadXMLText: No Root Element found."));
		assertTrue(text.getText().toString().contains("LoadXMLScript: unable to load the document."));

		log.findViewById(R.id.Log_Button01).performClick();
		assertEquals("", text.getText().toString());
		// Opening the screen again shows that the clear reached the shared log text, not only the
		// view that was shown.
		TextView reopened = open("Log", Info.class).findViewById(R.id.TextView01);
		assertEquals("", reopened.getText().toString().trim());
	}

	@Test
	public void flightListGroupsRowsAndTapOpensMap() {
		Flightlist.clearListContents();
		Flightlist.addJsonRow("UA 287 Arrival", "United Airlines", "San Francisco (SFO)");
		Flightlist.addJsonRow("UA 12 Departure", "United Airlines", "Denver");
		// Quotes, brackets, braces and a backslash must come back unchanged in the row's title and
		// detail.
		Flightlist.addJsonRow("AA 7 \"Red Eye\" Arrival", "American Airlines", "Gate [B]} \\ Boston (BOS)");
		Flightlist.addJsonRow("AA 100 Arrival", "American Airlines", "New York (JFK)");
		Flightlist list = open("Flights", Flightlist.class);
		ListView rows = list.findViewById(R.id.JobList);
		assertEquals(View.INVISIBLE, list.findViewById(R.id.EmptyJobList).getVisibility());
		// Four flights in two airlines give six rows: each airline's header, followed by its
		// flights in the order they were added.
		assertEquals(6, rows.getAdapter().getCount());
		assertEquals("United Airlines", text(rows, 0, R.id.JobDate));
		assertEquals("San Francisco (SFO)", text(rows, 1, R.id.JobDetail));
		assertEquals("American Airlines", text(rows, 3, R.id.JobDate));
		assertEquals("AA 7 \"Red Eye\" Arrival", text(rows, 4, R.id.JobTitle));
		assertEquals("Gate [B]} \\ Boston (BOS)", text(rows, 4, R.id.JobDetail));

		// Scrolling to the last row must not add rows to the list.
		shadowOf(rows).getOnScrollListener().onScroll(rows, 0, 6, 6);
		assertEquals(6, rows.getAdapter().getCount());

		// Header row 0 and the Denver departure at row 2 start nothing; the SFO arrival at row 1
		// opens a map query built from the airport code in its detail.
		rows.performItemClick(null, 0, 0);
		rows.performItemClick(null, 2, 2);
		assertNull(shadowOf(app).getNextStartedActivity());
		rows.performItemClick(null, 1, 1);
		Intent map = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, map.getAction());
		assertEquals("geo:0,0?q=SFO Airport", map.getData().toString());
	}

	@Test
	public void emptyFlightListShowsItsText() {
		Flightlist.clearListContents();
		Flightlist list = open("Flights", Flightlist.class);
		assertEquals(View.VISIBLE, list.findViewById(R.id.EmptyJobList).getVisibility());
		assertEquals(0, ((ListView)list.findViewById(R.id.JobList)).getAdapter().getCount());
	}

	private static String text(ListView rows, int position, int id) {
		View row = rows.getAdapter().getView(position, null, rows);
		return ((TextView)row.findViewById(id)).getText().toString();
	}
}

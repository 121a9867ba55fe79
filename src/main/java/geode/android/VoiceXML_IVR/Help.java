/*
 * Shows the help text held in Interpret's static field in a view that scrolls when the activity is
 * created.
 */
package geode.android.VoiceXML_IVR;

import android.app.Activity;
import android.os.Bundle;
import android.text.method.ScrollingMovementMethod;
import android.widget.TextView;

import geode.android.FlightStatus_FREE.R;

public class Help extends Activity {
	private TextView tvHelp;	
	
	@Override
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		setContentView(R.layout.help);
		
		tvHelp = (TextView) findViewById(R.id.TextView01);
		// Lets a plain TextView scroll long text without a ScrollView.
		tvHelp.setMovementMethod(new ScrollingMovementMethod());
		tvHelp.setText(Interpret.HELP_TXT_CONTENT);
		
	}
		
}

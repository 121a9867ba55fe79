/*
 * Shows the shared static log text in a scrolling view with three blank lines after it, and clears
 * both the text and the view when the clear button is clicked.
 */
package geode.android.VoiceXML_IVR;

import android.app.Activity;
import android.os.Bundle;
import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import geode.android.FlightStatus_FREE.R;

public class Info extends Activity implements View.OnClickListener{
	private static final String LOG_TAIL = "\n\n\n";
	private Button log_ButtonClear;
    private TextView tvLog;	
    /**
     * Static, so the log outlives each activity instance and clearing it here empties it for later
     * openings.
     */
    public static String LogText = "";
    
    @Override
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		setContentView(R.layout.info);
		
		this.setTitle("Log");
		
		tvLog = (TextView) findViewById(R.id.TextView01);
		tvLog.setMovementMethod(new ScrollingMovementMethod());
		// A null log shows an empty view instead of the word null followed by the tail.
		if(LogText != null)
			tvLog.setText(LogText + LOG_TAIL);
		else
			tvLog.setText("");
		
		RegisterListeners();
	}

    @Override
    public void onClick(View v){
		//Clear the log
		switch (v.getId()){
			case R.id.Log_Button01:
		    		LogText = "";
		    		tvLog.setText(LogText);
		    		break;
			default:
		    		break;
		}
		
    }
    
	public void RegisterListeners(){
		log_ButtonClear = (Button)findViewById(R.id.Log_Button01);
		log_ButtonClear.setOnClickListener(this);
	}
}

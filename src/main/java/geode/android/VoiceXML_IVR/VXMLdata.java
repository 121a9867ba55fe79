package geode.android.VoiceXML_IVR;

import java.util.Vector;

/**
 * The run-time data of one TagXML node: its value, its grammars and its variables.
 */
public class VXMLdata {
	public FIA_Value value;
	public Vector grammarsDTMF;
	public Vector grammarsVOICE;
	public boolean speech_enabled;
	/**
	 * Parameters_FIA_Value members of the variable, read as "name.member".
	 */
	public Vector commonVars;
	/**
	 * Parameters_FIA_Value shadow variables, read as "name$.member".
	 */
	public Vector shadowVars;

	public VXMLdata() {
		clear();
	}

	public void clear() {
		value = new FIA_Value();
		grammarsDTMF = new Vector();
		grammarsVOICE = new Vector();
		speech_enabled = false;
		commonVars = new Vector();
		shadowVars = new Vector();
	}
}

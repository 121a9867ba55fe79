package geode.android.VoiceXML_IVR;

/**
 * The keys pressed so far; the caller that reads the keypad appends to DTMFqueue.
 */
public class RunVXML {
	public static String DTMFqueue = "";

	public static String getDTMFqueue() {
		return DTMFqueue;
	}
}

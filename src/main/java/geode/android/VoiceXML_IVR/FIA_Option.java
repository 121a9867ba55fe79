package geode.android.VoiceXML_IVR;

/**
 * Menu options: the spoken option numbers are the cardinal numbers.
 */
public class FIA_Option {
	public static final String[] CARDINAL_OPTIONS = FIA_BuiltInVoice.CARDINAL_NUMBERS;
}

package geode.android.VoiceXML_IVR;

/**
 * The alternatives of one grammar item and the return values of its tag.
 */
public class OneOf {
	public String[] items;
	public Parameters[] retValue;

	public OneOf(String[] items, Parameters[] retValue) {
		this.items = items;
		this.retValue = retValue;
	}
}

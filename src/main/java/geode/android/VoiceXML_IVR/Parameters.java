package geode.android.VoiceXML_IVR;

/**
 * A name and value pair of strings: an attribute, a tag's return value or a slot.
 */
public class Parameters {
	public String name;
	public String value;

	public Parameters(String name, String value) {
		this.name = name;
		this.value = value;
	}
}

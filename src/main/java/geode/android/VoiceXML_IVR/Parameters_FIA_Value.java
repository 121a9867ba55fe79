package geode.android.VoiceXML_IVR;

/**
 * A named FIA_Value: a common or shadow variable of a form item.
 */
public class Parameters_FIA_Value {
	public String name;
	public FIA_Value value;

	public Parameters_FIA_Value(String name, FIA_Value value) {
		this.name = name;
		this.value = value;
	}

	public Parameters_FIA_Value(String name, String value) {
		this(name, new FIA_Value(value, 1));
	}
}

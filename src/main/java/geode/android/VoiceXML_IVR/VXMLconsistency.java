package geode.android.VoiceXML_IVR;

import java.util.Arrays;
import java.util.List;

/**
 * Maps VoiceXML tag names to the numbers the engine uses.
 */
public class VXMLconsistency {
	/**
	 * The VoiceXML 2.0 elements in alphabetical order; a tag's number is its position from 1.
	 */
	private static final List<String> VXML_TAGS = Arrays.asList("assign", "audio", "block",
			"catch", "choice", "clear", "disconnect", "else", "elseif", "enumerate", "error", "exit",
			"field", "filled", "form", "goto", "grammar", "help", "if", "initial", "link", "log",
			"menu", "meta", "metadata", "noinput", "nomatch", "object", "option", "param", "prompt",
			"property", "record", "reprompt", "return", "script", "subdialog", "submit", "throw",
			"transfer", "value", "var", "vxml");
	/**
	 * The tag that TagXML.replaceValuesWithTag wraps text runs in.
	 */
	private static final String TEXT_TAG = "geode";

	public static int MapNameToNumber(String tag) {
		if(TEXT_TAG.equals(tag))
			return 67;
		int index = VXML_TAGS.indexOf(tag);
		return index < 0 ? -1 : index + 1;
	}
}

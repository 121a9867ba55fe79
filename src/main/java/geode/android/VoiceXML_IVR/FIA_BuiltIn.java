/*
 * Matches keypad input against a builtin DTMF grammar of a field and, on a match, stores the
 * result in that field's value. matchToType takes the grammar's src and gets its type from
 * builtinType and its length limits from builtinParameter. It decides on termination with the
 * termchar property that FIAProperties finds in the node's scope.
 */
package geode.android.VoiceXML_IVR;

/**
 * The builtin DTMF grammars: builtin:dtmf/boolean and builtin:dtmf/digits with minlength,
 * maxlength and length parameters, as in builtin:dtmf/digits?minlength=2;maxlength=4.
 */
public class FIA_BuiltIn {
	public static int matchToType(TagXML tag_grammar, TagXML node, String dtmf) {
		String src = TagXML.getTagParameter(tag_grammar, "src");
		String type = builtinType(src);
		char term_char = FIAProperties.getTermChar(node);
		// Only the last key counts as the terminator, and it is dropped before matching, so "123#"
		// is judged as "123".
		boolean terminated = dtmf.length() > 0 && dtmf.charAt(dtmf.length() - 1) == term_char;
		if(terminated)
			dtmf = dtmf.substring(0, dtmf.length() - 1);

		if(type.equals("boolean")) {
			if(!dtmf.equals("1") && !dtmf.equals("2"))
				return FIA_Grammar.NO_MATCH;
			// Key 1 gives the boolean true and key 2 gives false, stored as type 4; any other
			// input, including empty, is NO_MATCH.
			FIA_Value.copyData(node.vxml_data.value, new FIA_Value("" + dtmf.equals("1"), 4));
			return FIA_Grammar.EXACT_MATCH;
		}
		if(!type.equals("digits")) {
			JUtilities.Log(2, "FIA_BuiltIn: builtin type " + type + " is not supported.");
			return FIA_Grammar.NO_MATCH;
		}

		if(!dtmf.matches("[0-9]*"))
			return FIA_Grammar.NO_MATCH;
		int length = builtinParameter(src, "length", -1);
		// A length parameter sets both bounds; with none of the three, the bounds are 1 to
		// Integer.MAX_VALUE, so unterminated input never matches by count alone. With
		// minlength=2;maxlength=4: "1#" has 1 key, below 2, so NO_MATCH; "1" is below 4, so
		// NEED_MORE; "1234" reaches 4, so EXACT_MATCH; "12345" passes 4, so NO_MATCH.
		int min = builtinParameter(src, "minlength", length < 0 ? 1 : length);
		int max = builtinParameter(src, "maxlength", length < 0 ? Integer.MAX_VALUE : length);
		int n = dtmf.length();
		int result;
		if(terminated)
			result = (n >= min && n <= max) ? FIA_Grammar.EXACT_MATCH : FIA_Grammar.NO_MATCH;
		else if(n < max)
			result = FIA_Grammar.NEED_MORE;
		else
			result = n == max ? FIA_Grammar.EXACT_MATCH : FIA_Grammar.NO_MATCH;
		if(result == FIA_Grammar.EXACT_MATCH)
			FIA_Value.copyData(node.vxml_data.value, new FIA_Value(dtmf, 1));
		return result;
	}

	/**
	 * The type of a builtin src: "digits" of builtin:dtmf/digits?maxlength=4 or of builtin:digits.
	 */
	static String builtinType(String src) {
		String type = src.substring(src.indexOf(':') + 1);
		int query = type.indexOf('?');
		if(query >= 0)
			type = type.substring(0, query);
		return type.substring(type.lastIndexOf('/') + 1).trim().toLowerCase();
	}

	/**
	 * The number given to name after the '?' of a builtin src, or byDefault.
	 */
	private static int builtinParameter(String src, String name, int byDefault) {
		int query = src.indexOf('?');
		if(query < 0)
			return byDefault;
		for(Object parameter : JUtilities.strtok(src.substring(query + 1), ";")) {
			String[] pair = ((String)parameter).split("=", 2);
			if(pair.length == 2 && pair[0].trim().equals(name))
				return Integer.parseInt(pair[1].trim());
		}
		return byDefault;
	}
}

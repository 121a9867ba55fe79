package geode.android.VoiceXML_IVR;

import java.util.ArrayList;

/**
 * The builtin voice grammars builtin:boolean and builtin:digits, and the words they know.
 */
public class FIA_BuiltInVoice {
	/**
	 * The spoken digits; the index of a word is its digit.
	 */
	public static final String[] CARDINAL_NUMBERS = { "zero", "one", "two", "three", "four",
			"five", "six", "seven", "eight", "nine" };
	private static final String[] YES = { "yes", "yeah", "yep" };
	private static final String[] NO = { "no", "nope" };

	/**
	 * The index of the entry equal to the trimmed word, ignoring case, or -1.
	 */
	public static int IsSynonym(String word, String[] list) {
		if(word == null)
			return -1;
		for(int i = 0; i < list.length; i++) {
			if(list[i].equalsIgnoreCase(word.trim()))
				return i;
		}
		return -1;
	}

	public static void SetUtterance(String utterance) {
		Interpret.RecognitionUtterance = JUtilities.RemoveLeadingTrailing(utterance);
	}

	/**
	 * The i-th of num results gets (num - i) / num: 1 for the first, less for each later one.
	 */
	public static void SetConfidence(int i, int num) {
		Interpret.RecognitionConfidence = (double)(num - i) / num;
	}

	/**
	 * Matches the first MAX_ANALYZED results to builtin:boolean (yes or no, a boolean) or
	 * builtin:digits (digit words or digits, a string of digits).
	 */
	public static int matchToType(TagXML tag_grammar, TagXML node, ArrayList<String> RecognizedResults) {
		String type = FIA_BuiltIn.builtinType(TagXML.getTagParameter(tag_grammar, "src"));
		if(!type.equals("boolean") && !type.equals("digits")) {
			JUtilities.Log(2, "FIA_BuiltInVoice: builtin type " + type + " is not supported.");
			return FIA_Grammar.NO_MATCH;
		}
		int num = Math.min(RecognizedResults.size(), FIA_Grammar.MAX_ANALYZED);
		for(int i = 0; i < num; i++) {
			String recog = RecognizedResults.get(i);
			FIA_Value value = null;
			if(type.equals("boolean")) {
				boolean yes = IsSynonym(recog, YES) >= 0;
				if(yes || IsSynonym(recog, NO) >= 0)
					value = new FIA_Value("" + yes, 4);
			} else {
				String digits = JUtilities.RemoveWhiteSpaces(FIA_Grammar.replaceCardinal(recog));
				if(digits.matches("[0-9]+"))
					value = new FIA_Value(digits, 1);
			}
			if(value != null) {
				FIA_Value.copyData(node.vxml_data.value, value);
				SetUtterance(recog);
				SetConfidence(i, num);
				return FIA_Grammar.EXACT_MATCH;
			}
		}
		return FIA_Grammar.NO_MATCH;
	}
}

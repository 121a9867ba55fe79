/*
 * Checks how FIA_Grammar.processGrammarsDTMF judges key presses against a field's DTMF grammars,
 * both inline grammar documents and builtin:dtmf grammars. Each case loads a small form through
 * AppCase.load, puts the keys in RunVXML.DTMFqueue, and reads the result code and the value left
 * in the field.
 */
package geode.android.VoiceXML_IVR;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class DtmfTest extends AppCase {
	/**
	 * The grammar takes two to four keys, each one of 1 to 4.
	 */
	private static final String DIGITS = "<grammar mode=\"dtmf\" root=\"r\"><rule id=\"r\"><item repeat=\"2-4\"><one-of>"
			+ "<item>1</item><item>2</item><item>3</item><item>4</item></one-of></item></rule></grammar>";

	@Test
	public void keysMatchFieldGrammarAndFillValue() {
		TagXML field = field("", DIGITS);
		assertEquals(FIA_Grammar.EXACT_MATCH, keys(field, "12#"));
		assertEquals("12", field.vxml_data.value.s_value);
	}

	@Test
	public void repeatTermCharTagsAndWholeText() {
		TagXML field = field("", DIGITS);
		// Two keys without the terminator can still grow to four, so the result is NEED_MORE; four
		// keys reach the limit and match; 9 is not a key of the grammar; one key before # is below
		// the minimum of two.
		assertEquals(FIA_Grammar.NEED_MORE, keys(field, "12"));
		assertEquals(FIA_Grammar.EXACT_MATCH, keys(field, "1234"));
		assertEquals(FIA_Grammar.NO_MATCH, keys(field, "19#"));
		assertEquals(FIA_Grammar.NO_MATCH, keys(field, "1#"));

		// The termchar property on the form reaches the field through its ancestors, so * ends
		// input and # becomes just a key the grammar lacks.
		TagXML star = field("<property name=\"termchar\" value=\"*\"/>", DIGITS);
		assertEquals(FIA_Grammar.NO_MATCH, keys(star, "12#"));
		assertEquals(FIA_Grammar.EXACT_MATCH, keys(star, "12*"));

		TagXML tagged = field("", "<grammar mode=\"dtmf\" root=\"r\"><rule id=\"r\"><one-of>"
				+ "<item>1<tag>out=\"one\"</tag></item><item>2<tag>out=\"two\"</tag></item></one-of></rule></grammar>");
		assertEquals(FIA_Grammar.EXACT_MATCH, keys(tagged, "2#"));
		assertEquals("two", tagged.vxml_data.value.s_value);

		TagXML whole = field("", "<grammar mode=\"dtmf\">*9</grammar>");
		assertEquals(FIA_Grammar.EXACT_MATCH, keys(whole, "*9"));
		assertEquals("*9", whole.vxml_data.value.s_value);
	}

	@Test
	public void builtinDigitsAndBoolean() {
		TagXML digits = field("", "<grammar src=\"builtin:dtmf/digits?minlength=2;maxlength=4\"/>");
		assertEquals(FIA_Grammar.NO_MATCH, keys(digits, "1#"));
		assertEquals(FIA_Grammar.NEED_MORE, keys(digits, "1"));
		assertEquals(FIA_Grammar.EXACT_MATCH, keys(digits, "123#"));
		assertEquals("123", digits.vxml_data.value.s_value);
		assertEquals(FIA_Grammar.EXACT_MATCH, keys(digits, "1234"));
		assertEquals(FIA_Grammar.NO_MATCH, keys(digits, "12345"));
		// The # is stripped, leaving "1*", which is not all digits.
		assertEquals(FIA_Grammar.NO_MATCH, keys(digits, "1*#"));

		TagXML yesNo = field("", "<grammar src=\"builtin:dtmf/boolean\"/>");
		assertEquals(FIA_Grammar.EXACT_MATCH, keys(yesNo, "1"));
		assertEquals(4, yesNo.vxml_data.value.type);
		assertTrue(yesNo.vxml_data.value.b_value);
		assertEquals(FIA_Grammar.EXACT_MATCH, keys(yesNo, "2"));
		assertEquals(false, yesNo.vxml_data.value.b_value);
		assertEquals(FIA_Grammar.NO_MATCH, keys(yesNo, "3"));

		TagXML other = field("", "<grammar src=\"builtin:dtmf/currency\"/>");
		// An unsupported builtin type gives NO_MATCH and logs its name.
		assertEquals(FIA_Grammar.NO_MATCH, keys(other, "12#"));
		assertTrue(Info.LogText.contains("currency"));
	}

	private static TagXML field(String formProperties, String grammar) {
		// Loading through ServiceVXML gathers the field's grammars, which processGrammarsDTMF
		// needs.
		TagXML tree = load("<vxml><form>" + formProperties + "<field name=\"f\">" + grammar + "</field></form></vxml>");
		return TagXML.getTagByPath(tree, "vxml|form|field");
	}

	private static int keys(TagXML field, String pressed) {
		RunVXML.DTMFqueue = pressed;
		return FIA_Grammar.processGrammarsDTMF(field);
	}
}

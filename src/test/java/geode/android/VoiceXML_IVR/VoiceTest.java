/*
 * Runs voice recognition against field grammars. Each test loads a one-field document with an
 * inline or `builtin:` grammar, sets recognizer results with `results` and calls
 * `processGrammarsVOICE_Initial` or `processGrammarsVOICE`. It then checks the match code, the
 * field value and the shared static `FIA_Grammar.rules` and `slots` filled by the last match.
 */
package geode.android.VoiceXML_IVR;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Vector;

import org.junit.Test;

public class VoiceTest extends AppCase {
	/**
	 * `main` references `airline`, whose tags set `out.airline`. `main` copies that value into
	 * `carrier` and `code`, producing two slots.
	 */
	private static final String AIRLINES = """
			<grammar root="main">
			  <rule id="main"><item><ruleref uri="#airline"/><tag>out.carrier=rules.airline.airline; out.code=rules.airline.airline</tag></item></rule>
			  <rule id="airline"><one-of>
			    <item>united airlines<tag>out.airline="UA"</tag></item>
			    <item>american airlines<tag>out.airline="AA"</tag></item>
			  </one-of></rule>
			</grammar>""";

	@Test
	public void spokenAirlineFillsValueRuleAndSlot() {
		TagXML field = field(AIRLINES);
		results("hello American Airlines");
		// Matches despite the leading "hello" and the capitals.
		assertEquals(FIA_Grammar.EXACT_MATCH, FIA_Grammar.processGrammarsVOICE_Initial(field));
		assertEquals("AA", field.vxml_data.value.s_value);
		// The rule entry is named from the referenced rule and its property.
		assertEquals("airline.airline", ((Parameters)FIA_Grammar.rules.get(0)).name);
		TagXML slot = (TagXML)FIA_Grammar.slots.get(0);
		assertEquals("carrier", TagXML.getTagParameter(slot, "slotName"));
		assertEquals("AA", TagXML.getTagParameter(slot, "slotValue"));
		// The utterance holds the matched words in lowercase, and the first result has confidence
		// 1.0.
		assertEquals("american airlines", shadow(slot.vxml_data.shadowVars, "utterance").s_value);
		assertEquals(1.0, shadow(slot.vxml_data.shadowVars, "confidence").f_value, 0);
		assertEquals("code", TagXML.getTagParameter((TagXML)FIA_Grammar.slots.get(1), "slotName"));
	}

	@Test
	public void laterResultsAndCardinalWords() {
		TagXML field = field(AIRLINES);
		// The first result does not match, so the second result "united airlines" is used.
		results("good morning", "united airlines");
		assertEquals(FIA_Grammar.EXACT_MATCH, FIA_Grammar.processGrammarsVOICE_Initial(field));
		assertEquals("UA", field.vxml_data.value.s_value);
		// Taking a result past the first lowers the recognition confidence below 1.0.
		assertTrue(Interpret.RecognitionConfidence < 1.0);

		TagXML number = field("<grammar root=\"n\"><rule id=\"n\"><one-of><item>287</item></one-of></rule></grammar>");
		// Spoken number words are joined into digits and matched against item 287; "two eight six"
		// fails.
		results("two eight seven");
		assertEquals(FIA_Grammar.EXACT_MATCH, FIA_Grammar.processGrammarsVOICE_Initial(number));
		assertEquals("287", number.vxml_data.value.s_value);
		results("two eight six");
		assertEquals(FIA_Grammar.NO_MATCH, FIA_Grammar.processGrammarsVOICE_Initial(number));

		// An item directly under the rule, without `one-of`, is also matched.
		TagXML leaf = field("<grammar root=\"n\"><rule id=\"n\"><item>287</item></rule></grammar>");
		results("two eight seven");
		assertEquals(FIA_Grammar.EXACT_MATCH, FIA_Grammar.processGrammarsVOICE_Initial(leaf));
		TagXML words = field("<grammar root=\"w\"><rule id=\"w\"><one-of><item>one</item><item>two</item></one-of></rule></grammar>");
		results("two");
		assertEquals(FIA_Grammar.EXACT_MATCH, FIA_Grammar.processGrammarsVOICE_Initial(words));
		// Word items are kept as words, so the value is "two" rather than 2.
		assertEquals("two", words.vxml_data.value.s_value);
		// `repeat="0-2"` allows a single colour to match.
		TagXML optional = field("<grammar root=\"c\"><rule id=\"c\"><item repeat=\"0-2\"><one-of>"
				+ "<item>red</item><item>blue</item></one-of></item></rule></grammar>");
		results("red");
		assertEquals(FIA_Grammar.EXACT_MATCH, FIA_Grammar.processGrammarsVOICE_Initial(optional));
		assertEquals("red", optional.vxml_data.value.s_value);
	}

	@Test
	public void builtinBooleanAndDigits() {
		TagXML yesNo = field("<grammar src=\"builtin:boolean\"/>");
		results("yes");
		assertEquals(FIA_Grammar.EXACT_MATCH, FIA_Grammar.processGrammarsVOICE_Initial(yesNo));
		// `builtin:boolean` maps "yes" to true and "no" to false; any other word gives `NO_MATCH`.
		assertEquals(true, yesNo.vxml_data.value.b_value);
		results("no");
		assertEquals(FIA_Grammar.EXACT_MATCH, FIA_Grammar.processGrammarsVOICE_Initial(yesNo));
		assertEquals(false, yesNo.vxml_data.value.b_value);
		results("perhaps");
		assertEquals(FIA_Grammar.NO_MATCH, FIA_Grammar.processGrammarsVOICE_Initial(yesNo));

		TagXML digits = field("<grammar src=\"builtin:digits\"/>");
		results("one two three");
		assertEquals(FIA_Grammar.EXACT_MATCH, FIA_Grammar.processGrammarsVOICE_Initial(digits));
		// `builtin:digits` turns the words into the digit string "123".
		assertEquals("123", digits.vxml_data.value.s_value);
	}

	@Test
	public void simpleHelpSimulatedAndMissingResults() {
		// The grammar body is plain text with no rules.
		TagXML yes = field("<grammar>yes</grammar>");
		results("yes");
		assertEquals(FIA_Grammar.EXACT_MATCH, FIA_Grammar.processGrammarsVOICE(yes));
		results("maybe");
		assertEquals(FIA_Grammar.NO_MATCH, FIA_Grammar.processGrammarsVOICE(yes));
		// After "maybe" there is no help match; "Help" matches despite its capital.
		assertEquals(FIA_Grammar.NO_MATCH, FIA_Grammar.matchCatchHelp());
		results("Help");
		assertEquals(FIA_Grammar.EXACT_MATCH, FIA_Grammar.matchCatchHelp());

		TagXML airline = field(AIRLINES);
		// An empty result list gives no match.
		results();
		assertEquals(FIA_Grammar.NO_MATCH, FIA_Grammar.processGrammarsVOICE_Initial(airline));
		Interpret.RecognizedResults = null;
		// With no results and simulation on, the match succeeds with "UA", the first airline item.
		Interpret.SIMULATION = true;
		assertEquals(FIA_Grammar.EXACT_MATCH, FIA_Grammar.processGrammarsVOICE_Initial(airline));
		assertEquals("UA", airline.vxml_data.value.s_value);
	}

	private static TagXML field(String grammar) {
		TagXML tree = load("<vxml><form><field name=\"f\">" + grammar + "</field></form></vxml>");
		return TagXML.getTagByPath(tree, "vxml|form|field");
	}

	/**
	 * Linear search by name that returns the first matching value, or null if none matches.
	 */
	private static FIA_Value shadow(Vector vars, String name) {
		for(Object var : vars) {
			if(((Parameters_FIA_Value)var).name.equals(name))
				return ((Parameters_FIA_Value)var).value;
		}
		return null;
	}
}

/*
 * Tests the expression evaluator against a small form whose variables and fields are looked up
 * from the block `b`. Each test writes values straight into form items with `set`, evaluates text
 * through `FIA_Expr.ExecuteExpr` and checks the type code and value of the returned `FIA_Value`.
 * The `@Before` method reloads the form, so values such as the incremented `x` do not carry
 * between tests.
 */
package geode.android.VoiceXML_IVR;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Before;
import org.junit.Test;

public class ExprTest extends AppCase {
	private TagXML tree;
	/**
	 * Context node for every evaluation, so names resolve against the form that holds it.
	 */
	private TagXML block;

	@Before
	public void loadForm() {
		tree = load("""
				<vxml><form id="f">
				  <var name="x"/><var name="empty"/><var name="s"/><var name="istrue"/>
				  <field name="num"><grammar mode="dtmf" root="r"><rule id="r"><one-of>
				    <item>1</item><item>2</item></one-of></rule></grammar></field>
				  <field name="city"/>
				  <block name="b"/>
				</form></vxml>""");
		block = TagXML.getTagByPath(tree, "vxml|form|block");
	}

	@Test
	public void expressionReadsFieldFilledByGrammarAndVar() {
		// Keys are matched against `num`'s DTMF grammar (items 1 and 2), which fills `num` with
		// the string '2'.
		RunVXML.DTMFqueue = "2#";
		assertEquals(FIA_Grammar.EXACT_MATCH, FIA_Grammar.processGrammarsDTMF(node("field:name=\"num\"")));
		set("x", new FIA_Value("5", 2));
		// The expression uses XML entities as a document would. x is 5, so `x >= 5` holds and `num
		// == '2'` holds, giving 'go'.
		assertEquals("go", eval("x &gt;= 5 &amp;&amp; num == '2' ? 'go' : 'stop'").s_value);
	}

	@Test
	public void arithmeticFollowsPrecedenceAndTypes() {
		assertInteger(20, eval("(2+3)*4"));
		// Left-associative: (10-2)-3 is 5, whereas 10-(2-3) would give 11.
		assertInteger(5, eval("10-2-3"));
		assertInteger(-3, eval("-5 + 2"));
		FIA_Value half = eval("7/2");
		// A division with a remainder yields type 3 with f_value 3.5, while 6/3 below stays an
		// integer.
		assertEquals(3, half.type);
		assertEquals(3.5, half.f_value, 0);
		assertInteger(2, eval("6/3"));
		assertEquals("ab", eval("'a'+'b'").s_value);
		// If either operand of `+` is a string, the result is concatenation, so 1+'a' gives "1a".
		assertEquals("1a", eval("1+'a'").s_value);
	}

	@Test
	public void comparisonsConditionalsAndUndefined() {
		set("x", new FIA_Value("5", 2));
		assertBoolean(true, eval("x &gt;= 5"));
		assertBoolean(false, eval("x &lt; 5"));
		assertBoolean(true, eval("x == 5"));
		assertBoolean(false, eval("x != 5"));
		assertBoolean(false, eval("1 == 1 &amp;&amp; 2 &gt; 3"));
		assertEquals("big", eval("x &gt; 3 ? 'big' : 'small'").s_value);
		assertEquals("small", eval("x &gt; 7 ? 'big' : 'small'").s_value);
		assertBoolean(false, eval("x == undefined"));
		// `empty` is declared without a value, so it compares equal to undefined, unlike `x`.
		assertBoolean(true, eval("empty == undefined"));
		// A boolean and a string are not coerced into equality.
		assertBoolean(false, eval("true == 'abc'"));
		assertBoolean(true, eval("true != 'abc'"));
		set("istrue", new FIA_Value("true", 4));
		assertBoolean(true, eval("istrue == true"));
	}

	@Test
	public void variablesMembersAndCachedExpressions() {
		set("x", new FIA_Value("5", 2));
		// Post-increment returns the old value 5 and stores 6 in x.
		assertInteger(5, eval("x++"));
		assertInteger(6, eval("x"));
		set("s", new FIA_Value("hello", 1));
		// The same expression text is evaluated after each change to s and must follow the current
		// value: 5, then 2, then 3.
		assertInteger(5, eval("s.length"));
		set("s", new FIA_Value("hi", 1));
		assertInteger(2, eval("s.length"));
		set("s", new FIA_Value("abc", 1));
		assertInteger(3, eval("s.length"));
		node("field:name=\"city\"").vxml_data.shadowVars.add(new Parameters_FIA_Value("utterance", "boston"));
		// `city$` reads the shadow variables of field `city`.
		assertEquals("boston", eval("city$.utterance").s_value);
		FIA_Value five = eval("String(5)");
		assertEquals(1, five.type);
		assertEquals("5", five.s_value);
		// "6" because the `x++` above stored 6.
		assertEquals("6", eval("String(x)").s_value);
	}

	@Test
	public void brokenOrImpossibleExpressionsGiveNull() {
		// An unterminated string, an unclosed parenthesis, a modulo by zero and arithmetic on
		// booleans all give null rather than an exception.
		assertNull(eval("'abc"));
		assertNull(eval("(1+2"));
		assertNull(eval("5 % 0"));
		assertNull(eval("true * 2"));
		assertNull(eval("true - 'a'"));
	}

	/**
	 * `step` may carry an attribute filter, such as `field:name="num"`.
	 */
	private TagXML node(String step) {
		return TagXML.getTagByPath(tree, "vxml|form|" + step);
	}

	private void set(String var, FIA_Value value) {
		// Overwrites the item's value in place, skipping any assignment logic.
		FIAProperties.getVarOrItem(block, var).vxml_data.value = value;
	}

	private FIA_Value eval(String expr) {
		return FIA_Expr.ExecuteExpr(block, expr);
	}

	private static void assertInteger(long expected, FIA_Value value) {
		assertEquals(2, value.type);
		assertEquals(expected, value.i_value);
	}

	private static void assertBoolean(boolean expected, FIA_Value value) {
		assertEquals(4, value.type);
		assertEquals(expected, value.b_value);
	}
}

package geode.android.VoiceXML_IVR;

/**
 * A value of the expression engine, and a unit of a parsed expression. Types: 0 undefined,
 * 1 string, 2 integer, 3 real, 4 boolean and -1 invalid. A parser unit keeps its text in
 * s_expression and its kind in type_expression (0 literal, 5 arithmetic, 6 call, 7 variable,
 * 8 comparison, 9 conditional).
 */
public class FIA_Value {
	public int type = 0;
	public String s_value = null;
	public long i_value = 0;
	public double f_value = 0;
	public boolean b_value = false;
	public int type_expression = 0;
	public String s_expression = null;

	public FIA_Value() {
	}

	/**
	 * Parses text as the given type; text that does not parse gives type -1.
	 */
	public FIA_Value(String text, int type_) {
		s_expression = text;
		type = type_;
		try {
			if(type == 1)
				s_value = text;
			else if(type == 2)
				i_value = Long.parseLong(text.trim());
			else if(type == 3)
				f_value = Double.parseDouble(text.trim());
			else if(type == 4) {
				if(!text.equals("true") && !text.equals("false"))
					type = -1;
				b_value = text.equals("true");
			}
		} catch(Exception e) {
			type = -1;
		}
	}

	public FIA_Value(String expr, int type_, int type_expression_) {
		s_expression = expr;
		type = type_;
		type_expression = type_expression_;
	}

	/**
	 * Copies the type and the four values; s_expression and type_expression stay.
	 */
	public static void copyData(FIA_Value to, FIA_Value from) {
		to.type = from.type;
		to.s_value = from.s_value;
		to.i_value = from.i_value;
		to.f_value = from.f_value;
		to.b_value = from.b_value;
	}

	/**
	 * '-' negates a number, '!' a boolean and '+' leaves a number; anything else gives false.
	 */
	public boolean applySign(char sign) {
		if(sign == '!' && type == 4)
			b_value = !b_value;
		else if(sign == '-' && type == 2)
			i_value = -i_value;
		else if(sign == '-' && type == 3)
			f_value = -f_value;
		else if(sign != '+' || (type != 2 && type != 3))
			return false;
		return true;
	}

	public static boolean isItIntValue(double d) {
		return !Double.isInfinite(d) && !Double.isNaN(d) && d == Math.rint(d);
	}
}

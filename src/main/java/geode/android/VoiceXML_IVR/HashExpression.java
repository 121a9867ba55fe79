package geode.android.VoiceXML_IVR;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Caches the parsed units of each expression text. Evaluation overwrites units in place, so the
 * cache keeps its own copy and hands out copies.
 */
public class HashExpression {
	private static Hashtable<String, Vector> expressions;

	public static void init() {
		expressions = new Hashtable<String, Vector>();
	}

	public static Vector getvUnits(String expr) {
		Vector units = expressions.get(expr);
		return units == null ? null : copyvExpression(units, true);
	}

	public static void addvUnits(String expr, Vector units) {
		expressions.put(expr, copyvExpression(units, true));
	}

	/**
	 * A new vector holding the same units, or, when deep, copies of them with their s_expression
	 * and type_expression.
	 */
	public static Vector copyvExpression(Vector units, boolean deep) {
		if(!deep)
			return new Vector(units);
		Vector copy = new Vector();
		for(Enumeration e = units.elements(); e.hasMoreElements();) {
			FIA_Value unit = (FIA_Value)e.nextElement();
			FIA_Value unitCopy = new FIA_Value(unit.s_expression, 0, unit.type_expression);
			FIA_Value.copyData(unitCopy, unit);
			copy.addElement(unitCopy);
		}
		return copy;
	}
}

package geode.android.VoiceXML_IVR;

import java.util.Enumeration;
import java.util.Vector;

/**
 * The calls of the expression engine: members "a.b" and stand-alone functions such as String(x).
 */
public class FIA_Function {
	/**
	 * "left.member": the length of a string, or a common variable of the variable that left names;
	 * with a trailing '$' on the name ("city$.utterance") a shadow variable. Anything else: null.
	 */
	public static FIA_Value ProcessSelfFunction(Vector vUn, TagXML node, FIA_Value left, String member) {
		if(left.type == 1 && member.equals("length"))
			return new FIA_Value("" + left.s_value.length(), 2);
		String name = left.s_expression;
		if(name == null)
			return null;
		boolean shadow = name.endsWith("$");
		if(shadow)
			name = name.substring(0, name.length() - 1);
		TagXML varNode = FIAProperties.getVarOrItem(node, name);
		if(varNode == null)
			return null;
		Vector vars = shadow ? varNode.vxml_data.shadowVars : varNode.vxml_data.commonVars;
		for(Enumeration e = vars.elements(); e.hasMoreElements();) {
			Parameters_FIA_Value par = (Parameters_FIA_Value)e.nextElement();
			if(par.name.equals(member)) {
				FIA_Value value = new FIA_Value();
				FIA_Value.copyData(value, par.value);
				return value;
			}
		}
		return null;
	}

	/**
	 * A call with no dot: String(x) gives x as a string, where x is a unit "<n>" or else an
	 * expression. Anything else: null.
	 */
	public static FIA_Value ProcessStandALONEFunction(Vector vUn, TagXML node, String call) {
		int open = call.indexOf('(');
		if(open < 0 || !call.endsWith(")") || !call.substring(0, open).equals("String"))
			return null;
		String argument = call.substring(open + 1, call.length() - 1);
		int unit = FIA_Expr.extractUnitNumber(argument, 1);
		FIA_Value value = unit >= 0 ? (FIA_Value)vUn.elementAt(unit) : FIA_Expr.ExecuteExpr(node, argument);
		return FIA_Expr.anythingToString(value);
	}
}

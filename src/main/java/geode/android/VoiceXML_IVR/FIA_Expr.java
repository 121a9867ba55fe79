/*
 * Evaluates expression text against the variables reachable from a TagXML node and returns an
 * FIA_Value of string, integer, real or boolean type, or null when parsing fails, a unit cannot be
 * evaluated or evaluation throws. parseExpression rewrites the text in a fixed chain of passes.
 * Each pass replaces a literal, variable name, call or operator application with a "<n>" slot that
 * indexes a Vector of FIA_Value units, so every unit refers only to units with lower indexes. The
 * finished list is stored in HashExpression and reused for the same text. processUnits then walks
 * the list once in index order and evaluates each unit in place through processVariable,
 * processFunction, processUnitArithmetic, processUnitLogic or processIf; the last unit is the
 * result. Parsing keeps its work in static fields, so the passes depend on running in the order
 * parseExpression calls them.
 */
package geode.android.VoiceXML_IVR;

import java.util.Enumeration;
import java.util.Vector;

public class FIA_Expr {
	/**
	 * Operation codes used only inside execute2UnitsArithmetic; the sign text passed to it is
	 * mapped to one of these before the switch on operand types.
	 */
	private static final int AND = 4;
	private static final int DIVIDE = 6;
	/**
	 * Modes for extractBrackets: EXTRACT_NAMES builds name units and the bracket placeholders, and
	 * EXTRACT_SIGNS builds operator units. processFunction also passes EXTRACT_NAMES to
	 * extractUnitNumber, where its value 1 simply means the first slot.
	 */
	private static final int EXTRACT_NAMES = 1;
	private static final int EXTRACT_SIGNS = 2;
	private static final String LENGTH = "length";
	private static final int MINUS = 2;
	private static final int MULTIPLY = 5;
	private static final int OR = 3;
	private static final int PERCENT = 7;
	private static final int PLUS = 1;
	/**
	 * Unit list being built by the current parseExpression call; each "<n>" slot in the rewritten
	 * text is an index into it.
	 */
	private static Vector vUnits = null;	
	/**
	 * Text of each bracket group found in EXTRACT_NAMES mode; entry i belongs to placeholder
	 * "<1000+i>", which restoreNames puts back. parseExpression resets this and NameCount together
	 * before the names pass.
	 */
	public static Vector NameVector = null;
	/**
	 * Next bracket placeholder number; starting at 1000 keeps placeholders apart from unit indexes
	 * as long as one parse makes fewer than 1000 units.
	 */
	public static int NameCount = 1000;

	/**
	 * Only forwards to HashExpression.init; HashExpression holds the unit lists that
	 * parseExpression reuses and stores.
	 */
	public static void init() {
		HashExpression.init();
	}
	
	/**
	 * Parses sexpr_ into units and evaluates them against node. Returns null when sexpr_ is null,
	 * when parsing fails, when a unit evaluates to null or when evaluation throws; an integer
	 * modulo by zero, for instance, throws inside execute2UnitsArithmetic and ends here as null.
	 */
	public static FIA_Value ExecuteExpr(TagXML node, String sexpr_) {
		int Ierror = 0;
		FIA_Value dataResult = null;
		Vector vUn;
		FIA_Value data;


		data = new FIA_Value();
		vUn = null;
		if(sexpr_==null) {
			JUtilities.Log(1, "Error in expression: null passed");
			return null;
		}
		
		// split the expression into units
		vUn = parseExpression(sexpr_);
		if( vUn == null) {
			JUtilities.Log(1, "Parsing Error in expression: "+sexpr_);
			return null;
		} else {
			// evaluate the units in their order
			try {
				// Any exception raised while evaluating, such as a bad slot number, is caught and
				// turned into a null result.
				dataResult = processUnits(vUn, node);
			} catch(Exception e){
				Ierror = 1;
			}
			if(Ierror == 1) {
				return null;
			}
		}
		return dataResult;
	}
	/**
	 * Evaluates the units in index order and returns a copy of the last one, or null if vUn is
	 * null or any unit evaluates to null. Each handler changes the unit object inside vUn itself,
	 * so when a later unit reads vUn.elementAt(k) it sees the value computed for unit k earlier in
	 * this same pass. Units with type_expression 0, the literals, are copied as they are. An empty
	 * vUn gives a fresh FIA_Value.
	 */
	public static FIA_Value processUnits(Vector vUn, TagXML node) {
		FIA_Value value;
		value = null;
		FIA_Value dataResult = new FIA_Value();
		if(vUn == null) {
			JUtilities.Log(1, "ExecuteExpr:processUnits - null passed");
			value = null;
		} else {
			if(vUn.size() != 0) {
				Enumeration e = vUn.elements();
				while (e.hasMoreElements()) {
					FIA_Value unit = (FIA_Value)e.nextElement();
					// A fresh copy each round keeps the returned object apart from the units in
					// vUn, which parseExpression also stores in HashExpression for later calls.
					dataResult = new FIA_Value();
					FIA_Value.copyData(dataResult, unit);
					if(unit.type_expression != 0) {
						switch (unit.type_expression) {
						case 5: // arithmetic
							unit = processUnitArithmetic(vUn, unit);
							break;
						case 6: // function
							unit = processFunction(vUn, unit, node);
							break;
						case 7: // variable
							unit = processVariable(vUn, unit, node);
							break;
						case 8: // comparison
							unit = processUnitLogic(vUn, unit);
							break;
						case 9: // conditional ?:
							unit = processIf(vUn, unit);
							break;
						default:
							break;
						}
						// A null from any handler aborts the whole expression rather than leaving
						// a partly evaluated list.
						if(unit != null) {
							FIA_Value.copyData(dataResult, unit);
						} else {
							// the unit could not be evaluated
							return null;
						}
					}
				}
			}
			value = dataResult;
		}
		return value;
	}


	/**
	 * Evaluates a call unit and writes the result into unit. Returns null for a null node or text,
	 * for text holding "++" or "--", for an empty side of the '.', and when FIA_Function gives
	 * null.
	 */
	public static FIA_Value processFunction(Vector vUn, FIA_Value unit, TagXML node) { 
		int i_first;
		String func_first;
		FIA_Value dataFirst = null;
		FIA_Value dataFinish;
		String s_expression;

		if(node == null) {
			return null;
		}

		s_expression = unit.s_expression;
		if(s_expression == null) {
			return null;
		} else if(JUtilities.strstr(s_expression, "++", 0) >= 0) {
			return null;
		} else if(JUtilities.strstr(s_expression, "--", 0) >= 0) {
			return null;
		} else {
			// lastIndexOf splits on the last '.', so in "<3>.<4>" the object part is "<3>" and the
			// member part "<4>"; a '.' at index 0 is no split, and such text is handled as a
			// stand-alone call.
			i_first = s_expression.lastIndexOf('.');
			if(i_first > 0) {
				func_first = s_expression.substring(0, i_first);

				String func_second = s_expression.substring(i_first+1);
				if((func_first != null && func_first.length() != 0) &&
						(func_second != null && func_second.length() != 0)) {
					// extract unit number 
					i_first = extractUnitNumber(func_first, EXTRACT_NAMES);
					if(i_first >= 0) {
						dataFirst = (FIA_Value)vUn.elementAt(i_first);
					} else {
						dataFirst = processVariable(vUn, unit, node);
					}

					// The member is passed as text: for "<4>" it becomes unit 4's s_expression,
					// and a part without a slot is used as written.
					i_first = extractUnitNumber(func_second, EXTRACT_NAMES);
					if(i_first >= 0) {
						FIA_Value dataSecond = (FIA_Value)vUn.elementAt(i_first);
						func_second = dataSecond.s_expression;
					}

					if(dataFirst != null &&
							func_second != null	) {
						dataFinish = FIA_Function.ProcessSelfFunction(vUn,
								node, dataFirst, func_second);
						if(dataFinish == null) {
							return null;
						}
						FIA_Value.copyData(unit, dataFinish);
						if(dataFinish.s_expression != null) {
							unit.s_expression = new String(dataFinish.s_expression);
						}
					} else {
						return null;
					}
				} else {
					return null;
				}
			} else {
				// No usable '.', so the whole text, such as "f(<3>,<4>)" built by
				// extractFunctions, is passed as one stand-alone call.
				func_first = s_expression;
				
				dataFinish = FIA_Function.ProcessStandALONEFunction(vUn,
						node, func_first);

				if(dataFinish == null) {
					return null;
				}
				// FIA_Function may hand back unit itself; copying is then skipped because the data
				// is already in place.
				if(unit != dataFinish) {
					FIA_Value.copyData(unit, dataFinish);
					if(dataFinish.s_expression != null) {
						unit.s_expression = new String(dataFinish.s_expression);
					}
				}
				return unit;
			}
		}
		return unit;
	}


	/**
	 * Resolves a name unit against the variable found for it from node and copies the variable's
	 * value into unit. Text "name.member" reads member from the variable's commonVars, and
	 * "name$.member" from its shadowVars; a member not found reads as a fresh FIA_Value. Returns
	 * null for a null node, a null or type -1 value, or "++"/"--" on a type 0 value; when no
	 * variable is found, the unit comes back unchanged.
	 */
	public static FIA_Value processVariable(Vector vUn, FIA_Value unit, TagXML node) {
		FIA_Value varValue;
		TagXML varNode;
		String Name;
		String NameComORShadow;
		boolean preliminary;
		int i_first;
		boolean executePPMM;
		String sign;
		boolean bCommmon, bShadow;
		String s_expression;

		if(node == null) {
			return null;
		}
		preliminary = false;
		executePPMM = false;
		sign = "";

		s_expression = unit.s_expression;
		Name = new String(s_expression);
		// A "++" at index 0 is prefix ("++x"), anywhere else postfix ("x++"); Name keeps only the
		// text without the sign. extractSignPPMM is the pass that attaches these signs to the unit
		// text.
		i_first = JUtilities.strstr(s_expression, "++", 0);
		if(i_first >= 0) {
			sign = "++";
			executePPMM = true;
			if(i_first == 0) {
				// preliminary
				preliminary = true;
				Name = Name.substring(2);
			} else {
				preliminary = false;
				Name = Name.substring(0, i_first);
			}
		}
		i_first = JUtilities.strstr(s_expression, "--", 0);
		if(i_first >= 0) {
			sign = "--";
			executePPMM = true;
			if(i_first == 0) {
				// preliminary
				preliminary = true;
				Name = Name.substring(2);
			} else {
				preliminary = false;
				Name = Name.substring(0, i_first);
			}
		}
		NameComORShadow = null;
		bCommmon = false;
		bShadow = false;
		// For "x$.y": the '.' at 2 gives member "y" and Name "x$"; the '$' at index 1 then marks a
		// shadow lookup and Name becomes "x". Without '$', "x.y" looks up "y" among the common
		// vars.
		i_first = JUtilities.strstr(Name, ".", 0);
		if(i_first > 0) {
			NameComORShadow = Name.substring(i_first+1);
			Name = Name.substring(0, i_first);
			// detect $ sign in name
			i_first = JUtilities.strstr(Name, "$", 0);
			if(i_first > 0) {
				bShadow = true;
				Name = Name.substring(0, i_first);
			} else {
				bCommmon = true;
			}
		}
		// just to  check in which vector variable is stored
		varNode = FIAProperties.getVarOrItem(node, Name);
		if(varNode != null) {
			varValue = null;
			if(bCommmon || bShadow) {
				boolean flagFound = false;
				if(bCommmon) {
					Enumeration e = varNode.vxml_data.commonVars.elements();
					Parameters_FIA_Value par;
					while(e.hasMoreElements()) {
						par = (Parameters_FIA_Value)e.nextElement();
						if(par.name.equals(NameComORShadow)) {
							flagFound = true;
							varValue = par.value;
							break;
						}
					} // while
				} else {
					Enumeration e = varNode.vxml_data.shadowVars.elements();
					while(e.hasMoreElements()) {
						Parameters_FIA_Value par = (Parameters_FIA_Value)e.nextElement();
						if(par.name.equals(NameComORShadow)) {
							flagFound = true;
							varValue = par.value;
							break;
						}								
					}
				}
				// A missing member is no error: it reads as a fresh FIA_Value.
				if(!flagFound) {
					FIA_Value val = new FIA_Value();
					varValue = val;
				}
			} else {
				varValue = varNode.vxml_data.value;
			}
			if(varValue == null) {
				return null;
			}
			if(varValue.type == -1) {
				return null;
			}
			if(executePPMM == false) {
				FIA_Value.copyData(unit, varValue);
			} else {
				if(varValue.type == 0) {
					return null;
				}

				// The step is done by execute2UnitsArithmetic with "+", using an integer literal
				// unit built the same way extractIntegers builds them, so the type rules of
				// addition apply.
				FIA_Value ppmmValue;
				if(sign.equals("++")) {
					ppmmValue = new FIA_Value("1", 2);
				} else {
					ppmmValue = new FIA_Value("-1", 2);
				}
				FIA_Value tmpValue = new FIA_Value();
				// Prefix stores the new value first and returns it, while postfix returns the old
				// value and then stores the new one: for x = 5, "++x" yields 6 and "x++" yields 5,
				// and x is 6 afterwards in both cases.
				if(preliminary) {
					execute2UnitsArithmetic(tmpValue, varValue, ppmmValue, "+");
					// The new value is copied into the variable's own FIA_Value object, so every
					// later read of the variable sees the change.
					FIA_Value.copyData(varValue, tmpValue);
					FIA_Value.copyData(unit, varValue);
				} else { // after
					FIA_Value.copyData(unit, varValue);
					execute2UnitsArithmetic(tmpValue, varValue, ppmmValue, "+");
					FIA_Value.copyData(varValue, tmpValue);
				}
			}
		}
		return unit;
	}

	/**
	 * Picks the unit in the second or third slot by the b_value of the first slot's unit, for text
	 * like "<5>?<6>:<7>" built by extractIF. Both branches were already evaluated earlier in
	 * processUnits because they have lower indexes; only the chosen one is checked for type -1.
	 */
	public static FIA_Value processIf(Vector vUn, FIA_Value unit) {
		FIA_Value dataFirst;
		FIA_Value dataSecond;
		FIA_Value dataThird;
		int i_second, i_third;
		int i_first;
		String s_expression;


		s_expression = unit.s_expression;
		i_first = extractUnitNumber(s_expression, 1);
		i_second = extractUnitNumber(s_expression, 2);
		i_third = extractUnitNumber(s_expression, 3);
		dataFirst = (FIA_Value)vUn.elementAt(i_first);
		dataSecond = (FIA_Value)vUn.elementAt(i_second);
		dataThird = (FIA_Value)vUn.elementAt(i_third);

		if(dataFirst.type == -1) {
			return null;
		}
		if(dataFirst.b_value == true) {
			// select second
			if(dataSecond.type == -1) {
				return null;
			}
			FIA_Value.copyData(unit, dataSecond);
		} else {
			// select third 
			if(dataThird.type == -1) {
				return null;
			}
			FIA_Value.copyData(unit, dataThird);
		}
		return unit;
	}


	/**
	 * Evaluates a comparison unit such as "<3><GT><4>" and stores a boolean in unit. "<UNDEF>" on
	 * either side stands for a fresh FIA_Value instead of a slot. Undefined (type 0) operands
	 * compare only by type, under EQ and NE. Two booleans compare by value. A string on either
	 * side under EQ or NE compares numerically when both sides parse, otherwise as text. Every
	 * other case compares by the sign of a subtraction, or of String.compareTo when subtraction is
	 * impossible.
	 */
	public static FIA_Value processUnitLogic(Vector vUn, FIA_Value unit) {
		FIA_Value dataFirst, dataSecond; 
		int i_second;
		int i_first;
		boolean bFirstVar;
		String s_expression;
		int start, finish;
		String sign;

		boolean bSecondVar;

		s_expression = unit.s_expression;

		// Set first so the result is boolean on every path that returns unit.
		unit.type = 4;

		bFirstVar = false;
		i_first = -1;
		bSecondVar = false;
		i_second = -1;
		// The second search starts at index 1, so it finds a right-hand "<UNDEF>" both in
		// "<UNDEF><EQ><UNDEF>" and in "<3><EQ><UNDEF>", while a left-hand one is recognised only
		// at index 0.
		i_first = JUtilities.strstr(s_expression, "<UNDEF>", 0);
		if(i_first >= 0) {
			if(i_first == 0) {
				bFirstVar = true;
			}
			i_second = JUtilities.strstr(s_expression, "<UNDEF>", 1);
			if(i_second >= 0) {
				bSecondVar = true;
			}
		}
		if(!bFirstVar) {
			i_first = extractUnitNumber(s_expression, 1);
			dataFirst = (FIA_Value)vUn.elementAt(i_first);
		} else {
			dataFirst = new FIA_Value();
		}
		if(!bSecondVar) {
			i_second = extractUnitNumber(s_expression, 2);
			dataSecond = (FIA_Value)vUn.elementAt(i_second);
		} else {
			dataSecond = new FIA_Value();
		}

		if(dataFirst.type == -1) {
			return null;
		}
		if(dataSecond.type == -1) {
			return null;
		}
		
		// the sign sits between the angle brackets of the middle unit: <a><EQ><b>
		start = JUtilities.strstr(s_expression, ">", 0);
		// For "<12><EQ><3>": the first '>' is at 3 and the next '<' from 5 is at 8, so
		// substring(5, 7) gives "EQ"; the +2 and -1 step over the tag's own brackets.
		finish = JUtilities.strstr(s_expression, "<", start+2);
		sign = s_expression.substring(start+2, finish-1);
		
		// With one side undefined (type 0) and the other an integer (type 2), EQ gives false and
		// NE true, since only the types are compared.
		if((dataFirst.type == 0) ||
				(dataSecond.type == 0)) {
			if(sign.equals("EQ")) {
				if(dataFirst.type == dataSecond.type) {
					unit.b_value = true;
				} else {
					unit.b_value = false;
				}
			} else if(sign.equals("NE")) {
				if(dataFirst.type != dataSecond.type) {
					unit.b_value = true;
				} else {
					unit.b_value = false;
				}
			} else {
				// If value is undefined - compares as false
				unit.b_value = false;
			}
			return unit;
		}

		if(dataFirst.type == 4 && dataSecond.type == 4
				&& (sign.equals("EQ") || sign.equals("NE"))) {
			if(sign.equals("EQ")) {
				if(dataFirst.b_value && dataSecond.b_value) {
					unit.b_value = true;
				} else if(!dataFirst.b_value && !dataSecond.b_value) {
					unit.b_value = true;
				} else {
					unit.b_value = false;
				}
			} else if(sign.equals("NE")) {
				if(dataFirst.b_value && !dataSecond.b_value) {
					unit.b_value = true;
				} else if(!dataFirst.b_value && dataSecond.b_value) {
					unit.b_value = true;
				} else {
					unit.b_value = false;
				}
			}
		} else
		if((dataFirst.type == 1 || dataSecond.type == 1)
				&& (sign.equals("EQ") || sign.equals("NE"))) {
			// For "'5' == 5", '5' minus 5 parses to 0.0, which becomes integer 0, so EQ is true.
			// For "'abc' == 'abc'" the parse fails, the subtraction gives null and the text
			// comparison below decides.
			FIA_Value unitTemp = new FIA_Value();
			unitTemp = execute2UnitsArithmetic(unitTemp, dataFirst, dataSecond,  "-");
			if(unitTemp != null) {
				boolean bEqual = sign.equals("EQ");
				boolean bres;
				bres = true;
				if(unitTemp.type == 2) {
					if(unitTemp.i_value == 0) {
						bres = bEqual;
					} else {
						bres = !bEqual;
					}
				} else if(unitTemp.type == 3) {
					if(unitTemp.f_value == 0) {
						bres = bEqual;
					} else {
						bres = !bEqual;
					}
				}
				unit.b_value = bres;
			
				return unit;
			}
			// else: string is not number - compare as string
			String Sfirst, Ssecond;
			// Booleans and numbers become their Java text here, so a boolean true equals the
			// string 'true'.
			Sfirst = convertAnyDataToString(dataFirst);
			Ssecond = convertAnyDataToString(dataSecond);
			if(sign.equals("EQ")) {
				if(Sfirst.equals(Ssecond)) {
					unit.b_value = true;
				} else {
					unit.b_value = false;
				}
			} else {
				if(Sfirst.equals(Ssecond)) {
					unit.b_value = false;
				} else {
					unit.b_value = true;
				}
			}
		} else {
			FIA_Value unitTemp = new FIA_Value();
			unitTemp = execute2UnitsArithmetic(unitTemp, dataFirst, dataSecond, "-");
			// For "'b' GT 'a'" the subtraction fails, compareTo gives a positive number and GT is
			// true; for 7 GT 3 the subtraction gives integer 4 with the same outcome.
			if(unitTemp == null) {
				// not numbers: ordered as strings, as EQ and NE compare them
				unitTemp = new FIA_Value();
				unitTemp.type = 2;
				unitTemp.i_value = convertAnyDataToString(dataFirst).compareTo(convertAnyDataToString(dataSecond));
			}
			
			// Only the sign of the difference matters, so a real difference of 0.5 selects the
			// same results as an integer difference of 1.
			switch(unitTemp.type) {
			case 2:
				if(unitTemp.i_value > 0) {
					if(sign.equals("EQ")) {
						unit.b_value = false;
					} else if(sign.equals("NE")) {
						unit.b_value = true;
					} else if(sign.equals("GT")) {
						unit.b_value = true;
					} else if(sign.equals("GE")) {
						unit.b_value = true;
					} else if(sign.equals("LT")) {
						unit.b_value = false;
					} else if(sign.equals("LE")) {
						unit.b_value = false;
					}
				} else if(unitTemp.i_value < 0) {
					if(sign.equals("EQ")) {
						unit.b_value = false;
					} else if(sign.equals("NE")) {
						unit.b_value = true;
					} else if(sign.equals("GT")) {
						unit.b_value = false;
					} else if(sign.equals("GE")) {
						unit.b_value = false;
					} else if(sign.equals("LT")) {
						unit.b_value = true;
					} else if(sign.equals("LE")) {
						unit.b_value = true;
					}
				} else {
					if(sign.equals("EQ")) {
						unit.b_value = true;
					} else if(sign.equals("NE")) {
						unit.b_value = false;
					} else if(sign.equals("GT")) {
						unit.b_value = false;
					} else if(sign.equals("GE")) {
						unit.b_value = true;
					} else if(sign.equals("LT")) {
						unit.b_value = false;
					} else if(sign.equals("LE")) {
						unit.b_value = true;
					}
				}
				break;
			case 3:
				if(unitTemp.f_value > 0) {
					if(sign.equals("EQ")) {
						unit.b_value = false;
					} else if(sign.equals("NE")) {
						unit.b_value = true;
					} else if(sign.equals("GT")) {
						unit.b_value = true;
					} else if(sign.equals("GE")) {
						unit.b_value = true;
					} else if(sign.equals("LT")) {
						unit.b_value = false;
					} else if(sign.equals("LE")) {
						unit.b_value = false;
					}
				} else if(unitTemp.f_value < 0) {
					if(sign.equals("EQ")) {
						unit.b_value = false;
					} else if(sign.equals("NE")) {
						unit.b_value = true;
					} else if(sign.equals("GT")) {
						unit.b_value = false;
					} else if(sign.equals("GE")) {
						unit.b_value = false;
					} else if(sign.equals("LT")) {
						unit.b_value = true;
					} else if(sign.equals("LE")) {
						unit.b_value = true;
					}
				} else {
					if(sign.equals("EQ")) {
						unit.b_value = true;
					} else if(sign.equals("NE")) {
						unit.b_value = false;
					} else if(sign.equals("GT")) {
						unit.b_value = false;
					} else if(sign.equals("GE")) {
						unit.b_value = true;
					} else if(sign.equals("LT")) {
						unit.b_value = false;
					} else if(sign.equals("LE")) {
						unit.b_value = true;
					}
				}
				break;
			default:
				break;
			}
		}
		return unit; 
	}

	/**
	 * Text form used by the string comparisons: integers, reals and booleans through Java string
	 * conversion, strings as they are, and "" for any other type.
	 */
	public static String convertAnyDataToString(FIA_Value data) {
		String sexpr = "";
		switch(data.type) {
		case 2:
			sexpr = new String("" + data.i_value);
			break;
		case 3:
			sexpr = new String("" + data.f_value);
			break;
		case 4:
			sexpr = new String("" + data.b_value);
			break;
		case 1:
			sexpr = new String(data.s_value);
			break;
		default:
			break;
		}
		return sexpr;
	}
	
	/**
	 * Evaluates an arithmetic unit in place. Text with one slot, such as "-<3>" or "!<3>", copies
	 * that unit and applies its first character through applySign. Text with two slots, such as
	 * "<3>+<4>", takes the sign between them and hands off to execute2UnitsArithmetic. "<UNDEF>"
	 * anywhere, a type -1 operand, a sign applySign rejects or an impossible type pair gives null.
	 */
	public static FIA_Value processUnitArithmetic(Vector vUn, FIA_Value unit) {
		FIA_Value data1, data2;
		int i_second;
		int i_first;
		char cSign = '\0';
		boolean bres;

		String s_expression = unit.s_expression;

		int Undef = JUtilities.strstr(s_expression, "<UNDEF>", 0);
		if(Undef >= 0) {
			return null;
		}

		i_first = extractUnitNumber(s_expression, 1);
		i_second = extractUnitNumber(s_expression, 2);

		// extractUnitNumber gives -1 when there is no second slot, which is how the unary form is
		// told apart.
		if(i_second == -1) {
			// Only sign was applied to some data
			data1 = (FIA_Value)vUn.elementAt(i_first);
			if(data1.type == -1) return null;

			cSign = s_expression.charAt(0);
			FIA_Value.copyData(unit, data1);
			bres = unit.applySign(cSign);
			if(bres == false) {
				JUtilities.Log(1, "processUnitArithmetic: Can't apply sign" +
						" = "+cSign+" to such type of data.");
				return null;
			}
		} else {
			// Two data to process
			data1 = (FIA_Value)vUn.elementAt(i_first);
			data2 = (FIA_Value)vUn.elementAt(i_second);
			if(data1.type == -1) return null;
			if(data2.type == -1) return null;
			int start, finish;
			// For "<3>&&<4>": the first '>' is at 2 and the next '<' at 5, so the sign is "&&",
			// everything between the two slots.
			start = JUtilities.strstr(s_expression, ">", 0);
			finish = JUtilities.strstr(s_expression, "<", start);
			String sign;// = ">+<"
			sign = s_expression.substring(start+1, finish);
			unit = execute2UnitsArithmetic(unit, data1, data2, sign);
		}
		return unit;
	}


	/**
	 * Applies sign to two values and writes the result into unit, returning unit, or null when the
	 * type pair or a string operand does not fit. Strings used as numbers are parsed through
	 * Float, so they carry float precision. A sign outside the seven known ones matches no case,
	 * and unit comes back with its fields as they were.
	 */
	public static FIA_Value execute2UnitsArithmetic(FIA_Value unit, FIA_Value firstData, FIA_Value secondData, String sign) {
		boolean IMPOSSIBLE = false;
		int type = 0;
		if(sign.equals("+")) {
			type = PLUS;
		} else if(sign.equals("-")) {
			type = MINUS;
		} else if(sign.equals("||")) {
			type = OR;
		} else if(sign.equals("&&")) {
			type = AND;
		} else if(sign.equals("/")) {
			type = DIVIDE;
		} else if(sign.equals("*")) {
			type = MULTIPLY;
		} else if(sign.equals("%")) {
			type = PERCENT;
		}
		// data types: 1 - string, 2 - integer, 3 - real, 4 - boolean
		switch (type) {
		case AND:
			// && and || accept only two booleans; 1 && true is impossible and gives null.
			if(firstData.type == 4
					&& secondData.type == 4) {
				unit.type = 4;
				unit.b_value = firstData.b_value && secondData.b_value;
			} else {
				IMPOSSIBLE = true;
			}
			break;
		case OR:
			if(firstData.type == 4
					&& secondData.type == 4) {
				unit.type = 4;
				unit.b_value = firstData.b_value || secondData.b_value;
			} else {
				IMPOSSIBLE = true;
			}
			break;
		// Division always works in floating point: 7 / 2 gives 3.5, and 6 / 3 gives 2.0, which the
		// last step turns into integer 2. A zero divisor gives infinity or NaN instead of an
		// exception.
		case DIVIDE:
			if(firstData.type == 2
					&& secondData.type == 2) {
				unit.type = 3;
				unit.f_value = (float)firstData.i_value / secondData.i_value;
			} else if(firstData.type == 2
					&& secondData.type == 3) {
				unit.type = 3;
				unit.f_value = (float)firstData.i_value / (float)secondData.f_value;
			} else if(firstData.type == 2
					&& secondData.type == 4) {
				IMPOSSIBLE = true;
			} else if(firstData.type == 2
					&& secondData.type == 1) {
				// A string divisor must parse as a number, so 10 / '4' gives 2.5 and 'x' makes the
				// pair impossible.
				double param2;
				try {
					param2 = new Float(secondData.s_value).floatValue();
					unit.type = 3;
					unit.f_value = (float)firstData.i_value / param2;
				} catch(Exception e) {
					IMPOSSIBLE = true;
				}
			} else if(firstData.type == 3
					&& secondData.type == 2) {
				unit.type = 3;
				unit.f_value = firstData.f_value / secondData.i_value;
			} else if(firstData.type == 3
					&& secondData.type == 3) {
				unit.type = 3;
				unit.f_value = firstData.f_value / secondData.f_value;
			} else if(firstData.type == 3
					&& secondData.type == 4) {
				IMPOSSIBLE = true;
			} else if(firstData.type == 3
					&& secondData.type == 1) {
				double param2;
				try {
					param2 = new Float(secondData.s_value).floatValue();
					unit.type = 3;
					unit.f_value = firstData.f_value / param2;
				} catch(Exception e) {
					IMPOSSIBLE = true;
				}
			} else if(firstData.type == 4
					&& secondData.type == 2) {
				IMPOSSIBLE = true;
			} else if(firstData.type == 4
					&& secondData.type == 3) {
				IMPOSSIBLE = true;
			} else if(firstData.type == 4
					&& secondData.type == 4) {
				IMPOSSIBLE = true;
			} else if(firstData.type == 4
					&& secondData.type == 1) {
				IMPOSSIBLE = true;
			} else if(firstData.type == 1
					&& secondData.type == 2) {
				double param1;
				try {
					param1 = new Float(firstData.s_value).floatValue();
					unit.type = 3;
					unit.f_value = param1 / secondData.i_value;
				} catch(Exception e) {
					IMPOSSIBLE = true;
				}
			} else if(firstData.type == 1
					&& secondData.type == 3) {
				double param1;
				try {
					param1 = new Float(firstData.s_value).floatValue();
					unit.type = 3;
					unit.f_value = param1 / secondData.f_value;
				} catch(Exception e) {
					IMPOSSIBLE = true;
				}
			} else if(firstData.type == 1
					&& secondData.type == 4) {
				IMPOSSIBLE = true;
			} else if(firstData.type == 1
					&& secondData.type == 1) {
				double param1, param2;
				param1 = param2 = 0.0f;
				try {
					param1 = new Float(firstData.s_value).floatValue();
				} catch(Exception e) {
					IMPOSSIBLE = true;
				}
				try {
					param2 = new Float(secondData.s_value).floatValue();
				} catch(Exception e) {
					IMPOSSIBLE = true;
				}
				if(!IMPOSSIBLE) {
					unit.type = 3;
					unit.f_value = param1 / param2;
				}
			}
			break;
		case MULTIPLY:
			// The integer product is computed in the integer type before it is stored as a real,
			// so an overflow wraps there; a whole product returns to integer type in the last
			// step.
			if(firstData.type == 2
					&& secondData.type == 2) {
				unit.type = 3;
				unit.f_value = firstData.i_value * secondData.i_value;
			} else if(firstData.type == 2
					&& secondData.type == 3) {
				unit.type = 3;
				unit.f_value = firstData.i_value * secondData.f_value;
			} else if(firstData.type == 2
					&& secondData.type == 4) {
				IMPOSSIBLE = true;
			} else if(firstData.type == 2
					&& secondData.type == 1) {
				double param2;
				try {
					param2 = new Float(secondData.s_value).floatValue();
					unit.type = 3;
					unit.f_value = firstData.i_value * param2;
				} catch(Exception e) {
					IMPOSSIBLE = true;
				}
			} else if(firstData.type == 3
					&& secondData.type == 2) {
				unit.type = 3;
				unit.f_value = firstData.f_value * secondData.i_value;
			} else if(firstData.type == 3
					&& secondData.type == 3) {
				unit.type = 3;
				unit.f_value = firstData.f_value * secondData.f_value;
			} else if(firstData.type == 3
					&& secondData.type == 4) {
				IMPOSSIBLE = true;
			} else if(firstData.type == 3
					&& secondData.type == 1) {
				double param2;
				try {
					param2 = new Float(secondData.s_value).floatValue();
					unit.type = 3;
					unit.f_value = firstData.f_value * param2;
				} catch(Exception e) {
					IMPOSSIBLE = true;
				}
			} else if(firstData.type == 4
					&& secondData.type == 2) {
				IMPOSSIBLE = true;
			} else if(firstData.type == 4
					&& secondData.type == 3) {
				IMPOSSIBLE = true;
			} else if(firstData.type == 4
					&& secondData.type == 4) {
				IMPOSSIBLE = true;
			} else if(firstData.type == 4
					&& secondData.type == 1) {
				IMPOSSIBLE = true;
			} else if(firstData.type == 1
					&& secondData.type == 2) {
				double param1;
				try {
					param1 = new Float(firstData.s_value).floatValue();
					unit.type = 3;
					unit.f_value = param1 * secondData.i_value;
				} catch(Exception e) {
					IMPOSSIBLE = true;
				}
			} else if(firstData.type == 1
					&& secondData.type == 3) {
				double param1;
				try {
					param1 = new Float(firstData.s_value).floatValue();
					unit.type = 3;
					unit.f_value = param1 * secondData.f_value;
				} catch(Exception e) {
					IMPOSSIBLE = true;
				}
			} else if(firstData.type == 1
					&& secondData.type == 4) {
				IMPOSSIBLE = true;
			} else if(firstData.type == 1
					&& secondData.type == 1) {
				double param1, param2;
				param1 = param2 = 0.0f;
				try {
					param1 = new Float(firstData.s_value).floatValue();
				} catch(Exception e) {
					IMPOSSIBLE = true;
				}
				try {
					param2 = new Float(secondData.s_value).floatValue();
				} catch(Exception e) {
					IMPOSSIBLE = true;
				}
				if(!IMPOSSIBLE) {
					unit.type = 3;
					double tmpD = param1 * param2;
					try {
						unit.f_value = tmpD;
					} catch(Exception e) {
						IMPOSSIBLE = true;
					}
				}
			}
			break;
		case PERCENT:
			// Only integer % integer stays integer: 7 % 3 gives 1, and a zero divisor throws
			// ArithmeticException, which ExecuteExpr turns into null. Mixed and string operands
			// use the floating-point remainder, e.g. 7.5 % 2 gives 1.5.
			if(firstData.type == 2
					&& secondData.type == 2) {
				unit.type = 2;
				unit.i_value = firstData.i_value % secondData.i_value;
			} else if(firstData.type == 2
					&& secondData.type == 3) {
				unit.type = 3;
				unit.f_value = (float)firstData.i_value % (float)secondData.f_value;
			} else if(firstData.type == 2
					&& secondData.type == 4) {
				IMPOSSIBLE = true;
			} else if(firstData.type == 2
					&& secondData.type == 1) {
				double param2;
				try {
					param2 = new Float(secondData.s_value).floatValue();
					unit.type = 3;
					unit.f_value = firstData.i_value % param2;
				} catch(Exception e) {
					IMPOSSIBLE = true;
				}
			} else if(firstData.type == 3
					&& secondData.type == 2) {
				unit.type = 3;
				unit.f_value = firstData.f_value % secondData.i_value;
			} else if(firstData.type == 3
					&& secondData.type == 3) {
				unit.type = 3;
				unit.f_value = firstData.f_value % secondData.f_value;
			} else if(firstData.type == 3
					&& secondData.type == 4) {
				IMPOSSIBLE = true;
			} else if(firstData.type == 3
					&& secondData.type == 1) {
				double param2;
				try {
					param2 = new Float(secondData.s_value).floatValue();
					unit.type = 3;
					unit.f_value = firstData.f_value % param2;
				} catch(Exception e) {
					IMPOSSIBLE = true;
				}
			} else if(firstData.type == 4
					&& secondData.type == 2) {
				IMPOSSIBLE = true;
			} else if(firstData.type == 4
					&& secondData.type == 3) {
				IMPOSSIBLE = true;
			} else if(firstData.type == 4
					&& secondData.type == 4) {
				IMPOSSIBLE = true;
			} else if(firstData.type == 4
					&& secondData.type == 1) {
				IMPOSSIBLE = true;
			} else if(firstData.type == 1
					&& secondData.type == 2) {
				double param1;
				try {
					param1 = new Float(firstData.s_value).floatValue();
					unit.type = 3;
					unit.f_value = param1 % secondData.i_value;
				} catch(Exception e) {
					IMPOSSIBLE = true;
				}
			} else if(firstData.type == 1
					&& secondData.type == 3) {
				double param1;
				try {
					param1 = new Float(firstData.s_value).floatValue();
					unit.type = 3;
					unit.f_value = param1 % secondData.f_value;
				} catch(Exception e) {
					IMPOSSIBLE = true;
				}
			} else if(firstData.type == 1
					&& secondData.type == 4) {
				IMPOSSIBLE = true;
			} else if(firstData.type == 1
					&& secondData.type == 1) {
				double param1, param2;
				param1 = param2 = 0.0f;
				try {
					param1 = new Float(firstData.s_value).floatValue();
				} catch(Exception e) {
					IMPOSSIBLE = true;
				}
				try {
					param2 = new Float(secondData.s_value).floatValue();
				} catch(Exception e) {
					IMPOSSIBLE = true;
				}
				if(!IMPOSSIBLE) {
					unit.type = 3;
					double tmpD = param1 % param2;
					try {
						unit.f_value = tmpD;
					} catch(Exception e) {
						IMPOSSIBLE = true;
					}
				}
			}
			break;

		case PLUS:
			// Plus adds numbers and joins text: 2 + 3 gives 5, 2 + '3' gives "23" and '3' + 2
			// gives "32". A boolean joins only with a string, as in true + 'x' giving "truex".
			// Unlike the other operators, plus never parses numeric text.
			if(firstData.type == 2
					&& secondData.type == 2) {
				unit.type = 2;
				unit.i_value = firstData.i_value + secondData.i_value;
			} else if(firstData.type == 2
					&& secondData.type == 3) {
				unit.type = 3;
				unit.f_value = firstData.i_value + secondData.f_value;
			} else if(firstData.type == 2
					&& secondData.type == 4) {
				IMPOSSIBLE = true;
			} else if(firstData.type == 2
					&& secondData.type == 1) {
				unit.type = 1;
				unit.s_value = firstData.i_value + secondData.s_value;
			} else if(firstData.type == 3
					&& secondData.type == 2) {
				unit.type = 3;
				unit.f_value = firstData.f_value + secondData.i_value;
			} else if(firstData.type == 3
					&& secondData.type == 3) {
				unit.type = 3;
				unit.f_value = firstData.f_value + secondData.f_value;
			} else if(firstData.type == 3
					&& secondData.type == 4) {
				IMPOSSIBLE = true;
			} else if(firstData.type == 3
					&& secondData.type == 1) {
				unit.type = 1;
				unit.s_value = firstData.f_value + secondData.s_value;
			} else if(firstData.type == 4
					&& secondData.type == 2) {
				IMPOSSIBLE = true;
			} else if(firstData.type == 4
					&& secondData.type == 3) {
				IMPOSSIBLE = true;
			} else if(firstData.type == 4
					&& secondData.type == 4) {
				IMPOSSIBLE = true;
			} else if(firstData.type == 4
					&& secondData.type == 1) {
				unit.type = 1;
				unit.s_value = firstData.b_value + secondData.s_value;
			} else if(firstData.type == 1
					&& secondData.type == 2) {
				unit.type = 1;
				unit.s_value = firstData.s_value + secondData.i_value;
			} else if(firstData.type == 1
					&& secondData.type == 3) {
				unit.type = 1;
				unit.s_value = firstData.s_value + secondData.f_value;
			} else if(firstData.type == 1
					&& secondData.type == 4) {
				unit.type = 1;
				unit.s_value = firstData.s_value + secondData.b_value;
			} else if(firstData.type == 1
					&& secondData.type == 1) {
				unit.type = 1;
				unit.s_value = firstData.s_value + secondData.s_value;
			}
			break;
		case MINUS:
			// Minus parses strings as numbers, so '5' - 2 gives 3.0 and then integer 3, while 'a'
			// - 2 gives null.
			if(firstData.type == 2
					&& secondData.type == 2) {
				unit.type = 2;
				unit.i_value = firstData.i_value - secondData.i_value;
			} else if(firstData.type == 2
					&& secondData.type == 3) {
				unit.type = 3;
				unit.f_value = (float)firstData.i_value - secondData.f_value;
			} else if(firstData.type == 2
					&& secondData.type == 4) {
				IMPOSSIBLE = true;
			} else if(firstData.type == 2
					&& secondData.type == 1) {
				double param2;
				try {
					param2 = new Float(secondData.s_value).floatValue();
					unit.type = 3;
					unit.f_value = (float)firstData.i_value - param2;
				} catch(Exception e) {
					IMPOSSIBLE = true;
				}
			} else if(firstData.type == 3
					&& secondData.type == 2) {
				unit.type = 3;
				unit.f_value = firstData.f_value - (float)secondData.i_value;
			} else if(firstData.type == 3
					&& secondData.type == 3) {
				unit.type = 3;
				unit.f_value = firstData.f_value - secondData.f_value;
			} else if(firstData.type == 3
					&& secondData.type == 4) {
				IMPOSSIBLE = true;
			} else if(firstData.type == 3
					&& secondData.type == 1) {
				double param2;
				try {
					param2 = new Float(secondData.s_value).floatValue();
					unit.type = 3;
					unit.f_value = firstData.f_value - param2;
				} catch(Exception e) {
					IMPOSSIBLE = true;
				}
			} else if(firstData.type == 4
					&& secondData.type == 2) {
				IMPOSSIBLE = true;
			} else if(firstData.type == 4
					&& secondData.type == 3) {
				IMPOSSIBLE = true;
			} else if(firstData.type == 4
					&& secondData.type == 4) {
				IMPOSSIBLE = true;
			} else if(firstData.type == 4
					&& secondData.type == 1) {
				IMPOSSIBLE = true;
			} else if(firstData.type == 1
					&& secondData.type == 2) {
				double param1;
				try {
					param1 = new Float(firstData.s_value).floatValue();
					unit.type = 3;
					unit.f_value = param1 - (float)secondData.i_value;
				} catch(Exception e) {
					IMPOSSIBLE = true;
				}
			} else if(firstData.type == 1
					&& secondData.type == 3) {
				double param1;
				try {
					param1 = new Float(firstData.s_value).floatValue();
					unit.type = 3;
					unit.f_value = param1 - secondData.f_value;
				} catch(Exception e) {
					IMPOSSIBLE = true;
				}
			} else if(firstData.type == 1
					&& secondData.type == 4) {
				IMPOSSIBLE = true;
			} else if(firstData.type == 1
					&& secondData.type == 1) {
				double param1, param2;
				param1 = param2 = 0.0f;
				try {
					param1 = new Float(firstData.s_value).floatValue();
				} catch(Exception e) {
					IMPOSSIBLE = true;
				}
				try {
					param2 = new Float(secondData.s_value).floatValue();
				} catch(Exception e) {
					IMPOSSIBLE = true;
				}
				if(!IMPOSSIBLE) {
					unit.type = 3;
					unit.f_value = param1 - param2;
				}
			}
		}
		// Any impossible pair gives null, which every caller treats as an evaluation failure.
		if(IMPOSSIBLE) {
			unit = null;
		} else if((unit.type == 3)
					&& (FIA_Value.isItIntValue(unit.f_value))
					) {
			// a real without fraction becomes an integer
			unit.type = 2;
				unit.i_value = (long)unit.f_value;
				unit.f_value = 0;
		}
		return unit;
	}


	/**
	 * Returns the number in the number_-th "<..>" slot of sexpr, or -1 if there are fewer slots.
	 * For number_ 2, a comparison tag after index 0 occupies slot 2, so the count moves to 3: in
	 * "<3><GT><4>" slot 2 gives 4, not "GT". A slot holding anything but an integer, such as
	 * "<UNDEF>", throws NumberFormatException.
	 */
	public static int extractUnitNumber(String sexpr, int number_) {
		int count;
		int nUnit;
		int number;

		count = 0;
		nUnit = -1;

		number = number_;
		if(number == 2) {
			// a comparison sign occupies its own <..> slot
			boolean skip = false;
			if(JUtilities.strstr(sexpr, "<EQ>", 0) > 0) { 
				skip = true;
			} else if(JUtilities.strstr(sexpr, "<NE>", 0) > 0) { 
				skip = true;
			} else if(JUtilities.strstr(sexpr, "<GT>", 0) > 0) { 
				skip = true;
			} else if(JUtilities.strstr(sexpr, "<GE>", 0) > 0) { 
				skip = true;
			} else if(JUtilities.strstr(sexpr, "<LT>", 0) > 0) { 
				skip = true;
			} else if(JUtilities.strstr(sexpr, "<LE>", 0) > 0) { 
				skip = true;
			}
			if(skip) ++number;
		}

		for(int i = 0; i < sexpr.length(); i++) {
			if(sexpr.charAt(i) == '<') {
				count++;
				if(count == number) {
					int start, finish;
					start = i;
					finish =
						JUtilities.strstr(sexpr, ">", start);
					String sUnit = sexpr.substring(start+1, finish);
					nUnit = new Integer(sUnit).intValue();
					break;
				}
			}
		}
		return nUnit;
	}


	/**
	 * Turns expression text into its unit list, or null on a parse error. A list cached in
	 * HashExpression for the trimmed text is returned as it is. Otherwise the text goes through
	 * the passes below, each replacing what it recognises with "<n>" slots and appending units to
	 * vUnits, and the finished list is stored in HashExpression. Because vUnits, NameVector and
	 * NameCount are static, one parse must finish before another starts.
	 */
	public static Vector parseExpression(String sexpr_) {
		int Ierror = 0;
		String sexpr;
		Vector vUn = null;

		sexpr = new String(sexpr_);
		System.out.println(sexpr);
		sexpr = JUtilities.RemoveLeadingTrailing(sexpr);

		vUn = HashExpression.getvUnits(sexpr);
		int siz;
		if(vUn != null) {
			siz = vUn.size();
			return vUn;
		} // else: vUn will be created

		vUnits = new Vector();
		// Quoted text goes first, so operators, digits or "undefined" inside a string literal are
		// never seen by the later passes.
		sexpr = extractStrings(sexpr, vUnits);
		if(sexpr==null)	// parsing error
			Ierror = 1;
		else {
			sexpr = JUtilities.RemoveWhiteSpaces(
					replaceSpecialVXML(sexpr));
			// A leading unary plus is dropped, "+5" becoming "5", but "++x" is kept for the
			// increment handling.
			if(sexpr.length()>1&&sexpr.charAt(0)=='+'&&sexpr.charAt(1) != '+')
				sexpr = sexpr.substring(1);
			// Unbalanced brackets stop parsing here, before any number or name becomes a unit.
			if(!bracketConsistency(sexpr)) Ierror = 1;
			else {
				sexpr = JUtilities.XMLtoASCII(sexpr);
					// Execution order must be preserved
					sexpr = extractFloatsE(sexpr, vUnits);
					sexpr = extractFloatsDot(sexpr, vUnits);
					sexpr = extractIntegers(sexpr, vUnits);
					sexpr = extractBoolean(sexpr, vUnits);
					// Placeholders restart at 1000 for every parse, matching the fresh NameVector,
					// as restoreNames requires.
					NameCount = 1000;
					NameVector = new Vector();
					// Names are extracted group by group, with each bracket group hidden behind a
					// placeholder; restoreNames then puts the processed groups back.
					sexpr = restoreNames(extractBrackets(sexpr, vUnits, EXTRACT_NAMES));

				System.out.println(sexpr);

					// With every name and literal now a slot, the operator units are built,
					// innermost bracket groups first.
					sexpr = extractBrackets(sexpr, vUnits, EXTRACT_SIGNS);
				System.out.println(sexpr);
					}
		}
		// Only a successful parse is stored in the cache and returned.
		if(Ierror == 0) {
			siz = vUnits.size();
			HashExpression.copyvExpression(vUnits, true);
			HashExpression.addvUnits(sexpr_, vUnits);
			vUn = vUnits;
		}

		if(Ierror == 1) {
			vUn = null;
		}
		return vUn;
	}
	/**
	 * Returns true only for non-null text whose '(' and ')' balance and never close more than are
	 * open: "(a)(b)" passes, while ")(" fails at its first character and "(a" fails at the end.
	 */
	public static boolean bracketConsistency(String sexpr) {
		boolean z = false;
		if(sexpr != null) {
			int count;
			count = 0;
			for(int i = 0; i < sexpr.length(); i++) {
				char c = sexpr.charAt(i);
				if(c == '(') {
					count++;
					continue;
				}
				if(c == ')') {
					count--;
				}
				if(count < 0) {
					return z;
				}
			}
			if(count == 0) {
				z = true;
			}
		}
		return z;
	}
	/**
	 * Rewrites comparisons and "undefined" into tags. "&gt;=" and "&lt;=" are replaced before
	 * "&gt;" and "&lt;", so ">=" never becomes "<GT>=". The loop repeats until a full round
	 * replaces nothing, which relies on strRstr returning null when it finds no match.
	 */
	public static String replaceSpecialVXML(String sexpr_) {
		String sexprRes, sexpr;

		sexpr = new String(sexpr_);
		boolean flag;
		do {
			flag = false;
			sexprRes= JUtilities.strRstr(sexpr, "!=", "<NE>");
			if(sexprRes != null) {
				sexpr = sexprRes;
				flag = true;
			}
			sexprRes= JUtilities.strRstr(sexpr, "==", "<EQ>");
			if(sexprRes != null) {
				sexpr = sexprRes;
				flag = true;
			}

			sexprRes= JUtilities.strRstr(sexpr, "&gt;=", "<GE>");
			if(sexprRes != null) {
				sexpr = sexprRes;
				flag = true;
			}
			sexprRes= JUtilities.strRstr(sexpr, "&lt;=", "<LE>");
			if(sexprRes != null) {
				sexpr = sexprRes;
				flag = true;
			}
			sexprRes= JUtilities.strRstr(sexpr, "&gt;", "<GT>");
			if(sexprRes != null) {
				sexpr = sexprRes;
				flag = true;
			}
			sexprRes= JUtilities.strRstr(sexpr, "&lt;", "<LT>");
			if(sexprRes != null) {
				sexpr = sexprRes;
				flag = true;
			}

			// Specific for VoiceXML
			sexprRes= JUtilities.strRstr(sexpr, "undefined", "<UNDEF>");
			// Both spellings give the same "<UNDEF>" tag, which processUnitLogic reads as an
			// undefined operand and processUnitArithmetic rejects.
			if(sexprRes != null) {
				sexpr = sexprRes;
				flag = true;
			}
			sexprRes= JUtilities.strRstr(sexpr, "UNDEFINED", "<UNDEF>");
			if(sexprRes != null) {
				sexpr = sexprRes;
				flag = true;
			}
		} while(flag);
		return sexpr;
	}


	/**
	 * Replaces each single-quoted literal, quotes included, with a "<n>" slot and adds a string
	 * unit holding the text between the quotes, so 'ab'+x becomes <0>+x with unit 0 holding ab.
	 * After each literal the scan starts again from the beginning. An odd number of quotes returns
	 * null, which parseExpression treats as a parse error.
	 */
	public static String extractStrings(String sexpr_, Vector vUnits) {
		int index;  
		boolean flag;
		int count, start;
		String sexpr = new String(sexpr_);

		index = vUnits.size();
		count = 0;
		start = 0;
		do {
			flag = false;
			int finish;
			for(int i = 0; i < sexpr.length(); i++) {
				if(sexpr.charAt(i) != '\'') continue;
				count++;
				// count flips between 1, inside a literal with start at its opening quote, and 0,
				// when the quote just seen closes it.
				count %= 2;
				if(count == 1) {
					start = i;
					continue;
				}
				finish = i;
				String what = sexpr.substring(start, finish+1);
				String with = "<"+index+">";
				sexpr = JUtilities.strRstr(sexpr, what, with);
				index++;
				flag = true;
				String whatSave;
				whatSave = what.substring(1, what.length()-1);
					FIA_Value data = new FIA_Value(whatSave,
							1);
				vUnits.addElement(data);
				vUnitsPrintAddElement(whatSave, index-1);
				break;
			}
			if(count == 1) {
				// unterminated string
				sexpr = null;
				break;
			}
		} while(flag);
		return sexpr;
	}
	/**
	 * Replaces each number with an exponent, like "1.5e-3", with a real unit. An 'e' or 'E' counts
	 * only when the character before it is a digit or an operator; a letter before it, as in
	 * "name", "true" or the tags "<NE>" and "<GE>", rules it out, and the 'E' that opens "<EQ>" is
	 * skipped explicitly.
	 */
	public static String extractFloatsE(String sexpr_, Vector vUnits) {
		int start, index;
		boolean flag;
		char c;
		int i, j;
		int finish;
		String flNumber;
		String sexpr = new String(sexpr_);

		index = vUnits.size();
		do {
			flag = false;
			for(i = 0; i < sexpr.length(); i++) {
				boolean isFloat = false;
				c = sexpr.charAt(i);
				if(!((c == 'E') || (c == 'e'))) continue;
				if(i == 0) continue;
				int equal = JUtilities.strstr(sexpr, "EQ", i);
				if(equal == i) continue;
				start = 0;
				finish = i;

				
				// Scanning left, the first character must be a digit or operator; after that
				// everything is taken until an operator, whose position + 1 becomes the start. For
				// "2*1.5e-3" the scan from 'e' passes 5, '.' and 1 and stops at '*', giving start
				// 2.
				for (j = i-1; j >= 0; j--) {
					char c2 = sexpr.charAt(j);
					if(isFloat) {
						start = j;
					} else {
						if ((c2 == '+') || (c2 == '-') || (c2 == '*') || (c2 == '/') ||
							(c2 == ':') || (c2 == '?') || (c2 == '<') || (c2 == '>') || (c2 == '%') ||
							(c2 == '(')	|| (c2== '|') || (c2 == '!') || (c2 == '&') || (c2=='%') ||
							(c2 == ';') || (c2==',') || (c2=='%') ||
							Character.isDigit(c2)
							) {
							isFloat = true;
							start = j;
						} else break;
					}
					if(	(c2 == '+') ||	(c2 == '-') || (c2 == '*') ||
							(c2 == '/') || (c2 == ':') || (c2 == '?') || (c2 == '<') ||
							(c2 == '>') || (c2 == '%') || (c2 == '(') || (c2 == '|') ||
							(c2 == '!') || (c2 =='&') || (c2 =='%') || (c2 == ';') || (c2 == ',')) { start = j+1; break;}
				}// for(j = i-1; j >= 0; j--)

				// Scanning right, signs belong to the number until its first digit, so the '-' of
				// "e-3" is kept; after a digit the next operator ends it, and "2*1.5e-3" yields
				// "1.5e-3".
				if(isFloat) {
					boolean wasDigit = false;
					for (j = i+1; j < sexpr.length(); j++) {
						char c2 = sexpr.charAt(j);
						finish = j;
						if(wasDigit) {
							if ((c2 == '+') || (c2 == '-') || (c2 == '*') ||
									(c2 == '/') || (c2 == ':') || (c2 == '?') || (c2 == '<') ||
									(c2 == '>') || (c2 == '%') || (c2 == ')') || (c2 == '|') ||
									(c2 == '!') || (c2 =='&') || (c2 =='%') || (c2 == ';') || (c2 == ',')) { finish--; break;}
						} else if(Character.isDigit(c2)) wasDigit = true;
					}
					flNumber = sexpr.substring(start, finish+1);
					String with = "<"+index+">";
					sexpr = JUtilities.strRstr(sexpr, flNumber, with);
					index++;
					flag = true;
					FIA_Value data = new FIA_Value(flNumber,
							3);
					vUnits.addElement(data);
					vUnitsPrintAddElement(flNumber, index-1);
					break;
				} // if(isFloat)
			} // for(int i = 0 ...
		} while(flag);
		return sexpr;
	}
	/**
	 * Replaces each number written with a '.', like "3.25", with a real unit. A '.' followed by a
	 * letter is member access, as in "a.length", and is skipped. Otherwise the number runs back
	 * and forward from the '.' to the nearest operator or slot bracket, so "x+3.25*2" yields
	 * "3.25".
	 */
	public static String extractFloatsDot(String sexpr_, Vector vUnits) {
		int start, index;
		boolean flag;
		char c, c2;
		int i, j;
		int finish;
		String flNumber;
		String sexpr = new String(sexpr_);

		index = vUnits.size();
		do {
			flag = false;
			for(i = 0; i < sexpr.length(); i++) {
				c = sexpr.charAt(i);
				if(c != '.') continue;
				int len = sexpr.length();
				if(i < len-1) {
					if(Character.isLetter(sexpr.charAt(i+1))) continue;
				}
				start = 0;
				finish = i;
				if(i > 0) {
					for (j = i-1; j >= 0; j--) {
						c2 = sexpr.charAt(j);
						start = j;
						if ((c2 == '+') ||
								(c2 == '-') || (c2 == '*') || (c2 == '/') ||
								(c2 == ':') || (c2 == '?') || (c2 == '<') ||
								(c2 == '>') || (c2 == '%') || (c2 == '(') || (c2 == '!') || (c2 == '|') ||
								(c2 =='&') || (c2 == ';') || (c2 == ',') || (c2 ==	'%')) { start = j+1; break;}
					}
				}
				for (j = i+1; j < sexpr.length(); j++) {
					c2 = sexpr.charAt(j);
					finish = j;
					if ((c2 == '+') || (c2 == '-') || (c2 == '*') ||
							(c2 == '/') || (c2 == ':') || (c2 == '?') || (c2 == '<') ||
							(c2 == '>') || (c2 == '%') || (c2 == ')') || (c2 == '|') ||
							(c2 == '!') || (c2 =='&') || (c2 == ';') || (c2 == ',') || (c2 == '%')) { finish--; break;}
				}
				flNumber = sexpr.substring(start, finish+1);
				String with = "<"+index+">";
				sexpr = JUtilities.strRstr(sexpr, flNumber, with);
				index++;
				flag = true;
				FIA_Value data = new FIA_Value(flNumber,
						3);
				vUnits.addElement(data);
				vUnitsPrintAddElement(flNumber, index-1);
				break;
			}
		} while(flag);
		return sexpr;
	}

	

	/**
	 * Replaces each integer with an integer unit. Text inside "<..>" is skipped so slot numbers
	 * are not taken again, and a digit starts a number only at index 0 or after an operator or
	 * '(', so the 1 in "x1" stays part of the name; in "x1+23" the unit text is "23".
	 */
	public static String extractIntegers(String sexpr_, Vector vUnits) {
		int start, finish, index;
		boolean flag, toSkip;

		String sexpr = new String(sexpr_);

		index = vUnits.size();
		do {
			flag = false;
			toSkip = false;
			for(int i = 0; i < sexpr.length(); i++) {
				char c = sexpr.charAt(i);
				if(c == '<') {
					toSkip = true;
					continue;
				}
				if(c == '>') {
					toSkip =	false;
					continue;
				}
				if(toSkip) continue;

				boolean isInteger = false;
				if (Character.isDigit(c)) {
					if(i > 0) {
						char c2 = sexpr.charAt(i-1);
						if ((c2 == '+') || (c2 == '-') || (c2 == '*') ||
								(c2 == '/') || (c2 == ':') || (c2 == '?') || (c2 == '<') ||
								(c2 == '>') || (c2 == '%') || (c2 == '(') ||
                                (c2 == '|') || (c2 == '!') || (c2 =='&') || (c2 == ';') || (c2 == ',') ||
								(c2 == '%')) isInteger = true;
					} else isInteger = true;
				}
				if(isInteger) {
					start = i;
					finish = i;
					for (int j = i+1; j < sexpr.length(); j++) {
						char c2 = sexpr.charAt(j);
						finish = j;
						if ((c2 == '+') ||
								(c2 == '-') || (c2 == '*') || (c2 == '/') ||
								(c2 == ':') || (c2 == '?') || (c2 == '<') ||
								(c2 == '>') || (c2 == '%') || (c2 == ')') ||
                                (c2 == '!') || (c2 == '|') || (c2 =='&') ||
                                (c2 == ';') || (c2 == ',') || (c2 == '%')) {
                                    finish--; break;
                                }
					}
					String intNumber = sexpr.substring(start, finish+1);
					String with = "<"+index+">";
					sexpr = JUtilities.strRstr(sexpr, intNumber, with,
							start);
					index++;
					flag = true;
					FIA_Value data = new FIA_Value(intNumber,
							2);
					vUnits.addElement(data);
					vUnitsPrintAddElement(intNumber, index-1);

					break;
				}
			}
		} while(flag);
		return sexpr;
	}
	
	/**
	 * Replaces each whole word "true", then each "false", with a boolean unit. A match with a
	 * letter right before it, or a letter or digit right after it, is part of a longer name and is
	 * passed over by moving start one place on: in "istrue||true" the match at 2 is skipped and
	 * the one at 8 is replaced.
	 */
	public static String extractBoolean(String sexpr_, Vector vUnits) {
   	int start, finish, index;
    boolean flag;

    String sexpr = new String(sexpr_);

   	index = vUnits.size();
      for(int i = 0; i < 2; i++) {
          String TrueFalse;
          if(i==0) TrueFalse = "true";
          else TrueFalse = "false";
          start = 0;
          do {
              flag = false;
		  	 	boolean isBoolean = true;
			    start = JUtilities.strstr(sexpr, TrueFalse, start);
				if(start >= 0) {
					if(start > 0) {
					  	char c = sexpr.charAt(start-1);
						if(Character.isLetter(c)) isBoolean = false;
					}
					finish = start+TrueFalse.length();
					if(finish < sexpr.length()) {
					  	char c =sexpr.charAt(finish);
						if(Character.isLetterOrDigit(c)) {
							isBoolean = false;
					  	}
				  	}
				  } else isBoolean = false;
				if(isBoolean) {
					String with = "<"+index+">";
					sexpr = JUtilities.strRstr(sexpr, TrueFalse, with,
							start);
					index++;
					flag = true;
					FIA_Value data = new
						FIA_Value(TrueFalse,
								4);
					vUnits.addElement(data);
					vUnitsPrintAddElement(TrueFalse, index-1);
				} else if(start >= 0) {
					// part of a longer word: look past it
					start++;
					flag = true;
				}
			} while(flag);
	  	}

    	return sexpr;
	}

	/**
	 * Handles bracket groups innermost first through recursion, then the text at this level: in
	 * EXTRACT_NAMES mode by extractNames and the "++"/"--" passes, in EXTRACT_SIGNS mode by
	 * extractSigns. Each loop pass picks the top-level group after the countWhile groups already
	 * handled, since a handled group keeps its brackets, as in "(<1000>)", and would otherwise be
	 * found again.
	 */
	public static String extractBrackets(String sexpr_, Vector vUnits, int extract_what) {
		String sexpr = new String(sexpr_);
		char c;
		boolean flagToDo;
		int countWhile, opened, closed, openNum, countFor, compare, question;
		String what;

		// With no brackets at all, when a comparison tag follows the first '?', the text before
		// that tag is wrapped in brackets so it is reduced as a group of its own first.
		if(extract_what == EXTRACT_SIGNS) {
			if(JUtilities.strstr(sexpr, "(", 0) < 0) { // brackets not found
				question = JUtilities.strstr(sexpr, "?", 0);
				if(question > 0) {
					compare = IsThereCompareStatements(sexpr, question);	
					if(compare > 0) {
						what = sexpr.substring(0, compare);
						String with = "("+what+")";
						sexpr = JUtilities.strRstr(sexpr, what, with);
					}
				}
			}
		}

		countWhile = 0;
		do {
			opened = closed = -1;
			openNum = 0;
			flagToDo = false;
			countFor = 0;
			for(int i = 0; i < sexpr.length(); i++) {
				c = sexpr.charAt(i);
				if(c == '(') {
					if(opened == -1) opened = i;
					openNum++;
					continue;
				}
				if(c == ')') {
					openNum--;
					if(openNum == 0) {
						closed = i;
						countFor++;
						// groups handled in earlier passes are skipped
						if(countFor > countWhile) {
							flagToDo = true;
							break;
						}
						opened = -1;
					}
				}
			}
			if(flagToDo == false) break; // while

			// Names mode: the processed content is saved in NameVector and replaced by "<1000+i>",
			// so the names pass at this level does not see inner names again. For "f(a+(b))" the
			// inner group becomes "(<1000>)" and the outer one "(<1001>)".
			if(opened >= 0 && extract_what == EXTRACT_NAMES) {
				String sexprRes;
				sexprRes = sexpr.substring(opened+1, closed);
				sexprRes = extractBrackets(sexprRes, vUnits, extract_what);
				NameVector.addElement(sexprRes);
				sexpr = sexpr.substring(0, opened+1) + "<"+
				(NameCount++) + ">" + sexpr.substring(closed);
				countWhile = countWhile + 1;
			}
			// Signs mode: the group content is replaced by its reduced form through strRstr on the
			// content text.
			if(opened >= 0 && extract_what == EXTRACT_SIGNS) {
				String sexprRes;
				sexprRes = sexpr.substring(opened+1, closed);
				sexprRes = extractBrackets(sexprRes, vUnits, extract_what);
				sexpr = JUtilities.strRstr(sexpr, sexpr.substring(opened+1, closed),
						sexprRes);
				countWhile = countWhile + 1;
			}
		} while(flagToDo);

		if(extract_what == EXTRACT_NAMES) {
			/** Extract variable names ************************************************/

			         sexpr = extractNames(sexpr, vUnits);


			/** Preliminary ++ variables ************************************************/
			sexpr = extractSignPPMM(sexpr, vUnits, "++");

			/** After variables -- *************************************************/
			sexpr = extractSignPPMM(sexpr, vUnits, "--");
		} else if(extract_what == EXTRACT_SIGNS) {
			sexpr = extractSigns(sexpr, vUnits);
		}
		return sexpr;
	}

	

	/**
	 * Operators are reduced from highest to lowest priority: calls, '.', '/' '%' '*' (one level),
	 * '-', '+', '!', comparisons, '&&', '||', then ?:. Within one level the leftmost occurrence goes
	 * first, so "5-2-1" becomes (5-2)-1 = 2 and "7*3%4" becomes (7*3)%4 = 1. extractFunctions
	 * runs before any bracket removal because it finds a call by its brackets. After that, brackets
	 * are dropped before each level because every group is already a single unit.
	 */
	public static String extractSigns(String sexpr_, Vector vUnits) {
		String sexpr = new String(sexpr_);

		// Signs are extracted in the order of their priority
		/** Functions with more high priority */
		sexpr = extractFunctions(sexpr, vUnits);
		/** . */
		sexpr = extractSign(removeExtraBrackets(sexpr), vUnits, ".");
		/** / % * (one level) */
		sexpr = extractSign(removeExtraBrackets(sexpr), vUnits, "/%*");
		/** - */
		sexpr = extractSign(removeExtraBrackets(sexpr), vUnits, "-");
		/** + */
		sexpr = extractSign(removeExtraBrackets(sexpr), vUnits, "+");

		/** ! */
		sexpr = extractSign(removeExtraBrackets(sexpr), vUnits, "!");

		sexpr = extractLogic(removeExtraBrackets(sexpr), vUnits);

		sexpr = removeExtraBrackets(sexpr);

		sexpr = extractSign(removeExtraBrackets(sexpr), vUnits, "&&");

		sexpr = extractSign(removeExtraBrackets(sexpr), vUnits, "||");
		
		/** ? IF ... */
		sexpr = extractIF(removeExtraBrackets(sexpr), vUnits);

		
		return sexpr;
	}


	/**
	 * Returns the text with every '(' and ')' removed, or null for null. extractSigns calls it
	 * between levels, when each group is already one slot and call brackets are already inside
	 * function units, so only grouping characters disappear.
	 */
	public static String removeExtraBrackets(String sexpr_) {
		String sexpr, sexprNew;
		if(sexpr_ == null) {
			return null;
		}

		// copy everything except the brackets
		sexpr = new String(sexpr_);
		sexprNew = "";
		for(int i = 0; i < sexpr.length(); i++) {
			char c = sexpr.charAt(i);
			if( (c != '(') && (c != ')')) {
				sexprNew += c;
			}
		}
		return sexprNew;
	}

	/**
	 * Moves each "++" or "--" from the text onto the name unit it belongs to, so processVariable
	 * sees "x++" or "++x". A sign right after a '>' is postfix and belongs to the slot before it;
	 * otherwise it is prefix and belongs to the next slot. For "<3>++", unit 3's text "x" becomes
	 * "x++" and the text becomes "<3>". Returns null for null text.
	 */
	public static String extractSignPPMM(String sexpr_, Vector vUnits, String sign) {
		if(sexpr_ != null) {
			String sexpr = new String(sexpr_);
			int unitsLen = vUnits.size();

			do {
				int position = JUtilities.strstr(sexpr, sign, 0);

				if(position < 0) break;

				boolean left;
				int start, finish, numVunits;
				String SnumVunits;

				start = finish= 0;

				if(position == 0) left = true;					
				else if(sexpr.charAt(position-1) == '>') left = false;
				 	else left = true;					

				if(!left) {
					// Scanning back, the '>' nearest the sign is kept in finish, and the scan
					// stops at the '<' that opens that slot.
					for(int i = position; i >= 0; i--) {
					   	if(sexpr.charAt(i) == '<') { start = i; break;} 
					   	if(sexpr.charAt(i) == '>') finish = i;
					}
				} else {
				 	start = JUtilities.strstr(sexpr, "<", position);
				 	finish = JUtilities.strstr(sexpr, ">", position);
				}
				SnumVunits = sexpr.substring(start+1, finish);
				numVunits = new Integer(SnumVunits).intValue();
				FIA_Value data = (FIA_Value)vUnits.elementAt(numVunits);
				String VarName = data.s_expression;
				if(left) {
                	VarName = sign + VarName;
				} else {
                	VarName = VarName + sign;
				}
				data.s_expression = VarName;
				String with = "";
				sexpr = JUtilities.strRstr(sexpr, sign, with, position);

			} while(true);
			return sexpr;
		} else { // NULL_POINT expression passed
			return null;
		}
	}


	/**
	 * Replaces each "<a>sign<b>" with a new unit. Scanning back stops at ',', and '!' never scans
	 * back, so a sign with no unit before it is unary, as in "-<3>". '.' units get type_expression
	 * 6 (call) and all others 5 (arithmetic). A sign with no '>' after it returns null. The sign
	 * "/%*" stands for '/', '%' and '*' as one level.
	 */
	public static String extractSign(String sexpr_, Vector vUnits, String sign) {
		if(sexpr_ != null) {
			String sexpr = new String(sexpr_);
			int finish;
			int index = vUnits.size();
			do {
				int position;
				if(sign.equals("/%*")) {
					// '/', '%' and '*' share one level: the leftmost of them goes first
					position = -1;
					for(char c : sign.toCharArray()) {
						int p = sexpr.indexOf(c);
						if(p >= 0 && (position < 0 || p < position)) position = p;
					}
				} else
					position = JUtilities.strstr(sexpr, sign, 0);
				if(position < 0) break;
				finish = -1;
				int start = position;

				if(!sign.equals("!")) {
					for(int i = position; i >= 0; i--) {
						char c = sexpr.charAt(i);
						if(c == ',') break;
						if(c == '<') { start = i; break;} 
					}
				}
				for(int i = position; i < sexpr.length(); i++) {
					if(sexpr.charAt(i) == '>') { finish = i; break;} 
				}
				if(finish < 0) {
					JUtilities.Log(1, "Wrong expression specified"); 
					return null;
				}
				// For "<3>-<4>" with sign "-", start goes back to 0 and finish forward to 6, so
				// the whole "<3>-<4>" becomes one new slot.
				String what = sexpr.substring(start, finish+1);
				String with = "<"+index+">";
				sexpr = JUtilities.strRstr(sexpr, what, with);
				index++;
				FIA_Value data;
				if(sign.equals(".")) {
					data = new FIA_Value(what,
							0, 6);
				} else {
					data = new FIA_Value(what,
							0, 5);
				}
				vUnits.addElement(data);
				vUnitsPrintAddElement(what, index-1);
			} while(true);
			return sexpr;
		} else { // NULL_POINT expression passed
			return null;
		}
	}

	/**
	 * Runs on text where names and literals are already slots, so a letter or '_' outside "<..>"
	 * starts a call left by extractNames, such as "f(<3>,<4>)". The call is taken up to its
	 * matching ')' and replaced by one unit with type_expression 6; a ')' before any '(' logs an
	 * error and returns null.
	 */
	public static String extractFunctions(String sexpr_, Vector vUnits) {
		boolean flag, toSkip;
		int start, open, index, finish;
		char c;
		String sexpr = new String(sexpr_);

		index = vUnits.size();
		toSkip =	false;
		finish = 0;
		do {
			flag = false;
			for(int i = 0; i < sexpr.length(); i++) {
				c = sexpr.charAt(i);
				if(c == '<') {
					toSkip = true;
					continue;
				}
				if(c == '>') {
					toSkip =	false;
					continue;
				}
				if(toSkip) continue;

				if (Character.isLetter(c) || c == '_') {
					flag = true;
					start = i;
					open = 0;
					for (int j = start; j < sexpr.length(); j++) {
						finish = j;
						char c2 = sexpr.charAt(j);
						// open counts nesting, so in "f(g(<1>))" the first ')' leaves open at 1
						// and the second ends the call.
						if(c2 == '(') open++;
						if(c2 == ')') {
							open--;
							if(open < 0) {
								JUtilities.Log(1, "Wrong function definition"); 
								return null;
							}
							if(open == 0) break; 
						}
					}
					String Name = sexpr.substring(start, finish+1);
					String with = "<"+index+">";
					sexpr = JUtilities.strRstr(sexpr, Name, with);
					index++;
					FIA_Value data = new FIA_Value(Name,
							0, 6);
					vUnits.addElement(data);
					vUnitsPrintAddElement(Name, index-1);
					break;
				}
			}
		} while(flag);
		return sexpr;
	}

	/**
	 * Puts bracket contents back in place of their "<1000+i>" placeholders. Rounds repeat until no
	 * placeholder is left, because restored text can hold placeholders of deeper groups:
	 * "f(<1001>)" becomes "f(<1>+(<1000>))" and then "f(<1>+(<0>))".
	 */
	public static String restoreNames(String sexpr_) {
		boolean flag;
		String what, with;

		String sexpr = new String(sexpr_);

		// bracket contents were replaced by <1000>, <1001>, ... in extractBrackets
		if(NameVector.size() != 0){
			do {
				flag = false;
				for(int i = 0; i < NameVector.size(); i++) {
					what = "<"+(i+1000)+">";
					with  = (String)NameVector.elementAt(i);
					if(JUtilities.strstr(sexpr, what, 0) >= 0) {
						flag = true;
						sexpr = JUtilities.strRstr(sexpr, what, with);
					}
				}
			} while(flag);
			return sexpr;
		}//if
		return sexpr;
	}

	/**
	 * Replaces each variable name with a unit with type_expression 7, leaving slots and calls in
	 * the text. A name starts at a letter or '_' outside "<..>" and ends before an operator or a
	 * '.', so "a.b" gives two names that the '.' pass later joins into a call unit. A name running
	 * into '(' is a call; it stays in the text and the scan resumes after it.
	 */
	public static String extractNames(String sexpr_, Vector vUnits) {
		int start, index;
		boolean flag;
		char c;
		int i, j;
		int finish, next_start;
		String Name;
		boolean isName, isFunction, open;
		String with;
		boolean toSkip;

		String sexpr = new String(sexpr_);

		index = vUnits.size();
		
		next_start = 0;
		finish = 0;
		do {
			flag = false;
			toSkip =	false;
			for(i = next_start; i < sexpr.length(); i++) {
				c = sexpr.charAt(i);
				if(c == '<') {
					toSkip = true;
					continue;
				}
				if(c == '>') {
					toSkip =	false;
					continue;
				}
				if(toSkip) continue;
				if(!(Character.isLetter(c) || c == '_')) continue;
				isName = true;

				start = i;
				open = false;

				for (j = start; j < sexpr.length(); j++) {
					finish = j;
					char c2 = sexpr.charAt(j);

					// A variable name ends at an operator sign or a dot
					if ((c2 == '+') ||
							(c2 == '-') ||
							(c2 == '*') ||
							(c2 == '/') ||
							(c2== ':') ||
							(c2 =='?') ||
							(c2== '<') ||
							(c2 == '>') ||
							(c2 == '%') ||
							(c2 == ',') ||
							(c2 == '%') ||
							(c2 == '!') ||
							(c2 =='&') ||
							(c2=='|') ||
							(c2 == ';') ||
							(c2 == '.')
							) {
						finish--;
						break;
					}
					if(c2 == '(') {
						open = true;
					}
					if(c2 == ')') {
						if(open == false) {
							break;
						} else {
							open = false;
						}
					}
				}

				Name = sexpr.substring(start, finish+1);
				// After a plain name the text has shrunk to a slot, so the next round rescans from
				// the same start.
				next_start = start;
				isFunction = false;
				if(JUtilities.strstr(Name, "(", 0) > 0) isFunction = true;

				if(isName) {
					flag = true;
					if(!isFunction) {
						with = "<"+index+">";
						sexpr = JUtilities.strRstr(sexpr, Name, with);
						index++;
						FIA_Value data;
						data = new FIA_Value(Name,
								0, 7);
						vUnits.addElement(data);
						vUnitsPrintAddElement(Name, index-1);
						break;
					} else {
						// functions are extracted later, continue after it
						next_start = start+Name.length();
						break;
					}
				}
			}
		} while(flag);
		return sexpr;
	}

	/**
	 * Returns the index of the earliest comparison tag at or after question, or -1 when there is
	 * none.
	 */
	public static int IsThereCompareStatements(String sexpr, int question) {
		String [] arr = new String[] {"<EQ>","<NE>",
				"<GT>","<GE>","<LT>","<LE>"};
		int start = -1;
		for(int i=0;i<arr.length;i++) {
			int tmp = JUtilities.strstr(sexpr, arr[i], question);
			if(tmp >= 0) {
				if(start < 0) start=tmp;
				else if(tmp < start) start = tmp;
			}
		}
		return start;
	}
	/**
	 * Turns each comparison, earliest tag first, into a unit with type_expression 8 that spans the
	 * slot before the tag to the slot after it, as in "<3><GT><4>". The right-hand search starts
	 * at logic + 5, past the tag's own '>' and the '<' of the next slot. A tag at index 0 has no
	 * left slot and ends the loop.
	 */
	public static String extractLogic(String sexpr_, Vector vUnits) {
		boolean flag;
		int i, logic, start, finish, index;
		String Name, with;
		String [] arr;
		
		String sexpr = new String(sexpr_);
		start = 0;
		finish = 0;
		index = vUnits.size();
		do {
			flag = false;
			logic = -1;
			
			arr = new String[] {"<EQ>","<NE>",
					"<GT>","<GE>","<LT>","<LE>"};
			for(i=0; i<arr.length; i++) {
				int tmp = JUtilities.strstr(sexpr, arr[i], 0);
				if(tmp >= 0) {
					if(logic<0) logic=tmp;
					else if(tmp < logic) logic = tmp;
				}
			}
			if(logic > 0) {
				flag = true;
				for(i = logic-1; i >= 0; i--) {
					if(sexpr.charAt(i) == '<') { start = i; break;} 
				}
				for(i = logic+"<GT>".length()+1; i < sexpr.length(); i++) {
					if(sexpr.charAt(i) == '>') { finish = i; break;} 
				}

				Name = sexpr.substring(start, finish+1);
				with = "<"+index+">";
				sexpr = JUtilities.strRstr(sexpr, Name, with);
				index++;
				FIA_Value data;
				data = new FIA_Value(Name,
						0, 8);
				vUnits.addElement(data);
				vUnitsPrintAddElement(Name, index-1);
			}
		} while(flag);
		return sexpr;
	}
	
	/**
	 * Turns each "<a>?<b>:<c>" into a unit with type_expression 9, working from the first '?':
	 * from the slot before it, through the first ':' after it, to the first '>' after that ':'. A
	 * '?' without a later ':' logs an error and returns null.
	 */
	public static String extractIF(String sexpr_, Vector vUnits) {
		int i, start, finish, index, question, colon;
		String sexpr, Name, with;

		sexpr = new String(sexpr_);
		start = 0;
		finish = 0;
		index = vUnits.size();
		do {
			question = JUtilities.strstr(sexpr, "?", 0);
			if(question < 0) break;
			colon = JUtilities.strstr(sexpr, ":", question);
			if(colon < 0) {
				JUtilities.Log(1, "extractIF: Wrong expression"); 
				return null;
			}
			for(i = question; i >= 0; i--) {
				if(sexpr.charAt(i) == '<') { start = i; break;} 
			}
			finish = JUtilities.strstr(sexpr, ">", colon);

			Name = sexpr.substring(start, finish+1);
			with = "<"+index+">";
			sexpr = JUtilities.strRstr(sexpr, Name, with);
			index++;
			FIA_Value data;
			data = new FIA_Value(Name,
					0, 9);
			vUnits.addElement(data);
			vUnitsPrintAddElement(Name, index-1);
		} while(true);
		return sexpr;
	}
	
	/**
	 * Returns a new string-typed FIA_Value holding the text of val; for null or an undefined (type
	 * 0) val it returns a fresh FIA_Value untouched. A string val whose s_value is null comes out
	 * as "null" through string concatenation.
	 */
	public static FIA_Value anythingToString(FIA_Value val) {
		FIA_Value newValue = new FIA_Value();

		if(val == null) return newValue;
		if(val.type == 0) return newValue;

		newValue.type = 1;
		if(val.type == 4) {
			newValue.s_value = "" + val.b_value;
		} else if (val.type == 2) {
			newValue.s_value = "" + val.i_value;
		} else if (val.type == 3) {
			newValue.s_value = "" + val.f_value;
		} else if (val.type == 1) {
			newValue.s_value = "" + val.s_value;
		}
		
		return newValue;
	}

	/**
	 * Prints each new unit's index and text to standard output as the passes add them.
	 */
	private static void vUnitsPrintAddElement(String name, int index) {
		System.out.println(String.valueOf(index)+")  "+name);
	}

}

package geode.android.VoiceXML_IVR;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Vector;

public class FIA_Grammar
{	
	private static int RepeatMIN = 1;		
	private static int RepeatMAX = 1;
	private static int ruleref_NUM = 0;
	private static String ruleref_rule_id = null;
	
	public static Vector slots = new Vector();		//slots from PREVIOUS form-items
	public static Vector slotsTmp = new Vector();	//slots from ruleref
	public static Vector rules = new Vector();		//last recognition slots name-values (evaluated inside) 
	
	public static final int MAX_RULEREF = 20;
	public static final int MAX_ANALYZED = 10;			//MAX number of top recognition string returned by recognition engine
														//which we are analyzing against vocabulary
	
	public static final int NO_MORE_RULEREF = 11;
	
	public static final int MODE_VOICE = 1;
	public static final int MODE_DTMF = 2;
	
	public static final int EXACT_MATCH = 1;		//  "Exact Match" means "[VOICE]= case-insensetive string recognition result, 
													//					[DTMF]= the last symbol = term_char, all others from vocabulary" 
	public static final int NEED_MORE = 2;			// [VOICE]= NOT USED !!!!
													// [DTMF]= "need more symbols to better recognition"-Any next symbol from vocabulary
	
	public static final int NO_MATCH = 3;	

	// Levels are important because of CHAIN grammars and compound grammars ( overlapping commands )
	// When chain grammars with dynamic parts supported we need various levels FOR FORM_ITEMS, FORMS, APPLICATION. 
	public static final int UNDEFINED_LEVEL = 0;	// - undefined level of grammar		
	public static final int FIELD_LEVEL = 1;		// - executable on FIELD level 
	public static final int FORM_LEVEL = 2;			// - executable on FORM level 
	public static final int APPLICATION_LEVEL = 3;	// - grammars for APPLICATION level "Main Menu" driven purposes
	
	
	//DTMF = The DTMF key presses(the digits 0-9, A-D, # and *) are sequenced into a string of digits. 
	public static final String DTMF = "dtmf";
	
	//VOICE = The Gramar Format Specification defined policies for Automatic Speech Recognition
	public static final String VOICE = "voice";
	

	/* The internet media type for an XML document containing grammar is "application/srgs+xml". 
	 * implementation of <grammar> support will fail on any other such media type. */
	public static final String GRXML_TYPE = "application/srgs+xml";

	//////////////// this is a particuler instance of grammars ////////////
	public TagXML grammar = null;
	public int level = UNDEFINED_LEVEL;	
	////////////////////////////////////////////////////////////////////
	
	FIA_Grammar(TagXML grammar_, int level_)
	{
		grammar = grammar_;
		level = level_;
	}

	////////////////////////////-- OK for DTMF  --/////////////////////////////////////
	public static int processGrammarsDTMF(TagXML node)
	{
		initializeSlots();
		if( node.vxml_data.grammarsDTMF == null || node.vxml_data.grammarsDTMF.size() == 0 )
			return NO_MATCH;
		
		String dtmf_queue = RunVXML.getDTMFqueue();		//  TODO: dtmf queue is an input parameter for ALL GRAMMARS 

		Vector grammars = node.vxml_data.grammarsDTMF;
		Enumeration enumerator = grammars.elements();
		while( enumerator.hasMoreElements() )
		{
			FIA_Grammar grammar = (FIA_Grammar)enumerator.nextElement();
			TagXML tag_grammar = grammar.grammar;
			if( tag_grammar != null )
			{
				//grammar text equal to the whole DTMF sequence
				if( tag_grammar.value.equals( dtmf_queue ) )
				{
					node.vxml_data.value.type = 1;	
					node.vxml_data.value.s_value = dtmf_queue;
					return EXACT_MATCH;
				}
				
				int result = NO_MATCH;
				String src = TagXML.getTagParameter( tag_grammar, "src");
				// A src that is not builtin leaves the result at NO_MATCH, so that grammar is
				// skipped.
				if( src != null )
				{
					int start = JUtilities.strstr(src, "builtin:", 0);
					if( start >= 0 )
					{												
						result = FIA_BuiltIn.matchToType(tag_grammar, node, dtmf_queue);
					}
				} 
				else
					result = matchToGrammarDTMF(node, tag_grammar);
				
				// In case of "MORE_NEEDED"
				if( result == NEED_MORE )
				{
					return NEED_MORE;
				}
				else if( result == EXACT_MATCH )
					return EXACT_MATCH;
			}
		}
		return NO_MATCH;
	}	

	
	//////////////////////////////////////////////////////////////////////////////////////////////////
	//
	// VOICE grammar parsing START 
	//
	/* Get the Uri of document root, that is, the ruleref="..."? This must specify the id of a rule in the grammar.
	 * We match exactly to the top-level recognized alternative and issue
	 * the response in case of an exact match: an 'out' component with the uterence text + tag value (if any) */
	public static int processGrammarsVOICE_Initial(TagXML node)
	{
		initializeSlots();
		ArrayList<String> RecognizedResults = Interpret.RecognizedResults;
		if( Interpret.SIMULATION )
			RecognizedResults = Simulate_RecognizedResults();
		
		if( RecognizedResults == null || RecognizedResults.size() == 0 )
			return NO_MATCH;
		
		if( node.vxml_data.grammarsVOICE == null || node.vxml_data.grammarsVOICE.size() == 0 )
			return NO_MATCH;

		Vector grammars = node.vxml_data.grammarsVOICE;
		Enumeration enumerator = grammars.elements();
		for( ; enumerator.hasMoreElements(); )
		{
			FIA_Grammar grammar = (FIA_Grammar)enumerator.nextElement();
			TagXML tag_grammar = grammar.grammar;
			if( tag_grammar != null )
			{
								
				int result = NO_MATCH;
				String src = TagXML.getTagParameter( tag_grammar, "src");
				if( src == null )
				{
					// ruleref_num starts at 1, so at most MAX_RULEREF - 1 = 19 start rules are
					// tried. Only NO_MORE_RULEREF ends the loop early. A missing start rule gives
					// NO_MATCH and the loop goes on, and an exact match does not stop it, so each
					// later ruleref can still add rules and slots.
					for( int ruleref_num = 1; ruleref_num < MAX_RULEREF; ruleref_num ++ )
					{
						int resTmp = matchToGrammarVOICE( node, tag_grammar, ruleref_num );
						//out of grammars
						if( resTmp == NO_MORE_RULEREF )
							break;	
						else if( resTmp == EXACT_MATCH )
							result = EXACT_MATCH;
					}
				}
				else
				{
					int start = JUtilities.strstr(src, "builtin:", 0);
					if( start >= 0 )
					{												
						result = FIA_BuiltInVoice.matchToType(tag_grammar, node, RecognizedResults);

					}
				} 

				
				if( result == EXACT_MATCH )
					return EXACT_MATCH;
			}
		}
		return NO_MATCH;
	}
	

	/* Get the Uri of document root, that is, the ruleref="..."? This must specify the id of a rule in the grammar.
	 * We match exactly to the top-level recognized alternative and issue
	 * the response in case of an exact match: an 'out' component with the uterence text + tag value (if any) */
	public static int processGrammarsVOICE(TagXML node)
	{
		initializeSlots();
		
		// Reads the engine results directly. The simulation list is not substituted on this path.
		ArrayList<String> RecognizedResults = Interpret.RecognizedResults;
		if( RecognizedResults == null || RecognizedResults.size() == 0 )
			return NO_MATCH;
		
		if( node.vxml_data.grammarsVOICE == null || node.vxml_data.grammarsVOICE.size() == 0 )
			return NO_MATCH;
		
		int ruleref_num = 1;
		Vector grammars = node.vxml_data.grammarsVOICE;
		Enumeration enumerator = grammars.elements();
		for( ; enumerator.hasMoreElements(); )
		{
			FIA_Grammar grammar = (FIA_Grammar)enumerator.nextElement();
			TagXML tag_grammar = grammar.grammar;
			if( tag_grammar != null )
			{
				//lets try simplistic solution for yes/no
				int result = matchSimplisticVoice(tag_grammar.value);	
				if( result == EXACT_MATCH )
					return EXACT_MATCH;
				
				result = NO_MATCH;
				String src = TagXML.getTagParameter( tag_grammar, "src");
				if( src != null )
				{
					int start = JUtilities.strstr(src, "builtin:", 0);
					if( start >= 0 )
					{												
						result = FIA_BuiltInVoice.matchToType(tag_grammar, node, RecognizedResults);					
					}
				} 
				else
				{
					// Only the first start rule is tried here, unlike
					// processGrammarsVOICE_Initial.
					result = matchToGrammarVOICE( node, tag_grammar, ruleref_num );
					//No more ruleref - we are done. 
					if( result == NO_MORE_RULEREF )
					{
						result = NO_MATCH;
					}
				}
				
				if( result == EXACT_MATCH )
					return EXACT_MATCH;					
			}
		}
		return NO_MATCH;
	}	
	

	/**
	 * Replaces the vectors instead of clearing them, so every process call starts with empty slots
	 * and rules.
	 */
	public static void initializeSlots()
	{
		slots = new Vector();
		slotsTmp = new Vector();
		rules = new Vector(); 
	}


	public static int matchCatchHelp()
	{
		String[] HELP = { "help", "hell" };
		ArrayList<String> RecognizedResults = Interpret.RecognizedResults;
		if( RecognizedResults == null || RecognizedResults.size() == 0 )
			return NO_MATCH;
		
		
		int num = RecognizedResults.size();
		for( int i = 0; i < RecognizedResults.size(); i++ )
		{
			String recog = RecognizedResults.get(i);
			recog = recog.toLowerCase();
			num = FIA_BuiltInVoice.IsSynonym(recog, HELP);
			if( num >= 0 )
				return EXACT_MATCH;
		}		
		return NO_MATCH;
	}	
	
	
	/**
	 * simplistic processing for Yes/No or number's cases
	 */
	public static int matchSimplisticVoice(String phrase)
	{
		ArrayList<String> RecognizedResults = Interpret.RecognizedResults;
		if( RecognizedResults == null || RecognizedResults.size() == 0 )
			return NO_MATCH;
		
		
		int num = RecognizedResults.size();
		for( int i = 0; i < RecognizedResults.size(); i++ )
		{
			String recog = RecognizedResults.get(i);
			num = FIA_BuiltInVoice.IsSynonym(recog, FIA_Option.CARDINAL_OPTIONS);
			if( num >= 0 )
				recog = ""+num;
			
			num = FIA_BuiltInVoice.IsSynonym(phrase, FIA_Option.CARDINAL_OPTIONS);
			if( num >= 0 )
				phrase = ""+num;
			
			if( phrase.equals(recog) )
				return EXACT_MATCH;
		}		
		return NO_MATCH;
	}	
	
	
	/**
	 * Matches the DTMF queue against the grammar's root rule items.
	 */
	public static int matchToGrammarDTMF(TagXML node, TagXML tag_grammar)
	{
		int ruleref_num=1;

		initializeRepeat();
		
		TagXML tag_root = getRootRule(tag_grammar);
		if( tag_root == null )
			return NO_MATCH;
		
		ruleref_NUM = 0;
		TagXML tag_rule = getStartRule(tag_root, tag_grammar, ruleref_num);
		if( tag_rule == null )  
			return NO_MATCH;

		//fill the Parameter vector "one_of" of all grammar possibilities
		Vector one_of = parseGrammarOneOf(tag_rule);
		if( one_of == null )
			return NO_MATCH;

		int repeatMIN = getRepeat(GET_REPEAT_MIN);
		int repeatMAX = getRepeat(GET_REPEAT_MAX);

		boolean exactMatch = false;
		int length = 0;

		String dtmf_queue = RunVXML.getDTMFqueue();
		char term_char = FIAProperties.getTermChar(node);
		char next_char = '\0';
		
		// The last key decides everything. When it is the term char, it is stripped and the input
		// counts as finished. Otherwise the input is complete only at exactly repeatMAX keys. With
		// repeat="2-4" and term '#': "12#" matches, "12" returns NEED_MORE, and "1234" matches.
		length = dtmf_queue.length();
		if( length > 0 )
			next_char = dtmf_queue.charAt(length-1);					// next_char is the last char in sequence
															//next_char is NOT the first char, because first char is lost from queue
		
		if( next_char == term_char )
		{
			exactMatch = true;
			dtmf_queue = dtmf_queue.substring(0, length-1);			//wipe-out termchar at the end
		}
		
		//not empty string
		if( !dtmf_queue.equals(""))
		{
			//next check if it is exact DTMF match
			next_char = dtmf_queue.charAt(dtmf_queue.length()-1);	//check is there char that matches one_of list
			boolean foundMatch = false;
			for (Enumeration enumerator = one_of.elements();enumerator.hasMoreElements();) 
			{
			    OneOf oneOf = (OneOf)enumerator.nextElement();
				for( int i = 0; i < oneOf.items.length; i ++ )
				{
					String item = oneOf.items[i];
					if( item.length() > 1 )
						continue;
					char c = item.charAt(0);
					if( next_char == c )
					{
						foundMatch = true;
						break;
					}
				}
				
				if( foundMatch )
					break;
			}
			
			if( !foundMatch )		//termchar was last
				return NO_MATCH;

			if( exactMatch )
			{
				// A terminated input still needs at least repeatMIN keys.
				if( dtmf_queue.length() < repeatMIN )
					return NO_MATCH;
				
				//We have exact match
				node.vxml_data.value.type = 1;
				String dtmfTagged = convertDTMFtoTags(dtmf_queue, one_of);
				
				//value is text with tags inside
				node.vxml_data.value.s_value = dtmfTagged;	
				return EXACT_MATCH;
			}
			else						//this MOST probably needs more input
			{
				if( dtmf_queue.length() == repeatMAX )
				{
					//We have exact match
					node.vxml_data.value.type = 1;
					String dtmfTagged = convertDTMFtoTags(dtmf_queue, one_of);
					node.vxml_data.value.s_value = dtmfTagged;	
					return EXACT_MATCH;					
				}
				return NEED_MORE;
			}
		}
		

		return NO_MATCH;		
	}

	
	/**
	 * Each key becomes the return tag of the first single-character item equal to it, with no
	 * separator between them. Keys matching no item are left out, so the result can be shorter
	 * than the input.
	 */
	public static String convertDTMFtoTags(String dtmf, Vector one_of)
	{
		if( dtmf == null || one_of == null )
			return dtmf;
		
		String dtmfTagged = "";
		for( int i = 0; i < dtmf.length(); i ++ )
		{
			char next_char = dtmf.charAt(i);
			for (Enumeration enumerator = one_of.elements();enumerator.hasMoreElements();) 
			{
				boolean foundMatch = false;
			    OneOf oneOf = (OneOf)enumerator.nextElement();
				for( int j = 0; j < oneOf.items.length; j ++ )
				{
					String item = oneOf.items[j];
					if( item.length() > 1 )
						continue;
					char c = item.charAt(0);
					if( next_char == c )
					{
						String retTag = getReturnTag(item, oneOf.retValue);
						dtmfTagged += retTag;
						foundMatch = true;
						break;
					}
				}
				
				if( foundMatch )
					break;
			}				
		}
		return dtmfTagged;
	}

	
	/* Go through the ruleref="..."? Id residing in Grammar rule:
	 * We match exactly to the top-level recognized alternative and issue
	 * the response in case of an exact match: an 'out' component with the uterence text + tag value (if any) */
	public static int matchToGrammarVOICE(TagXML node, TagXML tag_grammar, int ruleref_num)
	{
		ArrayList<String> RecognizedResults = Interpret.RecognizedResults;
		if( Interpret.SIMULATION )
			RecognizedResults = Simulate_RecognizedResults();
		
		if( RecognizedResults == null || RecognizedResults.size() == 0 )
			return NO_MATCH;
		
		TagXML tag_root = getRootRule(tag_grammar);
		if( tag_root == null )
			return NO_MATCH;
		
		initializeRepeat();
		ruleref_NUM = 0;
		TagXML tag_rule = getStartRule(tag_root, tag_grammar, ruleref_num);
		if( tag_rule == null )  
			return NO_MATCH;

		//this is special case  - list of built-in types.
		if( tag_rule.tag.equalsIgnoreCase("grammar") )
		{
			int result = FIA_BuiltInVoice.matchToType(tag_rule, node, RecognizedResults);
			if( result == EXACT_MATCH )
			{
				// Same order as the item path: the "<rule id>.out" entry must exist before slots
				// are resolved against rules.
				matchVoice_setReturnValuesBuiltIn(node);

				//We must transfer slotsTmp to internal slots vector 
				transferSlotsTmp();
			}
			return result;	
		}

		
		//fill the Parameter vector "one_of" of all grammar possibilities
		Vector one_of = parseGrammarOneOf(tag_rule);
		// An empty or missing item list is reported as NO_MORE_RULEREF. This is the only way the
		// ruleref loop in processGrammarsVOICE_Initial stops early.
		if( one_of == null )
			return NO_MORE_RULEREF;

		int repeatMIN = getRepeat(GET_REPEAT_MIN);
		int repeatMAX = getRepeat(GET_REPEAT_MAX);

		
		// Only the first MAX_ANALYZED entries of the n-best list are examined, in order, and the
		// first one that matches wins.
		int num = RecognizedResults.size();
		if( num > MAX_ANALYZED )
			num = MAX_ANALYZED;
		for( int i = 0; i < num; i++ )
		{				
			String recog = RecognizedResults.get(i);						
			recog = recog.toLowerCase();
			// Results are lowercased, cardinal words become digits, and the text is trimmed before
			// matching. With repeatMAX 1, spaces are also removed from both sides, so "united
			// airlines" still matches "unitedairlines".
			recog = JUtilities.RemoveLeadingTrailing(replaceCardinal(recog));
			
			if( repeatMAX == 1 )
			{
				//we have to remove all spaces from recofnition string result
				recog = JUtilities.RemoveWhiteSpaces(recog);
			}
			
			
			int repeat = 0;
			String utterance = "";
			// this will be used for setting returnvalues
			OneOf oneOf_matched = null;
			String retValue = "";
			//Try to catch all repeated words
			while( true )
			{
				int start = -1;
				boolean fullMatch = false;
				for (Enumeration enumerator = one_of.elements();enumerator.hasMoreElements();) 
				{
				    OneOf oneOf = (OneOf)enumerator.nextElement();
					for( int j = 0; j < oneOf.items.length; j++ )
					{
						String item = oneOf.items[j];						
						item = item.toLowerCase();
						// compared in the form of the result, with cardinal words as digits
						String spoken = replaceCardinal(item);
						
						//Lets start simplistic Voice grammar
						if( repeatMAX == 1 )
						{
							String itemStripped = JUtilities.RemoveWhiteSpaces(spoken);
							start = JUtilities.strstr(recog, itemStripped, 0);
							if( start >= 0 )
								recog = JUtilities.strRstr(recog, itemStripped, "");
						}
						else
						{
							start = JUtilities.strstr(recog, spoken, 0);
							if( start >= 0 )
								recog = JUtilities.strRstr(recog, spoken, "");
						}
						
						if( start >= 0 )
						{
							fullMatch = true;
							oneOf_matched = oneOf;
							utterance += item+" ";
							retValue += getReturnTag(item, oneOf.retValue);
							repeat ++;
							break;
						}
					}
					
					//Now we matched one individual word
					if( fullMatch )
						break;
				}
				
				//No more match for one of in grammar
				if( start < 0 )
				{
					//In case of minRepeat=0, (means we might have empty grammar match 
					//as long as grammar is in [] brackets, an empty match exits from loop )
					if( repeat >= repeatMIN && repeat > 0 )		
					{
						if( node != null )
						{
							node.vxml_data.value.type = 1;
							//value is text with tags inside
							node.vxml_data.value.s_value = retValue;
							
							//Fill internal variables
							FIA_BuiltInVoice.SetUtterance(utterance);
							// Confidence is derived from the position i of the matching result
							// among the num results examined.
							FIA_BuiltInVoice.SetConfidence(i, num);
							
							//"last recognition slots" 
							matchVoice_setReturnValues(node, oneOf_matched);

							//We must transfer slotsTmp to internal slots vector 
							transferSlotsTmp();
						}
						return EXACT_MATCH;
					}
					break;
				}

				// NOTICE : BE CAREFULL WITH ONOF[] REPEAT MAX   !!!!!!
				//maximum repeat is reached
				if( start >= 0 && repeat == repeatMAX )		
				{
					if( node != null )
					{
						node.vxml_data.value.type = 1;
						//value is text with tags inside
						node.vxml_data.value.s_value = retValue;
						
						//Fill internal variables
						FIA_BuiltInVoice.SetUtterance(utterance);
						FIA_BuiltInVoice.SetConfidence(i, num);						
						
						//"last recognition slots" 
						matchVoice_setReturnValues(node, oneOf_matched);

						//We must transfer slotsTmp to internal slots vector 
						transferSlotsTmp();
					}
					return EXACT_MATCH;					
				}
				recog = JUtilities.RemoveLeadingTrailing(recog);
			}
		}
		
		return NO_MATCH;		
	}

	
	/* Virtual 'out' variable just for consistent evaluations of expressions:
	 * out can enter the following expressions: <prompt cond, <assign expr, <if cond, <goto expr
	 * Cookbook code:  objSLOTS["rules"] = {"rules.airline" : "xxx", "rules.number" : "yyy"}
	 */
	public static void matchVoice_setReturnValuesBuiltIn(TagXML node)
	{
		if( node == null )
			return;
		
		{
			String outRulesName = ruleref_rule_id + "." + "out";							//this is constant "out" for all parms
			String outRulesValue = node.vxml_data.value.s_value;
			Parameters parRules = new Parameters(outRulesName, outRulesValue);
			rules.addElement(parRules);
		}
	}

	
	
	/* Virtual 'out' variable just for consistent evaluations of expressions:
	 * out can enter the following expressions: <prompt cond, <assign expr, <if cond, <goto expr
	 * Cookbook code:  objSLOTS["rules"] = {"rules.airline" : "xxx", "rules.number" : "yyy"}
	 */
	public static void matchVoice_setReturnValues(TagXML node, OneOf oneOf_matched)
	{
		if( node == null )
			return;

		if( oneOf_matched == null || oneOf_matched.retValue == null )
			return;

		for( int i = 0; i < oneOf_matched.retValue.length; i ++ )
		{
			Parameters par = oneOf_matched.retValue[i];
			String name = par.name;
			String val = par.value;
			
			String outRulesName = ruleref_rule_id + "." + name;
			String outRulesValue = val;
			Parameters parRules = new Parameters(outRulesName, outRulesValue);
			rules.addElement(parRules);
		}
	}

	
	
	/**
	 * Stops at the first one-of or item child. Each <item> under the one-of becomes one OneOf. A
	 * direct item also sets the repeat statics. A one-of with no children, or a start tag with no
	 * children, gives null.
	 */
	public static Vector parseGrammarOneOf(TagXML startTag)
	{
		if( startTag == null )
			return null;

		Vector one_of = new Vector();
		Vector v = startTag.children;
		if( v == null || v.size() == 0 )
			return null;
		
		for( Enumeration enumerator = v.elements(); enumerator.hasMoreElements(); )
		{
			TagXML child = (TagXML)enumerator.nextElement();
			String tagName = child.tag;
			//prepare items for further matching: first element must be <one-of> tag
			if( tagName.equals("one-of") )
			{
				Vector v1 = child.children;
				if( v1 != null && v1.size() != 0 )
				{
					for( Enumeration enumerator1 = v1.elements(); enumerator1.hasMoreElements(); )
					{
						TagXML child_1 = (TagXML)enumerator1.nextElement();
						if( child_1.tag.equals("item") )
						{
							OneOf items = getItem_OneOf_List(child_1);
							if( items != null )
								one_of.addElement(items);
						}
					}
				}
				else
					return null;
				
				return one_of;
			}
			else if( tagName.equals("item") )
			{
				//get repeats 
				setRepeat(child);
				
				OneOf items = getItem_OneOf_List(child);
				if( items != null )
					one_of.addElement(items);
				return one_of;
			}
		}
		return one_of;
	}

	
	/**
	 * A leaf item gives a single-string list with no tags. An item that wraps a one-of gives one
	 * string per direct <item> child, and all of them share the item's tags. When several <tag>
	 * children are present, only the last one is kept.
	 */
	public static OneOf getItem_OneOf_List(TagXML tag_item)
	{
		String[] items;
		Parameters[] parTag = null;
		
		if( tag_item.children == null || tag_item.children.size() == 0 )
		{
			items = new String[1];
			items[0] = new String(tag_item.value);
			parTag = null;
			return new OneOf(items, parTag);
		}

		Vector v = tag_item.children;
		Enumeration enumerator;
		TagXML tag_OneOf = null;
		String tagName = null;
		String tagValue = null;
		for( enumerator = v.elements(); enumerator.hasMoreElements(); )
		{
			TagXML child = (TagXML)enumerator.nextElement();
			tagName = child.tag;
			if( tagName.equals("one-of") )
			{
				tag_OneOf = child;
			}
			else if( tagName.equals("tag") )
			{			
				String tagValueS = child.value;
				// Tag text is split on ';'. Each part is "name=value", or a bare value named
				// "out". Everything up to the first '.' of the name is dropped. For example,
				// out.airline="UA"; price=5 gives (airline, "UA") and (price, 5). Values keep
				// their quotes.
				Vector v2 = JUtilities.strtok(tagValueS, ";");
				if( v2 == null || v2.size() == 0 )
					parTag = null;
				else
				{
					parTag = new Parameters[v2.size()];
					int numTag = 0;
					String ret = null;
					for( Enumeration enumerator2 = v2.elements(); enumerator2.hasMoreElements(); )
					{
						tagValue = (String)enumerator2.nextElement();
						
						String out = "out";
						int start = JUtilities.strstr(tagValue, "=", 0);
						ret = tagValue;
						// start > 0, so a part that begins with '=' is taken whole as a bare
						// value.
						if( start > 0 )
						{
							out = tagValue.substring(0, start);
							ret = tagValue.substring(start + 1);
						}
						out = JUtilities.RemoveLeadingTrailing(out);
						
						int dot = JUtilities.strstr(out, ".", 0);
						if( dot >= 0 )
							out = out.substring(dot+1);
						
						if( out.equalsIgnoreCase("out") )
							out = "out";
						
						ret = JUtilities.RemoveLeadingTrailing(ret);
						parTag[numTag] = new Parameters(out, ret);
						numTag ++;							
					}
				}
			}
		}

		//NO one-of present - only single setence grammar item
		if( tag_OneOf == null )
		{
			items = new String[1];
			items[0] = new String(tag_item.value);
			return new OneOf(items, parTag);
		}
		
		//well, it makes no sense, really
		v = tag_OneOf.children;
		if( v == null || v.size() == 0 )
			return null;

		//<item> <one-of> <item> nested structure. Parse the one_of
		int num_items = 0;
		for( enumerator = v.elements(); enumerator.hasMoreElements(); )
		{
			TagXML child = (TagXML)enumerator.nextElement();
			tagName = child.tag;
			if( tagName.equals("item") )
			{
				num_items ++;
			}	
		}
		items = new String[num_items];

		int num = 0;
		for( enumerator = v.elements(); enumerator.hasMoreElements(); )
		{
			TagXML child = (TagXML)enumerator.nextElement();
			tagName = child.tag;
			if( tagName.equals("item") )
			{
				items[num] = new String(child.value);
				num ++;
			}
		}	
				
		return new OneOf(items, parTag);
	}
 
	
	public static final int GET_REPEAT_MIN = 1;	
	public static final int GET_REPEAT_MAX = 2;
	
	public static TagXML getRootRule(TagXML tag_grammar)
	{
		/* The document element is the element grammar whose mode attribute, if present, 
		 * is the same as the mode attribute of the <grammar> that specified it. 
		 * The document element's root attribute must be specified. 
		 * The document root element must contain a <rule> element with an id attribute whose value matches the value of the root attribute.*/
		String root = TagXML.getTagParameter(tag_grammar, "root");
		return getNamedRule(tag_grammar, root);
		
	}
	
	
	/**
	 * Gets the tree structure of rule with id=ruleName .
	 */
	public static TagXML getNamedRule(TagXML tag_grammar, String ruleName)
	{
		Vector v = tag_grammar.children;
		//grammar item not empty
		if( v == null )
			return null;
		
		TagXML tag_rule = null;
		TagXML child = null;
		for (Enumeration enumerator = v.elements();enumerator.hasMoreElements();) 
		{
			child = (TagXML)enumerator.nextElement();
			String tagName = child.tag;
			if( tagName.toLowerCase().equals("rule") )
			{
				if( ruleName == null )
				{
					tag_rule = child;
					return tag_rule;
				}
				
				
				String rule_id = TagXML.getTagParameter(child, "id");
				if( rule_id != null )
				{
					if( rule_id.equals(ruleName) )
					{
						tag_rule = child;
						return tag_rule;
					}
				}
			}
		}
		return tag_rule;		
	}
 	
	
	public static int getRepeat(int MinOrMax)
	{
		if( MinOrMax == GET_REPEAT_MAX )
			return RepeatMAX;
		if( MinOrMax == GET_REPEAT_MIN )
			return RepeatMIN;
		return RepeatMIN;
	}
	
	
	public static void initializeRepeat()
	{
		RepeatMIN = 1;		
		RepeatMAX = 1;		
	}


	/**
	 * "3" sets min and max to 3, and "2-4" sets 2 and 4. Both values are parsed before either
	 * static is written, so text that fails to parse, such as "2-", leaves both unchanged.
	 */
	public static void setRepeat( TagXML item )
	{
		String tagName = item.tag;
		if( tagName.toLowerCase().equals("item") )
		{
			String repeat =  TagXML.getTagParameter(item, "repeat");
			if( repeat != null )
			{
				try
				{
					String repeatMin = new String(repeat);
					String repeatMax = new String(repeat);
					int start = JUtilities.strstr(repeat, "-", 0);
					if( start > 0 )
					{
						repeatMin = repeatMin.substring(0, start);
						repeatMax = repeatMax.substring(start + 1);
					}
					repeatMin = JUtilities.RemoveLeadingTrailing(repeatMin);
					repeatMax = JUtilities.RemoveLeadingTrailing(repeatMax);
					int i_repeatMin = Integer.parseInt(repeatMin);
					int i_repeatMax = Integer.parseInt(repeatMax);
					RepeatMIN = i_repeatMin;
					RepeatMAX = i_repeatMax;
				}
				catch( Exception ex )
				{}
			}
		}
	}
	
	
	/**
	 * Walks the root rule in document order and counts every top-level one-of and every ruleref
	 * inside an item in the static ruleref_NUM, returning the target of the ruleref_num-th one.
	 * The caller must reset ruleref_NUM to 0 and call initializeRepeat first, because item repeats
	 * are written into the statics during the walk. If nothing was counted, the root rule itself
	 * is returned.
	 */
	public static TagXML getStartRule(TagXML tag_root, TagXML tag_grammar, int ruleref_num)
	{
		TagXML tag_rule = null;
		if( tag_root == null )
			return null;
		
		
		Vector v = tag_root.children;
		if( v == null )
			return null;
		
		for (Enumeration enumerator = v.elements();enumerator.hasMoreElements();) 
		{
			TagXML child_1 = (TagXML)enumerator.nextElement();
			String tagName = child_1.tag;
			if( tagName.toLowerCase().equals("one-of") )
			{
				//we start from first occurrence of "one-of" at top level of grammar.
				ruleref_NUM ++;
				if( ruleref_NUM == ruleref_num )
				{
					tag_rule = tag_root;
					return tag_rule;
				}
			}
			//we must get all item's properties
			if( tagName.toLowerCase().equals("item") )
			{				
				//get repeats 
				setRepeat(child_1);
				
				Vector v1 = child_1.children;
				if( v1 == null || v1.size() == 0 )
					continue;
				
				TagXML child1 = null;
				for (Enumeration enumerator1 = v1.elements();enumerator1.hasMoreElements();) 
				{
					child1 = (TagXML)enumerator1.nextElement();
					if( child1.tag.equals("ruleref") )
					{
						ruleref_NUM ++;
						if( ruleref_NUM == ruleref_num )
						{
							String uri = TagXML.getTagParameter(child1, "uri");
							TagXML tag_ruleref = getRuleRef(uri, tag_grammar);
							
							//This must be done the ruleref slots where received
							fillSlotsFromRuleRef(v1);
							tag_rule = tag_ruleref;
							return tag_rule;
						}
					}
					
					if( child1.tag.equals("item") )
					{
						TagXML tag_ruleref = getStartRule(child_1, tag_grammar, ruleref_num);
						tag_rule = tag_ruleref;
						return tag_rule;						
					}
				}
			}
		}
		
		//if there is nested items there must not be OUR num (i.e. ruleref_NUM = 0)
		if( ruleref_NUM != 0 )
			return null;
		
		return tag_root;		
	}
 

	/**
	 * Transfers ruleref tags values to destination slotsTmp 
	 * @param itemChildren
	 */
	public static void fillSlotsFromRuleRef(Vector itemChildren)
	{
		//Tag reference may have tags inside it.
		//The name-value of these tags are passed into global VARIABLESet as slots
		//Every field from form-item that is "under-filled" looks into VARIABLESet .slots
		//if it detects a non-mapped name-value pair
		slotsTmp = new Vector();	
		for( Enumeration enumerator3 = itemChildren.elements(); enumerator3.hasMoreElements(); )
		{
			TagXML child3 = (TagXML)enumerator3.nextElement();
			if( child3.tag.equals("tag") )
			{
				if( child3.value == null )
					continue;

				Vector v4 = JUtilities.strtok(child3.value, ";");
				if( v4 == null || v4.size() <= 0 )
				{
					continue;
				}

				for( Enumeration enumerator4 = v4.elements(); enumerator4.hasMoreElements(); )
				{
					String tagValues = (String) enumerator4.nextElement();

					// Parts without '=' are skipped; key and value are trimmed. When the key
					// contains "out.", its first four characters are dropped, so the prefix is
					// expected at the start. The same rule applies to "rules." in the value. For
					// example, out.city=rules.dest gives key "city" and value "dest".
					int equals = JUtilities.strstr(tagValues, "=", 0);  //<< equals = OK
					if( equals < 0 )												//<< equals = OK
					{
						continue;
					}
					
					String tagKey = JUtilities.RemoveLeadingTrailing(tagValues.substring(0, equals));		//<< equals = OK
					String tagValue = JUtilities.RemoveLeadingTrailing(tagValues.substring(equals+1));		//<< equals = OK
					
					if( JUtilities.strstr(tagKey, "out.", 0) >= 0 )
						tagKey = tagKey.substring("out.".length());
					
					if( JUtilities.strstr(tagValue, "rules.", 0) >= 0 )
						tagValue = tagValue.substring("rules.".length());
					
					Parameters parSlots = new Parameters(tagKey, tagValue);
					slotsTmp.addElement(parSlots);
				}
			}
		}
	}

	
	/**
	 * Moving from tmp to 'slot' - tag into global VARIABLESet
	 */
	public static void transferSlotsTmp()
	{
		//Tag reference may have tags inside it.
		//The name-value of these tags are passed into global VARIABLESet as slots
		//Every field from form-item that is "under-filled" looks into VARIABLESet .slots
		//if it detects a non-mapped name-value pair
		if( slotsTmp == null || slotsTmp.size() == 0 )
			return;
		
		for( Enumeration enumerator3 = slotsTmp.elements(); enumerator3.hasMoreElements(); )
		{
			Parameters parSlot = (Parameters)enumerator3.nextElement();
			String slotNameTmp = parSlot.name;
			String slotValueTmp = parSlot.value;
			
			//And now, we associate the slots in VARIABLESet with the rules got from ruleref
			/* Cookbook code:  objSLOTS["rules"] = {"rules.airline" : "xxx", "rules.number" : "yyy"} */
			boolean bfound = false;
			int start = JUtilities.strstr(slotValueTmp, "\"", 0);	
			if( start >= 0 )
			{
				int end = JUtilities.strstr(slotValueTmp, "\"", start+1);

				//here it is KNOWN BUG - in case of 
				//<action>
				//	<assign name="slots.denver_destination" expr='"Denver"'/>
				//	<assign name="slots.denver_destination" expr='“Denver”"'/>				//this uses FANCY quotes
				//</action>
				//than since in 2nd case we have first quote fancy, we end up with endquot = -1
				//so, NO exception will happen!!!
				if( end > 0 ) 
				{
					slotValueTmp = slotValueTmp.substring(start+1, end);	//<< equals = OK
					bfound = true;
				}
			}
			
			if( ! bfound )
			{
				//Yap, we associate the slots in VARIABLESet with the rules got from ruleref
				/* Cookbook code:  objSLOTS["rules"] = {"rules.airline" : "xxx", "rules.number" : "yyy"} */
				if( rules != null && rules.size() != 0 )
				{
					for( Enumeration enumerator4 = rules.elements(); enumerator4.hasMoreElements(); )
					{
						Parameters parRules = (Parameters)enumerator4.nextElement(); 							
						String ruleName = parRules.name;
						String ruleValue = parRules.value;
						if( slotValueTmp.equals(ruleName) )
						{
							slotValueTmp = ruleValue;
							bfound = true;
							break;
						}
					}
				}		
			}
			
			//found slot name-value
			if( bfound )
			{
				start = JUtilities.strstr(slotValueTmp, "\"", 0);							
				if( start >= 0 )
				{
					int end = JUtilities.strstr(slotValueTmp, "\"", start+1);
					if( end > 0 )
					{
						slotValueTmp = slotValueTmp.substring(start+1, end);	//<< equals = OK
					}
				}	

				//following std:VXML tags are associated with <tag> 
				TagXML tag = new TagXML();
				tag.tag = new String("slot");

				//now we associate the slot names/values with the return tag 
				//   <tag><![CDATA ["slots.denver_destination,slots.numpeople"]]>return</tag>
				tag.addAttr("slotName", slotNameTmp);
				tag.addAttr("slotValue", slotValueTmp);

				
				// Each slot carries its own shadow variables. The interpretation is the utterance
				// text.
				Vector shadow = new Vector();
				Parameters_FIA_Value par = new Parameters_FIA_Value("inputmode", "voice");
				shadow.addElement(par);
				FIA_Value val = new FIA_Value(""+Interpret.RecognitionConfidence, 3);
				Parameters_FIA_Value par1 = new Parameters_FIA_Value("confidence", val);
				shadow.addElement(par1);
				FIA_Value utter = new FIA_Value(Interpret.RecognitionUtterance, 1);
				Parameters_FIA_Value par2 = new Parameters_FIA_Value("utterance", utter);
				shadow.addElement(par2);
				FIA_Value interpr = new FIA_Value(Interpret.RecognitionUtterance, 1);
				Parameters_FIA_Value par3 = new Parameters_FIA_Value("interpretation", interpr);
				shadow.addElement(par3);
				tag.vxml_data.shadowVars = shadow;
				slots.addElement(tag);
			}
		}
	}




	/* Resolves a ruleref uri to its rule: "#rule" in the same grammar, 
	 * or an external grammar (optionally with "#rule"), or a builtin grammar */
	public static TagXML getRuleRef(String uri, TagXML tag_grammar)
	{
		if( uri == null || uri.length() == 0 )
			return null;
		
		TagXML child = null;
		String rule = null;
		
		// "#city" looks up rule "city" in this grammar. "file#city" loads the file and looks up
		// "city" there. A file with no "#" uses its root attribute. External grammars are always
		// read with maxage 3600.
		if( uri.charAt(0) != '#' )
		{
			int start = JUtilities.strstr(uri, "#", 0);
			if( start > 0 )
			{
				rule = uri.substring(start+1);
				uri = uri.substring(0, start);
			}
			
			//we are using the grammar at the destination of URI as if <ruleref> is "#rule"
			child = getGrammarSourceByURI(uri, 3600);
			if( child == null )
				return null;
			String src = TagXML.getTagParameter(child, "src");
			// An external grammar with a src is used only when that src is builtin. Any other src
			// is refused, so references never chain further.
			if( src != null )
			{
				int builtin = JUtilities.strstr(src, "builtin", 0);
				if( builtin >= 0  )
				{
					ruleref_rule_id = src;
					start = JUtilities.strstr(ruleref_rule_id, "?", 0);
					if( start >= 0  )
						ruleref_rule_id = src.substring(0, start);
				}
				else
				{
					JUtilities.Log(2, "getRuleRef: We will not use chain of grammars. Skipping ...");
					return null;
				}
				return child;
			}
			
			if( rule == null )
			{
				rule = TagXML.getTagParameter(child, "root");
				if( rule == null ) 
					return null;
			}
			tag_grammar = child;
		}
		else
		{
			rule = uri.substring(1);
		}	

		Vector v = tag_grammar.children;
		if( v == null )
			return null;

		for (Enumeration enumerator = v.elements();enumerator.hasMoreElements();) 
		{
			child = (TagXML)enumerator.nextElement();
			String tagName = child.tag;
			if( tagName.toLowerCase().equals("rule") )
			{
				String rule_id = TagXML.getTagParameter(child, "id");
				if( rule_id != null )
				{
					if( rule_id.equals(rule) )
					{
						ruleref_rule_id = rule_id;
						return child;
					}
				}
			}
		}
		return null;		
	}


	
	/**
	 * Only the first return parameter counts. Its text between a leading quote and the next quote
	 * replaces the item. For example, "\"UA\"" gives UA, and an unquoted value leaves the item as
	 * it is.
	 */
	public static String getReturnTag(String item, Parameters[] retValue)
	{
		if( retValue == null || retValue.length == 0 )
			return item;
		
		String retTag = retValue[0].value;

		if( retTag.length() >= 2 )
		{
			int start = JUtilities.strstr(retTag, "\"", 0);
			int end = JUtilities.strstr(retTag, "\"", 1);
			if( start == 0 && end >= 0 )		//GOOD
			{
				retTag = retTag.substring(start+1, end);	//<< equals = OK
				item = retTag;
			}
		}	
		return item;
	}
	
	
	/**
	 * Fixed recognition results used in simulation mode
	 */
	public static ArrayList<String> Simulate_RecognizedResults()
	{
		ArrayList<String> RecognizedResults = new ArrayList<String>();
		
		String recog = "Hello United Airlines  287 goodbye";
		RecognizedResults.add(recog);	

		recog = "American Airlines";
		RecognizedResults.add(recog);
		
		recog = "2 eighty seven";
		RecognizedResults.add(recog);

		recog = "one xixi 2 three";
		RecognizedResults.add(recog);
		
		
		return RecognizedResults;		
	}
	
	
	/**
	 * Each token is lowercased and cardinal words are replaced by their index. Tokens are rejoined
	 * with one space between them.
	 */
	public static String replaceCardinal(String recog)
	{
		String replaced = "";
		Vector v = JUtilities.strtok(recog);
		if( v == null || v.size() == 0 )
			return recog;
		
		int num = 0;
		for (Enumeration enumerator = v.elements();enumerator.hasMoreElements();) 
		{
			String word = (String)enumerator.nextElement();
			word = word.toLowerCase();
			int digit = FIA_BuiltInVoice.IsSynonym( word, FIA_BuiltInVoice.CARDINAL_NUMBERS );
			if( num > 0 )
				replaced += " " ;
			
			if( digit >= 0 )
				replaced += digit;
			else
				replaced += word;
			num ++;
		}
		recog = replaced; 
		return recog;
	}	
	
	
	
	
	
	//
	// VOICE grammar parsing END  
	//
	//////////////////////////////////////////////////////////////////////////////////////////////////
	
	
	
	
	/**
	 * We do-not support chain grammars use. We support only 'application/srgs+xml' type
	 */
	public static TagXML getGrammarSource( TagXML grammar_ )
	{
		TagXML grammar = null;
		
		TagXML node = grammar_;

		String stype = TagXML.getTagParameter(node, "type");
		if( stype != null )
		{
			if( ! stype.equalsIgnoreCase(GRXML_TYPE) )
			{
				JUtilities.Log(2, "processGrammar: Support for type="+ stype + " Is not implemented. Skipping ...");
				return null;
			}
		}
		
		String smode = TagXML.getTagParameter(node, "mode");
		if( smode != null )
		{						
			if(  !smode.equals(VOICE) && !smode.equals(DTMF) )
			{
				JUtilities.Log(2, "processGrammar: mode = voice/dtmf only. Skipping ...");
				return null;
			}
		}
		

		//Resolve the maxage - this is time out for the HTTP repeated read
		String Smaxage = TagXML.getTagParameter(node, "maxage");
		if( Smaxage == null )
			Smaxage = FIAProperties.getPropertyValue(node, "maxage");
		int maxage = FIAProperties.extractSecValue(Smaxage, "maxage");	

		//Resolve the grammar name
		String src = TagXML.getTagParameter(node, "src");
		// Without src, expr is evaluated, or else srcexpr. Only a string result is used as the
		// src.
		if( src == null )
		{
			FIA_Value fia_val = null;
			
			///////// expr, expr processing ////////////////////////	
				String expr = TagXML.getTagParameter(node, "expr");
				if( expr != null )
					fia_val = FIA_Expr.ExecuteExpr(node, expr);
				else
				{
					String expr1 = TagXML.getTagParameter(node, "srcexpr");
					if( expr1 != null )
						fia_val = FIA_Expr.ExecuteExpr(node, expr1);
				}
			
			if( fia_val != null && fia_val.type == 1 )
			{
				src = fia_val.s_value;
			}
			else
				src = null;
		}
		
		int builtin = -1;
		if( src != null )
			builtin = JUtilities.strstr(src, "builtin", 0);

		// Inline and builtin grammars use the <grammar> tag itself. Any other src is loaded from
		// its URI.
		if( src == null || builtin >= 0 )	//zero grammar no BUILIn grammar	
		{
			grammar = grammar_;
		}
		else
		{
			//OK, we don't do grammar chain or builtIn anything. This gets grammar
			//from mthe URI
			grammar = getGrammarSourceByURI(src, maxage);
		}
		
		return grammar;
	}


	public static TagXML getGrammarSourceByURI(String src, int maxage)
	{
		String GrammarSource = null;
		String rule = null;
		
		// "#rule" is split off only after a non-empty name. A src beginning with '#' is read as a
		// file name unchanged.
		int end = JUtilities.strstr(src, "#", 0);
		if( end > 0 )
		{
			rule = src.substring(end + 1);
			src = src.substring(0, end);
		}
		
		int start_internet = JUtilities.strstrCase(src, "http:", 0);
		if( start_internet < 0 )
			start_internet = JUtilities.strstrCase(src, "https:", 0);
		if( start_internet < 0 )
			start_internet = JUtilities.strstrCase(src, "www.", 0);
		
		if( start_internet >= 0 )
		{
			String SD_file = FIA_AudioProcessor.ProcessHTTP(src, maxage, ".grxml");
			JUtilities.Log( 3, "WWW file loaded. SD_file = " + SD_file);
			if( SD_file != null )
				GrammarSource = Interpret.me.ReadFileFromSD(SD_file);
		}
		else
			GrammarSource = Interpret.me.ReadFileFromInternal(src);
		
		TagXML tree = null;
		if( GrammarSource == null )
			return tree;
		
		tree = ServiceVXML.LoadXMLScript(GrammarSource, false);
		if(  tree == null )
		{
			JUtilities.Log(2, "processGrammar: Unable to load grammar from source: "+src);
			return null;
		}
		
		if( Interpret.SIMULATION )
			TagXML.printXMLTree(tree);

		//if there is "#" notation in name the return the root grammar element instead of full grammar
		if( rule != null )
		{
			TagXML ruleTag = getNamedRule(tree, rule);
			if( ruleTag == null )
			{
				JUtilities.Log(2, "processGrammar: Rule from grammar: "+src+" Not found ...");
				return null;
			}
			
			TagXML.replaceTagParameter( tree, "root", rule);
			tree.children = new Vector();
			tree.children.addElement(ruleTag);
		}
		return tree;
	}


	/**
	 * During load, we obtain the grammars from <form> and <menu> ancestor scope
	 * We fill in the Vector node->vxml_data.grammars
	 * The FORMITEM grammars can override the FORM active grammars and MENU active grammars
	 * @param node
	 */
	public static void addGrammars(TagXML node, boolean useChildOnly)
	{
		boolean voice_present = false;
		// Walks from the node up through its ancestors and collects grammars at every scope,
		// unless useChildOnly limits the walk to the node itself.
		for( TagXML parent = node; parent != null; parent = parent.parent )
		{
			//Check the children of each parent
			Vector children = parent.children == null ? new Vector() : parent.children;
			for( Enumeration enumerator = children.elements(); enumerator.hasMoreElements(); )
			{
				TagXML child = (TagXML)enumerator.nextElement();
				if( VXMLconsistency.MapNameToNumber( child.tag ) == 17 )
				{
					TagXML tag_grammar = getGrammarSource(child);
					if( tag_grammar == null )	// no grammar or not supported grammar - skip
						continue;
					
					int mappedName = VXMLconsistency.MapNameToNumber(parent.tag);
					int level = FIA_Grammar.UNDEFINED_LEVEL;
					
					if( mappedName == 23 ||		//field-level parent tags
						mappedName == 13 ||
						mappedName == 20 || 
						mappedName == 21   )
					{
						level = FIA_Grammar.FIELD_LEVEL;
					}
					else if( mappedName == 15 )
					{
						level = FIA_Grammar.FORM_LEVEL;
					}
					else if( mappedName == 43 )
					{
						level = FIA_Grammar.APPLICATION_LEVEL;
					}
					
					// With no mode attribute, a grammar is voice unless its src, with spaces
					// removed, contains "builtin:dtmf". Any mode other than "voice" is treated as
					// DTMF.
					int mode = MODE_VOICE;
					String smode = TagXML.getTagParameter(tag_grammar, "mode");
					//if no mode is present is it something si <item> processing
					if( smode == null )
					{
						mode = MODE_VOICE;
						String src = TagXML.getTagParameter( tag_grammar, "src");
						if( src != null )
						{
							src = JUtilities.RemoveWhiteSpaces(src);
							int start = JUtilities.strstr(src, "builtin:dtmf", 0);
							if( start >= 0 )
								mode = MODE_DTMF;
						}
					}
					else if( smode.equals( VOICE) )
					{
						mode = MODE_VOICE;
					}
					else
						mode = MODE_DTMF;

					
					//DTMF and VOICE grammars go to separate vectors, ordered by level and weight
					FIA_Grammar grammar = new FIA_Grammar(tag_grammar, level); 
					if( mode == MODE_DTMF )
					{
						insertWeightedGrammar(node.vxml_data.grammarsDTMF, grammar);
					}
					else
					{
						voice_present = true;
						insertWeightedGrammar(node.vxml_data.grammarsVOICE, grammar);
					}
				}
			}
			
			//break in case of NO local scope
			if(  useChildOnly  )
				break;
		}
		
		// Speech is enabled exactly when at least one voice grammar was collected.
		if( !voice_present )
		{
			node.vxml_data.speech_enabled = false;
		}
		else
			node.vxml_data.speech_enabled = true;
	}
	
	
	
	/*  Insert grammars according to passed weight to vector of the same levels */
	public static void insertWeightedGrammar( Vector grammars, FIA_Grammar grammar )
	{
		if( grammars == null || grammar == null || grammar.grammar == null )
			return;
		
		String Sweight = TagXML.getTagParameter(grammar.grammar, "weight");
		double weight = 1;
		if( Sweight != null )
		{
			try
			{
				weight = new Float(Sweight).floatValue();
			}
			catch( Exception ex )
			{}
		}
		
		int k = 0;
		// k advances on every element, including skipped ones, so it stays the index of child.
		for( Enumeration enumerator = grammars.elements(); enumerator.hasMoreElements(); k ++ )
		{
			FIA_Grammar child = (FIA_Grammar)enumerator.nextElement();
			if( child.level < grammar.level )
				continue;
			
			if( child.level > grammar.level )
			{
				grammars.add(k, grammar);
				return;
			}	
			
			Sweight = TagXML.getTagParameter(child.grammar, "weight");
			double child_weight = 1;
			if( Sweight != null )
			{
				try
				{
					child_weight = new Float(Sweight).floatValue();
				}
				catch( Exception ex )
				{}
			}
			
			//Is OUR weight bigger than list one? Than we keep old1(i.e. bigger) down in list
			if( child_weight < weight )
			{
				grammars.add(k, grammar);
				return;
			}	
		}
		
		//append to end
		grammars.addElement(grammar);
	}



	/**
	 * Overwrites the value of the first slot with this name, or appends a new slot when there is
	 * none.
	 */
	public static void AddReplaceSlotValue(Vector slots_, String name_, String value_)
	{
		if( slots_ == null )
			return;
		
		for( Enumeration objEnum = slots_.elements(); objEnum.hasMoreElements();  )
		{
			Parameters par = (Parameters)objEnum.nextElement();
			if( par.name.equals(name_) )
			{
				par.value = new String(value_);
				return;
			}
		}

		Parameters par = new Parameters(name_, value_);
		slots_.addElement(par);
	}	
	
	
	/**
	 * Returns the value of the first slot with this name, or null when there is none.
	 */
	public static String ExtractSlotValue(Vector slots_, String name_)
	{
		String s = null;
		if( slots_ == null )
			return s;
		
		for( Enumeration objEnum = slots_.elements(); objEnum.hasMoreElements();  )
		{
			Parameters par = (Parameters)objEnum.nextElement();
			if( par.name.equals(name_) )
				return par.value;
		}
		return s;
	}	
}

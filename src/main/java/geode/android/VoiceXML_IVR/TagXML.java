/*
 * Turns raw XML text into a tree of TagXML nodes by plain string scanning, then offers static
 * helpers that edit and query that tree. The usual order is preloadXMLText, then cleanXMLText,
 * then createXMLTree. preloadXMLText cuts out the root element, stores its header, header comments
 * and tail in static fields, and rewrites CDATA sections and comments as pseudo-elements.
 * cleanXMLText strips whitespace next to markup. createXMLTree then splits out each element
 * recursively into a node holding a tag, a Parameters list, children and a text value. The
 * counters ID, fakeID and NumberedNode and the Input* fields are static and shared, so results
 * depend on earlier calls.
 */
package geode.android.VoiceXML_IVR;

import java.util.Enumeration;
import java.util.Vector;

public class TagXML
{
	/**
	 * Sizes the segment arrays in getTagByPath, so a path must have fewer '|'-separated segments
	 * than this.
	 */
	static final int MAX_TREE_LEVEL = 100;
	static final String endln= System.getProperty("line.separator");

	public static final String DEFAULT_HEADER = "<?xml version=\"1.0\" encoding='UTF-8'?>";

	/**
	 * The constructor increments this and copies the result into id, so ids keep rising across
	 * every tree built.
	 */
	static public int ID = 0;
	/**
	 * Numbers the .CDATA-n and .COMMENT-n pseudo-tags made by preloadXMLText; it only increases,
	 * so numbers stay distinct across documents.
	 */
	static public int fakeID = 0;
	/**
	 * cleanXMLText only collapses a whitespace run when the run is exactly where this string
	 * followed by "(id=" starts.
	 */
	static public String SPACES_FOR_ID = "     ";

	/**
	 * These three are overwritten by each preloadXMLText call, so they describe the most recently
	 * preloaded document.
	 */
	public static String InputFileHeader = DEFAULT_HEADER;
	public static String InputFileHeaderComments = "";
	public static String InputFileTail = "";

	/**
	 * Preorder visit counter used by getNumberedNode; the two-argument overload resets it to zero.
	 */
	public static int NumberedNode = 0;

	public int id;
	VXMLdata vxml_data = null;
	public TagXML parent;
	/**
	 * createXMLTree sets this to the same node as parent.
	 */
	public TagXML parentNative;
	public String tag;
	/**
	 * Holds Parameters objects and is null when there are none; addAttr creates it on first use,
	 * and getTagParams turns an empty list into null.
	 */
	public Vector params;
	/**
	 * Null rather than empty when the node has no children; the tree walkers test for null before
	 * enumerating.
	 */
	public Vector children;
	/**
	 * Trimmed text between the start tag and the end tag, taken after the children's text has been
	 * cut out; it is empty for a self-closing element.
	 */
	public String value;

	public TagXML()
	{
		id = ++ID;
		vxml_data = null;
		parent = null;
		parentNative = null;
		tag = null;
		params = null;
		children = null;
		value = null;

		// Replaces the null set above, so vxml_data is never null after construction, which
		// VXMLcleanNode relies on.
		vxml_data = new VXMLdata();
	}
	
	public void VXMLcleanNode()
	{
		vxml_data.clear();
	}
	
	/**
	 * Clears the node's own VXML data first, then each child's subtree depth-first, in child
	 * order.
	 */
	public void VXMLcleanNodeAndChildren()
	{
		VXMLcleanNode();
		if(children!=null)
		{
			Enumeration e = children.elements();
			while(e.hasMoreElements())
			{
				TagXML child = (TagXML)e.nextElement();
				child.VXMLcleanNodeAndChildren();
			}
		}
	}

	/**
	 * Appends without checking for duplicates; getTagParameter and replaceTagParameter act only on
	 * the first entry with a given name.
	 */
	public void addAttr(String name, String value)
	{
		Parameters par = new Parameters(name,value);
		if(params==null)params = new Vector();
		params.addElement(par);
	}

	public void addChild(TagXML child_)
	{
		if(children==null)children = new Vector();
		children.addElement(child_);
	}

	/**
	 * Rewrites each self-closing tag as an open/close pair. For "<a><b x='1'/></a>", the text
	 * before the first '<' is empty, "/>" is found at 11 and the last '<' before it is at 3,
	 * giving tag name "b". Copying index 0 to 11 and adding "></b>" and then the rest yields
	 * "<a><b x='1'></b></a>".
	 */
	static String ToFullXML(String XMLText_)
	{
		String XMLText = XMLText_;

		int first, next;
		String sfrom, sto;

		sfrom = "/>";
		// Text with no "/>" is returned as it is, while text with "/>" but no '<' gives null.
		if((first=JUtilities.strstr(XMLText_,sfrom,0))<0)
			return XMLText;
		sto = "<";
		if((next=JUtilities.strstr(XMLText_,sto,0))<0)
			return null;

		int start, end, start2, current;
		String newval, tagName;

		XMLText=XMLText_.substring(0,next);//beginning
		start = next;
		while(true)
		{
			end = JUtilities.strstr(XMLText_,"/>", start);
			if (end < 0)
			{
				XMLText = XMLText + XMLText_.substring(start);//ending
				return XMLText;
			}
			// Walks forward to the last '<' before this "/>", which is the start of the
			// self-closing tag whose name is needed.
			start2 = current = start;
			while(true)
			{
				next = JUtilities.strstr(XMLText_, "<", current+1);
				if ((next < 0)||(next > end))
					break;
				start2 = current = next;
			}

			tagName = getTagName(XMLText_,start2);
			int TagLen = tagName.length();

			newval = "></" + tagName + ">";

			XMLText += XMLText_.substring(start, end);
			XMLText += newval;
			start = end + "/>".length();
		}
	}

	/**
	 * Builds one node from the first complete element in the text, then loops: it finds the next
	 * child element inside that element, builds it recursively with this node as parent, and cuts
	 * its text out of wholeXML. The loop ends when no child is found, and the remaining start tag,
	 * text and end tag supply the value.
	 */
	static TagXML createXMLTree(String XMLText_, boolean projectType, TagXML parent_)
	{
		TagXML tree = null;

		if(XMLText_ == null)return null;

		String wholeXML = getWholeTag(XMLText_, projectType);
		if(wholeXML == null)return null;

		String tagName = getTagName(wholeXML);
		if(tagName == null)return null;

		tree = new TagXML();
		tree.parent = parent_;
		tree.parentNative = parent_;
		tree.tag = tagName;
		tree.params = getTagParams(wholeXML);
		Vector children = new Vector();
		while (true)
		{
			// Skipping the first character keeps the search from finding this element's own '<',
			// so it lands on the first child or on the closing tag.
			String childXML = getWholeTag(wholeXML.substring(1), projectType);
			if (childXML == null)break;
			TagXML childTag = createXMLTree(childXML, projectType, tree);
			children.addElement(childTag);

			// The loop relies on this call taking the child's text out of wholeXML, so that the
			// next search reaches the following sibling.
			wholeXML = JUtilities.strRstr(wholeXML,childXML,"");
		}

		if (children.size() == 0)
			children = null;

		tree.children = children;
		// Because the children have been cut out, text pieces that sat between them come out
		// joined in the value.
		tree.value = getTagValue(tree.tag, wholeXML);

		return tree;
	}

	/**
	 * Exact, case-sensitive match on the name; the result is null when the node has no attributes,
	 * when parName is null, or when no entry matches.
	 */
	static String getTagParameter(TagXML tag, String parName)
	{
		String parValue = null;

		Vector params = tag.params;
		if(params==null)return parValue;
		if(parName==null)return parValue;

		Enumeration e = params.elements();
		while(e.hasMoreElements())
		{
			Parameters kv = (Parameters)e.nextElement();
			String name = kv.name;
			String value = kv.value;
			if(parName.equals(name))
			{
				parValue = new String(value);
				return parValue;
			}
		}

		return parValue;
	}

	/**
	 * Changes only the first matching attribute, and adds nothing when the name is absent.
	 */
	static void replaceTagParameter(TagXML tag, String parName, String parValue)
	{
		Vector params = tag.params;
		if(params==null)return;
		if(parName==null)return;

		Enumeration e = params.elements();
		while(e.hasMoreElements())
		{
			Parameters kv = (Parameters)e.nextElement();
			String name = kv.name;
			if(parName.equals(name))
			{
				kv.value = new String(parValue);
				return;
			}
		}

		return;
	}

	/**
	 * Finds the node at 1-based preorder position number: the root is 1, its first child is 2,
	 * that child's first child is 3, and so on. It prints every node visited and returns null when
	 * number is below 1 or past the last node.
	 */
	static TagXML getNumberedNode(TagXML tree, int number)
	{
		int recur = 0;
		NumberedNode = 0;

		TagXML node = getNumberedNode(tree,number,recur);
		return node;
	}

	static TagXML getNumberedNode(TagXML tree, int number, int recur)
	{
		Vector children;

		children = tree.children;

		NumberedNode++;
		System.out.println("" + NumberedNode + ")   "+"Tag = ["+tree.tag+"]");
		if(NumberedNode == number)return tree;

		if(children != null)
		{
			Enumeration e = children.elements();
			while(e.hasMoreElements())
			{
				TagXML child = (TagXML)e.nextElement();
				TagXML node = getNumberedNode(child,number,recur);
				if(node != null)return node;
			}
		}

		return null;
	}

	/**
	 * Lowercases tag names and attribute names across the subtree; attribute values and text
	 * values are left as they are.
	 */
	static void XMLTreeToLower(TagXML tree)
	{
		if(tree == null)
		{
			JUtilities.Log(1, " <XMLTreeToLower> ERROR!! tree = null passed");
			return;
		}

		XMLTreeToLower(tree,0,true,true,false);

		return;
	}

	static void XMLTreeToLower(TagXML tree, int level, boolean btag, boolean bname, boolean bvalue)
	{
		Vector params, children;

		if(btag)tree.tag = (tree.tag).toLowerCase();

		params = tree.params;
		if(params != null)
		{
			Enumeration e = params.elements();
			while(e.hasMoreElements())
			{
				Parameters kv = (Parameters)e.nextElement();
				if(bname)kv.name = (kv.name).toLowerCase();
				if(bvalue)kv.value = (kv.value).toLowerCase();
			}
		}

		children = tree.children;
		level++;
		if(children != null)
		{
			Enumeration e = children.elements();
			while(e.hasMoreElements())
			{
				TagXML child = (TagXML)e.nextElement();
				XMLTreeToLower(child, level, btag,bname,bvalue);
			}
		}

		return;
	}

	/**
	 * Drops a child together with its whole subtree when JUtilities.strstr finds tag at position 0
	 * of the child's tag, so a prefix match is removed. Other children are kept and processed
	 * recursively. The root itself is never tested.
	 */
	static TagXML removeTags(TagXML tree, String tag)
	{
		if(tree == null)
		{
			JUtilities.Log(1, " <removeTags> ERROR!! tree = null passed");
			return null;
		}

		tree = removeTags(tree, tag,0);

		return tree;
	}

	static TagXML removeTags(TagXML tree, String tag_, int level)
	{
		Vector children;

		children = tree.children;
		level++;
		Vector v_children = null;

		if(children != null)
		{
			Enumeration e = children.elements();
			while(e.hasMoreElements())
			{
				TagXML child = (TagXML)e.nextElement();
				int result = JUtilities.strstr(child.tag, tag_, 0);
				if (result != 0)
				{
					child = removeTags(child, tag_,level);
					if (child != null)
					{
						if(v_children == null)v_children = new Vector();
						v_children.add(child);
					}
				}
			}

			// When every child is removed, v_children is still null, which keeps the null-for-none
			// convention.
			tree.children = v_children;
			return tree;
		}

		return tree;
	}

	static void printXMLTree(TagXML tree)
	{
		if(tree == null)
		{
			JUtilities.Log(1, " <printXMLTree> ERROR!! tree = null passed");
			return;
		}

		printXMLTree(tree, 0);

		return;
	}

	/**
	 * Indents four spaces per level and prints the tag, the attributes and the value on separate
	 * lines, then recurses with level+1.
	 */
	static void printXMLTree(TagXML tree, int level)
	{
		Vector params, children;

		String shift = "    ";

		String shifts = "";
		int i;
		for(i=0;i<level;i++)shifts += shift;

		System.out.println(shifts+"Tag = ["+tree.tag+"]");
		System.out.print(shifts+"Params = ");
		params = tree.params;
		if(params != null)
		{
			Enumeration e = params.elements();
			while(e.hasMoreElements())
			{
				Parameters kv = (Parameters)e.nextElement();
				System.out.print("["+kv.name+"="+kv.value+"] ");
			}
		}
		System.out.print(endln);
		System.out.println(shifts + "Value = [" + tree.value+ "]");

		children = tree.children;
		level++;
		if(children != null)
		{
			Enumeration e = children.elements();
			while(e.hasMoreElements())
			{
				TagXML child = (TagXML)e.nextElement();
				printXMLTree(child, level);
			}
		}

		return;
	}

	/**
	 * Splits the path on '|' characters that are outside double quotes, then splits each segment
	 * at its first ':' into a tag name and an optional attribute condition. For example,
	 * vxml|form:id="main"|field gives {vxml, null}, {form, id="main"}, {field, null}.
	 * nextLevelTree then matches these segments, starting at level -1 with the root.
	 */
	static TagXML getTagByPath(TagXML tree, String path)
	{
		TagXML t;

		String sig[][] = new String[MAX_TREE_LEVEL][2];
		int positions[] = new int[MAX_TREE_LEVEL];
		int i;
		for(i=0;i<MAX_TREE_LEVEL;i++)positions[i] = -1;

		positions[0] = 0;
		char ctmp[] = path.toCharArray();

		int j = 1;
		int flag = 0;
		for(i=0;i<ctmp.length;i++)
		{
			if(ctmp[i] == '"')
			{
				flag++;
				flag %= 2;
			}
			else if((ctmp[i]=='|')&&(flag==0))
			{
				positions[j] = i;
				j++;
			}
		}
		// Marks the end of the last segment; the entries after it stay -1, which stops the
		// splitting loop.
		positions[j] = ctmp.length;

		for(i=0;i<MAX_TREE_LEVEL;i++)
			for(j=0;j<2;j++)
				sig[i][j] = null;

		int start = 0;
		int end;
		for(i=0;i<MAX_TREE_LEVEL;i++)
		{
			if(positions[i+1] != -1)
				end = positions[i+1];
			else
				break;

			String part = new String(path.substring(start,end));
			int icolon = JUtilities.strstr(part,":",0);
			if(icolon >= 0)
			{
				String stmp = part.substring(0,icolon);
				sig[i][0] = new String(stmp);
				stmp = part.substring(icolon+1);
				sig[i][1] = new String(stmp);
			}
			else
			{
				sig[i][0] = new String(part);
				sig[i][1] = null;
			}

			start = end + 1;
		}

		int level = -1;

		t = nextLevelTree(sig, level, tree);

		return t;
	}

	/**
	 * Checks first that every CDATA and comment opener has a closer; if one does not, it returns
	 * null. It then takes as root the first '<' followed, after optional whitespace, by a letter
	 * or '_', which skips declarations and comments. It cuts the root element out and stores the
	 * header and tail, rewrites CDATA and then comments as pseudo-elements, and splits header
	 * comments from the remaining header.
	 */
	static String preloadXMLText(String XMLText_)
	{
		int start, end, start_rootName, end_rootName;
		String XMLText;

		String div_start = "<![CDATA[";
		String div_end = "]]>";
		boolean comment = false;

		Parameters p;
		Integer Istart, Iend, Ilength;

		int i;
		for(i=0;i<2; i++)
		{
			start = 0;
			end = 0; end_rootName = 0;
			int open_close = 0;

			if(i==0)
			{
				div_start = "<![CDATA[";
				div_end = "]]>";
				comment = false;
			}
			else if(i==1)
			{
				div_start = "<!--";
				div_end = "-->";
				comment = true;
			}

			for (;;)
			{
				open_close %= 2;
				String div;
				if(open_close == 0)div = div_start; else div = div_end;

				// The Parameters that detectSpecialDataCase returns is read as a position in name
				// and a length in value, both as decimal strings; text that is not a number makes
				// the method return null.
				p = JUtilities.detectSpecialDataCase(XMLText_, div, start);
				if (p == null)
				{
					if(open_close != 0)
						return (XMLText_ = null);
					else
						break;
				}

				try{
					Istart = new Integer(p.name);
					start = Istart.intValue();
					Ilength = new Integer(p.value);
					end_rootName = Ilength.intValue();
					open_close++;
					// Moving past the delimiter makes the next search look for the opposite
					// delimiter after it.
					start += end_rootName;
				}
				catch(Exception ex)
				{
					JUtilities.Log(1, "<preloadXMLText> - Wrong data returned.");
					return (XMLText_ = null);
				}
			}

		}

		start = -1;
		start_rootName = -1;
		char c;
		boolean root_candidate = false;
		for(i=0; i<XMLText_.length(); i++)
		{
			c = XMLText_.charAt(i);
			if(c == '<')
			{
				start = i;
				root_candidate = true;
			}
			else if(!(Character.isWhitespace(c)) && root_candidate)
			{
				if(Character.isLetter(c) || c=='_')
				{
					start_rootName = i;
					break;
				}
				else
				{
					start = -1;
					root_candidate = false;
				}
			}
		}
		if(start < 0)
		{
			JUtilities.Log(1, "preloadXMLText: No Root Element found.");
			return null;
		}

		String Header;
		Header = XMLText_.substring(0, start);

		String rootName = "";
		for(i = start_rootName; i<XMLText_.length(); i++)
		{
			c = XMLText_.charAt(i);
			if(Character.isWhitespace(c) || c == '>' || c=='/')
				break;
			rootName += c;
		}

		div_end = new String("</" + rootName + ">");

		int END_last = -1;
		int END_length = -1;

		end = start_rootName;
		// Keeps advancing, so END_last ends at the last occurrence of the closing root tag.
		for (;;)
		{
			p = JUtilities.detectSpecialDataCase(XMLText_, div_end, end);
			if (p == null)break;
			Iend = new Integer(p.name);
			END_last = Iend.intValue();
			Ilength = new Integer(p.value);
			END_length = Ilength.intValue();
			end = END_last + END_length;
		}

		if(END_last < 0)
		{

			// With no closing root tag, the first "/>" after the root name is taken as the end,
			// which treats the root as self-closing.
			p = JUtilities.detectSpecialDataCase(XMLText_, "/>", start_rootName);
			if (p == null)
			{
				JUtilities.Log(1, "No closing root = " + rootName + "  found.");
				return null;
			}
			Iend = new Integer(p.name);
			END_last = Iend.intValue();
			Ilength = new Integer(p.value);
			END_length = Ilength.intValue();
		}

		String XMLText_orig;
		XMLText_orig = XMLText_.substring(start, END_last + END_length);
		String Tail;
		Tail = XMLText_.substring(END_last + END_length);

		Tail = JUtilities.RemoveLeadingTrailing(Tail);
		// Each call stores its own tail, empty when there is none.
		InputFileTail = new String(Tail);

		int START, END;
		String XMLText_result = "";

		for(i=0;i<2; i++)
		{
			start = 0; end = 0; START = 0; END = 0;
			XMLText_result = "";

			if(i==0)
			{
				div_start = "<![CDATA[";
				div_end = "]]>";
				comment = false;
			}
			else
			{
				div_start = "<!--";
				div_end = "-->";
				comment = true;
			}

			start = 0;
			for (;;)
			{
				// A CDATA section becomes "<.CDATA-n>", then the body converted by ASCIItoXML,
				// then "</.CDATA-n>". The comment pass runs on the text already rewritten for
				// CDATA.
				p = JUtilities.detectSpecialDataCase(XMLText_orig, div_start, start);
				if (p == null)break;

				Istart = new Integer(p.name);
				start = Istart.intValue();
				Ilength = new Integer(p.value);
				int length = Ilength.intValue();
				String shead = XMLText_orig.substring(start, start+length);

				p = JUtilities.detectSpecialDataCase(XMLText_orig, div_end, start);
				// On an opener with no closer, the copy below resumes from the end of the previous
				// section, so the unmatched opener stays as plain text.
				if (p == null)break;

				Iend = new Integer(p.name);
				end = Iend.intValue();
				Ilength = new Integer(p.value);
				length = Ilength.intValue();
				String stail = XMLText_orig.substring(end, end+length);

				END = end + length;
				String sbody = JUtilities.Between(XMLText_orig, shead,stail, start);

				sbody = JUtilities.ASCIItoXML(sbody);

				++fakeID;

				if(!comment)
				{
					XMLText_result += XMLText_orig.substring(START, start);
					XMLText_result += "<.CDATA-" + fakeID + ">";
					XMLText_result += sbody;
					XMLText_result += "</.CDATA-" + fakeID + ">";
				}
				else
				{
					XMLText_result += XMLText_orig.substring(START, start);
					XMLText_result += "<.COMMENT-" + fakeID + ">";
					XMLText_result += sbody;
					XMLText_result += "</.COMMENT-" + fakeID + ">";
				}

				start = END;
				START = END;
			}

			String stail = XMLText_orig.substring(END);

			XMLText_result += stail;

			XMLText_orig = XMLText_result;

		}

		XMLText = XMLText_orig;

		START = 0; END = 0;
		String NewHeader = "";
		String HeaderComments = "";
		div_start = "<!--";
		div_end = "-->";

		start = 0;
		for (;;)
		{
			// Each header comment is rebuilt as "<!--body-->" plus a line separator, and the text
			// between comments is kept as the new header.
			p = JUtilities.detectSpecialDataCase(Header, div_start, start);
			if (p == null)break;

			Istart = new Integer(p.name);
			start = Istart.intValue();
			Ilength = new Integer(p.value);
			int length = Ilength.intValue();
			String shead = Header.substring(start, start+length);

			p = JUtilities.detectSpecialDataCase(Header, div_end, start);
			if (p == null)break;

			Iend = new Integer(p.name);
			end = Iend.intValue();
			Ilength = new Integer(p.value);
			length = Ilength.intValue();
			String stail = Header.substring(end, end+length);

			END = end + length;
			String sbody = JUtilities.Between(Header, shead,stail, start);

			HeaderComments += "<!--";
			HeaderComments += sbody;
			HeaderComments += "-->" + endln;

			NewHeader += Header.substring(START, start);

			start = END;
			START = END;
		}

		String stail = Header.substring(END);
		NewHeader += stail;

		NewHeader = JUtilities.RemoveLeadingTrailing(NewHeader);

		// A header that is empty after trimming falls back to the standard XML declaration.
		if (NewHeader.equals(""))
			InputFileHeader = DEFAULT_HEADER;
		else
			InputFileHeader = new String(NewHeader);

		InputFileHeaderComments = HeaderComments;
		
		return XMLText;

	}

	/**
	 * Returns null unless the '<' and '>' characters alternate strictly, so the text must not
	 * contain any raw angle bracket outside tags. It then removes whitespace beside markup and,
	 * when read_project is set, collapses the spaces before "(id=" markers.
	 */
	static String cleanXMLText(String XMLText_, boolean read_project)
	{
		int i,length;
		String spaces;
		spaces = SPACES_FOR_ID;

		if(XMLText_==null)
			return null;

		int L = XMLText_.length();
		String to_search=spaces+"(id=";

		String XMLText = new String(XMLText_);
		char c;
		length = XMLText.length();
		int count = 0;
		for(i=0; i<length; i++)
		{
			c = XMLText.charAt(i);
			if(c == '<')
			{
				if(++count > 1)return null;
			}
			else if(c == '>')
			{
				if(--count < 0)return null;
			}
		}


		int ii, start = 0, end1, found1, found2;
		String sopen = "<";

		found2=start+1;
		// Each pass deletes the whitespace run just after each occurrence of sopen. For example,
		// the '<' pass turns "<  a x = '1'>" into "<a x = '1'>", and the '=' pass then gives "<a x
		// ='1'>". The later '>', '>/' and '=' passes run on the text after JUtilities.turnAround,
		// which is applied once more at the end.
		for(ii=0;ii<6;ii++)
		{
			for(;;)
			{
				found1 = JUtilities.strstr(XMLText,sopen,start);
				if(found1<0) break;
				for(i=sopen.length();i<XMLText.length();i++)
				{
					found2 = found1 + i;
					c = XMLText.charAt(found2);
					if(!Character.isWhitespace(c))break;
				}
				end1 = found1 + sopen.length();
				if(end1 != found2)
				{
					XMLText = XMLText.substring(0,end1) + XMLText.substring(found2);
				}
				start = found1 + sopen.length() + 1;
			}
			start = 0;
			if(ii==0) {
				sopen = "</";
			}
			else if(ii==1) {
				sopen = "=";
			}
			else if(ii==2) {
				sopen = ">";
				XMLText = JUtilities.turnAround(XMLText);
			}
			else if(ii==3) {
				sopen = ">/";
			}
			else if(ii==4) {
				sopen = "=";
			}
		}

		XMLText = JUtilities.turnAround(XMLText);

		i=0; found1=0; start = 0; end1 = 0;
		String replacable;
		int found3;

		int flag = 0;
	    if(read_project)
	    {
			// A run that starts with a space or tab (not CR or LF) is shrunk to one space only
			// where SPACES_FOR_ID+"(id=" begins exactly at the run's start. For example, "foo
			// (id=3)" becomes "foo (id=3)".
			for(;;)
			{
				i++;
				if(i >= XMLText.length())break;
				c = XMLText.charAt(i);
				if(flag == 0 && Character.isWhitespace(c) && c != (char)13 && c != (char)10)
				{
					found1 = i;
					flag = 1;
				}
				else if(flag == 1 && !Character.isWhitespace(c))
				{
					found2 = i;
					replacable = XMLText.substring(found1, found2);
					found3 = JUtilities.strstr(XMLText, to_search,found1);
					if(found3 == found1 && !(replacable.equals(" ")))
					{
						XMLText = XMLText.substring(0,found1) + " " + XMLText.substring(found2);
					}
					i = found1 + 1;

					flag = 0;
				}
			}
	    }

	    return XMLText;
	}

	/**
	 * A node matches when tagName is null, when it equals the node's tag, or, for ".cdata-*" in
	 * any case, when strstrCase finds ".cdata" in the tag. Once a node matches, tagName becomes
	 * null, so every descendant matches too.
	 */
	static void replaceGeodeTagWithValues(TagXML tree, String tagName)
	{
		boolean condition = false;
		int cdataIndex;

		if(tagName == null)
			condition = true;
		else if(tagName != null)
		{
            if(tagName.equalsIgnoreCase(".cdata-*"))
            {
                cdataIndex = JUtilities.strstrCase(tree.tag, ".cdata", 0);
                if(cdataIndex >= 0)
                    condition = true;
            }
            else
            {
                if(tree.tag.equals(tagName))
                    condition=true;
            }
        }

		Vector children;

		if(condition)
		{
			tagName = null;

			if(tree.value == null)
				tree.value = "";

			int type;
			children = tree.children;

			if(children != null)
			{
				Vector newChildren = new Vector();
				Enumeration e = children.elements();
				while(e.hasMoreElements())
				{
					TagXML child = (TagXML)e.nextElement();
					type = VXMLconsistency.MapNameToNumber(child.tag);
					// children of type 67 are merged into this node's value
					if(type == 67)
						tree.value += child.value + " ";
					else
						newChildren.addElement(child);
				}
				// The value is trimmed only when the node had children to scan.
				tree.value = JUtilities.RemoveLeadingTrailing(tree.value);
				tree.children = newChildren;
			}
		}

		children = tree.children;
		if(children != null)
		{
			Enumeration e = children.elements();
			while(e.hasMoreElements())
			{
				TagXML child = (TagXML)e.nextElement();
				replaceGeodeTagWithValues(child, tagName);
			}
		}

		return;
	}

	/**
	 * Wraps each non-blank text run between '>' and the next '<' in newTag. For example,
	 * "<a>hi</a>" with "v" gives "<a><v>hi</v></a>". Text after the final '>' is not copied.
	 */
	static String replaceValuesWithTag(String XMLText, String newTag)
	{
		int start, end;
		start = 0;
		String newXMLText = "";

		for(;;)
		{
			end = JUtilities.strstr(XMLText, ">", start);
			if(end < 0)
				return newXMLText;
			newXMLText += XMLText.substring(start, end+1);//">"

			start = JUtilities.strstr(XMLText, "<", end);
			if(start < 0)
				break;
			String insert = XMLText.substring(end+1, start);
			if(!JUtilities.IsEmpty(insert))
			{
				insert = "<" + newTag + ">" + insert + "</" + newTag + ">";
			}
			newXMLText += insert;
		}

		return newXMLText;
	}


	/**
	 * Matches segment level+1 against this node. The tag must be equal exactly, and a condition
	 * must equal some attribute written as name="value" with double quotes. If no segments remain,
	 * the node is returned; otherwise its children are searched depth-first and the first full
	 * match is returned.
	 */
	private static TagXML  nextLevelTree(String sig[][], int level, TagXML tree)
	{
		String nextPath;
		Vector params, children;

		if (tree == null)
		{
			JUtilities.Log(1, "<nextLevelTree> ERROR!! tree = null");
			return null;
		}

		level++;

		if (sig[level][0] == null)
			return tree;

		if (!sig[level][0].equals(tree.tag))
			return null;

		if ((sig[level][1] != null) && (tree.params == null))
			return null;

		int OK = 0;
		if ((sig[level][1] == null) && (tree.params != null))
			OK = 1;
		if ((sig[level][1] == null) && (tree.params == null))
			OK = 1;

		params = tree.params;
		if ((params != null) && (OK==0))
		{
			Enumeration e = params.elements();
			while (e.hasMoreElements())
			{
				Parameters kv = (Parameters)e.nextElement();
				nextPath = new String(kv.name + "=" + "\"" + kv.value + "\"");
				if (sig[level][1].equals(nextPath))
				{
					OK = 1;
					break;
				}
			}
		}

		if(OK == 0)
			return null;

		if (sig[level + 1][0] == null)
			return tree;

		children = tree.children;
		if (children != null)
		{
			Enumeration e = children.elements();
			while (e.hasMoreElements())
			{
				TagXML child = (TagXML)e.nextElement();
				TagXML t = nextLevelTree(sig, level, child);

				if (t != null)
					return t;
			}
		}

		return null;

	}

	private static String getTagName(String XMLText_)
	{
		String XMLText = getTagName(XMLText_, 0);
		return XMLText;
	}

	/**
	 * Uses the latest '<' and the first whitespace, '/' or '>' it sees, and returns the text
	 * between them once both are found. "<form id='x'>" gives "form", while "</a>" gives an empty
	 * name.
	 */
	private static String getTagName(String XMLText_, int startSearch)
	{
		String TagName = null;
		char c;

		int found1 = -1;
		int found2 = -1;

		for(int i=startSearch; i<XMLText_.length(); i++)
		{
			c = XMLText_.charAt(i);
			if(c == '<')found1 = i;
			if(Character.isWhitespace(c) || c=='/' || c=='>')
				found2 = i;
			if(found1 >= 0 && found2 >= 0)
			{
				TagName = new String(XMLText_.substring(found1+1, found2));
				break;
			}
		}

		return TagName;
	}

	/**
	 * Reads only the start tag up to its first '>'. Spaces inside quotes are masked as 0x01 so
	 * tokenizing keeps each quoted value whole, and only tokens containing '=' are used. For each
	 * one, "/>" or ">" is cut off, Between is applied with the quote found in the token, and the
	 * masked spaces are restored. It returns null when there is no '>' or no attribute.
	 */
	public static Vector getTagParams(String XMLText_)
	{
		Vector params, v;
		String apostroph;
		String keyval, stmp;

		int position = JUtilities.strstr(XMLText_,">",0);

		if(position>=0)
		{
			String head = new String(XMLText_.substring(0, position+1));
			boolean inside = false;
			char quote = '"';
			stmp = "";
			char c;
			//replace spaces between quotes (double or single) to 0x01
			for(int i=0; i<head.length(); i++)
			{
				c = head.charAt(i);
				if(c == '"' || c == '\'')
				{
					if(!inside){inside = true; quote = c;}
					else if(c == quote)inside = false;
				}
				if(c == ' ' && inside) c = (char)0x01;
				stmp += c;
			}

			v = JUtilities.strtok(stmp);
			Parameters kv;
			params = new Vector();
			Enumeration e = v.elements();
			while(e.hasMoreElements())
			{
				keyval = (String)e.nextElement();
				int pos = JUtilities.strstr(keyval,"=",0);
				if(pos >= 0)
				{
					int pos2 = JUtilities.strstr(keyval,"=\"",0);
					if(pos2 >= 0)
						apostroph = "\"";
					else
						apostroph = "'";

					String key = new String(keyval.substring(0, pos));
					String val = new String(keyval.substring(pos+1));

					int posGood = JUtilities.strstr(val,"/>",0);
					if(posGood >= 0)
					{
						val = val.substring(0, posGood);
					}
					else
					{
						posGood = JUtilities.strstr(val,">",0);
						if(posGood >= 0)val = val.substring(0, posGood);
					}

					String valInQuotes = JUtilities.Between(val, apostroph, apostroph);
					if(valInQuotes != null)
						val = valInQuotes;

					String value = "";
					for(int j=0; j<val.length(); j++)
					{
						char cc = val.charAt(j);
						if(cc == (char)0x01)//substitute
							cc = ' ';
						value += cc;

					}
					val = value;

					kv = new Parameters(key, val);
					params.addElement(kv);
				}
			}
		}
		else
			return null;

		if(params.size() == 0)params = null;
		return params;
	}

	/**
	 * Project text takes the first matching close tag, while other text counts nesting of
	 * same-named tags.
	 */
	static private String getWholeTag(String XMLText_, boolean projectType)
	{
		String wholeTag;
		if (projectType)
			wholeTag = getWholeTagFirst(XMLText_);
		else
			wholeTag = getWholeTagWithCompleteTags(XMLText_);

		return wholeTag;
	}

	static private String getWholeTagLast(String XMLText_)
	{
		int start, end;
		String TagName, endTag;
		String XMLText = null;

		int tag_len = 0;

		start = JUtilities.strstr(XMLText_,"<",0);
		if(start < 0)return XMLText;

		String wholeTag = XMLText_.substring(start);
		start = 0;
		TagName = getTagName(wholeTag);
		if(TagName == null)return XMLText;

		Parameters p; Integer Istart, Ilength;

		p = JUtilities.detectSpecialData(wholeTag, "/>", 1);
		if (p == null)
		{
			end = -1;
		}
		else
		{
			Istart = new Integer(p.name);
			end = Istart.intValue();
			Ilength = new Integer(p.value);
			tag_len = Ilength.intValue();
		}

		if(end > 0)
		{
			int start2;
			start2 = JUtilities.strstr(wholeTag,"<", 1);
			if((start2 < 0) || (start2 > end))
			{
				return new String(wholeTag.substring(start, end+tag_len));
			}
		}

		endTag = "</" + TagName + ">";
		end = wholeTag.lastIndexOf(endTag);
		if(end >= 0)
			XMLText = new String(wholeTag.substring(start, end+endTag.length()));

		return XMLText;
	}

	/**
	 * Counts same-named openers and closers to find the matching end tag. For "<a><a></a></a>",
	 * the openers are at 0 and 3 and the closers at 6 and 10; the count goes 1, 2, 1, 0, which
	 * returns the whole string. An element with no explicit end tag, such as "<a/>", gives null.
	 */
	static private String getWholeTagWithCompleteTags(String XMLText_)
	{
		int start;
		String TagName, startTag, endTag;

		start = JUtilities.strstr(XMLText_,"<",0);
		if(start < 0)return null;

		String wholeTag = XMLText_.substring(start);

		TagName = getTagName(wholeTag);
		if((TagName == null) || (TagName.equals("")))
			return null;

		startTag = "<" + TagName;
		endTag = "</" + TagName + ">";

		int start2, end2, tagNameCount = 1;
		String tagName2;

		start = 0;
		for(;;)
		{
			start2 = start;
			for (;;)
			{
				start2 = JUtilities.strstr(wholeTag, startTag, start2 + 1);
				if(start2 >= 0)
				{
					// Confirms the exact name, so "<ab" does not count as an opener of "a".
					tagName2 = getTagName(wholeTag,start2);
					if (tagName2.equals(TagName))
						break;
				}
				else break;
			}

			end2 = JUtilities.strstr(wholeTag, endTag, start + 1);

			if ((end2 > 0) && (start2 < 0))
			{
				if(--tagNameCount == 0)
				{
					wholeTag = new String(wholeTag.substring(0, end2+endTag.length()));
					break;
				}
				else
				{
					start = end2;
					continue;
				}
			}
			else if ((start2 > 0) && (end2 < 0))
			{
				JUtilities.Log(1, "Error in getWholeTag ...");
				return null;
			}
			else if((start2 < 0) && (end2 < 0))
			{
				JUtilities.Log(1, "Error in getWholeTag ...");
				return null;
			}
			else if((start2 > 0) && (end2 > 0))
			{
				if(start2 < end2)
				{
					tagNameCount++;
					start = start2;
					continue;
				}
				else
				{
					if(--tagNameCount == 0)
					{
						wholeTag = new String(wholeTag.substring(0, end2+endTag.length()));
						break;
					}
					else
					{
						start = end2;
						continue;
					}
				}
			}
		}

		return wholeTag;
	}

	/**
	 * Ends at the first "</name>", or failing that at the first "/>". A same-named nested element
	 * therefore ends the match early: "<a><a></a></a>" gives "<a><a></a>".
	 */
	static private String getWholeTagFirst(String XMLText_)
	{
		int start, end;
		String TagName, endTag;
		String XMLText = null;

		start = JUtilities.strstr(XMLText_,"<",0);
		if(start < 0)return XMLText;

		String wholeTag = XMLText_.substring(start);
		start = 0;
		TagName = getTagName(wholeTag);
		if(TagName == null)return XMLText;

		endTag = "</" + TagName + ">";
		end = JUtilities.strstr(wholeTag, endTag, 0);
		if(end < 0)
		{
			endTag = "/>";
			end = JUtilities.strstr(wholeTag, endTag, 0);
		}
		if(end >= 0)
			XMLText = new String(wholeTag.substring(start, end+endTag.length()));

		return XMLText;
	}

	/**
	 * Takes the text between the first '>' and the first "</name>", or an empty string when there
	 * is no end tag. The loop runs twice, each time dropping leading whitespace and passing the
	 * rest through turnAround.
	 */
	static private String getTagValue(String TagName, String XMLText_)
	{
		int start, end;
		String endTag;
		String XMLText;

		endTag = "</" + TagName + ">";
		end = JUtilities.strstr(XMLText_,endTag, 0);
		if(end < 0)
		{
			XMLText = "";
			return XMLText;
		}
		start = JUtilities.strstr(XMLText_,">", 0);
		if(start < 0)
		{
			JUtilities.Log(1, "getTagValue: Something wrong ...");
			XMLText = "";
			return XMLText;
		}

		XMLText = new String(XMLText_.substring(start+1, end));
	    char c;
		for(int i,j = 0; j<2; j++)
		{
			for(i=0; i<XMLText.length(); i++)
			{
				c = XMLText.charAt(i);
				if(!(Character.isWhitespace(c)))break;
			}
			XMLText = JUtilities.turnAround(XMLText.substring(i));
		}

		return XMLText;
	}

}

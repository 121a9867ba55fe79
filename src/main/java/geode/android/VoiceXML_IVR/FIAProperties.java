package geode.android.VoiceXML_IVR;

import java.util.Arrays;
import java.util.Enumeration;
import java.util.List;

/**
 * Lookups in the scope of a node: variables, form items and properties.
 */
public class FIAProperties {
	private static final List<String> VAR_OR_ITEM_TAGS = Arrays.asList("var", "field", "block",
			"initial", "subdialog", "object", "record", "transfer");
	private static final List<String> PROPERTY_TAG = Arrays.asList("property");

	/**
	 * The var or form item named name that node sees: node itself, then the children of node and
	 * of each of its ancestors up to the root; null when none.
	 */
	public static TagXML getVarOrItem(TagXML node, String name) {
		if(isNamed(node, name, VAR_OR_ITEM_TAGS))
			return node;
		for(TagXML scope = node; scope != null; scope = scope.parent) {
			TagXML child = findChild(scope, name, VAR_OR_ITEM_TAGS);
			if(child != null)
				return child;
		}
		return null;
	}

	/**
	 * The value of the nearest <property name="name"> among the children of node and its
	 * ancestors; null when none.
	 */
	public static String getPropertyValue(TagXML node, String name) {
		for(TagXML scope = node; scope != null; scope = scope.parent) {
			TagXML property = findChild(scope, name, PROPERTY_TAG);
			if(property != null)
				return TagXML.getTagParameter(property, "value");
		}
		return null;
	}

	public static char getTermChar(TagXML node) {
		String termchar = getPropertyValue(node, "termchar");
		if(termchar == null || termchar.length() == 0)
			return '#';
		return termchar.charAt(0);
	}

	/**
	 * Seconds from "10s", "2500ms" or "10". Null or text that does not parse gives 0.
	 */
	public static int extractSecValue(String value, String name) {
		try {
			String number = value.trim().toLowerCase();
			if(number.endsWith("ms"))
				return Integer.parseInt(number.substring(0, number.length() - 2).trim()) / 1000;
			if(number.endsWith("s"))
				number = number.substring(0, number.length() - 1).trim();
			return Integer.parseInt(number);
		} catch(Exception e) {
			JUtilities.Log(3, "extractSecValue: no time value for " + name + ", 0 is used.");
			return 0;
		}
	}

	/**
	 * The first child of scope with one of the tags whose name attribute is name, or null.
	 */
	private static TagXML findChild(TagXML scope, String name, List<String> tags) {
		if(scope.children == null)
			return null;
		for(Enumeration e = scope.children.elements(); e.hasMoreElements();) {
			TagXML child = (TagXML)e.nextElement();
			if(isNamed(child, name, tags))
				return child;
		}
		return null;
	}

	private static boolean isNamed(TagXML node, String name, List<String> tags) {
		return tags.contains(node.tag) && name.equals(TagXML.getTagParameter(node, "name"));
	}
}

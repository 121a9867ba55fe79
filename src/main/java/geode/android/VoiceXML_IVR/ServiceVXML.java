package geode.android.VoiceXML_IVR;

import java.util.Enumeration;

/**
 * Loads a VoiceXML or grammar document into a TagXML tree.
 */
public class ServiceVXML {
	/**
	 * Runs TagXML's steps over the text, then gathers the grammars of each field, initial, link
	 * and menu. Null, with a log line, when a step fails.
	 */
	public static TagXML LoadXMLScript(String text, boolean projectType) {
		String xml = TagXML.preloadXMLText(text);
		if(xml != null)
			xml = TagXML.cleanXMLText(xml, projectType);
		if(xml != null)
			xml = TagXML.ToFullXML(xml);
		TagXML tree = xml == null ? null : TagXML.createXMLTree(xml, projectType, null);
		if(tree == null) {
			JUtilities.Log(1, "LoadXMLScript: unable to load the document.");
			return null;
		}
		TagXML.XMLTreeToLower(tree);
		tree = TagXML.removeTags(tree, ".comment");
		addGrammars(tree);
		return tree;
	}

	private static void addGrammars(TagXML node) {
		int tag = VXMLconsistency.MapNameToNumber(node.tag);
		// field, initial, link and menu
		if(tag == 13 || tag == 20 || tag == 21 || tag == 23)
			FIA_Grammar.addGrammars(node, false);
		if(node.children != null) {
			for(Enumeration e = node.children.elements(); e.hasMoreElements();)
				addGrammars((TagXML)e.nextElement());
		}
	}
}

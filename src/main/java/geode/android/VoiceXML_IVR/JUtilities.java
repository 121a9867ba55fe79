package geode.android.VoiceXML_IVR;

import java.util.StringTokenizer;
import java.util.Vector;

/**
 * String helpers shared by the XML tree, the expression engine, the grammars and the flight list.
 */
public class JUtilities {
	private static final String LOG_TAG = "VoiceXML_IVR";

	/**
	 * Index of what at or after from, or -1.
	 */
	public static int strstr(String s, String what, int from) {
		return s.indexOf(what, from);
	}

	/**
	 * Index of what at or after from, ignoring case, or -1.
	 */
	public static int strstrCase(String s, String what, int from) {
		for(int i = Math.max(from, 0); i + what.length() <= s.length(); i++) {
			if(s.regionMatches(true, i, what, 0, what.length()))
				return i;
		}
		return -1;
	}

	public static String strRstr(String s, String what, String with) {
		return strRstr(s, what, with, 0);
	}

	/**
	 * s with the first occurrence of what at or after from replaced by with, or null when there is
	 * none.
	 */
	public static String strRstr(String s, String what, String with, int from) {
		int start = strstr(s, what, from);
		if(start < 0)
			return null;
		return s.substring(0, start) + with + s.substring(start + what.length());
	}

	public static String Between(String s, String a, String b) {
		return Between(s, a, b, 0);
	}

	/**
	 * The text between the first a at or after from and the next b after it, or null when either
	 * is missing.
	 */
	public static String Between(String s, String a, String b, int from) {
		int start = strstr(s, a, from);
		if(start < 0)
			return null;
		start += a.length();
		int end = strstr(s, b, start);
		if(end < 0)
			return null;
		return s.substring(start, end);
	}

	/**
	 * The first match of marker at or after from, ignoring case, as Parameters(index, length), or
	 * null.
	 */
	public static Parameters detectSpecialDataCase(String s, String marker, int from) {
		return found(strstrCase(s, marker, from), marker);
	}

	public static Parameters detectSpecialData(String s, String marker, int from) {
		return found(strstr(s, marker, from), marker);
	}

	private static Parameters found(int index, String marker) {
		if(index < 0)
			return null;
		return new Parameters("" + index, "" + marker.length());
	}

	public static String ASCIItoXML(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
				.replace("\"", "&quot;").replace("'", "&apos;");
	}

	public static String XMLtoASCII(String s) {
		return s.replace("&lt;", "<").replace("&gt;", ">").replace("&quot;", "\"")
				.replace("&apos;", "'").replace("&amp;", "&");
	}

	public static String RemoveLeadingTrailing(String s) {
		return s.trim();
	}

	public static String RemoveWhiteSpaces(String s) {
		StringBuilder out = new StringBuilder();
		for(int i = 0; i < s.length(); i++) {
			if(!Character.isWhitespace(s.charAt(i)))
				out.append(s.charAt(i));
		}
		return out.toString();
	}

	public static String turnAround(String s) {
		return new StringBuilder(s).reverse().toString();
	}

	public static boolean IsEmpty(String s) {
		return s == null || s.trim().length() == 0;
	}

	public static Vector strtok(String s) {
		return strtok(s, " \t\n\r\f");
	}

	/**
	 * Tokens split on any of the delimiter characters; empty tokens are dropped.
	 */
	public static Vector strtok(String s, String delims) {
		Vector tokens = new Vector();
		StringTokenizer st = new StringTokenizer(s, delims);
		while(st.hasMoreTokens())
			tokens.addElement(st.nextToken());
		return tokens;
	}

	/**
	 * Level 1 is an error, 2 a warning and 3 information. The line also goes to the Log screen.
	 */
	public static void Log(int level, String msg) {
		if(level == 1)
			android.util.Log.e(LOG_TAG, msg);
		else if(level == 2)
			android.util.Log.w(LOG_TAG, msg);
		else
			android.util.Log.i(LOG_TAG, msg);
		Info.LogText += msg + "\n";
	}
}

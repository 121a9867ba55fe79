/*
 * Loads VoiceXML text into `TagXML` trees and checks the result. Tag names are lowercased,
 * comments are dropped, CDATA is kept as a child node, and grammars are attached to fields by
 * mode. External grammar sources are read from app files and from a local HTTP server, with
 * `maxage` deciding whether a second fetch happens. Broken input gives null together with a line
 * in `Info.LogText`.
 */
package geode.android.VoiceXML_IVR;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Test;

public class LoadTest extends AppCase {
	/**
	 * Two rules with root `city`. The same content serves as a file and as an HTTP body.
	 */
	private static final String CITIES = "<grammar root=\"city\"><rule id=\"city\"><one-of><item>boston</item></one-of></rule>"
			+ "<rule id=\"state\"><one-of><item>texas</item></one-of></rule></grammar>";

	@Test
	public void loadsDocumentIntoTreeWithGrammars() {
		TagXML tree = load("""
				<?xml version="1.0" encoding="UTF-8"?>
				<!-- flight status -->
				<VXML version="2.1">
				  <FORM id="f1">
				    <!-- ask for the flight -->
				    <FIELD name="flight">
				      <grammar mode="dtmf" root="d"><rule id="d"><one-of><item>1</item></one-of></rule></grammar>
				      <grammar mode="voice" root="v"><rule id="v"><one-of><item>one</item></one-of></rule></grammar>
				    </FIELD>
				    <field name="code"><grammar src="builtin:dtmf/digits"/></field>
				    <block><script><![CDATA[ if (a < b) x = 1; ]]></script></block>
				  </FORM>
				</VXML>""");
		// The uppercase `VXML` becomes `vxml`. Neither the XML declaration nor the comment becomes
		// the root.
		assertEquals("vxml", tree.tag);
		assertEquals("2.1", TagXML.getTagParameter(tree, "version"));
		TagXML form = (TagXML)tree.children.get(0);
		// Two fields and the block; the comment inside the form is not counted as a child.
		assertEquals(3, form.children.size());
		TagXML field = TagXML.getTagByPath(tree, "vxml|form:id=\"f1\"|field");
		assertEquals("flight", TagXML.getTagParameter(field, "name"));
		assertEquals(1, field.vxml_data.grammarsDTMF.size());
		assertEquals(1, field.vxml_data.grammarsVOICE.size());
		// Speech is enabled because the field has a voice grammar.
		assertTrue(field.vxml_data.speech_enabled);
		TagXML code = (TagXML)form.children.get(1);
		assertEquals(1, code.vxml_data.grammarsDTMF.size());
		// `builtin:dtmf/digits` lands in the DTMF list only, so speech stays off.
		assertFalse(code.vxml_data.speech_enabled);
		// Path is block, then script, then the CDATA node.
		TagXML cdata = (TagXML)((TagXML)((TagXML)form.children.get(2)).children.get(0)).children.get(0);
		assertTrue(cdata.tag.startsWith(".cdata-"));
		// The CDATA text is trimmed, spaces around `=` are removed and `<` is stored as `&lt;`.
		assertEquals("if (a &lt; b) x=1;", cdata.value);
	}

	@Test
	public void externalGrammarsFromFileAndHttp() throws Exception {
		// Mode 0 writes a private app file; a bare `src` name resolves to it.
		OutputStream file = app.openFileOutput("cities.grxml", 0);
		file.write(CITIES.getBytes("UTF-8"));
		file.close();
		// The argument supplies the closing quote of `src`, so further attributes can follow it.
		TagXML fromFile = grammarOf("cities.grxml\"");
		assertEquals(2, fromFile.children.size());
		// The `#state` fragment keeps only that rule and makes it the root.
		TagXML oneRule = grammarOf("cities.grxml#state\"");
		assertEquals(1, oneRule.children.size());
		assertEquals("state", TagXML.getTagParameter(oneRule, "root"));

		AtomicInteger downloads = new AtomicInteger();
		// Port 0 lets the system pick a free port; the handler counts each request.
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", exchange -> {
			downloads.incrementAndGet();
			byte[] body = CITIES.getBytes("UTF-8");
			// Only `/cities` answers 200; every other path gets 404 with the same body.
			exchange.sendResponseHeaders(exchange.getRequestURI().getPath().equals("/cities") ? 200 : 404, body.length);
			exchange.getResponseBody().write(body);
			exchange.close();
		});
		server.start();
		try {
			String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/cities";
			assertEquals(2, grammarOf(url + "\" maxage=\"600\"").children.size());
			// With maxage 600 the second load is served from cache, so the download count stays 1.
			assertEquals(2, grammarOf(url + "\" maxage=\"600\"").children.size());
			assertEquals(1, downloads.get());
			// maxage 0 forces a fresh download, raising the count to 2.
			assertEquals(2, grammarOf(url + "\" maxage=\"0\"").children.size());
			assertEquals(2, downloads.get());
			assertNull(grammarOf(url + "/missing\""));
			assertTrue(Info.LogText.contains("ProcessHTTP: unable to download"));
			// Nothing listens on port 1, so the HTTPS fetch fails and is logged.
			assertNull(grammarOf("https://127.0.0.1:1/cities\""));
			assertTrue(Info.LogText.contains("unable to download https://127.0.0.1:1/cities"));
		} finally {
			server.stop(0);
		}
	}

	@Test
	public void brokenInputGivesNullAndLogLine() throws Exception {
		assertNull(load("just words"));
		assertTrue(Info.LogText.contains("No Root Element found."));
		// Clears the log so that only the two loads below are counted.
		Info.LogText = "";
		assertNull(load("<vxml><form><!-- no end</form></vxml>"));
		assertNull(load("<vxml><form><![CDATA[ no end </form></vxml>"));
		// Splitting on the marker and subtracting 1 counts its occurrences: one log line per
		// unterminated comment or CDATA.
		assertEquals(2, Info.LogText.split("LoadXMLScript").length - 1);
		assertNull(TagXML.cleanXMLText(null, false));

		OutputStream file = app.openFileOutput("broken.grxml", 0);
		file.write("not a grammar".getBytes("UTF-8"));
		file.close();
		// A missing file and a file that is not a grammar both leave the field without a grammar.
		assertNull(grammarOf("missing.grxml\""));
		assertNull(grammarOf("broken.grxml\""));
	}

	/**
	 * Loads a field whose grammar has the given src (with the rest of its attributes), and gives
	 * the grammar that the field gathered, or null.
	 */
	private static TagXML grammarOf(String srcAndAttributes) {
		TagXML tree = load("<vxml><form><field name=\"city\"><grammar src=\"" + srcAndAttributes
				+ "/></field></form></vxml>");
		assertNotNull(tree);
		TagXML field = TagXML.getTagByPath(tree, "vxml|form|field");
		// A grammar without a mode is stored in the voice list, so an empty list means the `src`
		// failed to load.
		if(field.vxml_data.grammarsVOICE.isEmpty())
			return null;
		return ((FIA_Grammar)field.vxml_data.grammarsVOICE.get(0)).grammar;
	}
}

/*
 * Checks XMLDiff's comparison of XML from strings, parsed DOM documents and single nodes, and the
 * output of its command-line entry point. Helpers wrap strings as InputSource objects, parse them
 * into Documents with the Xerces DOMParser, and run main with System.out sent to a buffer so the
 * printed result can be asserted. The cases expect layout whitespace, attribute order, attribute
 * prefixes bound to one namespace and comment text to be ignored.
 */
package com.selnoto.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.io.StringReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.apache.xerces.dom.DocumentImpl;
import org.apache.xerces.parsers.DOMParser;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.w3c.dom.Document;
import org.xml.sax.InputSource;

public class XMLDiffTest {

	/**
	 * Gives each test a fresh directory for its input files, removed after the test.
	 */
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	private static InputSource source(String xml) {
		return new InputSource(new StringReader(xml));
	}

	private static boolean same(String xml1, String xml2) {
		return XMLDiff.compareInputSource(source(xml1), source(xml2));
	}

	private static Document parse(String xml) throws Exception {
		DOMParser parser = new DOMParser();
		parser.parse(source(xml));
		return parser.getDocument();
	}

	private static String runMain(String... args) {
		PrintStream out = System.out;
		ByteArrayOutputStream buffer = new ByteArrayOutputStream();
		// Autoflush makes each println reach the buffer before it is read.
		System.setOut(new PrintStream(buffer, true));
		try {
			XMLDiff.main(args);
		} finally {
			// Restoring in finally keeps later tests printing to the real console even if main
			// throws.
			System.setOut(out);
		}
		// Trimming drops the trailing line break so exact matches such as "done: true" work.
		return buffer.toString().trim();
	}

	@Test
	public void mainPrintsResultForTwoFiles() throws Exception {
		File a = folder.newFile("a.xml");
		File b = folder.newFile("b.xml");
		Files.write(a.toPath(), "<r x=\"1\" y=\"2\">\n  <c>text</c>\n</r>".getBytes(StandardCharsets.UTF_8));
		Files.write(b.toPath(), "<r y=\"2\" x=\"1\"><c>text</c></r>".getBytes(StandardCharsets.UTF_8));
		assertEquals("done: true", runMain(a.getPath(), b.getPath()));

		// none.xml is never created, so main is expected to report an io error and still finish
		// with "done: false".
		String missing = runMain(a.getPath(), new File(folder.getRoot(), "none.xml").getPath());
		assertTrue(missing, missing.startsWith("io error"));
		assertTrue(missing, missing.endsWith("done: false"));
	}

	@Test
	public void sourcesEqualButForLayoutAndAttributeOrder() {
		// Tabs, line breaks and the double space in "one  two\nthree" must compare equal to single
		// spaces, so runs of whitespace are treated as one.
		assertTrue(same("<r a=\"1\" b=\"2\">\n\t<c>one  two\nthree</c>\n</r>",
				"<r b=\"2\" a=\"1\"><c>one two three</c></r>"));
		String ns = "<r xmlns:p=\"urn:u\" xmlns:q=\"urn:u\"><c ";
		assertTrue("attribute prefix", same(ns + "p:x=\"1\"/></r>", ns + "q:x=\"1\"/></r>"));
	}

	@Test
	public void sourcesThatDiffer() {
		String base = "<r a=\"1\"><c>one two</c></r>";
		assertFalse("text", same(base, "<r a=\"1\"><c>one three</c></r>"));
		assertFalse("extra child", same(base, "<r a=\"1\"><c>one two</c><d/></r>"));
		assertFalse("extra attribute", same(base, "<r a=\"1\" b=\"2\"><c>one two</c></r>"));
		assertFalse("other attribute", same(base, "<r b=\"1\"><c>one two</c></r>"));
		assertFalse("attribute value", same(base, "<r a=\"2\"><c>one two</c></r>"));
		assertFalse("element name", same(base, "<r a=\"1\"><e>one two</e></r>"));
		// The unclosed c element must produce false rather than an exception escaping the
		// comparison.
		assertFalse("malformed", same(base, "<r a=\"1\"><c>one two</r>"));
	}

	@Test
	public void documentsWithCommentsCdataAndEntities() throws Exception {
		assertTrue("comments", XMLDiff.compareDocuments(parse("<r><!-- a --></r>"), parse("<r><!-- b --></r>")));
		assertTrue("cdata", XMLDiff.compareDocuments(parse("<r><![CDATA[<x>]]></r>"), parse("<r><![CDATA[<x>]]></r>")));
		assertFalse("cdata", XMLDiff.compareDocuments(parse("<r><![CDATA[<x>]]></r>"), parse("<r><![CDATA[<y>]]></r>")));

		// Both entities expand to "one", so the "entity name" case can only fail if references are
		// compared by name as well as by text.
		String dtd = "<!DOCTYPE r [<!ENTITY e \"one\"><!ENTITY f \"one\">]>";
		Document entity = parse(dtd + "<r>&e;</r>");
		assertTrue("entity", XMLDiff.compareNodes(entity.getDocumentElement(), parse(dtd + "<r>&e;</r>").getDocumentElement()));
		assertFalse("entity name", XMLDiff.compareNodes(entity.getDocumentElement(), parse(dtd + "<r>&f;</r>").getDocumentElement()));
		assertFalse("entity text", XMLDiff.compareNodes(entity.getDocumentElement(), parse("<!DOCTYPE r [<!ENTITY e \"two\">]><r>&e;</r>").getDocumentElement()));

		// An empty DocumentImpl has no document element, which must compare unequal to one that
		// has a root.
		assertFalse("no root", XMLDiff.compareDocuments(parse("<r/>"), new DocumentImpl()));
	}
}

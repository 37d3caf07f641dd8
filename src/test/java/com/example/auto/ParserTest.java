/*
 * Plain unit tests, without a Robolectric runner, of two string helpers: Parser.parse, which pulls
 * the text of the return element out of a SOAP reply, and ImageUtil.splitPath.
 */
package com.example.auto;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.example.auto.util.ImageUtil;
import com.example.auto.util.Parser;

import org.junit.Test;

public class ParserTest {

	@Test
	public void parseTakesTheReturnElementAndUndoesEntities() {
		String xml = "<?xml version='1.0' encoding='utf-8'?><ns:AtloginResponse xmlns:ns=\"http://ws.apache.org/axis2\">"
				+ "<ns:return>{&quot;result&quot;:&quot;a&amp;lt;b &lt;&gt; &#20013;&#x6587;&quot;}</ns:return></ns:AtloginResponse>";
		// Entities are decoded only once, so &amp;lt; becomes &lt; and not <. Both decimal and hex
		// character references are decoded.
		assertEquals("{\"result\":\"a&lt;b <> 中文\"}", Parser.parse(xml));
		assertEquals("[]", Parser.parse("<return>[]</return>"));
		// A reply with no return element gives null.
		assertNull(Parser.parse("<html>502</html>"));
	}

	@Test
	public void splitPathSeparatesTheExtension() {
		assertArrayEquals(new String[] { "/sd/auto/Img/tempimg1", "jpg" }, ImageUtil.splitPath("/sd/auto/Img/tempimg1.jpg"));
		// Only a dot in the file name itself counts: the dot in a directory name is ignored, and
		// with no extension the second part is "".
		assertArrayEquals(new String[] { "/sd/a.b/photo", "" }, ImageUtil.splitPath("/sd/a.b/photo"));
		// The split is at the last dot, so x.tar.gz gives x.tar and gz.
		assertArrayEquals(new String[] { "/sd/x.tar", "gz" }, ImageUtil.splitPath("/sd/x.tar.gz"));
	}
}

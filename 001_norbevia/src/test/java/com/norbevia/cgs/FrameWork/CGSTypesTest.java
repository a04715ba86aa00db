/*
 * Decodes the brace-delimited text forms that CGSTypes reads into box, size, fill effect, map
 * alias and string values. The first field of a fill effect chooses how the remaining fields are
 * read.
 */
package com.norbevia.cgs.FrameWork;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Color;

import org.junit.jupiter.api.Test;

class CGSTypesTest {

	@Test
	void decodesBoxAndSize() {
		// Box fields are read in the order left, top, right, bottom, and size fields as width,
		// height.
		CGSTypeBox box = CGSTypes.boxDecode("{1,2,30,40}");
		assertEquals(1, box.left);
		assertEquals(2, box.top);
		assertEquals(30, box.right);
		assertEquals(40, box.bottom);
		CGSTypeSize size = CGSTypes.sizeDecode("{640,480}");
		assertEquals(640, size.width);
		assertEquals(480, size.height);
	}

	@Test
	void decodesFillEffectsByType() {
		// Fill type 2 is a gradient followed by a direction and the from and to colours, so
		// #000000 gives BLACK and #FFFFFF gives WHITE.
		CGSTypeFillEffect gradient = CGSTypes.fillEffectDecode("{2,1,#000000,#FFFFFF}");
		assertEquals(2, gradient.fillType);
		assertEquals(1, gradient.gradientDirection);
		assertEquals(Color.BLACK, gradient.gradientFromColor);
		assertEquals(Color.WHITE, gradient.gradientToColor);

		// Fill type 1 has a single colour; #FF8000 gives red 255, green 128, blue 0.
		CGSTypeFillEffect solid = CGSTypes.fillEffectDecode("{1,#FF8000}");
		assertEquals(new Color(255, 128, 0), solid.solidColor);

		// Fill type 3 is followed by the pattern type 4, two colours with the second one, #FFFFFF,
		// read as the fore colour, and a flag where 1 reads as transparent.
		CGSTypeFillEffect pattern = CGSTypes.fillEffectDecode("{3,4,#000000,#FFFFFF,1}");
		assertEquals(4, pattern.patternType);
		assertEquals(Color.WHITE, pattern.patternForeColor);
		assertTrue(pattern.patternTransparent);
	}

	@Test
	void decodesMapAliasAndEscapedStrings() {
		// The alias input has no opening brace but ends with one; its three quoted fields are read
		// as locale, feature name and alias.
		CGSTypeMapAlias alias = CGSTypes.aliasDecode("\"en\",\"CA\",\"Canada\"}");
		assertEquals("en", alias.locale);
		assertEquals("CA", alias.featureName);
		assertEquals("Canada", alias.alias);
		// A backslash-escaped quote inside a quoted string decodes to a plain quote, so "a\"b"
		// becomes a"b.
		assertEquals("a\"b", CGSTypes.stringDecode("\"a\\\"b\""));
	}
}

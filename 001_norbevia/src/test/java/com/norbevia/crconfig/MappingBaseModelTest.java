/*
 * Builds an emTableModel on the productLocaleMap of a small locale document with two entries, and
 * edits it the way the dialog would. The first test shows a new row failing validation, first for
 * an empty key and then for a key that repeats an existing one. The second test shows save
 * replacing the map's entries with the rows, in table order.
 */
package com.norbevia.crconfig;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ResourceBundle;

import org.dom4j.DocumentHelper;
import org.dom4j.Element;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The rules a table of the global configuration dialog keeps before OK writes it into the locale
 * document: every row needs a key and a value, and a key may appear once.
 */
class MappingBaseModelTest {

	@BeforeAll
	static void bundle() {
		CnfgResource.setResourceBundle(ResourceBundle.getBundle("cogconfig"));
	}

	private static Element localeRoot() throws Exception {
		return DocumentHelper.parseText("<localeConfiguration><map name=\"productLocaleMap\">"
			+ "<entry key=\"en-*\">en</entry><entry key=\"fr-*\">fr</entry></map></localeConfiguration>").getRootElement();
	}

	@Test
	void rowsWithoutKeyOrWithARepeatedKeyAreRefused() throws Exception {
		// The rows are read from the map whose name attribute matches, and both entries are valid
		// at the start.
		MappingBaseModel.emTableModel table = new MappingBaseModel.emTableModel(localeRoot(), "productLocaleMap", "Product Locale Mappings");
		assertTrue(table.isValid());

		int row = table.addEmpty();
		table.setValueAt("de-*", row, table.COL_VALUE);
		assertFalse(table.isValid());
		assertEquals(row, table.getLastErrorRow());
		assertEquals(Boolean.FALSE, table.getValueAt(row, table.COL_CUSTOM));
		// A row that has only a value is refused. The last error row points at it, and its custom
		// column reads false.
		assertEquals("The key is empty.", table.getErrorMessage(row));

		// The key is compared without its surrounding spaces, so " fr-* " clashes with the
		// existing fr-*, and the message shows the key trimmed.
		table.setValueAt(" fr-* ", row, table.COL_KEY);
		assertFalse(table.isValid());
		assertEquals("The key fr-* appears more than once.", table.getErrorMessage(row));
	}

	@Test
	void saveReplacesTheEntriesOfTheMapByTheRows() throws Exception {
		Element root = localeRoot();
		MappingBaseModel.emTableModel table = new MappingBaseModel.emTableModel(root, "productLocaleMap", "Product Locale Mappings");
		table.setValueAt(Boolean.TRUE, 0, table.COL_SELECT);
		assertTrue(table.isSelected());
		assertTrue(table.removeSelected());
		int row = table.addEmpty();
		table.setValueAt("de-*", row, table.COL_KEY);
		table.setValueAt("de", row, table.COL_VALUE);

		table.save(root);
		// en-* was removed, fr-* kept its place, and the added de-* row comes after it.
		assertEquals("<map name=\"productLocaleMap\"><entry key=\"fr-*\">fr</entry><entry key=\"de-*\">de</entry></map>",
			root.element("map").asXML());
	}
}

/*
 * Checks how Xml turns XML into a Swing tree. Each element node carries an HTML label with its
 * name in bold and its attributes as blue name="value" pairs. Text becomes a StringBuffer leaf
 * with its entities decoded, and unbalanced input throws.
 */
package com.norbevia.logcon.ps.visual;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import javax.swing.tree.DefaultMutableTreeNode;

import org.junit.jupiter.api.Test;

/** The XML viewer's tree: elements with their attributes, text as StringBuffer leaves. */
class XmlTest {

    @Test
    void buildsTheTreeOfAFile() throws Exception {
        // Relies on mdds_config.xml being present under the configuration folder.
        DefaultMutableTreeNode oTop = new Xml().parseFile("../configuration/mdds_config.xml");
        assertEquals("<html><b>mdds_config</b></html>", oTop.getUserObject());
        assertEquals("<html><b>logCommands</b> <font color=\"blue\">value</font>=\"false\"</html>",
            ((DefaultMutableTreeNode) oTop.getChildAt(0)).getUserObject());
    }

    @Test
    void textBecomesAStringBufferLeafAndBadXmlThrows() throws Exception {
        DefaultMutableTreeNode oTop = new Xml().parseString("<a><b>x &lt; y</b></a>");
        Object oText = ((DefaultMutableTreeNode) oTop.getChildAt(0).getChildAt(0)).getUserObject();
        assertTrue(oText instanceof StringBuffer);
        assertEquals("x < y", oText.toString());
        // An unclosed element must raise an exception rather than yield a partial tree.
        assertThrows(Exception.class, () -> new Xml().parseString("<a>"));
    }
}

/*
 * Stand-in for the Windows look-and-feel combo box delegate of the Windows JDK
 * (com.sun.java.swing.plaf.windows.WindowsComboBoxUI), which other platforms and
 * `javac --release 8` do not provide. It is the plain Basic delegate with the popup
 * class the Windows one declares, so code written against it builds and runs anywhere.
 */
package com.sun.java.swing.plaf.windows;

import javax.swing.JComboBox;
import javax.swing.plaf.basic.BasicComboBoxUI;
import javax.swing.plaf.basic.BasicComboPopup;

public class WindowsComboBoxUI extends BasicComboBoxUI
{
    public WindowsComboBoxUI()
    {
        super();
    }

    protected class WindowsComboPopup extends BasicComboPopup
    {
        public WindowsComboPopup(JComboBox cBox)
        {
            super(cBox);
        }
    }
}

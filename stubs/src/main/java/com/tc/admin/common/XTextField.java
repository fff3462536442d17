// Stand-in for the host console's text field.
package com.tc.admin.common;

import javax.swing.JTextField;

public class XTextField extends JTextField {
}

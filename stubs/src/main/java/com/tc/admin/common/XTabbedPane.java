// Stand-in for the host console's tabbed pane.
package com.tc.admin.common;

import javax.swing.JTabbedPane;

public class XTabbedPane extends JTabbedPane {
}

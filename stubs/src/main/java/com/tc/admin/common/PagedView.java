// Stand-in for the host console's paged view: one page shown at a time, pages keyed by name.
package com.tc.admin.common;

import java.awt.CardLayout;

import javax.swing.JComponent;
import javax.swing.JPanel;

public class PagedView extends JPanel {

  private final CardLayout cards = new CardLayout();

  public PagedView() {
    setLayout(cards);
  }

  public void addPage(JComponent page) {
    add(page, page.getName());
  }

  public void setPage(String name) {
    if (name != null) cards.show(this, name);
  }
}

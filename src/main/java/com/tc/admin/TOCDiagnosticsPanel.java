/*
 * Groups the cluster diagnostics into three tabs: distributed GC statistics above a live object
 * count graph in a split pane, operator events, and cluster thread dumps. The panel passes itself
 * to ClusterThreadDumpsPanel as the ClusterThreadDumpProvider. That panel calls back into
 * takeThreadDump or takeClusterDump, which wrap the cluster model's per-node futures in a
 * ClusterThreadDumpEntry. tearDown tears down the superclass first and then drops every field
 * under the panel's lock.
 */
package com.tc.admin;

import com.tc.admin.common.ApplicationContext;
import com.tc.admin.common.XContainer;
import com.tc.admin.common.XSplitPane;
import com.tc.admin.common.XTabbedPane;
import com.tc.admin.dso.GCStatsPanel;
import com.tc.admin.model.IClusterModel;
import com.tc.admin.model.IClusterNode;

import java.awt.BorderLayout;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.Future;

import javax.swing.JComponent;
import javax.swing.JSplitPane;

public class TOCDiagnosticsPanel extends XContainer implements ClusterThreadDumpProvider {
  private ApplicationContext            appContext;
  private IClusterModel                 clusterModel;
  private XTabbedPane                   tabbedPane;
  private ClusterThreadDumpsPanel       threadDumpsPanel;
  private GCStatsPanel                  gcStatsPanel;
  private LiveObjectCountGraphPanel     liveObjectCountPanel;

  public TOCDiagnosticsPanel(final ApplicationContext theAppContext, final IClusterModel theClusterModel) {
    super(new BorderLayout());

    appContext   = theAppContext;
    clusterModel = theClusterModel;

    add(tabbedPane = new XTabbedPane());

    tabbedPane.addTab("Distributed GC", createGCStatsPanel());
    tabbedPane.addTab("Operator Events", new TOCOperatorEventsPanel(appContext, clusterModel));
    tabbedPane.addTab("Thread Dump", threadDumpsPanel = new ClusterThreadDumpsPanel(appContext, this));
  }

  /**
   * Keeps the GC panel in a field so getGCStatsPanel can return it after construction.
   */
  JComponent createGCStatsPanel() {
    gcStatsPanel = new GCStatsPanel(appContext, clusterModel) {
      protected String getHelpButtonTarget() {
        // The help target is the formatted guide URL for this kit plus the anchor of the
        // distributed GC section.
        return TOCDiagnosticsPanel.this.appContext.format("toc.guide.url", getKitID()) + "#TerracottaOperationsCenter-DistributedGarbageCollection";
      }
    };
    liveObjectCountPanel = new LiveObjectCountGraphPanel(appContext, clusterModel);

    XSplitPane splitter = new XSplitPane(JSplitPane.VERTICAL_SPLIT, gcStatsPanel, liveObjectCountPanel);
    // The GC statistics get three quarters of the height by default; the preferences node lets a
    // divider position the user has chosen be restored.
    splitter.setDefaultDividerLocation(0.75);
    splitter.setPreferences(appContext.getPrefs().node("OpsClient/DiagnosticsPanel"));
    
    return splitter;
  }

  ClusterThreadDumpsPanel getClusterThreadDumpsPanel() {
    return threadDumpsPanel;
  }

  GCStatsPanel getGCStatsPanel() {
    return gcStatsPanel;
  }

  /**
   * Each node's future is passed to the entry unresolved and keyed by the node's toString, so this
   * method does not wait for the dumps itself.
   */
  public ClusterThreadDumpEntry takeThreadDump() {
    ClusterThreadDumpEntry tde = new ClusterThreadDumpEntry(appContext);
    Map<IClusterNode, Future<String>> map = clusterModel.takeThreadDump();
    Iterator<Map.Entry<IClusterNode, Future<String>>> iter = map.entrySet().iterator();

    while(iter.hasNext()) {
      Map.Entry<IClusterNode, Future<String>> entry = iter.next();
      tde.add(entry.getKey().toString(), entry.getValue());
    }
    return tde;
  }

  /**
   * Built the same way as takeThreadDump, but from the cluster model's cluster dump.
   */
  public ClusterThreadDumpEntry takeClusterDump() {
    ClusterThreadDumpEntry tde = new ClusterThreadDumpEntry(appContext);
    Map<IClusterNode, Future<String>> map = clusterModel.takeClusterDump();
    Iterator<Map.Entry<IClusterNode, Future<String>>> iter = map.entrySet().iterator();

    while(iter.hasNext()) {
      Map.Entry<IClusterNode, Future<String>> entry = iter.next();
      tde.add(entry.getKey().toString(), entry.getValue());
    }
    return tde;
  }

  public void tearDown() {
    super.tearDown();
    synchronized(this) {
      appContext           = null;
      clusterModel         = null;
      tabbedPane           = null;
      threadDumpsPanel     = null;
      gcStatsPanel         = null;
      liveObjectCountPanel = null;
    }
  }
}

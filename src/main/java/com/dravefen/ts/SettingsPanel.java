/*
 * Supplies Swing panels that wrap a scrollable settings table for one application id, caching one
 * panel per terminal model and id pair, plus a lazily made shared blank panel of fixed preferred
 * size.
 */
package com.dravefen.ts;

import com.dravefen.ts.propgrid.XmlSettingsModel;
import com.dravefen.ts.propgrid.XmlSettingsTable;
import com.dravefen.util.ActivityLog;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.util.HashMap;
import java.util.Map;

import javax.swing.JPanel;
import javax.swing.JScrollPane;

public class SettingsPanel extends JPanel {

    private final static ActivityLog logger = ActivityLog.getLogger(SettingsPanel.class);

    /**
     * Lives for the whole process and is never emptied, so every panel once created stays cached.
     */
    private static Map<String, SettingsPanel> panelCache = new HashMap<String, SettingsPanel>();
    private static JPanel disconnectedPanel = null;
    
    private JScrollPane scrollPane;

    public SettingsPanel(long aid) {
        super(new BorderLayout());
        this.scrollPane = new JScrollPane(new XmlSettingsTable(new XmlSettingsModel(aid)));
        add(scrollPane, BorderLayout.CENTER);
    }    
    
    /**
     * Keys combine model and id, so model "X" with aid 42 gives "X_42"; a later call with the same
     * pair returns the same panel and table rather than a fresh one.
     */
    public static SettingsPanel getPanelForApplication(String terminalModel, long aid) {
        String panelKey = terminalModel + "_" + aid;
        
        if(!panelCache.containsKey(panelKey)) {
            panelCache.put(panelKey, new SettingsPanel(aid));
        }
        
        return panelCache.get(panelKey);  
    }
    
    public static JPanel getDisconnectedPanel() {
        // Created on first request and then shared, with a preferred size of 500 by 100 pixels.
        if(disconnectedPanel == null) {
            disconnectedPanel = new JPanel();
            disconnectedPanel.setPreferredSize(new Dimension(500, 100));
        }
        return disconnectedPanel;
    }
    
}

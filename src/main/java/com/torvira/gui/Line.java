/*
 * Horizontal rule panel: a 1-pixel bar that GridBagLayout stretches across the full width. The
 * text constructor puts a 10-pixel lead segment, 4-pixel gaps and a caption label before the bar,
 * making a captioned separator. Colours come from UIManager keys.
 */
package com.torvira.gui;

import java.awt.Color;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;

import javax.swing.Box;
import javax.swing.JPanel;
import javax.swing.UIManager;

public class Line extends JPanel
{
    JPanel theLine = new LineBar(this);
	
    JPanel frontLine = new LineFront(this);
    
    GVLabel title = new GVLabel();

	public Line()
    {
        // Uses the look-and-feel line colour when no colour is given.
        this((Color) UIManager.get("StereoMerger.line.foreground"));
    }

	public Line(Color c)
    {
        super();
        setOpaque(false);
        theLine.setBackground(c);

        setLayout(new GridBagLayout());

        GridBagConstraints cs = new GridBagConstraints();

        cs.weightx   = 1;
        cs.fill      = GridBagConstraints.HORIZONTAL;
        cs.gridwidth = 0;    // remainder;
        add(theLine, cs);
    }
    
    public Line(String text)
    {
        super();
        setOpaque(false);
        theLine.setBackground((Color) UIManager.get("StereoMerger.line.foreground"));
        frontLine.setBackground((Color) UIManager.get("StereoMerger.line.foreground"));
        title.setForeground((Color) UIManager.get("StereoMerger.line.renameField.foreground"));

        setLayout(new GridBagLayout());
        title.setText(text);
        
        
        GridBagConstraints cs = new GridBagConstraints();
        // One constraints object is reused; GridBagLayout copies it on each add, so later changes
        // only affect the bar. The lead segment, gaps and caption keep their natural width. Only
        // the bar, added last with weightx 1, takes up the extra width.
        add(frontLine, cs);
        add(Box.createHorizontalStrut(4), cs);
        add(title, cs);
        add(Box.createHorizontalStrut(4), cs);
        
        cs.weightx   = 1;
        cs.fill      = GridBagConstraints.HORIZONTAL;
        cs.gridwidth = 0;    // remainder;
        add(theLine, cs);
    }
}

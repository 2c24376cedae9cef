/*
 * Menu entry tied to a File that can also be activated like a plain item. Pressing it hides its
 * parent container and calls the supplied action listener directly, with the entry as the event
 * source. Listeners get the file back through getFile.
 */
package com.torvira.gui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.io.File;

import javax.swing.JMenu;

class ParentItem extends JMenu implements MouseListener
{
	public File file;
	
	ActionListener actionListener = null;
	
    public ParentItem(String string, File file, MouseListener mouseListener, ActionListener actionListener)
    {
        super(string);

        this.file = file;
        this.addMouseListener(mouseListener);
        this.addActionListener(actionListener);
        this.addMouseListener(this);
        this.actionListener = actionListener; 
    }
	
	public File getFile()
	{
		return file;
	}

	public void mouseClicked(MouseEvent mouseEvent)
	{
	}

	// Pressing the menu itself hides its parent and fires the action.
	public void mousePressed(MouseEvent mouseEvent)
	{
	    this.getParent().setVisible(false);
	    // Event id 0 and an empty command; the listener has to tell entries apart by the event
	    // source.
	    actionListener.actionPerformed(new ActionEvent(this, 0, ""));
	}

	public void mouseReleased(MouseEvent mouseEvent)
	{
	}

	public void mouseEntered(MouseEvent mouseEvent)
	{
	}
	
	public void mouseExited(MouseEvent mouseEvent)
	{
	}
}

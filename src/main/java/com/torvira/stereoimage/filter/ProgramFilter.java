/*
 * Runs a user-written script against the image each time the filter is applied and shows any error
 * below the script text. The script lives in textArea, which is saved and restored as the program
 * property. The edit button opens a larger editor dialog seeded with the current text. Each
 * keystroke there is passed to updateText, whose listener copies the editor's text back into
 * textArea.
 */
package com.torvira.stereoimage.filter;

import com.torvira.gui.GVButton;
import com.torvira.gui.GVCleanDialog;
import com.torvira.gui.GVPanel;
import com.torvira.gui.GVTextArea;
import com.torvira.stereoimage.StereoImage;
import com.torvira.stereoimage.StereoTypeEnum;
import com.torvira.stereomerger.lang.Lang;
import com.torvira.stereomerger.main.Security;
import com.torvira.stereomerger.script.ScriptException;
import com.torvira.stereomerger.util.SMScript;
import com.torvira.util.DelayedEvent;
import com.torvira.util.DelayedEventListener;
import com.torvira.util.DelayedInvokation;
import com.torvira.util.Logger;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;

public class ProgramFilter extends BaseFilter
{

	final GVTextArea textArea = new GVTextArea();
	/**
	 * Read-only area for error messages; each run of applyFilterTo clears it and sets whether it
	 * is visible.
	 */
	GVTextArea errorText = new GVTextArea();
	GVButton editButton = new GVButton(Lang.get("Edit"));

	ActionListener editListener = new ActionListener()
	{
		public void actionPerformed(ActionEvent e)
		{
			// The dialog's close button also reports to this listener, but only the edit button is
			// acted on.
			if(e.getSource().equals(editButton))
			{
				openEditDialog();
			}
		}
	};

	// copies the editor's text back into the filter's text area
	DelayedEventListener delayListener = new DelayedEventListener()
	{
		public void delayedEvent(DelayedEvent e)
		{
			// The data is the editor passed to invokeLater; if the data is null, the script is
			// left unchanged.
			if(e.getData()!=null)
			{
				textArea.setText(((GVTextArea)e.getData()).getText());
			}
		}
	};
	/**
	 * Each keystroke hands the editor to this invocation, created with a delay value of 1000, and
	 * its listener then copies the text.
	 */
	DelayedInvokation updateText = new DelayedInvokation(delayListener, 1000);

	public ProgramFilter()
	{
		autoPos = false;

		editButton.addActionListener(editListener);
		textArea.setPreferredSize(new Dimension(320, 160));
		errorText.setPreferredSize(new Dimension(320, 80));
		generatePanel();

		GridBagConstraints gridbag = new GridBagConstraints();
		gridbag.fill = GridBagConstraints.HORIZONTAL;
		gridbag.weightx = 1;
		gridbag.gridwidth = GridBagConstraints.REMAINDER;

		// Both text areas fill the whole row and stretch horizontally; the button then sits alone
		// at the right edge.
		innerPanel.add(textArea, gridbag);
		innerPanel.add(errorText, gridbag);

		gridbag.fill = GridBagConstraints.NONE;
		gridbag.anchor = GridBagConstraints.EAST;

		innerPanel.add(editButton, gridbag);

		glue.setVisible(false);
		errorText.setEditable(false);
		textArea.setTabsize(2);
		errorText.setTabsize(2);
		// The error area stays hidden until a run fails.
		errorText.setVisible(false);
		textArea.setCaretPosition(0);
	}
	
	public void openEditDialog()
	{
		GVButton close = new GVButton("Close");
		close.addActionListener(editListener);
		GVPanel panel = new GVPanel();
		panel.setGradientBackground(true);
		final GVTextArea editor = new GVTextArea();
		editor.addKeyListener(new KeyListener(){
			// Only keyTyped schedules the copy, so keys that type nothing, such as the arrow keys,
			// do not.
			public void keyTyped(KeyEvent e)
			{
				updateText.invokeLater(editor);
			}
			public void keyPressed(KeyEvent e)
			{}
			public void keyReleased(KeyEvent e)
			{}
		});
		editor.setTabsize(2);
		GridBagConstraints gridbag = new GridBagConstraints();
		gridbag.fill = GridBagConstraints.BOTH;
		gridbag.weightx = 1;
		gridbag.weighty = 1;
		gridbag.gridwidth = GridBagConstraints.REMAINDER;
		gridbag.insets = new Insets(2, 2, 2, 2);
		
		panel.add(editor, gridbag);
	
		gridbag.fill = GridBagConstraints.NONE;
		gridbag.weightx = 0;
		gridbag.weighty = 0;
		gridbag.anchor = GridBagConstraints.EAST;
		
		// When Security.isOsX() is true, the close button gets a wider right inset.
		if (Security.isOsX())
		{
			gridbag.insets.right = 20;
		}
		
		panel.add(close, gridbag);
		
		GVCleanDialog dialog = new GVCleanDialog(panel, "Program editor", new GVButton[]{close});
		
		// The editor starts with the current script before the dialog is shown.
		editor.setText(textArea.getText());
		dialog.showDialog("ProgramEditor", false);
		dialog.storePosition("ProgramEditor");
	}

	public void tasteImage(StereoImage image)
	{
		// not needed here
	}

	public String shortName()
	{
		return Lang.get("Program")+" Beta";
	}

	public String longName()
	{
		return Lang.get("Program")+" Beta";
	}

	public void applyFilterTo(StereoImage img)
	{
		Logger log = new Logger("Program");
		SMScript scripter = new SMScript(img);
		boolean error = false;
		// Clearing old errors first means a successful run leaves the area empty.
		errorText.setText("");
		try
		{
			scripter.load(textArea.getText());
			scripter.run();
		}
		catch(ScriptException e)
		{
			e.printStackTrace();
			// Splits on CR LF, CR or LF, trims each line and rejoins the lines with newlines: a
			// message "a " CR LF "  b" becomes "a", newline, "b", newline.
			String[] lines = e.getLocalizedMessage().split("\r\n|\r|\n");
			
			String errorMessage = "";
			for(int i=0; i<lines.length; i++)
			{
				errorMessage+=lines[i].trim()+"\n";
			}

			errorText.setText(errorMessage);
			errorText.setCaretPosition(0);
			error = true;
		}
		catch(Exception e)
		{
			// Other failures are printed and shown in the error area as well.
			e.printStackTrace();
			errorText.setText(e.toString());
			errorText.setCaretPosition(0);
			error = true;
		}
		// The error area is shown only after a failure; revalidate lays out the panel again around
		// it.
		errorText.setVisible(error);
		revalidate();
		log.endLog();
	}

	public StereoTypeEnum getResultStereoType()
	{
		return null;
	}
	
	boolean dualSided()
	{
		return false;
	}
	
	public boolean canHandle(StereoTypeEnum ste)
	{
		return true;
	}

	public void controllerChanged(Object gfe)
	{
	}

	void storeProperties()
	{
		setProperty("program", textArea.getText());
	}

	void loadProperties()
	{
		textArea.setText(getPropertyString("program"));
		// The caret returns to the start so that the top of the loaded script is shown.
		textArea.setCaretPosition(0);
	}

	public FilterTypeEnum getFilterType()
	{
		return FilterTypeEnum.SPECIAL;
	}
	public PositionEnum getPosition()
	{
		return PositionEnum.MIDDLE;
	}

	
}

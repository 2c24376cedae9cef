/*
 * Copies a list of files into a destination folder on a low-priority background thread, showing a
 * progress bar and then a summary of how many were copied. Each file goes through copyFile, which
 * creates missing folders, picks a free _2, _3 name unless overwriting, copies through NIO
 * channels and keeps the source's modification time. On an IOException copyFile shows a dialog.
 * Its answer cancels the whole run by throwing SMCanceledException, skips the file, or retries it
 * recursively.
 */
package com.torvira.util;

import com.torvira.exceptions.SMCanceledException;
import com.torvira.gui.GVButton;
import com.torvira.gui.GVCleanDialog;
import com.torvira.gui.GVInfoDialog;
import com.torvira.gui.GVLabel;
import com.torvira.gui.GVPanel;
import com.torvira.gui.GVProgressBar;
import com.torvira.io.UniFile;
import com.torvira.stereomerger.gui.Images;
import com.torvira.stereomerger.lang.Lang;

import java.awt.GridBagConstraints;
import java.awt.Insets;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;
import java.util.ArrayList;

import javax.swing.Box;

public class FileCopy
{
	/**
	 * When false, only the part of the name after the last backslash is kept, so folders are
	 * flattened into dest.
	 */
	boolean keepStructure = true;
	boolean overWrite = false;
	/**
	 * When true, each file goes into a subfolder of dest named by the file's extension.
	 */
	boolean extensionSeparation = false;
	/**
	 * Compared with the value returned by showDialog; any other value, such as 0, lets copyFile
	 * return normally, which skips the file.
	 */
	private static int cancelButton = 1;
	private static int retryButton = 2; // try again

	public FileCopy()
	{
	}

	public FileCopy(boolean keepStructure, boolean overwrite, boolean extensionSeparation)
	{
		this.keepStructure = keepStructure;
		this.overWrite = overwrite;
		this.extensionSeparation = extensionSeparation;
	}

	public void copyFiles(final ArrayList list, final String dest)
	{
		Thread thread = new Thread()
		{
		    public void run()
		    {
		        GVProgressBar gvpb = new GVProgressBar(Lang.get("Copyingfiles") + "...", list.size());
		        gvpb.show();
				int count = 0;
				boolean error = false;
				try
				{
					for (int i = 0; i < list.size(); i++)
					{
						UniFile from = (UniFile) list.get(i); // Source
						String fromName = from.getAbsolutePath();
	
						String toName = from.getName(); // What to use as image name
						int index = toName.lastIndexOf("\\");
						if (!keepStructure && index != -1)
							toName = toName.substring(index + 1);
	
						String to = null;
						// For example, dest C:\out and a file with extension jpg named a.jpg give
						// C:\out\jpg\a.jpg, with separators inserted.
						if (extensionSeparation)
							to = dest + File.separator + from.getExtention() + File.separator + toName;
						else
							to = dest + toName;
						gvpb.increase();
						gvpb.setInfoText(Lang.get("Copying") + " " + from.getName());
	
						copyFile(fromName, to, overWrite);
						// count grows only after copyFile returns, so a file that throws is not
						// counted.
						count++;
					}
				}
				catch (Throwable t)
				{
					// Any Throwable, including SMCanceledException from the Cancel button, ends
					// the loop, and the remaining files are not attempted.
					error = true;
				}
		        gvpb.dispose();
				// The loop can only end early through an error, and then the message asks the user
				// to run again; otherwise it reminds them to take a backup.
				String extra =
					error && count < list.size()
						? Lang.get("Runagain")
						: Lang.get("Remembertakebackup");
		        new GVInfoDialog(Lang.get("Filescopied"), Lang.get(
		        			"Copystatusdialog", 
		        			new String[] {Integer.toString(count), 
		        					Integer.toString(list.size()), 
		        					dest})
		        			, extra);
		    }
		};
		// As a daemon thread, the copy does not keep the JVM alive on exit.
		thread.setPriority(Thread.MIN_PRIORITY);
		thread.setDaemon(true);
		thread.start();
	}


	/**
	 * IOExceptions become a dialog. Only Cancel throws SMCanceledException, Retry calls this
	 * method again, and any other answer returns so the file is skipped.
	 */
	public static void copyFile(String fromName, String toName, boolean overWrite) throws Exception
	{
		Utility.createDirectoriesFor(toName); // Make sure needed directories already exist

		int answer = 0;
		int ver = 2; // After _2 comes _3 and so on
		String currentDestination = toName; // Use original destination if overwriting
		if (!overWrite)
		{
			// For example, if photo.jpg exists, photo_2.jpg is tried, then photo_3.jpg; the suffix
			// goes before the last dot, or at the end when there is none.
			int i = toName.lastIndexOf(".");
			// Add version information until the name is free
			while (new File(currentDestination).exists())
				if (i != -1)
					currentDestination =
						toName.substring(0, i) + "_" + ver++ + toName.substring(i);
				else
					currentDestination = toName + "_" + ver++;
		}
		
		FileChannel in = null;
		FileChannel out = null;
		try
		{
			// Now do the actual copying
			in = new FileInputStream(fromName).getChannel();
			out = new FileOutputStream(currentDestination).getChannel();
			out.transferFrom(in, 0, in.size());
			in.close();
			out.close();
			// The source's modification time is copied onto the new file after both channels are
			// closed.
			new File(currentDestination).setLastModified(new File(fromName).lastModified());
		}
		catch (IOException e)
		{
			e.printStackTrace();
			String causeString = e.getMessage().toLowerCase();
			System.out.println("e.getCause() = " + causeString);
			// A message containing "access is denied" gets a specific dialog; any other
			// IOException gets a general one.
			if (causeString.indexOf("access is denied") != -1)
				answer = showDialog("<html><h2>ACCESS DENIED!</h2><br>Can't replace<br><b>"+ toName + "</b><br>" + "with<br>" + "<b>" + fromName + "</b><br>" +"</html>");
			else
				answer = showDialog("<html>There seems to be some problems copying<br><b>"+ fromName+ "</b><br>" + "to<br>" + "<b>" + toName + "</b><br>" +"</html>");
		}
		finally
		{
			// Closes the channels when the copy failed before the explicit closes; closing an
			// already closed channel has no effect.
			if (in != null) try { in.close(); } catch (IOException ignored) {}
			if (out != null) try { out.close(); } catch (IOException ignored) {}
		}
		if(answer ==  cancelButton)
			throw new SMCanceledException();
		if(answer == retryButton)
		{
			// Deleting the partial versioned file lets the retry, which starts again from the
			// original toName, pick that free name again.
			if (!overWrite)
				new File(currentDestination).delete(); // remove the incomplete copy
			copyFile(fromName, toName, overWrite);
		}
	}

	/**
	 * Builds a panel with an icon, the HTML message and a row of Cancel, Skip and Retry buttons,
	 * and returns GVCleanDialog.showDialog's result.
	 */
	private static int showDialog(String text)
	{
		GVPanel panel = new GVPanel();
		GVButton cancelButton = new GVButton("Cancel");
		GVButton skipButton = new GVButton("Skip this file");
		GVButton retryButton = new GVButton("Retry");
	
		GridBagConstraints gbc = new GridBagConstraints();
		gbc.insets = new Insets(10,10,10,10);
		gbc.gridheight = 1;
		gbc.gridwidth = 1;
		gbc.weightx = 0;
		gbc.weighty = 0;
		gbc.anchor = 	GridBagConstraints.NORTH;
		// The icon gets no extra space and sits at the top, while the text takes the rest of the
		// first row.
		panel.add(new GVLabel(Images.get("EXLAMATION")), gbc);
		
		gbc.weightx = 1;
		gbc.weighty = 1;
		gbc.gridwidth = GridBagConstraints.REMAINDER;
		panel.add(new GVLabel(text), gbc);
		
		gbc.gridwidth = 1;
		gbc.weightx = 1;
		gbc.fill = GridBagConstraints.HORIZONTAL;
		
		// Glue fills the first cell of the button row, and the last button ends the row with
		// REMAINDER.
		panel.add(Box.createHorizontalGlue(), gbc);
		panel.add(cancelButton, gbc);
		panel.add(skipButton, gbc);
		gbc.gridwidth = GridBagConstraints.REMAINDER;
		panel.add(retryButton, gbc);
	
		// The buttons are passed in the order skip, cancel, retry, which differs from their layout
		// order.
		GVCleanDialog gvd = new GVCleanDialog(panel, "Error copying file", 
				new GVButton[]{skipButton, cancelButton, retryButton});
		
		return gvd.showDialog();
	}
}

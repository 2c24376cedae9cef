/*
 * Polls for newly mounted drives every five seconds on a low-priority daemon thread started by the
 * constructor, and opens the copy dialog for each new one. On Windows it probes drive letters C:
 * to Z:, on macOS the entries of /Volumes; on other platforms run returns at once. Drives present
 * during the first pass are only recorded, so only drives that appear later open the dialog.
 */
package com.torvira.stereomerger.main;

import com.torvira.stereomerger.panels.CopyPanel;

import java.io.File;
import java.util.Arrays;
import java.util.Vector;

import javax.swing.filechooser.FileSystemView;

public class DriveListenerThread extends Thread
{
	static boolean firstTime = true;
	Vector currentDrives = new Vector();
	static final FileSystemView fsv = FileSystemView.getFileSystemView();
	static final File OS_X_VOLUMES = new File("/Volumes");
	static final File[] WIN_DRIVES =
	{
	new File("C:"),
	new File("D:"),
	new File("E:"),
	new File("F:"),
	new File("G:"),
	new File("H:"),
	new File("I:"),
	new File("J:"),
	new File("K:"),
	new File("L:"),
	new File("M:"),
	new File("N:"),
	new File("O:"),
	new File("P:"),
	new File("Q:"),
	new File("R:"),
	new File("S:"),
	new File("T:"),
	new File("U:"),
	new File("V:"),
	new File("W:"),
	new File("X:"),
	new File("Y:"),
	new File("Z:")
	};
	
	static final int SLEEP = 5;
	
	public DriveListenerThread()
	{
		setDaemon(true);
		setPriority(Thread.MIN_PRIORITY);
		start();
	}
	
	public void run()
	{
		if(StereoMerger.security.isWindows())
		{ 
			while(true)
			{
				checkDrives(WIN_DRIVES);
			}
		}
		if(StereoMerger.security.isOsX())
		{ 
			while(true)
			{
				checkDrives(OS_X_VOLUMES.listFiles());
			}
		}
	}

	private void checkDrives(File[] drives)
	{
		// Forgets drives no longer listed, so a volume that leaves /Volumes and comes back counts
		// as new again.
		currentDrives.retainAll(Arrays.asList(drives));
		for(int i=0; i<drives.length; i++) 
		{
			if(isNewDrive(drives[i]))
			{
				showCopyDialog(drives[i]);
			}
		}

		sleepAWhile();
	}

	/**
	 * A drive is new only if it is traversable, not yet recorded, and the first pass is over; an
	 * untraversable drive is dropped so that inserting media later is noticed.
	 */
	private boolean isNewDrive(File drive)
	{
		if(fsv.isTraversable(drive))
		{
			if(!firstTime)
			{
				if(!currentDrives.contains(drive))
				{
					currentDrives.add(drive);
					return true;
				}
			}
			if(!currentDrives.contains(drive))
				currentDrives.add(drive);
		}
		else
			currentDrives.remove(drive);
		
		return false;
	}
	
	private void showCopyDialog(File drive)
	{
		if((drive != null) && !drive.getAbsolutePath().trim().equals(""))
			CopyPanel.getInstance().showDialog(drive.getAbsolutePath());
	}

	/**
	 * Ends the first-pass phase once a full pass has finished.
	 */
	private void sleepAWhile()
	{
		firstTime = false;
		try { sleep(SLEEP * 1000); } catch (InterruptedException e) { }
	}
}

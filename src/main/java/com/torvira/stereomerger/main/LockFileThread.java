/*
 * Keeps one instance running: the running process touches a lock file every second. A process
 * started while that file is fresh writes its arguments to an argument file, and canRun returns
 * false. Each tick, the running instance's thread reads that file, deletes it and passes its
 * tokens to StereoMerger.handleArgs. canRun starts that thread only when it returns true.
 */
package com.torvira.stereomerger.main;

import com.torvira.util.Utility;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.StringTokenizer;

public class LockFileThread extends Thread
{
	static final int SLEEP = 1;
	static final String LOCKFILE = "StereoMerger.app" + File.separator + "lockfile";
	static final String ARGFILE = "StereoMerger.app" + File.separator + "arguments";
	static File argFile = null;
	
	public LockFileThread()
	{
		setDaemon(true);
		setPriority(Thread.MIN_PRIORITY);
		start();
	}
	
	public void run()
	{
		File lockFile = new File(Security.getAppDirectory() + File.separator + LOCKFILE);
		if(!lockFile.exists())
		{ 
			try
			{ lockFile.createNewFile(); }
			catch (IOException e)
			{ e.printStackTrace(); }
		}
		while(true)
		{
			lockFile.setLastModified(new Date().getTime());
			checkForArgs();

			try
			{ sleep(SLEEP * 1000); }
			catch (InterruptedException e) {}
		}
	}
	
	public static boolean canRun(String[] args)
	{
		File lockFile = new File(Security.getAppDirectory() + File.separator + LOCKFILE);
		if(lockFile.exists())
		{
			long currentTime = new Date().getTime();
			// Fresh means modified within the last few touch intervals, which allows for
			// scheduling delays and coarse file timestamps. A lock file left by an instance
			// that has stopped goes stale, so a new instance may start.
			if(lockFile.lastModified() + (5 * SLEEP * 1000) > currentTime)
			{
				transferArgs(args);
				return false;
			}
		}

		new LockFileThread();
		return true;
	}
	
	private static void transferArgs(String[] args)
	{
		String argLine = "";
		// Arguments are written one per line, but the reader splits on any whitespace, so an
		// argument containing a space arrives as several.
		for(int i=0; i<args.length; i++)
		{
			argLine += args[i] + "\n";
		}
		
		Utility.writeFile(Security.getAppDirectory() + File.separator + ARGFILE, argLine);
	}

	private static void checkForArgs()
	{
		if(argFile == null)
		{
			argFile = new File(Security.getAppDirectory() + File.separator + ARGFILE);
		}
		if(argFile.exists())
		{
			String filePath = argFile.getAbsolutePath();
			String content = Utility.readFile(filePath);
			// Deleted before handling so the same arguments are not handled again on the next
			// tick.
			argFile.delete();
			if(content != null)
			{
				ArrayList list = new ArrayList();
				StringTokenizer st = new StringTokenizer(content);
				while(st.hasMoreTokens())
				{ list.add(st.nextToken()); }
				String[] args = (String[])list.toArray(new String[]{});
				StereoMerger.handleArgs(args);
			}
		}
	}
}

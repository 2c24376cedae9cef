package com.torvira.util;

import java.util.Date;

// To ensure that event is invoked after "delay" ms without any new calls to invokeLater
// maxToWait = 0, will never timeout, i.e. event will only be sent once if no new event
public class DelayedInvokation
{
	DelayedEventListener theClass = null;
	long lastInvoke = new Date().getTime();
	/**
	 * One event object is reused, so each invokeLater overwrites its data and only the latest data
	 * is delivered.
	 */
	DelayedEvent event = new DelayedEvent(this, null);
	long msToWait;
	long maxToWait;
	boolean running = true;
	boolean newEvent = false;

	public DelayedInvokation(DelayedEventListener theClass, long delay)
	{
		this(theClass, delay, 0);
	}

	public DelayedInvokation(DelayedEventListener theClass, long delay, long maxToWait)
	{
		this.theClass = theClass;
		msToWait = delay;
		this.maxToWait = maxToWait;
		main.setPriority(Thread.MIN_PRIORITY);
		main.setDaemon(true);
		// The thread starts at once, so one event with null data fires about delay ms after
		// construction.
		main.start();
	}

	public void invokeLater()
	{
		invokeLater(null);
	}

	public void invokeLater(Object data)
	{
		lastInvoke = new Date().getTime();
		event.setData(data);
		newEvent = true;
		main.resume();
	}

	Thread main = new Thread()
	{
		public void run()
		{
			while (running)
			{
				long firstInvoke = new Date().getTime();
				newEvent = false;
				do
				{
					try
					{
						sleep(msToWait);
					}
					catch (InterruptedException e)
					{
					}
				}
				// Keeps sleeping while calls keep arriving, e.g. with delay 500 it fires 500 to
				// 1000 ms after the last call; a nonzero maxToWait caps the total wait.
				while ((new Date().getTime() - lastInvoke < msToWait)
						&& ((maxToWait == 0) || (new Date().getTime() - firstInvoke < maxToWait)));
				try
				{
					theClass.delayedEvent(event);
				}
				catch (Exception e)
				{
				}
				// A call made during delivery sets newEvent, so the loop runs again instead of
				// suspending.
				if (!newEvent)
					suspend();
			}
		}
	};
	
	public void stop()
	{
		running = false;
	}
}

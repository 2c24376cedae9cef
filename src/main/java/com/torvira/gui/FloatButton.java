/*
 * A button that grows toward full size while the pointer is over it, and shrinks to 85% otherwise.
 * Each instance runs its own daemon thread, which calls animate in an endless loop. Each step
 * moves size by the elapsed milliseconds divided by 500, so the whole 0.15 range takes about 75
 * ms. The step then repaints, sleeps 40 ms, and blocks in wait() once a bound is reached. The
 * mouse callbacks set mouseInside and notify the thread, and paint draws the button scaled about
 * its centre.
 */
package com.torvira.gui;

import com.torvira.util.SMMath;

import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.Date;

import javax.swing.Icon;

public class FloatButton extends GVButton implements MouseListener
{	
	final static double max = 1.00;
	final static double min = 0.85;
	
	/**
	 * Kept within [min, max] by the clamp in every animate step.
	 */
	private double size = min;
	
	private long last = (new Date()).getTime();
	private boolean mouseInside = false;
	
	/**
	 * One endless loop per button, started by either constructor.
	 */
	final Thread animator = new Thread()
	{
		public void run()
		{
			while(true)
			{				
				animate();
			}
		}		
	};
	
	private String displayName = null;
	
	//---------------------------------------------------------------------
	public FloatButton(Icon icon, String action)
	//---------------------------------------------------------------------
	{
		super(icon, action);
		
		// Daemon, so these threads never keep the JVM alive on their own.
		animator.setDaemon(true);
		animator.start();
		
		addMouseListener(this);
	}
	
	//---------------------------------------------------------------------
	public FloatButton(Icon icon, Icon icon2, String name)
	//---------------------------------------------------------------------
	{
		super(icon, icon2);		
		
		animator.setDaemon(true);
		animator.start();
		
		addMouseListener(this);
		
		displayName = name;
	}
	
	//---------------------------------------------------------------------
	public synchronized void animate()
	//---------------------------------------------------------------------
	{
		// The step size comes from real elapsed time, so the speed does not depend on how long
		// each loop iteration takes.
		long currentTime = (new Date()).getTime();
		
		if (mouseInside)
			size += ((double)(currentTime-last)) / 500d;
		else 
			size -= ((double)(currentTime-last)) / 500d;
		
		last = currentTime;
		
		size = SMMath.mid(min,size,max);
		
		repaint();
		
		try
		{			
			// The sleep holds this object's monitor, so a mouse callback calling notifyAnimator
			// waits until the sleep ends.
			Thread.sleep(40);
		}
		catch (InterruptedException e)
		{								
		}
				
		// Sleep until the mouse state changes once the size reached a bound
		if (size >= max || size <= min)
		{
			try
			{
				wait();
			}
			catch (InterruptedException e)
			{								
			}
			 
			// After waking, last is set 40 ms in the past. The first step then moves one frame's
			// worth (0.08), not the whole idle time.
			last = (new Date()).getTime()-40; 
		}
	}
	
	//---------------------------------------------------------------------
	synchronized void notifyAnimator()
	//---------------------------------------------------------------------
	{
		// animate holds the lock until it returns or waits. The notify therefore either wakes a
		// waiting animator, or comes between steps, where the next step already sees the new
		// mouseInside.
		notify();
	}

	//---------------------------------------------------------------------
	public void paint(Graphics g)
	//---------------------------------------------------------------------
	{
		((Graphics2D)g).setRenderingHints(RenderHints.renderHints);
		
		((Graphics2D)g).translate((double)getWidth()/2-getWidth()*size/2,(double)getHeight()/2-getHeight()*size/2);
		
		((Graphics2D)g).scale(size,size);
			
		// The translate call keeps the scaled drawing centred. A 100 px wide button at size 0.85
		// is offset by 50 - 42.5 = 7.5 px.
		super.paint(g);
	}

	public void mouseClicked(MouseEvent event)
	{
	}

	//---------------------------------------------------------------------
	public void mouseEntered(MouseEvent e)
	//---------------------------------------------------------------------
	{
		mouseInside = true;
		notifyAnimator();
	}

	//---------------------------------------------------------------------
	public void mouseExited(MouseEvent e)
	//---------------------------------------------------------------------
	{
		mouseInside = false;
		notifyAnimator();
	}

	public void mousePressed(MouseEvent event)
	{
		// A press shrinks the button and a release grows it again, which gives click feedback.
		mouseInside = false;
		notifyAnimator();
	}

	public void mouseReleased(MouseEvent event)
	{
		mouseInside = true;
		notifyAnimator();
	}

	//---------------------------------------------------------------------
	public String getDisplayableName()
	//---------------------------------------------------------------------
	{
		// Only the three-argument constructor sets this, so it is null for buttons made with an
		// action string.
		return displayName;
	}	
}

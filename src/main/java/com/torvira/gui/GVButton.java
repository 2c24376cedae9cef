/*
 * Swing button painting a two-band vertical gradient whose colour a daemon thread animates between
 * red and the look-and-feel button colour. Mouse events set mouseInside and notify the thread;
 * animate() steps the blend every 40 ms and waits on the button's monitor once size reaches min or
 * max. initAnimation starts the thread, and addNotify and removeNotify restart or retire it. Any
 * absoluteWidth other than -1 overrides the layout width.
 */
package com.torvira.gui;

import com.torvira.util.SMMath;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.Date;

import javax.swing.Action;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.UIManager;
import javax.swing.border.CompoundBorder;
import javax.swing.border.EmptyBorder;

/**
 * GVButton: a button or button-like component.<br>
 * <br>
 * Has a gradient filling and a rounded border.<br>
 * 
 * @see GVRoundedBorder
 */

public class GVButton extends JButton implements MouseListener
{	final GVRoundedBorder border = new GVRoundedBorder();
	private long last = new Date().getTime(); // for keeping track of the time
											  // passed while animating
	private boolean mouseInside = false;
	/**
	 * really ugly animator in the form of a thread
	 */
	volatile Thread animator = newAnimator();
	private boolean animationStarted = false;
	private Thread newAnimator() {
		// Loops only while the shared field still refers to this thread; replacing it in
		// removeNotify ends the loop, and volatile makes that replacement visible to this thread.
		Thread t = new Thread(){public void run(){while (animator == this) {animate();}}};
		t.setDaemon(true);
		return t;
	}
	public void initAnimation() {animationStarted=true;animator.start();} // start the real 'animation'
	public synchronized void animate(){
		long time= new Date().getTime();
		// Entering moves toward red five times faster than leaving moves back: after a 40 ms step,
		// size drops by 0.4 inside but rises by only 0.08 outside.
		if (mouseInside) size -= (time-last)/100.0;
		else size += (time-last)/500.0;
		last=time;

		size = SMMath.mid(min,size,max);
		
		// Linear blend per channel: size 0 gives pure red, size 1 the button background, and size
		// 0.25 gives 75% red and 25% background.
		double rev = 1.0-size;
		Color a = Color.red, b= UIManager.getColor("Button.background");
		back = new Color((int)(a.getRed()*rev + b.getRed()*size),
						(int)(a.getGreen()*rev + b.getGreen()*size),
						(int)(a.getBlue()*rev + b.getBlue()*size),
						(int)(a.getAlpha()*rev + b.getAlpha()*size));

		if (getParent()!=null) {// if this button has a parent


			Rectangle bounds = getBounds();
			getParent().repaint(bounds.x, bounds.y, bounds.width, bounds.height);
		}
		else repaint();
		try{Thread.sleep(40);} catch(InterruptedException ie){}

		// when the animation reaches the min..max bounds, wait for new 'notify'
		if (size >= max || size <= min) {
			// wait releases the monitor so the synchronized notifyAnimator can run when the mouse
			// next enters, leaves, presses or releases.
			try{wait();} catch (InterruptedException ie){}
			// Backdating by 40 ms makes the first step after waking count as one frame instead of
			// the whole idle time.
			last= new Date().getTime()-40;

		}
	}
	synchronized void notifyAnimator() { notify(); }

	public void addNotify() {
		super.addNotify();
		if (animationStarted && animator.getState() == Thread.State.NEW) animator.start();
	}

	public void removeNotify() {
		super.removeNotify();
		if (animationStarted) {
			// Swapping the field ends the old thread's loop, and the notify wakes it if it is
			// waiting so it can exit.
			animator = newAnimator();
			notifyAnimator();
		}
	}

	public void setSideMargins(int i) {EmptyBorder eb = new EmptyBorder(2,i ,2, i);
		setBorder(new CompoundBorder(border, eb));
	}

	double size = 1.0; // at what stage of onrollover are we?
	double min = 0.0;
	double max = 1.0;
	Color back = UIManager.getColor("GVButton.background");
	public GVButton() {	super();init();}
	public GVButton(String txt) {	super(txt);init();	}
	public GVButton(String txt, String tip) {super(txt); init(); setToolTipText(tip);}
	public GVButton(Action a) { super(a); init();}
	public GVButton(Icon ic) {	super(ic); init();}
	public GVButton(Icon ic, String tt) {	super(ic);	init(); setToolTipText(tt);}
	public GVButton(Icon ic, Icon ric) { super(ic); init(); setRolloverIcon(ric); setRolloverEnabled(true);}
	public GVButton(String txt, Icon ic) {	super(txt, ic);init();}
	private void init(){		
		EmptyBorder eb = new EmptyBorder(2,2, 2, 2);
		setBorder(new CompoundBorder(border, eb));	
		setBackground(UIManager.getColor("Button.background"));
		setFocusable(false);
		setUI(new GVButtonUI());
		addMouseListener(this);
		if (back==null) back=Color.green;
		// Real Swing opacity is off so Swing does not fill the background; the public setOpaque
		// only toggles the gradient.
		super.setOpaque(false);
	}

    /**
     * if opaque, the button will have a gradient filling
     */
	protected boolean isOpaque=true;
	public void setOpaque(boolean b) {isOpaque=b;}
	
	public void paint(Graphics g) {
		((Graphics2D) g).setRenderingHints(RenderHints.renderHints);
		Color c = back;
		if (model.isArmed() && model.isPressed())
			c = UIManager.getColor("GVButton.background.selected");
		if (isOpaque)
		{ Graphics2D g2d=(Graphics2D)g;
		  // Top half fades from a triple-brightened colour to the base colour at mid height,
		  // bottom half from base to darker; a 30-pixel button gets two 15-row bands.
		  g2d.setPaint(new GradientPaint(0, 0, c.brighter().brighter().brighter(), 0, getHeight()/2, c));
		  g2d.fillRect(1,1,getWidth()-2,getHeight()/2);
		  g2d.setPaint(new GradientPaint(0, getHeight()/2, c, 0, getHeight(), c.darker()));
		  g2d.fillRect(1,getHeight()/2,getWidth()-2, getHeight()/2);
		}
		super.paint(g);
	}
	
	/**
	 * setting this makes that the button has an absolute width,
	 * regardless of layout constraints and such.
	 */	
	int absoluteWidth = -1;
	/**
	 * Any value other than -1 replaces the width in setBounds, getWidth, getSize and
	 * getPreferredSize.
	 */
	public void setAbsoluteWidth(int w) {
		absoluteWidth = w;
	}
	
	public void setBounds(int x, int y, int width, int height) {
		super.setBounds(x,y,(absoluteWidth!=-1)?absoluteWidth:width, height);		
	}
	
	public int getWidth()
	{ return (absoluteWidth!=-1)?absoluteWidth: super.getWidth(); 
	}
	
	public Dimension getPreferredSize()
	{ Dimension d = super.getPreferredSize();
	 if (absoluteWidth!=-1) d.setSize(absoluteWidth,d.height);
	 return d;
	}
	
	public Dimension getSize()
	{ Dimension d = super.getSize();
	 if (absoluteWidth!=-1) d.setSize(absoluteWidth,d.height);
	 return d;
	}

	
	public void setAsPressed(boolean setPressed) {
		setBackground((setPressed)?UIManager.getColor("Button.selectedbackground"):
													UIManager.getColor("Button.background"));
		
		super.getModel().setArmed(setPressed); 
		super.getModel().setPressed(setPressed); 
		repaint();
	}
	
	public void mouseClicked(MouseEvent evt) {}
	/**
	 * Disabled buttons ignore the mouse so their colour stays put; entering and releasing fade
	 * toward red, leaving and pressing fade back.
	 */
	public void mouseEntered(MouseEvent evt) { 
		if (isEnabled()) {
			mouseInside=true;
			notifyAnimator();
		}
	}
	public void mouseExited(MouseEvent evt) { 
		if (isEnabled()) {
			mouseInside=false;
			notifyAnimator();
		}
	}
	public void mousePressed(MouseEvent evt) { 
		if (isEnabled()) {
			mouseInside=false;
			notifyAnimator();
		}
	}
	public void mouseReleased(MouseEvent evt) { 
		if (isEnabled()) {
			mouseInside=true;
			notifyAnimator();
		}
	}
	
	public void setGradientFill(boolean b)
	{  isOpaque=b;
	}

	public void setRealOpaque(boolean b)
	{  super.setOpaque(b);
	}
}

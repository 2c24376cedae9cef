/*
 * Serves a file's whole contents from memory. The bytes come from FileCacher when present;
 * otherwise the file is read from disk in one go and cached. Every read or skip advances a byte
 * count and percentDone and may move a progress bar. showProgress shows that bar in a borderless
 * frame centered on screen. The bar and frame are static, so all instances share them, and closing
 * any instance disposes the frame.
 */
package com.torvira.io;

import com.torvira.gui.GVFrame;
import com.torvira.gui.GVPanel;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.Insets;
import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

import javax.swing.JProgressBar;
import javax.swing.border.LineBorder;

public class GVFileInputStream extends InputStream {
	ByteArrayInputStream bis = null;
	long cnt = 0l;
	long size = 0l;

	public float percentDone = 0.0f;

	/**
	 * Stay null until showProgress first runs, so reads do not touch the bar before then.
	 */
	static JProgressBar bar = null;
	static GVFrame dialog = null;

	public GVFileInputStream(UniFile file) throws FileNotFoundException {
		//check if registrated
		byte[] data = FileCacher.get(file);
		if (data == null) {
			//not contained so read a new one
			registrateInputStream(file);
			// The field stays null when registrateInputStream caught an error, which is reported
			// here as a missing file with its path.
			if (bis == null)
				throw new FileNotFoundException(String.valueOf(file.getFile()));
		} else {
			bis = new ByteArrayInputStream(data);
		}
	}

	//helper; init a new input stream for the given File
	private void registrateInputStream(UniFile file) {
		BufferedInputStream bis = null;
		FileInputStream fis = null;
		try {
			fis = new FileInputStream(file.getFile());
			bis = new BufferedInputStream(fis);
			// The buffer is sized from available() and filled with one read call; the bytes are
			// cached before being wrapped for reading.
			byte[] data = new byte[(int) fis.available()];
			bis.read(data);
			FileCacher.put(file, data);
			this.bis = new ByteArrayInputStream(data);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		// This local bis is the buffered wrapper and shadows the field, so closing it leaves the
		// in-memory stream open.
		if (bis != null) {
			try {
				bis.close();
			} catch (Exception e) {
			} //it is closed
		}
		if (fis != null) {
			try {
				fis.close();
			} catch (Exception e) {
			} //it is closed
		}
	}

	/* (non-Javadoc)
	  * @see java.io.InputStream#read()
	  */
	public int read() throws IOException {
		// size is captured on the first call as the bytes then available; after 250 of 1000 bytes
		// percentDone is 25.
		if (size == 0)
			size = available();
		cnt++;
		percentDone = 100 * ((float) cnt) / size;
		if (bar != null) {
			// The bar moves only when bit 3 of the whole percent is clear, for example at 0 to 7
			// and 16 to 23 but not at 8 to 15.
			if (((int) percentDone & 8) == 0) {
				bar.setValue((int) percentDone);
			}
		}
		return bis.read();
	}

	/* (non-Javadoc)
	  * @see java.io.InputStream#read(byte[])
	  */
	public int read(byte[] b) throws IOException {
		if (size == 0)
			size = available();
		cnt += b.length;
		percentDone = 100 * ((float) cnt) / size;
		if (bar != null) {
			if (((int) percentDone & 8) == 0) {
				bar.setValue((int) percentDone);
			}
		}
		return bis.read(b);
	}

	/* (non-Javadoc)
	  * @see java.io.InputStream#read(byte[], int, int)
	  */
	public int read(byte[] buffer, int offset, int length) throws IOException {
		if (size == 0)
			size = available();
		int avail = bis.read(buffer, offset, length);
		cnt += (long) avail;
		percentDone = 100 * ((float) cnt) / size;
		if (bar != null) {
			if (((int) percentDone & 8) == 0) {
				bar.setValue((int) percentDone);
			}
		}
		return avail;
	}

	/* (non-Javadoc)
	  * @see java.io.InputStream#close()
	  */
	public void close() throws IOException {
		// Also disposes the shared progress frame, even if another stream opened it.
		super.close();
		if (bis != null)
			bis.close();
		try {
			if (dialog != null)
				dialog.dispose();
		} catch (Exception e) {
		} //it is closed
	}

	/**
	 * The first call creates the frame and bar. Each call builds a new panel, resets the bar to 0
	 * of 100, packs, and centers it: a 1920-pixel-wide screen with a 200-pixel panel puts it at x
	 * 860.
	 */
	public void showProgress() {
		if (dialog == null) {
			dialog = new GVFrame();
			dialog.delayedDraw(false);
			bar = new JProgressBar();
		}
		GVPanel content = new GVPanel();
		bar.setValue(0);
		bar.setMaximum(100);
		bar.setMinimum(0);
		content.setBorder(new LineBorder(Color.black, 1));
		dialog.setContentPane(content);
		dialog.setUndecorated(true);
		java.awt.Toolkit toolkit = content.getToolkit();
		Dimension screenSize = toolkit.getScreenSize();
		GridBagConstraints gbc = new GridBagConstraints();
		gbc.gridwidth = GridBagConstraints.REMAINDER;
		gbc.insets = new Insets(10, 10, 10, 10);
		gbc.fill = GridBagConstraints.HORIZONTAL;
		gbc.weightx = 1.0f;
		gbc.anchor = GridBagConstraints.CENTER;
		content.add(bar, gbc);
		dialog.pack();
		dialog.setLocation(
			(int) screenSize.getWidth() / 2 - content.getWidth() / 2,
			(int) screenSize.getHeight() / 2 - content.getHeight() / 2);
		dialog.setResizable(false);
		dialog.show();
	}

	/* (non-Javadoc)
	  * @see java.io.InputStream#skip(long)
	  */
	public long skip(long n) throws IOException {
		if (size == 0)
			size = available();
		cnt += n;
		percentDone = 100 * ((float) cnt) / size;
		if (bar != null) {
			if (((int) percentDone & 8) == 0) {
				bar.setValue((int) percentDone);
			}
		}
		return bis != null ? bis.skip(n) : 0;
	}

	/* (non-Javadoc)
	  * @see java.io.InputStream#available()
	  */
	public int available() throws IOException {
		// Returns 0 when there is no in-memory stream, which also makes size stay 0 in the read
		// methods.
		return bis != null ? bis.available() : 0;
	}

	/* (non-Javadoc)
	  * @see java.io.InputStream#mark(int)
	  */
	public synchronized void mark(int readLimit) {
		if (bis != null)
			bis.mark(readLimit);
	}

	/* (non-Javadoc)
	 * @see java.io.InputStream#reset()
	 */
	public synchronized void reset() throws IOException {
		if (bis != null)
			bis.reset();
	}

	/* (non-Javadoc)
	 * @see java.io.InputStream#markSupported()
	 */
	public boolean markSupported() {
		return bis != null ? bis.markSupported() : false;
	}

	public long getCount() {
		return cnt;
	}
}

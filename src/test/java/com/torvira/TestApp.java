package com.torvira;

import com.torvira.io.UniFile;
import com.torvira.stereoimage.StereoImage;
import com.torvira.stereomerger.gui.Images;
import com.torvira.stereomerger.lang.Lang;
import com.torvira.stereomerger.main.Property;
import com.torvira.stereomerger.main.StereoMerger;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;

import javax.imageio.ImageIO;
import javax.swing.AbstractButton;
import javax.swing.JLabel;
import javax.swing.text.JTextComponent;
import javax.swing.SwingUtilities;

/**
 * Runs each test JVM in a fresh copy of the program's working directory, so that what the
 * program writes (properties, markers) stays out of the repository, and loads what the start-up
 * loads.
 */
public final class TestApp
{
	/** The repository the tests run in. */
	public static final File ROOT = new File(System.getProperty("user.dir")).getAbsoluteFile();

	private static Path home;

	private TestApp()
	{
	}

	/** A fresh working directory holding a copy of StereoMerger.app; user.dir points at it. */
	public static synchronized Path home() throws Exception
	{
		if (home == null)
		{
			Path source = new File(ROOT, "StereoMerger.app").toPath();
			home = Files.createTempDirectory("smhome");
			Path app = home.resolve("StereoMerger.app");
			Files.createDirectories(app.resolve("examples"));
			for (String name : new String[] {"lang.txt", "build.number", "stereomerger_default.properties", "eula",
					"examples/example.jps"})
				Files.copy(source.resolve(name), app.resolve(name), StandardCopyOption.REPLACE_EXISTING);
			System.setProperty("user.dir", home.toString());
		}
		return home;
	}

	/** The language, properties, images and look the program's start-up loads. */
	public static synchronized void load() throws Exception
	{
		home();
		Property.loadProperties();
		Lang.loadLanguage();
		Images.load();
		StereoMerger.setupLookAndFeel();
	}

	/** A file of packed RGB pixels in the given format ("png" or "jpeg"). */
	public static File write(int width, int height, int[] rgb, String format, File file) throws Exception
	{
		BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
		image.setRGB(0, 0, width, height, rgb, 0, width);
		ImageIO.write(image, format, file);
		return file;
	}

	/** A stereo image loaded the program's way from a PNG of these pixels. */
	public static StereoImage stereoImage(int width, int height, int[] rgb) throws Exception
	{
		File file = write(width, height, rgb, "png", Files.createTempFile(home(), "img", ".png").toFile());
		return new StereoImage(new UniFile(file));
	}

	/** The pixels of a stereo image's current image, without alpha. */
	public static int pixel(StereoImage image, int x, int y)
	{
		return image.getCurrentData()[x + y * image.getCurrentWidth()] & 0xffffff;
	}

	/** The first showing component of the class whose text, trimmed, is the given one. */
	public static <T extends Component> T find(Class<T> type, String text) throws Exception
	{
		return find(type, text, false);
	}

	/** The first showing component of the class whose text contains the given one. */
	public static <T extends Component> T findContaining(Class<T> type, String text) throws Exception
	{
		return find(type, text, true);
	}

	private static <T extends Component> T find(Class<T> type, String text, boolean part) throws Exception
	{
		for (int i = 0; i < 300; i++)
		{
			for (Window w : Window.getWindows())
			{
				T found = w.isShowing() ? find(w, type, text, part) : null;
				if (found != null)
					return found;
			}
			Thread.sleep(100);
		}
		StringBuilder shown = new StringBuilder();
		for (Window w : Window.getWindows())
			if (w.isShowing())
				shown.append(texts(w));
		throw new AssertionError("no " + type.getSimpleName() + " showing \"" + text + "\" among " + shown);
	}

	private static <T extends Component> T find(Container c, Class<T> type, String text, boolean part)
	{
		for (Component child : c.getComponents())
		{
			String shown = child instanceof AbstractButton ? ((AbstractButton) child).getText()
					: child instanceof JLabel ? ((JLabel) child).getText()
					: child instanceof JTextComponent ? ((JTextComponent) child).getText() : null;
			if (type.isInstance(child) && child.isShowing() && (text == null
					|| shown != null && (part ? shown.contains(text) : shown.trim().equals(text))))
				return type.cast(child);
			if (child instanceof Container)
			{
				T found = find((Container) child, type, text, part);
				if (found != null)
					return found;
			}
		}
		return null;
	}

	private static String texts(Container c)
	{
		StringBuilder sb = new StringBuilder();
		for (Component child : c.getComponents())
		{
			if (child instanceof AbstractButton)
				sb.append('[').append(((AbstractButton) child).getText()).append(']');
			else if (child instanceof JLabel)
				sb.append('[').append(((JLabel) child).getText()).append(']');
			if (child instanceof Container)
				sb.append(texts((Container) child));
		}
		return sb.toString();
	}

	/** Presses the showing button with that text, as a user's click does, on the event thread. */
	public static void click(String text) throws Exception
	{
		final AbstractButton button = find(AbstractButton.class, text);
		SwingUtilities.invokeLater(button::doClick);
	}

	/**
	 * Starts the web stand-in of stubs/web on a free port and points the JVM's HTTP proxy at it,
	 * as the README's start command does.
	 */
	public static Process startWebStandIn() throws Exception
	{
		int port;
		try (java.net.ServerSocket free = new java.net.ServerSocket(0))
		{
			port = free.getLocalPort();
		}
		File javaBin = new File(System.getProperty("java.home"), "bin/java");
		Process p = new ProcessBuilder(javaBin.getPath(), "stubs/web/WebStandIn.java", Integer.toString(port))
				.directory(ROOT).redirectErrorStream(true).start();
		String first = new java.io.BufferedReader(new java.io.InputStreamReader(p.getInputStream())).readLine();
		if (first == null || !first.startsWith("Serving"))
			throw new IllegalStateException("web stand-in did not start: " + first);
		new Thread(() -> {
			try
			{
				p.getInputStream().transferTo(java.io.OutputStream.nullOutputStream());
			}
			catch (java.io.IOException e)
			{
				// ended
			}
		}).start();
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", Integer.toString(port));
		Runtime.getRuntime().addShutdownHook(new Thread(p::destroy));
		return p;
	}

	/** The status of the System.exit that trapExit stopped, or null. */
	public static volatile Integer exitStatus;

	/** Turns System.exit into a SecurityException and records its status. */
	@SuppressWarnings("removal")
	public static void trapExit()
	{
		System.setSecurityManager(new SecurityManager()
		{
			public void checkPermission(java.security.Permission perm)
			{
			}

			public void checkExit(int status)
			{
				exitStatus = status;
				throw new SecurityException("exit " + status);
			}
		});
	}

	/** Lets System.exit through again. */
	@SuppressWarnings("removal")
	public static void releaseExit()
	{
		System.setSecurityManager(null);
	}

	/** Starts the program as its start command does, accepts the EULA and cancels the licence dialog. */
	public static void start(String... args) throws Exception
	{
		home();
		com.torvira.stereomerger.main.StereoMerger.main(args);
		click("I accept");
		click("Cancel");
		find(JLabel.class, "<html><b>Licensed to:</b> Unlicensed</html>");
	}

	/** The showing frame or dialog whose title is the given one. */
	public static Window window(String title) throws Exception
	{
		for (int i = 0; i < 300; i++)
		{
			for (Window w : Window.getWindows())
			{
				String t = w instanceof java.awt.Frame ? ((java.awt.Frame) w).getTitle()
						: w instanceof java.awt.Dialog ? ((java.awt.Dialog) w).getTitle() : null;
				if (w.isShowing() && title.equals(t))
					return w;
			}
			Thread.sleep(100);
		}
		StringBuilder titles = new StringBuilder();
		for (Window w : Window.getWindows())
			if (w.isShowing() && w instanceof java.awt.Frame)
				titles.append('[').append(((java.awt.Frame) w).getTitle()).append(']');
		throw new AssertionError("no window titled \"" + title + "\" among " + titles);
	}

	/** Answers the next file dialog with this file, as a user choosing it would. */
	public static void answerFileDialog(File file)
	{
		new Thread(() -> {
			try
			{
				boolean answered = false;
				for (int i = 0; i < 300; i++)
				{
					Thread.sleep(answered ? 300 : 100);
					boolean showing = false;
					for (Window w : Window.getWindows())
						if (w instanceof java.awt.FileDialog && w.isShowing())
						{
							// hidden again until it stays closed: a hide during its opening is lost
							java.awt.FileDialog dialog = (java.awt.FileDialog) w;
							dialog.setDirectory(file.getParent());
							dialog.setFile(file.getName());
							dialog.setVisible(false);
							showing = answered = true;
						}
					if (answered && !showing)
						return;
				}
			}
			catch (InterruptedException e)
			{
				// ended
			}
		}).start();
	}

	/** The combo box under c that lists an item shown as the given text. */
	public static javax.swing.JComboBox comboWith(Container c, String item)
	{
		for (Component child : c.getComponents())
		{
			if (child instanceof javax.swing.JComboBox)
				for (int i = 0; i < ((javax.swing.JComboBox) child).getItemCount(); i++)
					if (String.valueOf(((javax.swing.JComboBox) child).getItemAt(i)).equals(item))
						return (javax.swing.JComboBox) child;
			javax.swing.JComboBox found = child instanceof Container ? comboWith((Container) child, item) : null;
			if (found != null)
				return found;
		}
		return null;
	}
}

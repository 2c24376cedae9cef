/*
 * Stand-in for the web hosts the program talks to (version check, script list and download,
 * web pages with stereo images), which do not exist. A small HTTP server for proxy-style
 * requests: "GET http://host/path?query HTTP/1.1" is answered from the file host/path under the
 * folder this source lies in; a folder gives its index.html or a listing of its files.
 *
 *   java stubs/web/WebStandIn.java 8181
 *   java -Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort=8181 -jar target/stereomerger.jar
 */
import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

public class WebStandIn
{
	private final File root;
	private final ServerSocket server;

	public WebStandIn(File root, int port) throws IOException
	{
		this.root = root;
		server = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
	}

	public static void main(String[] args) throws IOException
	{
		File root = new File(args.length > 1 ? args[1] : "stubs/web");
		WebStandIn standIn = new WebStandIn(root, Integer.parseInt(args[0]));
		System.out.println("Serving " + root.getAbsolutePath() + " on 127.0.0.1:" + standIn.server.getLocalPort());
		standIn.serve();
	}

	public void serve()
	{
		while (!server.isClosed())
		{
			try
			{
				Socket socket = server.accept();
				new Thread(() -> answer(socket)).start();
			}
			catch (IOException e)
			{
				// closed
			}
		}
	}

	private void answer(Socket socket)
	{
		try (Socket s = socket)
		{
			BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), StandardCharsets.ISO_8859_1));
			String line = in.readLine();
			for (String header = in.readLine(); header != null && !header.isEmpty(); header = in.readLine())
				;
			OutputStream out = s.getOutputStream();
			if (line == null || line.indexOf(' ') < 0)
			{
				reply(out, 400, "text/plain", "Bad request\n".getBytes(StandardCharsets.ISO_8859_1));
				return;
			}
			// The target is all between the method and the last word, spaces included.
			String target = line.substring(line.indexOf(' ') + 1, line.lastIndexOf(' ') > line.indexOf(' ') ? line.lastIndexOf(' ') : line.length()).trim();
			File file = resolve(target);
			System.out.println(line + " -> " + (file == null ? "404" : file.getPath()));
			if (file != null && file.isDirectory())
			{
				File index = new File(file, "index.html");
				if (index.isFile())
					file = index;
				else
				{
					reply(out, 200, "text/html", listing(file).getBytes(StandardCharsets.ISO_8859_1));
					return;
				}
			}
			if (file == null || !file.isFile())
				reply(out, 404, "text/plain", "Not found\n".getBytes(StandardCharsets.ISO_8859_1));
			else
				reply(out, 200, type(file.getName()), Files.readAllBytes(file.toPath()));
		}
		catch (IOException e)
		{
			System.out.println("Request failed: " + e);
		}
	}

	/** The file for "http://host/path?query" (or "/path" with a Host-less request), inside the root only. */
	private File resolve(String target)
	{
		String path = target;
		int query = path.indexOf('?');
		if (query >= 0)
			path = path.substring(0, query);
		if (path.startsWith("http://"))
			path = path.substring(7);
		path = URI.create("/" + path.replace(" ", "%20")).normalize().getPath();
		if (path.contains(".."))
			return null;
		return new File(root, path);
	}

	private static String listing(File dir)
	{
		StringBuilder sb = new StringBuilder("<html><body><ul>\n");
		String[] names = dir.list();
		java.util.Arrays.sort(names);
		for (String name : names)
			sb.append("<li><a href=\"").append(name).append("\">").append(name).append("</a></li>\n");
		return sb.append("</ul></body></html>\n").toString();
	}

	private static String type(String name)
	{
		String n = name.toLowerCase();
		if (n.endsWith(".html"))
			return "text/html";
		if (n.endsWith(".jpg") || n.endsWith(".jps"))
			return "image/jpeg";
		if (n.endsWith(".mpo"))
			return "image/mpo";
		return "text/plain";
	}

	private static void reply(OutputStream out, int status, String type, byte[] body) throws IOException
	{
		String head = "HTTP/1.0 " + status + (status == 200 ? " OK" : status == 404 ? " Not Found" : " Bad Request") + "\r\n"
				+ "Content-Type: " + type + "\r\nContent-Length: " + body.length + "\r\nConnection: close\r\n\r\n";
		out.write(head.getBytes(StandardCharsets.ISO_8859_1));
		out.write(body);
		out.flush();
	}
}

/*
 * Fetches a URL's contents into a String, turning each byte into the char with the same code from
 * 0 to 255. HTTP connections read the body only on status 200; otherwise they log the response
 * message and return an empty string. Other connections read until end of stream.
 */
package com.torvira.io;

import com.torvira.util.Logger;

import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;

public class Wget {
	public static String read(URL url) throws IOException {
		String response = "";
		URLConnection connection = url.openConnection();

		if (connection instanceof HttpURLConnection) {
			response = readHttpURL((HttpURLConnection) connection);
		} else {
			response = readURL(connection);
		}

		return response;
	}

	public static String readURL(URLConnection connection) throws IOException {
		StringBuffer sb = new StringBuffer();

		DataInputStream response = new DataInputStream(connection
				.getInputStream());
		// reads byte by byte until the end of the stream throws
		try {
			// Stopping at the EOFException is the normal end of input here.
			while (true)
				sb.append((char) response.readUnsignedByte());
		} catch (EOFException e) {
		}

		response.close();

		return sb.toString();
	}

	public static String readHttpURL(HttpURLConnection connection)
			throws IOException {
		connection.setAllowUserInteraction(true);

		connection.connect();

		DataInputStream response = new DataInputStream(connection
				.getInputStream());

		StringBuffer sb = new StringBuffer();

		try {
			if (connection.getResponseCode() == HttpURLConnection.HTTP_OK) {
				while (true)
					sb.append((char) response.readUnsignedByte());
			} else {
				// Nothing is read for other status codes, so the caller gets an empty string.
				Logger.log("HttpURLConnection not OK: "+connection.getResponseMessage());
			}
		} catch (EOFException e) {
		}

		response.close();
		connection.disconnect();

		return sb.toString();
	}
}

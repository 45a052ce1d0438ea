/*
 * Small stream and socket helpers: null-tolerant closes that log failures through Logger,
 * whole-stream copying and reading, UTF-8 conversions that never throw, and a big-endian short
 * decoder.
 */
package com.selvezo.ipassport.utils;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.ServerSocket;
import java.net.Socket;

public class IOUtils {

	public static void closeQuietly(Closeable closeable) {
		if (closeable != null) {
			try {
				closeable.close();
			} catch (IOException e) {
				Logger.e(e);
			}
		}
	}

	public static void closeQuietly(Socket socket) {
		if (socket != null) {
			try {
				socket.close();
			} catch (IOException e) {
				Logger.e(e);
			}
		}
	}

	public static void closeQuietly(ServerSocket socket) {
		if (socket != null) {
			try {
				socket.close();
			} catch (IOException e) {
				Logger.e(e);
			}
		}
	}

	/**
	 * Drains input to its end into memory; input itself is not closed here.
	 */
	public static byte[] toByteArray(InputStream input) throws IOException {
		ByteArrayOutputStream output = new ByteArrayOutputStream();
		copy(input, output);
		output.close();
		return output.toByteArray();
	}

	public static void copy(InputStream input, OutputStream output) throws IOException {
		byte[] buffer = new byte[2048];
		int read = 0;
		// Loops until read reports end of stream with a negative count, writing only the bytes
		// that each read returned.
		while ((read = input.read(buffer)) >= 0) {
			output.write(buffer, 0, read);
		}
	}

	public static int readFully(InputStream input, byte[] buf) throws IOException {
		return readFully(input, buf, 0, buf.length);
	}

	/**
	 * Reads one byte at a time until size bytes are stored from buf[offset] onward or the stream
	 * ends. The return value is the count read, so a result below size means end of stream.
	 */
	public static int readFully(InputStream input, byte[] buf, int offset, int size)
			throws IOException {
		int i = 0;
		while (i < size) {
			int result = input.read();
			if (result == -1) {
				break;
			}
			buf[offset + i++] = (byte) result;
		}
		return i;
	}

	public static String toStringQuietly(byte[] bytes) {
		try {
			return new String(bytes, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			Logger.e(e);
		}
		return null;
	}

	public static byte[] toByteArrayQuietly(String src) {
		try {
			return src.getBytes("UTF-8");
		} catch (UnsupportedEncodingException e) {
			Logger.e(e);
		}
		return new byte[0];
	}
	
	/**
	 * Combines two bytes high byte first: {0x01, 0x02} gives 258. Masking turns a byte of -1 into
	 * 255, so results run from 0 to 65535.
	 */
	public static int readUnsignedShort(byte[] bytes, int pos) {
		return ((bytes[pos] & 0xff) << 8) + (bytes[pos + 1] & 0xff);
	}
}

/*
 * Reads a whole file or stream into bytes, chars or a String, copies one stream to another and
 * closes resources quietly. The readers check that the file exists first and throw a plain
 * Exception naming the absolute path when it does not.
 */
package br.com.meldaria.motazan.model.utils;

import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;

public class FileUtils {
	public static String readString(File file) throws Exception {
		// The bytes are decoded with the platform default charset.
		return new String(readBytes(file));
	}

	public static byte[] readBytes(File file) throws Exception {
		if (!file.exists()) {
			throw new Exception("O Arquivo não existe, path:\"" + file.getAbsolutePath() + "\"");
		}
		FileInputStream in = new FileInputStream(file);
		try {
			int buf = 1024;
			int off = 0;
			int len = -1;
			byte[] data = new byte[buf * 10];

			while (true) {
				// The array grows whenever fewer than 1024 free slots would remain, by 10% each
				// time: from 10240 it grows to 11264, which still leaves room for a full 1024-byte
				// read.
				if ((off + buf) >= data.length) {
					data = Arrays.copyOf(data, (int) (data.length * 1.1));
				}
				try {
					len = in.read(data, off, buf);
				} catch (Exception e) {
					close(in);
					throw e;
				}
				if (len == -1) {
					break;
				}
				off += len;
			}

			// Trims to the bytes actually read, so an empty file yields a zero-length array.
			data = Arrays.copyOfRange(data, 0, off);

			return data;
		} finally {
			try {
				if (in != null)
					in.close();
			} catch (Exception exc) {
				exc.printStackTrace();
			}
		}
	}

	public static char[] readChars(File file) throws Exception {
		if (!file.exists()) {
			throw new Exception("O Arquivo não existe, path:\"" + file.getAbsolutePath() + "\"");
		}
		FileReader fr = null;
		try {
			fr = new FileReader(file);
			// Sized from the file length in bytes, which no decoded char count exceeds; read until
			// the end and trimmed to the chars read.
			char[] data = new char[(int) file.length()];
			int off = 0;
			int len;
			while (off < data.length && (len = fr.read(data, off, data.length - off)) != -1) {
				off += len;
			}
			return Arrays.copyOf(data, off);
		}finally {
			try {
				if (fr != null)
					fr.close();
			} catch (Exception exc) {
				exc.printStackTrace();
			}
		}
	}
	

	/**
	 * Same growth scheme as the File variant, but the stream belongs to the caller and is still
	 * closed here once reading ends.
	 */
	public static byte[] readBytes(InputStream in) throws Exception {
		try {
			int buf = 1024;
			int off = 0;
			int len = -1;
			byte[] data = new byte[buf * 10];

			while (true) {
				if ((off + buf) >= data.length) {
					data = Arrays.copyOf(data, (int) (data.length * 1.1));
				}
				try {
					len = in.read(data, off, buf);
				} catch (Exception e) {
					close(in);
					throw e;
				}
				if (len == -1) {
					break;
				}
				off += len;
			}

			data = Arrays.copyOfRange(data, 0, off);

			return data;
		} finally {
			try {
				if (in != null)
					in.close();
			} catch (Exception exc) {
				exc.printStackTrace();
			}
		}
	}

	/**
	 * Copies in 1024-byte chunks and flushes out after every chunk; neither stream is closed on
	 * success, and in is closed only when a read throws.
	 */
	public static void transfer(InputStream in, OutputStream out) throws IOException {
		byte[] buf = new byte[1024];
		int len;
		while (true) {
			try {
				len = in.read(buf, 0, buf.length);
			} catch (IOException e) {
				close(in);
				throw e;
			}
			if (len == -1) {
				break;
			}
			out.write(buf, 0, len);
			out.flush();
		}
	}

	/**
	 * Null is ignored, and a failure while closing is printed rather than thrown.
	 */
	public static void close(Closeable obj) {
		try {
			if (obj != null) {
				obj.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}

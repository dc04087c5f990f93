/*
 * Limits a wrapped stream to size bytes. Reads and skips are clipped to the bytes left, and cnt
 * counts the bytes taken. Once size bytes are consumed, read returns -1 without touching the
 * wrapped stream. FileSystem hands one out per archived file, already positioned at that file's
 * offset.
 */
package com.privedor.fs;

import java.io.IOException;
import java.io.InputStream;

public class FSInputStream extends InputStream {
	
	private InputStream stream;
	
	private int size;
	private int cnt;
	
	public FSInputStream(final InputStream stream, final int size) {
		this.stream = stream;
		this.size = size;
		this.cnt = 0;
	}
	
	public void close() throws IOException {
		stream.close();
	}

	public int read() throws IOException {
		if(cnt < size) {
			cnt++;
			return stream.read();
		} else return -1;
	}

	public int read(byte[] b) throws IOException {
		return read(b, 0, b.length);
	}

	public int read(byte[] b, int off, int len) throws IOException {
		if(cnt >= size) return -1;
		if(len > size - cnt) len = size - cnt;
		int count = stream.read(b, off, len);
		cnt += count;
		return count;
	}

	public long skip(long n) throws IOException {
		if(n > size - cnt) n = size - cnt;
		final long count = stream.skip(n);
		cnt += count;
		return count;
	}

}

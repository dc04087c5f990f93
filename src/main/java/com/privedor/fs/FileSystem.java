/*
 * Serves files packed into the classpath resource fs + ".fs", located through the index resource
 * fs + ".ndx". The index holds an int N, then N + 1 entries, each an optional name with a one-byte
 * length and an int start offset, so file i spans fsIndex[i] up to fsIndex[i + 1]. Streams come
 * from the buffer that preload fills, or, after unload or before any preload, from a fresh
 * resource stream skipped to the file's offset.
 */
package com.privedor.fs;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

public class FileSystem {
	
	private String fs;
	
	private String[] fsNames;
	private int[] fsIndex;
	
	private byte[] fsBuffer;
	
	public FileSystem(String fs) {
		this(fs, true);
	}
	
	public FileSystem(String fs, boolean useNames) {
		InputStream in = getClass().getResourceAsStream(fs + ".ndx");
		if(in != null) {
			DataInputStream is = new DataInputStream(in);
			try {
				// A stored 3 gives 4 entries: start offsets for 3 files plus the end offset that
				// closes the last one.
				int size = is.readInt() + 1;
				if(useNames) fsNames = new String[size];
				fsIndex = new int[size];
				byte[] nameBuf = null;
				if(useNames) nameBuf = new byte[255];
				for(int i=0;i<size;i++) {
					if(useNames) {
						// Names are length-prefixed by one unsigned byte, so up to 255 bytes.
						final int len = is.read() & 255;
						is.readFully(nameBuf, 0, len);
						fsNames[i] = new String(nameBuf, 0, len);
					}
					fsIndex[i] = is.readInt();
				}
				nameBuf = null;
				is.close();
				is = null;
			} catch(IOException e) {
				e.printStackTrace();
			}
		}
		this.fs = fs + ".fs";
	}
	
	public void destroy() {
		fs = null;
		if(fsNames != null) {
			for(int i=0;i<fsNames.length;i++) fsNames[i] = null;
			fsNames = null;
		}
		fsIndex = null;
		fsBuffer = null;
	}
	
	public void preload() {
		if(fsBuffer == null) {
			int size = fsIndex[fsIndex.length - 1];
			fsBuffer = new byte[size];
			InputStream in = getClass().getResourceAsStream(fs);
			try {
				int offset = 0;
				int read;
				while(size > 0) {
					read = in.read(fsBuffer, offset, size);
					offset += read;
					size -= read;
				}
				in.close();
				in = null;
			} catch(IOException e) {
				e.printStackTrace();
			}
		}
	}
	
	public void unload() {
		fsBuffer = null;
	}
	
	/**
	 * Binary search over fsNames, so the index must list names in String.compareTo order and be
	 * loaded with useNames true; returns -1 when the name is absent.
	 */
	public int getFileId(String fileName) {
		int lo = 0;
		int hi = fsNames.length - 1;
		while(lo <= hi) {
			final int index = (lo + hi) >> 1;
			int cmp;
			if((cmp = fsNames[index].compareTo(fileName)) == 0) {
				return index;
			} else if(cmp < 0) lo = index + 1;
			else hi = index - 1;
		}
		return -1;
	}

	public int getNumFiles() {
		return fsIndex.length - 1;
	}
	
	public int getFileSize(int fileId) {
		// E.g. offsets 0, 120, 300 give file 1 a size of 180.
		return fsIndex[fileId + 1] - fsIndex[fileId];
	}
	
	public InputStream getFileStream(String fileName) {
		return getFileStream(getFileId(fileName));
	}
	
	public InputStream getFileStream(int fileId) {
		// Valid ids run from 0 to length - 2, because the last entry only closes the final file;
		// any other id gives null.
		if(fileId < 0 || fileId > fsIndex.length - 2) return null;
		int pos = fsIndex[fileId];
		int size = fsIndex[fileId + 1] - pos;
		if(fsBuffer == null) {
			InputStream in = getClass().getResourceAsStream(fs);
			try {
				while(pos > 0) pos -= in.skip(pos);
			} catch(IOException e) {
				e.printStackTrace();
			}
			return new FSInputStream(in, size);
		} else {
			return new ByteArrayInputStream(fsBuffer, pos, size);
		}
	}

}

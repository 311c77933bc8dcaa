package cn.jaltavia.android.mainapp.apkdownloader;

import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * 带缓冲的RandomAccessFile: writes are gathered in a buffer and written at once on flush, seek
 * and close, so a "rwd" file is not synced on every small write.
 */
public class BufferedRandomAccessFile extends RandomAccessFile {

	private static final int BUF_SIZE = 64 * 1024;
	private byte[] buf = new byte[BUF_SIZE];
	private int count;

	public BufferedRandomAccessFile(String name, String mode) throws IOException {
		super(name, mode);
	}

	@Override
	public void write(byte[] b, int off, int len) throws IOException {
		if (len > BUF_SIZE - count) {
			flush();
		}
		if (len >= BUF_SIZE) {
			super.write(b, off, len);
			return;
		}
		System.arraycopy(b, off, buf, count, len);
		count += len;
	}

	@Override
	public void seek(long pos) throws IOException {
		flush();
		super.seek(pos);
	}

	public void flush() throws IOException {
		if (count > 0) {
			super.write(buf, 0, count);
			count = 0;
		}
	}

	@Override
	public void close() throws IOException {
		try {
			flush();
		} finally {
			super.close();
		}
	}
}

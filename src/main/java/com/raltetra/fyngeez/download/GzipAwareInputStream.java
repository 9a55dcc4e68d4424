package com.raltetra.fyngeez.download;

import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.GZIPInputStream;

/**
 * Gunzips the wrapped stream when it starts with the gzip magic bytes 0x1f 0x8b (31, 139);
 * otherwise passes it through.
 */
public class GzipAwareInputStream extends InputStream {

	InputStream source;

	public GzipAwareInputStream(InputStream stream) throws IOException {
		PeekInputStream pis = new PeekInputStream(stream);
		final int first = pis.getFirstByte();
		final int second = pis.getSecondByte();
		// PeekInputStream replays the two peeked bytes, so GZIPInputStream still reads the full
		// header.
		if (first == 31 && second == 139) {
			// gzipped
			try {
				source = new GZIPInputStream(pis);
			} catch (EOFException e) {
				source = pis;
			}
		} else {
			source = pis;
		}
	}

	@Override
	public void close() throws IOException {
		source.close();
	}

	@Override
	public int read() throws IOException {
		return source.read();
	}

	@Override
	public int read(byte[] buffer) throws IOException {
		return source.read(buffer);
	}

	@Override
	public int read(byte[] buffer, int offset, int length) throws IOException {
		return source.read(buffer, offset, length);
	}

	/**
	 * Reads two bytes up front and replays them before the rest of the source. endState: -1 means
	 * at least two bytes, 0 an empty source, 1 exactly one byte.
	 */
	static class PeekInputStream extends InputStream {
		private final InputStream source;
		int firstByte;
		int secondByte;
		int position = 0;
		int endState = -1;

		PeekInputStream(InputStream source) throws IOException {
			this.source = source;
			// Read the first 2 bytes so we can determine the state later
			firstByte = source.read();
			secondByte = source.read();

			if (firstByte == -1) {
				endState = 0;
			} else if (secondByte == -1) {
				endState = 1;
			}
		}

		public int getFirstByte() {
			return firstByte;

		}

		@Override
		public void close() throws IOException {
			source.close();
		}

		public int getSecondByte() {

			return secondByte;
		}

		@Override
		public int read() throws IOException {
			if (endState == 0) {
				return -1;
			} else if (endState == 1) {
				if (position == 0) {
					position++;

					return firstByte;
				} else {
					// no more bytes
					return -1;
				}
			} else {
				if (position == 0) {
					position++;
					return firstByte;
				} else if (position == 1) {
					position++;
					return secondByte;
				} else {
					// position keeps counting past 2 but is only ever compared with 0 and 1.
					position++;
					return source.read();
				}
			}
		}

		@Override
		public int read(byte[] buffer) throws IOException {
			return read(buffer, 0, buffer.length);
		}

		@Override
		public int read(byte[] buffer, int offset, int length)
				throws IOException {
			int start = offset;

			if (length == 0) {
				return 0;
			} else if (length == 1) {
				// Single byte reads are implemented differently
				int b = read();
				if (b == -1) {
					return -1;
				}
				buffer[offset] = (byte) b;
				return 1;
			} else if (endState == 0) {
				// The end state was already reached during the constructor
				return -1;
			} else if (endState == 1 && position == 0) {
				// Only one byte, read it into the buffer
				buffer[offset] = (byte) read();
				return 1;
			} else if (endState == 1) {
				// In this case we are beyond the peeked bytes
				return -1;
			}

			// Example: position 0, length 10, source yields 5 bytes: the peeked bytes land at
			// offset and offset + 1, the 5 follow, and 7 is returned.
			if (position == 0) {
				// Both of the peeked bytes are still unread, we have to put
				// them in the buffer manually before reading any more from
				// the source stream.
				buffer[offset] = (byte) firstByte;
				buffer[offset + 1] = (byte) secondByte;
				position = 2;
				start = offset + 2;
				length -= 2;
			} else if (position == 1) {
				// When position is 1 the first peeked byte has already been
				// returned from a call to read() so we don't have to worry about
				// it.
				buffer[offset] = (byte) secondByte;
				position = 2;
				start = offset + 1;
				length -= 1;
			}

			int count = source.read(buffer, start, length);

			// With the source at its end, the count of peeked bytes copied above is returned, or
			// -1 if none were copied.
			if (count == -1) {
				int totalRead = start - offset;
				if (totalRead == 0) {
					return -1;
				}
				return totalRead;
			}

			return start + count - offset;
		}

	}

}

package app.common;

import java.io.IOException;
import java.io.InputStreamReader;

public final class LineReader extends InputStreamReader {
	public LineReader(java.io.InputStream iStream, String enc) throws java.io.UnsupportedEncodingException {
		super(iStream, enc);
	}

	/**
	 * Only CR LF ends a line, and a lone CR is kept in the text. Null is returned only at end of
	 * input with nothing read.
	 */
	public final String readLine() throws IOException {
		StringBuffer line = new StringBuffer();
		int ch = read();
		while ( true ) {
			if ( ch >= 0 ) {
				if ( ch == 0x0D ) {
					if ( (ch = read()) == 0x0A )
						break;
					else
						line.append((char)0x0D);
					// The character after the lone CR is looked at again: it may end the input or
					// start a CR LF.
					continue;
				}
				line.append((char)ch);
				ch = read();
			} else {
				if ( line.length() < 1 )
					return null;
				else
					break;
			}
		}
		
		return line.toString();
	}
}

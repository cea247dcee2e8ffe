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
		int ch;
		while ( true ) {
			if ( (ch = read()) >= 0 ) {
				if ( ch == 0x0D ) {
					if ( (ch = read()) == 0x0A )
						break;
					else
						line.append((char)0x0D);
				}
				line.append((char)ch);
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

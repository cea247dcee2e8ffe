package app.common;

import java.io.DataInputStream;
import java.io.InputStream;
import java.util.Hashtable;
import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Image;

public final class AppUtil {
	public static Random random = new Random();
	protected static Hashtable imageCache = new Hashtable();
	
	/**
	 * Each path is loaded once and then cached. A failed load returns null, and Hashtable rejects
	 * null values, so the resulting exception is caught. Null is returned and the load is tried
	 * again on the next call.
	 */
	public final static Image getImage(String resourcePath) {
		try {
			if ( !imageCache.containsKey(resourcePath) )
				imageCache.put(resourcePath, AppUtil.loadImage(resourcePath));
			
			return (Image)imageCache.get(resourcePath);
			
		} catch ( Exception e ) {
			return null;
		}
	}

	/**
	 * An interruption is printed, not propagated.
	 */
	public final static void sleep(long milliSeconds) {
		try {
			Thread.sleep(milliSeconds);
		} catch ( Exception e ) {
			e.printStackTrace();
		}
	}

	public final static int pickOfTwo(int x, int y) {
		int z = Math.abs(random.nextInt()) % 2; 
		if ( z == 0 ) return x;
		else return y; 
	}

	public final static int pickOfThree(int x, int y, int z) {
		int q = Math.abs(random.nextInt()) % 3; 
		if ( q == 0 ) return x;
		else if ( q == 1 ) return y;
		else return z;
	}

	public final static int pickFour(int x, int y, int z, int w) {
		int q = Math.abs(random.nextInt()) % 4; 
		if ( q == 0 ) return x;
		else if ( q == 1 ) return y;
		else if ( q == 2 ) return z;
		else return w;
	}

	/**
	 * The range includes both ends: randomInt(3, 5) returns 3, 4 or 5.
	 */
	public final static int randomInt(int startVal, int endVal) {
		int i = Math.abs(random.nextInt());
		return (i % ((endVal - startVal) + 1)) + startVal;
	}

	public final static long randomLong(long startVal, long endVal) {
		long l = Math.abs(random.nextLong());
		return (l % ((endVal - startVal) + 1)) + startVal;
	}

	public final static int abs(int i) {
		return Math.abs(i);
	}

	/**
	 * Returns null when the resource is missing or cannot be decoded.
	 */
	public final static Image loadImage(String resourcePath) {
		Image image = null;
		InputStream inStream = null;
		try {
			inStream = openResource(resourcePath);
			// Skip the first byte of the resource before decoding
			inStream.read();
			image = Image.createImage(inStream);

		} catch ( Exception e ) {
			e.printStackTrace();
		} finally {
			try {
				if ( inStream != null ) inStream.close();
			} catch ( Exception e ) {
			}
		}

		return image;
	}
	
	public final static DataInputStream openDataStream(String filename) {
		InputStream iStream = openResource(filename);
		if ( iStream != null )
			return new DataInputStream(iStream);
		else
			return null;
	}

	/**
	 * The class name matches neither literal, so resources always resolve through Object's class.
	 * Names without a leading '/' resolve under java/lang. Returns null on any error.
	 */
	public final static InputStream openResource(String resourcePath) {
		try {
			String classPath = "java.lang.Object";
			Class rClass = null;
			
			if ( classPath.equals("XMessage") | classPath.equals("XConnection") ) {
				rClass = null;
			} else {
				rClass = Class.forName(classPath);
			}
			
			return rClass.getResourceAsStream(resourcePath);
		} catch ( Exception e ) {
			return null;
		}
	}
	
	/**
	 * Splits msg into lines that fit maxWidth in the given font. Newlines also force a break and
	 * are dropped. With a non-empty delim, each break moves back to just after the last delimiter
	 * character on the line. An exception ends wrapping early, and the lines found so far are
	 * returned.
	 */
	public final static Vector wrapText(String msg, Font font, int maxWidth, String delim) {
		Vector lines = new Vector();
		String restString = msg;
		try {
			int searchStart = 1;
			while ( !restString.equals("") ) {
				// determine if we want to return based on a \n before a space
				int index = restString.indexOf("\n");
				// A newline at index 0 yields an empty line. A later newline is used only if the
				// text before it fits.
				if ( index > 0 ) {

					// test the length
					if ( font.stringWidth(restString.substring(0, index)) > maxWidth ) {
						index = -1;
					}

				}

				if ( index == -1 ) {

					// can we find something at all
					if ( searchStart > restString.length() ) {
						index = restString.length();
					} else {

						// start looking at the charlimit position
						index = searchStart;

						byte incr = (byte)(font.stringWidth(restString.substring(0, index)) <= maxWidth ? 1 : -1);

						if ( index < restString.length() ) {
							while ( font.stringWidth(restString.substring(0, index)) > maxWidth || font.stringWidth(restString.substring(0, index + 1)) <= maxWidth ) {
								index += incr;
								if ( index == restString.length() ) {
									break;
								}
							}
						}

					}

					if ( !delim.equals("") ) {

						int backup = index;

						// If no delimiter is found on the line, the width-based break stands.
						if ( index < restString.length() ) {
							do {
								if ( delim.indexOf(restString.substring(index - 1, index)) != -1 ) {
									break;
								}
								index--;
							} while ( index != 0 );
						}

						if ( index == 0 ) {
							index = backup;
						}
					}

				}

				// The next line's search begins from this length.
				searchStart = index;

				lines.addElement(restString.substring(0, index));

				if ( index == restString.length() ) {
					restString = "";
				} else {
					restString = restString.substring(index);
					// A newline right at the break is consumed so it does not start the next line.
					if ( restString.substring(0, 1).equals("\n") ) {
						restString = restString.substring(1);
					}
				}

			}
		} catch ( Exception e ) {
			System.out.println("getSubsection:" + e);
		}

		return lines;
	}

	// Read a text file and split it up into a String array.
	public final static String[] readLines(String resourceName, String encoding) {
		String[] lines = new String[0];
		LineReader reader = null;
		try {
			// Lines split only on CR LF. Any error returns an empty array, even if some lines were
			// already read.
			reader = new LineReader("".getClass().getResourceAsStream(resourceName), encoding);
			Vector lineVector = new Vector();
			String line = null;
			while ( (line = reader.readLine()) != null ) {
				lineVector.addElement(line);
			}
			reader.close();
			lines = new String[lineVector.size()];
			lineVector.copyInto(lines);
		} catch ( Exception e ) {
			try {
				if ( reader != null ) reader.close();
			} catch ( Exception closeError ) {
			}
		}
		return lines;
	}

}

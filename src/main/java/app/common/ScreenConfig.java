package app.common;

import javax.microedition.lcdui.Font;

public final class ScreenConfig {
	// Screen properties
	public static int screenWidth, screenHeight, keyUp, keyDown, keyLeft, keyRight, keyFire, keySoftLeft, keySoftRight;
	public final static Font defaultFont = Font.getDefaultFont();
	
	/**
	 * Ten '0' characters. encodedKeyString is built from them once, when the class loads.
	 */
	public static char[] encodedKeyChars = { '0', '0', '0', '0', '0', '0', '0', '0', '0', '0' };
	public static String encodedKeyString = String.valueOf(encodedKeyChars);

	static {
		// The constant string matches only the literal in the fourth branch, so this block always
		// selects 240x320 and key codes 1 to 7. KeyState.keyToIndex accepts each key code and its
		// negative.
		if ( "S700".equals("N7610") | "S700".equals("X800") | "S700".equals("KG77") ) {
			screenWidth = 176;
			screenHeight = 208;
			keyUp = 1;
			keyDown = 2;
			keyLeft = 3;
			keyRight = 4;
			keyFire = 6;
			keySoftLeft = 7;
			keySoftRight = 5;
		} else if ( "S700".equals("D508") | "S700".equals("K700C") ) {
			screenWidth = 176;
			screenHeight = 220;
			keyUp = 1;
			keyDown = 2;
			keyLeft = 3;
			keyRight = 4;
			keyFire = 6;
			keySoftLeft = 7;
			keySoftRight = 5;
			
		} else if ( "S700".equals("E398") | "S700".equals("V600") | "S700".equals("L7") ) {
			screenWidth = 176;
			screenHeight = 204;
			keyUp = 1;
			keyDown = 6;
			keyLeft = 2;
			keyRight = 5;
			keyFire = 21;
			keySoftLeft = 22;
			keySoftRight = 20;
			
		} else if ( "S700".equals("S700") | "S700".equals("N73") | "S700".equals("E680") ) {
			
			screenWidth = 240;
			screenHeight = 320;
			keyUp = 1;
			keyDown = 2;
			keyLeft = 3;
			keyRight = 4;
			keyFire = 6;
			keySoftLeft = 7;
			keySoftRight = 5;
			
		} else if ( "S700".equals("K506") ) {
			
			screenWidth = 128;
			screenHeight = 160;
			keyUp = 1;
			keyDown = 2;
			keyLeft = 3;
			keyRight = 4;
			keyFire = 6;
			keySoftLeft = 7;
			keySoftRight = 5;
			
		}
	}


}

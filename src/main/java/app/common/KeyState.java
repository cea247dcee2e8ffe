package app.common;

import javax.microedition.lcdui.Canvas;

// Helper class to help polling-based keypress detection
public final class KeyState {
	/**
	 * Bit i stays set while the key with index i (0 to 18, from keyToIndex) is held.
	 */
	private int pressedMask = 0;
	private int[] history;
	private int count = 0, head = 0;
	private long repeatDelay = 100L;
	private long lastTime;

	public KeyState() {
		this(4);
	}

	public KeyState(int maxHistory) {
		// Never fewer than 4 slots.
		if ( maxHistory < 4 ) maxHistory = 4;
		history = new int[maxHistory];
	}

	public final void press(int k) {
		int i;
		// -100 marks an unmapped key. Such keys leave the mask alone but are still recorded in the
		// history.
		if ( (i = keyToIndex(k)) > -100 ) {
			pressedMask |= 1 << i;
			// A press more than 100 ms after the previous one starts a fresh history.
			if ( System.currentTimeMillis() - lastTime > repeatDelay )
				clearHistory();
		}

		// Ring buffer in which head is the newest entry. count stops growing at the buffer length.
		history[(head + 1) % history.length] = i;
		head++;
		head %= history.length;
		count++;
		if ( count > history.length ) count = history.length;
		lastTime = System.currentTimeMillis();
	}

	public final void release(int k) {
		int i;
		if ( (i = keyToIndex(k)) > -100 )
			pressedMask &= ~(1 << i);
	}

	public final boolean isPressed(int i) {
		return (pressedMask & (1 << i)) != 0;
	}

	public final int lastKey() {
		if ( count > 0 )
			return history[head];
		// Also returned after clearHistory.
		return -100;
	}

	public final void clearHistory() {
		count = 0;
	}

	/**
	 * Maps digits, pound, star and the configured keys (or their negatives) to 0 to 18. Any other
	 * code gives -100.
	 */
	public final int keyToIndex(int k) {
		if ( k == Canvas.KEY_NUM0 ) return 0;
		else if ( k == Canvas.KEY_NUM1 ) return 1;
		else if ( k == Canvas.KEY_NUM2 ) return 2;
		else if ( k == Canvas.KEY_NUM3 ) return 3;
		else if ( k == Canvas.KEY_NUM4 ) return 4;
		else if ( k == Canvas.KEY_NUM5 ) return 5;
		else if ( k == Canvas.KEY_NUM6 ) return 6;
		else if ( k == Canvas.KEY_NUM7 ) return 7;
		else if ( k == Canvas.KEY_NUM8 ) return 8;
		else if ( k == Canvas.KEY_NUM9 ) return 9;
		else if ( k == Canvas.KEY_POUND ) return 17;
		else if ( k == Canvas.KEY_STAR ) return 18;
		else if ( k == ScreenConfig.keyUp | k == -ScreenConfig.keyUp ) return 10;
		else if ( k == ScreenConfig.keyDown | k == -ScreenConfig.keyDown ) return 11;
		else if ( k == ScreenConfig.keyLeft | k == -ScreenConfig.keyLeft ) return 12;
		else if ( k == ScreenConfig.keyRight | k == -ScreenConfig.keyRight ) return 13;
		else if ( k == ScreenConfig.keySoftRight | k == -ScreenConfig.keySoftRight ) return 14;
		else if ( k == ScreenConfig.keyFire | k == -ScreenConfig.keyFire ) return 15;
		else if ( k == ScreenConfig.keySoftLeft | k == -ScreenConfig.keySoftLeft ) return 16;
		return -100;
	}
}

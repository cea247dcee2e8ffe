package app.common;

// Elapsed timer.
public final class ElapsedTimer {
	public long markTime, now;
	
	/**
	 * Strictly greater: true only after more than milliseconds have passed since mark.
	 */
	public final boolean hasElapsed(long milliseconds) {
		now = System.currentTimeMillis();
		if ( now - markTime > milliseconds ) {
			return true;
		} else {
			return false;
		}
	}

	public final void mark() {
		markTime = System.currentTimeMillis();
	}
}

package app.common;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

public final class MidiPlayer {
	public Player player;
	public boolean enabled = true;
	public String currentFile;
	public int volume = 100;
	
	/**
	 * Always stops the current player first, so calling this with enabled false silences the
	 * music. Any failure is swallowed, for example a missing resource or a missing VolumeControl.
	 */
	public final void play(String resource, int loopCount) {
		try {
			stop();
			if ( enabled ) {
				currentFile = resource;
				player = Manager.createPlayer(getClass().getResourceAsStream(currentFile), "audio/midi");
				player.realize();
				VolumeControl vc = (VolumeControl)player.getControl("VolumeControl");
				vc.setLevel(volume);
				player.setLoopCount(loopCount);
				player.start();
			}
		} catch ( Exception e ) {
		}
	}

	public final void stop() {
		if ( player != null ) {
			try {
				player.stop();
				player.close();
				player = null;
			} catch (Exception e) {
			}
			System.gc();
		}
	}
	
}

/**
 * Lists a fixed set of sound file names as one shared array.
 */
public final class SoundNames {
	/**
	 * Names mix AMR, WAV and MIDI files, some containing spaces.
	 */
	public final static String[] SOUND_FILES = new String[] { "blast.amr",
			"blast2.amr", "glass.amr", "hand gun.amr", "M4.wav", "knife.amr",
			"load bullet.amr", "monster.amr", "helicopter.amr", "test.mid" };
}

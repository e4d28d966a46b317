/*
 * Keeps one realized media player for each entry in SoundNames.SOUND_FILES, loaded from the jar's
 * root by loadAll. play restarts a sound with a loop count, but only while sound is enabled. A
 * slot is null before loadAll runs, after its load fails and after closeAll, and play skips null
 * slots. disable also stops every player.
 */
import javax.microedition.media.Manager;
import javax.microedition.media.Player;

public final class SoundPlayer {
	private static Player[] m_players = new Player[SoundNames.SOUND_FILES.length];
	private static boolean m_enabled = true;

	public static void loadAll() {
		for (int i = 0; i < m_players.length; i++) {
			String name = SoundNames.SOUND_FILES[i];
			// The MIME type comes from the extension, and any name not ending in .wav or .mid is
			// treated as AMR.
			String type = name.endsWith(".wav") ? "audio/x-wav" : name.endsWith(".mid") ? "audio/midi" : "audio/amr";
			try {
				m_players[i] = Manager.createPlayer(SoundPlayer.class.getResourceAsStream("/" + name), type);
				m_players[i].realize();
			} catch (Exception ex) {
				// A failed create or realize closes any half-made player and leaves the slot null.
				if (m_players[i] != null)
					m_players[i].close();
				m_players[i] = null;
			}
		}
	}

	public static void play(int sound, int loops) {
		Player p = m_players[sound];
		if (!m_enabled || p == null)
			return;
		try {
			// Stopping and rewinding first lets a sound that is still playing start again from its
			// beginning; media errors are ignored.
			p.stop();
			p.setMediaTime(0);
			p.setLoopCount(loops);
			p.start();
		} catch (Exception ex) {
		}
	}

	public static void stopAll() {
		for (int i = 0; i < m_players.length; i++) {
			try {
				if (m_players[i] != null)
					m_players[i].stop();
			} catch (Exception ex) {
			}
		}
	}

	public static void closeAll() {
		for (int i = 0; i < m_players.length; i++) {
			if (m_players[i] != null)
				m_players[i].close();
			m_players[i] = null;
		}
	}

	public static boolean isEnabled() {
		return m_enabled;
	}

	public static void disable() {
		m_enabled = false;
		stopAll();
	}

	public static void enable() {
		m_enabled = true;
	}
}

import javax.microedition.media.Manager;
import javax.microedition.media.Player;

public final class m {
	private static Player[] m_aar_cPlayer = new Player[SoundNames.SOUND_FILES.length];
	private static boolean m_aZ = true;

	public static void _bV() {
		for (int i = 0; i < m_aar_cPlayer.length; i++) {
			String name = SoundNames.SOUND_FILES[i];
			String type = name.endsWith(".wav") ? "audio/x-wav" : name.endsWith(".mid") ? "audio/midi" : "audio/amr";
			try {
				m_aar_cPlayer[i] = Manager.createPlayer(m.class.getResourceAsStream("/" + name), type);
				m_aar_cPlayer[i].realize();
			} catch (Exception ex) {
				if (m_aar_cPlayer[i] != null)
					m_aar_cPlayer[i].close();
				m_aar_cPlayer[i] = null;
			}
		}
	}

	public static void _aIIV(int sound, int loops) {
		Player p = m_aar_cPlayer[sound];
		if (!m_aZ || p == null)
			return;
		try {
			p.stop();
			p.setMediaTime(0);
			p.setLoopCount(loops);
			p.start();
		} catch (Exception ex) {
		}
	}

	public static void _cV() {
		for (int i = 0; i < m_aar_cPlayer.length; i++) {
			try {
				if (m_aar_cPlayer[i] != null)
					m_aar_cPlayer[i].stop();
			} catch (Exception ex) {
			}
		}
	}

	public static void _fV() {
		for (int i = 0; i < m_aar_cPlayer.length; i++) {
			if (m_aar_cPlayer[i] != null)
				m_aar_cPlayer[i].close();
			m_aar_cPlayer[i] = null;
		}
	}

	public static boolean _dZ() {
		return m_aZ;
	}

	public static void _aV() {
		m_aZ = false;
		_cV();
	}

	public static void _eV() {
		m_aZ = true;
	}
}

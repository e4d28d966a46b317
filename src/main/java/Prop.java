public class Prop extends an {
	public Prop() {
	}

	public int _PI() {
		return 21;
	}

	public void _MV() {
		m_oar_I = new int[_PI()];
	}

	public void _mV() {
	}
}

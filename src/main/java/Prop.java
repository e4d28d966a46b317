public class Prop extends an {
	public Prop() {
	}

	public int _PI() {
		return 21;
	}

	public void setupSubclass() {
		m_params = new int[_PI()];
	}

	public void onModeChanged() {
	}
}

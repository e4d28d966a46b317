/**
 * Actor that only allocates its 21 parameter slots, with no mode behaviour.
 */
public class Prop extends Actor {
	public Prop() {
	}

	public int getParamCount() {
		return 21;
	}

	public void setupSubclass() {
		m_params = new int[getParamCount()];
	}

	public void onModeChanged() {
	}
}

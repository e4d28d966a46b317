/**
 * Turns a raw key bitmask into held, pressed, released and double-tap masks for each update.
 * update takes one sample per call, from a six-entry ring buffer when it holds entries and
 * otherwise from liveKeys, and compares it with the previous sample. keyToMask converts key codes
 * into the bits these masks use.
 */
public class KeyState {

	private static int heldKeys;
	private static int pressedKeys;
	private static int releasedKeys;
	private static int tapKeys;
	private static int lastPressedKeys;
	private static int framesSinceTap;
	public static int liveKeys;
	private static int[] keyBuffer;
	private static int bufferWriteIndex;
	private static int bufferReadIndex;

	public static void reset() {
		// Clears every mask and fills the buffer with 0, leaving it empty with both indices at 0.
		KeyState.heldKeys = KeyState.pressedKeys = KeyState.releasedKeys = KeyState.tapKeys = KeyState.lastPressedKeys = KeyState.framesSinceTap = 0;
		KeyState.liveKeys = 0;

		for (int i = 0; i < 5 + 1; i++) {
			KeyState.keyBuffer[i] = KeyState.liveKeys;
		}

		KeyState.bufferReadIndex = 0;
		KeyState.bufferWriteIndex = 0;
	}

	private static int nextBuffered() {
		// Equal indices mean the buffer is empty, so the live keys are used instead.
		if (KeyState.bufferWriteIndex == KeyState.bufferReadIndex) {
			return KeyState.liveKeys;
		}

		final int key = KeyState.keyBuffer[KeyState.bufferReadIndex];
		KeyState.bufferReadIndex = (KeyState.bufferReadIndex + 1) % 6;
		return key;
	}

	public static void update() {
		final int keys = KeyState.nextBuffered();

		KeyState.pressedKeys = (~KeyState.heldKeys & keys);
		KeyState.releasedKeys = (KeyState.heldKeys & ~keys);
		KeyState.heldKeys = keys;
		++KeyState.framesSinceTap;

		// Check for tapped keys
		if (KeyState.pressedKeys != 0) {
			if (KeyState.lastPressedKeys != 0
					&& KeyState.framesSinceTap < 6
					&& KeyState.lastPressedKeys == KeyState.pressedKeys) {
				KeyState.tapKeys = KeyState.pressedKeys;
				KeyState.lastPressedKeys = 0;
			} else {
				KeyState.framesSinceTap = 0;
				KeyState.tapKeys = 0;
				KeyState.lastPressedKeys = KeyState.pressedKeys;
			}
		} else if (KeyState.tapKeys != 0) {
			KeyState.tapKeys = 0;
		}
	}

	public static boolean isHeld(final int key) {
		return (KeyState.heldKeys & key) != 0x0;
	}

	public static boolean isAnyPressed() {
		return KeyState.pressedKeys != 0;
	}

	public static boolean isTapped(final int key) {
		return (KeyState.tapKeys & key) != 0x0;
	}

	public static boolean matchesPressed(final int key) {
		// Key 0 matches when nothing was newly pressed.
		return ((key == 0 && KeyState.pressedKeys == 0) ? true : ((KeyState.pressedKeys & key) != 0x0));
	}

	/**
	 * Codes 48 to 57 (digits '0' to '9'), 42 ('*') and 35 ('#') map to single bits, as do codes 1
	 * to 7 and -1; any other code gives 0.
	 */
	public static int keyToMask(final int key) {
		switch (key) {
		case -1: {
			return 32768;
		}
		case 1:
		case 50: {
			return 1;
		}
		case 2:
		case 56: {
			return 2;
		}
		case 3:
		case 52: {
			return 4;
		}
		case 4:
		case 54: {
			return 8;
		}
		case 5:
		case 53: {
			return 16384;
		}
		case 6: {
			return 4096;
		}
		case 7: {
			return 8192;
		}
		case 42: {
			return 1024;
		}
		case 35: {
			return 2048;
		}
		case 48: {
			return 16;
		}
		case 49: {
			return 32;
		}
		case 51: {
			return 64;
		}
		case 55: {
			return 256;
		}
		case 57: {
			return 512;
		}
		default: {
			return 0;
		}
		}
	}

	static {
		KeyState.keyBuffer = new int[6];
	}
}

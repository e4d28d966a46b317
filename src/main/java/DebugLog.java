/**
 * Writes a debug message as one line to standard output.
 */
public final class DebugLog {
	public static void print(String s) {
		System.out.println(s);
	}
}

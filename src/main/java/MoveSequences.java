/**
 * The one sequence runs path 0 once. That path moves 2 along x per frame for 8 frames, 16 in
 * total.
 */
public final class MoveSequences {
	// [seq][step] = {pathIndex, repeatCount, sequenceToShow}
	public static short[][][] m_sequences = { { { 0, 1, 0 } } };
	// [pathIndex] = {dx0, dy0, dx1, dy1, ...}, one pair per frame
	public static short[][] m_paths = { { 2, 0, 2, 0, 2, 0, 2, 0, 2, 0, 2, 0, 2, 0, 2, 0 } };
}

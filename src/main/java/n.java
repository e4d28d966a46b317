public final class n {
	// [seq][step] = {pathIndex, repeatCount, sequenceToShow}
	public static short[][][] m_bar_ar_ar_S = { { { 0, 1, 0 } } };
	// [pathIndex] = {dx0, dy0, dx1, dy1, ...}, one pair per frame
	public static short[][] m_car_ar_S = { { 2, 0, 2, 0, 2, 0, 2, 0, 2, 0, 2, 0, 2, 0, 2, 0 } };
}

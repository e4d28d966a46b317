/*
 * Holds one shared small, plain system font and the distance from its vertical middle to its
 * baseline.
 */
import javax.microedition.lcdui.Font;

public final class GameFont {
	public static Font m_font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
	public static int m_baselineOffset = m_font.getBaselinePosition() - m_font.getHeight() / 2;
}

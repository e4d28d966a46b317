import javax.microedition.lcdui.Font;

public final class k {
	public static Font m_hcFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
	public static int m_dI = m_hcFont.getBaselinePosition() - m_hcFont.getHeight() / 2;
}

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public class CMIDlet extends MIDlet
{
    public static CMIDlet m_bcCMIDlet;

    public static v m_acv;

    public CMIDlet() {
	m_bcCMIDlet = this;
    }

    public void startApp() {
        if(m_acv == null) {
	    m_acv = new v();
	}

	Display.getDisplay(m_bcCMIDlet).setCurrent(m_acv);
    }

    public void pauseApp() {
    }

    public void destroyApp(boolean unconditional) {
	v._aCV();

        m_acv = null;
    }
}

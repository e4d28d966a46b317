/*
 * MIDlet lifecycle: stores itself statically, lazily builds one Engine canvas to display on start,
 * and shuts the engine down on destroy.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public class CMIDlet extends MIDlet
{
    public static CMIDlet m_instance;

    public static Engine m_canvas;

    public CMIDlet() {
	m_instance = this;
    }

    public void startApp() {
        // Keeps the existing canvas when startApp runs again after a pause.
        if(m_canvas == null) {
	    m_canvas = new Engine();
	}

	Display.getDisplay(m_instance).setCurrent(m_canvas);
    }

    public void pauseApp() {
    }

    public void destroyApp(boolean unconditional) {
	Engine.shutdown();

        m_canvas = null;
    }
}

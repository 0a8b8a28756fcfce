/*
 * Starts the game by building the BattleScreen with the display at construction and showing it in
 * startApp, and calls its onPause when destroyed. Exceptions from these steps are ignored.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;

public class WarMage extends MIDlet {
    public BattleScreen gameCanvas;
    public Display display;

    public WarMage() {
        try {
            display = Display.getDisplay(this);
            gameCanvas = new BattleScreen(this);
        } catch (Exception e) {
        }
    }

    protected void startApp() throws MIDletStateChangeException {
        try {
            display.setCurrent(gameCanvas);
        } catch (Exception e) {
        }
    }

    protected void pauseApp() {
    }


    public void destroyApp(boolean unconditional) {
        try {
            gameCanvas.onPause();
        } catch (Exception e2) {}
    }

}

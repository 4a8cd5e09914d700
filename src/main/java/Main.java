/*
 * Entry point: the constructor creates the one GameCanvas and publishes it and this MIDlet through
 * static fields; startApp shows the canvas and exit shuts down the application.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public class Main extends MIDlet
{
	public static GameCanvas gameCanvas;
	public static Main instance;
	
    public Main() {
        gameCanvas = new GameCanvas();
        instance=this;
    }
 
    public void startApp()
    {
        Display.getDisplay(this).setCurrent(gameCanvas);
    }
 
    public void pauseApp()
    {
    }
 
    public void destroyApp(boolean unconditional)
    {
        Display.getDisplay(this).setCurrent(null);
    }
    
    public void exit()
    {
        destroyApp(true);
        notifyDestroyed();
    }
}

/*
 * Starts the game once: the first startApp makes the GameCanvas, shows it and runs its loop on a
 * new thread, and later startApp calls leave it alone.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public class cMIDlet
  extends MIDlet
{
  static cMIDlet instance;
  static GameCanvas canvas;
  
  public cMIDlet()
  {
    instance = this;
  }
  
  protected void startApp()
  {
    if (canvas == null)
    {
      canvas = new GameCanvas();
      Display.getDisplay(this).setCurrent(canvas);
      new Thread(canvas).start();
    }
  }
  
  protected void pauseApp() {}
  
  protected void destroyApp(boolean unconditional)
  {
    notifyDestroyed();
  }
}

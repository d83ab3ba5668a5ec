/*
 * MIDlet entry point: the first start builds one GameRunner, shows its canvas and runs it on a new
 * thread. Pause and resume then toggle GameRunner's static hide flag.
 */
package base;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;

import unnamed.AlwaysUnequal;
import unnamed.GameRunner;
import unnamed.Settings;

public class MainMidlet extends MIDlet
{
  public AlwaysUnequal alwaysUnequal;
  public static MainMidlet instance;
  public static GameRunner runner;

  public MainMidlet()
  {
    instance = this;
    alwaysUnequal = new AlwaysUnequal();
  }

  public void destroyApp(boolean unconditional)
  {
    Display.getDisplay(this).setCurrent(null);
    notifyDestroyed();
    runner = null;
  }

  public void pauseApp()
  {
    // Unless the game is quitting, pausing hides it, marks music for resuming and pauses sound.
    // Keys are cleared either way.
    if (!GameRunner.quit)
    {
      GameRunner.hide = true;
      GameRunner.musicPending = true;
      Settings.pauseSound();
    }
    Settings.clearKeys();
  }

  public void startApp() throws MIDletStateChangeException {
    // runner stays set after the first start, so a resume reuses the running thread.
    if (runner == null)
    {
      runner = new GameRunner(this);
      Display.getDisplay(this).setCurrent(GameRunner.canvas);
      new Thread(runner).start();
    }

    GameRunner.hide = false;
  }
}

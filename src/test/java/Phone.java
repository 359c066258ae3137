import java.lang.reflect.Field;
import java.lang.reflect.Method;

import javax.microedition.media.Player;
import javax.microedition.midlet.MIDlet;

import org.microemu.DisplayAccess;
import org.microemu.EmulatorContext;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;
import org.microemu.app.ui.DisplayRepaintListener;
import org.microemu.device.DeviceFactory;
import org.microemu.device.MutableImage;

/**
 * Runs the game in MicroEmulator, headless, from target/classes, the way the phone runs it: the
 * emulator's MIDlet class loader loads cMIDlet, whose loop paints a frame every 65 ms. Keys go in
 * through the emulator's display, and the game's fields are read by path, a class then fields:
 * "GameCanvas.state", "cMIDlet.canvas.hero.tickCount".
 */
class Phone
  implements DisplayRepaintListener
{
  static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, LEFT_SOFT = -6, RIGHT_SOFT = -7;
  
  final MIDlet midlet;
  private volatile int frames;
  
  Phone()
  {
    Headless.main(new String[] { "--appclasspath", "target/classes", "cMIDlet" });
    midlet = MIDletBridge.getCurrentMIDlet();
    ((EmulatorContext) get(DeviceFactory.getDevice().getDeviceDisplay(), "context")).getDisplayComponent().addDisplayRepaintListener(this);
  }
  
  public void repaintInvoked(MutableImage image)
  {
    frames++;
  }
  
  /** Starts the game and waits for the main menu. */
  static Phone atMenu()
  {
    Phone phone = new Phone();
    phone.until("GameCanvas.state", 1, 200);
    return phone;
  }
  
  /** From the main menu: hero 0 on stage 0, loaded and playing. */
  static Phone inStage()
  {
    Phone phone = atMenu();
    phone.press(FIRE);
    phone.press(FIRE);
    phone.until("GameCanvas.state", 3, 20);
    return phone;
  }
  
  /** From the main menu: moves the cursor right to an item and opens it. */
  void open(int item)
  {
    for (int i = 0; i < item; i++) {
      press(RIGHT);
    }
    press(FIRE);
  }
  
  /** Loads a stage the way the game does, through state 4, and waits for play. */
  void load(int stage)
  {
    afterBanner();
    set("GameCanvas.stageIndex", stage);
    set("GameCanvas.state", 4);
    until("GameCanvas.state", 3, 20);
  }
  
  /** Waits for the banner that opens stages 0, 2 and 4 to slide out, as it does before a player gets far. */
  void afterBanner()
  {
    until("cMIDlet.canvas.introFinished", 1, 80);
  }
  
  /** Stops the loop the way hideNotify does, so that the test alone changes the game's fields. */
  void freeze()
  {
    set("cMIDlet.canvas.paused", 1);
    frames(1);
  }
  
  Object unit(int slot)
  {
    return ((Object[])get("GameCanvas.units"))[slot];
  }
  
  int music()
  {
    return ((Player)get("GameCanvas.musicPlayer")).getState();
  }
  
  /** Ends the game's loop (state 13), so that it stops before the next game starts. */
  void close()
  {
    set("GameCanvas.state", 13);
    frames(2);
  }
  
  DisplayAccess display()
  {
    return MIDletBridge.getMIDletAccess(midlet).getDisplayAccess();
  }
  
  /** Holds a key for two frames, then lets it go and waits a frame. */
  void press(int key)
  {
    hold(key, 2);
  }
  
  void hold(int key, int count)
  {
    DisplayAccess display = display();
    display.keyPressed(key);
    frames(count);
    display.keyReleased(key);
    frames(1);
  }
  
  /** Waits for the loop to paint count frames. */
  void frames(int count)
  {
    long end = frames + count;
    long deadline = System.currentTimeMillis() + 500 + 200L * count;
    try
    {
      while (frames < end && System.currentTimeMillis() < deadline) {
        Thread.sleep(1);
      }
    }
    catch (InterruptedException e) {}
  }
  
  /** Waits at most count frames for an int field to take a value; true once it has. */
  boolean until(String path, int value, int count)
  {
    for (int i = 0; i < count; i++)
    {
      if (i(path) == value) {
        return true;
      }
      frames(1);
    }
    return i(path) == value;
  }
  
  /** The same for a field of an object. */
  boolean until(Object target, String name, int value, int count)
  {
    for (int i = 0; i < count && i(target, name) != value; i++) {
      frames(1);
    }
    return i(target, name) == value;
  }
  
  int i(String path)
  {
    return number(get(path));
  }
  
  static int i(Object target, String name)
  {
    return number(get(target, name));
  }
  
  private static int number(Object value)
  {
    return value instanceof Boolean ? ((Boolean)value ? 1 : 0) : ((Number)value).intValue();
  }
  
  Object get(String path)
  {
    String[] names = path.split("\\.");
    Object target = type(names[0]);
    for (int i = 1; i < names.length; i++) {
      target = get(target, names[i]);
    }
    return target;
  }
  
  Class<?> type(String name)
  {
    try
    {
      return Class.forName(name, true, midlet.getClass().getClassLoader());
    }
    catch (ClassNotFoundException e)
    {
      throw new AssertionError(e);
    }
  }
  
  /** A field of an object, or a static one of a class. */
  static Object get(Object target, String name)
  {
    try
    {
      return field(target, name).get(target instanceof Class ? null : target);
    }
    catch (IllegalAccessException e)
    {
      throw new AssertionError(e);
    }
  }
  
  void set(String path, Object value)
  {
    int dot = path.lastIndexOf('.');
    Object target = dot == path.indexOf('.') ? type(path.substring(0, dot)) : get(path.substring(0, dot));
    set(target, path.substring(dot + 1), value);
  }
  
  /** Sets a field, taking an int for a byte, short or int field. */
  static void set(Object target, String name, Object value)
  {
    try
    {
      Field field = field(target, name);
      if (field.getType() == byte.class) {
        value = (byte)((Integer)value).intValue();
      } else if (field.getType() == short.class) {
        value = (short)((Integer)value).intValue();
      }
      field.set(target instanceof Class ? null : target, value);
    }
    catch (IllegalAccessException e)
    {
      throw new AssertionError(e);
    }
  }
  
  /** Calls a method of an object, or a static one of a class, with int arguments. */
  static Object call(Object target, String name, int... args)
  {
    Class<?> type = target instanceof Class ? (Class<?>)target : target.getClass();
    for (Method method : type.getDeclaredMethods())
    {
      if (method.getName().equals(name) && method.getParameterTypes().length == args.length)
      {
        try
        {
          method.setAccessible(true);
          Object[] values = new Object[args.length];
          for (int i = 0; i < args.length; i++) {
            values[i] = method.getParameterTypes()[i] == byte.class ? (Object)(byte)args[i] : (Object)args[i];
          }
          return method.invoke(target instanceof Class ? null : target, values);
        }
        catch (Exception e)
        {
          throw new AssertionError(e);
        }
      }
    }
    throw new AssertionError(name);
  }
  
  private static Field field(Object target, String name)
  {
    for (Class<?> c = target instanceof Class ? (Class<?>)target : target.getClass(); c != null; c = c.getSuperclass())
    {
      try
      {
        Field field = c.getDeclaredField(name);
        field.setAccessible(true);
        return field;
      }
      catch (NoSuchFieldException e) {}
    }
    throw new AssertionError(name);
  }
}

/*
 * Plays each job through Phone as a user would: each test starts its own game, presses keys and
 * reads fields by path, checking the state numbers reached. A press spans three painted frames,
 * and until polls once a frame up to its limit, so those counts bound how long each change may
 * take.
 */
import static org.junit.Assert.*;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.media.Player;

import org.junit.Test;
import org.microemu.MIDletBridge;

/** One short test for each job in JOBS.md, run in the emulator the way a user plays. */
public class JobsTest
  extends PhoneTest
{
  @Test
  public void startShowsLoadingThenSplashThenMenu()
  {
    // Built directly, not through atMenu, so loading state 2 is seen from its start.
    phone = new Phone();
    assertTrue(phone.until("GameCanvas.state", 2, 10));
    assertTrue(phone.until("cMIDlet.canvas.loadStep", 1, 2));
    // The key goes in once loadStep reads 1. State 2 must then last over 40 frames, so the press
    // does not cut the splash short, and the cap of 100 turns a stuck state into a failure instead
    // of a hang.
    phone.press(Phone.RIGHT);
    int splashFrames = 0;
    while (phone.i("GameCanvas.state") == 2 && splashFrames < 100)
    {
      phone.frames(1);
      splashFrames++;
    }
    assertTrue(splashFrames > 40);
    assertTrue(phone.until("GameCanvas.state", 1, 2));
    assertEquals(0, phone.i("cMIDlet.canvas.menuCursor"));
  }
  
  @Test
  public void mainMenuMovesWrapsAndOpens()
  {
    phone = Phone.atMenu();
    // From item 0, LEFT wraps to 4 and '6' wraps back to 0; RIGHT, '4', RIGHT then give 1, 0, 1,
    // so the digits move the cursor as the arrows do.
    phone.press(Phone.LEFT);
    assertEquals(4, phone.i("cMIDlet.canvas.menuCursor"));
    phone.press('6');
    assertEquals(0, phone.i("cMIDlet.canvas.menuCursor"));
    phone.press(Phone.RIGHT);
    phone.press('4');
    phone.press(Phone.RIGHT);
    assertEquals(1, phone.i("cMIDlet.canvas.menuCursor"));
    // The left soft key opens the item under the cursor: item 1, the sound screen, state 10.
    phone.press(Phone.LEFT_SOFT);
    assertEquals(10, phone.i("GameCanvas.state"));
  }
  
  @Test
  public void soundScreenTogglesAndReturns()
  {
    phone = Phone.atMenu();
    phone.open(1);
    assertEquals(10, phone.i("GameCanvas.state"));
    // soundOn reads 0 after LEFT and 1 after RIGHT; after a second RIGHT and leaving with the
    // right soft key, it reads 0 on the menu.
    phone.press(Phone.LEFT);
    assertEquals(0, phone.i("GameCanvas.soundOn"));
    assertEquals("关闭", phone.get("cMIDlet.canvas.soundStatusLabel"));
    phone.press(Phone.RIGHT);
    assertEquals(1, phone.i("GameCanvas.soundOn"));
    phone.press(Phone.RIGHT);
    phone.press(Phone.RIGHT_SOFT);
    assertTrue(phone.until("GameCanvas.state", 1, 3));
    assertEquals(0, phone.i("GameCanvas.soundOn"));
  }
  
  @Test
  public void helpHasTwoPages()
  {
    phone = Phone.atMenu();
    phone.open(2);
    assertEquals(8, phone.i("GameCanvas.state"));
    // Two help pages: DOWN stops at page 1 rather than wrapping.
    phone.press(Phone.DOWN);
    assertEquals(1, phone.i("cMIDlet.canvas.pageIndex"));
    phone.press(Phone.DOWN);
    assertEquals(1, phone.i("cMIDlet.canvas.pageIndex"));
    phone.press(Phone.UP);
    assertEquals(0, phone.i("cMIDlet.canvas.pageIndex"));
    phone.press(Phone.RIGHT_SOFT);
    assertTrue(phone.until("GameCanvas.state", 1, 3));
  }
  
  @Test
  public void aboutShowsOnePageAndReturns()
  {
    phone = Phone.atMenu();
    phone.open(3);
    assertEquals(9, phone.i("GameCanvas.state"));
    phone.press(Phone.DOWN);
    assertEquals(0, phone.i("cMIDlet.canvas.pageIndex"));
    phone.press(Phone.RIGHT_SOFT);
    assertTrue(phone.until("GameCanvas.state", 1, 3));
  }
  
  @Test
  public void exitEndsTheMidlet()
  {
    phone = Phone.atMenu();
    phone.open(4);
    // Item 4 exits; three frames later the test takes a null context as the MIDlet having ended.
    phone.frames(3);
    assertNull(MIDletBridge.getMIDletContext(phone.midlet));
  }
  
  @Test
  public void heroSelectSwitchesAndLoadsStageZero()
  {
    phone = Phone.atMenu();
    phone.open(0);
    assertEquals(12, phone.i("GameCanvas.state"));
    // heroIndex wraps over two heroes: RIGHT gives 1, RIGHT again 0, LEFT 1.
    phone.press(Phone.RIGHT);
    assertEquals(1, phone.i("GameCanvas.heroIndex"));
    phone.press(Phone.RIGHT);
    assertEquals(0, phone.i("GameCanvas.heroIndex"));
    phone.press(Phone.LEFT);
    assertEquals(1, phone.i("GameCanvas.heroIndex"));
    // '5' confirms; once play starts, the chosen hero holds, on stage 0 with 7 units.
    phone.press('5');
    assertTrue(phone.until("GameCanvas.state", 3, 10));
    assertEquals(1, phone.i("GameCanvas.heroIndex"));
    assertEquals(0, phone.i("GameCanvas.stageIndex"));
    assertEquals(7, phone.i("GameCanvas.unitCount"));
  }
  
  @Test
  public void stagePlayWalksAttacksAndSpecialMove()
  {
    phone = Phone.inStage();
    // introFinished is still 0, yet the hero can already walk.
    assertEquals(0, phone.i("cMIDlet.canvas.introFinished"));
    phone.hold(Phone.RIGHT, 3);
    assertTrue(phone.i("GameScreen.posX") > 10);
    // The special move costs health, leaving 64, and phase 0 marks its end before the next attack.
    phone.press('#');
    assertEquals(64, phone.i("GameScreen.health"));
    assertTrue(phone.until("GameScreen.phase", 0, 10));
    Object enemy = phone.unit(0);
    // 24 to the left on the same row is within reach of a normal blow; one FIRE takes the enemy
    // from 40 to 27 and shows its bar.
    phone.set("GameScreen.posX", Phone.i(enemy, "x") - 24);
    phone.set("GameScreen.posY", Phone.i(enemy, "y"));
    phone.press(Phone.FIRE);
    assertEquals(27, Phone.i(enemy, "health"));
    assertEquals(1, Phone.i(enemy, "barVisible"));
  }
  
  @Test
  public void stageEndLoadsTheNextStage()
  {
    phone = Phone.inStage();
    phone.afterBanner();
    phone.set("GameScreen.posX", 1706);
    phone.hold(Phone.RIGHT, 3);
    // until may pass at once, before the load has even begun, so the checks that follow are what
    // prove the switch: stage 1, its 8 units, and the hero back at x 10.
    assertTrue(phone.until("GameCanvas.state", 3, 10));
    assertEquals(1, phone.i("GameCanvas.stageIndex"));
    assertEquals(8, phone.i("GameCanvas.unitCount"));
    assertEquals(10, phone.i("GameScreen.posX"));
  }
  
  @Test
  public void bossStageLocksTheViewAndEndsOnTheResultScreen()
  {
    phone = Phone.inStage();
    phone.load(1);
    // From 1570, two frames of walking start the view lock (stage 2); within 30 frames it settles
    // at stage 1 with progress 1580 and a boss at 130 health.
    phone.set("GameScreen.posX", 1570);
    phone.hold(Phone.RIGHT, 2);
    assertEquals(2, phone.i("GameScreen.stage"));
    assertTrue(phone.until("GameScreen.stage", 1, 30));
    assertEquals(1580, phone.i("GameScreen.progress"));
    Object boss = phone.unit(7);
    assertEquals(130, phone.i("cMIDlet.canvas.bossHp"));
    // A boss at 1 health falls to one special move; dialogDone rises, the boss goes inactive, and
    // walking right then reaches the result screen, state 23.
    Phone.set(boss, "health", 1);
    phone.set("GameScreen.posX", Phone.i(boss, "x") - 40);
    phone.set("GameScreen.posY", Phone.i(boss, "y"));
    phone.press('#');
    assertTrue(phone.until("GameCanvas.dialogDone", 1, 100));
    assertEquals(0, phone.i(boss, "active"));
    phone.hold(Phone.RIGHT, 30);
    assertEquals(23, phone.i("GameCanvas.state"));
  }
  
  @Test
  public void resultScreenSellsTheNextStage()
  {
    phone = Phone.inStage();
    // Result screen after stage 1: with choice at its starting value of 2, left soft presses go
    // through resultState 6, 1 and 5, and the right soft key returns to the menu.
    phone.set("GameCanvas.stageIndex", 1);
    phone.set("GameCanvas.state", 23);
    phone.press(Phone.LEFT_SOFT);
    assertEquals(6, phone.i("cMIDlet.canvas.resultState"));
    phone.press(Phone.LEFT_SOFT);
    assertEquals(1, phone.i("cMIDlet.canvas.resultState"));
    phone.press(Phone.LEFT_SOFT);
    assertTrue(phone.until("cMIDlet.canvas.resultState", 5, 3));
    phone.press(Phone.RIGHT_SOFT);
    assertTrue(phone.until("GameCanvas.state", 1, 3));
    
    // With choice 0, the same three presses reach resultState 6 and raise the level to 2, and one
    // more press loads stage 2.
    phone.set("cMIDlet.canvas.recruitMenu.choice", 0);
    phone.set("GameCanvas.stageIndex", 1);
    phone.set("GameCanvas.state", 23);
    phone.press(Phone.LEFT_SOFT);
    phone.press(Phone.LEFT_SOFT);
    phone.press(Phone.LEFT_SOFT);
    assertTrue(phone.until("cMIDlet.canvas.resultState", 6, 3));
    assertEquals(2, phone.i("cMIDlet.canvas.recruitMenu.level"));
    phone.press(Phone.LEFT_SOFT);
    assertTrue(phone.until("GameCanvas.state", 3, 10));
    assertEquals(2, phone.i("GameCanvas.stageIndex"));
  }
  
  @Test
  public void storyEndsTheLastStage()
  {
    phone = Phone.inStage();
    // On the last stage, with the dialog done, walking off the right edge shows state 11 and
    // resets stageIndex to 0.
    phone.load(6);
    phone.set("GameCanvas.dialogDone", true);
    phone.set("GameScreen.posX", 1700);
    phone.frames(30);
    phone.hold(Phone.RIGHT, 6);
    assertEquals(11, phone.i("GameCanvas.state"));
    assertEquals(0, phone.i("GameCanvas.stageIndex"));
    phone.press(Phone.RIGHT_SOFT);
    assertTrue(phone.until("GameCanvas.state", 1, 3));
  }
  
  @Test
  public void deathShowsGameOverAndReloadsTheStage()
  {
    phone = Phone.inStage();
    phone.afterBanner();
    Object enemy = phone.unit(0);
    // With 2 health beside an idle enemy, its attacks end the run; the right soft key then reloads
    // stage 0 at 70 health.
    phone.set("GameScreen.health", 2);
    phone.set("GameScreen.posX", Phone.i(enemy, "x") - 24);
    phone.set("GameScreen.posY", Phone.i(enemy, "y"));
    assertTrue(phone.until("GameCanvas.gameOver", 1, 100));
    phone.press(Phone.RIGHT_SOFT);
    assertTrue(phone.until("GameCanvas.state", 3, 10));
    assertEquals(0, phone.i("GameCanvas.gameOver"));
    assertEquals(70, phone.i("GameScreen.health"));
    assertEquals(0, phone.i("GameCanvas.stageIndex"));
  }
  
  @Test
  public void pauseMenuAResumesOrExits()
  {
    phone = Phone.inStage();
    // The right soft key opens pause menu A; LEFT back to item 0 and FIRE resume, and the same
    // soft key also closes it.
    phone.press(Phone.RIGHT_SOFT);
    assertEquals(1, phone.i("GameCanvas.pauseFlag"));
    assertEquals(0, phone.i("GameCanvas.menuState"));
    phone.press(Phone.RIGHT);
    assertEquals(1, phone.i("GameScreen.menuIndex"));
    phone.press(Phone.LEFT);
    phone.press(Phone.FIRE);
    assertEquals(0, phone.i("GameCanvas.pauseFlag"));
    phone.press(Phone.RIGHT_SOFT);
    phone.press(Phone.RIGHT_SOFT);
    assertEquals(0, phone.i("GameCanvas.pauseFlag"));
    // Item 1, picked with '5', ends the MIDlet.
    phone.press(Phone.RIGHT_SOFT);
    phone.press(Phone.RIGHT);
    phone.press('5');
    phone.frames(3);
    assertNull(MIDletBridge.getMIDletContext(phone.midlet));
  }
  
  @Test
  public void pauseMenuBResumesTogglesSoundHelpsAndLeaves()
  {
    phone = Phone.inStage();
    // The left soft key opens menu B: item 2 turns sound off, item 3 opens the two help pages, and
    // the right soft key closes only the help.
    phone.press(Phone.LEFT_SOFT);
    assertEquals(1, phone.i("GameCanvas.pauseFlag"));
    assertEquals(1, phone.i("GameCanvas.menuState"));
    phone.press(Phone.DOWN);
    phone.press(Phone.DOWN);
    phone.press(Phone.FIRE);
    assertEquals(0, phone.i("GameCanvas.soundOn"));
    phone.press(Phone.DOWN);
    phone.press('5');
    assertEquals(1, phone.i("GameCanvas.showingHelp"));
    phone.press(Phone.DOWN);
    assertEquals(1, phone.i("cMIDlet.canvas.pageIndex"));
    phone.press(Phone.RIGHT_SOFT);
    assertEquals(0, phone.i("GameCanvas.showingHelp"));
    assertEquals(1, phone.i("GameCanvas.pauseFlag"));
    phone.press(Phone.UP);
    phone.press(Phone.UP);
    phone.press(Phone.UP);
    phone.press(Phone.LEFT_SOFT);
    assertEquals(0, phone.i("GameCanvas.pauseFlag"));
    // Item 1 of menu B returns to the main menu.
    phone.press(Phone.LEFT_SOFT);
    phone.press(Phone.DOWN);
    phone.press(Phone.FIRE);
    assertTrue(phone.until("GameCanvas.state", 1, 3));
  }
  
  @Test
  public void interruptionPausesAndResumes()
  {
    phone = Phone.inStage();
    Object music = phone.get("GameCanvas.musicPlayer");
    // Putting another canvas on the display, as a call would, pauses the loop, opens menu B and
    // stops the music at PREFETCHED.
    Canvas call = new Canvas()
    {
      protected void paint(Graphics graphics) {}
    };
    phone.display().setCurrent(call);
    phone.frames(2);
    assertEquals(1, phone.i("cMIDlet.canvas.paused"));
    assertEquals(1, phone.i("GameCanvas.pauseFlag"));
    assertEquals(1, phone.i("GameCanvas.menuState"));
    assertEquals(Player.PREFETCHED, phone.music());
    // Showing the game again unpauses it and closes the old player, swapping in a new one that is
    // left REALIZED.
    phone.display().setCurrent((Canvas)phone.get("cMIDlet.canvas"));
    phone.frames(2);
    assertEquals(0, phone.i("cMIDlet.canvas.paused"));
    assertNotSame(music, phone.get("GameCanvas.musicPlayer"));
    assertEquals(Player.CLOSED, ((Player)music).getState());
    assertEquals(Player.REALIZED, phone.music());
  }
  
  @Test
  public void musicIsPreparedThenFollowsPlay()
  {
    phone = Phone.atMenu();
    // The menu holds a realized player; play starts it, menu A stops it at PREFETCHED, closing the
    // menu starts it again, and turning sound off in menu B stops it.
    assertEquals(Player.REALIZED, phone.music());
    phone.press(Phone.FIRE);
    phone.press(Phone.FIRE);
    assertTrue(phone.until("GameCanvas.state", 3, 10));
    assertEquals(Player.STARTED, phone.music());
    phone.press(Phone.RIGHT_SOFT);
    assertEquals(Player.PREFETCHED, phone.music());
    phone.press(Phone.RIGHT_SOFT);
    assertEquals(Player.STARTED, phone.music());
    phone.press(Phone.LEFT_SOFT);
    phone.press(Phone.DOWN);
    phone.press(Phone.DOWN);
    phone.press(Phone.FIRE);
    assertEquals(Player.PREFETCHED, phone.music());
  }
}

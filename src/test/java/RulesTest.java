/*
 * Checks the rules the jobs rest on, often by setting fields and calling game methods such as
 * checkHit and updateLayout directly. freeze sets paused first, so no frame runs between the
 * set-up and the call, and the numbers checked come from that call alone. strike and result set up
 * a hit or the result screen.
 */
import static org.junit.Assert.*;

import org.junit.Test;

/** The rules the jobs rest on: menus, movement, combat, healing, scrolling and the result screen. */
public class RulesTest
  extends PhoneTest
{
  @Test
  public void pauseMenusWrap()
  {
    phone = Phone.inStage();
    // Menu A has two items, so LEFT from 0 gives 1 and '6' wraps to 0; menu B has four, so UP from
    // 0 gives 3 and DOWN wraps back to 0.
    phone.press(Phone.RIGHT_SOFT);
    phone.press(Phone.LEFT);
    assertEquals(1, phone.i("GameScreen.menuIndex"));
    phone.press('6');
    assertEquals(0, phone.i("GameScreen.menuIndex"));
    phone.press(Phone.RIGHT_SOFT);
    phone.press(Phone.LEFT_SOFT);
    phone.press(Phone.UP);
    assertEquals(3, phone.i("GameScreen.menuIndex"));
    phone.press(Phone.DOWN);
    assertEquals(0, phone.i("GameScreen.menuIndex"));
  }
  
  @Test
  public void walkingStaysInsideTheStage()
  {
    phone = Phone.inStage();
    // Holding '2' and then DOWN long enough pins posY at its bounds, 78 and 138, and holding '4'
    // pins posX at its left bound, 4.
    phone.hold('2', 6);
    assertEquals(78, phone.i("GameScreen.posY"));
    phone.hold(Phone.DOWN, 20);
    assertEquals(138, phone.i("GameScreen.posY"));
    phone.hold('4', 4);
    assertEquals(4, phone.i("GameScreen.posX"));
  }
  
  @Test
  public void quickSecondAttackIsTheLongComboAndSpecialMoveNeedsHealth()
  {
    phone = Phone.inStage();
    // '5' pressed while the first attack still runs sets doubleTapped and phase 2; no frame passes
    // between the release and the next press, which keeps the second attack quick.
    phone.display().keyPressed(Phone.FIRE);
    phone.frames(2);
    assertEquals(0, phone.i("cMIDlet.canvas.hero.doubleTapped"));
    phone.display().keyReleased(Phone.FIRE);
    phone.display().keyPressed('5');
    phone.frames(3);
    assertEquals(1, phone.i("cMIDlet.canvas.hero.doubleTapped"));
    assertEquals(2, phone.i("GameScreen.phase"));
    phone.display().keyReleased('5');
    assertTrue(phone.until("GameScreen.phase", 0, 10));
    // At 6 health '#' does nothing: health and phase stay as they were.
    phone.set("GameScreen.health", 6);
    phone.press('#');
    assertEquals(6, phone.i("GameScreen.health"));
    assertEquals(0, phone.i("GameScreen.phase"));
  }
  
  @Test
  public void takeDamageStunsSixHitsInARowThenKnocksDown() throws Exception
  {
    phone = Phone.atMenu();
    // Six hits of 0 each stun (state 3) and cost one health, taking 100 to 94; the seventh knocks
    // down (state 4) and restarts hitStreak at 1. The later numbers fit a loss of damage plus one:
    // 93 less 81 leaves 12, and a hit of 12 then knocks down.
    Object enemy = phone.type("MenuState").newInstance();
    Phone.set(enemy, "health", 100);
    for (int hit = 0; hit < 6; hit++)
    {
      Phone.call(enemy, "takeDamage", 0);
      assertEquals(3, Phone.i(enemy, "state"));
    }
    assertEquals(94, Phone.i(enemy, "health"));
    Phone.call(enemy, "takeDamage", 0);
    assertEquals(4, Phone.i(enemy, "state"));
    assertEquals(1, Phone.i(enemy, "hitStreak"));
    Phone.call(enemy, "takeDamage", 80);
    assertEquals(3, Phone.i(enemy, "state"));
    assertEquals(12, Phone.i(enemy, "health"));
    Phone.call(enemy, "takeDamage", 12);
    assertEquals(4, Phone.i(enemy, "state"));
  }
  
  /** Puts the hero beside a unit, facing it, in an attack phase and frame. */
  void strike(Object unit, int dx, int direction, int phase, int frame)
  {
    // dx puts the hero that far left of the unit on its row; direction 1 faces the unit and -1
    // faces away.
    phone.set("GameScreen.posX", Phone.i(unit, "x") - dx);
    phone.set("GameScreen.posY", Phone.i(unit, "y"));
    phone.set("GameScreen.direction", direction);
    phone.set("GameScreen.phase", phase);
    phone.set("GameScreen.frame", frame);
    Phone.call(unit, "checkHit");
  }
  
  @Test
  public void checkHitStrikesInFrontOnTheHerosStrikeFrames()
  {
    phone = Phone.inStage();
    phone.afterBanner();
    phone.freeze();
    Object enemy = phone.unit(0);
    // Hero 0 strikes only on frame 1 and only when facing the enemy: health reads 40 after facing
    // away and after frame 2, and frame 1 then takes 13 and stuns. Hero 1 strikes on frame 4, for
    // 19, taking 27 to 8.
    strike(enemy, 20, -1, 2, 1);
    strike(enemy, 20, 1, 2, 2);
    assertEquals(40, Phone.i(enemy, "health"));
    strike(enemy, 20, 1, 2, 1);
    assertEquals(27, Phone.i(enemy, "health"));
    assertEquals(3, Phone.i(enemy, "state"));
    phone.set("GameCanvas.heroIndex", 1);
    strike(enemy, 20, 1, 2, 3);
    assertEquals(27, Phone.i(enemy, "health"));
    strike(enemy, 20, 1, 2, 4);
    assertEquals(8, Phone.i(enemy, "health"));
  }
  
  @Test
  public void bossStreakBreaksOutOfReachAndSpecialMoveKnocksDown()
  {
    phone = Phone.inStage();
    phone.load(1);
    phone.freeze();
    Object boss = phone.unit(7);
    Object enemy = phone.unit(0);
    Phone.set(boss, "hitStreak", 3);
    Phone.set(enemy, "hitStreak", 3);
    // A blow out of reach, 100 away, breaks the boss's hitStreak of 3 but not a common enemy's.
    // The special move, phase 7, knocks both down, leaving the boss at 120 and the enemy at 10.
    strike(boss, 100, 1, 2, 1);
    strike(enemy, 100, 1, 2, 1);
    assertEquals(0, Phone.i(boss, "hitStreak"));
    assertEquals(3, Phone.i(enemy, "hitStreak"));
    strike(boss, 20, 1, 7, 0);
    assertEquals(120, Phone.i(boss, "health"));
    assertEquals(4, Phone.i(boss, "state"));
    strike(enemy, 20, 1, 7, 0);
    assertEquals(10, Phone.i(enemy, "health"));
    assertEquals(4, Phone.i(enemy, "state"));
  }
  
  @Test
  public void pickupsHealUpToTheCap()
  {
    phone = Phone.inStage();
    phone.afterBanner();
    phone.freeze();
    // Touching unit 5 while not attacking raises health from 20 to 60 and marks the unit taken
    // (state 1), so a second check gives nothing. Unit 2 takes health from 10 to 70, and losing 70
    // puts the hero in phase 4.
    phone.set("GameScreen.health", 20);
    strike(phone.unit(5), 10, 1, 0, 0);
    assertEquals(60, phone.i("GameScreen.health"));
    assertEquals(1, Phone.i(phone.unit(5), "state"));
    Phone.call(phone.unit(5), "checkHit");
    assertEquals(60, phone.i("GameScreen.health"));
    phone.set("GameScreen.health", 10);
    strike(phone.unit(2), 10, 1, 0, 0);
    assertEquals(70, phone.i("GameScreen.health"));
    Phone.call(phone.type("GameScreen"), "addHealth", -70);
    assertEquals(4, phone.i("GameScreen.phase"));
  }
  
  @Test
  public void enemyWalksUpAndAttacks()
  {
    phone = Phone.inStage();
    phone.afterBanner();
    Object enemy = phone.unit(0);
    // From 120 away on the same row, the enemy walks left toward the hero and lands a blow that
    // takes health to 68.
    int x = Phone.i(enemy, "x");
    phone.set("GameScreen.posX", x - 120);
    phone.set("GameScreen.posY", Phone.i(enemy, "y"));
    assertTrue(phone.until("GameScreen.health", 68, 120));
    assertTrue(Phone.i(enemy, "x") < x);
  }
  
  @Test
  public void deadEnemyIsRemovedAndItsBarHidden()
  {
    phone = Phone.inStage();
    phone.afterBanner();
    Object enemy = phone.unit(0);
    // An enemy with 5 health falls to one blow (state 4), goes inactive within 40 frames, and its
    // bar is hidden 25 frames later.
    Phone.set(enemy, "health", 5);
    phone.set("GameScreen.posX", Phone.i(enemy, "x") - 24);
    phone.set("GameScreen.posY", Phone.i(enemy, "y"));
    phone.press(Phone.FIRE);
    assertEquals(4, Phone.i(enemy, "state"));
    assertTrue(phone.until(enemy, "active", 0, 40));
    phone.frames(25);
    assertEquals(0, Phone.i(enemy, "barVisible"));
  }
  
  @Test
  public void bossStagesLockTheViewAndWaitForTheBoss()
  {
    phone = Phone.inStage();
    phone.load(1);
    assertEquals(1, phone.i("cMIDlet.canvas.introFinished"));
    phone.freeze();
    Object layout = phone.type("GameScreen");
    // At 1576, one updateLayout starts the lock (stage 2) and sets hidden; 18 more calls reach
    // progress 1580, stage 1 and scrollDone. After that the hero is held between 1576 and 1715,
    // and the result screen follows only once dialogDone is set.
    phone.set("GameScreen.posX", 1576);
    Phone.call(layout, "updateLayout");
    assertEquals(2, phone.i("GameScreen.stage"));
    assertEquals(1, phone.i("GameCanvas.hidden"));
    for (int i = 0; i < 18; i++) {
      Phone.call(layout, "updateLayout");
    }
    assertEquals(1580, phone.i("GameScreen.progress"));
    assertEquals(1, phone.i("GameScreen.stage"));
    assertEquals(1, phone.i("GameScreen.scrollDone"));
    assertEquals(0, phone.i("GameCanvas.hidden"));
    phone.set("GameScreen.posX", 1500);
    Phone.call(layout, "updateLayout");
    assertEquals(1576, phone.i("GameScreen.posX"));
    phone.set("GameScreen.posX", 1720);
    Phone.call(layout, "updateLayout");
    assertEquals(1715, phone.i("GameScreen.posX"));
    assertEquals(3, phone.i("GameCanvas.state"));
    phone.set("GameCanvas.dialogDone", true);
    Phone.call(layout, "updateLayout");
    assertEquals(23, phone.i("GameCanvas.state"));
  }
  
  @Test
  public void otherStagesEndAtTheRightEdge()
  {
    phone = Phone.inStage();
    phone.afterBanner();
    phone.freeze();
    Object layout = phone.type("GameScreen");
    // On other stages posX 2 is pushed back to 4 with no scroll; at 1718 on stage 5 the view ends
    // at 1580 and the game moves on to stage 6 through loading state 4.
    phone.set("GameScreen.posX", 2);
    Phone.call(layout, "updateLayout");
    assertEquals(4, phone.i("GameScreen.posX"));
    assertEquals(0, phone.i("GameScreen.progress"));
    phone.set("GameCanvas.stageIndex", 5);
    phone.set("GameScreen.posX", 1718);
    Phone.call(layout, "updateLayout");
    assertEquals(1580, phone.i("GameScreen.progress"));
    assertEquals(6, phone.i("GameCanvas.stageIndex"));
    assertEquals(4, phone.i("GameCanvas.state"));
  }
  
  /** Opens the result screen after stage 1 and presses the left soft key a number of times. */
  void result(int presses)
  {
    // Setting the fields directly opens the screen from any state, the main menu included.
    phone.set("GameCanvas.stageIndex", 1);
    phone.set("GameCanvas.state", 23);
    for (int i = 0; i < presses; i++) {
      phone.press(Phone.LEFT_SOFT);
    }
  }
  
  @Test
  public void resultScreenCancelsAndReturnsFromEachStep()
  {
    phone = Phone.inStage();
    // With choice 1, cancelling after one or two presses returns to the menu, and the third press
    // gives resultState 4 with the level still 1, where choice 2 gives 5 and choice 0 gives 6.
    phone.set("cMIDlet.canvas.recruitMenu.choice", 1);
    result(1);
    phone.press(Phone.RIGHT_SOFT);
    assertTrue(phone.until("GameCanvas.state", 1, 3));
    result(2);
    phone.press(Phone.RIGHT_SOFT);
    assertTrue(phone.until("GameCanvas.state", 1, 3));
    result(3);
    assertTrue(phone.until("cMIDlet.canvas.resultState", 4, 3));
    assertEquals(1, phone.i("cMIDlet.canvas.recruitMenu.level"));
    phone.press(Phone.RIGHT_SOFT);
    assertTrue(phone.until("GameCanvas.state", 1, 3));
  }
}

/*
 * Runs the game's screen state machine on a full-screen canvas: run() repaints about every 65 ms,
 * and paint() dispatches on the static state byte to a draw method that both renders the screen
 * and reads keyState to pick the next state. Key callbacks turn each key code into one bit in
 * keyState, which the draw methods test and clear. Every screen shares the static images array as
 * a slot-indexed cache that the menu and stage loaders empty and refill. drawSprite and
 * drawAnimFrame cut sub-rectangles out of those images using the spriteInfo and animData tables.
 * The stage screen draws the units array and the hero in depth order each frame.
 */
import com.nokia.mid.ui.DirectGraphics;
import com.nokia.mid.ui.DirectUtils;
import com.nokia.mid.ui.FullCanvas;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Random;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;

public class GameCanvas
  extends FullCanvas
  implements Runnable
{
  /**
   * Small plain system font; its height is cached in fontHeight and used as the line spacing in
   * drawTextMenu.
   */
  static Font font;
  static Random random = new Random();
  /**
   * Both this and bufferGraphics are reset to the Graphics passed to paint() on every frame, so
   * the static draw helpers only work while a paint is running.
   */
  static Graphics screenGraphics;
  static Graphics bufferGraphics;
  /**
   * Wraps screenGraphics and is fetched again on each paint; it is used only for horizontally
   * flipped draws.
   */
  static DirectGraphics directGraphics;
  static short fontHeight;
  /**
   * Current screen, switched on by paint(): 0 loading, 2 splash, 22 menu loader, 1 main menu, 10
   * sound option, 8 help, 9 about, 12 hero select, 4 stage loader, 3 stage, 11 story, 23 result.
   * The value 13 ends the loop in run().
   */
  static byte state = 0;
  /**
   * Set to 1 by hideNotify(), which makes run() yield instead of repainting; showNotify() sets it
   * back to 0 only when pendingMusic is set.
   */
  byte paused;
  /**
   * Stays true until the constructor ends, so a hideNotify() that arrives during construction does
   * not raise the pause flags.
   */
  boolean initializing = true;
  boolean ready = false;
  int tick = 0;
  /**
   * Taken just before each repaint; waitFrameTime() measures from it, so the 65 ms frame period
   * includes the drawing time.
   */
  long frameStartTime;
  long timer;
  /**
   * 1 means sound on, 0 off; loadStage() and showNotify() only touch music when it is 1.
   */
  static int soundOn = 1;
  /**
   * Holds one bit from keyToFlag(). A press replaces it rather than OR-ing, so only the latest key
   * is seen. Handlers clear it to 0 once consumed, so each key acts on one frame only.
   */
  static int keyState;
  /**
   * While above zero, keyPressed and keyRepeated discard input; run() lowers it by one per frame,
   * so the value 6 set by showSplash() blocks keys for about six frames.
   */
  static int splashTimer;
  /**
   * Step counter shared by drawLoading, showSplash and loadStage; each resets it to 0 when it
   * leaves its state, and hideNotify() resets it during state 4 so an interrupted stage load
   * starts over from the image release step.
   */
  byte loadStep;
  /**
   * 0 or 1, chosen on the hero select screen; it decides which hero images loadStage() loads and
   * which portrait drawStage() shows.
   */
  static byte heroIndex;
  /**
   * When 1, drawStage() shows the game-over sprite and waits for key -7 to reload the stage.
   */
  static byte gameOver;
  /**
   * Nonzero makes drawPanel() draw the pause panel and stops the intro animation from advancing.
   */
  static byte pauseFlag;
  static byte hidden;
  /**
   * Picks the pause panel drawn by drawPanel(): 0 is the image panel with a two-column cursor, 1
   * is the four-row text menu.
   */
  static byte menuState;
  static Player musicPlayer;
  /**
   * Twenty-six lines, drawn by drawTextMenu as two pages of 13; the last line of each page holds
   * the page number and the back label.
   */
  public String[] helpTexts = { "                游戏说明", "这是一款横版斜45度动作游戏。", "动作类三国游戏可以说是只为体", "现三国时期武将的武勇而制作的", "。", "              游戏故事梗概", "天下合久必分，分久必合！刘关", "张自从桃园三结义后，立志要平", "战乱统一天下，这天三人听说反", "贼张角在某地招兵买马，势力越", "见庞大！刘备三人也商量好策略", "开始了讨伐反贼的道路……", "1/2                                 返回", "                按键操作", "方向键上/数字键2:上移", "方向键上/数字键8:下移", "方向键左/数字键4:左移", "方向键右/数字键6:右移", "数字键5:攻击", "#键:可放必杀技", "左软键/确定", "右软键/返回", "", "", "", "2/2                                 返回" };
  private String[] aboutTexts = { "发行公司：示例游戏", "客服电话:(000)00000000", "客服联系人：张三", "客服邮箱：", "support@studio.example" };
  private String[] storyLines = { "在几个人齐心合力下，终于推翻", "了反贼的阴谋，然而战争仍然继", "续着，硝烟弥漫在四处，民不聊", "生！几人互相对视向望了很久很", "久，他们慢慢的走开了，真正的", "战斗就要开始了....." };
  static short unitCount;
  static short unitDataLength;
  /**
   * Flat records of six shorts per unit: kind, x, y, health, group and the slot in units that the
   * record fills.
   */
  static short[] unitData;
  static byte stageIndex;
  static boolean wasHidden = false;
  static boolean dialogDone = false;
  /**
   * Its parity shifts the hero-select marker sprites by one pixel, which makes them jitter.
   */
  static int animFrame = 0;
  InputStream musicStream;
  GameScreen hero = new GameScreen();
  
  private RecruitMenu recruitMenu = new RecruitMenu();
  static GameCanvas instance;
  /**
   * World x positions of the five background pieces (anim index 149) drawn in stages 0 and 1.
   */
  int[] stageOffsets = { 66, 318, 766, 1186, 1420 };
  /**
   * World x positions of the sixteen anim-133 pieces drawn in stages 4 to 6.
   */
  int[] fightPositions = { 30, 120, 250, 368, 468, 578, 630, 732, 825, 965, 1060, 1280, 1360, 1500, 1620, 1720 };
  /**
   * Indexed by the slot number in each unitData record; its length is the unit count read from the
   * resource.
   */
  static MenuState[] units;
  /**
   * Image cache shared by every screen, addressed by fixed slot numbers; the sixth column of
   * spriteInfo and the tenth of animData name a slot here.
   */
  static Image[] images = new Image[24];
  static Image cachedImage;
  static Image splashImage;
  static Image panelImage;
  static int pendingCount;
  
  /**
   * Loads the font and three images used on several screens, then prepares the music player
   * without starting it. A failed image load leaves its slot null. The depth arrays hold 100
   * entries, and drawUnitBars writes one entry past the last unit, so unitCount must stay at 99 or
   * below.
   */
  public GameCanvas()
  {
    font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
    fontHeight = (short)font.getHeight();
    try
    {
      images[3] = Image.createImage("/boss1.png");
      images[17] = Image.createImage("/wenzi.png");
      images[18] = Image.createImage("/tiao.png");
    }
    catch (Exception ex) {}
    this.hero = new GameScreen();
    playMusic("/music.MID");
    this.initializing = false;
    this.unitDepths = new int[100];
    this.unitOrder = new int[100];
  }
  
  /**
   * Resets the clip to the full 176×208 screen before intersecting, so the result is the given
   * rectangle cut to the screen whatever clip the last draw left.
   */
  public static void clipRect(int x, int y, int width, int height)
  {
    screenGraphics.setClip(0, 0, 176, 208);
    screenGraphics.clipRect(x, y, width, height);
  }
  
  /**
   * Clears the full 176×208 screen to the given color and leaves the clip at full screen.
   */
  public static void fillScreen(int color)
  {
    screenGraphics.setColor(color);
    screenGraphics.setClip(0, 0, 176, 208);
    screenGraphics.fillRect(0, 0, 176, 208);
  }
  
  /**
   * What it draws depends on state, pauseFlag, menuState and GameScreen.menuIndex, not on its
   * arguments.
   */
  public void drawPanel(int x, int y, int width, int height, int color)
  {
    // In state 11 it draws the closing story text, and key -7 (bit 0x8000) sets stageIndex back to
    // 0 and goes to the menu loader.
    if (state == 11)
    {
      screenGraphics.setFont(font);
      screenGraphics.setClip(0, 0, 176, 208);
      screenGraphics.setColor(0);
      screenGraphics.fillRect(0, 0, 176, 208);
      for (int row = 0; row < this.storyLines.length; row++)
      {
        screenGraphics.setColor(16777215);
        // Lines are spaced 20 pixels from y 8, so row 5 sits at y 108.
        screenGraphics.drawString(this.storyLines[row], 4, row * 20 + 8, 20);
      }
      screenGraphics.drawString("返回", 150, 192, 20);
      if ((keyState & 0x8000) != 0)
      {
        stageIndex = 0;
        state = 22;
        dialogDone = false;
      }
      return;
    }
    // Drawn last in drawStage(), so the panel covers the stage.
    if (pauseFlag != 0) {
      switch (menuState)
      {
      case 0: 
        try
        {
          // Loaded again on every frame that the image panel is shown.
          images[21] = Image.createImage("/zhanting.png");
        }
        catch (IOException ex) {}
        screenGraphics.setClip(27, 60, 122, 60);
        screenGraphics.setColor(0);
        screenGraphics.fillRect(27, 60, 122, 60);
        screenGraphics.drawImage(images[21], 27, 60, 20);
        
        // The cursor column is menuIndex % 2 * 46 + 40: index 0 puts it at x 40 and index 1 at x
        // 86. The sheet is drawn 39 pixels above the 17×8 clip, so the clip shows the cursor art
        // that starts 39 pixels down in images[17].
        screenGraphics.setClip(GameScreen.menuIndex % 2 * 46 + 40, 98, 17, 8);
        screenGraphics.drawImage(images[17], GameScreen.menuIndex % 2 * 46 + 40, 59, 20);
        break;
      case 1: 
        screenGraphics.setClip(0, 70, 176, 82);
        screenGraphics.setColor(0);
        screenGraphics.fillRect(0, 70, 176, 82);
        screenGraphics.setColor(16777215);
        screenGraphics.drawString("返回游戏", 60, 72, 20);
        screenGraphics.drawString("返回菜单", 60, 92, 20);
        screenGraphics.drawString("声音", 60, 112, 20);
        if (soundOn == 1) {
          screenGraphics.drawString("开", 100, 112, 20);
        } else {
          screenGraphics.drawString("关", 100, 112, 20);
        }
        screenGraphics.drawString("游戏帮助", 60, 132, 20);
        // The row is 73 + menuIndex * 20, so index 2 puts the cursor at y 113. The sheet is again
        // drawn 39 pixels higher so that the same cursor art shows.
        screenGraphics.setClip(40, 73 + GameScreen.menuIndex * 20, 17, 8);
        screenGraphics.drawImage(images[17], 40, 73 + GameScreen.menuIndex * 20 - 39, 20);
        
        // Drawing the sheet at y 182 under a clip at y 195 shows the 25×13 label that starts 13
        // pixels down in images[17].
        screenGraphics.setClip(150, 195, 25, 13);
        screenGraphics.drawImage(images[17], 150, 182, 20);
        
        break;
      }
    }
  }
  
  protected void paint(Graphics graphics)
  {
    // Stored in statics on every paint so the static helpers draw to the current target; a state
    // with no case here draws nothing that frame.
    screenGraphics = graphics;
    bufferGraphics = graphics;
    directGraphics = DirectUtils.getDirectGraphics(screenGraphics);
    switch (state)
    {
    case 10: 
      drawSoundOption();
      break;
    case 22: 
      loadMenu();
      break;
    case 1: 
      drawMainMenu();
      break;
    case 9: 
      drawTextMenu(this.aboutTexts, 4, 8, 176, 208, 16777215, 20);
      break;
    case 8: 
      drawTextMenu(this.helpTexts, 4, 8, 176, 208, 16777215, 20);
      break;
    case 3: 
      drawStage();
      break;
    case 2: 
      showSplash();
      break;
    case 4: 
      loadStage();
      break;
    case 0: 
      drawLoading(screenGraphics);
      break;
    case 11: 
      drawStory();
      break;
    case 12: 
      drawHeroSelect();
      break;
    case 23: 
      drawResultScreen(graphics);
      break;
    }
  }
  
  /**
   * The first switch draws the current resultState and the second reacts to keys; keyState is
   * cleared at the end so no key carries into the next frame. Values: 0 start prompt, 1 confirm
   * before continuing, 2 waiting on recruitMenu, 4 cancelled, 5 failed, 6 next-stage prompt. Key
   * 0x10000 confirms and 0x8000 backs out to the menu loader.
   */
  public void drawResultScreen(Graphics graphics)
  {
    int width = 176;
    int height = 208;
    graphics.setColor(0, 0, 0);
    graphics.fillRect(0, 0, width, height);
    graphics.setColor(255, 255, 255);
    switch (resultState)
    {
    case 0: 
      graphics.drawString("开始游戏", 2, height - 2, Graphics.LEFT | Graphics.BOTTOM);
      break;
    case 1: 
      graphics.drawString("进入下一关将收取1.5元", width / 2, height / 2, Graphics.TOP | Graphics.HCENTER);
      graphics.drawString("支付", 2, height - 2, Graphics.LEFT | Graphics.BOTTOM);
      graphics.drawString("返回", width - 2, height - 2, Graphics.RIGHT | Graphics.BOTTOM);
      break;
    case 2: 
      graphics.drawString("发送中...", width / 2, height / 2, Graphics.TOP | Graphics.HCENTER);
      break;
    case 4: 
      graphics.drawString("用户取消操作", width / 2, height / 2, Graphics.TOP | Graphics.HCENTER);
      graphics.drawString("返回", width - 2, height - 2, Graphics.RIGHT | Graphics.BOTTOM);
      break;
    case 5: 
      graphics.drawString("发送失败", width / 2, 0, Graphics.TOP | Graphics.HCENTER);
      graphics.drawString("原因:", 0, 20, 0);
      graphics.drawString("1.非移动用户", 0, 40, 0);
      graphics.drawString("2.手机卡过期", 0, 60, 0);
      graphics.drawString("3....", 0, 80, 0);
      graphics.drawString("返回", width - 2, height - 2, Graphics.RIGHT | Graphics.BOTTOM);
      break;
    case 6: 
      int stage;
      // stageIndex 0 or 1 shows stage 1 and anything higher shows 2; for example, stageIndex 3
      // shows 2.
      stage = stageIndex < 2 ? 1 : 2;
      graphics.drawString("现在第 " + stage + " 关", width / 2, 44, Graphics.TOP | Graphics.HCENTER);
      graphics.drawString("进入下一关", width / 2, height / 2, Graphics.TOP | Graphics.HCENTER);
      graphics.drawString("是", 2, height - 2, Graphics.LEFT | Graphics.BOTTOM);
      graphics.drawString("否", width - 2, height - 2, Graphics.RIGHT | Graphics.BOTTOM);
    }
    switch (resultState)
    {
    case 0: 
      if ((keyState & 0x10000) != 0) {
        resultState = 6;
      }
      break;
    case 1: 
      if ((keyState & 0x10000) != 0)
      {
        resultState = 2;
      }
      else if ((keyState & 0x8000) != 0)
      {
        resultState = 0;
        state = 22;
      }
      break;
    case 2: 
      // Asked once per frame while in state 2: a result of 2 goes to the failure screen, 0 goes to
      // the next-stage prompt after calling setLevel(stageIndex + 1), and any other value goes to
      // the cancel screen.
      byte choice = recruitMenu.getChoice();
      if (choice == 2)
      {
        resultState = 5;
      }
      else if (choice == 0)
      {
        resultState = 6;
        recruitMenu.setLevel(stageIndex + 1);
      }
      else
      {
        resultState = 4;
      }
      break;
    case 4: 
      if ((keyState & 0x8000) != 0)
      {
        resultState = 0;
        state = 22;
      }
      break;
    case 5: 
      if ((keyState & 0x8000) != 0)
      {
        resultState = 0;
        state = 22;
      }
      break;
    case 6: 
      if ((keyState & 0x10000) != 0)
      {
        // Advances only if getSlotCount() is at least stageIndex + 1; for example, at stageIndex 1
        // it needs a count of 2, and otherwise it moves to the confirmation in resultState 1.
        if (recruitMenu.getSlotCount() >= stageIndex + 1)
        {
          // Raised before entering state 4 so that loadStage() loads the next stage's art and
          // layout.
          stageIndex++;
          state = 4;
        }
        else
        {
          resultState = 1;
        }
      }
      else if ((keyState & 0x8000) != 0)
      {
        resultState = 0;
        state = 22;
      }
      break;
    }
    keyState = 0;
  }
  
  /**
   * Draws the two character boxes (left from x 25, right from x 106), the ornate frame and a
   * bottom bar, then moves the selection with the keys. Each drawSprite call picks one six-value
   * row of spriteInfo.
   */
  public void drawHeroSelect()
  {
    screenGraphics.setClip(0, 0, 176, 208);
    screenGraphics.setColor(0);
    screenGraphics.fillRect(0, 0, 176, 208);
    screenGraphics.setColor(16777215);
    screenGraphics.fillRect(1, 122, 174, 69);
    screenGraphics.setColor(14737600);
    screenGraphics.fillRect(25, 32, 46, 69);
    screenGraphics.setColor(14737600);
    screenGraphics.fillRect(106, 32, 46, 69);
    screenGraphics.setColor(9132032);
    screenGraphics.drawLine(27, 30, 69, 30);
    screenGraphics.drawLine(27, 32, 69, 32);
    screenGraphics.drawLine(108, 30, 150, 30);
    screenGraphics.drawLine(108, 32, 150, 32);
    screenGraphics.drawLine(27, 100, 69, 100);
    screenGraphics.drawLine(108, 102, 150, 102);
    screenGraphics.drawLine(27, 102, 69, 102);
    screenGraphics.drawLine(108, 100, 150, 100);
    screenGraphics.drawLine(23, 33, 23, 100);
    screenGraphics.drawLine(25, 33, 25, 100);
    screenGraphics.drawLine(70, 33, 70, 100);
    screenGraphics.drawLine(72, 33, 72, 100);
    screenGraphics.drawLine(104, 33, 104, 100);
    screenGraphics.drawLine(106, 33, 106, 100);
    screenGraphics.drawLine(151, 33, 151, 100);
    screenGraphics.drawLine(153, 33, 153, 100);
    screenGraphics.drawLine(9, 192, 166, 192);
    screenGraphics.drawLine(9, 194, 166, 194);
    screenGraphics.setColor(10592657);
    screenGraphics.drawLine(1, 122, 174, 122);
    screenGraphics.drawLine(14, 124, 162, 124);
    screenGraphics.drawLine(1, 190, 174, 190);
    screenGraphics.drawLine(14, 188, 162, 188);
    screenGraphics.drawLine(1, 128, 1, 178);
    screenGraphics.drawLine(174, 128, 174, 178);
    screenGraphics.drawLine(3, 132, 3, 178);
    screenGraphics.drawLine(172, 132, 172, 178);
    screenGraphics.drawRect(9, 5, 12, 2);
    screenGraphics.drawRect(9, 118, 12, 2);
    screenGraphics.drawRect(154, 5, 12, 2);
    screenGraphics.drawRect(154, 118, 12, 2);
    screenGraphics.drawRect(1, 13, 2, 12);
    screenGraphics.drawRect(1, 100, 2, 12);
    screenGraphics.drawRect(172, 13, 2, 12);
    screenGraphics.drawRect(172, 100, 2, 12);
    drawSprite(1, 177, 1, 24);
    drawSprite(161, 177, -1, 24);
    drawSprite(23, 30, 1, 18);
    drawSprite(68, 30, -1, 18);
    drawSprite(104, 30, 1, 18);
    drawSprite(149, 30, -1, 18);
    drawSprite(1, 5, 1, 20);
    drawSprite(161, 5, -1, 20);
    drawSprite(0, 0, 1, 21);
    drawSprite(167, 0, -1, 21);
    drawSprite(1, 122, 1, 20);
    drawSprite(161, 122, -1, 20);
    drawSprite(23, 98, 1, 22);
    drawSprite(104, 98, 1, 22);
    drawSprite(68, 98, -1, 22);
    drawSprite(149, 98, -1, 22);
    drawSprite(0, 185, 1, 23);
    drawSprite(167, 185, -1, 23);
    drawSprite(1, 107, 1, 24);
    drawSprite(161, 107, -1, 24);
    
    screenGraphics.setColor(9132032);
    screenGraphics.setClip(0, 0, 176, 208);
    screenGraphics.drawLine(1, 0, 174, 0);
    screenGraphics.drawLine(9, 2, 166, 2);
    
    screenGraphics.setColor(16773120);
    screenGraphics.drawLine(1, 1, 174, 1);
    screenGraphics.drawLine(27, 31, 69, 31);
    screenGraphics.drawLine(108, 31, 150, 31);
    screenGraphics.drawLine(27, 101, 69, 101);
    screenGraphics.drawLine(108, 101, 150, 101);
    screenGraphics.drawLine(152, 33, 152, 100);
    screenGraphics.drawLine(24, 33, 24, 100);
    screenGraphics.drawLine(71, 33, 71, 100);
    screenGraphics.drawLine(105, 33, 105, 100);
    screenGraphics.drawLine(9, 193, 166, 193);
    
    drawSprite(7, 34, 1, 16);
    drawSprite(104, 39, 1, 17);
    
    // The bottom bar image is drawn twice, 91 pixels apart, to span the screen width.
    screenGraphics.setClip(0, 195, 176, 13);
    screenGraphics.drawImage(images[18], 0, 195, 20);
    screenGraphics.drawImage(images[18], 91, 195, 20);
    // The marker pair sits around the chosen box and the lower panel shows that hero's caption
    // image; for example, animFrame 3 puts hero 0's markers at x 10 and 78.
    switch (heroIndex)
    {
    case 0: 
      drawSprite(9 + animFrame % 2, 63, 1, 19);
      drawSprite(79 - animFrame % 2, 63, -1, 19);
      
      screenGraphics.setClip(8, 128, 176, 100);
      screenGraphics.drawImage(images[23], 8, 135, 20);
      break;
    case 1: 
      drawSprite(90 + animFrame % 2, 63, 1, 19);
      drawSprite(160 - animFrame % 2, 63, -1, 19);
      
      screenGraphics.setClip(6, 128, 176, 100);
      screenGraphics.drawImage(images[22], 6, 135, 20);
    }
    // 0x1010 matches key code -3 (bit 4096) or KEY_NUM4 (bit 16); the index wraps from 0 to 1.
    if ((keyState & 0x1010) != 0)
    {
      heroIndex--;
      if (heroIndex < 0) {
        heroIndex = 1;
      }
      keyState = 0;
    }
    // With limit 1, tickCounter returns true on every second call, so the markers move every other
    // frame.
    if (tickCounter(1)) {
      animFrame++;
    }
    // 0x2040 matches key code -4 (bit 8192) or KEY_NUM6 (bit 64); the index wraps from 1 to 0.
    if ((keyState & 0x2040) != 0)
    {
      heroIndex++;
      if (heroIndex > 1) {
        heroIndex = 0;
      }
      keyState = 0;
    }
    // Confirming runs hero.initialize() before state 4, because loadStage() then calls
    // hero.reset() on that state.
    if (((keyState & 0x10000) != 0) || ((keyState & 0x4020) != 0))
    {
      // Reset so that the menu animation starts from an even frame the next time.
      animFrame = 0;
      this.hero.initialize();
      state = 4;
      keyState = 0;
      return;
    }
  }
  
  /**
   * Drops the stage images, runs a collection, then loads the menu, arrow and cover images before
   * switching to the main menu in state 1. It draws nothing, so the main menu appears on the next
   * frame.
   */
  public void loadMenu()
  {
    images[1] = null;
    images[2] = null;
    images[4] = null;
    images[6] = null;
    images[7] = null;
    images[8] = null;
    images[9] = null;
    images[10] = null;
    images[11] = null;
    images[12] = null;
    images[13] = null;
    images[14] = null;
    images[15] = null;
    images[16] = null;
    // Collecting after the slots are nulled lets the stage art be freed before the menu art is
    // allocated, which lowers peak heap use.
    System.gc();
    try
    {
      images[4] = Image.createImage("/caidan.png");
      images[19] = Image.createImage("/jiantou.png");
      images[20] = Image.createImage("/fengmian.png");
    }
    catch (Exception ex) {}
    GameScreen.menuIndex = 0;
    state = 1;
    stageIndex = 0;
  }
  
  /**
   * Step 0 loads the splash image and blocks keys for six frames. Steps 1 to 49 draw it at (48,
   * 84) on a cleared screen. At step 50 the image is dropped and the state moves to the menu
   * loader. At 65 ms a frame that is about 3.2 seconds.
   */
  public void showSplash()
  {
    if (this.loadStep == 0)
    {
      splashTimer = 6;
      try
      {
        splashImage = Image.createImage("/2a.png");
      }
      catch (Exception ex) {}
      this.loadStep++;
    }
    else if (this.loadStep < 25)
    {
      fillScreen(16777215);
      screenGraphics.setClip(0, 0, 176, 208);
      
      screenGraphics.drawImage(splashImage, 48, 84, 20);
      this.loadStep++;
    }
    else if (this.loadStep < 50)
    {
      fillScreen(16777215);
      screenGraphics.setClip(0, 0, 176, 208);
      
      screenGraphics.drawImage(splashImage, 48, 84, 20);
      this.loadStep++;
    }
    else
    {
      this.loadStep = 0;
      cachedImage = null;
      splashImage = null;
      System.gc();
      state = 22;
    }
  }
  
  /**
   * Scratch arrays that drawUnitBars fills each frame: the y values and the unit slots sorted by
   * y, with slot unitCount standing for the hero.
   */
  int[] unitDepths;
  int[] unitOrder;
  private final byte MODE_NONE = 0;
  private final byte MODE_MAIN = 1;
  private final byte MODE_SHOP = 2;
  private final byte MODE_OPTION = 3;
  private final byte MODE_HELP = 4;
  private final byte MODE_CREDIT = 5;
  private final byte MODE_EXIT = 6;
  
  /**
   * drawPanel() sees state 11 and draws the story text itself.
   */
  public void drawStory()
  {
    fillScreen(0);
    drawPanel(0, 0, 0, 0, 0);
  }
  
  /**
   * Holds "On" or "Off" and decides which way the next toggle goes; soundStatusLabel is the
   * matching text drawn on screen.
   */
  String soundStatusKey = "On";
  String soundStatusLabel = "开启";
  
  /**
   * Syncs both strings from soundOn every frame, so a toggle flips soundOn at once. The music
   * player is not started or stopped here; the new setting takes effect when loadStage() or
   * showNotify() next runs.
   */
  public void drawSoundOption()
  {
    fillScreen(0);
    
    screenGraphics.setColor(16777215);
    screenGraphics.drawString("声音:", 8, 8, 20);
    screenGraphics.drawString("返回", 144, 186, 20);
    if (soundOn == 1)
    {
      this.soundStatusLabel = "开启";
      this.soundStatusKey = "On";
    }
    else
    {
      this.soundStatusKey = "Off";
      this.soundStatusLabel = "关闭";
    }
    screenGraphics.drawString(this.soundStatusLabel, 48, 8, 20);
    if (keyState != 0) {
      // Either direction pair toggles, since there are only two values.
      if (((keyState & 0x1010) != 0) || ((keyState & 0x2040) != 0))
      {
        if (this.soundStatusKey.equals("On"))
        {
          this.soundStatusKey = "Off";
          this.soundStatusLabel = "关闭";
          soundOn = 0;
        }
        else
        {
          this.soundStatusKey = "On";
          this.soundStatusLabel = "开启";
          soundOn = 1;
        }
        keyState = 0;
      }
      else if ((keyState & 0x8000) != 0)
      {
        if (this.soundStatusKey.equals("On")) {
          soundOn = 1;
        } else {
          soundOn = 0;
        }
        state = 22;
        keyState = 0;
      }
    }
  }
  
  /**
   * While true, drawStage() draws the help pages instead of the stage.
   */
  static boolean showingHelp = false;
  private byte resultState = this.MODE_NONE;
  /**
   * Main menu row from 0 to 4, wrapping at both ends.
   */
  int menuCursor;
  /**
   * Half-width of the x window around the hero inside which units act; 250 when GameScreen.stage
   * is 1, otherwise 160.
   */
  int viewRange;
  
  /**
   * The cover and corner art are cut from images[20] by clipping, with the right-side pieces drawn
   * flipped. The menu labels are a vertical strip in images[4] with 13-pixel rows; moving the
   * strip up by menuCursor * 13 shows one row in the 49×13 window. For example, cursor 2 draws the
   * strip at y 148, so strip rows 26 to 38 appear.
   */
  public void drawMainMenu()
  {
    fillScreen(0);
    screenGraphics.setClip(0, 48, 176, 93);
    screenGraphics.drawImage(images[20], 0, 48, 20);
    screenGraphics.setClip(52, 38, 75, 21);
    screenGraphics.drawImage(images[20], -49, -55, 20);
    
    screenGraphics.setClip(0, 0, 58, 68);
    screenGraphics.drawImage(images[20], 0, -93, 20);
    
    screenGraphics.setClip(118, 0, 58, 68);
    // The right-side corners reuse the left-side art mirrored.
    directGraphics.drawImage(images[20], 0, -93, 20, DirectGraphics.FLIP_HORIZONTAL);
    
    screenGraphics.setClip(0, 68, 19, 68);
    screenGraphics.drawImage(images[20], -58, -25, 20);
    
    screenGraphics.setClip(157, 68, 19, 68);
    directGraphics.drawImage(images[20], 58, -25, 20, DirectGraphics.FLIP_HORIZONTAL);
    
    screenGraphics.setClip(45, 172, 100, 17);
    screenGraphics.drawImage(images[19], 45, 172, 20);
    directGraphics.drawImage(images[19], 113, 172, 20, DirectGraphics.FLIP_HORIZONTAL);
    
    screenGraphics.setClip(53, 172, 66, 17);
    
    screenGraphics.setClip(62, 174, 49, 13);
    screenGraphics.drawImage(images[4], 62, 174 - this.menuCursor * 13, 20);
    if (keyState != 0) {
      if ((keyState & 0x1010) != 0)
      {
    	menuCursor -= 1;
        if (menuCursor < 0) {
          menuCursor = 4;
        }
        keyState = 0;
      }
      else if ((keyState & 0x2040) != 0)
      {
    	  menuCursor += 1;
        if (menuCursor > 4) {
          menuCursor = 0;
        }
        keyState = 0;
      }
      else if (((keyState & 0x4020) != 0) || ((keyState & 0x10000) != 0))
      {
        // Freed on confirm; loadMenu() loads it again when the player comes back.
        images[4] = null;
        System.gc();
        // 0 starts a game (loads the hero select art, state 12), 1 sound option, 2 help, 3 about,
        // 4 exit.
        switch (menuCursor)
        {
        case 1: 
          state = 10;
          break;
        case 2: 
          state = 8;
          break;
        case 3: 
          state = 9;
          break;
        case 0: 
          heroIndex = 0;
          try
          {
            images[1] = Image.createImage("/renwu.png");
            
            images[22] = Image.createImage("/zhaoyunwenzi.png");
            images[23] = Image.createImage("/guanyuwenzi.png");
          }
          catch (Exception ex) {}
          state = 12;
          break;
        case 4: 
          // ends the main loop in run()
          state = 13;
          break;
        }
        keyState = 0;
      }
    }
  }
  
  /**
   * Draw order: background, unit bars and depth sort, units and hero in depth order, hero HUD,
   * boss bar, bottom bar, intro, soft-key labels, game-over screen, then the pause panel on top of
   * everything.
   */
  public void drawStage()
  {
    if (showingHelp)
    {
      drawTextMenu(this.helpTexts, 4, 8, 176, 208, 16777215, 20);
      return;
    }
    if (GameScreen.stage == 1) {
      viewRange = 250;
    } else {
      viewRange = 160;
    }
    fillScreen(0);
    // Ground tiles are 88 pixels wide, 20 per stage, and a tile is drawn when posX - i * 88 lies
    // strictly between -110 and 220. For example, at posX 300 tile 1 gives 212 and is drawn, while
    // tile 5 gives -140 and is skipped, so only tiles 1 to 4 are drawn.
    if ((stageIndex == 0) || (stageIndex == 1))
    {
      drawAnimFrame(0, 0, 1, 150, 0);
      for (int i = 0; i < 20; i++)
      {
        // The i < 5 test keeps the index inside stageOffsets.
        if ((i < 5) && 
          (GameScreen.posX - this.stageOffsets[i] > -104) && (GameScreen.posX - this.stageOffsets[i] < 314)) {
          drawAnimFrame(this.stageOffsets[i], 0, 1, 149, 0);
        }
        if ((GameScreen.posX - i * 88 > -110) && (GameScreen.posX - i * 88 < 220))
        {
          drawAnimFrame(i * 88, 76, 1, 151, 0);
          drawAnimFrame(88 * i, 134, 1, 152, 0);
        }
      }
    }
    else if ((stageIndex == 2) || (stageIndex == 3))
    {
      screenGraphics.setClip(0, 0, 176, 12);
      screenGraphics.setColor(16759296);
      screenGraphics.fillRect(0, 0, 176, 12);
      screenGraphics.setClip(0, 12, 176, 12);
      screenGraphics.setColor(14901531);
      screenGraphics.fillRect(0, 12, 176, 12);
      screenGraphics.setClip(0, 24, 176, 34);
      screenGraphics.setColor(12845111);
      screenGraphics.fillRect(0, 24, 176, 34);
      
      drawAnimFrame(0, 0, 1, 138, 0);
      for (int i = 0; i < 20; i++)
      {
        if ((GameScreen.posX - i * 88 > -110) && (GameScreen.posX - i * 88 < 220))
        {
          drawAnimFrame(i * 88, 76, 1, 137, 0);
          drawAnimFrame(88 * i, 134, 1, 136, 0);
        }
      }
    }
    else if ((stageIndex == 4) || (stageIndex == 5) || (stageIndex == 6))
    {
      screenGraphics.setClip(0, 0, 176, 12);
      screenGraphics.setColor(788311);
      screenGraphics.fillRect(0, 0, 176, 12);
      screenGraphics.setClip(0, 12, 176, 12);
      screenGraphics.setColor(2239348);
      screenGraphics.fillRect(0, 12, 176, 12);
      screenGraphics.setClip(0, 24, 176, 12);
      screenGraphics.setColor(3293832);
      screenGraphics.fillRect(0, 24, 176, 12);
      drawAnimFrame(0, 0, 1, 138, 0);
      for (int i = 0; i < 20; i++)
      {
        if ((GameScreen.posX - i * 88 > -110) && (GameScreen.posX - i * 88 < 220))
        {
          drawAnimFrame(i * 88, 31, 1, 134, 0);
          drawAnimFrame(88 * i, 134, 1, 135, 0);
        }
      }
      for (int i = 0; i < 16; i++) {
        // These pieces use a wider window of ±150 around posX.
        if ((GameScreen.posX - this.fightPositions[i] > -150) && (GameScreen.posX - this.fightPositions[i] < 150)) {
          drawAnimFrame(this.fightPositions[i], 98, 1, 133, 0);
        }
      }
    }
    // Must run before the loop below, because it fills unitOrder for this frame using y values
    // from the previous frame.
    drawUnitBars();
    // Visits unitCount + 1 sorted entries; the entry equal to unitCount is the hero, so the hero
    // is drawn between units by depth. A unit outside ±viewRange does not act and its health bar
    // is hidden.
    for (int i = 0; i < unitCount + 1; i++) {
      if (this.unitOrder[i] == unitCount) {
        this.hero.update();
      } else if ((GameScreen.posX - units[this.unitOrder[i]].x > -viewRange) && (GameScreen.posX - units[this.unitOrder[i]].x < viewRange)) {
        try
        {
          // Kinds 4, 10 and 11 copy their health into bossHp for drawBossBar().
          if ((units[this.unitOrder[i]].kind == 4) || (units[this.unitOrder[i]].kind == 10) || (units[this.unitOrder[i]].kind == 11))
          {
            units[this.unitOrder[i]].act();
            this.bossHp = units[this.unitOrder[i]].health;
          }
          else
          {
            units[this.unitOrder[i]].act();
          }
        }
        catch (Exception e) {}
      } else {
        units[this.unitOrder[i]].barVisible = false;
      }
    }
    screenGraphics.setClip(6, 4, 20, 20);
    screenGraphics.setColor(14214083);
    screenGraphics.fillRect(6, 4, 20, 20);
    screenGraphics.setColor(0);
    screenGraphics.drawRect(7, 5, 17, 17);
    
    // The fill width equals GameScreen.health in pixels, drawn inside a 70-pixel frame.
    screenGraphics.setClip(28, 16, 72, 8);
    screenGraphics.setColor(13639424);
    screenGraphics.fillRect(28, 16, 70, 8);
    screenGraphics.setColor(16512256);
    screenGraphics.fillRect(28, 16, GameScreen.health, 8);
    screenGraphics.setColor(0);
    screenGraphics.drawRect(28, 17, 70, 6);
    screenGraphics.setColor(16777215);
    screenGraphics.drawRect(28, 16, 71, 6);
    if (heroIndex == 0) {
      drawAnimFrame(8, 7, 1, 125, 0);
    } else if (heroIndex == 1) {
      drawAnimFrame(8, 7, 1, 126, 0);
    } else if (heroIndex == 2) {
      drawAnimFrame(8, 7, 1, 124, 0);
    }
    // The boss bar shows only when GameScreen.stage is 1.
    if (GameScreen.stage == 1) {
      drawBossBar();
    }
    if ((GameScreen.phase == 1) || (GameScreen.phase == 6) || (GameScreen.phase == 0)) {
      this.hero.updateLayout();
    }
    screenGraphics.setClip(0, 195, 176, 13);
    screenGraphics.drawImage(images[18], 0, 195, 20);
    screenGraphics.drawImage(images[18], 91, 195, 20);
    // introFinished is cleared only by loadStage() for stages 0, 2 and 4.
    if (!this.introFinished) {
      drawIntro();
    }
    // Soft-key labels are cut from images[17] at different vertical offsets and hidden while
    // paused or after a game over.
    if ((pauseFlag == 0) && (gameOver != 1))
    {
      screenGraphics.setClip(2, 195, 25, 13);
      screenGraphics.drawImage(images[17], 2, 195, 20);
      
      screenGraphics.setClip(150, 195, 25, 13);
      screenGraphics.drawImage(images[17], 150, 169, 20);
    }
    // The over image is loaded again on every game-over frame. Setting hidden to 1 stops the intro
    // from moving. Key -7 goes back to state 4 with stageIndex unchanged, which restarts the same
    // stage.
    if (gameOver == 1)
    {
      try
      {
        images[15] = Image.createImage("/over.png");
      }
      catch (IOException ex) {}
      hidden = 1;
      
      drawSprite(33, 80, 1, 5);
      if (pauseFlag == 0)
      {
        screenGraphics.setClip(150, 195, 25, 13);
        screenGraphics.drawImage(images[17], 150, 182, 20);
      }
      if ((keyState & 0x8000) != 0)
      {
        gameOver = 0;
        state = 4;
        keyState = 0;
        return;
      }
    }
    drawPanel(-2, 68, 182, 55, 16769773);
  }
  
  /**
   * Copied each frame from the boss unit's health and used as the boss bar width in pixels.
   */
  int bossHp = 0;
  
  /**
   * Same layout as the hero bar, placed at the bottom with a 130-pixel frame; the portrait depends
   * on stageIndex 1, 3 or 6.
   */
  public void drawBossBar()
  {
    screenGraphics.setClip(6, 170, 20, 20);
    screenGraphics.setColor(14214083);
    screenGraphics.fillRect(6, 170, 20, 20);
    screenGraphics.setColor(0);
    screenGraphics.drawRect(7, 171, 17, 17);
    
    screenGraphics.setClip(28, 182, 132, 8);
    screenGraphics.setColor(13639424);
    screenGraphics.fillRect(28, 182, 150, 8);
    screenGraphics.setColor(16512256);
    screenGraphics.fillRect(28, 182, this.bossHp, 8);
    screenGraphics.setColor(0);
    screenGraphics.drawRect(28, 183, 130, 6);
    screenGraphics.setColor(16777215);
    screenGraphics.drawRect(28, 182, 131, 6);
    if (stageIndex == 1) {
      drawAnimFrame(8, 173, 1, 128, 0);
    } else if (stageIndex == 3) {
      drawAnimFrame(8, 173, 1, 127, 0);
    } else if (stageIndex == 6) {
      drawAnimFrame(8, 173, 1, 129, 0);
    }
  }
  
  /**
   * Every visible unit bar is drawn at the same spot, so the last unit with barVisible set wins.
   * Each unit's y is recorded, the hero's posY goes in slot unitCount, and an exchange sort orders
   * both arrays by rising y so that smaller y is drawn first. For example, units at y 90 and 40
   * with the hero at 60 give the order unit 1, hero, unit 0.
   */
  public void drawUnitBars()
  {
    for (int i = 0; i < unitCount; i++)
    {
      if (units[i].barVisible)
      {
        screenGraphics.setClip(6, 26, 17, 17);
        screenGraphics.setColor(14214083);
        screenGraphics.fillRect(6, 26, 17, 17);
        screenGraphics.setColor(0);
        screenGraphics.drawRect(7, 27, 14, 14);
        
        screenGraphics.setClip(28, 32, 46, 8);
        screenGraphics.setColor(13639424);
        screenGraphics.fillRect(28, 32, 44, 8);
        screenGraphics.setColor(16512256);
        screenGraphics.fillRect(28, 32, units[i].health, 8);
        screenGraphics.setColor(0);
        screenGraphics.drawRect(28, 33, 44, 6);
        screenGraphics.setColor(16777215);
        screenGraphics.drawRect(28, 32, 45, 6);
        if (units[i].kind == 0) {
          drawAnimFrame(8, 28, 1, 132, 0);
        } else if (units[i].kind == 1) {
          drawAnimFrame(8, 28, 1, 130, 0);
        } else if (units[i].kind == 2) {
          drawAnimFrame(8, 28, 1, 131, 0);
        }
      }
      this.unitDepths[i] = units[i].y;
    }
    this.unitDepths[unitCount] = GameScreen.posY;
    for (int i = 0; i < unitCount + 1; i++) {
      this.unitOrder[i] = i;
    }
    // sort the draw order by depth, the player being the last slot
    for (int i = 0; i < unitCount; i++) {
      for (int j = i + 1; j < unitCount + 1; j++) {
        if (this.unitDepths[i] > this.unitDepths[j])
        {
          int depth = this.unitDepths[i];
          this.unitDepths[i] = this.unitDepths[j];
          this.unitDepths[j] = depth;
          int order = this.unitOrder[i];
          this.unitOrder[i] = this.unitOrder[j];
          this.unitOrder[j] = order;
        }
      }
    }
  }
  
  // maps a key code to its bit in keyState
  private static final int keyToFlag(int keyCode)
  {
    // Each recognized code maps to its own power of two, and any other code returns 0, which
    // clears keyState on press. For example, KEY_NUM5 gives 32, which the 0x4020 confirm test
    // matches.
    switch (keyCode)
    {
    case -1: 
      return 1024;
    case -2: 
      return 2048;
    case -3: 
      return 4096;
    case -4: 
      return 8192;
    case -5: 
      return 16384;
    case -6: 
      return 65536;
    case -7: 
      return 32768;
    case KEY_NUM0: 
      return 1;
    case KEY_NUM1: 
      return 2;
    case KEY_NUM2: 
      return 4;
    case KEY_NUM3: 
      return 8;
    case KEY_NUM4: 
      return 16;
    case KEY_NUM5: 
      return 32;
    case KEY_NUM6: 
      return 64;
    case KEY_NUM7: 
      return 128;
    case KEY_NUM8: 
      return 256;
    case KEY_NUM9: 
      return 512;
    case -11: 
      return 2097152;
    case -10: 
      return 1048576;
    case KEY_STAR: 
      return 262144;
    case KEY_POUND: 
      return 524288;
    }
    return 0;
  }
  
  /**
   * A press replaces keyState with one bit, and input is ignored while splashTimer runs.
   */
  protected void keyPressed(int keyCode)
  {
    if (splashTimer > 0) {
      return;
    }
    keyState = keyToFlag(keyCode);
  }
  
  /**
   * A held key sets its bit again on each repeat, so handlers that clear keyState still see it on
   * later frames.
   */
  protected void keyRepeated(int keyCode)
  {
    if (splashTimer > 0) {
      return;
    }
    keyState = keyToFlag(keyCode);
  }
  
  protected void keyReleased(int keyCode)
  {
    // Releasing a key while the hero's phase is 0, 1 or 9 resets its phase, frame and action
    // timer, and drops the key.
    if ((GameScreen.phase == 1) || (GameScreen.phase == 0) || (GameScreen.phase == 9))
    {
      this.hero.phase = 0;
      this.hero.frame = 0;
      this.hero.tickCount = 0;
      keyState = 0;
    }
  }
  
  /**
   * Clears paused only if hideNotify() ran first. The music player is recreated when sound is on,
   * but it is not started until controlMusic(1). With sound off, pendingMusic stays true so a
   * later showNotify() tries again. pauseFlag stays set, so the game comes back in the pause menu.
   */
  protected void showNotify()
  {
    if (this.pendingMusic)
    {
      this.paused = 0;
      if (soundOn == 1)
      {
        playMusic("/music.MID");
        this.pendingMusic = false;
      }
    }
  }
  
  boolean pendingMusic;
  
  /**
   * Outside construction it raises the pause flags, selects the text pause menu and stops run()
   * from repainting. It then stops the music and marks it for rebuilding in showNotify().
   */
  protected void hideNotify()
  {
    if (!this.initializing)
    {
      pauseFlag = 1;
      hidden = 1;
      menuState = 1;
      this.paused = 1;
      if (GameScreen.phase == 1)
      {
        // Drops the hero out of phase 1 and clears the held key so movement does not resume on
        // return.
        GameScreen.phase = 0;
        keyState = 0;
      }
      wasHidden = true;
    }
    if (state == 4) {
      this.loadStep = 0;
    }
    controlMusic(0);
    this.pendingMusic = true;
  }
  
  /**
   * Each six-short record creates the unit in the slot named by its sixth value. For example, the
   * record {2, 300, 95, 44, 1, 3} fills units[3] with a kind-2 unit at (300, 95) with health 44 in
   * group 1. A later record with the same slot replaces the earlier unit, and a slot no record
   * names stays null.
   */
  public static void buildUnits()
  {
    for (int i = 0; i < unitDataLength; i += 6)
    {
      short kind = unitData[i];
      short startX = unitData[(i + 1)];
      short startY = unitData[(i + 2)];
      short health = unitData[(i + 3)];
      short group = unitData[(i + 4)];
      short unitIndex = unitData[(i + 5)];
      units[unitIndex] = new MenuState();
      units[unitIndex].setPosition(startX, startY, kind, health, group);
    }
  }
  
  /**
   * Resource layout: a short unit count, a short data length, then data length shorts read six at
   * a time. The length must be a multiple of six, and every slot value must be below the unit
   * count. On any exception the load stops silently. The stream is closed in either case.
   */
  public static void loadUnitData(String path)
  {
    DataInputStream stream = null;
    try
    {
      // The lookup goes through the String class, so the path needs a leading slash to address the
      // resource root.
      stream = new DataInputStream(path.getClass().getResourceAsStream(path));
      unitCount = stream.readShort();
      unitDataLength = stream.readShort();
      // The old array is released and collected before the new one is allocated, which keeps only
      // one copy in memory.
      unitData = null;
      System.gc();
      
      unitData = new short[unitDataLength];
      // Replaced before any record is read, so a failed read leaves units partly filled.
      units = new MenuState[unitCount];
      for (int i = 0; i < unitDataLength; i += 6)
      {
        unitData[i] = stream.readShort();
        unitData[(i + 1)] = stream.readShort();
        unitData[(i + 2)] = stream.readShort();
        unitData[(i + 3)] = stream.readShort();
        unitData[(i + 4)] = stream.readShort();
        unitData[(i + 5)] = stream.readShort();
      }
      buildUnits();
      return;
    }
    catch (Exception ex) {}
    finally
    {
      try
      {
        stream.close();
      }
      catch (Exception ex) {}
    }
  }
  
  /**
   * Closes the old player and its stream before opening the new one. The player loops
   * without end (loop count -1) but is not started. Any error is ignored.
   */
  public void playMusic(String path)
  {
    try
    {
      if (musicPlayer != null) {
        musicPlayer.close();
      }
      if (this.musicStream != null) {
        this.musicStream.close();
      }
      // Kept in a field so that the next call can close it with the old player.
      this.musicStream = path.getClass().getResourceAsStream(path);
      musicPlayer = Manager.createPlayer(this.musicStream, "audio/midi");
      // Realized here so that a later start() has less work to do before the music plays.
      musicPlayer.realize();
      musicPlayer.setLoopCount(-1);
    }
    catch (Exception ex) {}
  }
  
  /**
   * Mode 1 starts the player and any other value stops it; any exception, including one from a
   * player that was never created, is ignored.
   */
  public static void controlMusic(int mode)
  {
    try
    {
      if (mode == 1) {
        musicPlayer.start();
      } else {
        musicPlayer.stop();
      }
    }
    catch (Exception ex) {}
  }
  
  /**
   * Runs over two frames. Step 0 frees the stage images and draws the loading text, so the text is
   * on screen before the blocking loads. The next step loads this stage's art, resets the intro
   * for stages 0, 2 and 4, builds the screen, puts the hero at (10, 90), resets it and enters
   * state 3.
   */
  public void loadStage()
  {
    if (soundOn == 1) {
      // Music is stopped on each call while sound is on and started again once loading ends.
      controlMusic(0);
    }
    if (this.loadStep == 0)
    {
      images[0] = null;
      images[1] = null;
      images[2] = null;
      images[4] = null;
      images[5] = null;
      images[6] = null;
      images[7] = null;
      images[8] = null;
      images[9] = null;
      images[10] = null;
      images[11] = null;
      images[12] = null;
      images[13] = null;
      images[14] = null;
      images[15] = null;
      images[16] = null;
      images[19] = null;
      images[20] = null;
      
      images[22] = null;
      images[23] = null;
      System.gc();
      screenGraphics.setFont(font);
      screenGraphics.setColor(0);
      screenGraphics.setClip(0, 0, 176, 208);
      screenGraphics.fillRect(0, 0, 176, 208);
      screenGraphics.setColor(16777215);
      screenGraphics.drawString("装载中......", 176, 208, Graphics.BOTTOM | Graphics.RIGHT);
      
      this.loadStep++;
    }
    else
    {
      try
      {
        // The intro art is needed only for stages 0, 2 and 4; drawIntro() frees it when the intro
        // ends.
        if ((stageIndex == 0) || (stageIndex == 2) || (stageIndex == 4)) {
          images[10] = Image.createImage("/guanka.png");
        }
        // Stages 1, 3 and 6 are the boss stages that load a boss image below.
        if ((stageIndex == 1) || (stageIndex == 3) || (stageIndex == 6)) {
          dialogDone = false;
        }
        if (heroIndex == 0)
        {
          images[1] = Image.createImage("/guanyu.png");
          images[6] = Image.createImage("/guanyugongji.png");
        }
        else if (heroIndex == 1)
        {
          images[7] = Image.createImage("/zhaoyun.png");
        }
        images[0] = Image.createImage("/enemy.png");
        images[5] = Image.createImage("/touxiang.png");
        images[14] = Image.createImage("/daoju.png");
        // Background sets come in groups (0–1, 2–3, 4–6), and each group sets the hero's minimum y
        // to 78, 86 or 90.
        if ((stageIndex == 0) || (stageIndex == 1))
        {
          GameScreen.minY = 78;
          images[2] = Image.createImage("/BK_1.png");
          images[16] = Image.createImage("/BK_1_2.png");
          if (stageIndex == 1) {
            images[3] = Image.createImage("/boss1.png");
          }
        }
        else if ((stageIndex == 3) || (stageIndex == 2))
        {
          GameScreen.minY = 86;
          images[12] = Image.createImage("/BK_2.png");
          images[13] = Image.createImage("/BK_2_1.png");
          if (stageIndex == 3) {
            images[3] = Image.createImage("/boss2.png");
          }
        }
        else if ((stageIndex == 5) || (stageIndex == 4) || (stageIndex == 6))
        {
          GameScreen.minY = 90;
          images[13] = Image.createImage("/BK_2_1.png");
          images[9] = Image.createImage("/BK_3.png");
          images[8] = Image.createImage("/shizhu.png");
          if (stageIndex == 6) {
            images[3] = Image.createImage("/boss3.png");
          }
        }
      }
      catch (IOException ex) {}
      // Other stages keep introFinished unchanged, which is true once an earlier intro has ended.
      if ((stageIndex == 0) || (stageIndex == 2) || (stageIndex == 4))
      {
        this.introOffset = 0;
        this.introTimer = 0;
        this.introFinished = false;
      }
      GameScreen.loadScreen(stageIndex);
      GameScreen.posX = 10;
      GameScreen.posY = 90;
      this.hero.reset();
      
      this.loadStep = 0;
      state = 3;
      // Lays out the hero once before the first stage frame draws.
      this.hero.updateLayout();
      if (soundOn == 1) {
        controlMusic(1);
      }
    }
  }
  
  /**
   * Shows the loading text for one frame, then moves to the splash screen.
   */
  public void drawLoading(Graphics graphics)
  {
    if (this.loadStep == 0)
    {
      graphics.setFont(font);
      graphics.setColor(0);
      graphics.setClip(0, 0, 176, 208);
      graphics.fillRect(0, 0, 176, 208);
      graphics.setColor(16777215);
      graphics.drawString("装载中......", 176, 208, Graphics.BOTTOM | Graphics.RIGHT);
      
      this.loadStep++;
    }
    else
    {
      this.loadStep = 0;
      state = 2;
    }
  }
  
  /**
   * Each frame lowers splashTimer, repaints and waits for the paint to finish through
   * serviceRepaints(), then waits until 65 ms have passed since the frame began. For example, a 20
   * ms paint is followed by a 45 ms wait, and a paint over 65 ms gets no wait. While paused the
   * loop only yields. Once state is 13 the music stops and the MIDlet is destroyed.
   */
  public void run()
  {
    state = 0;
    this.loadStep = 0;
    while (state != 13)
    {
      if (this.paused == 1)
      {
        Thread.yield();
      }
      else
      {
        if (splashTimer > 0) {
          splashTimer -= 1;
        }
        this.frameStartTime = System.currentTimeMillis();
        repaint();
        serviceRepaints();
        waitFrameTime(65L);
      }
    }
    controlMusic(0);
    
    cMIDlet.instance.destroyApp(true);
  }
  
  /**
   * Waits by yielding in a loop rather than sleeping, so the thread stays runnable.
   */
  private void waitFrameTime(long millis)
  {
    while (System.currentTimeMillis() - this.frameStartTime < millis) {
      Thread.yield();
    }
  }
  
  /**
   * Rows of six: x offset, mirrored x offset, y offset, width, height and image slot. drawSprite
   * masks the first five with 0xFF, so they read as 0 to 255.
   */
  public static short[] spriteInfo = { 0, 0, 0, 88, 40, 8, 0, 0, 0, 93, 75, 11, 99, 0, 0, 14, 17, 15, 99, 0, 17, 14, 15, 15, 110, 0, 211, 22, 15, 15, 0, 0, 0, 109, 29, 15, 0, 48, 0, 65, 30, 15, 0, 0, 0, 160, 62, 10, 0, 0, 62, 58, 40, 10, 59, 0, 62, 54, 56, 10, 114, 0, 62, 46, 51, 10, 0, 0, 113, 19, 27, 10, 19, 0, 113, 20, 27, 10, 39, 0, 119, 24, 8, 10, 63, 0, 119, 24, 18, 10, 87, 0, 119, 22, 21, 10, 14, 0, 0, 79, 64, 1, 93, 0, 0, 54, 64, 1, 0, 142, 0, 5, 5, 1, 0, 139, 5, 8, 11, 1, 0, 133, 16, 14, 14, 1, 0, 138, 30, 9, 10, 1, 5, 137, 0, 5, 5, 1, 0, 138, 54, 9, 10, 1, 0, 133, 40, 14, 14, 1 };
  /**
   * Rows of ten: origin x, origin y, mirrored origin x, clip width, clip height, last frame index,
   * a flag that is 1 for vertical strips, x shift, mirrored x shift and image slot.
   */
  public static short[] animData = { 144, 0, 12, 39, 26, 0, 0, -2, 11, 7, 108, 104, 67, 20, 27, 0, 0, 11, 16, 7, 162, 27, 0, 33, 27, 0, 0, 0, 14, 7, 50, 17, 98, 47, 43, 0, 0, 0, 0, 7, 97, 0, 51, 47, 34, 0, 0, 0, 0, 7, 0, 0, 145, 50, 59, 0, 0, -3, -1, 7, 50, 0, 98, 47, 17, 0, 0, 3, -4, 7, 50, 17, 98, 47, 43, 0, 0, 6, -6, 7, 0, 161, 145, 50, 19, 0, 0, 0, -4, 7, 50, 102, 136, 47, 59, 0, 0, 0, -7, 1, 93, 79, 99, 41, 54, 0, 0, 1, -2, 1, 198, 43, 3, 31, 22, 0, 0, -28, 36, 1, 126, 0, 62, 45, 34, 0, 0, 2, -7, 1, 0, 104, 183, 50, 61, 0, 0, -3, -7, 1, 0, 0, 193, 40, 43, 0, 0, 0, 0, 1, 0, 165, 159, 74, 25, 0, 0, -49, 15, 1, 171, 17, 36, 26, 15, 0, 0, 9, 5, 1, 207, 147, 15, 11, 8, 0, 0, 40, -11, 1, 162, 168, 7, 26, 12, 0, 0, 38, -17, 7, 162, 101, 17, 16, 14, 0, 0, 38, -7, 7, 122, 62, 0, 73, 39, 0, 0, 3, -31, 7, 162, 137, 11, 22, 16, 0, 0, 32, -7, 7, 98, 34, 33, 64, 25, 0, 0, -33, 15, 7, 171, 0, 46, 15, 7, 0, 0, 7, 20, 1, 171, 0, 46, 15, 7, 0, 0, 30, -1, 1, 0, 112, 124, 71, 49, 0, 0, -13, -13, 7, 0, 59, 143, 52, 53, 0, 0, -4, -2, 7, 71, 99, 87, 37, 41, 0, 0, 0, 6, 7, 71, 140, 66, 58, 19, 0, 0, -7, -5, 7, 129, 101, 33, 33, 58, 0, 0, 27, -12, 7, 155, 153, 3, 37, 13, 0, 0, 1, 10, 7, 103, 159, 41, 51, 21, 0, 0, -16, 12, 7, 162, 115, 2, 31, 22, 0, 0, -17, 30, 7, 51, 160, 92, 52, 20, 0, 0, 17, -23, 7, 163, 54, 3, 29, 8, 0, 0, -24, 41, 7, 34, 66, 247, 30, 61, 0, 0, 9, 9, 7, 0, 0, 278, 34, 59, 0, 0, 6, 10, 7, 171, 0, 14, 48, 17, 0, 0, 17, -21, 1, 188, 172, 12, 33, 18, 0, 0, -21, 31, 1, 97, 133, 100, 36, 36, 0, 0, 50, -44, 1, 134, 144, 40, 59, 3, 0, 0, -8, -10, 1, 198, 19, 0, 35, 24, 0, 0, 51, -44, 1, 221, 0, 9, 51, 24, 0, 0, -23, 10, 7, 254, 24, 6, 21, 11, 0, 0, 10, 7, 7, 152, 0, 61, 68, 23, 0, 0, -80, 77, 7, 93, 41, 100, 40, 38, 0, 0, 3, 0, 1, 0, 43, 182, 51, 61, 0, 0, 5, -14, 1, 51, 41, 140, 42, 61, 0, 0, 8, -9, 1, 134, 34, 35, 64, 35, 0, 0, 23, 0, 1, 134, 69, 18, 81, 33, 0, 0, 6, 0, 1, 134, 102, 11, 88, 33, 0, 0, -5, 0, 1, 134, 148, 31, 68, 24, 0, 0, 10, 0, 1, 0, 86, 240, 41, 67, 0, 0, -1, 1, 7, 115, 82, 128, 38, 50, 0, 0, 0, 3, 7, 41, 100, 198, 42, 53, 0, 0, -6, 5, 7, 83, 100, 171, 27, 18, 0, 0, 36, -22, 7, 191, 76, 45, 45, 49, 0, 0, 0, -8, 7, 40, 0, 160, 33, 41, 0, 0, 6, 1, 1, 73, 0, 135, 25, 41, 0, 0, 6, 9, 1, 98, 0, 107, 28, 41, 0, 0, 6, 6, 1, 73, 172, 45, 114, 18, 0, 0, -49, -49, 1, 187, 126, 64, 30, 16, 0, 0, -30, 37, 7, 158, 23, 79, 44, 48, 0, 0, 1, -8, 7, 153, 119, 96, 32, 34, 0, 0, 45, -40, 7, 236, 89, 0, 45, 58, 0, 0, 1, -9, 7, 93, 132, 130, 58, 21, 0, 0, 27, -47, 7, 202, 24, 35, 44, 52, 0, 0, 1, -8, 7, 41, 68, 218, 22, 32, 0, 0, 2, 15, 7, 0, 0, 252, 36, 28, 0, 0, 2, 16, 0, 36, 0, 230, 22, 28, 0, 0, 7, 25, 0, 58, 0, 199, 31, 28, 0, 0, 7, 16, 0, 89, 0, 179, 20, 25, 0, 0, 10, 24, 0, 18, 84, 216, 54, 36, 0, 0, 0, 0, 0, 0, 111, 270, 18, 9, 0, 0, -18, 54, 0, 120, 153, 69, 99, 17, 0, 0, 0, -46, 0, 0, 120, 217, 71, 52, 0, 0, -6, -14, 0, 75, 83, 131, 82, 18, 0, 0, -62, 28, 0, 127, 101, 116, 45, 29, 0, 0, -9, 13, 0, 241, 0, 11, 36, 46, 0, 0, 14, 4, 0, 0, 28, 272, 16, 28, 0, 0, 12, 8, 0, 16, 28, 245, 27, 28, 0, 0, 8, 0, 0, 43, 28, 218, 27, 28, 0, 0, 7, 1, 0, 70, 28, 202, 16, 28, 0, 0, 11, 8, 0, 167, 23, 86, 35, 30, 0, 0, 0, 0, 0, 220, 154, 48, 20, 20, 0, 0, -14, 29, 0, 171, 53, 64, 53, 43, 0, 0, 0, -20, 0, 225, 49, 50, 13, 27, 0, 0, 53, -33, 0, 225, 78, 50, 13, 12, 0, 0, 27, -5, 0, 240, 82, 12, 37, 46, 0, 0, 7, -7, 0, 274, 69, 0, 14, 14, 0, 0, -5, 21, 0, 167, 0, 61, 60, 23, 0, 0, -42, 18, 0, 203, 23, 48, 37, 24, 0, 0, -6, 5, 0, 173, 99, 55, 60, 54, 0, 0, -6, -18, 0, 225, 92, 50, 13, 7, 0, 0, -17, 40, 0, 0, 57, 261, 27, 26, 0, 0, 5, 12, 0, 27, 58, 223, 38, 25, 0, 0, -1, 7, 0, 65, 58, 194, 29, 25, 0, 0, 1, 14, 0, 94, 58, 170, 24, 25, 0, 0, 5, 15, 0, 110, 0, 147, 31, 25, 0, 0, 3, 10, 0, 141, 0, 123, 24, 25, 0, 0, 4, 16, 0, 86, 25, 158, 44, 33, 0, 0, 0, 0, 0, 72, 101, 163, 53, 24, 0, 0, -6, 0, 0, 241, 128, 0, 47, 46, 0, 0, -8, 4, 0, 130, 25, 122, 36, 18, 0, 0, -3, 12, 0, 130, 43, 118, 40, 40, 0, 0, -3, 7, 0, 0, 85, 270, 18, 16, 0, 0, 12, 15, 0, 73, 125, 171, 44, 49, 0, 0, 4, -4, 0, 117, 137, 143, 28, 12, 0, 0, 48, -32, 0, 269, 45, 2, 17, 22, 0, 0, 48, -11, 0, 240, 46, 24, 24, 29, 0, 0, 0, 0, 0, 54, 87, 150, 32, 32, 0, 0, 15, 13, 3, 86, 87, 122, 28, 32, 0, 0, 18, 14, 3, 115, 87, 77, 45, 32, 0, 0, 6, 10, 3, 126, 56, 50, 61, 31, 0, 0, 0, 0, 3, 126, 0, 53, 58, 56, 0, 0, 6, -4, 3, 188, 71, 5, 44, 15, 0, 0, 64, -48, 3, 185, 0, 0, 52, 57, 0, 0, 0, 8, 3, 0, 61, 183, 54, 52, 0, 0, -2, 8, 3, 188, 57, 6, 43, 14, 0, 0, -45, 62, 3, 0, 0, 185, 52, 61, 0, 0, 6, 3, 3, 52, 0, 173, 12, 41, 0, 0, 58, -9, 3, 66, 0, 112, 59, 83, 0, 0, -1, 2, 3, 164, 87, 1, 72, 35, 0, 0, 0, -10, 3, 52, 41, 172, 13, 26, 0, 0, 46, 2, 3, 0, 0, 0, 16, 15, 0, 0, 0, 0, 5, 16, 0, 0, 16, 15, 0, 0, 0, 0, 5, 32, 0, 0, 16, 15, 0, 0, 0, 0, 5, 0, 15, 0, 16, 15, 0, 0, 0, 0, 5, 16, 15, 0, 16, 15, 0, 0, 0, 0, 5, 32, 15, 0, 16, 15, 0, 0, 0, 0, 5, 0, 30, 0, 13, 13, 0, 0, 0, 0, 5, 13, 30, 0, 13, 13, 0, 0, 0, 0, 5, 26, 30, 0, 13, 13, 0, 0, 0, 0, 5, 0, 0, 0, 18, 38, 0, 0, 0, 0, 8, 0, 61, 0, 88, 103, 0, 0, 0, 0, 9, 0, 0, 0, 88, 61, 0, 0, 0, 0, 9, 88, 0, 0, 88, 61, 0, 0, 0, 0, 12, 0, 0, 88, 88, 61, 0, 0, 0, 0, 12, 0, 0, 0, 176, 107, 0, 0, 0, 0, 13, 45, 39, 0, 16, 28, 0, 0, 18, 0, 14, 0, 60, 28, 33, 13, 0, 0, 4, 0, 14, 0, 73, 24, 37, 22, 0, 0, 0, 0, 14, 38, 70, 5, 18, 25, 0, 0, 0, 0, 14, 0, 0, 0, 30, 18, 0, 0, 0, 0, 14, 0, 18, 0, 27, 19, 0, 0, 0, 0, 14, 134, 144, 40, 59, 3, 0, 0, -21, -1, 1, 197, 137, 6, 30, 10, 0, 0, -19, 29, 1, 0, 0, 0, 46, 61, 0, 0, 3, -9, 6, 35, 0, 0, 26, 26, 0, 0, 0, 0, 14, 0, 0, 0, 224, 102, 0, 0, 0, 0, 16, 0, 61, 0, 176, 94, 0, 0, 0, 0, 2, 88, 0, 0, 88, 61, 0, 0, 0, 0, 2, 0, 0, 0, 88, 61, 0, 0, 0, 0, 2, 0, 0, 172, 43, 33, 0, 0, 5, 10, 3, 44, 0, 145, 26, 36, 0, 0, 15, 17, 3, 132, 77, 41, 42, 33, 0, 0, 9, 8, 3, 174, 77, 0, 41, 35, 0, 0, 0, 16, 3, 79, 55, 114, 22, 19, 0, 0, -22, 57, 3, 0, 36, 137, 78, 62, 0, 0, -1, -19, 3, 159, 0, 0, 56, 76, 0, 0, 5, -3, 3, 78, 0, 56, 81, 55, 0, 0, -16, -7, 3, 73, 75, 85, 57, 57, 0, 0, -4, 5, 3, 0, 98, 143, 72, 34, 0, 0, 0, 0, 3, 100, 143, 30, 39, 32, 0, 0, 7, 16, 3, 0, 144, 136, 33, 31, 0, 0, 11, 17, 3, 33, 144, 102, 34, 31, 0, 0, 10, 17, 3, 96, 61, 18, 55, 28, 0, 0, -6, 12, 3, 55, 105, 78, 36, 36, 0, 0, -40, 65, 3, 0, 106, 114, 55, 37, 0, 0, -6, 12, 3, 0, 0, 100, 69, 60, 0, 0, -15, 8, 3, 68, 141, 71, 30, 34, 0, 0, 37, -5, 3, 70, 0, 33, 66, 59, 0, 0, -5, 2, 3, 92, 116, 35, 42, 26, 0, 0, -12, 34, 3, 0, 61, 74, 95, 43, 0, 0, -40, 8, 3, 93, 89, 0, 76, 27, 0, 0, -6, 2, 3, 55, 105, 78, 36, 36, 0, 0, -39, 64, 3 };
  int introOffset = 0;
  int introTimer = 0;
  /**
   * Starts true so that no intro plays until loadStage() clears it for an intro stage.
   */
  boolean introFinished = true;
  
  /**
   * Clips to the sprite's width and height at (x, y) and shifts the sheet by the offsets, so only
   * the sub-rectangle shows. For example, a row {99, 5, 0, 14, 17, 15} drawn at (40, 30) clips to
   * (40, 30, 14, 17) and draws images[15] at (-59, 30), showing sheet pixels 99 to 112 across.
   */
  public static void drawSprite(int x, int y, int dir, int index)
  {
    int base = index * 6;
    int offX = spriteInfo[base] & 0xFF;
    int offY = spriteInfo[(base + 2)] & 0xFF;
    int width = spriteInfo[(base + 3)] & 0xFF;
    int height = spriteInfo[(base + 4)] & 0xFF;
    short imageIndex = spriteInfo[(base + 5)];
    int flags = 0;
    // dir -1 uses the mirrored x offset and draws through DirectGraphics with FLIP_HORIZONTAL.
    // Any other dir draws unflipped.
    if (dir == -1)
    {
      offX = spriteInfo[(base + 1)] & 0xFF;
      flags |= DirectGraphics.FLIP_HORIZONTAL;
    }
    screenGraphics.setClip(x, y, width, height);
    if (flags == 0) {
      screenGraphics.drawImage(images[imageIndex], x - offX, y - offY, 20);
    } else {
      directGraphics.drawImage(images[imageIndex], x - offX, y - offY, 20, flags);
    }
  }
  
  int pageIndex;
  
  /**
   * Frame selection: a vertical strip steps down by frame * clipH; otherwise dir 1 steps right by
   * frame * clipW and any other dir steps by (last - frame) * clipW, counting from the far end of
   * the flipped sheet. For example, clipW 30, last frame 5 and frame 1 at dir -1 give a step of
   * 120. The result is then scrolled left by GameScreen.progress.
   */
  public static void drawAnimFrame(int x, int y, int dir, int index, int frame)
  {
    int base = index * 10;
    short originX = animData[base];
    short originY = animData[(base + 1)];
    short clipW = animData[(base + 3)];
    short clipH = animData[(base + 4)];
    short shiftX = animData[(base + 7)];
    int stepX = 0;
    int stepY = 0;
    int flags = 0;
    int progress = GameScreen.progress;
    if (animData[(base + 6)] == 1)
    {
      stepY = frame * clipH;
    }
    else if (dir == 1)
    {
      stepX = frame * clipW;
    }
    else
    {
      stepX = (animData[(base + 5)] - frame) * clipW;
    }
    if (dir == -1)
    {
      originX = animData[(base + 2)];
      shiftX = animData[(base + 8)];
      flags |= DirectGraphics.FLIP_HORIZONTAL;
    }
    // backgrounds and portraits do not scroll with the stage
    if ((index == 138) || (index == 150) || ((index > 123) && (index < 133)))
    {
      // Index 138, index 150 and indexes 124 to 132 are drawn at fixed screen positions and do not
      // scroll.
      progress = 0;
    }
    // For example, x 176, shift 0 and progress 100 put the piece at screen x 76.
    int drawX = x + shiftX - progress;
    screenGraphics.setClip(drawX, y, clipW, clipH);
    if (flags == 0) {
      screenGraphics.drawImage(images[animData[(base + 9)]], drawX - originX - stepX, y - originY - stepY, 20);
    } else {
      directGraphics.drawImage(images[animData[(base + 9)]], drawX - originX - stepX, y - originY - stepY, 20, flags);
    }
  }
  
  /**
   * Pages hold 13 lines spaced by fontHeight. shown works out to texts.length, so pages = length /
   * 13 and rest = length % 13. The 5-line about text gives pages 0 and rest 5, so page 0 shows 5
   * lines. The 26 help lines give pages 2, rest 0, and the page test below keeps pageIndex at 0 or
   * 1, each showing 13 lines.
   */
  public void drawTextMenu(String[] texts, int x, int y, int width, int height, int color, int itemCount)
  {
    fillScreen(0);
    screenGraphics.setFont(font);
    screenGraphics.setClip(x, y, width, height);
    
    int count = itemCount;
    int length = texts.length;
    int lineOffset = 0;
    int line = 0;
    if (count < length) {
      count = length;
    }
    int shown = count;
    if (shown > length) {
      shown = length;
    }
    int pages = shown / 13;
    int rest = shown % 13;
    
    int rows;
    if (this.pageIndex == pages)
    {
      rows = rest;
    }
    else
    {
      rows = 13;
    }
    screenGraphics.setColor(color);
    for (int row = 0; row < rows; row++)
    {
      screenGraphics.drawString(texts[(row + this.pageIndex * 13)], x, y + lineOffset, 20);
      lineOffset += fontHeight;
    }
    if (state == 9) {
      screenGraphics.drawString("返回", 150, 192, 20);
    }
    // Key -7 leaves: help and about return to the menu loader, and help opened from a stage goes
    // back to the pause menu.
    if ((keyState & 0x8000) != 0)
    {
      if ((state == 8) || (state == 9))
      {
        state = 22;
        this.pageIndex = 0;
        keyState = 0;
        return;
      }
      if (state == 3)
      {
        showingHelp = false;
        pauseFlag = 1;
        this.pageIndex = 0;
        keyState = 0;
        return;
      }
    }
    // Bit 0x800 (key code -2) goes forward a page and 0x400 (key code -1) goes back; only help
    // screens page, and the key is used up either way.
    if ((keyState & 0x800) != 0)
    {
      if (((state == 8) || (state == 3)) && 
        (this.pageIndex < pages - 1)) {
        this.pageIndex += 1;
      }
      keyState = 0;
    }
    if ((keyState & 0x400) != 0)
    {
      if (((state == 8) || (state == 3)) && 
        (this.pageIndex > 0)) {
        this.pageIndex -= 1;
      }
      keyState = 0;
    }
  }
  
  byte blinkCounter;
  
  /**
   * Returns true once every limit + 1 calls and restarts the count. The counter is a byte, so
   * limit must stay below 127.
   */
  public boolean tickCounter(int limit)
  {
    this.blinkCounter += 1;
    if (this.blinkCounter > limit)
    {
      this.blinkCounter = 0;
      return true;
    }
    return false;
  }
  
  /**
   * The banner slides in 10 pixels a frame while introTimer is 0 until introOffset is 160, then a
   * stage label blinks two frames on and two off while introTimer counts to 20. After that the
   * banner slides back out 10 pixels a frame, and at offset 0 with timer 20 the intro ends and its
   * image is freed. Without pausing this takes about 50 frames; pauseFlag or hidden stops every
   * counter.
   */
  public void drawIntro()
  {
    if (this.introOffset <= 160)
    {
      // The banner's x is 176 - introOffset, so it moves from the right edge to x 16 at offset
      // 160.
      drawSprite(176 - this.introOffset, 10, 1, 7);
      drawSprite(50, 80, 1, 11);
      if (stageIndex == 0) {
        drawSprite(75, 90, 1, 13);
      } else if (stageIndex == 2) {
        drawSprite(75, 84, 1, 14);
      } else if (stageIndex == 4) {
        drawSprite(75, 82, 1, 15);
      }
      drawSprite(104, 80, 1, 12);
      if ((this.introOffset < 160) && (this.introTimer == 0) && (pauseFlag == 0) && (hidden == 0)) {
        this.introOffset += 10;
      }
    }
    if (this.introOffset >= 160)
    {
      if ((this.introTimer % 4 == 0) || (this.introTimer % 4 == 1)) {
        if (stageIndex == 0) {
          drawSprite(20, 13, 1, 8);
        } else if (stageIndex == 2) {
          drawSprite(78, 13, 1, 9);
        } else if (stageIndex == 4) {
          drawSprite(132, 12, 1, 10);
        }
      }
      if ((pauseFlag == 0) && (hidden == 0)) {
        this.introTimer += 1;
      }
    }
    if ((this.introTimer >= 20) && (this.introOffset > 0) && (pauseFlag == 0) && (hidden == 0)) {
      this.introOffset -= 10;
    }
    if ((this.introOffset == 0) && (this.introTimer == 20))
    {
      this.introFinished = true;
      images[10] = null;
      System.gc();
    }
  }
}

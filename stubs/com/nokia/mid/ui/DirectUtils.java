package com.nokia.mid.ui;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

/**
 * Stand-in for the Nokia UI API's DirectUtils, which the phone provides. Its DirectGraphics hands
 * the two manipulations the game uses on to MIDP 2.0's Graphics.drawRegion.
 */
public class DirectUtils
{
  public static DirectGraphics getDirectGraphics(final Graphics graphics)
  {
    return new DirectGraphics()
    {
      public void drawImage(Image image, int x, int y, int anchor, int manipulation)
      {
        int transform = Sprite.TRANS_NONE;
        if (manipulation == FLIP_HORIZONTAL) {
          transform = Sprite.TRANS_MIRROR;
        } else if (manipulation == ROTATE_180) {
          transform = Sprite.TRANS_ROT180;
        }
        graphics.drawRegion(image, 0, 0, image.getWidth(), image.getHeight(), transform, x, y, anchor);
      }
    };
  }
}

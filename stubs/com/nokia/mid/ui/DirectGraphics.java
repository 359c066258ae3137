package com.nokia.mid.ui;

import javax.microedition.lcdui.Image;

/**
 * Stand-in for the Nokia UI API's DirectGraphics, which the phone provides: images drawn flipped
 * or turned.
 */
public interface DirectGraphics
{
  int FLIP_HORIZONTAL = 0x2000;
  int ROTATE_180 = 180;

  void drawImage(Image image, int x, int y, int anchor, int manipulation);
}

/*
 * Stand-in for the phone's Nokia UI API (com.nokia.mid.ui), which no registry
 * serves: only what Veldato Konak calls. DirectUtils hands out the drawing side.
 */
package com.nokia.mid.ui;

import javax.microedition.lcdui.Image;

public interface DirectGraphics {
  int FLIP_HORIZONTAL = 0x2000;
  int FLIP_VERTICAL = 0x4000;
  int ROTATE_180 = 180;

  void drawImage(Image img, int x, int y, int anchor, int manipulation);

  void fillTriangle(int x1, int y1, int x2, int y2, int x3, int y3, int argbColor);
}

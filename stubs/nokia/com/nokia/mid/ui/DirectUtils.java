/*
 * Stand-in for the phone's Nokia UI API (com.nokia.mid.ui), which no registry
 * serves: only what Veldato Konak calls, drawn through MIDP 2.0's Graphics.
 */
package com.nokia.mid.ui;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public class DirectUtils {

  public static DirectGraphics getDirectGraphics(final Graphics g) {
    return new DirectGraphics() {
      public void drawImage(Image img, int x, int y, int anchor, int manipulation) {
        int transform = Sprite.TRANS_NONE;
        if (manipulation == FLIP_HORIZONTAL) {
          transform = Sprite.TRANS_MIRROR;
        } else if (manipulation == FLIP_VERTICAL) {
          transform = Sprite.TRANS_MIRROR_ROT180;
        } else if (manipulation == ROTATE_180) {
          transform = Sprite.TRANS_ROT180;
        }
        g.drawRegion(img, 0, 0, img.getWidth(), img.getHeight(), transform, x, y, anchor);
      }

      public void fillTriangle(int x1, int y1, int x2, int y2, int x3, int y3, int argbColor) {
        int color = g.getColor();
        g.setColor(argbColor & 0xFFFFFF);
        g.fillTriangle(x1, y1, x2, y2, x3, y3);
        g.setColor(color);
      }
    };
  }

  // MIDP mutable images are opaque, so the alpha is dropped.
  public static Image createImage(int width, int height, int argbColor) {
    Image image = Image.createImage(width, height);
    Graphics g = image.getGraphics();
    g.setColor(argbColor & 0xFFFFFF);
    g.fillRect(0, 0, width, height);
    return image;
  }
}

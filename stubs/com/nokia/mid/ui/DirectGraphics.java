/*
 * Stand-in for Nokia's UI API (com.nokia.mid.ui), which no registry serves: only what the
 * game calls. drawImage draws an image flipped or rotated by the manipulation given.
 */
package com.nokia.mid.ui;

import javax.microedition.lcdui.Image;

public interface DirectGraphics {
    int FLIP_HORIZONTAL = 0x2000;
    int FLIP_VERTICAL = 0x4000;
    int ROTATE_180 = 180;

    void drawImage(Image img, int x, int y, int anchor, int manipulation);
}

package com.nokia.mid.ui;

import javax.microedition.lcdui.Image;

/**
 * Stand-in for the phone's Nokia UI API, which no registry serves: only the members the game
 * calls, drawing through MIDP 2.0.
 */
public interface DirectGraphics {

    int FLIP_HORIZONTAL = 1;

    /** Draws the image, mirrored left to right when manipulation is FLIP_HORIZONTAL. */
    void drawImage(Image image, int x, int y, int anchor, int manipulation);
}

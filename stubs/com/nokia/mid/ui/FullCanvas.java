/*
 * Stand-in for Nokia's UI API (com.nokia.mid.ui), which no registry serves: only what the
 * game calls. A FullCanvas is a Canvas that asks for full-screen mode.
 */
package com.nokia.mid.ui;

import javax.microedition.lcdui.Canvas;

public abstract class FullCanvas extends Canvas {
    protected FullCanvas() {
        setFullScreenMode(true);
    }
}

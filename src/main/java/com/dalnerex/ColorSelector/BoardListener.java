/*
 * The callback a ColorBoard cell click uses to report that cell's color.
 */
package com.dalnerex.ColorSelector;

public interface BoardListener {
    public void onColorChosen(int color);
}

package com.dalnerex.ColorSelector;

/**
 * Implemented by users of ColorPalette to hear about color changes from either the picker or the
 * board.
 */
public interface PaletteListener {
    //参数是一个颜色的 ARGB 值
    public void onPaletteColorChanged(int color);
}

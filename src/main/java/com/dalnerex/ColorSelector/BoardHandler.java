/*
 * Handles a board cell click by storing its color on the palette, repainting the preview and
 * forwarding the color to the palette listener.
 */
package com.dalnerex.ColorSelector;

final class BoardHandler implements BoardListener{
    final ColorPalette palette;
    BoardHandler(ColorPalette palette){
        this.palette = palette;
    }

    //原生颜色调色板颜色变化事件
    @Override
    public final void onColorChosen(int color){
        palette.color = color;
        palette.preview.setBackgroundColor(palette.color);

        palette.listener.onPaletteColorChanged(palette.color);
    }
}

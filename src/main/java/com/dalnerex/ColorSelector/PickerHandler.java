/*
 * Turns a sampled picker pixel into the palette's current color: it fills the channel fields,
 * repaints the preview and notifies the palette listener.
 */
package com.dalnerex.ColorSelector;

import android.graphics.Color;

final class PickerHandler implements PickerListener{
    final ColorPalette palette;                //来自调用此监听器的调色板
    PickerHandler(ColorPalette palette){
        this.palette = palette;
    }

    //颜色选择器颜色变化事件
    @Override
    public final void onPickerColorChanged(int color){
        palette.alpha = Color.alpha(color);
        palette.red = Color.red(color);
        palette.green = Color.green(color);
        palette.blue = Color.blue(color);
        // Color.rgb forces alpha to 255. For example, pixel 0x80FF0000 stores alpha 128 but sets
        // color to 0xFFFF0000.
        palette.color = Color.rgb(palette.red, palette.green, palette.blue);

        //颜色预览区的背景颜色变化
        palette.preview.setBackgroundColor(palette.color);

        //通知调色板的监听器颜色变化事件
        palette.listener.onPaletteColorChanged(palette.color);
    }
}

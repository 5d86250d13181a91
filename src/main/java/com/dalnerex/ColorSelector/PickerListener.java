package com.dalnerex.ColorSelector;

/**
 * ColorPicker calls this only for touches inside its circle.
 */
public interface PickerListener {
    //参数是一个颜色的 ARGB 值
    public void onPickerColorChanged(int color);
}

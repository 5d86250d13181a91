/*
 * Lays out a ColorPicker, a ColorBoard and a preview view in a vertical column and merges their
 * selections into one current color. Touches on the picker go to PickerHandler and cell clicks go
 * to BoardHandler. Both handlers write straight into this class's package-private fields, repaint
 * the preview and then call the PaletteListener. setColor changes the current color from outside
 * without calling that listener.
 */
package com.dalnerex.ColorSelector;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

public class ColorPalette extends LinearLayout{
    //一系列各控件
    public ColorPicker picker;
    private ColorBoard board;
    View preview;
    private SeekBar alphaBar;
    private SeekBar brightnessBar;
    private TextView minusLabel;                        //文字加减标识
    private TextView plusLabel;
    private TextView secondMinusLabel;
    private TextView secondPlusLabel;
    private TextView valueLabel;

    //ARGB亮度值
    int alpha = 255;
    /**
     * Together with alpha, these hold the channels of the last picked pixel, each from 0 to 255.
     * Only PickerHandler writes them, so a board click or setColor leaves them as they were.
     */
    int red;
    int green;
    int blue;
    private int initialAlpha = 255;                     //透明度初始值
    private int initialColor = Color.WHITE;             //默认初始颜色
    /**
     * The current color as an ARGB int, 0 until setColor or a pick sets it. Picker selections are
     * always stored opaque, while board clicks keep the cell's own alpha.
     */
    int color;

    /**
     * Both handlers call this listener with no null check, so setListener has to run before the
     * user can touch the picker or the board.
     */
    PaletteListener listener;                           //用于监听调色板颜色变化
    Context context;                                    //上下文资源，可调取系统资源

    public ColorPalette(Context context){
        this(context, null);
    }

    public ColorPalette(Context context, AttributeSet attrs){
        this(context, attrs, 0);
    }

    public ColorPalette(Context context, AttributeSet attrs, int defStyleAttr){
        super(context, attrs, defStyleAttr);
        this.context = context;
        setOrientation(LinearLayout.VERTICAL);
        setGravity(Gravity.CENTER_HORIZONTAL);
        setPadding(5, 10, 5, 2);

        //初始化各种控件
        board = new ColorBoard(context);    //原生颜色表格
        picker = new ColorPicker(context);  //颜色选择器
        preview = new View(context);    //颜色预览框
        alphaBar = new SeekBar(context);    //透明度SeekBar
        brightnessBar = new SeekBar(context);
        minusLabel = new TextView(context);
        plusLabel = new TextView(context);
        secondMinusLabel = new TextView(context);
        secondPlusLabel = new TextView(context);
        valueLabel = new TextView(context);

        //适应排版，让控件中内容居中显示
        plusLabel.setGravity(Gravity.CENTER_VERTICAL);
        minusLabel.setGravity(Gravity.CENTER_VERTICAL);
        secondPlusLabel.setGravity(Gravity.CENTER_VERTICAL);
        secondMinusLabel.setGravity(Gravity.CENTER_VERTICAL);
        valueLabel.setGravity(Gravity.CENTER_VERTICAL);

        minusLabel.setText("-");
        plusLabel.setText("+");
        secondMinusLabel.setText("-");
        secondPlusLabel.setText("+");

        //设置SeekBar初始值
        alphaBar.setMax(255);
        brightnessBar.setMax(255);
        // Both bars start at their maximum of 255, which matches the initial alpha of 255.
        alphaBar.setProgress(255);
        brightnessBar.setProgress(255);
        alphaBar.setFocusable(false);
        brightnessBar.setFocusable(false);

        //控件的排版参数
        LinearLayout.LayoutParams pickerParams = new LinearLayout.LayoutParams((int)(240 * context.getResources().getDisplayMetrics().density + 0.5f), 0, 1);
        LinearLayout.LayoutParams previewParams = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
        LinearLayout.LayoutParams barParams = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, 100);
        LinearLayout.LayoutParams boardParams = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
        LinearLayout.LayoutParams sizeParams = new LinearLayout.LayoutParams(0, LayoutParams.FILL_PARENT, 1);
        LinearLayout.LayoutParams labelParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.FILL_PARENT);
        LinearLayout.LayoutParams sbParams = new LinearLayout.LayoutParams(0, LayoutParams.FILL_PARENT, 1);
        boardParams.setMargins(0, 10, 0, 10);
        sizeParams.setMargins(10, 20, 10, 20);
        previewParams.setMargins(10, 10, 10, 10);
        LinearLayout sizeSelector = new LinearLayout(context);
        labelParams.setMargins(10, 0, 10, 0);

        this.addView(picker, pickerParams);                 //添加颜色选择器
        this.addView(board, boardParams);                   //添加原生颜色框
        this.addView(sizeSelector, previewParams);          //添加尺寸选择布局
        // The preview fills the width of its row and is 100 pixels tall.
        sizeSelector.addView(preview, barParams);           //添加颜色预览框
        this.setClickable(true);

        //设置鼠标触发事件
        picker.setListener(new PickerHandler(this));
        // The handlers receive this palette so they can write its fields and reach the preview and
        // listener directly.
        board.setListener(new BoardHandler(this));
    }

    //传入颜色值，更新预览框颜色
    public final void setColor(int color){
        // Only color and the preview change here; the channel fields and the PaletteListener are
        // left alone.
        this.color = color;

        preview.setBackgroundColor(color);
    }

    //将外部监听器接进来，监听调色板颜色变化事件
    public final void setListener(PaletteListener listener){
        this.listener = listener;
    }
}

/*
 * Builds a one-row strip of five clickable color cells inside a vertical layout. The constructor
 * creates the row, adds each cell with its own BoardClickListener, fills cellColors and only then
 * paints the cells from it. A click looks up the cell's entry in cellColors and passes it to the
 * listener set through setListener. No click is reported while that listener is null.
 */
package com.dalnerex.ColorSelector;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;

public class ColorBoard extends LinearLayout{
    private LinearLayout[] rows;                                                        //表格每一行
    private View cells[][];                                                             //每个单元
    int[][] cellColors;                                                                 //每个单元的颜色
    private LinearLayout.LayoutParams cellParams;
    private LinearLayout.LayoutParams rowParams;
    BoardListener listener;
    public ColorBoard(Context context) {
        this(context, null);
    }

    public ColorBoard(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ColorBoard(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setOrientation(LinearLayout.VERTICAL);
        setGravity(Gravity.CENTER_HORIZONTAL);

        //初始化表格
        rows = new LinearLayout[1];                                                                         //表格载体
        // Height 0 with weight 1 gives each row an equal share of the board's height.
        rowParams = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, 0, 1f);                //表格每一行参数
        for (int i = 0; i <= 0; i ++){
            rows[i] = new LinearLayout(context);
            rows[i].setOrientation(LinearLayout.HORIZONTAL);
            addView(rows[i], rowParams);
        }
        // Each cell asks for 100 by 60 pixels, and weight 1 splits any spare row width equally
        // among the five.
        cellParams = new LinearLayout.LayoutParams(100, 60, 1);     //表格每一单元参数
        cellParams.setMargins(5, 5, 5, 5);
        cells = new View[1][5];                                                         //初始化表格，放颜色框
        cellColors = new int[1][5];                                                                 //每个颜色单元的默认颜色

        //将表格加入布局
        for (int i = 0; i <= 0; i++)
            for (int j = 0; j < 5; j ++){
                cells[i][j] = new View(context);
                cells[i][j].setClickable(true);
                rows[i].addView(cells[i][j], cellParams);
                // The listener gets only the column, so each cell is linked to its color by index
                // j into row 0 of cellColors.
                cells[i][j].setOnClickListener(new BoardClickListener(this, j));
            }

        //这里的颜色代码为红，绿，蓝，黄，白
        cellColors[0][0] = 0xffff0000;
        cellColors[0][1] = 0xff00ff00;
        cellColors[0][2] = 0xff0000ff;
        cellColors[0][3] = 0xffffff00;
        cellColors[0][4] = 0xffffffff;

        // This must run after cellColors is filled, because before that every entry is still 0 and
        // the cells would be painted with it.
        applyColors();
    }

    //将各单元背景颜色也调整为设定颜色
    private void applyColors(){
        for (int i = 0; i <= 0; i ++)
            for (int j = 0; j < 5; j ++)
                cells[i][j].setBackgroundColor(cellColors[i][j]);
    }

    //设置单元点击时通知的监听器
    public final void setListener(BoardListener listener){
        this.listener = listener;
    }

}

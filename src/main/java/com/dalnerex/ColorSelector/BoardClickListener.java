/*
 * Reports the color of one ColorBoard cell to the board's listener when that cell is clicked. The
 * row is fixed at zero and the column is set per cell.
 */
package com.dalnerex.ColorSelector;

import android.util.Log;
import android.view.View;

final class BoardClickListener implements View.OnClickListener{
    final ColorBoard board;            //发布该监听器的ColorBoard
    private final int row;                  //单元格位置-行
    private final int column;               //单元格位置-列

    BoardClickListener(ColorBoard board, int column){
        this.board = board;
        this.row = 0;
        this.column = column;
    }

    @Override
    public final void onClick(View view){
        if (board.listener != null) {
            // The color is read from cellColors at click time, so any later change to that array
            // entry is what gets delivered.
            board.listener.onColorChosen(board.cellColors[this.row][this.column]);
            Log.d("colorBoard", "" + board.cellColors[this.row][this.column]);
        }
    }
}

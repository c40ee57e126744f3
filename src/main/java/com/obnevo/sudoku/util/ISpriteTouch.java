/*
 * Declares a callback that receives one touch event, with its start coordinates, pointer and
 * target sprite.
 */
package com.obnevo.sudoku.util;

import com.obnevo.sudoku.levels.Sprite;

public interface ISpriteTouch {
    public boolean onTouchEvent(int action, float x, float y, float startX, float startY, int pointer, Sprite sprite);
}

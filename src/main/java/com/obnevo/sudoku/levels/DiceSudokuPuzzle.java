/*
 * Runs three grid puzzles on one board of dice sprites, chosen by the level's "gametype" property:
 * crossing out dice until each row and column keeps one of each face 1–6, tracing a path of
 * adjacent dice whose values count upward, and a 9×9 sudoku filled in from a pop-up palette. load
 * builds mDiceArray from level properties, or through readSudokuFile for the sudoku. onTouchEvent
 * changes frames and numbers and calls checkWin after each accepted tap, and a win starts
 * win_timer, which step counts down before loading the next level. Each cell's state lives in its
 * DiceSprite's frame and number, which checkWin, reset, save and back all read. Sudoku progress is
 * kept in SharedPreferences under keys built from mLastSudokuIdx.
 */
package com.obnevo.sudoku.levels;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.MotionEvent;

import com.angle.AngleSurfaceView;
import com.obnevo.sudoku.Catalog;
import com.obnevo.sudoku.DBUtil;
import com.obnevo.sudoku.FieldLayout;
import com.obnevo.sudoku.G;
import com.obnevo.sudoku.Game;
import com.obnevo.sudoku.R;
import com.obnevo.sudoku.ScaleMode;
import com.obnevo.sudoku.Settings;

import java.util.Properties;

import javax.microedition.khronos.opengles.GL10;

public class DiceSudokuPuzzle extends BaseLevel
{
    /**
     * Indexed [column][row]. Cells may be null, and every scan below skips null cells.
     */
    DiceSprite[][] mDiceArray;
    /**
     * mDice is the template whose crop and size every DiceSprite copies; mDig supplies the glyph
     * crops that drawDigits uses.
     */
    private Sprite mDice;
    private Sprite mDig;

    /**
     * Values of the "gametype" level property. DICE_SUDOKU is used when the property is absent.
     */
    private static final int DICE_SUDOKU = 0;
    private static final int SUDOKU_ORIGINAL = 1;
    private static final int DICE_TRACK = 2;
    private int mGameType;

    public DiceSudokuPuzzle(int id, int seed, FieldLayout scene, Properties p)
    {
        super(id, seed, 14, scene, p);
    }

    /**
     * mBgSudoku is the palette backdrop. mNumbers holds ten palette entries: digits 1–9, plus a
     * blank at index 9 that clears a cell.
     */
    private Sprite mBgSudoku;
    private DiceSprite mNumbers[];

    /**
     * Set by loadSudokuExt; step reads it to choose between the next stored puzzle and the
     * parent's next level. mLastSudokuIdx is the suffix of the "save_" and "l_" preference keys.
     */
    private boolean mStandaloneSudoku;
    private int mLastSudokuIdx;

    /**
     * Opens the stored puzzle at the saved "last_sudoku" index. An index past the end of the
     * stored puzzles falls back to 0. It replaces the current grid through readSudokuFile, which
     * also restores any saved entries for that index.
     */
    public void loadSudokuExt()
    {
        SharedPreferences prefs = Game.Instance.getPreferences(Context.MODE_PRIVATE);

        mLastSudokuIdx = prefs.getInt("last_sudoku", 0);
        String s = DBUtil.readSudoku(mLastSudokuIdx);
        // Only a nonzero index is reset, so index 0 is the fallback. For example, a saved index of
        // 12 with no puzzle 12 stores 0 and reads puzzle 0 instead.
        if ((mLastSudokuIdx > 0) && (s == null))
        {
            mLastSudokuIdx = 0;
            SharedPreferences.Editor editor = prefs.edit();
            editor.putInt("last_sudoku", mLastSudokuIdx);
            // commit writes synchronously, so the reset index is already stored before the grid is
            // rebuilt.
            editor.commit();
            s = DBUtil.readSudoku(mLastSudokuIdx);
        }

        // After this, step advances through stored puzzles instead of calling
        // mParent.loadNextLevel.
        mStandaloneSudoku = true;
        readSudokuFile(s);
        doDraw = true;
    }

    /**
     * Records the current puzzle as passed under "l_<index>" and in Catalog, then stores index+1
     * and loads that puzzle. For example, solving puzzle 4 sets l_4 and last_sudoku to 5.
     */
    private void loadSudokuNextLevelExt()
    {
        SharedPreferences.Editor editor = Game.Instance.getPreferences(Context.MODE_PRIVATE).edit();
        editor.putBoolean("l_"+mLastSudokuIdx, true);
        Catalog.levelPass(mLastSudokuIdx);
        mLastSudokuIdx++;
        editor.putInt("last_sudoku", mLastSudokuIdx);
        // apply updates the in-memory preferences at once, so the getInt in loadSudokuExt already
        // sees the new index.
        editor.apply();
        loadSudokuExt();
    }

    @Override
    public void draw(GL10 gl)
    {
        // Binds the level's data texture with linear filtering and a white tint before the base
        // class draws the sprites.
        G.bindTexture(mDataTexture, gl, GL10.GL_LINEAR);
        gl.glColor4f(1, 1, 1, 1);
        super.draw(gl);
    }

    /**
     * mSelectedDice is the sudoku cell whose palette is open, or null when the palette is closed.
     * mPrevSprite is the last cell visited on the track.
     */
    private DiceSprite mSelectedDice;
    DiceSprite mPrevSprite;
    /**
     * mMoves counts the recorded track moves and is the next free row in mMoveHistory.
     * mTrackLastMove is the value of the last die taken (0 before the first). mTrackMax is the
     * value after which the count wraps back to 1.
     */
    private int mMoves;
    private int mTrackLastMove=0;
    private int mTrackMax = 0;
    /**
     * Each row holds the cell x, y, the mTrackLastMove before the move, and the previous cell's x,
     * y. The previous cell is written only when one exists.
     */
    private int[][] mMoveHistory;
    /**
     * Positive while a win is pending. step counts it down, and taps are ignored until it runs
     * out.
     */
    private float win_timer;

    @Override
    public boolean onTouchEvent(int eventtype, float x0, float y0, float p0, float s0, int pointerID)
    {
        switch (eventtype)
        {
            case MotionEvent.ACTION_DOWN:
                // Presses are only consumed; all the work happens on release.
                return true;

            case MotionEvent.ACTION_UP:
                doDraw = true;
                // While a win is counting down, taps change nothing, so the solved board can't be
                // altered before the next level loads.
                if (win_timer > 0)
                    return true;
                // floor rather than an int cast keeps taps just left of or above the board out.
                // For example, -0.4 floors to -1 and fails the bounds test, where a cast would
                // give 0 and hit the first column.
                int x = (int) Math.floor(x0);
                int y = (int) Math.floor(y0);
                DiceSprite sprite = null;

                if ((x >= 0) && (x < w) && (y >= 0) && (y < h))
                    sprite = mDiceArray[x][y];

                if (mGameType == SUDOKU_ORIGINAL)
                {
                    // In the sudoku the grid lookup is replaced by a nearest-sprite search,
                    // because palette entries aren't in mDiceArray. The last argument is 1.5 while
                    // a palette is open and 1 otherwise.
                    sprite = (DiceSprite) getNearestSprite(x0, y0, 1, mSelectedDice != null ? 1.5f : 1);
                    // Any tap that misses the palette while it is open just closes it and clears
                    // the selection.
                    if ((mSelectedDice != null) && ((sprite == null) || (sprite.solve != 99)))
                    {
                        removeSprite(mBgSudoku);
                        for (DiceSprite c : mNumbers)
                            removeSprite(c);
                        mSelectedDice = null;
                        return true;
                    }
                }

                if (sprite == null)
                {
                    Game.vibrate(100);
                    return true;
                }

                if (mGameType == SUDOKU_ORIGINAL)
                {
                    if ((mSelectedDice != null) && (sprite.solve  != 99))
                    {
                        Game.vibrate(100);
                        return true;
                    }

                    // Palette entries carry solve 99. Picking one copies its number into the
                    // selected cell and closes the palette.
                    if ((mSelectedDice != null) && (sprite.solve  == 99))
                    {
                        mSelectedDice.number = sprite.number;
                        // A digit shows the cell as filled (frame 0). The blank entry's 0 returns
                        // the cell to the empty frame, which checkWin skips.
                        mSelectedDice.setFrame(sprite.number != 0 ? 0 : 1);
                        mSelectedDice = null;
                        removeSprite(mBgSudoku);
                        for (DiceSprite s : mNumbers)
                            removeSprite(s);
                    }
                    else
                    {
                        // Givens keep a nonzero init and can't be edited.
                        if (sprite.init != 0)
                        {
                            Game.vibrate(100);
                            return true;
                        }

                        // The palette opens one unit right of and below the tapped cell, then is
                        // moved so it stays on screen.
                        addSprite(mBgSudoku);
                        zOrderUP(mBgSudoku);
                        mBgSudoku.x = 1 + sprite.x;
                        mBgSudoku.y = 1 + sprite.y;
                        // y is the tapped row. Below the top third of the screen, the palette
                        // flips to sit above the cell instead of below it.
                        if (y*PixelsPerRow() > AngleSurfaceView.roHeight/3f)
                            mBgSudoku.y -= 1 + mBgSudoku.h;
                        // Clamps the palette's right edge to the screen width, converting its size
                        // in cells to pixels with PixelsPerRow.
                        if ((mBgSudoku.x + mBgSudoku.w)*PixelsPerRow() + mParent.x > AngleSurfaceView.roWidth)
                            mBgSudoku.x = (AngleSurfaceView.roWidth - mParent.x)/PixelsPerRow() - mBgSudoku.w;
                        // Clamps the bottom edge, reserving 80 pixels when an ad is shown.
                        if ((mBgSudoku.y + mBgSudoku.h)*PixelsPerRow() + mParent.y > AngleSurfaceView.roHeight - (Game.adOnScreen ? 80 : 0))
                            mBgSudoku.y = (AngleSurfaceView.roHeight - mParent.y - (Game.adOnScreen ? 80 : 0))/PixelsPerRow() - mBgSudoku.h;

                        // numbers already present in the dice's row and column
                        int[] used = new int[w+1];
                        // used is indexed by cell number 0..w. Empty cells mark slot 0, which no
                        // palette digit reads.
                        for (int i = 0; i < w; i++)
                            used[mDiceArray[i][(int) sprite.y].number] = 1;
                        for (int j = 0; j < h; j++)
                            used[mDiceArray[(int) sprite.x][j].number] = 1;
                        int i = 0;
                        // The loops lay out two rows 1.5 apart, at y offsets 0 and 1.5, and five
                        // columns at x offsets 0, 1.5, 3, 4.5 and 6. That gives exactly the ten
                        // entries of mNumbers.
                        for (float y1 = mBgSudoku.y; y1 < mBgSudoku.y + 3; y1 += 1.5f)
                        {
                            for (float x1 = mBgSudoku.x; x1 < mBgSudoku.x + 3 * 2.5; x1 += 1.5f)
                            {
                                addSprite(mNumbers[i]);
                                zOrderUP(mNumbers[i]);
                                mNumbers[i].x = x1 + 0.5f;
                                mNumbers[i].y = y1 + 0.5f;
                                // With help on, digits already in the cell's row or column are
                                // tinted red. The blank entry at index 9 is left alone.
                                if (Settings.USE_HELP && i < 9)
                                {
                                    if (used[mNumbers[i].number] == 1)
                                        mNumbers[i].setColor(1, 0.6f, 0.6f, 1);
                                    else
                                        mNumbers[i].setColor(1, 1, 1, 1);
                                }
                                i++;
                            }
                        }
                        // The palette stays open until the next release picks an entry or misses.
                        mSelectedDice = sprite;
                    }
                }
                else if (mGameType == DICE_TRACK)
                {
                    // Each step after the first must go to an orthogonal neighbour. The Manhattan
                    // distance must be exactly 1, so diagonals (distance 2) and the same cell (0)
                    // are refused.
                    if (mPrevSprite != null)
                    {
                        int distance = Math.abs(((int)sprite.x) - ((int)mPrevSprite.x)) + Math.abs(((int)sprite.y) - ((int)mPrevSprite.y));
                        if (distance != 1)
                        {
                            Game.vibrate(100);
                            return true;
                        }
                    }

                    int number = sprite.number;
                    // The first die must be 1, each next die must be the last value plus one, and
                    // after mTrackMax the count wraps to 1. Visited dice (frame 1) are refused.
                    // For example, with track_max 3, the run 1,2,3,1,2 is accepted, while 1,3 is
                    // refused.
                    if (
                            !((mTrackLastMove == 0 && number == 1) ||
                                 (mTrackLastMove > 0 && mTrackLastMove == number-1) ||
                                 (number == 1 && mTrackLastMove == mTrackMax))
                       || (sprite.frame != 0))
                    {
                        Game.vibrate(100);
                        return true;
                    }
                    // The move is recorded before the state changes, so back can restore
                    // mTrackLastMove and mPrevSprite exactly. A cell is taken only while its frame
                    // is 0, so there are at most w*h moves, matching the array size.
                    mMoveHistory[mMoves][0] = (int)sprite.x;
                    mMoveHistory[mMoves][1] = (int)sprite.y;
                    mMoveHistory[mMoves][2] = mTrackLastMove;
                    if (mPrevSprite != null)
                    {
                        mMoveHistory[mMoves][3] = (int)mPrevSprite.x;
                        mMoveHistory[mMoves][4] = (int)mPrevSprite.y;
                    }
                    mTrackLastMove = sprite.number;

                    mMoves++;
                    mPrevSprite = sprite;
                    // Frame 1 marks the die as visited and switches it to the second dot crop.
                    sprite.setFrame(1);
                }
                else
                {
                    // Dice-sudoku taps toggle crossing out. Adding 10 keeps the original value
                    // recoverable. For example, 4 becomes 14 and back to 4, and a crossed die
                    // draws no pips.
                    if (sprite.frame == 0)
                    {
                        sprite.setFrame(1);
                        sprite.number += 10;
                    }
                    else
                    {
                        sprite.setFrame(0);
                        sprite.number -= 10;
                    }
                }

                // Every accepted tap, and each palette close when nothing was selected, re-checks
                // the board.
                checkWin();
        }

        // Taps report false after release handling, and any other event type also returns false.
        return false;
    }

    /**
     * Decides the win for the current mode. On success it plays the sound and starts win_timer,
     * and otherwise it changes nothing. Only frame 0 cells count, so crossed-out dice, visited
     * state aside, and empty sudoku cells are skipped.
     */
    private void checkWin()
    {

        boolean win = true;
        if (mGameType == DICE_SUDOKU)
        {
            // Each row and then each column of visible dice must hold exactly the six faces 1–6
            // once. digits[k] is cleared when face k+1 is seen, so a repeat fails at once. Visible
            // values must lie in 1..6 to index the array.
            int digits[] = new int[6];
            for (int j = 0; j < h; j++)
            {
                for (int k = 0; k < 6; k++)
                    digits[k] = k + 1;
                int n = 0;
                for (int i = 0; i < w; i++)
                {
                    if (mDiceArray[i][j] == null)
                        continue;
                    if (mDiceArray[i][j].frame == 0)
                    {
                        if (digits[mDiceArray[i][j].number - 1] != 0)
                        {
                            digits[mDiceArray[i][j].number - 1] = 0;
                            n++;
                        } else
                        {
                            win = false;
                            break;
                        }
                    }
                }
                // Fewer than six visible dice also fails. For example, a row showing 3,1,4,5,2
                // with the sixth crossed out has n = 5.
                if (n != 6)
                    win = false;
                if (!win)
                    break;
            }

            // Columns are checked only if every row passed.
            if (win)
                for (int i = 0; i < w; i++)
                {
                    for (int k = 0; k < 6; k++) digits[k] = k + 1;
                    int n = 0;
                    for (int j = 0; j < h; j++)
                    {
                        if (mDiceArray[i][j] == null) continue;

                        if (mDiceArray[i][j].frame == 0)
                        {
                            if (digits[mDiceArray[i][j].number - 1] != 0)
                            {
                                digits[mDiceArray[i][j].number - 1] = 0;
                                n++;
                            } else
                            {
                                win = false;
                                break;
                            }
                        }
                    }
                    if (n != 6)
                        win = false;
                    if (!win)
                        break;
                }
        }
        else if (mGameType == DICE_TRACK)
        {
            // The track is won only when no unvisited die remains. Any frame 0 cell leaves without
            // a win.
            for (int i = 0; i < w; i++)
            {
                for (int j = 0; j < h; j++)
                {
                    if (mDiceArray[i][j] == null) continue;
                    if (mDiceArray[i][j].frame == 0)
                        // Free spot exists - return w/o playing sound
                        return;
                }
            }
        }
        else if (mGameType == SUDOKU_ORIGINAL)
        {
            // A sudoku wins when every row, column and box holds 1–9 once. Empty cells are frame 1
            // and skipped, so any gap leaves n below 9. Cells are not compared with their solve
            // digits, so any valid completed grid counts.
            int digits[] = new int[9];
            for (int j = 0; j < h; j++)
            {
                for (int k = 0; k < 9; k++)
                    digits[k] = k + 1;
                int n = 0;
                for (int i = 0; i < w; i++)
                {
                    if (mDiceArray[i][j] == null)
                        continue;
                    if (mDiceArray[i][j].frame == 0)
                    {
                        if (digits[mDiceArray[i][j].number - 1] != 0)
                        {
                            digits[mDiceArray[i][j].number - 1] = 0;
                            n++;
                        } else
                        {
                            win = false;
                            break;
                        }
                    }
                }
                if (n != 9)
                    win = false;
                if (!win)
                    break;
            }

            if (win)
                for (int i = 0; i < w; i++)
                {
                    for (int k = 0; k < 9; k++) digits[k] = k + 1;
                    int n = 0;
                    for (int j = 0; j < h; j++)
                    {
                        if (mDiceArray[i][j] == null) continue;

                        if (mDiceArray[i][j].frame == 0)
                        {
                            if (digits[mDiceArray[i][j].number - 1] != 0)
                            {
                                digits[mDiceArray[i][j].number - 1] = 0;
                                n++;
                            } else
                            {
                                win = false;
                                break;
                            }
                        }
                    }
                    if (n != 9)
                        win = false;
                    if (!win)
                        break;
                }

            // 3x3 boxes
            if (win)
                for (int i = 0; i < 3; i++)
                    for (int j = 0; j < 3; j++)
                    {
                        // Box (i, j) covers columns 3i..3i+2 and rows 3j..3j+2. For example, i =
                        // 1, j = 2 covers columns 3–5 and rows 6–8.
                        for (int k = 0; k < 9; k++) digits[k] = k + 1;
                        int n = 0;
                        for (int x = i * 3; x < i * 3 + 3; x++)
                            for (int y = j * 3; y < j * 3 + 3; y++)
                            {
                                if (mDiceArray[x][y] == null) continue;
                                if (mDiceArray[x][y].frame == 0)
                                {
                                    if (digits[mDiceArray[x][y].number - 1] != 0)
                                    {
                                        digits[mDiceArray[x][y].number - 1] = 0;
                                        n++;
                                    } else
                                    {
                                        win = false;
                                        break;
                                    }
                                }
                            }
                        if (n != 9)
                            win = false;
                        if (!win)
                            break;
                    }
        }
        if (win)
        {
            FieldLayout.play(FieldLayout.sndOuch);
            // Starts the countdown that step turns into loading the next level. Until it ends,
            // onTouchEvent ignores taps.
            win_timer = 2;
        }
    }

    /**
     * Undoes the latest track move. mMoves only grows in track mode, so in the other modes this
     * does nothing.
     */
    @Override
    public void back()
    {
        if (mMoves > 0)
        {
            mMoves--;
            int move[] = mMoveHistory[mMoves];
            DiceSprite sprite = mDiceArray[move[0]][move[1]];
            // The first move stored no previous cell, so undoing it clears mPrevSprite. Otherwise
            // the stored coordinates restore the cell visited before the undone move.
            mPrevSprite = (mMoves == 0) ? null : mDiceArray[move[3]][move[4]];
            mTrackLastMove = move[2];
            sprite.setFrame(0);
            doDraw = true;
        }
    }

    /**
     * Stores the sudoku as one digit per cell, row by row, under "save_<index>" and sets "save" to
     * 1. The 81-character check means only a full 9×9 board of single-digit numbers is written.
     */
    @Override
    public void save()
    {
        SharedPreferences.Editor editor = Game.Instance.getPreferences(Context.MODE_PRIVATE).edit();
        String sudoku = "";
        // Row-major order matches readSudokuFile, which reads cell i/2 of this string for puzzle
        // pair i.
        for (int j = 0; j < h; j ++)
            for (int i = 0; i < w; i ++)
                if (mDiceArray[i][j] != null)
                    sudoku += mDiceArray[i][j].number;
        if (sudoku.length() == 9 * 9)
        {
            editor.putString("save", "" + 1);
            editor.putString("save_" + mLastSudokuIdx, sudoku);
            editor.commit();
        }
    }

    /**
     * Returns the board to its loaded state for the current mode and asks for a redraw.
     */
    @Override
    public void reset()
    {
        if (mGameType == DICE_SUDOKU)
        {
            for (int j=0; j<h; j ++)
                for (int i=0; i<w; i ++)
                    if (mDiceArray[i][j] != null)
                    {
                        mDiceArray[i][j].setFrame(0);
                        // Crossed-out dice carry +10, so values above 9 are shifted back. For
                        // example, 16 becomes 6.
                        if (mDiceArray[i][j].number > 9)
                            mDiceArray[i][j].number -= 10;
                    }
        }
        else if (mGameType == DICE_TRACK)
        {
            for (int j=0; j<h; j ++)
                for (int i=0; i<w; i ++)
                    if (mDiceArray[i][j] != null)
                        mDiceArray[i][j].setFrame(0);
            // Clearing the history too means back has nothing to undo afterwards.
            mMoves = 0;
            mPrevSprite = null;
            mTrackLastMove = 0;
        }
        else if (mGameType == SUDOKU_ORIGINAL)
        {
            for (int j=0; j<h; j ++)
                for (int i=0; i<w; i ++)
                {
                    if (mDiceArray[i][j] == null)
                        continue;
                    // Givens are shown filled. Every other cell returns to empty with number 0,
                    // its init.
                    if (mDiceArray[i][j].init == 0)
                        mDiceArray[i][j].setFrame(1);
                    else
                        mDiceArray[i][j].setFrame(0);
                    mDiceArray[i][j].number = mDiceArray[i][j].init;
                }
        }
        doDraw = true;
    }

    /**
     * Counts win_timer down by the frame time and loads the next level once it reaches zero. The
     * timer then stays at or below zero, so the load happens once per win.
     */
    @Override
    public void step(float dTime)
    {
        if (win_timer > 0)
        {
            win_timer -= dTime;
            if (win_timer <= 0)
            {
                if (mStandaloneSudoku)
                    loadSudokuNextLevelExt();
                else
                    mParent.loadNextLevel();
            }
        }
        super.step(dTime);
    }

    @Override
    public void reloadTextures()
    {
        // Called to rebuild the texture; the background shares the same data texture.
        mDataTexture = mGLSurfaceView.getTextureEngine().createTextureFromResourceId(R.drawable.data_13);
        mBackgroundTexture = mDataTexture;
    }

    @Override
    public void release()
    {
        // Frees the data texture and drops the background's reference to it.
        Game.Instance.mGLSurfaceView.getTextureEngine().deleteTexture(mDataTexture);
        mBackgroundTexture = null;
    }

    /**
     * Builds the level from its properties and returns false when the base load fails or the
     * sudoku string is malformed.
     */
    @Override
    public boolean load()
    {
        mDataTexture = mGLSurfaceView.getTextureEngine().createTextureFromResourceId(R.drawable.data_13);
        mBackgroundTexture = mDataTexture;
        mBGCrop = new int[] {123,384, 128,-128};
        mDescription = Game.isRu() ? p.getProperty("description_ru") : p.getProperty("description_en");

        // w, h and the named sprites are read only after the base load succeeds.
        if (!super.load())
            return false;

        // A gametype that isn't an integer throws here.
        mGameType = Integer.parseInt(p.getProperty("gametype", ""+DICE_SUDOKU));

        mDice = getSpriteByName("dice");
        mDig = getSpriteByName("digit");
        mDiceArray = new DiceSprite[w][h];

        if (mGameType == DICE_SUDOKU)
        {
            for (int j=0; j<h; j ++)
            {
                // Each "field_<row>" property lists one comma-separated value per column, trimmed
                // before parsing, for example "3, 1,4". It must exist and hold at least w entries.
                String s = p.getProperty("field_"+j);
                String ws[] = s.split(",");
                for (int i=0; i<w; i ++)
                {
                    mDiceArray[i][j] = new DiceSprite(mDice, this, 0, i, j, Integer.parseInt(ws[i].trim()), i, j);
                    // A random offset under 1/15 of a cell gives the dice a loosely placed look.
                    mDiceArray[i][j].x += Math.random()/15;
                    mDiceArray[i][j].y += Math.random()/15;
                    addSprite(mDiceArray[i][j]);
                }
            }
        }
        else if (mGameType == DICE_TRACK)
        {
            for (int j=0; j<h; j ++)
            {
                String s = p.getProperty("field_"+j);
                String ws[] = s.split(",");
                for (int i=0; i<w; i ++)
                {
                    mDiceArray[i][j] = new DiceSprite(mDice, this, 0, i, j, Integer.parseInt(ws[i].trim()), i, j);
                    mDiceArray[i][j].x += Math.random()/15;
                    mDiceArray[i][j].y += Math.random()/15;

                    addSprite(mDiceArray[i][j]);
                }
            }
            // One history row per cell, since each die can be taken once per run.
            mMoveHistory = new int[w*h][5];
            // With no track_max the maximum is 0.
            mTrackMax = Integer.parseInt(p.getProperty("track_max", "0"));
        }
        else if (mGameType == SUDOKU_ORIGINAL)
        {
            String sudoku = p.getProperty("sudoku", "");
            // 162 characters are 81 cells of two characters each.
            if ((sudoku == null) || (sudoku.length() != 162))
                return false;

            mBgSudoku = getSpriteByName("bg");
            // The backdrop is made non-clickable.
            mBgSudoku.setClickable(false);

            // Palette entries are marked with solve 99, which onTouchEvent uses to tell them from
            // grid cells, and drawn at 1.5 scale.
            mNumbers = new DiceSprite[10];
            for (int n = 0; n<mNumbers.length; n++)
            {
                mNumbers[n] = new DiceSprite(mDice, this, 0, 0, 0, n+1, 0, 0);
                mNumbers[n].solve = 99;
                mNumbers[n].setScale(1.5f);
                // The last entry shows blank (number 0, empty frame) and clears a cell when
                // picked.
                if (n == 9)
                {
                    mNumbers[n].number = 0;
                    mNumbers[n].setFrame(1);
                }
            }

            readSudokuFile(sudoku);
        }

        // The view spans the grid plus a four-cell margin on every side.
        viewLeft = -4;
        viewPreferLeft = -4;
        viewTop = -4;
        viewPreferTop = -4;
        viewRight = w+4;
        viewBottom = h+4;

        mFixedScale = 0.9f;
        mFixedShiftY = -0.25f;
        bg_scale = .5f;
        SCALE_MODE = 0;
        mParent.SetScaleMode(ScaleMode.FixedScreen);
        return true;
    }

    /**
     * Replaces the grid with a 9×9 sudoku from a 162-character string, then restores player
     * entries saved under the current index. It fills 81 cells row by row, so mDiceArray must be
     * at least 9×9.
     */
    private void readSudokuFile(String sudoku)
    {
        for (int j=0; j<h; j ++)
            for (int i=0; i<w; i ++)
            {
                // Old cell sprites are removed from the scene first, so a new puzzle doesn't draw
                // over the previous one.
                if (mDiceArray[i][j] != null) {
                    removeSprite(mDiceArray[i][j]);
                }
            }

        int x=0;
        int y=0;
        String savedSudoku = Game.Instance.getPreferences(Context.MODE_PRIVATE).getString("save_" + mLastSudokuIdx, "");

        // each cell is two digits: "given" flag followed by the solution digit
        for (int i = 0; i<162; i+=2)
        {
            // For example, "15" gives a given 5 with solve 5. "07" gives an empty cell with number
            // 0 and solve 7.
            int given = Integer.parseInt(""+sudoku.charAt(i));
            int n = Integer.parseInt(""+sudoku.charAt(i+1));
            if (given==0) n = 0;
            mDiceArray[x][y] = new DiceSprite(mDice, this, 0, x, y, n, x, y);
            mDiceArray[x][y].solve = Integer.parseInt(""+sudoku.charAt(i+1));
            // init records the given value (0 for player cells). reset restores it, and
            // onTouchEvent uses it to lock givens.
            mDiceArray[x][y].init = mDiceArray[x][y].number;
            // Givens get a warm tint to set them apart from player entries.
            if (mDiceArray[x][y].init != 0)
                mDiceArray[x][y].setColor(1, 0.95f, 0.8f, 1);
            if (n==0)
                mDiceArray[x][y].setFrame(1);

            // Extra space after columns and rows 2 and 5 separates the 3×3 boxes. Column 6 and
            // beyond shift by 0.6.
            if (x>2) mDiceArray[x][y].x += .3f;
            if (x>5) mDiceArray[x][y].x += .3f;
            if (y>2) mDiceArray[x][y].y += .3f;
            if (y>5) mDiceArray[x][y].y += .3f;

            // A saved string only fills non-given cells, and only with nonzero digits. Those cells
            // are shown filled, while givens always keep their puzzle value.
            if (savedSudoku != null && savedSudoku.length() == 9 * 9)
            {
                int saved = Integer.parseInt("" + savedSudoku.charAt(i/2));
                if (mDiceArray[x][y].init == 0 && saved > 0)
                {
                    mDiceArray[x][y].setFrame(0);
                    mDiceArray[x][y].number = saved;
                }
            }

            addSprite(mDiceArray[x][y]);
            // Advances row-major: x runs 0–8, then wraps to the next row.
            x++;
            if (x==9)
            {
                y++;
                x=0;
            }
        }
    }

    /**
     * A die cell. The base sprite draws the die and its frame, and this class overlays the value
     * as a digit or as pips.
     */
    class DiceSprite extends Sprite
    {
        /**
         * Texture crops for the pips. dot2 is used while the frame is 1 and dot1 otherwise;
         * setFrame keeps them in step.
         */
        int[] dot1 = {0,293, 37,-37};
        int[] dot2 = {37,293,37,-37};
        int[] dot = dot1;
        /**
         * dotw is the base pip size, and dotwh is that size times mscale.
         */
        float dotw = .15f;
        float dotwh = .15f;

        /**
         * The displayed value. In dice sudoku a crossed-out die carries it plus 10, and in the
         * sudoku 0 means empty.
         */
        int number;
        /**
         * In the sudoku this is the solution digit. Palette entries use 99 as a marker.
         */
        int solve;

        /**
         * The sudoku given value, or 0 for cells the player may edit.
         */
        int init;
        int ix, iy;

        float mscale = 1;
        /**
         * Copies the template's crop, name, grid and size, then places the die at x, y with value
         * n.
         */
        public DiceSprite(Sprite sp, BaseLevel parent, int frame, float x, float y, int n, int ix, int iy)
        {
            super(sp.crop, sp.name, sp.rows, sp.cols, sp.w, sp.h, frame, parent);
            this.x = x;
            this.y = y;

            dot = dot1;

            number = n;
        }

        /**
         * The value is drawn after the die so it sits on top. Settings.DRAW_NORMAL picks digits
         * over pips.
         */
        @Override
        public void draw(GL10 gl)
        {
            super.draw(gl);

            if (Settings.DRAW_NORMAL)
                drawDigits(gl, number, 0);
            else
                drawDots(gl, number, 0);
        }

        /**
         * Centres the glyph on the die, slightly above the middle. For example, at scale 1.5 the
         * centre is x+0.75, y+0.675.
         */
        private void drawDigits(GL10 gl, int n, float shiftY)
        {
            // As with pips, 0 and removed dice at +10 draw nothing.
            if (n > 0 && n < mDig.frame_crops.length)
                G.draw(gl, owner, mDig.frame_crops[n], x + mscale * 0.5f-mDig.w/2, y + mscale * 0.45f-mDig.h/2+shiftY, mDig.w, mDig.h);
        }

        /**
         * Pips sit at 0.2, 0.41 and 0.625 of the die's size, scaled by mscale. Values 7–9 fill the
         * middle column and row to make a 3×3 pattern. Any other value, including 0 and
         * crossed-out values, draws nothing.
         */
        private void drawDots(GL10 gl, int n, float shiftY)
        {
            switch (n)
            {
                case 1:
                    G.draw(gl, owner, dot, x+mscale*(0.41f), y+ mscale*0.41f+shiftY, dotwh, dotwh);
                    break;

                case 2:
                    G.draw(gl, owner, dot, x+mscale*( 0.625f), y+ mscale*( 0.2f)+shiftY, dotwh, dotwh);
                    G.draw(gl, owner, dot, x+mscale*( 0.2f), y+ mscale*( 0.625f)+shiftY, dotwh, dotwh);
                    break;

                case 3:
                    G.draw(gl, owner, dot, x+mscale*( 0.625f), y+ mscale*( 0.2f)+shiftY, dotwh, dotwh);
                    G.draw(gl, owner, dot, x+mscale*( .41f), y+ mscale*( .41f)+shiftY, dotwh, dotwh);
                    G.draw(gl, owner, dot, x+mscale*( 0.2f), y+ mscale*( 0.625f)+shiftY, dotwh, dotwh);
                    break;

                case 4:
                    G.draw(gl, owner, dot, x+mscale*( 0.625f), y+ mscale*( 0.2f)+shiftY, dotwh, dotwh);
                    G.draw(gl, owner, dot, x+mscale*( 0.625f), y+ mscale*( 0.625f)+shiftY, dotwh, dotwh);
                    G.draw(gl, owner, dot, x+mscale*( 0.2f), y+ mscale*( 0.625f)+shiftY, dotwh, dotwh);
                    G.draw(gl, owner, dot, x+mscale*( 0.2f), y+ mscale*( 0.2f)+shiftY, dotwh, dotwh);
                    break;

                case 5:
                    G.draw(gl, owner, dot, x+mscale*( .41f), y+ mscale*( .41f)+shiftY, dotwh, dotwh);

                    G.draw(gl, owner, dot, x+mscale*( 0.625f), y+ mscale*( 0.625f)+shiftY, dotwh, dotwh);
                    G.draw(gl, owner, dot, x+mscale*( 0.625f), y+ mscale*( 0.2f)+shiftY, dotwh, dotwh);
                    G.draw(gl, owner, dot, x+mscale*( 0.2f), y+ mscale*( 0.2f)+shiftY, dotwh, dotwh);
                    G.draw(gl, owner, dot, x+mscale*( 0.2f), y+ mscale*( 0.625f)+shiftY, dotwh, dotwh);
                    break;

                case 6:
                    G.draw(gl, owner, dot, x+mscale*( 0.625f), y+ mscale*( 0.625f)+shiftY, dotwh, dotwh);

                    G.draw(gl, owner, dot, x+mscale*( 0.625f), y+ mscale*( 0.2f)+shiftY, dotwh, dotwh);
                    G.draw(gl, owner, dot, x+mscale*( 0.625f), y+ mscale*( .41f)+shiftY, dotwh, dotwh);
                    G.draw(gl, owner, dot, x+mscale*( 0.2f), y+ mscale*( 0.2f)+shiftY, dotwh, dotwh);
                    G.draw(gl, owner, dot, x+mscale*( 0.2f), y+ mscale*( .41f)+shiftY, dotwh, dotwh);
                    G.draw(gl, owner, dot, x+mscale*( 0.2f), y+ mscale*( 0.625f)+shiftY, dotwh, dotwh);
                    break;

                case 7:
                    G.draw(gl, owner, dot, x+mscale*( .41f), y+ mscale*( .41f)+shiftY, dotwh, dotwh);

                    G.draw(gl, owner, dot, x+mscale*( 0.2f), y+ mscale*( .41f)+shiftY, dotwh, dotwh);
                    G.draw(gl, owner, dot, x+mscale*( 0.625f), y+ mscale*( .41f)+shiftY, dotwh, dotwh);
                    G.draw(gl, owner, dot, x+mscale*( 0.625f), y+ mscale*( 0.2f)+shiftY, dotwh, dotwh);
                    G.draw(gl, owner, dot, x+mscale*( 0.625f), y+ mscale*( 0.625f)+shiftY, dotwh, dotwh);
                    G.draw(gl, owner, dot, x+mscale*( 0.2f), y+ mscale*( 0.625f)+shiftY, dotwh, dotwh);
                    G.draw(gl, owner, dot, x+mscale*( 0.2f), y+ mscale*( 0.2f)+shiftY, dotwh, dotwh);
                    break;

                case 8:
                    G.draw(gl, owner, dot, x+mscale*( .41f), y+ mscale*( 0.2f)+shiftY, dotwh, dotwh);
                    G.draw(gl, owner, dot, x+mscale*( .41f), y+ mscale*( 0.625f)+shiftY, dotwh, dotwh);

                    G.draw(gl, owner, dot, x+mscale*( 0.2f), y+ mscale*( .41f)+shiftY, dotwh, dotwh);
                    G.draw(gl, owner, dot, x+mscale*( 0.625f), y+ mscale*( .41f)+shiftY, dotwh, dotwh);
                    G.draw(gl, owner, dot, x+mscale*( 0.625f), y+ mscale*( 0.2f)+shiftY, dotwh, dotwh);
                    G.draw(gl, owner, dot, x+mscale*( 0.625f), y+ mscale*( 0.625f)+shiftY, dotwh, dotwh);
                    G.draw(gl, owner, dot, x+mscale*( 0.2f), y+ mscale*( 0.625f)+shiftY, dotwh, dotwh);
                    G.draw(gl, owner, dot, x+mscale*( 0.2f), y+ mscale*( 0.2f)+shiftY, dotwh, dotwh);
                    break;

                case 9:
                    G.draw(gl, owner, dot, x+mscale*( 0.2f), y+ mscale*( .41f)+shiftY, dotwh, dotwh);
                    G.draw(gl, owner, dot, x+mscale*( 0.2f), y+ mscale*( 0.625f)+shiftY, dotwh, dotwh);
                    G.draw(gl, owner, dot, x+mscale*( 0.2f), y+ mscale*( 0.2f)+shiftY, dotwh, dotwh);

                    G.draw(gl, owner, dot, x+mscale*( 0.625f), y+ mscale*( .41f)+shiftY, dotwh, dotwh);
                    G.draw(gl, owner, dot, x+mscale*( 0.625f), y+ mscale*( 0.2f)+shiftY, dotwh, dotwh);
                    G.draw(gl, owner, dot, x+mscale*( 0.625f), y+ mscale*( 0.625f)+shiftY, dotwh, dotwh);

                    G.draw(gl, owner, dot, x+mscale*( .41f), y+ mscale*( .41f)+shiftY, dotwh, dotwh);
                    G.draw(gl, owner, dot, x+mscale*( .41f), y+ mscale*( 0.2f)+shiftY, dotwh, dotwh);
                    G.draw(gl, owner, dot, x+mscale*( .41f), y+ mscale*( 0.625f)+shiftY, dotwh, dotwh);
                    break;
            }
        }

        /**
         * Keeps the pip crop in step with the frame.
         */
        @Override
        public void setFrame(int frame)
        {
            super.setFrame(frame);
            dot = frame == 1 ? dot2 : dot1;
        }

        /**
         * Resizes the die and its pips together. For example, at scale 1.5 the die is 1.5 units
         * wide and each pip is 0.225.
         */
        public void setScale(float scale)
        {
            this.w = scale;
            this.h = scale;
            this.mscale = scale;
            dotwh = dotw * mscale;
        }

        /**
         * Stores the tint in the sprite's colour fields; palette hints and given cells use it.
         */
        public void setColor(float r, float g, float b, float alpha)
        {
            this.r = r;
            this.g = g;
            this.b = b;
            this.a = alpha;
        }
    }
}

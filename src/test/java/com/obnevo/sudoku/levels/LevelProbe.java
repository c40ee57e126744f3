package com.obnevo.sudoku.levels;

/** Reads the board of a DiceSudokuPuzzle, for the tests and the start command. */
public class LevelProbe {
	public static Sprite cell(BaseLevel level, int x, int y) {
		return ((DiceSudokuPuzzle) level).mDiceArray[x][y];
	}

	public static int number(BaseLevel level, int x, int y) {
		return ((DiceSudokuPuzzle) level).mDiceArray[x][y].number;
	}

	/** Puts n in a cell (0 empties it); init marks it given (n) or editable (0). */
	public static void set(BaseLevel level, int x, int y, int n, int init) {
		DiceSudokuPuzzle.DiceSprite cell = ((DiceSudokuPuzzle) level).mDiceArray[x][y];
		cell.number = n;
		cell.init = init;
		cell.setFrame(n == 0 ? 1 : 0);
	}

	public static int frame(Sprite sprite) {
		return sprite.frame;
	}

	public static float[] color(Sprite sprite) {
		return new float[] { sprite.r, sprite.g, sprite.b };
	}

	/** The open palette's entry for number n (0 is the clear entry), or null. */
	public static Sprite paletteEntry(BaseLevel level, int n) {
		for (int i = 1; i <= level.mSpriteMaxIndex; i++) {
			Sprite s = level.mSpriteCache[i];
			if (s instanceof DiceSudokuPuzzle.DiceSprite && ((DiceSudokuPuzzle.DiceSprite) s).solve == 99
					&& ((DiceSudokuPuzzle.DiceSprite) s).number == n)
				return s;
		}
		return null;
	}

	/** The grid, a row a line, 0 for an empty cell. */
	public static String grid(BaseLevel level) {
		StringBuilder out = new StringBuilder();
		for (int y = 0; y < level.h; y++) {
			for (int x = 0; x < level.w; x++)
				out.append(frame(cell(level, x, y)) == 0 ? number(level, x, y) : 0).append(x < level.w - 1 ? " " : "\n");
		}
		return out.toString();
	}
}

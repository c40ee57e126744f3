/*
 * Three scaling modes, each carrying a numeric id from 0 to 2.
 */
package com.obnevo.sudoku;

public enum ScaleMode {
		Default(0),
		FixedScreen(1),
		Magnetic(2);
		
		public int id;

		private ScaleMode(int id) {
			this.id = id;
		}
	}

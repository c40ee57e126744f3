/*
 * Receives button presses as an integer code and the pressed SButton.
 */
package com.obnevo.sudoku;

public interface IPressButton {
	void itemPressed(int code, SButton sender);
}

/*
 * An empty class with no fields or methods.
 */
package com.obnevo.sudoku;

public class MessagingService {

}

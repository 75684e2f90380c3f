package com.sollenia.android.Minesweeper.base;

/**
 * Represents a cell on the minefield board.
 */
public class Cell
{
    /**
     * A reference to the containing Minefield object.
     */
    final Minefield board;
    /**
     * The row index of the cell on the board.
     */
    public byte row;
    /**
     * The column index of the cell on the board.
     */
    public byte col;
    
    /**
     * Constructs a Cell.
     * 
     * @param board The containing Minefield object.
     * @param row The row index.
     * @param col The column index.
     */
    public Cell(Minefield board, byte row, byte col)
    {
        this.board = board;
        this.row = row;
        this.col = col;
    }
    
    /**
     * Compares row and col only, not board. null gives false, and a non-Cell argument makes
     * Class.cast throw ClassCastException.
     */
    public boolean equals(Object o)
    {
        Cell c = Cell.class.cast(o);
        return c != null && c.row == this.row && c.col == this.col;
    }
}

package com.sollenia.android.Minesweeper.base;

/**
 * Minefield calls these only while its listener field is non-null.
 */
public interface MinefieldListener
{
    /**
     * Called to ask whether the auto-generated board can be accepted.
     */
    public boolean acceptMinePlacement(Minefield board);
    
    /**
     * Called when flags are set.
     */
    public void onBoardChanged();
    
    /**
     * Called after the Mines have been placed on the game board.
     */
    public void onMinesPlaced();
    
    /**
     * Called when the game is over
     */
    public void onGameEnded();
}

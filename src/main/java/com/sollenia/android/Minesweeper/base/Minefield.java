/*
 * Holds the state of one minesweeper game: the private mine layout, each cell's visible state,
 * flag and hidden-cell counts, and a pausable timer. clickCell is the entry point and routes to
 * toggleFlag, reveal or chord. Those change cells through setCell, which queues each change in
 * changes while a listener is set, up to 900 entries; they then end the game through checkWin or
 * endGame. Mines are placed lazily on the first flag or reveal, and the listener may veto a
 * layout. saveState and loadState turn the board into encrypted hex text and back, while
 * findMistake, countRegions and packMines read the current layout.
 */
package com.sollenia.android.Minesweeper.base;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Random;
import java.util.Vector;

public class Minefield
{   
    /**
     * Optional. When it is null, no callbacks fire, setCell records no changes, and
     * ensureMinesPlaced keeps the first random layout.
     */
    public MinefieldListener listener;
    /**
     * Kept apart from cells, which holds only what the player can see.
     */
    private boolean[][] mines;
    /**
     * A value from 0 to 8 is a revealed cell showing its adjacent mine count. Negative values are
     * the STATE_ codes, so t > 0 elsewhere means a revealed number.
     */
    public byte[][] cells;
    public boolean won;
    public boolean finished;
    public boolean minesPlaced;
    public boolean markMode;
    public byte rows;
    public byte cols;
    public short mineCount;
    /**
     * Starts at mineCount and changes by one per flag toggle. Nothing bounds it, so placing more
     * flags than there are mines makes it negative.
     */
    public short flagsLeft;
    /**
     * Counts cells not yet revealed, flagged ones included, because toggleFlag never changes it;
     * isSolved compares it with mineCount.
     */
    private short hiddenCells;
    public boolean started = false;
    
    /**
     * Milliseconds banked by stopTimer or setElapsed. The span since startTime is added on read
     * while the timer runs.
     */
    private int elapsed;
    private long startTime;
    public boolean timerRunning;
    
    /**
     * Cells whose state changed, as Cell objects.
     */
    public Vector changes;
    
    public Minefield(int rows, int cols, int mineCount)
    {
        // The casts limit rows and cols to 127 each, and neighbors and the cell loops also walk
        // them as bytes.
        this.rows = (byte) rows;
        this.cols = (byte) cols;
        this.mineCount = (short) mineCount;
        this.minesPlaced = false;
        this.finished = false;
        this.flagsLeft = this.mineCount;
        
        this.cells = new byte[this.rows][this.cols];
        this.mines = new boolean[this.rows][this.cols];
        
        // Every cell starts unrevealed; each safe reveal counts this down toward mineCount.
        this.hiddenCells = (short) (this.rows * this.cols);
        
        this.elapsed = 0;
        this.timerRunning = false;
        
        this.changes = new Vector();
        
        this.resetCells();
    }
    
    public void startTimer()
    {
        // Calling again while running keeps the first startTime, so the current span is not reset.
        if (!this.timerRunning)
        {
            this.startTime = System.currentTimeMillis();
            this.timerRunning = true;
        }
    }
    
    /**
     * When markMode equals secondary, a hidden or flagged cell toggles its flag. Otherwise a
     * hidden cell is revealed and a flagged cell is ignored. In both branches a secondary click on
     * a revealed number chords.
     */
    public void clickCell(byte row, byte col, boolean secondary)
    {
        // normal selects the flag branch. chordable needs a secondary click on a revealed number,
        // whatever markMode is. Example: markMode false with a secondary click gives normal false,
        // so a hidden cell is revealed and a number is chorded.
        byte t = this.cells[row][col];
        boolean normal = (this.markMode == secondary);
        boolean chordable = (secondary && t > 0);
        
        if (normal)
        {
            if (t == Minefield.STATE_HIDDEN || t == Minefield.STATE_FLAGGED)
            {
                this.toggleFlag(row, col);
            }
            else
            {
                if (chordable)
                {
                    this.chord(row, col);
                }
            }
        }
        else
        {
            if (t == Minefield.STATE_HIDDEN)
            {
                this.reveal(row, col);
            }
            else
            {
                if (chordable)
                {
                    this.chord(row, col);
                }
            }
        }
    }
    
    /**
     * Counts only player flags, unlike countFlagged; chord compares the result with the number. A
     * byte is enough because neighbors returns at most eight cells.
     */
    private byte countFlags(Vector cells)
    {
        byte count = 0;
        Cell c;
        byte t;
        for (Enumeration e = cells.elements(); e.hasMoreElements();)
        {
            c = (Cell) e.nextElement();
            t = this.cells[c.row][c.col];
            if (t == Minefield.STATE_FLAGGED)
            {
                count++;
            }
        }
        
        return count;
    }
    
    private void toggleFlag(byte row, byte col)
    {
        // The off-board centre (-10, -10) puts the safe window at rows and columns -11 to -9. No
        // real cell is excluded, so when flagging is the first action, every cell can receive a
        // mine.
        this.ensureMinesPlaced((byte) -10, (byte) -10);
        
        byte t = this.cells[row][col];
        if (t == Minefield.STATE_HIDDEN || t == Minefield.STATE_FLAGGED)
        {
            if (t == Minefield.STATE_HIDDEN)
            {
                this.setCell(row, col, Minefield.STATE_FLAGGED);
                this.flagsLeft--;
            }
            else if (t == Minefield.STATE_FLAGGED)
            {
                this.setCell(row, col, Minefield.STATE_HIDDEN);
                this.flagsLeft++;
            }
            
            if (this.listener != null)
            {
                this.listener.onBoardChanged();
            }
            
            this.checkWin();
        }
    }
    
    /**
     * Writing an unchanged value records nothing. Once changes holds 900 entries (30*30), further
     * changes update cells but are not queued.
     */
    private void setCell(byte row, byte col, byte val)
    {
        byte prev = this.cells[row][col];
        this.cells[row][col] = val;
        if (prev != val && this.listener != null)
        {
            if (this.changes.size() < 30*30)
            {
                this.changes.addElement(new Cell(this, row, col));
            }
        }
    }

    /**
     * Flood fill that marks a connected region of mine-free cells as visited, not recursive.
     */
    private void floodFill(byte row, byte col, boolean[][] visited)
    {
        // check is used as a stack. A cell may be pushed several times, and the visited test drops
        // the repeats. Only zero-count cells push their neighbours, so the bordering numbered
        // cells are marked but stop the spread. A mine is never marked, because no mine can
        // neighbour a zero-count cell.
        Vector check = new Vector();
        Cell c;
        
        check.addElement(new Cell(this, row, col));
        while (check.size() > 0)
        {
            c = (Cell) check.remove(check.size() - 1);
            if (!visited[c.row][c.col])
            {
                visited[c.row][c.col] = true;
                
                Vector n = this.neighbors(c.row, c.col);
                byte count = this.countMines(n);
                if (count == 0)
                {
                    check.addAll(n);
                }
            }
        }
    }
    
    private void placeMines(int safeRow, int safeCol)
    {
        Random rand = new Random();
        
        // mr0..mr1 and mc0..mc1 bound the 3x3 block around the safe cell, clipped at the edges.
        // Example: safe cell (0, 4) on a 9x9 board gives rows 0 to 1 and columns 3 to 5, so six
        // cells stay mine-free.
        int mr0 = (safeRow == 0) ? safeRow : safeRow - 1;
        int mr1 = (safeRow == this.rows - 1) ? safeRow : safeRow + 1;
        
        int mc0 = (safeCol == 0) ? safeCol : safeCol - 1;
        int mc1 = (safeCol == this.cols - 1) ? safeCol : safeCol + 1;
        
        // This local count shadows the field name, so the array is written this.mines. The loop
        // ends only once mineCount cells outside the window hold mines, so mineCount must not
        // exceed rows*cols minus the window's cell count.
        short mines = 0;
        int r, c;
        // Rejection sampling. It redraws on collisions and inside the window until mineCount
        // distinct mines are set.
        while (mines < this.mineCount)
        {
            r = rand.nextInt(this.rows);
            c = rand.nextInt(this.cols);
            if (!this.mines[r][c])
            {
                if (r < mr0 || r > mr1 || c < mc0 || c > mc1)
                {
                    this.mines[r][c] = true;
                    mines++;
                }
            }
        }
    }
    
    /**
     * The flags are set before notifying, so onGameEnded can read finished and won. The timer is
     * left running.
     */
    private void endGame(boolean won)
    {
        this.finished = true;
        this.won = won;
        
        if (this.listener != null)
        {
            this.listener.onGameEnded();
        }
    }
    
    /**
     * Only hidden cells react, so flags and revealed cells are left alone. When this is the first
     * action, mines are placed around this cell. The reveal then lands at the centre of a
     * mine-free window, always counts zero and opens a region through cascade.
     */
    private void reveal(byte row, byte col)
    {
        if (this.cells[row][col] == Minefield.STATE_HIDDEN)
        {
            this.ensureMinesPlaced(row, col);
            
            if (this.mines[row][col])
            {
                this.setCell(row, col, Minefield.STATE_MINE_HIT);
                // The remaining mines and any wrong flags are shown before endGame, so onGameEnded
                // sees the final board.
                this.revealMines();
                this.endGame(false);
            }
            else
            {
                Vector n = this.neighbors(row, col);
                byte count = this.countMines(n);
                this.setCell(row, col, count);
                this.hiddenCells--;
                
                if (count == 0)
                {
                    // A zero count means n holds no mine, so cascade cannot hit one here and its
                    // result is not needed.
                    this.cascade(n);
                }
                
                this.checkWin();
            }
        }
    }
    
    /**
     * @return True if any mines were hit, false otherwise
     */
    private boolean cascade(Vector check)
    {
        // Pops from the end as a depth-first stack and empties the caller's Vector. Flagged and
        // revealed cells are skipped, so a flag is never uncovered. A mine is found only when
        // chording around a wrong flag. After that, zero cells stop spreading, but cells already
        // queued are still revealed.
        boolean hit = false;
        Cell cell;
        byte val;
        while (check.size() > 0)
        {
            cell = (Cell) check.remove(check.size() - 1);
            if (this.cells[cell.row][cell.col] == Minefield.STATE_HIDDEN)
            {
                if (this.mines[cell.row][cell.col])
                {
                    this.setCell(cell.row, cell.col, Minefield.STATE_MINE_HIT);
                    hit = true;
                }
                else
                {
                    Vector n = this.neighbors(cell.row, cell.col);
                    val = this.countMines(n);
                    this.setCell(cell.row, cell.col, val);
                    // Only safe reveals count down, which keeps hiddenCells equal to the number of
                    // hidden and flagged cells.
                    this.hiddenCells--;
                    if (val == 0 && !hit)
                    {
                        check.addAll(n);
                    }
                }
            }
        }
        return hit;
    }
    
    private byte countMines(Vector cells)
    {
        byte count = 0;
        Cell c;
        for (Enumeration e = cells.elements(); e.hasMoreElements();)
        {
            c = (Cell) e.nextElement();
            if (this.mines[c.row][c.col])
            {
                count++;
            }
        }
        
        return count;
    }
    
    /**
     * Fires only when the number equals the flags around it. Example: a 2 with two flagged
     * neighbours reveals its other hidden neighbours. If one of those flags was misplaced, one
     * revealed neighbour is a mine and the game is lost.
     */
    private void chord(byte row, byte col)
    {
        byte t = this.cells[row][col];
        if (t > 0)
        {
            Vector n = this.neighbors(row, col);
            if (t == this.countFlags(n))
            {
                if (this.cascade(n))
                {
                    // cascade only marks the hit cell, so the rest of the mines are shown here
                    // before the loss.
                    this.revealMines();
                    this.endGame(false);
                }
                else
                {
                    this.checkWin();
                }
            }
        }
    }
    
    /**
     * Also counts cells already shown as mines, so after a loss the shown mines count like flags
     * for findMistake.
     */
    private byte countFlagged(Vector cells)
    {
        byte count = 0;
        Cell c;
        byte t;
        for (Enumeration e = cells.elements(); e.hasMoreElements();)
        {
            c = (Cell) e.nextElement();
            t = this.cells[c.row][c.col];
            if (t == Minefield.STATE_FLAGGED || t == Minefield.STATE_MINE_HIT || t == Minefield.STATE_MINE)
            {
                count++;
            }
        }
        
        return count;
    }
    
    /**
     * The window is clipped at the edges, giving 3 cells at a corner, 5 on an edge and 8 inside.
     * Example (0, 0): rows 0 to 1 and columns 0 to 1 make four cells, less itself three.
     */
    private Vector neighbors(byte row, byte col)
    {
        byte r0 = (byte)((row == 0) ? row : row - 1);
        byte r1 = (byte)((row == this.rows - 1) ? row : row + 1);
        
        byte c0 = (byte)((col == 0) ? col : col - 1);
        byte c1 = (byte)((col == this.cols - 1) ? col : col + 1);
        
        Vector n = new Vector();
        
        for (byte r = r0; r <= r1; r++)
        {
            for (byte c = c0; c <= c1; c++)
            {
                if (r != row || c != col)
                {
                    n.addElement(new Cell(this, r, c));
                }
            }
        }
        
        return n;
    }
    
    /**
     * Without a listener, the first layout stands. With one, each rejected layout is cleared cell
     * by cell and redrawn around the same safe centre, for as long as acceptMinePlacement returns
     * false.
     */
    private void ensureMinesPlaced(byte row, byte col)
    {
        if (!this.minesPlaced)
        {
            this.placeMines(row, col);
            
            if (this.listener != null)
            {
                while (!this.listener.acceptMinePlacement(this))
                {
                    for (byte r = 0; r < this.rows; r++)
                    {
                        for (byte c = 0; c < this.cols; c++)
                        {
                            this.mines[r][c] = false;
                        }
                    }
                    this.placeMines(row, col);
                }
                this.listener.onMinesPlaced();
            }
            
            // Set after the loop, so acceptMinePlacement and onMinesPlaced run while minesPlaced
            // is still false.
            this.minesPlaced = true;
        }
    }
    
    private void resetCells()
    {
        for (byte r = 0; r < this.rows; r++)
        {
            for (byte c = 0; c < this.cols; c++)
            {
                this.cells[r][c] = Minefield.STATE_HIDDEN;
            }
        }
    }
    
    /**
     * Correct flags stay flagged and safe hidden cells stay hidden. Only hidden mines become
     * STATE_MINE and flags on safe cells become STATE_MINE_WRONG, both through setCell so they
     * enter changes.
     */
    private void revealMines()
    {
        byte t;
        for (byte r = 0; r < this.rows; r++)
        {
            for (byte c = 0; c < this.cols; c++)
            {
                t = this.cells[r][c];
                if (t == Minefield.STATE_HIDDEN)
                {
                    if (this.mines[r][c])
                    {
                        this.setCell(r, c, Minefield.STATE_MINE);
                    }
                }
                else if (t == Minefield.STATE_FLAGGED)
                {
                    if (!this.mines[r][c])
                    {
                        this.setCell(r, c, Minefield.STATE_MINE_WRONG);
                    }
                }
            }
        }
    }
    
    private void checkWin()
    {
        if (this.isSolved())
        {
            this.endGame(true);
        }
    }
    
    /**
     * Flags do not count as reveals, so the count test means exactly mineCount cells remain
     * unrevealed. The loop then checks that no mine among them was uncovered. Example: a 9x9 board
     * with 10 mines starts at 81 and passes after 71 safe reveals.
     */
    private boolean isSolved()
    {
        if (this.hiddenCells == this.mineCount)
        {
            byte t;
            for (int r = 0; r < this.rows; r++)
            {
                for (int c = 0; c < this.cols; c++)
                {
                    t = this.cells[r][c];
                    if (this.mines[r][c] && (t != Minefield.STATE_FLAGGED && t != Minefield.STATE_HIDDEN))
                    {
                        return false;
                    }
                }
            }
            return true;
        }
        
        return false;
    }
    
    public void stopTimer()
    {
        if (this.timerRunning)
        {
            // Banks the running span, so a later startTimer adds to the total instead of
            // restarting it.
            this.elapsed += System.currentTimeMillis() - this.startTime;
            this.timerRunning = false;
        }
    }

    public int getElapsed()
    {
        int val = this.elapsed;
        if (this.timerRunning)
        {
            val += System.currentTimeMillis() - this.startTime;
        }
        // Caps the result at 999 seconds. Example: 998500 banked plus 2000 running gives 1000500,
        // which is returned as 999000.
        return (val <= 999000) ? val : 999 * 1000;
    }
    
    public void setElapsed(int elapsedMillis)
    {
        // Stops the timer without touching startTime; the next startTimer measures from its own
        // call.
        this.elapsed = elapsedMillis;
        this.timerRunning = false;
    }
    
    /**
     * Every state code is negative, so none clashes with the counts 0 to 8.
     */
    public static final byte STATE_HIDDEN = -2;
    public static final byte STATE_FLAGGED = -3;
    public static final byte STATE_MINE_WRONG = -4;
    public static final byte STATE_MINE_HIT = -1;
    
    public static final byte STATE_MINE = -5;
    
    /**
     * These two appear only in saved data, where they mark a mine under a hidden or flagged cell.
     */
    public static final byte STATE_FLAG_AND_MINE = -7;
    public static final byte STATE_MINE_AND_NO_FLAG = -6;

    /**
     * The data is a 4-byte elapsed time, capped by getElapsed, then one byte per cell, row by row.
     * A hidden or flagged mine is written with a combined code, and shown mine states already
     * imply a mine, so the layout can be rebuilt. The bytes pass through Crypto.encrypt and
     * Crypto.toHex. Any exception leaves the result null.
     */
    public String saveState()
    {
        String serialized = null;
        ByteArrayOutputStream baos = null;
        try
        {
            // The exact size: 4 bytes for the int plus one per cell.
            baos = new ByteArrayOutputStream(4 + this.rows * this.cols);
            DataOutputStream dos = new DataOutputStream(baos);
            dos.writeInt(this.getElapsed());
            
            byte state;
            for (byte r = 0; r < this.rows; r++)
            {
                for (byte c = 0; c < this.cols; c++)
                {
                    state = this.cells[r][c];
                    if (this.mines[r][c])
                    {
                        if (state == Minefield.STATE_HIDDEN)
                        {
                            state = Minefield.STATE_MINE_AND_NO_FLAG;
                        }
                        else if (state == Minefield.STATE_FLAGGED)
                        {
                            state = Minefield.STATE_FLAG_AND_MINE;
                        }
                    }
                    dos.writeByte(state);
                }
            }
            
            dos.flush();

            serialized = Crypto.toHex(Crypto.encrypt(baos.toByteArray()));
        }
        catch (Exception ex)
        {
        }
        finally
        {
            try { if (baos != null) baos.close(); } catch (IOException ex) {}
        }
        
        return serialized;
    }
    
    /**
     * Counts are decremented from their current values, so this expects a newly built Minefield
     * with the saved rows and cols. won starts true, and only a MINE or MINE_HIT cell clears it,
     * marking the game finished and lost. If an exception stops reading, the cells already read
     * remain and the rest keep their previous values.
     */
    public void loadState(String serialized)
    {
        this.started = true;
        byte[] encrypted = Crypto.fromHex(serialized);
        byte[] decrypted = Crypto.decrypt(encrypted);
        ByteArrayInputStream bais = null;
        try
        {
            bais = new ByteArrayInputStream(decrypted);
            DataInputStream dis = new DataInputStream(bais);

            this.setElapsed(dis.readInt());
            
            this.won = true;
            
            byte state;
            boolean mine;
            for (int r = 0; r < this.rows; r++)
            {
                for (int c = 0; c < this.cols; c++)
                {
                    state = dis.readByte();
                    mine = false;
                    
                    if (state == Minefield.STATE_MINE_AND_NO_FLAG)
                    {
                        state = Minefield.STATE_HIDDEN;
                        mine = true;
                    }
                    else if (state == Minefield.STATE_FLAG_AND_MINE)
                    {
                        state = Minefield.STATE_FLAGGED;
                        mine = true;
                    }
                    
                    this.cells[r][c] = state;
                    
                    // A wrong flag was still a flag when the game ended, so it keeps using up one
                    // flag.
                    if (state == Minefield.STATE_FLAGGED || state == Minefield.STATE_MINE_WRONG)
                    {
                        this.flagsLeft--;
                    }
                    
                    // Any cell shown as something other than hidden or flagged counts as revealed
                    // and implies mines were placed.
                    if (state != Minefield.STATE_HIDDEN && state != Minefield.STATE_FLAGGED)
                    {
                        this.minesPlaced = true;
                        this.hiddenCells--;
                    }
                    
                    if (state == Minefield.STATE_MINE || state == Minefield.STATE_MINE_HIT)
                    {
                        this.finished = true;
                        this.won = false;
                        mine = true;
                    }
                    
                    this.mines[r][c] = mine;
                    this.minesPlaced |= mine;
                }
            }
            
            // A saved board with no shown mine may still be a win. isSolved decides, and won is
            // still true from the start of the read.
            if (!this.finished)
            {
                this.finished = this.isSolved();
            }
        }
        catch (Exception ex)
        {
        }
        finally
        {
            try { if (bais != null) bais.close(); } catch (IOException ex) {}
        }
    }
    
    /**
     * Scans row by row and returns the first number whose count of flagged or shown-mine
     * neighbours differs from it, including a number with too few flags. It returns null when
     * every number matches.
     */
    public Cell findMistake()
    {
        byte t;
        for (byte r = 0; r < this.rows; r++)
        {
            for (byte c = 0; c < this.cols; c++)
            {
                t = this.cells[r][c];
                if (t > 0)
                {
                    if (t != this.countFlagged(this.neighbors(r, c)))
                    {
                        return new Cell(this, r, c);
                    }
                }
            }
        }
        
        return null;
    }
    
    /**
     * In the first pass, each safe, unvisited cell with no adjacent mine starts a flood fill. Each
     * fill counts as one region and also marks the numbers bordering it. In the second pass, each
     * safe cell still unvisited is a number touching no opening and counts alone. The total equals
     * the reveals needed to uncover every safe cell.
     */
    public int countRegions()
    {
        boolean[][] visited = new boolean[this.rows][this.cols];
        
        int count = 0;
        for (byte r = 0; r < this.rows; r++)
        {
            for (byte c = 0; c < this.cols; c++)
            {
                if (!this.mines[r][c] && !visited[r][c])
                {
                    Vector n = this.neighbors(r, c);
                    byte mineCount = this.countMines(n);
                    if (mineCount == 0)
                    {
                        count++;
                        this.floodFill(r, c, visited);
                    }
                }
            }
        }
        
        for (int r = 0; r < this.rows; r++)
        {
            for (int c = 0; c < this.cols; c++)
            {
                if (!this.mines[r][c] && !visited[r][c])
                {
                    count++;
                }
            }
        }
        
        return count;
    }
    
    /**
     * Stores one bit per cell, row by row, with the first cell in the highest bit. bits holds how
     * many bits are waiting in val, and a final partial byte is shifted to the top. Example 9x9:
     * 81 cells fill 10 bytes, and the last cell becomes the top bit of byte 11.
     */
    public byte[] packMines()
    {
        byte[] minesData = new byte[(int) Math.ceil(this.rows * this.cols / 8.0)];
        
        int val = 0;
        int currentByte = 0;
        int bits = 0;
        for (byte r = 0; r < this.rows; r++)
        {
            for (byte c = 0; c < this.cols; c++)
            {
                val = (val << 1) | (this.mines[r][c] ? 1 : 0);
                if (bits == 7)
                {
                    minesData[currentByte++] = (byte) val;
                    val = 0;
                    bits = 0;
                }
                else
                {
                    bits++;
                }
            }
        }
        if (bits > 0)
        {
            minesData[currentByte] = (byte) (val << (8 - bits));
        }
        
        return minesData;
    }
}

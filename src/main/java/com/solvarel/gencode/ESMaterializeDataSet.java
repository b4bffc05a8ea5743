package com.solvarel.gencode;

import com.solvarel.util.ESDataSet;
import com.solvarel.util.ESDataTuple;

import java.sql.SQLException;
import java.util.Vector;

/**
 * Represents a lock-step aquired ResultSet that automatically materializes
 * all rows read. Once access retreats (e.g. a parent dataset continues with the
 * next id to resolve), the result set is read again from a store.
 */

public class ESMaterializeDataSet implements ESDataSet {
    // -- DELEGATE --------------------------------------------------------------
    ESDataSet dset_ = null;

    // -- ATTRIBUTES ------------------------------------------------------------
    Vector materialized_ = new Vector();          // Materialized intermediate data
    /**
     * Index of the next tuple to be replayed from materialized_; once it reaches the vector's
     * size, reads go to the underlying dataset.
     */
    int cursor_ = 0;                              // Cursor position

    // -- IMPLEMENTATION --------------------------------------------------------
    private void materialize(ESDataTuple dtup) {
        materialized_.addElement(dtup);
    }

    public boolean next() throws SQLException {
        // After a skip back, the stored rows are replayed first.
        if (cursor_ + 1 < materialized_.size()) {
            cursor_++;
            return true;
        }
        boolean res = dset_.next();
        // Past them, the underlying dataset advances, and the cursor moves only when it really
        // produced another row.
        if (res) cursor_++;
        return res;
    }

    public boolean dataAvailable() throws SQLException {
        if (cursor_ < materialized_.size())
            return true;
        else
            return dset_.dataAvailable();
    }

    /**
     * A row read from the delegate is stored the first time, so later getTuple calls after skip
     * return the same object.
     */
    public ESDataTuple getTuple() throws SQLException {
        ESDataTuple dtup;
        if (cursor_ < materialized_.size())
            dtup = (ESDataTuple) materialized_.elementAt(cursor_);
        else {
            dtup = dset_.getTuple();
            materialize(dtup);
        }
        return dtup;
    }

    public void open() throws SQLException {
        dset_.open();
    }

    public void close() throws SQLException {
        dset_.close();
    }

    /**
     * Always reports itself as transient.
     */
    public boolean isTransient() {
        return true;
    }

    /**
     * Can only jump back to rows already stored; a row number at or past the stored count is
     * refused and the cursor is not moved.
     */
    public boolean skip(int rowNum) {
        if (rowNum >= materialized_.size())
            return false;

        cursor_ = rowNum;
        return true;
    }

    // -- INITIALIZATION --------------------------------------------------------
    public ESMaterializeDataSet(ESDataSet dset) throws SQLException {
        dset_ = dset;
    }
}

/*
 * Callback for a tree comparison: each difference arrives as an int kind with the node from each
 * side.
 */
package com.evdetra.ztool.file.tree;

import com.evdetra.ztool.file.tree.model.FileTreeNode;

/**
 * Told of each difference FileTreeDiffer finds between a tree (this) and its pair (that).
 */
public interface DiffListener {

    /**
     * For the EXTRA kinds thisNode is null and thatNode is the entry only the pair tree has.
     */
    void onDiff(int kind, FileTreeNode thisNode, FileTreeNode thatNode);

    /**
     * The kinds, under the differ's names and under the names a sync from this tree to its pair
     * uses.
     */
    final class DiffKind {
        public static final int FILE_CHANGED = 1;
        public static final int FILE_MISSING = 2;
        public static final int FILE_EXTRA = 3;
        public static final int DIR_MISSING = 4;
        public static final int DIR_EXTRA = 5;

        /**
         * The sync names are aliases, not new values: FILE_ADDED is 2 like FILE_MISSING, so both
         * names cannot label cases in the same switch.
         */
        public static final int FILE_ADDED = FILE_MISSING;
        /**
         * An entry only the pair has is removed by a sync toward the pair, so FILE_DELETED equals
         * FILE_EXTRA, 3.
         */
        public static final int FILE_DELETED = FILE_EXTRA;
        public static final int DIR_CREATED = DIR_MISSING;
        public static final int DIR_DELETED = DIR_EXTRA;
    }
}

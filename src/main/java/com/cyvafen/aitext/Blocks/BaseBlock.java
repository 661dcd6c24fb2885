/*
 * Base for every story block. It holds the block id and its appearance delay in ms, both read from
 * the data row; the delay is 0 when missing or not a number. Subclasses override the added,
 * finalize and checkKey hooks, which do nothing here.
 */
package com.cyvafen.aitext.Blocks;

import android.view.View;

public class BaseBlock {

    protected BlockManager mBlockManager;
    protected View itemView = null;
    protected int id = 0;
    protected int delay = 0;

    public long rowId = 0;
    protected boolean isFinalized = false;

    public BaseBlock(BlockManager blockManager, DataParser.BlockText blockText) {
        mBlockManager = blockManager;
        if (blockText != null) {
            id = blockText.id;
            try {
                delay = Integer.parseInt(blockText.fields[BlockManager.COL_DELAY]);
            } catch (Exception e) {
            }
        }
    }

    public View getView() {
        return itemView;
    }
    public void added(boolean notFromDatabase) {
    }
    public void added() {
        added(true);
    }
    public void finalize(int id) {}
    public boolean checkKey(String key) {return false;}

}

/*
 * Branches on a story variable: it compares the variable with a number and jumps to the first link
 * when the test holds, or to the second when it fails.
 */
package com.cyvafen.aitext.Blocks;

import android.util.Log;

import com.cyvafen.aitext.MainActivity;

public class ConditionBlock extends BaseBlock {

    private boolean condResult = false;

    private String var = "";
    private String cond = "";
    private float value = 0;
    private int[] targets;
    private int targetsCount;

    public ConditionBlock(BlockManager blockManager, DataParser.BlockText blockText) {
        super(blockManager, blockText);
        try {
            var = blockText.fields[BlockManager.COL_VAR];
            cond = blockText.fields[BlockManager.COL_COND];
            value = Integer.parseInt(blockText.fields[BlockManager.COL_VALUE]);
            // The test runs when the block is created, against the variables at that moment. If
            // any field is missing or the value is not an integer, condResult stays false.
            condResult = mBlockManager.compare(var, cond, value);
        } catch (Exception e) {
        }
        targets = new int[2];
        targetsCount = 0;
        for (int i = BlockManager.COL_LINK1; i <= Math.min(BlockManager.COL_LINK2, blockText.fields.length - 1); i++) {
            try {
                targets[i - BlockManager.COL_LINK1] = Integer.parseInt(blockText.fields[i]);
                targetsCount++;
            } catch (Exception e) {
            }
        }
    }

    /**
     * Only the no-argument hook is overridden, so it runs when a new block is added. Without the
     * needed link, the flow stops here after logging.
     */
    @Override
    public void added() {
        if (condResult) {
            if (targetsCount > 0) {
                mBlockManager.GoToBlock(targets[0]);
                return;
            }
        }
        else {
            if (targetsCount > 1) {
                mBlockManager.GoToBlock(targets[1]);
                return;
            }
        }
        Log.e(MainActivity.LOG_TAG, "No target from block " + id);
    }
}

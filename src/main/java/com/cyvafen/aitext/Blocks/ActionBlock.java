package com.cyvafen.aitext.Blocks;

import com.cyvafen.aitext.MainActivity;

/**
 * Applies its variable operation when the block is created, before it is added, and then jumps on.
 */
public class ActionBlock extends BaseBlock {

    private String var = "";
    private String cond = "";
    private float value = 0;
    private String text = "";
    private int link = 0;

    public ActionBlock(BlockManager blockManager, DataParser.BlockText blockText) {
        super(blockManager, blockText);

        // If any variable column is missing, the variable update is skipped.
        try {
            var = blockText.fields[BlockManager.COL_VAR];
            cond = blockText.fields[BlockManager.COL_COND];
            try {
                // The value is parsed as an int, e.g. "5" gives 5.0. "2.5" or a name fails the
                // parse and is read as a variable, which gives 0 if it is unset.
                this.value = Integer.parseInt(blockText.fields[BlockManager.COL_VALUE]);
                mBlockManager.setVar(var, cond, this.value);
            } catch (Exception e) {
                // not a number: the value column names another variable
                mBlockManager.setVar(var, cond, mBlockManager.getVar(blockText.fields[BlockManager.COL_VALUE]));
            }
        } catch (Exception e) {
        }
        try {
            link = Integer.parseInt(blockText.fields[BlockManager.COL_LINK1]);
        } catch (Exception e) {
        }
        text = blockText.fields[BlockManager.COL_TEXT];
    }

    @Override
    public void added(boolean notFromDatabase) {
        // notFromDatabase is false only for the last block restored from history, so the video and
        // ad removal are not repeated, but the jump still happens.
        if (notFromDatabase) {
            if (text.startsWith("#video")) {
                ((MainActivity)mBlockManager.mContext).showVideoAd();
            }
            if (text.startsWith("#remove_ad")) {
                ((MainActivity)mBlockManager.mContext).SetAdmob(false);
            }
        }
        // link 0, whether missing or unparsable, means the next row of the data file.
        if (link == 0) mBlockManager.GoNext();
        else mBlockManager.GoToBlock(link);
    }
}

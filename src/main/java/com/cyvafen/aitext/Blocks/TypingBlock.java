/*
 * Inflates a typing layout with no row data, passing null as the row to the base constructor. Its
 * added hook is empty, so adding it starts no navigation.
 */
package com.cyvafen.aitext.Blocks;

import android.content.Context;
import android.view.LayoutInflater;

import com.cyvafen.aitext.R;

public class TypingBlock extends BaseBlock {

    public TypingBlock(BlockManager blockManager) {
        super(blockManager, null);

        LayoutInflater inflater = (LayoutInflater) mBlockManager.mContext.getSystemService
                (Context.LAYOUT_INFLATER_SERVICE);
        itemView = inflater.inflate(R.layout.block_typing, null);
    }

    @Override
    public void added() {

    }
}

/*
 * Shows one parsed row as plain text and, once added, jumps to its linked block or finishes the
 * game.
 */
package com.cyvafen.aitext.Blocks;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.cyvafen.aitext.R;

public class TextBlock extends BaseBlock {
    private String text = "";
    private int link = 0;

    public TextBlock(BlockManager blockManager, DataParser.BlockText blockText) {
        super(blockManager, blockText);

        text = blockText.fields[BlockManager.COL_TEXT];
        delay = 1000;

        try {
            // If the link column is missing or not a number, link stays 0, which added treats as
            // the end of the game.
            link = Integer.parseInt(blockText.fields[BlockManager.COL_LINK1]);
        } catch (Exception e) {}

        LayoutInflater inflater = (LayoutInflater) mBlockManager.mContext.getSystemService
                (Context.LAYOUT_INFLATER_SERVICE);
        itemView = inflater.inflate(R.layout.block_text, null);

        itemView.findViewById(R.id.question).setVisibility(View.VISIBLE);
        ((TextView) itemView.findViewById(R.id.question)).setText(text);

    }

    /**
     * Unlike QuestionBlock, this overrides the no-argument added, so it has no database flag and
     * runs no commands.
     */
    @Override
    public void added() {
        // A text block without a link ends the game.
        if (link == 0) mBlockManager.FinishGame();
        else mBlockManager.GoToBlock(link);
    }
}

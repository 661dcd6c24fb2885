/*
 * Builds a question view from one parsed row and, when the block is added, runs any reset or share
 * command and moves the block manager on. The constructor reads the text, link and an optional
 * command from the answer column, inflates the layout and shows the text. A command starting with
 * #var_ or #time fills format placeholders in the text. added then uses the stored command and
 * link.
 */
package com.cyvafen.aitext.Blocks;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.cyvafen.aitext.MainActivity;
import com.cyvafen.aitext.R;

public class QuestionBlock extends BaseBlock {
    private String text = "";
    private String opt = "";
    private int link = 0;

    public QuestionBlock(BlockManager blockManager, DataParser.BlockText blockText) {
        super(blockManager, blockText);

        text = blockText.fields[BlockManager.COL_TEXT];
        delay = 1000;

        try {
            // If the link column is missing or not a number, link stays 0 and added falls back to
            // GoNext.
            link = Integer.parseInt(blockText.fields[BlockManager.COL_LINK1]);
        } catch (Exception e) {}

        // Shorter rows leave opt empty, so none of the # commands match.
        if (blockText.fields.length > BlockManager.COL_ANSWER1) {
            opt = blockText.fields[BlockManager.COL_ANSWER1];
        }

        LayoutInflater inflater = (LayoutInflater) mBlockManager.mContext.getSystemService
                (Context.LAYOUT_INFLATER_SERVICE);
        itemView = inflater.inflate(R.layout.block_question, null);

        if (opt.startsWith("#var_")) {
            // The five-character #var_ prefix is stripped, so "#var_score" looks up "score". The
            // result is cast to int for a single format placeholder.
            text = String.format(text, (int) mBlockManager.getVar(opt.substring(5)));
        }

        // Elapsed play time split into days, hours, minutes and seconds
        if (opt.startsWith("#time")) {
            try {
                // Example: 90061 seconds gives 1 day, 25.0 - 24 = 1 hour, 1501.0 - 1440 - 60 = 1
                // minute and 90061 - 86400 - 3600 - 60 = 1 second.
                float delta = (System.currentTimeMillis() - MainActivity.startTime) / 1000;
                long days = (long) Math.floor(delta / 86400);
                long hrs = (long) Math.floor(delta / 3600 - 24 * days);
                long minutes = (long) Math.floor(delta / 60 - 24 * days * 60 - 60 * hrs);
                long sec = (long) Math.floor(delta - 24 * days * 3600 - 3600 * hrs - 60 * minutes);

                text = String.format(text, days, hrs, minutes, sec);
            } catch (Exception e) {}
        }

        itemView.findViewById(R.id.question).setVisibility(View.VISIBLE);
        ((TextView) itemView.findViewById(R.id.question)).setText(text);

    }

    @Override
    public void added(boolean notFromDatabase) {
        // #reset and #share require mContext to be a MainActivity; navigation below runs whether
        // notFromDatabase is true or not.
        if (notFromDatabase) {
            if (opt.startsWith("#reset")) {
                ((MainActivity) mBlockManager.mContext).RestartGame();
            }

            if (opt.startsWith("#share")) {
                ((MainActivity) mBlockManager.mContext).Share();
            }
        }

        // Zero means no usable link, so play continues with the next block rather than jumping.
        if (link == 0) {
            mBlockManager.GoNext();
        } else {
            mBlockManager.GoToBlock(link);
        }
    }
}

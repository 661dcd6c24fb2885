/*
 * Shows a choice of up to four answers and jumps to the block linked to the chosen one. An answer
 * comes from a tap or, for hidden variants starting with "#", from checkKey with a matching key.
 * Either way it is written to the block's history row, and the buttons' active area is hidden so
 * that later taps are ignored.
 */
package com.cyvafen.aitext.Blocks;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.cyvafen.aitext.R;

public class AnswerBlock extends BaseBlock {

    private String[] variants;
    private int[] targets;
    private int answersCount;

    public AnswerBlock(BlockManager blockManager, DataParser.BlockText blockText) {
        super(blockManager, blockText);
        // Answers always appear at once, whatever the delay column holds.
        delay = 0;
        variants = new String[4];
        targets = new int[4];
        answersCount = 0;
        // Link columns 7 to 10 pair with answer columns 3 to 6, and only links that parse as
        // integers are counted. The upper bound stops at the last field because trailing empty
        // columns may be absent.
        for (int i = BlockManager.COL_LINK1; i <= Math.min(BlockManager.COL_LINK4, blockText.fields.length - 1); i++) {
            try {
                targets[i - BlockManager.COL_LINK1] = Integer.parseInt(blockText.fields[i]);
                variants[i - BlockManager.COL_LINK1] = blockText.fields[i - BlockManager.COL_LINK1 + BlockManager.COL_ANSWER1];
                answersCount++;
            } catch (Exception e) {
            }
        }
        itemView = ((LayoutInflater) mBlockManager.mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                .inflate(R.layout.block_answer, null);

        final int ids[] = {R.id.answer_1, R.id.answer_2, R.id.answer_3, R.id.answer_4};
        final int idsT[] = {R.id.text_answer_1, R.id.text_answer_2, R.id.text_answer_3, R.id.text_answer_4};

        for (int i = 0; i < 4; i++) {
            if (answersCount > i) {
                // variants starting with "#" are hidden and answered through checkKey
                if (variants[i].startsWith("#"))
                    itemView.findViewById(ids[i]).setVisibility(View.GONE);
                else {
                    itemView.findViewById(ids[i]).setVisibility(View.VISIBLE);
                    ((TextView) itemView.findViewById(idsT[i])).setText(variants[i]);
                }
                final int ii = i;
                itemView.findViewById(ids[i]).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (!isFinalized) Answer(ii + 1);
                    }
                });
            }
            else itemView.findViewById(ids[i]).setVisibility(View.GONE);
        }
    }

    @Override
    public boolean checkKey(String key) {
        for (int i = 0; i < answersCount; i++) {
            // For example, the variant "#lamp" matches the key "lamp".
            if (variants[i].startsWith("#") && variants[i].equals("#" + key)) {
                Answer(i + 1);
                return true;
            }
        }
        return false;
    }

    /**
     * id is 1-based: answer 2 stores 2 in history and jumps to targets[1].
     */
    private void Answer(int id) {
        finalize(id);
        mBlockManager.Answer(rowId, id);
        mBlockManager.GoToBlock(targets[id - 1]);
    }

    @Override
    public void finalize(int id) {
        super.finalize(id);
        // A block restored with answer 0 stays clickable; any positive answer locks it.
        if (id > 0) {
            isFinalized = true;
            itemView.findViewById(R.id.active).setVisibility(View.GONE);
        }
    }
}

/*
 * Runs the story: it turns data rows into blocks, shows their views in the adapter, keeps the
 * story variables and records each shown block in the "history" table. On start it replays that
 * table to rebuild the screen and the variables. It also starts a 500 ms loop that releases blocks
 * with a delay, so release() must be called when the owner goes away. Blocks drive the flow
 * themselves by calling GoToBlock, GoNext, Answer, setVar and compare from their constructors and
 * hooks. Only one delayed block can be pending, and a newer GoToBlock replaces it.
 */
package com.cyvafen.aitext.Blocks;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Handler;
import android.util.Log;

import com.cyvafen.aitext.Adapters.MessagesAdapter;
import com.cyvafen.aitext.DB.DBHelper;
import com.cyvafen.aitext.MainActivity;
import com.cyvafen.aitext.R;

import java.util.ArrayList;
import java.util.HashMap;

public class BlockManager {
    /**
     * Indices into a data row split on ';', shared by the parser and every block type.
     */
    public static final int COL_ID = 0;
    public static final int COL_TYPE = 1;
    public static final int COL_TEXT = 2;
    public static final int COL_ANSWER1 = 3;
    public static final int COL_ANSWER2 = 4;
    public static final int COL_ANSWER3 = 5;
    public static final int COL_ANSWER4 = 6;
    public static final int COL_LINK1 = 7;
    public static final int COL_LINK2 = 8;
    public static final int COL_LINK3 = 9;
    public static final int COL_LINK4 = 10;
    public static final int COL_DELAY = 11;
    public static final int COL_VAR = 12;
    public static final int COL_COND = 13;
    public static final int COL_VALUE = 14;

    private MessagesAdapter adapter;
    private DBHelper dbHelper;
    private DataParser parser = new DataParser();

    private ArrayList<BaseBlock> messages = new ArrayList<BaseBlock>();
    private HashMap<String, Float> variables = new HashMap<String, Float>();
    private HashMap<Integer, Integer> images = new HashMap<Integer, Integer>();

    public Context mContext;

    /**
     * Id of the last block added; GoNext continues from it.
     */
    private int currentBlock = 0;

    /**
     * Most recently created block, including one still waiting for its delay; the wait loop and
     * checkInventory act on it.
     */
    private BaseBlock baseBlock = null;

    /**
     * Time in ms when the pending block is due; 0 means nothing is pending.
     */
    private long nextBlockTime = 0;

    private Handler waitHandler = new Handler();
    /**
     * Polls every 500 ms, so a delayed block can appear up to 500 ms late. The loop runs until
     * release().
     */
    private Runnable waitRunnable = new Runnable() {
        @Override
        public void run() {
            if (nextBlockTime > 0 && nextBlockTime <= System.currentTimeMillis()) {
                nextBlockTime = 0;
                AddBlock(baseBlock);
            }
            waitHandler.postDelayed(this, 500);
        }
    };

    public BlockManager(Context context) {
        mContext = context;

        adapter = new MessagesAdapter();
        dbHelper = new DBHelper(mContext);

        images.put(0, R.mipmap.ic_launcher);


        parser.prepare(mContext);

        loadProgress();
        waitHandler.post(waitRunnable);
    }

    public void release() {
        waitHandler.removeCallbacks(waitRunnable);
    }

    public MessagesAdapter getAdapter() {
        return adapter;
    }

    /**
     * Replays history in row order without writing to the database. Block constructors therefore
     * set and test variables again in the same order, and each block is locked to its stored
     * answer. Only the last restored block gets its added hook, so the flow resumes from there.
     */
    private void loadProgress() {

        messages.clear();
        adapter.clear();
        variables.clear();

        SQLiteDatabase db = dbHelper.getReadableDatabase();
        if (db != null) {
            Cursor c = db.query("history", null, null, null, null, null, "id ASC", null);
            if (c.moveToFirst()) {
                int idIndex = c.getColumnIndex("id");
                int itemIdIndex = c.getColumnIndex("item_id");
                int answerIdIndex = c.getColumnIndex("answer_id");
                do {
                    GoToBlock(c.getInt(itemIdIndex), false, c.getInt(answerIdIndex), c.getLong(idIndex));
                } while (c.moveToNext());
                if (baseBlock != null) baseBlock.added(false);
            }
            c.close();
        }
        db.close();

        // An empty history starts a new story at block 1.
        if (messages.size() == 0) StartGame();
    }

    public void StartGame() {
        GoToBlock(1);
    }

    public void GoToBlock(int item) {
        GoToBlock(item, true, 0, 0);
    }


    public void GoToBlock(int item, boolean notFromDatabase, int answer, long rowId) {
        baseBlock = createBlock(item);
        if (baseBlock != null) {
            baseBlock.rowId = rowId;
            // Restored blocks are added at once, whatever their delay.
            if (!notFromDatabase || baseBlock.delay == 0) AddBlock(baseBlock, notFromDatabase, answer);
            else {
                // delayed blocks are added later by waitRunnable
                Log.d(MainActivity.LOG_TAG, "WaitToBlock:" + item + " (" + baseBlock.delay + " msec)");
                nextBlockTime = System.currentTimeMillis() + baseBlock.delay;
            }
        } else {
            // An id with no row, for example -1 from GoNext past the last row, ends the story.
            FinishGame();
        }
    }

    private void AddBlock(BaseBlock baseBlock) {
        AddBlock(baseBlock, true, 0);
    }

    /**
     * A new block gets a history row with answer 0, keeps that row id in rowId for Answer, and
     * then runs its added hook. A restored block only takes its saved answer through finalize.
     * Blocks whose view is null are kept in messages but not shown.
     */
    private void AddBlock(BaseBlock baseBlock, boolean notFromDatabase, int answer) {
        if (baseBlock != null) {
            messages.add(baseBlock);
            if (baseBlock.getView() != null) {
                adapter.addItem(baseBlock.getView());
                adapter.notifyDataSetChanged();
            }
            currentBlock = baseBlock.id;
            if (notFromDatabase) {
                SQLiteDatabase db = dbHelper.getWritableDatabase();
                if (db != null) {
                    ContentValues cv = new ContentValues();
                    cv.put("item_id", baseBlock.id);
                    cv.put("answer_id", 0);
                    baseBlock.rowId = db.insert("history", null, cv);
                }
                db.close();
                baseBlock.added();
                if (((MainActivity)mContext).trackedBlocks.contains(baseBlock.id))
                    ((MainActivity)mContext).TrackEvent("Progress", "AtBlock", "AtBlock_" + baseBlock.id, baseBlock.id);
            } else baseBlock.finalize(answer);

        }
    }

    /**
     * Marks a checkpoint as available once any answer is saved.
     */
    public void Answer(long rowId, int answerId) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        if (db != null) {
            ContentValues cv = new ContentValues();
            cv.put("answer_id", answerId);
            db.update("history", cv, "id=" + rowId, null);
            ((MainActivity) mContext).setVar("canLoadCheckPoint", "1");
        }
        db.close();
    }

    public boolean checkInventory(String key) {
        return baseBlock.checkKey(key);
    }

    /**
     * Follows file order: the next block is the row after the current one in the data file.
     */
    public void GoNext() {
        if (currentBlock > 0) {
            int id = parser.findNext(currentBlock);
            GoToBlock(id);
        }
    }

    public void FinishGame() {
        // When the last GoToBlock found no row, baseBlock is null and the last added block is
        // reported instead.
        int blockId = (baseBlock == null) ? currentBlock : baseBlock.id;
        // The story counts as a death when the variable death is above 0, e.g. death = 1.
        // Otherwise, including when death was never set, it counts as a win.
        if (compare("death", " >", 0))
            ((MainActivity)mContext).TrackEvent("Progress", "Death", "AtBlock_" + blockId, blockId);
        else
            ((MainActivity)mContext).TrackEvent("Progress", "Win",  "AtBlock_" + blockId, blockId);
    }

    public BaseBlock createBlock(int id) {
        DataParser.BlockText text = parser.getBlockData(id);
        BaseBlock block = null;
        if (text != null) {
            // Type column values 1 to 5 select the block class; any other type gives null, which
            // ends the story.
            switch (text.type) {
                case 1:
                    block = new AnswerBlock(this, text);
                    break;
                case 2:
                    block = new QuestionBlock(this, text);
                    break;
                case 3:
                    block = new ConditionBlock(this, text);
                    break;
                case 4:
                    block = new ActionBlock(this, text);
                    break;
                case 5:
                    block = new TextBlock(this, text);
                    break;
            }
        }
        return block;
    }

    public void clear() {

        messages.clear();
        adapter.clear();
        variables.clear();
        nextBlockTime = 0;

        SQLiteDatabase db = dbHelper.getWritableDatabase();
        if (db != null) {
            db.execSQL("DELETE FROM history;");
            // Resetting SQLITE_SEQUENCE restarts history row ids at 1 after the wipe.
            db.execSQL("UPDATE SQLITE_SEQUENCE SET SEQ=0 WHERE NAME='history';");
        }
        db.close();
        StartGame();
    }

    /**
     * Requires the stored flag "1", which Answer sets. It deletes the most recent answered row and
     * every later row, clears the flag and replays what remains, so the story resumes from before
     * that answer was given.
     */
    public void goToCheckPoint() {
        if (((MainActivity)mContext).getVar("canLoadCheckPoint").equals("1")) {
            SQLiteDatabase db = dbHelper.getWritableDatabase();
            if (db != null) {
                // drop history from the last answered block onward
                Cursor c = db.query("history", null, "answer_id > 0", null, null, null, "id DESC", "1");
                if (c.moveToFirst()) {
                    int idIndex = c.getColumnIndex("id");
                    db.delete("history", "id >= " + c.getLong(idIndex), null);
                }
                c.close();
                ((MainActivity)mContext).setVar("canLoadCheckPoint", "0");
            }
            db.close();

            messages.clear();
            adapter.clear();
            variables.clear();
            nextBlockTime = 0;

            loadProgress();
        }
    }

    /**
     * Conditions carry a leading space, as in " >=". An unset variable gives false, and so does an
     * unknown condition. Example: death = 2 with " >" and 0 gives true.
     */
    public boolean compare(String var, String cond, float value) {
        boolean res = true;
        if (variables.containsKey(var)) {
            if (cond.equals(" ==")) res = variables.get(var) == value;
            else if (cond.equals(" <=")) res = variables.get(var) <= value;
            else if (cond.equals(" <")) res = variables.get(var) < value;
            else if (cond.equals(" >=")) res = variables.get(var) >= value;
            else if (cond.equals(" >")) res = variables.get(var) > value;
            else if (cond.equals("нет")) res = true;
            else res = false;
        } else res = false;
        return res;
    }

    /**
     * A missing variable is first created as 0. " =" sets, " +" adds and " -" subtracts; any other
     * condition leaves the old value, or the fresh 0. Example: gold = 3 with " +" and 2 stores 5.
     */
    public void setVar(String var, String cond, float value) {
        if (!variables.containsKey(var)) {
            variables.put(var, 0f);
        }
        // Float.MIN_VALUE marks an unknown operation
        float newValue = Float.MIN_VALUE;
        if (cond.equals(" =")) newValue = value;
        else if (cond.equals(" +")) newValue = variables.get(var) + value;
        else if (cond.equals(" -")) newValue = variables.get(var) - value;

        if (newValue != Float.MIN_VALUE) variables.put(var, newValue);

        // Every write to "like" passes the stored value on as an int, truncating the fraction.
        if (var.equals("like")) {
            ((MainActivity)mContext).UpdateLikes((int)getVar(var));
        }
    }

    public float getVar(String var) {
        return (!variables.containsKey(var)) ? 0 : variables.get(var);
    }

    /**
     * Only id 0 is mapped, to the launcher icon; any other id gives 0.
     */
    public int getImageId(int id) {
        return (images.containsKey(id)) ? images.get(id) : 0;
    }
}

/*
 * Loads the story rows from a CSV asset and looks rows up by id. It reads data.csv when the device
 * country is RU and data-en.csv otherwise. Each line is split on ';' and kept in file order, which
 * findNext relies on.
 */
package com.cyvafen.aitext.Blocks;

import android.content.Context;
import android.util.Log;

import com.cyvafen.aitext.MainActivity;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;

public class DataParser {

    public static String path = "";

    private ArrayList<BlockText> data = new ArrayList<>();

    public DataParser() {
    }

    public void prepare(Context context) {
        BufferedReader reader;
        // An IOException ends loading quietly, keeping the rows read so far.
        try {
            InputStream dataInputStream;
            Log.d(MainActivity.LOG_TAG, "Set locale = " + context.getResources().getConfiguration().locale.getCountry());
            if (context.getResources().getConfiguration().locale.getCountry().equals("RU")) dataInputStream = context.getAssets().open("data.csv");
            else dataInputStream = context.getAssets().open("data-en.csv");
            reader = new BufferedReader(new InputStreamReader(dataInputStream, "UTF8"));
            String line = null;
            while ((line = reader.readLine()) != null) {
                try {
                    // Lines whose first two fields are not integers, such as a header, are
                    // skipped. split drops trailing empty fields, so a row can be shorter than the
                    // column count.
                    String[] fields = line.split(";");
                    int id = Integer.parseInt(fields[BlockManager.COL_ID]);
                    int type = Integer.parseInt(fields[BlockManager.COL_TYPE]);
                    data.add(new BlockText(id, type, fields));
                } catch (Exception e) {
                }
            }
            reader.close();
        } catch (IOException e) {
        }
    }

    /**
     * Linear search: with duplicate ids the first row wins, and an unknown id gives null.
     */
    public BlockText getBlockData(int id) {
        BlockText text = null;
        for (BlockText t : data) {
            if (t.id == id) {
                text = t;
                break;
            }
        }
        return text;
    }

    /**
     * Returns the id of the row after the first row with this id; e.g. ids 5, 7, 9 give 7 for 5.
     * It gives -1 when the id is absent or is on the last row.
     */
    public int findNext(int id) {
        int nextId = -1;
        for (int i = 0; i < data.size() - 1; i++) {
            if (data.get(i).id == id) {
                nextId = data.get(i + 1).id;
                break;
            }
        }
        return nextId;
    }

    public class BlockText {
        public int id;
        public int type;
        public String[] fields;

        public BlockText(int id, int type, String[] fields) {
            this.fields = fields;
            this.id = id;
            this.type = type;
        }
    }
}

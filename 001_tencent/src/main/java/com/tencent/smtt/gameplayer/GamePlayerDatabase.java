/*
 * Stores game player data in a private SQLite file: one encoded JSON string per user id, a single
 * hover position, and per-game menu buttons with their icons and expiry times. The database handle
 * is static and shared, and init opens it inside a runnable passed to ThreadUtils.runOnUiThread.
 * Until that has run, and after close, reads return null or (-1, -1) and writes do nothing. Each
 * save deletes the old rows for its key before inserting, and reading menu buttons also removes
 * those whose end time has passed.
 */
package com.tencent.smtt.gameplayer;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.util.Log;

import com.tencent.smtt.gameplayer.menu.GameMenuInfo;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;

public class GamePlayerDatabase {
    private final String TAG = "GamePlayerDatabase";
    /**
     * Lazily created by getInstance; mDatabase and mContext are static as well, so they are shared
     * by every instance.
     */
    private static GamePlayerDatabase sGamePlayerDB = null;
    private static SQLiteDatabase mDatabase = null;
    private static Context mContext = null;
    
    /**
     * Compared with the version stored in the file on each open; a mismatch deletes the whole
     * file, dropping users, hover position and menus, before the tables are recreated.
     */
    private final int DATABASE_VERSION = 3;
    private final String DATABASE_FILE = "X5GamePlayer.db";
    
    private final String mGameUserTableName = "gameuser";
    /**
     * Column order matters: the arrays double as query projections, and reads fetch values by
     * index, such as index 1 for jsonstr.
     */
    private final String[] mGameuserColNames = {"qbopenid", "jsonstr"};
    
    private final String mHoverPositionTableName = "hoverposition";
    private final String[] mHoverPositionColNames = {"id", "x", "y"};
    
    private final String mGameMenuInfoTableName = "gamemenu";
    /**
     * Reads take endStamp from index 5, md5 from 6, type from 7 and version from 8, so reordering
     * this array changes what getGameMenuOperateInfo reads.
     */
    private final String[] mGameMenuInfoColNames = {"gameid", "id", "title", "url", "icon", "endStamp",
            "md5", "type","version"};
    
    /**
     * Key bytes for TEACoding of the stored user JSON; rows written under one key cannot be
     * decoded correctly under another.
     */
    private String tKey = "PLACEHOLDER_KEY_";

    /**
     * Returns at once if the database is already open or context is null. Otherwise it keeps the
     * context and hands the open to ThreadUtils.runOnUiThread, so mDatabase may still be null when
     * init returns.
     */
    public void init(Context context){
        if(mDatabase !=null){
            return;
        }
        
        if(context == null){
            return;
        }
        
        mContext = context;
        
        ThreadUtils.runOnUiThread(new Runnable() {

            @Override
            public void run() {
              
                try{
                    mDatabase =
                            mContext.openOrCreateDatabase(DATABASE_FILE, Context.MODE_PRIVATE, null);
                    if(mDatabase != null){
                        // A file last set to version 2, for example, is closed, deleted and
                        // recreated empty, then gets version 3 below. A brand new file reports
                        // SQLite's starting version 0, so it takes the same path with nothing to
                        // lose.
                        if (mDatabase.getVersion() != DATABASE_VERSION) {
                            mDatabase.close();
                            mContext.deleteDatabase(DATABASE_FILE);
                            mDatabase =
                                    mContext.openOrCreateDatabase(DATABASE_FILE, Context.MODE_PRIVATE, null);
                         }
                    }
                    
                    if(mDatabase != null) {
                        mDatabase.setVersion(DATABASE_VERSION);
                        // IF NOT EXISTS keeps existing rows when the stored version already
                        // matched.
                        String sql = "CREATE TABLE IF NOT EXISTS " + mGameUserTableName + " (" + mGameuserColNames[0] + " TEXT , " + mGameuserColNames[1] + " TEXT );";
                        
                        mDatabase.execSQL(sql);
                        
                        sql = "CREATE TABLE IF NOT EXISTS " + mHoverPositionTableName + " (" + mHoverPositionColNames[0] + " TEXT ," + mHoverPositionColNames[1] + " BYTE ," + mHoverPositionColNames[2] + " INTEGER );";
                        
                        mDatabase.execSQL(sql);
                        
                        sql = "CREATE TABLE IF NOT EXISTS " + mGameMenuInfoTableName + " (" + mGameMenuInfoColNames[0] + " TEXT ," + mGameMenuInfoColNames[1] + " INTEGER ,"
                                    + mGameMenuInfoColNames[2] + " TEXT ," + mGameMenuInfoColNames[3] + " TEXT ," + mGameMenuInfoColNames[4]
                                    + " BYTE ," + mGameMenuInfoColNames[5] + " LONG ," + mGameMenuInfoColNames[6] + " TEXT ," + mGameMenuInfoColNames[7] + " INTEGER," + mGameMenuInfoColNames[8] + " INTEGER );";
                
                        mDatabase.execSQL(sql);
                        
                        Log.d(TAG, "init success!");
                    }
                }catch (Exception e){
                    // A failure here is only sent as a statistics event and printed; mDatabase may
                    // then be null, and the other methods skip their work.
                    GamePlayerStatistics.gameStartStatStatistics(null, mContext, "", "adr_8_sql_init_err");
                    e.printStackTrace();
                }
                
            }
        });
        
    }
    
    
    /**
     * The first caller creates the instance and later callers reuse it; init must still be called
     * separately before any data can be read or written.
     */
    public static GamePlayerDatabase getInstance()
    {
        if (sGamePlayerDB == null) {
            sGamePlayerDB = new GamePlayerDatabase();
        }
        return sGamePlayerDB;
    }
    
    /**
     * Deleting the id's old row first keeps at most one row per qbopenid, so a save replaces
     * rather than adds. A null jsonStr throws before the delete, so the old row survives. getBytes
     * uses the platform default charset, UTF-8 on Android, matching the UTF8 decode in
     * getGameUser.
     */
    public void saveGameUser(String qbopenid, String jsonStr) {
        try {
            Log.d(TAG, "saveGameUserToDB:" + qbopenid);
            if (mDatabase != null) {
                TEACoding teaCoding = new TEACoding(tKey.getBytes());
                String encryptStr = teaCoding.encode2HexStr(jsonStr.getBytes());
                
                mDatabase.delete(mGameUserTableName, "qbopenid=?", new String[] {qbopenid });
                ContentValues values = new ContentValues();
                values.put(mGameuserColNames[0], qbopenid);
                values.put(mGameuserColNames[1], encryptStr);
                mDatabase.insert(mGameUserTableName, null, values);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * Returns the decoded JSON of the first row for qbopenid, or null when the database is not
     * open, no row matches or decoding throws.
     */
    public String getGameUser(String qbopenid)
    {
        try {
            Log.d(TAG, "getGameUserFromDB:" + qbopenid);
            if (mDatabase != null) {
                try {
                    Cursor cursor =mDatabase.query(mGameUserTableName,
                            mGameuserColNames, "qbopenid=?",
                            new String[] { qbopenid }, null, null, null);
                    if (cursor != null) {
                        try {
                        if (cursor.moveToFirst()) {
                            // Index 1 is jsonstr because the query projects mGameuserColNames.
                            String encryptStr = cursor.getString(1);
                            
                            cursor.close();

                            TEACoding teaCoding = new TEACoding(tKey.getBytes());
                            byte[] result = teaCoding.decodeFromHexStr(encryptStr);
                            String userInfo = new String(result, "UTF8");
                            
                            return userInfo;
                        }
                        } finally {
                            cursor.close();
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }
        
    /**
     * Keeps one row under the fixed id "0": the old row is deleted and a new one inserted, so only
     * the latest x and y remain.
     */
    public void saveHoverPosition(int x,int y){
        
        try{
            if(mDatabase != null){
                mDatabase.delete(mHoverPositionTableName, "id=?", new String[] {"0" });
                
                
                ContentValues values = new ContentValues();
                values.put(mHoverPositionColNames[0], "0");
                values.put(mHoverPositionColNames[1], x);
                values.put(mHoverPositionColNames[2], y);
                
                mDatabase.insert(mHoverPositionTableName, null, values);
            }
        }catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    public Point getHoverPosition(){
        // (-1, -1) is the result when nothing was saved yet, the database is not open or the query
        // throws.
        Point hoverPoint = new Point(-1, -1);
        try{
            if(mDatabase != null){
                Cursor cursor = mDatabase.query(mHoverPositionTableName, mHoverPositionColNames, "id=?", new String[]{"0"}, null, null, null);
                if (cursor != null && cursor.moveToFirst()) {
                    hoverPoint.x = cursor.getInt(1);
                    hoverPoint.y = cursor.getInt(2);
                }
                if (cursor != null) {
                    cursor.close();
                }
            }
        }catch (Exception e) {
            e.printStackTrace();
        }
        return hoverPoint;
    }
    
    /**
     * A non-null but empty titleMap returns before touching the table, so the stored buttons for
     * gameid stay as they were. Otherwise every row of gameid is replaced with one row per index
     * from 0 to count-1, with each map looked up by a Byte key.
     */
    public void saveGameMenuOperateInfo(String gameid , GameMenuInfo gameMenuInfo){
        Log.d(TAG, "saveGameMenuOperateInfo To DB:" + gameid);
        try {
            
            if (gameMenuInfo.titleMap != null && gameMenuInfo.titleMap.size() == 0) {
                return;
            }
            
            if (mDatabase != null) {
                
                mDatabase.delete(mGameMenuInfoTableName, "gameid=?", new String[] {gameid });
                
                // Indices come from titleMap's size, so each map needs keys (byte)0 up to
                // (byte)(count-1). A missing bitmap, end stamp, type or version throws, and since
                // no transaction is used, the old rows are already gone while rows inserted before
                // the throw stay.
                int count = gameMenuInfo.titleMap.size();
                for(int i=0 ; i <count ; i ++){
                    ContentValues values = new ContentValues();
                    values.put(mGameMenuInfoColNames[0], gameid);
                    values.put(mGameMenuInfoColNames[1], String.valueOf(i));
                    values.put(mGameMenuInfoColNames[2], gameMenuInfo.titleMap.get((byte)i));
                    values.put(mGameMenuInfoColNames[3], gameMenuInfo.urlMap.get((byte)i));
                    ByteArrayOutputStream os=new ByteArrayOutputStream();
                    // Icons are stored as PNG bytes; the quality value 100 has no effect for PNG,
                    // which is lossless.
                    gameMenuInfo.bitmapMap.get((byte)i).compress(Bitmap.CompressFormat.PNG,100,os);
                    values.put(mGameMenuInfoColNames[4], os.toByteArray());
                    values.put(mGameMenuInfoColNames[5], (long) gameMenuInfo.endStampMap.get((byte)i));
                    // Every row gets the same md5, and the reader takes it from the first kept
                    // row.
                    values.put(mGameMenuInfoColNames[6], gameMenuInfo.md5);
                    values.put(mGameMenuInfoColNames[7], (int) gameMenuInfo.typeMap.get((byte)i));
                    values.put(mGameMenuInfoColNames[8], (int) gameMenuInfo.versionMap.get((byte)i));
                
                    mDatabase.insert(mGameMenuInfoTableName, null, values);
                }
              
                Log.d(TAG, "saveGameMenuOperateInfo To DB:" + gameid + " Done!");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }
    
    /**
     * Rebuilds a GameMenuInfo from the rows of gameid, skipping expired buttons and deleting them
     * afterwards. It returns the object whenever at least one row exists, even if all were expired
     * and its maps stay as reset left them; it returns null for no rows, no open database or any
     * exception.
     */
    public GameMenuInfo getGameMenuOperateInfo(String gameid){
        Log.d(TAG, "getGameMenuOperateInfo From DB:" + gameid);
        if (mDatabase != null) {
            try {
                GameMenuInfo info = new GameMenuInfo();
                
                info.reset();

                Cursor cursor = mDatabase.query(mGameMenuInfoTableName,
                        mGameMenuInfoColNames, "gameid=?",
                        new String[] { gameid }, null, null, null);
                Log.d(TAG, "getGameMenuOperateInfo From DB,count:" + cursor.getCount());
                if(cursor != null){
                    try {
                    if (cursor.moveToFirst()) {
                        boolean needClearExiredButton = false;
                        List<Long> needClearEndStampList = new ArrayList<Long>();
                        for(int i = 0 ; i< cursor.getCount() ; i ++){
                            //check the button is expired
                            long endStamp = cursor.getLong(5);
                            // endStamp is in seconds, so the current time is divided by 1000. With
                            // now at 5000 s, a row ending at 4999 is dropped and one ending at
                            // 5000 is kept, since the test is strictly less than.
                            if(endStamp < (System.currentTimeMillis() / 1000)){
                                needClearExiredButton = true;
                                needClearEndStampList.add(cursor.getLong(5));
                                Log.d(TAG, "needClearEndStampList add:" + cursor.getString(2));
                                // The cursor must be advanced before continue, or the next pass
                                // would read the same row again.
                                cursor.moveToNext();
                                continue;
                            }
                            
                            // The id column is read back as text and parsed, and the button index
                            // becomes the Byte key in every map, matching how
                            // saveGameMenuOperateInfo looked its values up.
                            int btnid = Integer.parseInt(cursor.getString(1));
                            // Every restored button is named "urlopen"; no name is stored in the
                            // table.
                            info.nameMap.put((byte) btnid, "urlopen");
                            info.titleMap.put((byte) btnid, cursor.getString(2));
                            info.urlMap.put((byte)btnid, cursor.getString(3));
                            byte[] tempBuffer = cursor.getBlob(4);
                            info.bitmapMap.put((byte) btnid, BitmapFactory
                                    .decodeByteArray(tempBuffer, 0,
                                            tempBuffer.length));
                            info.endStampMap.put((byte)btnid, cursor.getLong(5));
                            
                            // md5 comes from the first kept row only; rows written by
                            // saveGameMenuOperateInfo all carry the same value.
                            if(info.md5 == null || info.md5.equals("")){
                                info.md5 = cursor.getString(6);
                            }
                            info.typeMap.put((byte)btnid, cursor.getInt(7));
                            info.versionMap.put((byte)btnid ,cursor.getInt(8));
                            cursor.moveToNext();
                        }
                        
                        cursor.close();
                        
                        // Deletion runs after the cursor is closed and matches rows by the
                        // collected endStamp values alone.
                        if(needClearExiredButton){
                            for(int i = 0 ; i < needClearEndStampList.size() ; i ++){
                                mDatabase.delete(mGameMenuInfoTableName, "endStamp=?", new String[] {String.valueOf(needClearEndStampList.get(i)) });
                            }
                        }
                        Log.d(TAG, "getGameMenuOperateInfo From DB:" + gameid + " Done!");
                        return info;
                    }
                    } finally {
                        cursor.close();
                    }
                }
                
                
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        
        Log.d(TAG, "getGameMenuOperateInfo From DB:" + gameid + " Failure!");
        return null;
        
    }
    
    /**
     * Nulling the handle lets a later init open the file again, since init returns early only
     * while mDatabase is set.
     */
    public void close() {
        if (mDatabase != null) {
            mDatabase.close();
            mDatabase = null;
        }
    }
}

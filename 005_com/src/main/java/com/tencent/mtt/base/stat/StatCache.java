/*
 * Keeps boot timing statistics across launches. The current launch fills one record (type, elapsed
 * time, flag and named float items), while records from earlier launches are read from the boot
 * stat file. The file holds a version int and a record count, then per record a long elapsed, an
 * int type, a boolean flag, an item count and key/float pairs; load and save must keep this order
 * in step. load always ends by calling save, which writes the current record first and the loaded
 * ones after it, so each launch's record goes ahead of the older ones.
 */
package com.tencent.mtt.base.stat;

import com.tencent.common.utils.FileUtils;
import com.tencent.mtt.base.utils.AppFileHelper;
import com.tencent.mtt.boot.browser.Loadable;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class StatCache implements Loadable {

  private static StatCache instance = null;

  public long startTime = 0;

  private boolean loaded = false;

  private ArrayList<BootStatRecord> records = null;

  private int version = 1;

  private BootStatRecord current;

  private StatCache() {
    records = new ArrayList<BootStatRecord>();
    current = new BootStatRecord();
  }

  public static StatCache getInstance() {
    if (instance == null) {
      instance = new StatCache();
    }
    return instance;
  }

  public synchronized void setType(int type) {
    current.type = type;
  }

  /**
   * Unlike the setters, this is not synchronized. recordElapsed measures from the value set here,
   * e.g. a start of 1000 and an end of 1500 give 500 ms. Without a markStart call, startTime stays
   * 0 and elapsed becomes the full wall-clock time.
   */
  public void markStart() {
    startTime = System.currentTimeMillis();
  }

  public synchronized void recordElapsed() {
    long endTime = System.currentTimeMillis();
    current.elapsed = endTime - startTime;
  }

  public synchronized void setRecordFlag(boolean flag) {
    current.recordFlag = flag;
  }

  public synchronized void load() {
    File file = AppFileHelper.getBootStatFile();
    if (file != null) {
      DataInputStream dis = null;
      try {
        if (file.exists()) {
          dis = new DataInputStream(FileUtils.openInputStream(file));

          int savedVersion = dis.readInt();
          // A version mismatch reads nothing, so the save in finally rewrites the file with only
          // the current record and the older records are discarded.
          if (savedVersion == version) {

            int count = dis.readInt();
            if (count > 0) {
              for (int i = 0; i < count; i++) {
                BootStatRecord r = new BootStatRecord();

                long elapsed = dis.readLong();
                int type = dis.readInt();
                boolean record = dis.readBoolean();

                int itemCount = dis.readInt();

                for (int j = 0; j < itemCount; j++) {
                  String key = dis.readUTF();
                  float value = dis.readFloat();
                  r.addItem(key, value);
                }

                r.elapsed = elapsed;
                r.type = type;
                r.recordFlag = record;

                records.add(r);
              }
              // loaded becomes true only when at least one record was read. An empty or missing
              // file leaves it false, and a read that fails midway keeps the records already added
              // but also leaves it false.
              loaded = true;
            }
          }
        }
      } catch (Exception e) {
      } catch (OutOfMemoryError oom) {
      } finally {
        // the file is always rewritten with the current record followed by the loaded ones
        save();
        if (dis != null) {
          try {
            dis.close();
          } catch (IOException e) {
          }
        }
      }
    }
  }

  public synchronized boolean isLoaded() {
    return loaded;
  }

  public synchronized void save() {
    File file = AppFileHelper.getBootStatFile();

    ArrayList<BootStatRecord> list = new ArrayList<BootStatRecord>();
    list.add(current);
    if (records.size() > 0) {
      list.addAll(records);
    }

    if (file != null) {
      DataOutputStream dos = null;
      try {
        if (!file.exists()) {
          file.createNewFile();
        }
        dos = new DataOutputStream(FileUtils.openOutputStream(file));

        dos.writeInt(version);

        int count = list.size();
        dos.writeInt(count);

        for (int i = 0; i < count; i++) {
          BootStatRecord r = list.get(i);

          dos.writeLong(r.elapsed);
          dos.writeInt(r.type);
          dos.writeBoolean(r.recordFlag);

          HashMap<String, Float> items = r.items;
          dos.writeInt(items.size());
          for (Map.Entry<String, Float> item : items.entrySet()) {
            dos.writeUTF(item.getKey());
            dos.writeFloat(item.getValue());
          }
        }
      } catch (Exception e) {
      } catch (OutOfMemoryError oom) {
      } finally {
        if (dos != null) {
          try {
            dos.close();
          } catch (IOException e) {
          }
        }
      }
    }
  }

  public synchronized void addItem(String key, float value) {
    current.addItem(key, value);
  }

  /**
   * Returns the internal list itself, not a copy.
   */
  public synchronized ArrayList<BootStatRecord> getRecords() {
    return records;
  }

  /**
   * Drops the older records and rewrites the file so it holds only the current record.
   */
  public synchronized void reset() {
    records.clear();
    save();
  }
}

/*
 * Buffers stat strings and persists them to the device info file until they are uploaded.
 * addRecord puts items in pendingItems, and every third pending item triggers flushPending, which
 * appends the pending items to the file and moves them into savedItems. The file starts with the
 * header "000000", followed by one UTF string per item, and load restores savedItems from it once
 * per process. scheduleUpload hands everything to TbsPvReporter when a time or item limit is
 * reached. clearStorage empties both lists and deletes the file.
 */
package com.tencent.mtt.base.stat;

import android.content.Context;

import com.tencent.common.utils.FileUtils;
import com.tencent.mtt.RoutineDaemon;
import com.tencent.mtt.base.utils.AppFileHelper;
import com.tencent.mtt.browser.setting.prefs.PublicSettings;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

public class StatQueue {
  private static StatQueue instance = null;

  ArrayList<String> pendingItems = null;

  ArrayList<String> savedItems = null;

  Object listLock = new byte[0];

  private boolean loadStarted = false;

  boolean loaded = false;

  /**
   * Starts true and only addItem changes it, to false; until the first item arrives,
   * persistPending writes nothing.
   */
  private boolean idle = true;

  private boolean hasNewItems = false;

  private boolean lastWriteFailed = false;

  Object loadLock = new Object();

  StatCallbacks sender = null;

  static Context appContext;

  private StatQueue() {
    savedItems = new ArrayList<String>();
    pendingItems = new ArrayList<String>();
  }

  public static StatQueue getInstance(Context context) {
    if (instance == null) {
      appContext = context;
      instance = new StatQueue();
    }
    return instance;
  }

  public ArrayList<String> getPendingItems() {
    return pendingItems;
  }

  public void addItem(String item) {
    idle = false;
    hasNewItems = true;
    pendingItems.add(item);
  }

  // persist pending items to the file, then move them into the saved list.
  public void flushPending() {
    // Pending items move only after a successful write, so a failed write leaves them pending, to
    // be written again at the next flush.
    if (loaded && persistPending()) {
      synchronized (listLock) {
        for (String item : pendingItems) {
          savedItems.add(new String(item));
        }
      }
      pendingItems.clear();
    }
  }

  public boolean persistPending() {
    boolean result = false;
    if (!idle) {
      if (hasNewItems) {
        // Cleared before the write and set back on failure, so the next call retries the same
        // pending list.
        hasNewItems = false;
        // new items were added since the last write.
        writeItems(getPendingItems());
        if (lastWriteFailed) {
          hasNewItems = true;
        } else {
          result = true;
        }
      }
    }

    return result;
  }

  public void writeItems(ArrayList<String> itemsToSave) {
    // If no file is available, nothing is written and this stays false, so persistPending still
    // reports success.
    lastWriteFailed = false;
    File file = AppFileHelper.getDeviceInfoFile();
    if (file != null) {
      DataOutputStream dos = null;
      try {
        boolean writeHeader = false;

        // The header is written only when the file is created here; later writes append items
        // after it.
        if (!file.exists()) {
          file.createNewFile();
          writeHeader = true;
        }

        dos = new DataOutputStream(FileUtils.openOutputStreamAppend(file));

        if (writeHeader) {
          // write a header!
          dos.writeUTF("000000");
        }

        for (int i = 0; i < itemsToSave.size(); i++) {
          dos.writeUTF(itemsToSave.get(i));
        }
        dos.flush();
      } catch (Exception e) {
        lastWriteFailed = true;
      } catch (OutOfMemoryError oom) {
        lastWriteFailed = true;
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

  public void load() {
    synchronized (loadLock) {
      // Only the first caller reads the file. A later or concurrent caller returns at once,
      // possibly before loaded is true, which is why addRecord checks loaded again.
      if (loadStarted) {
        return;
      }
      loadStarted = true;
    }
    File deviceFile = AppFileHelper.getDeviceInfoFile();
    if (deviceFile != null && deviceFile.exists()) {
      DataInputStream dis = null;
      String item;
      try {
        dis = new DataInputStream(FileUtils.openInputStream(deviceFile));
        // read and verify file header!
        if ("000000".equals(dis.readUTF())) {
          while ((item = dis.readUTF()) != null) {
            synchronized (listLock) {
              savedItems.add(item);
            }
          }
        } else {
          clearStorage();
        }
        loaded = true;
      } catch (Exception e) {
        // reading the items ends here at the end of the file
        loaded = true;
      } catch (OutOfMemoryError oom) {
        loaded = true;
      } catch (NoClassDefFoundError e) {
        loaded = true;
      } finally {
        if (dis != null) {
          try {
            dis.close();
          } catch (IOException e) {
          }
        }
      }
    } else {
      loaded = true;
    }
  }

  public void scheduleUpload() {
    RoutineDaemon.getInstance().post(new Runnable() {
      public void run() {
        if (!loaded) {
          return;
        }

        long current = System.currentTimeMillis();

        PublicSettings settings = PublicSettings.getInstance(appContext);

        // Fires when the refresh flag is set and either the stored time has passed or saved plus
        // pending items reach the maximum, e.g. a maximum of 20 with 15 saved and 5 pending. The
        // flag is cleared before reporting, so later runs do not report again until it is set
        // anew.
        if (settings.isTbsInfoUploadRefresh()) {
          if (settings.getTbsInfoUploadRealTime() < current
              || settings.getTbsInfoUploadArgumentMaxNumber() <= (savedItems.size() + pendingItems
                  .size())) {
            settings.setTbsInfoUploadRefresh(false);
            TbsPvReporter.getInstance(appContext).report();
          }
        }
      }
    });
  }

  public void addRecord(final String data, final String pn, final boolean flag) {
    RoutineDaemon.getInstance().post(new Runnable() {
      public void run() {
        if (loaded == false) {
          load();
        }
        if (getPendingItems() == null) {
          return;
        }
        if (loaded) {
          // Each item has the form millis|flag|data, e.g. 123|1|abc when flag is true.
          String info = System.currentTimeMillis() + "|" + (flag ? 1 : 0) + "|" + data;
          addItem(info);
          int pendingCount = getPendingItems().size();
          // Flushes when the pending count is a multiple of 3. After a successful flush at 3, the
          // list restarts from empty. If that write failed, the list keeps growing and the next
          // attempt comes at 6, with all six items.
          if (pendingCount % 3 == 0) {
            flushPending();
          }
        }
      }
    });
  }

  public void clearStorage() {
    synchronized (listLock) {
      savedItems.clear();
      pendingItems.clear();
    }
    File file = AppFileHelper.getDeviceInfoFile();
    if (file != null && file.exists()) {
      FileUtils.deleteQuietly(file);
    }
  }

  /**
   * Returns a copy so the caller can iterate while new items are saved.
   */
  public ArrayList<String> getSavedItems() {
    return new ArrayList<String>(savedItems);
  }
}

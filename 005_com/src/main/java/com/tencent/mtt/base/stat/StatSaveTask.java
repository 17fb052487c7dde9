/*
 * Writes a snapshot of a StatStore to disk when run. The store's index chooses one of five
 * rotating WUP data files. Each file gets a header followed by one section per collection, in an
 * order any reader has to follow. Most sections are a short count followed, per entry, by a short
 * byte length and the entry's JCE-encoded bytes. Any exception or out-of-memory error stops the
 * write silently, and sections already written stay in the file.
 */
package com.tencent.mtt.base.stat;

import MTT.CommContentPV;
import MTT.ETPV;
import MTT.LightAppAction;
import MTT.PerformanceStat;
import MTT.STCommonAppInfo;
import MTT.STPV;
import MTT.STTotal;
import MTT.UserBehaviorPV;
import MTT.VideoStatPlayInfo;

import com.tencent.common.utils.FileUtils;
import com.tencent.mtt.base.utils.AppFileHelper;
import com.tencent.mtt.browser.push.JceStructCodec;

import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.util.Iterator;

public class StatSaveTask implements Runnable {
  /**
   * Holds the store reference given to the constructor; its collections are read when run
   * executes, not when the task is created.
   */
  StatStore store = null;

  public StatSaveTask(StatStore store) {
    this.store = store;
  }

  public void run() {
    // index % 5 picks the slot, e.g. index 7 writes slot 2, so indexes 2, 7 and 12 share one file.
    File file = AppFileHelper.getWupDataFile(store.index % 5);
    if (file != null) {
      DataOutputStream dos = null;
      try {
        if (!file.exists()) {
          file.createNewFile();
        }
        dos = new DataOutputStream(FileUtils.openOutputStream(file));
        // Header: store name, index and timestamp, in that order.
        dos.writeUTF(store.name);
        dos.writeInt(store.index);
        dos.writeLong(store.timestamp);
        // writeShort keeps only the low 16 bits, so counts and lengths above 65535 wrap, e.g.
        // 70000 is stored as 4464.
        dos.writeShort(store.totalMap.size());
        for (Iterator<STTotal> iterator = store.totalMap.values().iterator(); iterator.hasNext();) {
          STTotal point = iterator.next();
          byte[] data = JceStructCodec.encodeStruct(point);
          dos.writeShort(data.length);
          dos.write(data, 0, data.length);
        }
        dos.writeShort(store.trafficMap.size());
        for (Iterator<STPV> iterator = store.trafficMap.values().iterator(); iterator.hasNext();) {
          STPV traffic = iterator.next();
          byte[] data = JceStructCodec.encodeStruct(traffic);
          dos.writeShort(data.length);
          dos.write(data, 0, data.length);
        }
        dos.writeShort(store.etpvMap.size());
        for (Iterator<ETPV> iterator = store.etpvMap.values().iterator(); iterator.hasNext();) {
          ETPV etpv = iterator.next();
          byte[] data = JceStructCodec.encodeStruct(etpv);
          dos.writeShort(data.length);
          dos.write(data, 0, data.length);
        }
        dos.writeShort(store.behaviorMap.size());
        for (Iterator<UserBehaviorPV> iterator = store.behaviorMap.values().iterator(); iterator.hasNext();) {
          UserBehaviorPV behavior = iterator.next();
          byte[] data = JceStructCodec.encodeStruct(behavior);
          dos.writeShort(data.length);
          dos.write(data, 0, data.length);
        }
        // Hashes are written as raw ints after the count, with no per-entry length.
        int saveCnt = store.savedPVHashList.size();
        dos.writeShort(saveCnt);
        for (int i = 0; i < saveCnt; i++) {
          dos.writeInt(store.savedPVHashList.get(i));
        }

        dos.writeShort(store.loadingTimeList.size());
        for (Iterator<PerformanceStat> iterator = store.loadingTimeList.values().iterator(); iterator.hasNext();) {
          PerformanceStat loadingTime = iterator.next();
          // Encoded by PerformanceStat's own encode method rather than JceStructCodec, but framed
          // with the same length prefix.
          byte[] data = loadingTime.encode();
          dos.writeShort(data.length);
          dos.write(data, 0, data.length);
        }

        dos.writeShort(store.videoStats.size());
        for (VideoStatPlayInfo pi : store.videoStats) {
          byte[] data = JceStructCodec.encodeStruct(pi);
          dos.writeShort(data.length);
          dos.write(data, 0, data.length);
        }

        dos.writeShort(store.lightAppActionList.size());
        for (Iterator<LightAppAction> iterator = store.lightAppActionList.values().iterator(); iterator.hasNext();) {
          LightAppAction action = iterator.next();
          byte[] data = JceStructCodec.encodeStruct(action);
          dos.writeShort(data.length);
          dos.write(data, 0, data.length);
        }

        // Null entries are skipped, so they are counted first to make the written count match the
        // entries that follow, e.g. three entries with one null write a count of 2.
        int commInfoCnt = 0;
        for (STCommonAppInfo appInfo : store.commInfoList) {
          if (appInfo != null) {
            commInfoCnt++;
          }
        }
        dos.writeShort(commInfoCnt);
        for (STCommonAppInfo appInfo : store.commInfoList) {
          if (appInfo != null) {
            byte[] data = JceStructCodec.encodeStruct(appInfo);
            dos.writeShort(data.length);
            dos.write(data, 0, data.length);
          }
        }

        dos.writeShort(store.commContentList.size());
        for (Iterator<CommContentPV> iterator = store.commContentList.values().iterator(); iterator.hasNext();) {
          CommContentPV data = iterator.next();
          byte[] bytes = JceStructCodec.encodeStruct(data);
          dos.writeShort(bytes.length);
          dos.write(bytes, 0, bytes.length);
        }

        dos.writeShort(store.commDataList.size());
        for (Iterator<CommStatData> iterator = store.commDataList.values().iterator(); iterator.hasNext();) {
          CommStatData data = iterator.next();
          byte[] bytes = JceStructCodec.encodeStruct(data);
          dos.writeShort(bytes.length);
          dos.write(bytes, 0, bytes.length);
        }

        dos.flush();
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
}

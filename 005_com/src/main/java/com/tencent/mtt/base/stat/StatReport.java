/*
 * Keeps the latest fifty event codes and their times in two parallel ring buffers and turns them
 * into one text report, together with saved records, a settings bitmask and device details.
 * recordCode and recordKeyCode append to both buffers in the same call, so slot i of one always
 * matches slot i of the other. buildReport chooses between a time-sorted merge with StatBuffer's
 * saved records and a read of the live buffers in ring order. It then optionally appends the flags
 * and extra info, any function arguments and a version tag. Records have the form "###<time>
 * <code>", and extra-info lines end with "<br>".
 */
package com.tencent.mtt.base.stat;

import android.text.TextUtils;
import android.view.KeyEvent;

import com.tencent.common.http.Apn;
import com.tencent.common.plugin.QBZipPluginSessionManager;
import com.tencent.mtt.MttApplication;
import com.tencent.mtt.base.skin.ResourceUtils;
import com.tencent.mtt.boot.browser.BrowserSettings;
import com.tencent.mtt.browser.engine.BrowserEngineManager;
import com.tencent.mtt.browser.engine.EngineConfig;
import com.tencent.mtt.browser.setting.prefs.BrowserPrefs;
import com.tencent.mtt.browser.setting.prefs.PublicSettings;
import com.tencent.mtt.browser.video.host.VideoPlayerManager;
import com.tencent.mtt.browser.x5.engine.X5CoreEngine;
import com.tencent.mtt.intl.R;
import com.tencent.mtt.video.browser.export.engine.IQbVideoManager;

import java.lang.reflect.Array;
import java.util.Arrays;
import java.util.HashMap;

public class StatReport {
   /**
    * Created lazily by the synchronized getInstance, so all callers share one report state.
    */
   private static StatReport instance = null;
   private static String anrExtraMsg = "";
   /**
    * Public and static, so any caller may set it; when non-empty it is added to every report.
    */
   public static String functionArgs = "";
   private final String recordSeparator = "###";
   private final String fieldSeparator = ";";
   private final String lineBreak = "<br>";
   private final String separator = " ";
   /**
    * Both buffers hold fifty slots and must always be written together to keep times aligned with
    * codes.
    */
   private RingBuffer<Integer> eventCodes = new RingBuffer<>(Integer.class, 50);
   private RingBuffer<Long> eventTimes = new RingBuffer<>(Long.class, 50);
   private final int maxEntries = 50;
   /**
    * Reported only when the most recent recordCode value was 702 or 703.
    */
   private String launcher = "";
   /**
    * Updated only by recordCode; key presses recorded through recordKeyCode leave it unchanged.
    */
   private int lastEventCode = -1;
   public String label = "";
   public int lastCode = -1;
   public int bufferCode = -1;
   public int lastSignal = -1;
   public int frameCount = -1;
   public int batchId = -1;
   public float startFloat = -1.0F;
   public float endFloat = -1.0F;
   public float scaleFloat = -1.0F;
   public float ratioFloat = -1.0F;

   public static synchronized StatReport getInstance() {
      if (instance == null) {
         instance = new StatReport();
      }

      return instance;
   }

   /**
    * mergeSaved takes precedence: when true, includeCurrent only decides whether live events join
    * the saved ones; when false, includeCurrent alone selects the live ring view, and both false
    * give no records. E.g. (true, false, false) yields only saved records plus the TAG line.
    */
   public String buildReport(boolean includeCurrent, boolean mergeSaved, boolean includeDetails) {
      StringBuilder report = new StringBuilder();
      if (mergeSaved) {
         StatBuffer buffer = StatBuffer.getInstance();
         report.append(this.buildRecords(includeCurrent, buffer.getSavedRecords()));
      } else if (includeCurrent) {
         report.append(this.buildRecentRecords());
      }

      if (includeDetails) {
         // The details section starts with "###;", followed by the flag number, ";" and the extra
         // info.
         report.append("###").append(";").append(this.buildFlags());
         report.append(";").append(this.buildExtraInfo());
      }

      if (!TextUtils.isEmpty(functionArgs)) {
         report.append("FunctionArgs=" + functionArgs).append("<br>");
      }

      // This fallback tag stays in place when the package lookup throws.
      String version = "20151029_165008";

      try {
         String packageName = MttApplication.sContext.getPackageName();
         version = MttApplication.sContext.getPackageManager().getPackageInfo(packageName, 0).versionName;
      } catch (Exception e) {
      }

      report.append("TAG=" + version);
      return report.toString();
   }

   /**
    * Records are merged in a map keyed by time, so entries with equal times collapse: a live event
    * overwrites the start marker, and a saved record overwrites a live event from the same
    * millisecond.
    */
   private String buildRecords(boolean includeCurrent, String savedRecords) {
      StringBuilder records = new StringBuilder("");
      HashMap<Long, String> recordMap = new HashMap<>();
      if (includeCurrent) {
         StatCache cache = StatCache.getInstance();
         String startCode = String.valueOf(5201);
         // The start marker 5201 is placed at the cache's start time.
         recordMap.put(cache.startTime, startCode);

         for(int i = 0; i < 50; ++i) {
            Integer code = this.eventCodes.get(i);
            Long time = this.eventTimes.get(i);
            if (code != null && time != null) {
               recordMap.put(time, String.valueOf(code));
            }
         }
      }

      this.parseRecords(savedRecords, recordMap);
      // records are emitted in time order
      Object[] times = recordMap.keySet().toArray();
      Arrays.sort(times);

      for(int i = 0; i < times.length; ++i) {
         records.append("###").append(times[i]).append(" ").append(recordMap.get(times[i]));
      }

      return records.toString();
   }

   // Each record has the form "<time> <code>", records are joined by "###".
   private void parseRecords(String savedRecords, HashMap<Long, String> recordMap) {
      if (savedRecords != null && recordMap != null) {
         // A leading "###" yields an empty first entry, which the isEmpty check skips.
         String[] entries = savedRecords.split("###");
         if (entries != null) {
            for(int i = 0; i < entries.length; ++i) {
               if (!TextUtils.isEmpty(entries[i])) {
                  // Splits at the first space only, e.g. "1000 5101" gives time 1000 and code
                  // "5101"; entries without a space are skipped, and a non-numeric time throws
                  // inside the try and that entry is dropped.
                  int spaceIndex = entries[i].indexOf(" ");
                  if (spaceIndex != -1) {
                     String time = entries[i].substring(0, spaceIndex);
                     String code = entries[i].substring(spaceIndex + 1);

                     try {
                        recordMap.put(Long.valueOf(time), code);
                     } catch (Exception e) {
                     }
                  }
               }
            }
         }
      }

   }

   /**
    * Returns "" when there is no video manager, which drops the leading "<br>" as well; otherwise
    * each item present is followed by "<br>".
    */
   private String buildExtraInfo() {
      StringBuilder info = new StringBuilder();
      info.append("<br>");
      IQbVideoManager videoManager = VideoPlayerManager.getInstance().getQbVideoManager();
      if (null == videoManager) {
         return "";
      } else {
         String wonderVersion = "";
         // -1 stands for no version, and then no version line is written.
         if (-1 != videoManager.getWonderVersion()) {
            wonderVersion = "WonderPlayVersion=" + String.valueOf(videoManager.getWonderVersion());
         }

         if (!TextUtils.isEmpty(wonderVersion)) {
            info.append(wonderVersion).append("<br>");
         }

         int soSize = QBZipPluginSessionManager.getInstance(BrowserEngineManager.getInstance().getContext()).getSOSize(2);
         String qvodSize = "";
         if (soSize > 0) {
            qvodSize = "QVOD size is " + String.valueOf(soSize);
         }

         if (!TextUtils.isEmpty(qvodSize)) {
            info.append(qvodSize).append("<br>");
         }

         String apnInfo = "";
         if (!TextUtils.isEmpty(Apn.getApnNameWithBSSID(Apn.getApnType(false)))) {
            apnInfo = "Apn=" + Apn.getApnName(Apn.getApnType(false));
         }

         if (!TextUtils.isEmpty(apnInfo)) {
            info.append(apnInfo).append("<br>");
         }

         if (EngineConfig.getInstance().isX5Enabled()) {
            String x5Version = "";
            if (!TextUtils.isEmpty(X5CoreEngine.getInstance().getCoreVersion())) {
               x5Version = "x5version=" + X5CoreEngine.getInstance().getCoreVersion();
            }

            if (!TextUtils.isEmpty(x5Version)) {
               info.append(x5Version).append("<br>");
            }
         }

         String userAgent = this.getUserAgent();
         if (!TextUtils.isEmpty(userAgent)) {
            info.append("ua=" + userAgent).append("<br>");
         }

         // The launcher line needs both a recent code of 702 or 703 and a non-empty launcher set
         // through setLauncher.
         if ((this.lastEventCode == 702 || this.lastEventCode == 703) && !TextUtils.isEmpty(this.launcher)) {
            info.append("launcher=" + this.launcher).append("<br>");
         }

         if (!TextUtils.isEmpty(anrExtraMsg)) {
            info.append("AnrExtraMsg=" + anrExtraMsg).append("<br>");
         }

         return info.toString();
      }
   }

   /**
    * User-agent types 0 to 3 select a string resource; any other type gives "", so no ua line is
    * written.
    */
   private String getUserAgent() {
      String userAgent = "";
      switch (BrowserEngineManager.getInstance().getPrefsStore().getUserAgentType()) {
         case 0:
            userAgent = ResourceUtils.getString(R.string.setting_user_agent_default_ua);
            break;
         case 1:
            userAgent = ResourceUtils.getString(R.string.setting_user_agent_iphone_ua);
            break;
         case 2:
            userAgent = ResourceUtils.getString(R.string.setting_user_agent_ipad_ua);
            break;
         case 3:
            userAgent = ResourceUtils.getString(R.string.setting_user_agent_chrome_ua);
      }

      return userAgent;
   }

   /**
    * Synchronized with recordCode and recordKeyCode so the buffers cannot change during the read;
    * the start marker always comes first, then up to fifty entries, with null slots skipped.
    */
   private synchronized String buildRecentRecords() {
      StringBuilder records = new StringBuilder();
      StatCache cache = StatCache.getInstance();
      records.append("###").append(cache.startTime).append(" ").append(5201);

      for(int i = 0; i < 50; ++i) {
         int position = i;
         // once the buffer has wrapped, read on from the write position, i.e. the oldest entry
         if (this.eventCodes.wrapped) {
            if (this.eventCodes.index >= this.eventCodes.capacity) {
               this.eventCodes.index = 0;
            }

            // Reading advances the shared write index: with index 10, slots 10..49 then 0..9 are
            // read, and after fifty steps the index is back at 10 (or at 50 when it began at 0,
            // which add resets to 0), so later writes land where they would have. Before wrapping,
            // slots 0..49 are read in order.
            position = this.eventCodes.index++;
         }

         Integer code = this.eventCodes.get(position);
         Long time = this.eventTimes.get(position);
         if (code != null && time != null) {
            records.append("###").append(time).append(" ").append(code);
         }
      }

      return records.toString();
   }

   /**
    * Each setting sets one bit, e.g. images loaded plus incognito give 2 | 32 = 34, and nothing
    * set gives "0".
    */
   private String buildFlags() {
      int flags = 0;
      BrowserEngineManager engine = BrowserEngineManager.getInstance();
      PublicSettings publicSettings = engine.getAppConfig();
      BrowserPrefs browserPrefs = engine.getPrefsStore();
      if (browserPrefs.isReportSwitchOn("primary")) {
         // This is the first flag tested and flags still starts at 0 here, so assigning 1 has the
         // same effect as OR-ing it in.
         flags = 1;
      }

      if (publicSettings.isLoadImage()) {
         flags |= 2;
      }

      if (BrowserSettings.getInstance().isHideBottom()) {
         flags |= 4;
      }

      if (browserPrefs.isReportSwitchOn("N395")) {
         flags |= 8;
      }

      if (browserPrefs.isReportSwitchOn("N94")) {
         flags |= 16;
      }

      if (publicSettings.isIncognito()) {
         flags |= 32;
      }

      if (browserPrefs.isReportSwitchOn("N76")) {
         flags |= 1024;
      }

      if (browserPrefs.isReportSwitchOn("N90")) {
         flags |= 128;
      }

      if (BrowserSettings.getInstance().getRotate() == 2) {
         flags |= 256;
      }

      if (browserPrefs.getReportValue("N234", -1) != -1) {
         flags |= 512;
      }

      if (browserPrefs.isReportSwitchOn("N92")) {
         flags |= 2048;
      }

      if (EngineConfig.getInstance().isX5Enabled()) {
         flags |= 4096;
      }

      if (VideoPlayerManager.isCreated() && VideoPlayerManager.getInstance().getBarrageStatus() == 1) {
         flags |= 16384;
      }

      return String.valueOf(flags);
   }

   /**
    * Appends the code and the current time to both buffers together and remembers the code for the
    * launcher check in buildExtraInfo.
    */
   public synchronized void recordCode(int code) {
      this.eventCodes.add(Integer.valueOf(code));
      this.eventTimes.add(System.currentTimeMillis());
      this.lastEventCode = code;
   }

   public synchronized void recordKeyCode(int keyCode) {
      // Back, menu, search and the two volume keys map to 5101 to 5105; any other key records
      // nothing.
      int code = -1;
      if (keyCode == KeyEvent.KEYCODE_BACK) {
         code = 5101;
      } else if (keyCode == KeyEvent.KEYCODE_MENU) {
         code = 5102;
      } else if (keyCode == KeyEvent.KEYCODE_SEARCH) {
         code = 5105;
      } else if (keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
         code = 5103;
      } else if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
         code = 5104;
      }

      if (-1 != code) {
         this.eventCodes.add(Integer.valueOf(code));
         this.eventTimes.add(System.currentTimeMillis());
      }
   }

   public void setLauncher(String launcher) {
      this.launcher = launcher;
   }

   /**
    * Fixed-size array buffer: index is the next slot to write, and wrapped becomes true on the
    * first overwrite and stays true.
    */
   public class RingBuffer<T> {
      private T[] items;
      public int index = 0;
      public int capacity = 0;
      public boolean wrapped = false;

      public RingBuffer(Class<T> type, int size) {
         this.capacity = size;
         // A capacity below 1 is rejected with a RuntimeException.
         if (this.capacity < 1) {
            throw new RuntimeException();
         } else {
            // Array.newInstance builds an array of the real element type, which is then cast to
            // T[].
            this.items = (T[])((Object[])Array.newInstance(type, size));
            this.index = 0;
         }
      }

      public void add(T item) {
         // The wrap happens before a write, e.g. with capacity 50 the 51st add goes to slot 0 and
         // sets wrapped.
         if (this.index >= this.capacity) {
            this.wrapped = true;
            this.index = 0;
         }

         this.items[this.index++] = item;
      }

      public T get(int position) {
         // A position out of range returns null instead of throwing, and so does a slot not yet
         // written.
         return position >= 0 && position < this.capacity ? this.items[position] : null;
      }
   }
}

/*
 * Receives statistics calls through the StatCallbacks stub and routes each one to StatBuffer,
 * StatManager, StatScheduler or BeaconManager. Byte-array reports are decoded with JceStructCodec
 * before routing. When a report goes to both StatBuffer and StatManager, the bytes are decoded
 * once per receiver and each gets the result of its own parse. The methods below the divider
 * comment take the browser's calls and, except for the ones that pass their own values, forward to
 * the handlers above, so both groups reach the same stores.
 */
package com.tencent.mtt.base.stat;

import MTT.CommContentPV;
import MTT.ETPV;
import MTT.STCommonAppInfo;
import MTT.StatMetrics;
import MTT.UserBehaviorPV;
import MTT.VideoStatPlayInfo;

import android.os.RemoteException;

import com.tencent.mtt.browser.push.JceStructCodec;
import com.tencent.mtt.external.beacon.BeaconManager;

import java.util.Map;

public class StatRemoteService extends StatCallbacks.StatCallbackStub {
   @Override
   public void flushStats() throws RemoteException {
      // Both start and sendPendingLogs end here, so all three calls ask the scheduler for the same
      // upload.
      StatScheduler.getInstance().triggerUpload(false, true);
   }

   @Override
   public void recordEvent(int eventId, long value) throws RemoteException {
      StatBuffer.getInstance().recordEvent(eventId, value);
   }

   @Override
   public void recordKeyValue(String key, int value, String extra) throws RemoteException {
      StatBuffer.getInstance().recordKeyValue(key, value, extra);
   }

   @Override
   public void reportAppInfo(byte[] appInfo) throws RemoteException {
      // App info goes only to StatManager, not to the buffer.
      STCommonAppInfo cai = JceStructCodec.parseCommonAppInfo(appInfo);
      StatManager.getInstance().addAppInfo(cai);
   }

   @Override
   public void reportBeacon(String content, Map reserved, boolean show) throws RemoteException {
      BeaconManager.getInstance().reportEvent(content, reserved, show);
   }

   @Override
   public void reportCommContentPV(byte[] contentPV) throws RemoteException {
      // StatBuffer receives the first decode and StatManager a second decode of the same bytes.
      CommContentPV contentPV1 = JceStructCodec.parseCommContentPV(contentPV);
      StatBuffer.getInstance().addContentPv(contentPV1);
      CommContentPV contentPV2 = JceStructCodec.parseCommContentPV(contentPV);
      StatManager.getInstance().addContentPv(contentPV2);
   }

   @Override
   public void reportCommStat(byte[] commStat) throws RemoteException {
      CommStatData csd = JceStructCodec.parseCommStatData(commStat);
      // Neither receiver is fed when the first decode yields null; only then is the second decode
      // made for StatBuffer.
      if (csd != null) {
         StatManager.getInstance().addFileStat(csd);
         CommStatData csd2 = JceStructCodec.parseCommStatData(commStat);
         StatBuffer.getInstance().addCommStat(csd2);
      }

   }

   @Override
   public void reportETPV(byte[] ETPV) throws RemoteException {
      // Unlike reportCommStat, there is no null check here, and each decoded result is passed on
      // as is.
      ETPV entryPV = JceStructCodec.parseEtpv(ETPV);
      StatBuffer.getInstance().addEtpv(entryPV);
      ETPV entryPV2 = JceStructCodec.parseEtpv(ETPV);
      StatManager.getInstance().addEntryPv(entryPV2);
   }

   @Override
   public void reportMetrics(byte[] metrics) throws RemoteException {
      StatMetrics statMetrics = JceStructCodec.parseStatMetrics(metrics);
      if (statMetrics != null) {
         // StatBuffer takes all sixteen metric fields while StatManager below takes only the first
         // eleven.
         StatBuffer.getInstance()
            .addMetrics(
               statMetrics.firstMetric,
               statMetrics.secondMetric,
               statMetrics.thirdMetric,
               statMetrics.fourthMetric,
               statMetrics.fifthMetric,
               statMetrics.sixthMetric,
               statMetrics.seventhMetric,
               statMetrics.eighthMetric,
               statMetrics.ninthMetric,
               statMetrics.tenthMetric,
               statMetrics.eleventhMetric,
               statMetrics.twelfthMetric,
               statMetrics.thirteenthMetric,
               statMetrics.fourteenthMetric,
               statMetrics.fifteenthMetric,
               statMetrics.sixteenthMetric
            );
         StatManager.getInstance()
            .addWebStat(
               statMetrics.firstMetric,
               statMetrics.secondMetric,
               statMetrics.thirdMetric,
               statMetrics.fourthMetric,
               statMetrics.fifthMetric,
               statMetrics.sixthMetric,
               statMetrics.seventhMetric,
               statMetrics.eighthMetric,
               statMetrics.ninthMetric,
               statMetrics.tenthMetric,
               statMetrics.eleventhMetric
            );
      }

   }

   @Override
   public void reportPayload(byte[] data) throws RemoteException {
   }

   @Override
   public void reportPayloadB(byte[] data) throws RemoteException {
   }

   @Override
   public void reportPayloadC(byte[] data) throws RemoteException {
   }

   @Override
   public void reportPayloadD(byte[] data) throws RemoteException {
   }

   @Override
   public void reportPayloadF(byte[] data) throws RemoteException {
   }

   @Override
   public void reportPayloadWithCode(byte[] data, int code) throws RemoteException {
   }

   @Override
   public void reportString(String strAction) throws RemoteException {
      // Passes the raw action string to StatManager's action log; reportUrlVisit also arrives
      // here.
      StatManager.getInstance().addActionLog(strAction);
   }

   @Override
   public void reportTimestamp() throws RemoteException {
      // A single clock reading is given to both receivers, so the buffer timestamp and the login
      // time are equal.
      long timestamp = System.currentTimeMillis();
      StatBuffer.getInstance().updateTimestamp(timestamp);
      StatManager.getInstance().setLoginTime(timestamp);
   }

   @Override
   public void reportUserBehavior(byte[] ubpv) throws RemoteException {
      UserBehaviorPV ube = JceStructCodec.parseUserBehaviorPV(ubpv);
      // This variant feeds StatBuffer too and always passes true as StatManager's flag, whereas
      // reportUserBehaviorWithFlag feeds only StatManager with the caller's flag.
      StatBuffer.getInstance().addUserBehavior(ube);
      UserBehaviorPV ube2 = JceStructCodec.parseUserBehaviorPV(ubpv);
      StatManager.getInstance().recordBehavior(ube2, true);
   }

   @Override
   public void reportUserBehaviorWithFlag(byte[] ubpv, boolean isEmergency) throws RemoteException {
      UserBehaviorPV ube = JceStructCodec.parseUserBehaviorPV(ubpv);
      StatManager.getInstance().recordBehavior(ube, isEmergency);
   }

   @Override
   public void reportVideoStat(byte[] info) throws RemoteException {
      VideoStatPlayInfo videoInfo = JceStructCodec.parseVideoStatPlayInfo(info);
      // Video play reports go only to StatBuffer; reportVideoPlay also arrives here.
      StatBuffer.getInstance().addVideoStat(videoInfo);
   }

   @Override
   public void setRealtimeEnabled(boolean enable) throws RemoteException {
      // The buffer's realtime switch is changed first, then StatManager is asked to flush.
      StatBuffer.getInstance().setRealtimeEnabled(enable);
      StatManager.getInstance().requestFlush();
   }

   @Override
   public void setSessionTime(long millis) throws RemoteException {
      StatBuffer.getInstance().setSessionTime(millis);
   }

   @Override
   public void setStatMode(int mode) throws RemoteException {
      StatBuffer.getInstance().setStatMode(mode);
   }

   // ---- the browser's calls, onto the handlers above ---------------------------------------

   @Override
   public void start() throws RemoteException {
      flushStats();
   }

   @Override
   public void reportCounter(int value, long key) throws RemoteException {
      // Passes key first and value second, the reverse of this method's own parameter order.
      StatBuffer.getInstance().recordEvent(key, value);
   }

   @Override
   public void reportEtpv(byte[] data) throws RemoteException {
      reportETPV(data);
   }

   @Override
   public void reportVideoPlay(byte[] data) throws RemoteException {
      reportVideoStat(data);
   }

   @Override
   public void setSessionId(int id) throws RemoteException {
      StatBuffer.getInstance().setSessionId(id);
   }

   /** Going to the background saves what is collected and uploads it. */
   @Override
   public void notifyBackground(boolean background) throws RemoteException {
      // Only a move to the background flushes; a call with false does nothing.
      if (background) {
         StatScheduler.getInstance().flush(false, false);
      }
   }

   @Override
   public void reportContentPv(byte[] data) throws RemoteException {
      reportCommContentPV(data);
   }

   @Override
   public void reportStatData(byte[] data) throws RemoteException {
      reportCommStat(data);
   }

   @Override
   public void reportTimestamp(long time) throws RemoteException {
      // Same as the no-argument reportTimestamp, but with the caller's time instead of the current
      // clock.
      StatBuffer.getInstance().updateTimestamp(time);
      StatManager.getInstance().setLoginTime(time);
   }

   @Override
   public void reportCommStat(String contentId, int stage, String extra) throws RemoteException {
      // Builds two separate objects from the same fields, one per receiver; the cast to byte keeps
      // the low eight bits, e.g. stage 300 becomes 44.
      CommStatData csd = new CommStatData();
      csd.contentId = contentId;
      csd.stage = (byte) stage;
      csd.extra = extra;
      StatManager.getInstance().addFileStat(csd);
      CommStatData csd2 = new CommStatData();
      csd2.contentId = contentId;
      csd2.stage = (byte) stage;
      csd2.extra = extra;
      StatBuffer.getInstance().addCommStat(csd2);
   }

   @Override
   public void reportPageView(byte[] data, boolean realtime) throws RemoteException {
      // The realtime argument becomes StatManager's emergency flag.
      reportUserBehaviorWithFlag(data, realtime);
   }

   @Override
   public void reportUrlVisit(String key) throws RemoteException {
      reportString(key);
   }

   @Override
   public void reportBeaconEvent(String eventId, Map params, boolean realtime) throws RemoteException {
      // Beacon events go straight to BeaconManager with the parameters map passed through
      // unchanged.
      reportBeacon(eventId, params, realtime);
   }

   @Override
   public void sendPendingLogs() throws RemoteException {
      flushStats();
   }
}

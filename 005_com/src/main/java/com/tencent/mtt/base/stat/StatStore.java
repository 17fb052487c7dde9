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

import java.util.ArrayList;
import java.util.LinkedHashMap;

/**
 * A snapshot of the collected statistics that StatSaveTask writes to one of the data files.
 */
public class StatStore {
    public String name = "";
    /** Which of the five data files (index % 5). */
    public int index = 0;
    public long timestamp = 0;
    public LinkedHashMap<String, STTotal> totalMap = new LinkedHashMap<String, STTotal>();
    public LinkedHashMap<String, STPV> trafficMap = new LinkedHashMap<String, STPV>();
    public LinkedHashMap<String, ETPV> etpvMap = new LinkedHashMap<String, ETPV>();
    public LinkedHashMap<String, UserBehaviorPV> behaviorMap = new LinkedHashMap<String, UserBehaviorPV>();
    /** Hashes of page views already saved, so they are not counted twice. */
    public ArrayList<Integer> savedPVHashList = new ArrayList<Integer>();
    public LinkedHashMap<String, PerformanceStat> loadingTimeList = new LinkedHashMap<String, PerformanceStat>();
    public ArrayList<VideoStatPlayInfo> videoStats = new ArrayList<VideoStatPlayInfo>();
    public LinkedHashMap<String, LightAppAction> lightAppActionList = new LinkedHashMap<String, LightAppAction>();
    public ArrayList<STCommonAppInfo> commInfoList = new ArrayList<STCommonAppInfo>();
    public LinkedHashMap<String, CommContentPV> commContentList = new LinkedHashMap<String, CommContentPV>();
    public LinkedHashMap<String, CommStatData> commDataList = new LinkedHashMap<String, CommStatData>();
}

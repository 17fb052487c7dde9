/*
 * Holds the data for one share request as a mutable object: what to send (url, link, file path,
 * text, bitmaps), how to present it (title, summary, thumbnail, icon) and tracking values (source
 * type, stat id, where the share started). Most setters return this so a request can be built in
 * one chained expression, while setShowProgress, setPosition, setKeyword and a few others return
 * void and end a chain. Some getters read under a different name than their setter: getDescription
 * returns what setSummary stores, getAppType returns sourceType and getReportType returns statId.
 * isValid and getAllUrls read the same url, link and file path fields to decide whether and what
 * to send. No value is checked on set, so null and empty values are kept as given.
 */
package com.tencent.mtt.browser.share;

import MTT.LightReadInfo;

import android.graphics.Bitmap;
import android.text.TextUtils;

import com.tencent.mtt.browser.page.PageController;
import com.tencent.mtt.video.export.H5VideoTime;

import java.util.ArrayList;

public class ShareInfo2 {
    /**
     * 分享类型
     */
    private int shareType = -1;
    /**
     * 选项标题
     */
    private String title = null;
    /**
     * 显示的地址
     */
    private String url = null;
    /**
     * 分享的文件路径
     */
    private String filePath = null;
    /**
     * 描述
     */
    private String desc = null;
    /**
     * 链接
     */
    private String link = null;
    /**
     * 额外字段
     */
    private String extra = null;
    /**
     * 提示
     */
    private String subTitle = null;
    /**
     * 略缩图
     */
    private Bitmap thumbnail = null;
    /**
     * 分享源
     */
    private String source = null;
    /**
     * 分享附加功能需求
     */
    private int flags = 0;
    /**
     * 分享到的场景
     */
    private int scene = -1;
    /**
     * 分享渠道
     */
    private int channel = -1;
    /**
     * 分享的图片对应的Url
     */
    private String imageUrl = null;
    /**
     * 轻阅读信息
     */
    private LightReadInfo readInfo = null;
    /**
     * 附加数据
     */
    private byte[] data = null;

    /**
     * 分享时显示Progress
     */
    private boolean showProgress = false;

    /**
     * 标签
     */
    private String tag = null;

    /**
     * 当前界面位置
     */
    private int position = -1;
    /**
     * 分享模式
     */
    private int mode = 0;

    /**
     * 页面信息
     */
    private PageController pageInfo = null;

    /**
     * 关键词
     */
    private String keyword = null;

    /**
     * 质量
     */
    private int quality = 0;

    /**
     * 原网页的url
     */
    private String originUrl = null;

    /**
     * APP名字
     */
    private String appName = null;

    /**
     * Stored as the given list reference, so later changes to the caller's list show through here.
     */
    private ArrayList<H5VideoTime> videoTimes = null;

    /**
     * 是否是正常关闭页面,默认为true.
     */
    private boolean autoClose = true;

    private boolean hasVideo = false;


    /**
     * Leaves shareType at -1 until setShareType is called.
     */
    public ShareInfo2() {
    }

    /**
     * Delegates to setShareType, so both ways of setting the type go through one place.
     */
    public ShareInfo2(int shareType) {
        setShareType(shareType);
    }

    /**
     * Also called by the int constructor; returns this for chaining like most setters.
     */
    public ShareInfo2 setShareType(int shareType) {
        this.shareType = shareType;
        return this;
    }

    public ShareInfo2 setScene(int scene) {
        this.scene = scene;
        return this;
    }

    public ShareInfo2 setChannel(int channel) {
        this.channel = channel;
        return this;
    }

    public String getTitle() {
        return title;
    }

    public ShareInfo2 setTitle(String title) {
        this.title = title;
        return this;
    }

    public ShareInfo2 setMode(int mode) {
        this.mode = mode;
        return this;
    }

    public String getFilePath() {
        return filePath;
    }

    public ShareInfo2 setFilePath(String filePath) {
        this.filePath = filePath;
        return this;
    }

    public ShareInfo2 setLink(String link) {
        this.link = link;
        return this;
    }

    public ShareInfo2 setExtra(String extra) {
        this.extra = extra;
        return this;
    }

    public ShareInfo2 setSubTitle(String subTitle) {
        this.subTitle = subTitle;
        return this;
    }

    public ShareInfo2 setThumbnail(Bitmap thumbnail) {
        this.thumbnail = thumbnail;
        return this;
    }

    public ShareInfo2 setUrl(String url) {
        this.url = url;
        return this;
    }

    public void setShowProgress(boolean showProgress) {
        this.showProgress = showProgress;
    }

    public ShareInfo2 setTag(String tag) {
        this.tag = tag;
        return this;
    }

    public ShareInfo2 setQuality(int quality) {
        this.quality = quality;
        return this;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public void setVideoTimes(ArrayList<H5VideoTime> videoTimes) {
        this.videoTimes = videoTimes;
    }

    public String getDescription() {
        return desc;
    }

    /**
     * Writes desc, the field that getDescription returns.
     */
    public ShareInfo2 setSummary(String desc) {
        this.desc = desc;
        return this;
    }

    public void setKeyword(String keyword) {
        this.keyword = keyword;
    }

    public ShareInfo2 setExtraData(byte[] data) {
        this.data = data;
        return this;
    }

    public void setOriginUrl(String url) {
        this.originUrl = url;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    /** 来源 (where the share was started, e.g. 5 flow settings, 13, 18) */
    private int fromWhere = 0;
    /** 内容类型 */
    private int contentType = 0;
    /** 来源类型, e.g. 100 for downloads */
    private int sourceType = 0;
    /** 统计 id, used as the report type of share results */
    private int statId = 0;
    /** 分享文本 */
    private String text = null;
    /** 朋友圈标题 */
    private String timelineTitle = null;
    private Bitmap icon = null;
    /**
     * Counted by isValid even when every string field is empty.
     */
    private Bitmap shareBitmap = null;
    private boolean silentMode = false;
    private String playerName = null;
    private String playerTitle = null;

    public int getFromWhere() {
        return fromWhere;
    }

    public ShareInfo2 setFromWhere(int fromWhere) {
        this.fromWhere = fromWhere;
        return this;
    }

    public int getContentType() {
        return contentType;
    }

    public ShareInfo2 setContentType(int contentType) {
        this.contentType = contentType;
        return this;
    }

    /**
     * Returns sourceType as stored by setSourceType.
     */
    public int getAppType() {
        return sourceType;
    }

    public ShareInfo2 setSourceType(int sourceType) {
        this.sourceType = sourceType;
        return this;
    }

    /**
     * Returns statId as stored by setStatId.
     */
    public int getReportType() {
        return statId;
    }

    public ShareInfo2 setStatId(int statId) {
        this.statId = statId;
        return this;
    }

    public String getShareText() {
        return text;
    }

    public ShareInfo2 setText(String text) {
        this.text = text;
        return this;
    }

    /**
     * Writes the same text field as setText, so whichever of the two runs last decides what
     * getShareText returns.
     */
    public ShareInfo2 setContent(String content) {
        this.text = content;
        return this;
    }

    public String getTimelineTitle() {
        return timelineTitle;
    }

    public void setTimelineTitle(String timelineTitle) {
        this.timelineTitle = timelineTitle;
    }

    public Bitmap getIcon() {
        return icon;
    }

    public ShareInfo2 setIcon(Bitmap icon) {
        this.icon = icon;
        return this;
    }

    public Bitmap getShareBitmap() {
        return shareBitmap;
    }

    public void setShareBitmap(Bitmap shareBitmap) {
        this.shareBitmap = shareBitmap;
    }

    public boolean isSilentMode() {
        return silentMode;
    }

    public void setSilentMode(boolean silentMode) {
        this.silentMode = silentMode;
    }

    /**
     * Stores into flags; returns void, so a builder chain has to end here.
     */
    public void setShareFlags(int flags) {
        this.flags = flags;
    }

    public void setPlayerName(String playerName) {
        this.playerName = playerName;
    }

    public void setPlayerTitle(String playerTitle) {
        this.playerTitle = playerTitle;
    }

    public String getUrl() {
        return url;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public Bitmap getThumbnail() {
        return thumbnail;
    }

    public int getShareType() {
        return shareType;
    }

    public String getExtra() {
        return extra;
    }

    public PageController getPage() {
        return pageInfo;
    }

    /** A share needs something to send: a url, a link, a file or a text. */
    public boolean isValid() {
        // TextUtils.isEmpty treats null and "" alike, so a url of "" counts as absent; the result
        // is also true when only a bitmap is set, e.g. all strings null with a thumbnail gives
        // true.
        return !TextUtils.isEmpty(url) || !TextUtils.isEmpty(link) || !TextUtils.isEmpty(filePath)
                || !TextUtils.isEmpty(text) || thumbnail != null || shareBitmap != null;
    }

    /** No caller picks single URLs, so the whole share is always sent. */
    public String[] getSelectedUrls() {
        // Returns null rather than an empty array, so callers must check for null before reading
        // it.
        return null;
    }

    /** The url, else the link, else the file path; empty when there is none. */
    public String[] getAllUrls() {
        // Takes the first non-empty of url and link, else filePath as is: url "" and link "a"
        // gives {"a"}; filePath is then tested for emptiness once more.
        String u = !TextUtils.isEmpty(url) ? url : !TextUtils.isEmpty(link) ? link : filePath;
        // Returns a zero-length array rather than null when nothing is set, so callers can loop
        // over it without a null check.
        return TextUtils.isEmpty(u) ? new String[0] : new String[]{u};
    }
}

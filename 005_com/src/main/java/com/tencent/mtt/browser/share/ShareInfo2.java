package com.tencent.mtt.browser.share;

import MTT.LightReadInfo;

import android.graphics.Bitmap;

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

    private ArrayList<H5VideoTime> videoTimes = null;

    /**
     * 是否是正常关闭页面,默认为true.
     */
    private boolean autoClose = true;

    private boolean hasVideo = false;


    public ShareInfo2() {
    }

    public ShareInfo2(int shareType) {
        setShareType(shareType);
    }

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

    public String getDesc() {
        return desc;
    }

    public ShareInfo2 setDesc(String desc) {
        this.desc = desc;
        return this;
    }

    public void setKeyword(String keyword) {
        this.keyword = keyword;
    }

    public ShareInfo2 setData(byte[] data) {
        this.data = data;
        return this;
    }

    public void setOriginUrl(String url) {
        this.originUrl = url;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }
}

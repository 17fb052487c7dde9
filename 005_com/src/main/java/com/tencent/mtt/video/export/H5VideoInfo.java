/*
 * Holds one page video's play request as public fields and moves it through a Parcel.
 * writeToParcel writes the five strings, four ints, four booleans as 0 or 1 ints and the extra
 * Bundle, in that order. The Parcel constructor reads them back in the same order, so a new field
 * has to go at the same place in both or every later value is read wrong. Right after either
 * constructor, mExtraData is a Bundle and not null.
 */
package com.tencent.mtt.video.export;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * A video of a web page as it is handed to the player: where it plays from and how. Parcelable,
 * so it also crosses to the web-core service process.
 */
public class H5VideoInfo implements Parcelable
{
    public String mVideoUrl;
    public String mWebUrl;
    public String mWebTitle;
    public String mMimeType;
    public String mUA;
    /** Start position in milliseconds. */
    public int mPostion;
    /** 100 inline, 101 lite window, 102 full screen, ... */
    public int mScreenMode;
    public int mFromWhere;
    public int mVideoId;
    public boolean mHasClicked;
    public boolean mAutoPlayVideo;
    public boolean mIsForceSniff;
    public boolean mPrivateBrowsingEnabled;
    public Bundle mExtraData = new Bundle();

    public H5VideoInfo()
    {
    }

    protected H5VideoInfo(Parcel in)
    {
        mVideoUrl = in.readString();
        mWebUrl = in.readString();
        mWebTitle = in.readString();
        mMimeType = in.readString();
        mUA = in.readString();
        mPostion = in.readInt();
        mScreenMode = in.readInt();
        mFromWhere = in.readInt();
        mVideoId = in.readInt();
        // Any non-zero int reads as true; writeToParcel only writes 1 or 0.
        mHasClicked = in.readInt() != 0;
        mAutoPlayVideo = in.readInt() != 0;
        mIsForceSniff = in.readInt() != 0;
        mPrivateBrowsingEnabled = in.readInt() != 0;
        // Passing this class's loader lets the Bundle's values be unmarshalled with it instead of
        // the default loader.
        mExtraData = in.readBundle(H5VideoInfo.class.getClassLoader());
        // readBundle gives null when a null Bundle was written, which happens when mExtraData was
        // set to null before writing; this puts back an empty one.
        if (mExtraData == null) {
            mExtraData = new Bundle();
        }
    }

    public void writeToParcel(Parcel dest, int flags)
    {
        dest.writeString(mVideoUrl);
        dest.writeString(mWebUrl);
        dest.writeString(mWebTitle);
        dest.writeString(mMimeType);
        dest.writeString(mUA);
        dest.writeInt(mPostion);
        dest.writeInt(mScreenMode);
        dest.writeInt(mFromWhere);
        dest.writeInt(mVideoId);
        dest.writeInt(mHasClicked ? 1 : 0);
        dest.writeInt(mAutoPlayVideo ? 1 : 0);
        dest.writeInt(mIsForceSniff ? 1 : 0);
        dest.writeInt(mPrivateBrowsingEnabled ? 1 : 0);
        dest.writeBundle(mExtraData);
    }

    public int describeContents()
    {
        return 0;
    }

    /**
     * Android finds CREATOR by this name when it rebuilds the object from a Parcel;
     * createFromParcel hands the work to the Parcel constructor.
     */
    public static final Parcelable.Creator<H5VideoInfo> CREATOR = new Parcelable.Creator<H5VideoInfo>() {
        public H5VideoInfo createFromParcel(Parcel in) {
            return new H5VideoInfo(in);
        }

        public H5VideoInfo[] newArray(int size) {
            return new H5VideoInfo[size];
        }
    };
}

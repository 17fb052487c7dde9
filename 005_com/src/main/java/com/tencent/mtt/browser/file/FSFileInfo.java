/*
 * Holds the description of one file or folder (path, name, size, type, timestamps, flags) in
 * public fields and carries it across components through Android's Parcel. writeToParcel and
 * readFromParcel must use the same field order, because values are read back by position. extras
 * is not written, so it is null after a round trip. Equality is decided by the directory flag, the
 * path and the modification time, with an extra check on lastReadTime when both extras are
 * Bundles.
 */
package com.tencent.mtt.browser.file;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import com.tencent.common.utils.StringUtils;

/**
 * 文件系统中文件（文件夹）信息的结构
 */
public class FSFileInfo implements Parcelable
{

	public FSFileInfo()
	{
	}

	/**
	 * 文件（文件夹）名称
	 */
	public String fileName = null;

	/**
	 * 文件（文件夹）的路径
	 */
	public String filePath = null;

	/**
	 * 文件总大小
	 */
	public long fileSize = 0;

	/**
	 * 是否是文件夹的标志
	 */
	public boolean isDirectory = false;

	/**
	 * 文件类型
	 */
	public int fileType = -1;

	/**
	 * 文件最近修改时间
	 */
	public long modifiedTime = 0;

	/**
	 * 是否是隐藏文件
	 */
	public boolean isHidden = false;

	/**
	 * 文件MIME类型
	 */
	public String mimeType = null;

	/**
	 * 父目录路径
	 */
	public String parentPath = null;
	
	/**
	 * 文件版本号
	 */
	public String appVersion = null;
	
	/**
	 * 额外的文字信息
	 */
	public String extraText = null;
    
    /**
     * 附加数据，为Bundle时比较其中的lastReadTime
     */
    public Object extras = null;
	
	@Override
	public String toString()
	{
		return "fileName="+fileName;
	}
	
	@Override
	public boolean equals(Object o)
	{
		boolean bRet = false;
		if (o instanceof FSFileInfo)
		{
			FSFileInfo info = (FSFileInfo)o;
			
			// Two entries match only when the directory flag, path and modification time all
			// agree; name, size and type are ignored.
			bRet = isDirectory == info.isDirectory && 
			StringUtils.isStringEqual(info.filePath,filePath) &&
			info.modifiedTime == modifiedTime;
			
            // The lastReadTime check applies only when both sides carry a Bundle; if either extras
            // is null or not a Bundle, this term is true and the earlier result stands.
            bRet = bRet && ((extras != null && info.extras != null && extras instanceof Bundle && info.extras instanceof Bundle) ?
                            StringUtils.isStringEqual(((Bundle)extras).getString("lastReadTime"), ((Bundle)info.extras).getString("lastReadTime")) : true);
        }
		else
			bRet = super.equals(o);
        
		return bRet;
	}

	@Override
	public int hashCode()
	{
		// Built from the same three fields that equals compares; a null or empty path contributes
		// 0, so a fresh instance hashes to 0.
		int result = isDirectory ? 1 : 0;
		result = 31 * result + ((filePath == null || filePath.length() == 0) ? 0 : filePath.hashCode());
		// Folds the 64-bit time into 32 bits by XOR of its high and low halves.
		result = 31 * result + (int) (modifiedTime ^ (modifiedTime >>> 32));
		return result;
	}
	
	@Override
	public int describeContents()
	{
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags)
	{
		// This order is the wire format and readFromParcel reads the same sequence, so any added
		// field must be appended in both places.
		dest.writeString(fileName);
		dest.writeString(filePath);
		dest.writeLong(fileSize);
		dest.writeInt(isDirectory ? 1:0);
		dest.writeInt(fileType);
		dest.writeLong(modifiedTime);
		dest.writeInt(isHidden ? 1:0);
		dest.writeString(mimeType);
		dest.writeString(parentPath);
		dest.writeString(appVersion);
		dest.writeString(extraText);
	}
	
    public static final Parcelable.Creator<FSFileInfo>  CREATOR = new Parcelable.Creator<FSFileInfo>() {
		@Override
		public FSFileInfo[] newArray(int size)
		{
			return new FSFileInfo[size];
		}

		@Override
		public FSFileInfo createFromParcel(Parcel source)
		{
			return readFromParcel(source);
		}
		
		public FSFileInfo readFromParcel(Parcel parcel)
		{
			FSFileInfo info = new FSFileInfo();
			info.fileName  = parcel.readString();
			info.filePath = parcel.readString();
			info.fileSize = parcel.readLong();
			// Booleans travel as ints: 1 means true and any other value means false.
			info.isDirectory = parcel.readInt() == 1? true:false;
			info.fileType = parcel.readInt();
			info.modifiedTime  = parcel.readLong();
			info.isHidden = parcel.readInt() == 1? true:false;
			info.mimeType = parcel.readString();
			info.parentPath = parcel.readString();
			info.appVersion = parcel.readString();
			info.extraText = parcel.readString();
			return info;
		}	
	};


}

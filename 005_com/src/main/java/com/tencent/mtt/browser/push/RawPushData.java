/*
 * Holds one raw push message so it can be sent across Android process boundaries as a Parcelable,
 * or stored through Java serialization. The Parcel constructor and writeToParcel must read and
 * write the fields in exactly the same order and with the same types. A field added to one without
 * the same position in the other shifts every value read after it.
 */
package com.tencent.mtt.browser.push;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

public class RawPushData implements Parcelable, Serializable
{
	public int pushType;
	public int pushSubType;
	public int pushSeq;
	
	public byte[] payload;
	  
	public String content;
	
	public long timestamp;
	
	public long expireTime;
	
	public byte mode;
    /**
     * The default of 7 applies to instances built with the no-argument constructor; the Parcel
     * constructor overwrites it with the value that was written.
     */
    public byte level = 7;
	
	public byte flagsA;
	public byte flagsB;

	public RawPushData()
	{
		mode = (byte) 0;
		// An expireTime of -1 is the default set for a newly built message.
		expireTime = -1;
		content = "";
	}

	public RawPushData(Parcel parcel)
	{
    	pushType = parcel.readInt();
    	pushSubType = parcel.readInt();
    	pushSeq = parcel.readInt();
    	// createByteArray pairs with writeByteArray, so a null payload written out comes back as
    	// null.
    	payload = parcel.createByteArray();
    	content = parcel.readString();
    	timestamp = parcel.readLong();
    	expireTime = parcel.readLong();
    	mode = parcel.readByte();
    	flagsA = parcel.readByte();
    	flagsB = parcel.readByte();
        level = parcel.readByte();
	}

	@Override
	public int describeContents()
	{
		return 0;
	}

	@Override
	public void writeToParcel(Parcel parcel, int flags)
	{
		parcel.writeInt(pushType);

		parcel.writeInt(pushSubType);

		parcel.writeInt(pushSeq);

		parcel.writeByteArray(payload);

		parcel.writeString(content);

		parcel.writeLong(timestamp);

		parcel.writeLong(expireTime);
		parcel.writeByte(mode);
		
		parcel.writeByte(flagsA);
		parcel.writeByte(flagsB);
        parcel.writeByte(level);
	}

	public final static Parcelable.Creator<RawPushData> CREATOR = new Parcelable.Creator<RawPushData>()
	{
		@Override
		public RawPushData createFromParcel(Parcel in)
		{
			return new RawPushData(in);
		}

		@Override
		public RawPushData[] newArray(int size)
		{
			return new RawPushData[size];
		}

	};

}

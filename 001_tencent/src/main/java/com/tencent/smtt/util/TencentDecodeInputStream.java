/*
 * Reads a fixed-length body and restores its first bytes as they are read. The constructor picks
 * one mode. With shouldDecryptResponse, the first N bytes are XORed with the PostEncryption byte
 * array, where N is that array's length. Otherwise, a handleType from 1001 to 1999 swaps the high
 * and low nibbles of the first handleType - 1000 bytes; any other handleType leaves bytes as read.
 * restorationNumber counts the bytes still to restore. restorationNumberBackup - restorationNumber
 * is how many have been consumed, so every read and skip keeps the two in step, and reset sets the
 * count back to full.
 */
package com.tencent.smtt.util;

import java.io.IOException;

import org.apache.http.impl.io.ContentLengthInputStream;
import org.apache.http.io.SessionInputBuffer;

public class TencentDecodeInputStream extends ContentLengthInputStream
{
	private int restorationType = 0; //需要复原的数据对应的类型
	private int restorationNumber = 0;  //需要复原的数据个数
	private int restorationNumberBackup = 0; //如果reset调用会用到此变量
	private boolean shouldDecryptResponse = false; //是否需要对数据解密
	private byte[] mDecryptBytes = null;  //解密数据

	public TencentDecodeInputStream(SessionInputBuffer in, long contentLen, int handleType, boolean shouldDecryptResponse, String version)  {
		super(in, contentLen);
		if (shouldDecryptResponse) {
			this.shouldDecryptResponse = shouldDecryptResponse;
			mDecryptBytes = PostEncryption.getInstance().getRSABytes();
			restorationNumber = restorationNumberBackup = mDecryptBytes.length;
		} else {
			// For example, handleType 1005 restores the first 5 bytes by nibble swap.
			if (handleType > 1000 && handleType < 2000) {
				restorationType = 1;
				restorationNumber = restorationNumberBackup = handleType - 1000;
			}
			else if (handleType < 3000 && handleType > 2000) {
				restorationType = 2;
			}
		}

		if (MttLog.isEnableLog()) {
			MttLog.d("PostEncrypt", "TencentDecodeInputStream init contentlen=" + contentLen + " handleType=" + handleType + " shouldDecryptResponse="+shouldDecryptResponse);
		}
	}

	@Override
	public int read(byte[] b, int off, int len) throws IOException  {
		int resultLen =  super.read(b, off, len);
		if (MttLog.isEnableLog() && (restorationNumber > 0)) {
			MttLog.d("PostEncrypt", "TencentDecodeInputStream read(byte[] b, int off, int len) resultLength="+ resultLen +
					" restorationType="+restorationType+" restorationNumber=" + restorationNumber+" shouldDecryptResponse="+shouldDecryptResponse);
		}
		// Handles at most the bytes still owed. For example, with a 16-byte key and reads of 10
		// then 10, the first read XORs key[0..9] and leaves 6, and the second sees jump 10 and
		// XORs only 6 bytes with key[10..15].
		if (shouldDecryptResponse && (restorationNumber > 0)) {
			int needToBeHandled =  resultLen;
			if (restorationNumber > needToBeHandled) {  //需要复原的数据数字比当前数组缓冲一次性读到的数据数据多，
				needToBeHandled = resultLen;  //如果每次都需要复原，那么需要处理的数据就是resultLen的长度
			}
			else { //不够offset的偏移，需要重新计算偏移
				needToBeHandled = restorationNumber;
			}
			// jump is the key index of the first byte in this chunk, so decoding continues where
			// the previous read stopped.
			int jump =  restorationNumberBackup - restorationNumber;
			for (int i = 0; i< needToBeHandled; i++) {
				b[off+i] = (byte)(b[off+i] ^ mDecryptBytes[jump + i]);
			}
			restorationNumber -= needToBeHandled;
		} else if ((restorationType == 1) && (restorationNumber > 0)) {
			int needToBeHandled =  resultLen;
			if (restorationNumber > needToBeHandled) {  //需要复原的数据数字比当前数组缓冲一次性读到的数据数据多，
				needToBeHandled = resultLen;  //如果每次都需要复原，那么需要处理的数据就是resultLen的长度
			}
			else { //不够offset的偏移，需要重新计算偏移
				needToBeHandled = restorationNumber;
			}
			restorationNumber -= needToBeHandled;
			for (int i = 0; i< needToBeHandled; i++) {
				// Swaps nibbles, for example 0x3A to 0xA3. The & 0xf after the shift drops the
				// sign bits a negative byte carries when widened to int.
				b[off+i] = (byte) ((((b[off+i] << 4) & 0xf0) | ((b[off+i] >> 4) & 0xf)));
			}
		}
		return resultLen;
	}

	@Override
	public int read(byte[] b) throws IOException  {
		// Calls the superclass's three-argument read rather than its one-argument form, so this
		// class's transform is not applied to the buffer twice.
		int resultLen =  super.read(b, 0, b.length);
		if (MttLog.isEnableLog() && (restorationNumber > 0)) {
			MttLog.d("PostEncrypt", "TencentDecodeInputStream read(byte[] b) resultLength="+ resultLen +
					" restorationType="+restorationType+" restorationNumber=" + restorationNumber+" shouldDecryptResponse="+shouldDecryptResponse);
		}
		if (shouldDecryptResponse && (restorationNumber > 0)) {
			int needToBeHandled =  resultLen;
			if (restorationNumber > needToBeHandled) {  //需要复原的数据数字比当前数组缓冲一次性读到的数据数据多，
				needToBeHandled = resultLen;  //如果每次都需要复原，那么需要处理的数据就是resultLen的长度
			}
			else { //不够offset的偏移，需要重新计算偏移
				needToBeHandled = restorationNumber;
			}
			int jump =  restorationNumberBackup - restorationNumber;
			for (int i = 0; i< needToBeHandled; i++) {
				b[i] = (byte)(b[i] ^ mDecryptBytes[jump + i]);
			}
			restorationNumber -= needToBeHandled;
		} else if ((restorationType == 1) && (restorationNumber > 0)) {
			int needToBeHandled =  resultLen;
			if (restorationNumber > needToBeHandled) {  //需要复原的数据数字比当前数组缓冲一次性读到的数据数据多，
				needToBeHandled = resultLen;  //如果每次都需要复原，那么需要处理的数据就是resultLen的长度
			}
			else { //不够offset的偏移，需要重新计算偏移
				needToBeHandled = restorationNumber;
			}
			restorationNumber -= needToBeHandled;
			for (int i = 0; i< needToBeHandled; i++) {
				b[i] = (byte) ((((b[i] << 4) & 0xf0) | ((b[i] >> 4) & 0xf)));
			}
		}
		return resultLen;
	}

	@Override
	public long skip(long n) throws IOException {
		if (MttLog.isEnableLog()) {
			MttLog.d("PostEncrypt", "TencentDecodeInputStream skip(long n) skip the bytes: " + n);
		}
		// Skipped bytes are never restored, but the count still drops by n so the next read uses
		// the right key offset or stops swapping at the right byte.
		if (shouldDecryptResponse && (restorationNumber > 0)) {
			restorationNumber -= n;
		}
		else if ((restorationType== 1) && (restorationNumber> 0)) {
			restorationNumber -= n;
		}
		return super.skip(n);
	}

	@Override
	public int read() throws IOException {
		int result = super.read();
		if (MttLog.isEnableLog() && (restorationNumber > 0)) {
			MttLog.d("PostEncrypt", "TencentDecodeInputStream read() result="+result +
					" restorationType="+restorationType+" restorationNumber=" + restorationNumber+" shouldDecryptResponse="+shouldDecryptResponse);
		}
		// End of stream is returned before any transform, so -1 is never XORed and no count is
		// spent.
		if (result == -1) { //流结束，不做复原
			return result;
		}
		if (shouldDecryptResponse && (restorationNumber > 0)) {
			int jump =  restorationNumberBackup - restorationNumber;
			// The int read is 0 to 255; XORing and masking with 0xff keeps it in that range,
			// leaving -1 for end of stream only.
			result = (byte)(result ^ mDecryptBytes[jump]) & 0xff;
			restorationNumber--;
		}
		else if ((restorationType== 1) && (restorationNumber> 0)) {
			restorationNumber--;
			result = (((result << 4) & 0xf0) | ((result >> 4) & 0xf));
		}
		return result;
	}

	@Override
	public synchronized void reset() throws IOException
	{
		super.reset();
		// Rewinds the count with the underlying stream, so re-read bytes are restored again from
		// key index 0.
		restorationNumber = restorationNumberBackup;
		if (MttLog.isEnableLog()) {
			MttLog.d("PostEncrypt", "TencentDecodeInputStream reset() restore the restorationNumber=" + restorationNumberBackup);
		}
	}

	
}

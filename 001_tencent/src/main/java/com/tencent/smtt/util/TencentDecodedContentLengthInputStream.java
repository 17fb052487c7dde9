/*
 * Reads a fixed-length body and XORs its first N bytes, in order, with the byte array from
 * PostEncryption, where N is that array's length. Bytes beyond the first N pass through unchanged.
 * restorationNumber counts the bytes still to decode, and restorationNumberBackup -
 * restorationNumber gives the key index for the next decoded byte. Each read path and skip moves
 * that count forward, so single-byte reads, array reads and skips may be mixed.
 */
package com.tencent.smtt.util;

import java.io.IOException;

import org.apache.http.impl.io.ContentLengthInputStream;
import org.apache.http.io.SessionInputBuffer;

public class TencentDecodedContentLengthInputStream extends ContentLengthInputStream
{
	private byte[] mDecryptBytes = null;
	private int restorationNumber = 0;
	private int restorationNumberBackup = 0;

	public TencentDecodedContentLengthInputStream(SessionInputBuffer in, long contentLength, String version)
	{
		super(in, contentLength);
		mDecryptBytes = PostEncryption.getInstance().getRSABytes();
		// Both counters start at the key length, so the first byte read uses key index 0.
		restorationNumber = restorationNumberBackup = mDecryptBytes.length;
		if (MttLog.isEnableLog()) {
			MttLog.d("PostEncrypt", "TencentDecodedContentLengthInputStream init");
		}
	}

	@Override
	public void close() throws IOException
	{
		super.close();
	}

	@Override
	public int read() throws IOException
	{
		int result = super.read();
		if (MttLog.isEnableLog() && (restorationNumber > 0)) {
			MttLog.d("PostEncrypt", "TencentDecodedContentLengthInputStream read() result="+result+" restorationNumber=" + restorationNumber);
		}
		// The end-of-stream -1 goes back untouched and uses no key byte.
		if (result == -1) { //流结束，不做解密
			return result;
		}
		if (restorationNumber > 0) {
			int jump =  restorationNumberBackup - restorationNumber;
			// Masking with 0xff after the XOR keeps the value in 0 to 255, as InputStream.read
			// requires.
			result = (byte)(result ^ mDecryptBytes[jump]) & 0xff;
			restorationNumber -= 1;
		}
		return result;
	}

	@Override
	public int read(byte[] b, int off, int len) throws IOException
	{
		int resultLeng =  super.read(b, off, len);
		if (MttLog.isEnableLog() && (restorationNumber > 0)) {
			MttLog.d("PostEncrypt", "TencentDecodedContentLengthInputStream read(byte[] b, int off, int len) resultLength="+ resultLeng + " restorationNumber=" + restorationNumber);
		}
		// Decodes min(resultLeng, restorationNumber) bytes. For example, 4 key bytes left and a
		// 10-byte read decode only the first 4, leaving the rest as read.
		if (restorationNumber > 0) {
			int needToBeHandled =  resultLeng;
			if (restorationNumber > needToBeHandled) {  //需要复原的数据数字比当前数组缓冲一次性读到的数据数据多，
				needToBeHandled = resultLeng;  //如果每次都需要复原，那么需要处理的数据就是resultLen的长度
			}
			else { //不够offset的偏移，需要重新计算偏移
				needToBeHandled = restorationNumber;
			}
			int jump =  restorationNumberBackup - restorationNumber;
			for (int i = 0; i< needToBeHandled; i++) {
				b[off+i] = (byte)(b[off+i] ^ mDecryptBytes[jump + i]);
			}
			restorationNumber -= needToBeHandled;
		}
		return resultLeng;
	}

	@Override
	public int read(byte[] b) throws IOException
	{
		// Goes straight to the superclass's three-argument read so this class's override does not
		// XOR the same bytes again.
		int resultLeng =  super.read(b, 0, b.length);
		if (MttLog.isEnableLog() && (restorationNumber > 0)) {
			MttLog.d("PostEncrypt", "TencentDecodedContentLengthInputStream read(byte[] b) resultLength="+resultLeng+" restorationNumber=" + restorationNumber);
		}
		if (restorationNumber > 0) {
			int needToBeHandled =  resultLeng;
			if (restorationNumber > needToBeHandled) {  //需要复原的数据数字比当前数组缓冲一次性读到的数据数据多，
				needToBeHandled = resultLeng;  //如果每次都需要复原，那么需要处理的数据就是resultLen的长度
			}
			else { //不够offset的偏移，需要重新计算偏移
				needToBeHandled = restorationNumber;
			}
			int jump =  restorationNumberBackup - restorationNumber;
			for (int i = 0; i< needToBeHandled; i++) {
				b[i] = (byte)(b[i] ^ mDecryptBytes[jump + i]);
			}
			restorationNumber -= needToBeHandled;
		}
		return resultLeng;
	}

	@Override
	public long skip(long n) throws IOException
	{
		if (MttLog.isEnableLog()) {
			MttLog.d("PostEncrypt", "TencentDecodedContentLengthInputStream skip(long n) skip the bytes: " + n);
		}
		if (restorationNumber > 0) {
			// Skipping consumes key positions without decoding, so the next read's jump still
			// matches its place in the body.
			restorationNumber -= n;
		}
		return super.skip(n);
	}
}

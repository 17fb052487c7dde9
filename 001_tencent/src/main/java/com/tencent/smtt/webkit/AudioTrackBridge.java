/*
 * Plays PCM audio by pulling samples from a native callback on a background thread and writing
 * them to a streaming AudioTrack. The constructor builds a stereo track sized to the device's
 * minimum buffer. trackStart launches an AudioPlayThread, trackPause pauses the track, and
 * trackStop clears mStarted so that the thread leaves its loop and releases the track. The shared
 * lock guards the native fill and state changes. The mPlayThread identity check stops an old
 * thread from feeding or releasing a track once a newer thread has replaced it.
 */
package com.tencent.smtt.webkit;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;

import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

/**
 * 支持格式PCM16/PCM8  采样率取决于设备.  /采样精度16比特或者8比特/ Little-endian order
 *
 */
public class AudioTrackBridge {
	class AudioPlayThread extends Thread {
		@Override
		public void run(){
			mAudioTrack.play();
			while(mStarted && mPlayThread == this) {
				try {
					// The lock is held only while the native code fills mBuffer and is dropped
					// before the write, which can block, so trackPause and trackStop can take the
					// lock meanwhile.
					lock.lock();
					if(mStarted && mPlayThread == this) {
						int size = nativeFeedSoundData(mCallBack,mBuffer,mBuffer.length,mChannelCount,mFormat,mUser);
						lock.unlock();
						mAudioTrack.write(mBuffer, 0, size);
					} else {
						lock.unlock();
						break;
					}
				} catch(Exception e) {
					e.printStackTrace();
					break;
				} 
			} 
			lock.lock();
			// Only the current thread releases the track; a thread replaced by a newer trackStart
			// leaves it for that newer thread.
			if(mPlayThread == this)
				mAudioTrack.release();
			lock.unlock();
		} 
	}
	private AudioTrack mAudioTrack = null;
	private int mCallBack = 0;
	boolean mThreadExitFlag = false;
	//mStarted=true after calling trackStart();
	//mStarted=false after calling trackStop()
	boolean mStarted = false;
	AudioPlayThread mPlayThread = null;
	
	
	private native int nativeFeedSoundData(int callbackProc,byte[] buffer,int bufferLength,int channels,int byteFormat,int user);
	//after call trackStop
	//thread will be close
	byte[] mBuffer = null;
	int mUser = 0;
	int mFormat = 0;
	int mChannelCount = 0;
	Lock lock = null;
	int mLatencyUs = 0;
	int mSampleRate = 0;
	/**
	 * If the format is unsupported, the buffer size is not positive, or the track fails to
	 * initialize, lock stays null, so trackStart, trackPause and trackStop do nothing.
	 */
	AudioTrackBridge(int sample_rate, int PcmByteFormat, int channels,int callbackProc,int user) {
		// PcmByteFormat: 1 = PCM16, 2 = PCM8
		if(PcmByteFormat != 1 && PcmByteFormat != 2 ) {
			//The mAudioTrack is Null now!
			return;
		}
		int format = (PcmByteFormat == 1) ? AudioFormat.ENCODING_PCM_16BIT : AudioFormat.ENCODING_PCM_8BIT;
		// The buffer is always sized for stereo output; channels is passed only to the native
		// callback.
		int buff_size = AudioTrack.getMinBufferSize(sample_rate, AudioFormat.CHANNEL_OUT_STEREO, format);
		if(buff_size <= 0){
			return;
		}
		mBuffer = new byte[buff_size];
		mAudioTrack = new AudioTrack(AudioManager.STREAM_MUSIC, sample_rate, AudioFormat.CHANNEL_OUT_STEREO,
				format, buff_size, AudioTrack.MODE_STREAM);
		if(mAudioTrack.getState() == AudioTrack.STATE_INITIALIZED) {
			mUser = user;
			mFormat = PcmByteFormat;
			mChannelCount = channels;
			mCallBack = callbackProc;
			mSampleRate = sample_rate;
			lock = new ReentrantLock();
			// output is always stereo
			int outChannels = 2;
			// Example: buff_size 4096 at 44100 Hz PCM16 gives 4096*1000/(44100*2*2) = 23 with
			// integer division, so mLatencyUs becomes 46.
			int latencyMs = buff_size * 1000 / (sample_rate * outChannels * ((mFormat == 1) ? 2 : 1));
			mLatencyUs = latencyMs *2 ; 
		}
	}
	void trackStart() {
		if(mAudioTrack == null || lock == null) {
			return;
		}
		// When already started, only a paused track is resumed and no second thread is made.
		if(mStarted) {//Restart
			if(mAudioTrack.getPlayState() == AudioTrack.PLAYSTATE_PAUSED)
				mAudioTrack.play();
		}
		if(!mStarted) {
			AudioPlayThread mThread = new AudioPlayThread();
			lock.lock();
			// The last play thread released the track when it stopped: a new start makes it again.
			if(mAudioTrack.getState() != AudioTrack.STATE_INITIALIZED)
				mAudioTrack = new AudioTrack(AudioManager.STREAM_MUSIC, mSampleRate, AudioFormat.CHANNEL_OUT_STEREO,
						(mFormat == 1) ? AudioFormat.ENCODING_PCM_16BIT : AudioFormat.ENCODING_PCM_8BIT, mBuffer.length, AudioTrack.MODE_STREAM);
			// If the rebuilt track fails to initialize, mStarted stays false and the thread is
			// never started.
			mStarted = mAudioTrack.getState() == AudioTrack.STATE_INITIALIZED;
			mPlayThread = mThread;
			lock.unlock();
			if(mStarted)
				mThread.start();
		} 
	}
	void trackPause() {
		if(lock == null) {
			return;
		}
		lock.lock();
		if(mAudioTrack.getState() == AudioTrack.STATE_INITIALIZED)
			mAudioTrack.pause();
		lock.unlock();
	}
	void trackStop() {
		if(lock == null) {
			return;
		}
		lock.lock();
		// Only the flag is cleared; the play thread sees it at its next check, exits, and releases
		// the track.
		mStarted = false;
		lock.unlock();
	}
	boolean trackIsStopped() {
		if(mAudioTrack == null) {
			return true;
		}
		return mAudioTrack.getPlayState() == AudioTrack.PLAYSTATE_STOPPED;
	}
	int trackLatency() {
		return mLatencyUs;
	}
}

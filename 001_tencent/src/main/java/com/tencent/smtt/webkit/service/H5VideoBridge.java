/*
 * Relays an IX5VideoPlayer's calls to a video player service in another component over Binder, and
 * relays that service's callbacks back. Construction starts and binds the service at once. The
 * connection callback stores the remote interface and, on the main thread, replays any play
 * request that came in before binding and registers the callback stub. Each forwarding method
 * first tries to rebind if the service dropped, then calls the remote or returns a default when
 * unbound or when the call fails. H5VideoProxyCallBack receives the service's calls and routes
 * them back into this bridge, or to the weakly held SDK player for exit.
 */
package com.tencent.smtt.webkit.service;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.net.Uri;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteException;
import android.util.Log;
import android.view.View;

import com.tencent.mtt.video.export.H5VideoInfo;
import com.tencent.mtt.video.export.IX5VideoPlayer;
import com.tencent.smtt.service.IH5VideoPlayerBridge;
import com.tencent.smtt.service.IH5VideoProxyCallBack;
import com.tencent.smtt.webkit.ContextHolder;

import java.lang.ref.WeakReference;

public class H5VideoBridge implements IX5VideoPlayer
{
  private static final String TAG = "H5VideoBridge";
  private static final String ACTION = "com.tencent.smtt.export.wonderplayer.ACTION_DEFAULT";
  /**
   * Null until onServiceConnected, and reset by onServiceDisconnected and unbindService; every
   * forwarding method checks it before calling.
   */
  private IH5VideoPlayerBridge mH5VideoPlayerRemote = null;
  /**
   * Holds the info from a play call made before binding; the connection runnable consumes it, and
   * a disconnect discards it.
   */
  H5VideoInfo mPendingPlayVideoInfo = null;
  H5VideoProxyCallBack mServiceVideoProxy = null;
  /**
   * Gates rebinding together with a null remote: set false once a bind attempt gets past
   * startService and bindService, and true again on disconnect.
   */
  private  boolean mAbnormalUnbindServices = true;
  private H5VideoBridgeConnection mH5VideoBridgeConnection = null;
  private H5VideoInfo mVideoInfo;
  private boolean mReqExitPlayPending = false;
  /**
   * Weak, so the bridge does not keep the SDK player alive; only the exit callback reads it and
   * skips the call once it is cleared.
   */
  WeakReference<IX5VideoPlayer> mSdkVideoPlayer = null;
  /**
   * Bound to the main looper, so both posted runnables run on the main thread.
   */
  Handler mHandler = new Handler(Looper.getMainLooper());

  public H5VideoBridge(IX5VideoPlayer sdkVideoPlayer, H5VideoInfo info)
  {
    this.mSdkVideoPlayer = new WeakReference<>(sdkVideoPlayer);
    this.mServiceVideoProxy = new H5VideoProxyCallBack();
    // Binding is asynchronous, so the remote is usually still null right after construction; play
    // buffers its info for that case.
    startH5VideoService();
  }

  private void startH5VideoServiceIfNeeded()
  {
    // After onServiceDisconnected the remote is null and the flag true, so the service is bound
    // again. After unmountProxy the remote is null but the flag stays false, so nothing rebinds.
    if ((this.mH5VideoPlayerRemote == null) && (this.mAbnormalUnbindServices))
      startH5VideoService();
  }

  private void startH5VideoService()
  {
    if (this.mH5VideoPlayerRemote == null)
    {
      try
      {
        Intent intent = new Intent("com.tencent.smtt.export.wonderplayer.ACTION_DEFAULT");
        // The data differs per bridge instance (package name plus this object's hashCode), so
        // intents from two bridges do not compare equal under Intent.filterEquals.
        Uri uri = Uri.parse("x5sdkvideo://" + ContextHolder.getInstance().getApplicationContext().getPackageName() + "/" + hashCode());
        intent.setData(uri);
        // A started service keeps running independently of this binding until it is stopped.
        ContextHolder.getInstance().getApplicationContext().startService(intent);
        this.mH5VideoBridgeConnection = new H5VideoBridgeConnection();
        // Flag 1 is Context.BIND_AUTO_CREATE.
        ContextHolder.getInstance().getApplicationContext().bindService(intent, this.mH5VideoBridgeConnection, 1);
        // Reached only if startService and bindService both return without a SecurityException;
        // otherwise the flag keeps its earlier value.
        this.mAbnormalUnbindServices = false;
      }
      catch (SecurityException e)
      {
        // The remote stays null, so forwarding methods return their defaults.
        e.printStackTrace();
      }
    }
  }

  public H5VideoBridge(Context context)
  {
    startH5VideoService();
  }

  @Override
  public void active()
  {
    // Same pattern in each forwarding method: try to rebind, call the remote only if it is bound,
    // and log a RemoteException without passing it to the caller.
    startH5VideoServiceIfNeeded();
    if (this.mH5VideoPlayerRemote != null)
    {
      try
      {
        this.mH5VideoPlayerRemote.active();
      }
      catch (RemoteException e)
      {
        e.printStackTrace();
      }
    }
  }

  @Override
  public void deactive()
  {
    startH5VideoServiceIfNeeded();
    if (this.mH5VideoPlayerRemote != null)
    {
      try
      {
        this.mH5VideoPlayerRemote.deactive();
      }
      catch (RemoteException e)
      {
        e.printStackTrace();
      }
    }
  }

  public View getVideoView()
  {
    return null;
  }

  public String getPlayerId()
  {
    return null;
  }

  @Override
  public boolean handlePluginTag(String url, String mimeType, boolean isClick, String outHTML)
  {
    startH5VideoServiceIfNeeded();
    if (this.mH5VideoPlayerRemote != null)
    {
      try
      {
        return this.mH5VideoPlayerRemote.handlePluginTag(url, mimeType, isClick, outHTML);
      }
      catch (RemoteException e)
      {
        e.printStackTrace();
      }
    }
    // False both when unbound and when the remote call failed.
    return false;
  }

  @Override
  public void switchScreen(int screenMode)
  {
    startH5VideoServiceIfNeeded();
    if (this.mH5VideoPlayerRemote != null)
    {
      try
      {
        // switchScreen is forwarded as the remote's reqSwitchScreen.
        this.mH5VideoPlayerRemote.reqSwitchScreen(screenMode);
      }
      catch (RemoteException e)
      {
        e.printStackTrace();
      }
    }
  }

  @Override
  public boolean isVideoPlaying()
  {
    startH5VideoServiceIfNeeded();
    if (this.mH5VideoPlayerRemote != null)
    {
      try
      {
        return this.mH5VideoPlayerRemote.isVideoPlaying();
      }
      catch (RemoteException e)
      {
        e.printStackTrace();
      }
    }
    return false;
  }

  public void fillVideoInfo(H5VideoInfo info)
  {
  }

  @Override
  public void onAppExit()
  {
  }

  @Override
  public void seek(int position)
  {
    startH5VideoServiceIfNeeded();
    if (this.mH5VideoPlayerRemote != null)
    {
      try
      {
        this.mH5VideoPlayerRemote.seek(position);
      }
      catch (RemoteException e)
      {
        e.printStackTrace();
      }
    }
  }

  @Override
  public void pause(int actionFrom)
  {
    startH5VideoServiceIfNeeded();
    if (this.mH5VideoPlayerRemote != null)
    {
      try
      {
        this.mH5VideoPlayerRemote.pause(actionFrom);
      }
      catch (RemoteException e)
      {
        e.printStackTrace();
      }
    }
  }

  @Override
  public int getScreenMode()
  {
    startH5VideoServiceIfNeeded();
    if (this.mH5VideoPlayerRemote != null)
    {
      try
      {
        return this.mH5VideoPlayerRemote.getScreenMode();
      }
      catch (RemoteException e)
      {
        e.printStackTrace();
      }
    }
    // Default returned when unbound or when the remote call fails.
    return 100;
  }

  @Override
  public void play(H5VideoInfo info, int actionFrom)
  {
    // Also stops dispatchPlay from going further when no info has been stored yet.
    if (info == null)
      return;
    startH5VideoServiceIfNeeded();
    if (this.mH5VideoPlayerRemote != null)
    {
      try
      {
        // Registers the callback stub and remembers the info, so a later dispatchPlay from the
        // service can replay it.
        this.mH5VideoPlayerRemote.setCallBack(this.mServiceVideoProxy, 0);
        this.mVideoInfo = info;
      }
      catch (RemoteException e)
      {
        e.printStackTrace();
      }
    }
    else
    {
      // Not bound yet: played once the service connects
      this.mPendingPlayVideoInfo = info;
    }
  }

  @Override
  public void preload(String url, int position, boolean privateBrowsingEnabled)
  {
  }

  public boolean renderRelease()
  {
    startH5VideoServiceIfNeeded();
    if (this.mH5VideoPlayerRemote != null)
    {
      try
      {
        return this.mH5VideoPlayerRemote.renderRelease();
      }
      catch (RemoteException e)
      {
        e.printStackTrace();
      }
    }
    return false;
  }

  public int getCurrentPosition()
  {
    return 0;
  }

  @Override
  public void onCustomViewHidden()
  {
  }

  public String getVideoUrl()
  {
    return "";
  }

  @Override
  public void doExitPlay(boolean release)
  {
  }

  protected void unbindService()
  {
    // Uses the connection from the last bind. mAbnormalUnbindServices is left unchanged, so later
    // calls do not bind again.
    ContextHolder.getInstance().getApplicationContext().unbindService(this.mH5VideoBridgeConnection);
    this.mH5VideoPlayerRemote = null;
    this.mH5VideoBridgeConnection = null;
  }

  @Override
  public void unmountProxy()
  {
    // Returns without doing anything when not bound.
    if (this.mH5VideoPlayerRemote == null)
      return;
    try
    {
      // The service is told first. If that throws RemoteException, unbindService is skipped and
      // the binding stays.
      this.mH5VideoPlayerRemote.unmountProxy();
      unbindService();
      return;
    }
    catch (RemoteException e)
    {
      e.printStackTrace();
      return;
    }
    catch (NullPointerException ex)
    {
      ex.printStackTrace();
    }
  }

  class H5VideoBridgeConnection
    implements ServiceConnection
  {
    H5VideoBridgeConnection()
    {
    }

    @Override
    public void onServiceConnected(ComponentName componentName, IBinder binder)
    {
      Log.d("sdkvideo", "client onServiceConnected binder: " + binder);
      Log.d("sdkvideo", "client onServiceConnected proxy: " + H5VideoBridge.this);
      // ServiceConnection callbacks arrive on the main thread; the remote is set here so the
      // posted work below sees it.
      H5VideoBridge.this.mH5VideoPlayerRemote = IH5VideoPlayerBridge.Stub.asInterface(binder);
      H5VideoBridge.this.mHandler.post(new Runnable()
      {
        @Override
        public void run()
        {
          if (H5VideoBridge.this.mH5VideoPlayerRemote != null)
          {
            // Replays the buffered play with actionFrom 3. Because the remote is now set, play
            // registers the callback and stores the info instead of buffering again.
            if (H5VideoBridge.this.mPendingPlayVideoInfo != null)
            {
              H5VideoBridge.this.play(H5VideoBridge.this.mPendingPlayVideoInfo, 3);
              H5VideoBridge.this.mPendingPlayVideoInfo = null;
            }
            try
            {
              // Runs whether or not a play was pending; a failure here is ignored.
              H5VideoBridge.this.mH5VideoPlayerRemote.setCallBack(H5VideoBridge.this.mServiceVideoProxy, 0);
              return;
            }
            catch (RemoteException e)
            {
            }
          }
        }
      });
    }

    @Override
    public void onServiceDisconnected(ComponentName componentName)
    {
      // Clears all connection state and sets the rebind flag, so the next forwarded call starts
      // and binds the service again.
      H5VideoBridge.this.mPendingPlayVideoInfo = null;
      H5VideoBridge.this.mH5VideoPlayerRemote = null;
      H5VideoBridge.this.mAbnormalUnbindServices = true;
      H5VideoBridge.this.mReqExitPlayPending = false;
    }
  }

  /**
   * Binder stub handed to the service. Its methods are called from another process on Binder
   * threads, and most route straight back into the bridge, which may call the remote again.
   */
  class H5VideoProxyCallBack extends IH5VideoProxyCallBack.Stub
  {
    H5VideoProxyCallBack()
    {
    }

    @Override
    public void dispatchPause(int actionFrom)
      throws RemoteException
    {
      // A pause from the service is sent back to it through the bridge's own pause.
      H5VideoBridge.this.pause(actionFrom);
    }

    @Override
    public void dispatchPlay(int actionFrom)
      throws RemoteException
    {
      // Replays the info stored by the last successful play; if none was stored, play returns at
      // once.
      H5VideoBridge.this.play(H5VideoBridge.this.mVideoInfo, actionFrom);
    }

    @Override
    public void dispatchSeek(int pos, int duration)
      throws RemoteException
    {
      // Only the position is forwarded; duration is dropped.
      H5VideoBridge.this.seek(pos);
    }

    @Override
    public void doExitPlay(boolean release)
      throws RemoteException
    {
      // Moved to the main thread. The SDK player is always told doExitPlay(false), whatever
      // release holds.
      H5VideoBridge.this.mHandler.post(new Runnable()
      {
        @Override
        public void run()
        {
          IX5VideoPlayer player = H5VideoBridge.this.mSdkVideoPlayer.get();
          if (player != null)
            player.doExitPlay(false);
        }
      });
    }

    @Override
    public boolean canPagePlay()
      throws RemoteException
    {
      // Fixed answers from here on, except isVideoPlaying and getScreenMode, which query the
      // service back through the bridge.
      return false;
    }

    @Override
    public boolean isRenderRelease()
      throws RemoteException
    {
      return false;
    }

    @Override
    public String getSniffVideoRefer()
      throws RemoteException
    {
      return null;
    }

    @Override
    public int getSniffVideoID()
      throws RemoteException
    {
      return 0;
    }

    @Override
    public boolean isInPrefetchPage()
      throws RemoteException
    {
      return false;
    }

    @Override
    public boolean isActive()
      throws RemoteException
    {
      return false;
    }

    @Override
    public boolean isVideoPlaying()
      throws RemoteException
    {
      // Round trip: the service asks the bridge, which asks the service, and gets false when
      // unbound.
      return H5VideoBridge.this.isVideoPlaying();
    }

    @Override
    public int getScreenMode()
      throws RemoteException
    {
      return H5VideoBridge.this.getScreenMode();
    }

    @Override
    public void setScreenMode(int screenMode)
      throws RemoteException
    {
    }

    @Override
    public int getProxyType()
      throws RemoteException
    {
      return 0;
    }

    @Override
    public void onPrepared(int duration, int width, int height)
      throws RemoteException
    {
    }

    @Override
    public void onSeekComplete(int pos)
      throws RemoteException
    {
    }

    @Override
    public void onPaused()
      throws RemoteException
    {
    }

    @Override
    public void onPlayed()
      throws RemoteException
    {
    }

    @Override
    public void onError()
      throws RemoteException
    {
    }

    @Override
    public void onTimeUpdated(int pos)
      throws RemoteException
    {
    }

    @Override
    public void onCompletion()
      throws RemoteException
    {
    }

    @Override
    public void onDestroy()
      throws RemoteException
    {
    }
  }
}

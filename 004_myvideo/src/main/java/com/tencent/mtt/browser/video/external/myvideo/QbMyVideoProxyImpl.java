/*
 * Serves as the video module's factory: a lazily created singleton implements IMyVideoInterface
 * and hands out window hosts, page containers and player ability controllers. Almost every getter
 * builds a new object around the argument it is given, such as a Context, a WindowController, an
 * IH5VideoMediaController, an id, a path or a listener. Nothing is cached except the singleton
 * itself. getLiveName is the one exception: it forwards to the shared LiveNameProvider instead of
 * constructing anything.
 */
package com.tencent.mtt.browser.video.external.myvideo;

import android.content.Context;

import com.tencent.mtt.base.container.PageContainer;
import com.tencent.mtt.base.functionwindow.WindowController;
import com.tencent.mtt.base.functionwindow.WindowHost;
import com.tencent.mtt.browser.video.cpinfo.CpInfoController;
import com.tencent.mtt.browser.video.external.download.episode.DownloadController;
import com.tencent.mtt.browser.video.external.episode.EpisodeController;
import com.tencent.mtt.browser.video.external.player.AlertSettingHinter;
import com.tencent.mtt.browser.video.external.player.CacheVideoController;
import com.tencent.mtt.browser.video.external.player.CollectController;
import com.tencent.mtt.browser.video.external.player.ErrorController;
import com.tencent.mtt.browser.video.external.player.LocalFileLister;
import com.tencent.mtt.browser.video.external.player.PlayConfirmController;
import com.tencent.mtt.browser.video.external.player.PlayerAccountController;
import com.tencent.mtt.browser.video.external.player.PlayerDanmuHeadController;
import com.tencent.mtt.browser.video.external.player.ShareController;
import com.tencent.mtt.browser.video.external.live.LiveController;
import com.tencent.mtt.browser.video.external.live.LiveNameProvider;
import com.tencent.mtt.browser.video.myvideo.IMyVideoInterface;
import com.tencent.mtt.video.browser.export.player.ILocalFileLister;
import com.tencent.mtt.video.browser.export.player.IPlayConfirmController;
import com.tencent.mtt.video.browser.export.player.IPlayerAccountController;
import com.tencent.mtt.video.browser.export.player.IPlayerDanmuHeadController;
import com.tencent.mtt.video.browser.export.player.IPlayerShareController;
import com.tencent.mtt.video.browser.export.player.OnPlayConfirmListener;
import com.tencent.mtt.video.browser.export.player.ui.IAlertSettingListener;
import com.tencent.mtt.video.browser.export.player.ui.IAlertWndHinter;
import com.tencent.mtt.video.browser.export.player.ui.IH5VideoMediaController;
import com.tencent.mtt.video.browser.export.player.ui.IVideoCpInfoController;
import com.tencent.mtt.video.browser.export.player.ui.IH5VideoQbAbilityControllerHolder;
import com.tencent.mtt.video.browser.export.player.ui.VideoMediaAbilityControllerBase;

public class QbMyVideoProxyImpl implements IMyVideoInterface
{
  /**
   * Holds the single proxy; it stays null until the first getInstance call and is then kept for
   * the life of the class.
   */
  private static QbMyVideoProxyImpl instance;
  
  /**
   * Creates the proxy on the first call and returns that same object on every later call.
   */
  public static QbMyVideoProxyImpl getInstance()
  {
    if (instance == null) {
      instance = new QbMyVideoProxyImpl();
    }
    return instance;
  }
  
  /**
   * Returns a fixed string constant that is identical on every call and never computed.
   */
  public String getVersion()
  {
    return "20161228_214149";
  }
  
  /**
   * Builds a fresh controller on each call, so two calls give two independent window hosts bound
   * to the given context and window controller.
   */
  public WindowHost getH5VideoMyVideoController(Context context, WindowController windowController)
  {
    return new H5VideoMyVideoController(context, windowController);
  }
  
  /**
   * Returns a new container for the given context on each call; no container is reused.
   */
  public PageContainer getVideoContainer(Context context)
  {
    return new VideoContainer(context);
  }
  
  /**
   * Passes type and id through unchanged to the LiveNameProvider singleton, so the result comes
   * from that shared provider rather than from this proxy.
   */
  public String getLiveName(int type, Long id)
  {
    return LiveNameProvider.getInstance().getLiveName(type, id);
  }
  
  /**
   * Like the my-video host, returns a new download window host for each context and window
   * controller pair.
   */
  public WindowHost getEpisodeDownloadController(Context context, WindowController windowController)
  {
    return new DownloadController(context, windowController);
  }
  
  /**
   * This getter and the next three wrap the caller's media controller in a new ability controller,
   * so each player gets its own instance.
   */
  public VideoMediaAbilityControllerBase getH5VideoEpisodeController(IH5VideoMediaController mediaController)
  {
    return new EpisodeController(mediaController);
  }
  
  public VideoMediaAbilityControllerBase getH5VideoLiveController(IH5VideoMediaController mediaController)
  {
    return new LiveController(mediaController);
  }
  
  public VideoMediaAbilityControllerBase getH5VideoCollectController(IH5VideoMediaController mediaController)
  {
    return new CollectController(mediaController);
  }
  
  public VideoMediaAbilityControllerBase getCacheVideoController(IH5VideoMediaController mediaController)
  {
    return new CacheVideoController(mediaController);
  }
  
  /**
   * Builds a share controller tied to the given media controller, new per call.
   */
  public IPlayerShareController getShareCtrler(IH5VideoMediaController mediaController)
  {
    return new ShareController(mediaController);
  }
  
  /**
   * Builds an error controller tied to the given media controller, new per call.
   */
  public IH5VideoQbAbilityControllerHolder.IH5VideoErrorController getErrorCtrler(IH5VideoMediaController mediaController)
  {
    return new ErrorController(mediaController);
  }
  
  /**
   * The cpId is passed straight to the new CpInfoController; no lookup or check happens here.
   */
  public IVideoCpInfoController getCpCtrler(int cpId)
  {
    return new CpInfoController(cpId);
  }
  
  /**
   * The path is handed unchanged to a new lister.
   */
  public ILocalFileLister getLocalFileLister(String path)
  {
    return new LocalFileLister(path);
  }
  
  /**
   * The listener is stored in a new confirm controller created for this call.
   */
  public IPlayConfirmController getPlayconfirmCtrler(OnPlayConfirmListener listener)
  {
    return new PlayConfirmController(listener);
  }
  
  /**
   * Takes no arguments, so every call returns a separate account controller with no link to any
   * player.
   */
  public IPlayerAccountController getPlayerAccountController()
  {
    return new PlayerAccountController();
  }
  
  /**
   * Takes no arguments and returns a separate danmu head controller on each call.
   */
  public IPlayerDanmuHeadController getPlayerDanmuHeadController()
  {
    return new PlayerDanmuHeadController();
  }
  
  /**
   * The listener is handed to a new hinter created for this call.
   */
  public IAlertWndHinter getVideoAlertSettingHinter(IAlertSettingListener listener)
  {
    return new AlertSettingHinter(listener);
  }
}

// Stands in for the game engine plugin's callback interface (the engine is a downloaded jar/.so
// that can't be rebuilt): what the engine asks of the game player.
package com.tencent.smtt.gameengine;

import android.os.Bundle;
import android.webkit.ValueCallback;

import org.json.JSONObject;

public interface IGameEngineRuntimeProxy {
    Object x5GamePlayer_get_value(String name);

    boolean x5GamePlayer_set_value(String key, Object value);

    void x5GamePlayer_stop_game_engine();

    Object x5GamePlayer_invoke_Method(String method, Bundle bundle);

    void x5GamePlayer_login(JSONObject obj, ValueCallback<JSONObject> cb);

    void x5GamePlayer_logout(JSONObject obj, ValueCallback<JSONObject> cb);

    void x5GamePlayer_refresh_token(JSONObject obj, ValueCallback<JSONObject> cb);

    void x5GamePlayer_get_game_friends(JSONObject obj, ValueCallback<JSONObject> cb);

    void x5GamePlayer_pay(JSONObject obj, ValueCallback<JSONObject> cb);

    void x5GamePlayer_share(JSONObject obj, ValueCallback<JSONObject> cb);

    void x5GamePlayer_send_msg(JSONObject obj);

    void x5GamePlayer_send_to_desktop(JSONObject obj, ValueCallback<JSONObject> cb);

    void x5GamePlayer_open_topicCircle(JSONObject obj, ValueCallback<JSONObject> cb);
}

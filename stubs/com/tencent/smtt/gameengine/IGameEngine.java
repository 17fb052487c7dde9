// Stands in for the game engine plugin's interface (the engine is a downloaded jar/.so that can't be
// rebuilt): what the game player calls on the loaded engine.
package com.tencent.smtt.gameengine;

import android.view.View;

import org.json.JSONObject;

public interface IGameEngine {
    void game_engine_set_runtime_proxy(IGameEngineRuntimeProxy proxy);

    void game_engine_init(String runJson);

    View game_engine_get_view();

    void game_engine_send_msg(JSONObject msg);

    void game_engine_onPause();

    void game_engine_onResume();

    void game_engine_onStop();
}

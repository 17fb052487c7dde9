/*
 * Maps an engine name, ignoring case, to a fixed description: a canonical name, a display name and
 * an array of package entries, each tagged jar, so, or combined jar-and-so. The constructor
 * chooses the entries. init stores them together with a size-slot array one longer than the entry
 * list, and the getters expose them. isSupport accepts the same seven names the constructor
 * recognises.
 */
package com.tencent.smtt.gameplayer;

public class GameEngineInfo {
	public static final String X5GAMEPLAYER = "x5GamePlayer";
	public static final String EGRET = "egret";
	public static final String EGRETINTERNAL = "egretInternal";
	private static final String COCOSV2 = "cocos-v2";
	private static final String COCOSV3 = "cocos-v3";
	private static final String COCOS = "cocos"; // cocos的jar包
	private static final String LAYABOXPLAYER = "LayaBoxPlayer"; // layabox版本
	private static final String MYGAMEENGINE = "mygameengine";

	private static final String EGRET_GAME_ENGINE_NAME = "白鹭引擎";
	private static final String COCOSV2_GAME_ENGINE_NAME = "cocos-v2引擎";
	private static final String COCOSV3_GAME_ENGINE_NAME = "cocos-v3引擎";
	private static final String COCOS_GAME_ENGINE_NAME = "cocos引擎";
	private static final String LAYABOX_GAME_ENGINE_NAME = "layabox引擎";
	private static final String DEFAULT_GAME_ENGINE_NAME = "游戏引擎";

	/**
	 * Type tags stored in GameEngineData.mType; getJarName treats TYPE_JAR_SO and TYPE_JAR alike
	 * as entries that carry a jar.
	 */
	public static final int TYPE_JAR_SO = 0; // jar和so包合
	public static final int TYPE_JAR = 1; // jar
	public static final int TYPE_SO = 2; // so

	private String mName; // 名字
	private GameEngineData[] mData; // 各个数据信息
	private String mGameEngineName;
	private int[] mSize; // 大小

	/**
	 * One package entry of an engine: the name it is looked up by and one of the TYPE_ tags.
	 */
	class GameEngineData {
		String mDataName;
		int mType;

		public GameEngineData(String name, int type) {
			mDataName = name;
			mType = type;
		}
	}

	/**
	 * The match ignores case, so "EGRET" passes. Plain COCOS is not accepted, only the v2 and v3
	 * names. A null argument throws NullPointerException.
	 */
	static boolean isSupport(String string) {
		return (string.equalsIgnoreCase(EGRET) || string.equalsIgnoreCase(EGRETINTERNAL)
				|| string.equalsIgnoreCase(COCOSV2) || string.equalsIgnoreCase(COCOSV3)
				|| string.equalsIgnoreCase(LAYABOXPLAYER) || string.equalsIgnoreCase(X5GAMEPLAYER) 
				|| string.equalsIgnoreCase(MYGAMEENGINE));
	}

	/**
	 * An unrecognised name matches no branch, so init never runs and every field stays null. The
	 * two cocos versions share the COCOS jar entry and differ only in their so entry.
	 */
	public GameEngineInfo(String name) {
		if (name.equalsIgnoreCase(EGRET)) {
			GameEngineData[] engineData = new GameEngineData[1];
			engineData[0] = new GameEngineData(EGRET, TYPE_JAR_SO);
			init(EGRET, engineData, EGRET_GAME_ENGINE_NAME);
		} else if (name.equalsIgnoreCase(COCOSV2)) {
			GameEngineData[] engineData = new GameEngineData[2];
			engineData[0] = new GameEngineData(COCOS, TYPE_JAR);
			engineData[1] = new GameEngineData(COCOSV2, TYPE_SO);
			init(COCOSV2, engineData, COCOS_GAME_ENGINE_NAME);
		} else if (name.equalsIgnoreCase(COCOSV3)) {
			GameEngineData[] engineData = new GameEngineData[2];
			engineData[0] = new GameEngineData(COCOS, TYPE_JAR);
			engineData[1] = new GameEngineData(COCOSV3, TYPE_SO);
			init(COCOSV3, engineData, COCOS_GAME_ENGINE_NAME);
		} else if (name.equalsIgnoreCase(LAYABOXPLAYER)) {
			GameEngineData[] engineData = new GameEngineData[1];
			engineData[0] = new GameEngineData(LAYABOXPLAYER, TYPE_JAR_SO);
			init(LAYABOXPLAYER, engineData, LAYABOX_GAME_ENGINE_NAME);
		} else if (name.equalsIgnoreCase(MYGAMEENGINE)) {
			GameEngineData[] engineData = new GameEngineData[1];
			engineData[0] = new GameEngineData(MYGAMEENGINE, TYPE_JAR);
			init(MYGAMEENGINE, engineData, DEFAULT_GAME_ENGINE_NAME);
		}else if (name.equalsIgnoreCase(X5GAMEPLAYER)) {
			init(X5GAMEPLAYER, null, DEFAULT_GAME_ENGINE_NAME);
		} else if (name.equalsIgnoreCase(EGRETINTERNAL)) {
			GameEngineData[] engineData = new GameEngineData[1];
			engineData[0] = new GameEngineData(EGRETINTERNAL, TYPE_JAR_SO);
			init(EGRETINTERNAL, engineData, EGRET_GAME_ENGINE_NAME);
		}

	}

	private void init(String name, GameEngineData[] data, String gameEngineName) {
		mName = name;
		if (data != null) {
			mData = new GameEngineData[data.length];
			System.arraycopy(data, 0, mData, 0, data.length);
		}
		mGameEngineName = gameEngineName;
		// One slot per entry plus one: cocos-v2, with two entries, gets three slots, while
		// X5GAMEPLAYER, with null data, gets one.
		mSize = new int[(data != null ? data.length : 0) + 1];
	}

	String getName() {
		return mName;
	}

	/**
	 * Returns the first entry tagged jar or jar-and-so, so cocos-v2 yields "cocos" rather than
	 * "cocos-v2". Falls back to mName when no entry carries a jar. Needs mData to be non-null.
	 */
	String getJarName() {
		for (int i = 0; i < mData.length; ++i) {
			if (mData[i].mType == TYPE_JAR_SO || mData[i].mType == TYPE_JAR) {
				return mData[i].mDataName;
			}
		}
		return mName;
	}

	GameEngineData[] getData() {
		return mData;
	}

	String getGameEngineName() {
		return mGameEngineName;
	}

	/**
	 * Valid indexes run from 0 to the entry count; any other index throws
	 * ArrayIndexOutOfBoundsException.
	 */
	int getSize(int index) {
		return mSize[index];
	}

	void setSize(int index, int size) {
		mSize[index] = size;
	}
}

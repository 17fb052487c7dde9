/*
 * Holds one menu's items as parallel maps keyed by slot number, where the same byte key in each
 * map describes one item, plus the md5 sent with the next request.
 */
package com.tencent.smtt.gameplayer.menu;

import android.graphics.Bitmap;

import java.util.HashMap;

public class GameMenuInfo 
{
	/**
	 * All maps stay null until reset is called.
	 */
	public HashMap<Byte, String> nameMap;
	public HashMap<Byte, Bitmap> bitmapMap;
	public HashMap<Byte, String> titleMap;
	public HashMap<Byte, String> urlMap;
	public HashMap<Byte, Long> endStampMap;
	public HashMap<Byte, Integer> typeMap;
	public HashMap<Byte, Integer> versionMap;
	public String md5;
	
	/**
	 * Replaces every map with a new empty one and sets md5 to "", so any old map still referenced
	 * elsewhere keeps its contents.
	 */
	public void reset()
	{
		this.nameMap = new HashMap<Byte, String>();
		this.bitmapMap = new HashMap<Byte, Bitmap>();
		this.titleMap = new HashMap<Byte, String>();
		this.urlMap = new HashMap<Byte, String>();
		this.endStampMap = new HashMap<Byte, Long>();
		this.typeMap = new HashMap<Byte, Integer>();
		this.versionMap = new HashMap<Byte, Integer>();
		
		this.nameMap.clear();
		this.bitmapMap.clear();
		this.titleMap.clear();
		this.urlMap.clear();
		this.endStampMap.clear();
		this.typeMap.clear();
		this.versionMap.clear();
		
		this.md5 = "";
	}
}

/*
 * Callbacks for the game player menu: share, exit, open a URL, community, and the menu opening or
 * closing.
 */
package com.tencent.smtt.gameplayer.menu;

public interface IGamePlayerMenuClickListener
{
	public void OnShareOfMenuClick();

	public void OnExitOfMenuClick();

	public void OnOpenUrlOfMenuClick(String url);

	public void OnCommunityOfMenuClick();

	public void OnMenuShow();

	public void OnMenuClose();
}

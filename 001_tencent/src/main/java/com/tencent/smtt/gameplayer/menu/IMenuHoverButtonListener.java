/*
 * Receives a hover-button click with the translation X and Y where the button settles.
 */
package com.tencent.smtt.gameplayer.menu;

public interface IMenuHoverButtonListener
{
	public void OnButtonClick(int x,int y);
}

/*
 * Receives the authorization view's outcome: confirm, cancel or account switch.
 */
package com.tencent.smtt.gameplayer.login;

public interface IAuthorizeViewListener {
	void OnAuthorizeConfirm();

	void OnAuthorizeCancel();

	void OnSwitchQQAcount();
}

/*
 * Callback that PlusUtil.signIn runs once the sign-in completes.
 */
package com.veldevo.undeadfactory.plus;

public interface PlusSignInListener {
	public void onSignIn();
}

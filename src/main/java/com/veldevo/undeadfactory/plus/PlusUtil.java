/*
 * Sign-in contract used by the app: start or end a sign-in, register the login, query connection
 * state and read cached account data.
 */
package com.veldevo.undeadfactory.plus;

public interface PlusUtil {

	/**
	 * The listener is meant for a single sign-in attempt, and implementations may drop it when the
	 * attempt ends.
	 */
	public void signIn(PlusSignInListener l);
	public void reset();
	public void sendRegistLogin();
	public void signOut();
	
	public boolean isSignedIn();
	public boolean isConnecting();
	/** サインインしているアカウントのIDを取得します。 */
	public String getUserID();
	/** サインインしているアカウントの名前を取得します。 */
	public String getUserName();
	/** サインインしているアカウントの誕生日を取得します。 */
	public String getUserBirthday();
	/** サインインしているアカウントの性別を取得します。 */
	public int getUserGender();
}

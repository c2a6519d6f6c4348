/*
 * Holds the application id that FacebookUtil passes to the event logger.
 */
package com.veldevo.undeadfactory.facebook;

public class FacebookConfig {
    public static String applicationID = "YOUR_FACEBOOK_APP_ID";
}

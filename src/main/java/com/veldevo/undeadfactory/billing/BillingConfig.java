/*
 * Holds the public key that BillingHelper hands to IabHelper and the purchase request code.
 */
package com.veldevo.undeadfactory.billing;

public class BillingConfig {
	public static final String Base64EncodedPublicKey = "YOUR_BASE64_ENCODED_PUBLIC_KEY";

	public static final int RC_REQUEST = 10001;

}

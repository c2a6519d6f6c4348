/*
 * Stand-in for Google Play services sign-in (common, common.api, plus, appindexing), which is not
 * served here: only the members PlusUtilAndroid calls, reaching no server. A client connects with
 * the account the user chose in SignInResolutionActivity while the device's AccountManager still
 * holds it as a Google account ("com.google"); otherwise it fails with a result whose resolution
 * is that activity. A sign-out forgets the chosen account.
 */
package com.google.android.gms.plus.model.people;

/** A person whose fields are all empty. */
public class Person {
    public static final int GENDER_OTHER = 2;

    public Name getName() {
        return new Name();
    }

    public String getBirthday() {
        return null;
    }

    public int getGender() {
        return GENDER_OTHER;
    }

    public static class Name {
        public boolean hasFormatted() { return false; }
        public String getFormatted() { return null; }
        public boolean hasHonorificPrefix() { return false; }
        public String getHonorificPrefix() { return null; }
        public boolean hasGivenName() { return false; }
        public String getGivenName() { return null; }
        public boolean hasMiddleName() { return false; }
        public String getMiddleName() { return null; }
        public boolean hasFamilyName() { return false; }
        public String getFamilyName() { return null; }
        public boolean hasHonorificSuffix() { return false; }
        public String getHonorificSuffix() { return null; }
    }
}

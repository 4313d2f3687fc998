// Stand-in for MoPub's networking settings, which the AdinCube SDK uses: only the member the app calls.
package com.mopub.network;

public class Networking {

    private static boolean useHttps = false;

    public static void useHttps(boolean https) {
        useHttps = https;
    }
}

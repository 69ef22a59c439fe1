/*
 * Mutable static settings shared by the app, such as the hint limits and the channel column count.
 */
package org.bitspark.android;

public class Config {
    public static boolean showServicePeriod = true;
    public static String usernameSuffix = "";
    public static boolean wideChannelList = false;
    public static int maxFavHints = 3;
    public static int maxRestrictedHints = 3;
    public static int channelColumns = 5;
    public static boolean defaultAltLayout = false;
}

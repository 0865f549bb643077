// Stand-in for the Transsion Athena / SnowBall analytics SDK (not served by Maven): the host app's name.
package config;

public final class SdkInfo {
    public static String appName;
}

// Stand-in for the Transsion Athena / SnowBall analytics SDK (not served by Maven): the host app id.
package host;

public final class HostConfig {
    public static int appId;
}

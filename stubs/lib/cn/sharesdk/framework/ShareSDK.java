package cn.sharesdk.framework;

/**
 * Stand-in for MobTech's ShareSDK entry (plain stand-in: no sharing service is reached).
 */
public class ShareSDK {

    public static Platform getPlatform(String name) {
        return new Platform(name);
    }
}

/* Stand-in for the ShareSDK social share service: the WeChat Moments platform's name. */
package cn.sharesdk.wechat.moments;

/**
 * Not a Platform here, unlike ShareSDK's class.
 */
public class WechatMoments {
	public static final String NAME = "WechatMoments";
}

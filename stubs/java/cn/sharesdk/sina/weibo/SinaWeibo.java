/* Stand-in for the ShareSDK social share service: the Sina Weibo platform's name and share params. */
package cn.sharesdk.sina.weibo;

import cn.sharesdk.framework.Platform;

/**
 * Not a Platform here, unlike ShareSDK's class.
 */
public class SinaWeibo {
	public static final String NAME = "SinaWeibo";

	public static class ShareParams extends Platform.ShareParams {
	}
}

/* Stand-in for the ShareSDK social share service: the WeChat chat platform's name and share params. */
package cn.sharesdk.wechat.friends;

import cn.sharesdk.framework.Platform;

/**
 * Not a Platform here, unlike ShareSDK's class.
 */
public class Wechat {
	public static final String NAME = "Wechat";

	public static class ShareParams extends Platform.ShareParams {
		public int shareType;
	}
}

/* Stand-in for the ShareSDK one-key share GUI: show() opens no dialog; it shares what was set through
 * the Wechat platform at once, so the share lands in ShareSDK.shared and the callback hears onComplete. */
package cn.sharesdk.onekeyshare;

import android.content.Context;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.wechat.friends.Wechat;

public class OnekeyShare {
	private final Platform.ShareParams params = new Platform.ShareParams();
	private PlatformActionListener callback;

	/**
	 * Empty in this stub; in ShareSDK it changes how a platform login is done.
	 */
	public void disableSSOWhenAuthorize() {
	}

	public void setTitle(String title) {
		params.setTitle(title);
	}

	public void setText(String text) {
		params.setText(text);
	}

	public void setImagePath(String imagePath) {
		params.setImagePath(imagePath);
	}

	public void setUrl(String url) {
		params.setUrl(url);
	}

	public void setCallback(PlatformActionListener callback) {
		this.callback = callback;
	}

	public void show(Context context) {
		Platform platform = ShareSDK.getPlatform(context, Wechat.NAME);
		platform.setPlatformActionListener(callback);
		platform.share(params);
	}
}

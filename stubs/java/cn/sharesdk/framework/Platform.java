/* Stand-in for the ShareSDK social share service: a share target by name. share() sends nothing; it
 * adds a ShareSDK.Shared record (platform name and params) to ShareSDK.shared and then reports the
 * share complete to the listener. */
package cn.sharesdk.framework;

import java.util.HashMap;

public class Platform {
	/** The action code reported to onComplete for a share. */
	public static final int ACTION_SHARE = 9;

	public static class ShareParams {
		private String title;
		private String text;
		private String url;
		private String imagePath;

		public void setTitle(String title) {
			this.title = title;
		}

		public void setText(String text) {
			this.text = text;
		}

		public void setUrl(String url) {
			this.url = url;
		}

		public void setImagePath(String imagePath) {
			this.imagePath = imagePath;
		}

		public String getTitle() {
			return title;
		}

		public String getText() {
			return text;
		}

		public String getUrl() {
			return url;
		}

		public String getImagePath() {
			return imagePath;
		}
	}

	private final String name;
	private PlatformActionListener listener;

	Platform(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	public void setPlatformActionListener(PlatformActionListener listener) {
		this.listener = listener;
	}

	public void share(ShareParams sp) {
		ShareSDK.shared.add(new ShareSDK.Shared(name, sp));
		if (listener != null) {
			// Always success with an empty result; ShareSDK can also report onError or onCancel.
			listener.onComplete(this, ACTION_SHARE, new HashMap<String, Object>());
		}
	}
}

/* Stand-in for the ShareSDK social share service: nothing is sent anywhere. Every share made through
 * a Platform is kept, in order, in ShareSDK.shared as a Shared record (platformName, params), where a
 * run or test can read what was shared; the share is then reported complete to its listener. */
package cn.sharesdk.framework;

import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ShareSDK {
	/** One share: the platform's name and the params it was given. */
	public static class Shared {
		public final String platformName;
		public final Platform.ShareParams params;

		Shared(String platformName, Platform.ShareParams params) {
			this.platformName = platformName;
			this.params = params;
		}
	}

	/** Every share made, oldest first. */
	public static final List<Shared> shared = Collections.synchronizedList(new ArrayList<Shared>());

	/**
	 * Empty in this stub, unlike ShareSDK, which sets itself up here.
	 */
	public static void initSDK(Context context) {
	}

	public static Platform getPlatform(Context context, String name) {
		return new Platform(name);
	}

	public static Platform getPlatform(String name) {
		return new Platform(name);
	}
}

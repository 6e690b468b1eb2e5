/*
 * Builds share titles, texts and links from article and recording entities, and sends them through
 * ShareSDK, either straight to one platform via shareType or through the OnekeyShare picker via
 * showShare. Both paths register the same shareListener, which turns each result into a Message.
 * The handler turns that Message into a Toast on the thread that built this object. The
 * constructor must run first because it initialises ShareSDK with the stored context.
 */
package com.melreren.util;

import android.content.Context;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import com.melreren.data.RecordItemEntity;
import com.melreren.data.SourceEntity;

import java.util.HashMap;

public class ShareUtils {
	/**
	 * Type codes compared in shareType; any other value, including 2, shares nothing.
	 */
	private int shareWx = 0;
	private int shareWxFriend = 1;
	private int shareSina = 3;

	private String shareTitle = "";
	private String shareUrl = "";
	private String shareContent = "";
	private boolean isSina = false;
	private Context context;

	public ShareUtils(Context context) {
		ShareSDK.initSDK(context);
		this.context = context;
	}

	/**
	 * Puts the subtitle before the title with no separator, the reverse of the order
	 * getShareContent uses.
	 */
	public static String getShareTitle(SourceEntity sourceEntity) {
		return StringUtil.reQuoteTitle(sourceEntity.getSubtitle())
				+ StringUtil.reQuoteTitle(sourceEntity.getTitle());
	}

	public static void setShare(String title, String content) {
	}

	public static String getShareContent(SourceEntity sourceEntity) {
		return "我刚刚使用德语达人阅读了  "
				+ StringUtil.reQuoteTitle(sourceEntity.getTitle()) 
				+ StringUtil.reQuoteTitle(sourceEntity.getSubtitle());
	}

	public static String getShareRecordTitle(SourceEntity sourceEntity) {
		return "我刚刚使用了\"德语达人\"进行了跟读训练";
	}

	public static String getShareHomeUrl(SourceEntity sourceEntity) {
		return "http://share-host.example/api/articlePage.do?articleId="
				+ sourceEntity.getId() + "&os=wx";
	}

	/**
	 * Builds the recording link from the source id and the record id, e.g. source 7 and record 42
	 * give ...id=7&mp3=42_7.mp3.
	 */
	public static String getShareRecordContent(RecordItemEntity recordItemEntity) {
		return "http://share-host.example/api/mp3.do?id="
				+ recordItemEntity.getSourceEntity().getId() + "&mp3="
				+ recordItemEntity.getId() + "_"
				+ recordItemEntity.getSourceEntity().getId() + ".mp3";
	}

	public void shareType(int type, String title, String content) {
		Log.e("tag", "title==============" + title);
		// Only the Sina branch attaches this icon; the WeChat branches send no image.
		String path = Environment.getExternalStorageDirectory().getPath();
		path = path + "/melreren/icon.png";
		if (type == shareWx) {
			isSina = false;
			Wechat.ShareParams sp = new Wechat.ShareParams();
			sp.shareType = 4;
			sp.setTitle(title);
			sp.setText(content);
			// The content argument doubles as the link, so callers pass a URL here.
			sp.setUrl(content);
			Log.e("shareWEXIN", "dfvdf");
			Platform wechat = ShareSDK.getPlatform(context, Wechat.NAME);
			wechat.setPlatformActionListener(shareListener);
			wechat.share(sp);
		}
		if (type == shareSina) {
			Log.e("SINA", "dfvdf" + content);
			isSina = true;
			Platform.ShareParams sp = new SinaWeibo.ShareParams();

			sp.setImagePath(path);
			sp.setTitle(title);
			sp.setText(content);
			sp.setUrl(content);

			Platform weibo = ShareSDK.getPlatform(SinaWeibo.NAME);
			weibo.setPlatformActionListener(shareListener);

			weibo.share(sp);

		}
		if (type == shareWxFriend) {
			Log.e("WEIXINFRIEND", "dfvdf");
			isSina = false;
			Wechat.ShareParams sp = new Wechat.ShareParams();
			sp.shareType = 4;
			sp.setTitle(title);
			sp.setText(content);

			// The shareUrl field is only set by showShare, so this logs an empty string until
			// showShare has run.
			Log.e("WECHAT SHARE URL", shareUrl);

			sp.setUrl(content);
			Platform wechat = ShareSDK.getPlatform(WechatMoments.NAME);
			wechat.setPlatformActionListener(shareListener);
			wechat.share(sp);
		}
	}

	public void showShare(String title, String content, String url) {
		String path = Environment.getExternalStorageDirectory().getPath();
		path = path + "/melreren/icon.png";
		ShareSDK.initSDK(context);
		final OnekeyShare oks = new OnekeyShare();


		shareTitle = title;
		shareUrl = url;
		shareContent = content;

		// 关闭sso授权
		oks.disableSSOWhenAuthorize();
		oks.setTitle(title);

		// text是分享文本
		oks.setText(content + url);

		oks.setImagePath(path);

		Log.e("TAG", "" + url);
		// Appending "" turns a null url into the text "null" instead of passing null.
		oks.setUrl(url + "");

		// 启动分享GUI
		oks.setCallback(shareListener);
		oks.show(context);
	}

	/**
	 * Each callback sends arg1 as a result code to handler: 0 failure, with the error code in obj,
	 * 1 success, 2 cancel. The handler field is declared below this one but is only read when a
	 * callback fires, after construction.
	 */
	private PlatformActionListener shareListener = new PlatformActionListener() {

		@Override
		public void onError(Platform arg0, int errorCode, Throwable arg2) {
			Log.e("tag", "---------1");
			Message msg = new Message();
			msg.arg1 = 0;
			msg.obj = errorCode;
			handler.sendMessage(msg);
		}

		@Override
		public void onComplete(Platform arg0, int arg1,
				HashMap<String, Object> arg2) {
			// Moments completions send no message, so they never show the success toast.
			if(!arg0.getName().toString().equals("WechatMoments")){
				Message msg = new Message();
				msg.arg1 = 1;
				handler.sendMessage(msg);
			}
			
			Log.e("tag", "---------2-----------"+arg0.getName());
		}

		@Override
		public void onCancel(Platform arg0, int arg1) {
			Log.e("tag", "---------3");
			Message msg = new Message();
			msg.arg1 = 2;
			handler.sendMessage(msg);
		}

	};

	/**
	 * Built with no Looper argument, so it is bound to the thread that creates this object, which
	 * must have a Looper.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {

			if (msg.arg1 == 0) {
				Toast.makeText(context, "分享失败,错误号：" + msg.obj, Toast.LENGTH_SHORT)
						.show();
			} else if (msg.arg1 == 1) {
				Toast.makeText(context, "分享成功", Toast.LENGTH_SHORT).show();
			} else if (msg.arg1 == 2) {
				Toast.makeText(context, "分享取消", Toast.LENGTH_SHORT).show();
			}

		}
	};

}

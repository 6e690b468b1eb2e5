/*
 * Shows a centered dialog 5/8 of the screen width that cannot be dismissed by touching outside it.
 * Each of its three buttons reports a code (0, 1 or 2) to an optional ClickWhatListener and then
 * dismisses the dialog. The listener is set after construction. If none is set, a click only
 * dismisses.
 */
package com.melreren.view;

import android.app.Dialog;
import android.content.Context;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.melreren.R;

public class GradleDialog extends Dialog {
	private ClickWhatListener clickWhatListener;
	public interface ClickWhatListener{
		void onClick(int what);
	}
	public GradleDialog(Context context, boolean cancelable,
			OnCancelListener cancelListener) {
		super(context, cancelable, cancelListener);
		initView(context);
	}

	public GradleDialog(Context context, int defStyle) {
		super(context, defStyle);
		initView(context);
	}

	public GradleDialog(Context context) {
		super(context);
		initView(context);
	}

	private void initView(Context context) {
		setContentView(R.layout.gradle_dialog);
		Window window = getWindow();
		WindowManager.LayoutParams lp = window.getAttributes();
		// getDisplayWidth gives the full screen width, for example 1080 pixels, which makes the
		// dialog 675 pixels wide.
		lp.width = getDisplayWidth(context) * 5 / 8;
		window.setGravity(Gravity.CENTER);
		window.setAttributes(lp);
		setCanceledOnTouchOutside(false);
		findViewById(R.id.gradle).setOnClickListener(clickListener);
		findViewById(R.id.jujue).setOnClickListener(clickListener);
		findViewById(R.id.no_notice).setOnClickListener(clickListener);
	}
	
	public void setClickWhatListener(ClickWhatListener clickWhatListener){
		this.clickWhatListener = clickWhatListener;
	}

	/**
	 * Field initializers run before each constructor's initView call, so this listener is already
	 * set when the buttons are wired.
	 */
	View.OnClickListener clickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			int id = v.getId();
			// The codes 0, 1 and 2 follow the view ids gradle, jujue and no_notice.
			switch (id) {
			case R.id.gradle:
				if (clickWhatListener != null) {
					clickWhatListener.onClick(0);
				}
				dismiss();
				break;
			case R.id.jujue:
				if (clickWhatListener != null) {
					clickWhatListener.onClick(1);
				}
				dismiss();
				break;
			case R.id.no_notice:
				if (clickWhatListener != null) {
					clickWhatListener.onClick(2);
				}

				dismiss();
				break;
			default:
				break;
			}
		}
	};

	public static int getDisplayWidth(Context ctx) {
		DisplayMetrics dm = new DisplayMetrics();
		WindowManager wm = (WindowManager) ctx
				.getSystemService(Context.WINDOW_SERVICE);
		wm.getDefaultDisplay().getMetrics(dm);
		return dm.widthPixels;
	}
}

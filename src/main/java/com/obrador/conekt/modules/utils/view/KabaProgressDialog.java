/*
 * A Dialog in a progress style. showProgress builds and shows a second dialog of the same style
 * that holds a spinner; that returned dialog, not this one, is the one on screen to dismiss.
 */
package com.obrador.conekt.modules.utils.view;

import android.app.Dialog;
import android.content.Context;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import com.sollavia.keyscan.R;

public class KabaProgressDialog extends Dialog {

	/**
	 * Kept so showProgress can create the new dialog and its spinner from the same context.
	 */
	private final Context context;

	public KabaProgressDialog(Context context) {
		super(context, R.style.KabaProgressDialog);

		this.context = context;
	}

	public KabaProgressDialog showProgress() {
		KabaProgressDialog dialog = new KabaProgressDialog(this.context);
		dialog.setCanceledOnTouchOutside(false);
		ProgressBar pb = new ProgressBar(context);
		pb.setBackgroundResource(R.drawable.rounded_loader_bg);
		dialog.addContentView(pb, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		dialog.show();
		return dialog;
	}

}

/*
 * Builds, without an XML layout, the app's loading dialog. The dialog has no title and a
 * transparent window. Its content is a translucent dark panel with a spinner over a white centred
 * text. Callers find the text by the R.id.dialogText id and set the message on it. The dialog is
 * returned unshown.
 */
package dradalio.mobile.util;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.Window;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import dradalio.mobile.main.R;

/**
 * Makes the loading dialog: a spinner above a text, in a RelativeLayout with the id
 * R.id.dialogRoot (the dialog's content view itself); the text has the id R.id.dialogText.
 */
public class ProgressDialogFactory {

	public static Dialog createProgressDialog(Context context) {
		float density = context.getResources().getDisplayMetrics().density;
		// 12dp, truncated to whole pixels: at density 2 that is 24 px. The same value serves as
		// the panel padding and as the gap between spinner and text.
		int padding = (int) (12 * density);

		RelativeLayout dialogRoot = new RelativeLayout(context);
		dialogRoot.setId(R.id.dialogRoot);
		dialogRoot.setPadding(padding, padding, padding, padding);
		// Translucent black, as an ARGB colour with its alpha below 0xFF.
		dialogRoot.setBackgroundColor(0xCC000000);

		ProgressBar progressBar = new ProgressBar(context);
		// The bar needs an id because the text's BELOW rule refers to it.
		progressBar.setId(android.R.id.progress);
		RelativeLayout.LayoutParams barParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		barParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
		dialogRoot.addView(progressBar, barParams);

		TextView dialogText = new TextView(context);
		dialogText.setId(R.id.dialogText);
		dialogText.setTextColor(Color.WHITE);
		dialogText.setGravity(Gravity.CENTER);
		RelativeLayout.LayoutParams textParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		// Puts the text under the spinner. Both views are also centred horizontally, so the
		// spinner and the text stay in one column.
		textParams.addRule(RelativeLayout.BELOW, progressBar.getId());
		textParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
		textParams.topMargin = padding;
		dialogRoot.addView(dialogText, textParams);

		Dialog dialog = new Dialog(context);
		// requestWindowFeature must come before setContentView, or Android throws.
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		// The default dialog frame is made transparent so only the dark panel shows.
		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		dialog.setContentView(dialogRoot);
		return dialog;
	}
}

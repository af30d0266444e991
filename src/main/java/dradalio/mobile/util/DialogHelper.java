/*
 * Builds and shows the app's two AlertDialogs. The confirm dialog reports through ConfirmListener:
 * the OK button calls onConfirm, and every way of cancelling calls onCancel. The photo dialog
 * reports through PhotoTypeListener. Here a size type counts from 1, while the list position of an
 * option counts from 0. Both methods build a new dialog on each call, and the caller keeps no
 * reference to it.
 */
package dradalio.mobile.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;

/**
 * The app's confirm dialog and photo size dialog.
 */
public class DialogHelper {

	public interface ConfirmListener {
		void onConfirm();

		void onCancel();
	}

	public interface PhotoTypeListener {
		/** type is 1 (small), 2 (definition) or 3 (original), the option's position plus one. */
		void onTypeSelected(int type);
	}

	/**
	 * Shows title and message with an OK button labelled okText, and a cancel button when
	 * cancelVisibility is View.VISIBLE. A null listener only closes the dialog.
	 */
	public static void showConfirmDialog(Activity activity, String title, String message,
			String okText, int cancelVisibility, final ConfirmListener listener) {
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		builder.setTitle(title);
		builder.setMessage(message);
		builder.setPositiveButton(okText, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				// Dismissing closes the dialog without firing the cancel listener, so OK leads
				// only to onConfirm.
				dialog.dismiss();
				if (listener != null) {
					listener.onConfirm();
				}
			}
		});
		if (cancelVisibility == View.VISIBLE) {
			// The cancel button calls cancel() rather than dismiss(), so it reaches
			// listener.onCancel through the same OnCancelListener as the back key.
			builder.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					dialog.cancel();
				}
			});
		}
		// Covers the cancel button, the back key and a touch outside the dialog, so whichever way
		// the user backs out, onCancel is called exactly once.
		builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
			public void onCancel(DialogInterface dialog) {
				if (listener != null) {
					listener.onCancel();
				}
			}
		});
		builder.show();
	}

	/**
	 * Shows the options as a single choice list with the option of type selected checked; a
	 * choice closes the dialog and reports its type.
	 */
	public static void showPhotoDialog(Activity activity, String title, String[] options,
			int selected, final PhotoTypeListener listener) {
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		builder.setTitle(title);
		// The type is turned into a list index. With selected 2, the second option is checked.
		// With selected 0, the index is -1 and no option starts checked.
		builder.setSingleChoiceItems(options, selected - 1, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				// Tapping any option, including the one already checked, closes the dialog and
				// reports it: position 0 is reported as type 1.
				listener.onTypeSelected(which + 1);
			}
		});
		builder.show();
	}
}

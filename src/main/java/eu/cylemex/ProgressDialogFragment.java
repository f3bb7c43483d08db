/*
 * Shows a modal progress dialog with an optional icon, message and spinning wheel, and can switch
 * itself into a timed auto-dismiss mode. newInstance packs the initial values into arguments;
 * onCreateDialog binds the views and applies them, or the saved values after recreation, through
 * setIcon, setProgressMessage and setAutoDismiss. Those setters do nothing until onCreateDialog
 * has run, because isInit checks the bound icon view. dismissWithMessage turns a running loader
 * into a final message that closes after the delay set by setDuration.
 */
package eu.cylemex;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.pnikosis.materialishprogress.ProgressWheel;

public class ProgressDialogFragment extends DialogFragment {

	public static final String EXTRA_MESSAGE = "EXTRA_MESSAGE";
	public static final String EXTRA_ICON_RES_ID = "EXTRA_ICON_RES_ID";
	public static final String EXTRA_AUTO_DISMISS = "EXTRA_AUTO_DISMISS";

	/**
	 * Delay in milliseconds before auto-dismiss; it stays 0, so dismissal comes on the next
	 * handler turn, unless setDuration is called before the timer is posted.
	 */
	private int mDuration;

	private Dialog mProgressDialog;
	private String mProgressMessage;
	private ProgressWheel mProgressWheel;
	private TextView mProgressMessageView;
	private ImageView mIcon;
	private int mIconResId;
	private boolean mAutoDismiss;


	public ProgressDialogFragment() {
	}


	public static ProgressDialogFragment newInstance(int iconResId, String progressMessage, boolean autoDismiss) {
		ProgressDialogFragment f = new ProgressDialogFragment();
		Bundle args = new Bundle();
		args.putString(EXTRA_MESSAGE, progressMessage);
		args.putBoolean(EXTRA_AUTO_DISMISS, autoDismiss);
		args.putInt(EXTRA_ICON_RES_ID, iconResId);
		f.setArguments(args);
		return f;
	}

	public void setDuration(int duration){
		this.mDuration = duration;
	}



	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		mProgressDialog = new Dialog(getActivity(), R.style.ProgressDialogTheme);
		mProgressDialog.setContentView(R.layout.dialog_progress);
		// Outside touches cannot cancel the dialog.
		mProgressDialog.setCanceledOnTouchOutside(false);
		mProgressWheel = (ProgressWheel) mProgressDialog.findViewById(R.id.progress);
		mIcon = (ImageView) mProgressDialog.findViewById(R.id.icon);
		mProgressMessageView = (TextView) mProgressDialog.findViewById(R.id.message);
		if (savedInstanceState == null) {
			setProgressMessage(getArguments().getString(EXTRA_MESSAGE, null));
			// A missing icon argument yields -1, which hides both the icon and the wheel.
			setIcon(getArguments().getInt(EXTRA_ICON_RES_ID, -1));
			setAutoDismiss(getArguments().getBoolean(EXTRA_AUTO_DISMISS));
		}
		else {
			setProgressMessage(savedInstanceState.getString(EXTRA_MESSAGE, null));
			setIcon(savedInstanceState.getInt(EXTRA_ICON_RES_ID, -1));
			setAutoDismiss(savedInstanceState.getBoolean(EXTRA_AUTO_DISMISS));
		}
		return mProgressDialog;
	}


	public void setIcon(int iconResId) {
		if (isInit()) {
			mIconResId = iconResId;
			// Positive values are drawable ids and replace the wheel; 0 shows the wheel alone; a
			// negative value hides both.
			if (iconResId > 0) {
				mIcon.setVisibility(View.VISIBLE);
				mIcon.setImageResource(iconResId);
				mProgressWheel.setVisibility(View.GONE);
			}
			else if (iconResId == 0) {
				mIcon.setVisibility(View.GONE);
				mProgressWheel.setVisibility(View.VISIBLE);
			}
			else {
				mIcon.setVisibility(View.GONE);
				mProgressWheel.setVisibility(View.GONE);
			}
		}
	}



	public void setProgressMessage(String progressMessage) {
		if (isInit()) {
			mProgressMessage = progressMessage;
			// Null and empty messages both hide the text view.
			if (!TextUtils.isEmpty(progressMessage)) {
				mProgressMessageView.setVisibility(View.VISIBLE);
				mProgressMessageView.setText(mProgressMessage);
			}
			else {
				mProgressMessageView.setVisibility(View.GONE);
				mProgressMessageView.setText("");
			}
		}
	}


	public void setAutoDismiss(boolean autoDismiss) {
		if (isInit()){
			mAutoDismiss = autoDismiss;
			if (autoDismiss) {
				mProgressWheel.setVisibility(View.GONE);
				// When the dialog is already on screen the show listener below would not fire
				// again, so a delayed dismiss is posted directly; dismissAllowingStateLoss lets it
				// run even after state has been saved.
				if (mAutoDismiss && mProgressDialog.isShowing()) {
					new Handler().postDelayed(new Runnable() {
						@Override
						public void run() {
							if (getDialog() != null) {
								dismissAllowingStateLoss();
							}
						}
					}, mDuration);
				}
				// Covers auto-dismiss being set before the dialog is shown: the timer then starts
				// when it appears.
				mProgressDialog.setOnShowListener(new DialogInterface.OnShowListener() {
					@Override
					public void onShow(final DialogInterface dialog) {
						if (mAutoDismiss) {
							new Handler().postDelayed(new Runnable() {
								@Override
								public void run() {
									if (dialog != null) {
										dialog.dismiss();
									}
								}
							}, mDuration);
						}
					}
				});
			}
			else {
				// Loading: the wheel shows unless an icon does (startLoading passes -1).
				mProgressWheel.setVisibility(mIconResId > 0 ? View.GONE : View.VISIBLE);
			}
		}
	}


	/**
	 * Shows the dialog, committing the transaction while allowing state loss.
	 */
	@Override
	public void show(FragmentManager manager, String tag) {
		FragmentTransaction ft = manager.beginTransaction();
		ft.add(this, tag);
		ft.commitAllowingStateLoss();
	}


	/**
	 * Order matters: setAutoDismiss runs last and hides the wheel that setIcon(0) would have
	 * shown; an icon id plus "Saved" shows both and closes after mDuration ms.
	 */
	public void dismissWithMessage(int iconResId, String message) {
		setIcon(iconResId);
		setProgressMessage(message);
		setAutoDismiss(true);
	}


	@Override
	public void onSaveInstanceState(Bundle outState) {
		// These keys match the argument keys, so onCreateDialog reads either bundle the same way.
		outState.putString(EXTRA_MESSAGE, mProgressMessage);
		outState.putBoolean(EXTRA_AUTO_DISMISS, mAutoDismiss);
		outState.putInt(EXTRA_ICON_RES_ID, mIconResId);
		super.onSaveInstanceState(outState);
	}


	private boolean isInit() {
		return mIcon != null;
	}

}

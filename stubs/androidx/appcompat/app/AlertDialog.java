// Stand-in for androidx.appcompat (AlertDialog), written from the project's callers.
package androidx.appcompat.app;

import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.view.Window;
import android.widget.Button;

/**
 * An alert dialog shown through the platform {@link android.app.AlertDialog}: title, message,
 * icon, custom view, item lists and buttons all show there, and their listeners are called with
 * this dialog.
 */
public class AlertDialog extends AppCompatDialog implements DialogInterface {

    /**
     * Every call shown here is forwarded to this platform dialog, which create() sets. Unlike
     * androidx, where the AlertDialog draws its own window, the Dialog this class extends is never
     * shown here. Dialog methods that are not overridden, such as setContentView, act on that
     * hidden base dialog.
     */
    private android.app.AlertDialog mPlatform;

    protected AlertDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    public Button getButton(int whichButton) {
        return mPlatform.getButton(whichButton);
    }

    @Override
    public void setTitle(CharSequence title) {
        mPlatform.setTitle(title);
    }

    @Override
    public void show() {
        mPlatform.show();
    }

    @Override
    public void dismiss() {
        mPlatform.dismiss();
    }

    @Override
    public void cancel() {
        mPlatform.cancel();
    }

    @Override
    public void hide() {
        mPlatform.hide();
    }

    @Override
    public boolean isShowing() {
        return mPlatform.isShowing();
    }

    @Override
    public <T extends View> T findViewById(int id) {
        return mPlatform.findViewById(id);
    }

    @Override
    public Window getWindow() {
        return mPlatform.getWindow();
    }

    @Override
    public void setCancelable(boolean flag) {
        mPlatform.setCancelable(flag);
    }

    @Override
    public void setCanceledOnTouchOutside(boolean cancel) {
        mPlatform.setCanceledOnTouchOutside(cancel);
    }

    @Override
    public void setOnDismissListener(OnDismissListener listener) {
        mPlatform.setOnDismissListener(listener == null ? null : d -> listener.onDismiss(this));
    }

    @Override
    public void setOnCancelListener(OnCancelListener listener) {
        mPlatform.setOnCancelListener(listener == null ? null : d -> listener.onCancel(this));
    }

    @Override
    public void setOnShowListener(OnShowListener listener) {
        mPlatform.setOnShowListener(listener == null ? null : d -> listener.onShow(this));
    }

    private DialogInterface.OnClickListener wrap(DialogInterface.OnClickListener listener) {
        return listener == null ? null : (d, which) -> listener.onClick(this, which);
    }

    /** Collects what the dialog shows; {@link #create()} builds it on the platform dialog. */
    public static class Builder {

        private final Context mContext;
        private final int mTheme;
        private CharSequence mTitle;
        private View mCustomTitle;
        private CharSequence mMessage;
        private int mIconId;
        private CharSequence mPositiveText;
        private DialogInterface.OnClickListener mPositiveListener;
        private CharSequence mNegativeText;
        private DialogInterface.OnClickListener mNegativeListener;
        private CharSequence mNeutralText;
        private DialogInterface.OnClickListener mNeutralListener;
        private CharSequence[] mItems;
        private DialogInterface.OnClickListener mItemsListener;
        private boolean mSingleChoice;
        private int mCheckedItem = -1;
        private View mView;
        private int mViewLayoutResId;
        private DialogInterface.OnCancelListener mOnCancelListener;

        public Builder(Context context) {
            this(context, 0);
        }

        public Builder(Context context, int themeResId) {
            mContext = context;
            mTheme = themeResId;
        }

        public Builder setTitle(CharSequence title) {
            mTitle = title;
            return this;
        }

        public Builder setCustomTitle(View customTitleView) {
            mCustomTitle = customTitleView;
            return this;
        }

        public Builder setMessage(int messageId) {
            return setMessage(mContext.getText(messageId));
        }

        public Builder setMessage(CharSequence message) {
            mMessage = message;
            return this;
        }

        public Builder setIcon(int iconId) {
            mIconId = iconId;
            return this;
        }

        public Builder setPositiveButton(CharSequence text, DialogInterface.OnClickListener listener) {
            mPositiveText = text;
            mPositiveListener = listener;
            return this;
        }

        public Builder setNegativeButton(CharSequence text, DialogInterface.OnClickListener listener) {
            mNegativeText = text;
            mNegativeListener = listener;
            return this;
        }

        public Builder setNeutralButton(CharSequence text, DialogInterface.OnClickListener listener) {
            mNeutralText = text;
            mNeutralListener = listener;
            return this;
        }

        public Builder setItems(CharSequence[] items, DialogInterface.OnClickListener listener) {
            mItems = items;
            mItemsListener = listener;
            return this;
        }

        public Builder setSingleChoiceItems(CharSequence[] items, int checkedItem,
                                            DialogInterface.OnClickListener listener) {
            mItems = items;
            mItemsListener = listener;
            mCheckedItem = checkedItem;
            mSingleChoice = true;
            return this;
        }

        public Builder setView(int layoutResId) {
            mView = null;
            mViewLayoutResId = layoutResId;
            return this;
        }

        public Builder setView(View view) {
            mView = view;
            mViewLayoutResId = 0;
            return this;
        }

        public Builder setOnCancelListener(DialogInterface.OnCancelListener onCancelListener) {
            mOnCancelListener = onCancelListener;
            return this;
        }

        public AlertDialog create() {
            AlertDialog dialog = new AlertDialog(mContext, mTheme);
            // A theme of 0 takes the platform builder's own default alert theme. Androidx instead
            // resolves the context's AppCompat alertDialogTheme attribute.
            android.app.AlertDialog.Builder b = mTheme != 0
                    ? new android.app.AlertDialog.Builder(mContext, mTheme)
                    : new android.app.AlertDialog.Builder(mContext);
            if (mCustomTitle != null) {
                b.setCustomTitle(mCustomTitle);
            } else if (mTitle != null) {
                b.setTitle(mTitle);
            }
            if (mMessage != null) {
                b.setMessage(mMessage);
            }
            if (mIconId != 0) {
                b.setIcon(mIconId);
            }
            if (mPositiveText != null) {
                b.setPositiveButton(mPositiveText, dialog.wrap(mPositiveListener));
            }
            if (mNegativeText != null) {
                b.setNegativeButton(mNegativeText, dialog.wrap(mNegativeListener));
            }
            if (mNeutralText != null) {
                b.setNeutralButton(mNeutralText, dialog.wrap(mNeutralListener));
            }
            if (mSingleChoice) {
                b.setSingleChoiceItems(mItems, mCheckedItem, dialog.wrap(mItemsListener));
            } else if (mItems != null) {
                b.setItems(mItems, dialog.wrap(mItemsListener));
            }
            if (mView != null) {
                b.setView(mView);
            } else if (mViewLayoutResId != 0) {
                b.setView(mViewLayoutResId);
            }
            dialog.mPlatform = b.create();
            dialog.setOnCancelListener(mOnCancelListener);
            return dialog;
        }

        public AlertDialog show() {
            AlertDialog dialog = create();
            dialog.show();
            return dialog;
        }
    }
}

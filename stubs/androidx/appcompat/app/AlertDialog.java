// Stand-in for androidx.appcompat (AlertDialog), written from the project's callers.
package androidx.appcompat.app;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * An alert dialog shown through the platform {@link android.app.AlertDialog}: title, message,
 * icon, custom view, item lists and buttons all show there, and their listeners are called with
 * this dialog.
 */
public class AlertDialog extends AppCompatDialog implements DialogInterface {

    private android.app.AlertDialog mPlatform;

    protected AlertDialog(Context context) {
        this(context, 0);
    }

    protected AlertDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    /** The platform dialog that is really shown. */
    android.app.AlertDialog platform() {
        return mPlatform;
    }

    public Button getButton(int whichButton) {
        return mPlatform.getButton(whichButton);
    }

    public ListView getListView() {
        return mPlatform.getListView();
    }

    @Override
    public void setTitle(CharSequence title) {
        mPlatform.setTitle(title);
    }

    public void setCustomTitle(View customTitleView) {
        mPlatform.setCustomTitle(customTitleView);
    }

    public void setMessage(CharSequence message) {
        mPlatform.setMessage(message);
    }

    public void setView(View view) {
        mPlatform.setView(view);
    }

    public void setIcon(int resId) {
        mPlatform.setIcon(resId);
    }

    public void setIcon(Drawable icon) {
        mPlatform.setIcon(icon);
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
        private Drawable mIcon;
        private CharSequence mPositiveText;
        private DialogInterface.OnClickListener mPositiveListener;
        private CharSequence mNegativeText;
        private DialogInterface.OnClickListener mNegativeListener;
        private CharSequence mNeutralText;
        private DialogInterface.OnClickListener mNeutralListener;
        private CharSequence[] mItems;
        private ListAdapter mAdapter;
        private DialogInterface.OnClickListener mItemsListener;
        private boolean mSingleChoice;
        private int mCheckedItem = -1;
        private boolean mMultiChoice;
        private boolean[] mCheckedItems;
        private DialogInterface.OnMultiChoiceClickListener mMultiChoiceListener;
        private View mView;
        private int mViewLayoutResId;
        private boolean mCancelable = true;
        private DialogInterface.OnCancelListener mOnCancelListener;
        private DialogInterface.OnDismissListener mOnDismissListener;

        public Builder(Context context) {
            this(context, 0);
        }

        public Builder(Context context, int themeResId) {
            mContext = context;
            mTheme = themeResId;
        }

        public Context getContext() {
            return mContext;
        }

        public Builder setTitle(int titleId) {
            return setTitle(mContext.getText(titleId));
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

        public Builder setIcon(Drawable icon) {
            mIcon = icon;
            return this;
        }

        public Builder setPositiveButton(int textId, DialogInterface.OnClickListener listener) {
            return setPositiveButton(mContext.getText(textId), listener);
        }

        public Builder setPositiveButton(CharSequence text, DialogInterface.OnClickListener listener) {
            mPositiveText = text;
            mPositiveListener = listener;
            return this;
        }

        public Builder setNegativeButton(int textId, DialogInterface.OnClickListener listener) {
            return setNegativeButton(mContext.getText(textId), listener);
        }

        public Builder setNegativeButton(CharSequence text, DialogInterface.OnClickListener listener) {
            mNegativeText = text;
            mNegativeListener = listener;
            return this;
        }

        public Builder setNeutralButton(int textId, DialogInterface.OnClickListener listener) {
            return setNeutralButton(mContext.getText(textId), listener);
        }

        public Builder setNeutralButton(CharSequence text, DialogInterface.OnClickListener listener) {
            mNeutralText = text;
            mNeutralListener = listener;
            return this;
        }

        public Builder setItems(int itemsId, DialogInterface.OnClickListener listener) {
            return setItems(mContext.getResources().getTextArray(itemsId), listener);
        }

        public Builder setItems(CharSequence[] items, DialogInterface.OnClickListener listener) {
            mItems = items;
            mItemsListener = listener;
            return this;
        }

        public Builder setAdapter(ListAdapter adapter, DialogInterface.OnClickListener listener) {
            mAdapter = adapter;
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

        public Builder setMultiChoiceItems(CharSequence[] items, boolean[] checkedItems,
                                           DialogInterface.OnMultiChoiceClickListener listener) {
            mItems = items;
            mCheckedItems = checkedItems;
            mMultiChoiceListener = listener;
            mMultiChoice = true;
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

        public Builder setCancelable(boolean cancelable) {
            mCancelable = cancelable;
            return this;
        }

        public Builder setOnCancelListener(DialogInterface.OnCancelListener onCancelListener) {
            mOnCancelListener = onCancelListener;
            return this;
        }

        public Builder setOnDismissListener(DialogInterface.OnDismissListener onDismissListener) {
            mOnDismissListener = onDismissListener;
            return this;
        }

        public AlertDialog create() {
            AlertDialog dialog = new AlertDialog(mContext, mTheme);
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
            if (mIcon != null) {
                b.setIcon(mIcon);
            } else if (mIconId != 0) {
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
            if (mMultiChoice) {
                b.setMultiChoiceItems(mItems, mCheckedItems, mMultiChoiceListener == null ? null
                        : (d, which, checked) -> mMultiChoiceListener.onClick(dialog, which, checked));
            } else if (mSingleChoice) {
                b.setSingleChoiceItems(mItems, mCheckedItem, dialog.wrap(mItemsListener));
            } else if (mAdapter != null) {
                b.setAdapter(mAdapter, dialog.wrap(mItemsListener));
            } else if (mItems != null) {
                b.setItems(mItems, dialog.wrap(mItemsListener));
            }
            if (mView != null) {
                b.setView(mView);
            } else if (mViewLayoutResId != 0) {
                b.setView(mViewLayoutResId);
            }
            b.setCancelable(mCancelable);
            dialog.mPlatform = b.create();
            dialog.setCancelable(mCancelable);
            if (mOnCancelListener != null) {
                dialog.setOnCancelListener(mOnCancelListener);
            }
            if (mOnDismissListener != null) {
                dialog.setOnDismissListener(mOnDismissListener);
            }
            return dialog;
        }

        public AlertDialog show() {
            AlertDialog dialog = create();
            dialog.show();
            return dialog;
        }
    }
}

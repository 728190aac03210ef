/*
 * A bar of list action buttons whose visibility and enabled state follow how many items are
 * selected. initView(mode, listener) stores a bit mask of allowed buttons and hides all of them.
 * showMode(selected, count) then shows and enables only the masked buttons that fit the current
 * selection. Each button's click handler reports its Mode constant to one OnControlListener. The
 * select-all and cancel-all buttons also swap places with each other on click. setVisibility(int,
 * boolean) fades the whole bar in or out with an animation.
 */
package com.mellenia.android.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.LinearLayout;

import com.mellenia.android.ui.listener.AnimationEndListener;

/**
 * 列表操作按钮控件.
 */
public class ListControlView extends BaseResLinearLayout
{
    /**
     * The constants are distinct powers of two, so they can be combined with |. For example, SHARE
     * | DELETE is 130, and both bits can be tested with &.
     */
    public interface Mode
    {
        int NONE = 1;
        int SHARE = 2;
        int BACKUP = 4;
        int MERGE = 8;
        int ALL_SELECT = 16;
        int ALL_CANCEL = 32;
        int EDIT = 64;
        int DELETE = 128;
        int MORE = 256;
    }

    public interface OnControlListener
    {
        void onClick(int mode);
    }

    /**
     * A bit mask of the buttons this bar may show. It stays NONE until initView(mode, listener)
     * sets it, and showMode checks it before touching each button.
     */
    private int mMode = Mode.NONE;

    private Button mBtnShare = null;
    private Button mBtnBackup = null;
    private Button mBtnMerge = null;
    private Button mAllSelect = null;
    private Button mAllCancel = null;
    private Button mBtnEdit = null;
    private Button mBtnDelete = null;

    private OnControlListener mListener = null;

    private OnClickListener mShareListener = new OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            if (mListener != null) {
                mListener.onClick(Mode.SHARE);
            }
        }
    };

    private OnClickListener mBackupListener = new OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            if (mListener != null) {
                mListener.onClick(Mode.BACKUP);
            }
        }
    };

    private OnClickListener mMergeListener = new OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            if (mListener != null) {
                mListener.onClick(Mode.MERGE);
            }
        }
    };

    /**
     * After notifying the listener, select-all hides itself and shows cancel-all, so only one of
     * the pair is visible at a time.
     */
    private OnClickListener mAllSelectListener = new OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            if (mListener != null) {
                mListener.onClick(Mode.ALL_SELECT);
            }
            mAllSelect.setVisibility(View.GONE);
            mAllCancel.setVisibility(View.VISIBLE);
        }
    };

    /**
     * This handler is the mirror of the one above: it reports ALL_CANCEL and swaps the visible
     * button back to select-all.
     */
    private OnClickListener mAllCancelListener = new OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            if (mListener != null) {
                mListener.onClick(Mode.ALL_CANCEL);
            }
            mAllSelect.setVisibility(View.VISIBLE);
            mAllCancel.setVisibility(View.GONE);
        }
    };

    private OnClickListener mEditListener = new OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            if (mListener != null) {
                mListener.onClick(Mode.EDIT);
            }
        }
    };

    private OnClickListener mDeleteListener = new OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            if (mListener != null) {
                mListener.onClick(Mode.DELETE);
            }
        }
    };

    public ListControlView(Context context)
    {
        super(context);
        initView();
    }

    public ListControlView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        initView();
    }

    public ListControlView(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
        initView();
    }

    private void initView()
    {
        // The layout is inflated without a parent, so it is added with explicit width and height
        // params.
        View view = LayoutInflater.from(this.getContext()).inflate(getResLayout("view_list_control"), null);
        addView(view, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));

        // Each button is looked up inside the inflated view rather than in this layout.
        mBtnShare = (Button)getRView(view, "btn_share");
        mBtnBackup = (Button)getRView(view, "btn_backup");
        mBtnMerge = (Button)getRView(view, "btn_merge");
        mAllSelect = (Button)getRView(view, "btn_all_select");
        mAllCancel = (Button)getRView(view, "btn_all_cancel");
        mBtnEdit = (Button)getRView(view, "btn_edit");
        mBtnDelete = (Button)getRView(view, "btn_delete");

        mBtnShare.setOnClickListener(mShareListener);
        mBtnBackup.setOnClickListener(mBackupListener);
        mBtnMerge.setOnClickListener(mMergeListener);
        mAllSelect.setOnClickListener(mAllSelectListener);
        mAllCancel.setOnClickListener(mAllCancelListener);
        mBtnEdit.setOnClickListener(mEditListener);
        mBtnDelete.setOnClickListener(mDeleteListener);
    }

    /**
     * 初始化控件
     * 
     * @param mode
     * @param listener
     */
    public void initView(int mode, OnControlListener listener)
    {
        mMode = mode;
        mListener = listener;
        // Passing the NONE bit hides all seven buttons whatever the other arguments say. Buttons
        // stay hidden until showMode is called.
        showView(Mode.NONE, View.VISIBLE, true);
    }

    /**
     * 显示控件
     * 
     * @param mode
     * @param visible
     * @param enabled
     */
    private void showView(int mode, int visible, boolean enabled)
    {
        // The NONE bit takes priority over the others. For example, mode 3 (NONE | SHARE) hides
        // everything, including share.
        if ((mode & Mode.NONE) == Mode.NONE) {
            mBtnShare.setVisibility(View.GONE);
            mBtnBackup.setVisibility(View.GONE);
            mBtnMerge.setVisibility(View.GONE);
            mAllSelect.setVisibility(View.GONE);
            mAllCancel.setVisibility(View.GONE);
            mBtnEdit.setVisibility(View.GONE);
            mBtnDelete.setVisibility(View.GONE);
        } else {
            if ((mode & Mode.SHARE) == Mode.SHARE) {
                setVisibilityEnable(mBtnShare, visible, enabled);
            }
            if ((mode & Mode.BACKUP) == Mode.BACKUP) {
                setVisibilityEnable(mBtnBackup, visible, enabled);
            }
            if ((mode & Mode.MERGE) == Mode.MERGE) {
                setVisibilityEnable(mBtnMerge, visible, enabled);
            }
            if ((mode & Mode.ALL_SELECT) == Mode.ALL_SELECT) {
                setVisibilityEnable(mAllSelect, visible, enabled);
            }
            // The cancel-all button is controlled by the ALL_SELECT bit, the same bit as
            // select-all. The ALL_CANCEL bit is never checked for visibility.
            if ((mode & Mode.ALL_SELECT) == Mode.ALL_SELECT) {
                setVisibilityEnable(mAllCancel, visible, enabled);
            }
            if ((mode & Mode.EDIT) == Mode.EDIT) {
                setVisibilityEnable(mBtnEdit, visible, enabled);
            }
            if ((mode & Mode.DELETE) == Mode.DELETE) {
                setVisibilityEnable(mBtnDelete, visible, enabled);
            }
        }
    }

    /**
     * This sets visibility and enabled state together, so a button can be visible but disabled.
     */
    private void setVisibilityEnable(View view, int visible, boolean enable)
    {
        view.setVisibility(visible);
        view.setEnabled(enable);
    }

    /**
     * 以渐变动画显示或隐藏
     * 
     * @param visibility
     * @param enable 未使用
     */
    public void setVisibility(int visibility, boolean enable)
    {
        // Any value other than VISIBLE, including INVISIBLE and GONE, takes the fade-out path.
        // Each path loads a new animation and passes a code (0 or 1) and this view to
        // AnimationEndListener.
        if (visibility == VISIBLE) {
            Animation animation = AnimationUtils.loadAnimation(this.getContext(), getResAnim("alpha_in_1second"));
            animation.setAnimationListener(new AnimationEndListener(0, this));
            startAnimation(animation);
        } else {
            Animation animation = AnimationUtils.loadAnimation(this.getContext(), getResAnim("alpha_out_1second"));
            animation.setAnimationListener(new AnimationEndListener(1, this));
            startAnimation(animation);
        }
    }

    /**
     * selected is the number of selected items and count the total. Share is enabled only for
     * exactly one selection and merge only for exactly two. Example: count 5, selected 2 takes the
     * partial branch, with merge enabled and share disabled.
     */
    public void showMode(int selected, int count)
    {
        // A count of zero or less hides all buttons through the NONE path. The share and merge
        // blocks below still run afterwards, so those buttons come back visible but disabled if
        // mMode includes them.
        if (count <= 0) {
            showView(Mode.NONE, View.GONE, true);
        } else if (selected == 0) {
            // With nothing selected, backup and delete stay visible but disabled, so the bar keeps
            // its layout.
            if ((mMode & Mode.BACKUP) == Mode.BACKUP) {
                setVisibilityEnable(mBtnBackup, View.VISIBLE, false);
            }
            // 如果没有选中那么就显示全选按钮
            if ((mMode & Mode.ALL_SELECT) == Mode.ALL_SELECT) {
                setVisibilityEnable(mAllSelect, View.VISIBLE, true);
            }
            // 取消全选隐藏
            setVisibilityEnable(mAllCancel, View.GONE, true);
            if ((mMode & Mode.DELETE) == Mode.DELETE) {
                setVisibilityEnable(mBtnDelete, View.VISIBLE, false);
            }
        } else if (selected == count) {
            if ((mMode & Mode.BACKUP) == Mode.BACKUP) {
                setVisibilityEnable(mBtnBackup, View.VISIBLE, true);
            }
            // 如果选中那么就隐藏全选按钮
            setVisibilityEnable(mAllSelect, View.GONE, true);
            // 取消全选显示
            if ((mMode & Mode.ALL_SELECT) == Mode.ALL_SELECT) {
                setVisibilityEnable(mAllCancel, View.VISIBLE, true);
            }
            if ((mMode & Mode.DELETE) == Mode.DELETE) {
                setVisibilityEnable(mBtnDelete, View.VISIBLE, true);
            }
        } else {
            if ((mMode & Mode.BACKUP) == Mode.BACKUP) {
                setVisibilityEnable(mBtnBackup, View.VISIBLE, true);
            }
            // 如果取消选中那么就显示全选按钮
            if ((mMode & Mode.ALL_SELECT) == Mode.ALL_SELECT) {
                setVisibilityEnable(mAllSelect, View.VISIBLE, true);
            }
            // 取消全选隐藏
            setVisibilityEnable(mAllCancel, View.GONE, true);
            if ((mMode & Mode.DELETE) == Mode.DELETE) {
                setVisibilityEnable(mBtnDelete, View.VISIBLE, true);
            }
        }

        // Share is shown in every case when mMode includes it; only its enabled state depends on
        // the count.
        if (selected == 1) {
            if ((mMode & Mode.SHARE) == Mode.SHARE) {
                setVisibilityEnable(mBtnShare, View.VISIBLE, true);
            }
        } else {
            if ((mMode & Mode.SHARE) == Mode.SHARE) {
                setVisibilityEnable(mBtnShare, View.VISIBLE, false);
            }
        }

        if (selected == 2) {
            if ((mMode & Mode.MERGE) == Mode.MERGE) {
                setVisibilityEnable(mBtnMerge, View.VISIBLE, true);
            }
        } else {
            if ((mMode & Mode.MERGE) == Mode.MERGE) {
                setVisibilityEnable(mBtnMerge, View.VISIBLE, false);
            }
        }
    }
}

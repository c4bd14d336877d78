/*
 * Builds a reusable confirm dialog. Callers chain setters on a fresh instance from getInstance to
 * store the title, content, button texts and listeners, and initView then copies those stored
 * values into the layout's views. onStart sizes the window from the screen's shorter side. show
 * skips adding another copy under the same tag, and a button with no listener closes the dialog by
 * default.
 */
package com.eltator.jubaofang.dialog;

import android.app.FragmentManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.eltator.jubaofang.R;
import com.eltator.jubaofang.ui.BaseDialogFragment;

/**
 * 自定义全局对话框
 */
public class CommonDialog extends BaseDialogFragment {
    /**
     * Views found in initView; they stay null until the layout is built.
     */
    private TextView buer_tv_dialog_title;
    private TextView buer_tv_dialog_content;
    private TextView buer_tv_dialog_lift;
    private TextView buer_tv_dialog_right;
    //是否展示一个按钮
    private boolean isShowOneBtn = false;
    //标题内容
    private String title;
    //内容文本
    private String content;
    //取消按钮文本
    private String liftBtnStr = "取消";
    //确定按钮文本
    private String rightBtnStr = "确定";
    //取消点击方法
    private View.OnClickListener liftClickListener;
    //确认点击方法
    private View.OnClickListener rightClickListener;

    /**
     * Optional title click handler; with none set, the title gets no listener.
     */
    private View.OnClickListener buer_Click_titleListern;

    @Override
    public void onStart() {
        super.onStart();
        // Both branches size the window from the shorter side: a 1920x1080 landscape screen gives
        // 702x486, and a 1080x1920 portrait one gives 864x648.
        DisplayMetrics dm = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);

        if (getDialog() != null && getDialog().getWindow() != null) {
            //判断横竖屏
            if (dm.widthPixels > dm.heightPixels) {
                getDialog().getWindow().setLayout((int) (dm.heightPixels * 0.65), (int) (dm.heightPixels * 0.45));
            } else {
                getDialog().getWindow().setLayout((int) (dm.widthPixels * 0.8), (int) (dm.widthPixels * 0.6));

            }
        }
    }

    /**
     * 获得实例的方法
     */
    public static CommonDialog getInstance() {
        // Each call returns a new, unconfigured dialog; nothing is shared between instances.
        return new CommonDialog();
    }

    //设置点击外部是否消失
    public CommonDialog setDiaCancelable(boolean cancelable) {
        super.setCancelable(cancelable);
        return this;
    }

    //  设置是否展示1个按钮
    public CommonDialog setShowOneBtn(boolean showOneBtn) {
        this.isShowOneBtn = showOneBtn;
        return this;
    }

    //设置标题
    public CommonDialog setTitle(String title) {
        // Every setter only stores its value and returns this. initView reads the stored values
        // once, so changes made after the view exists don't reach the screen.
        this.title = title;
        return this;
    }

    //  设置内容
    public CommonDialog setContent(String content) {
        this.content = content;
        return this;
    }

    // 设置取消按钮的点击事件
    public CommonDialog setLiftClickListener(View.OnClickListener clickListener) {
        this.liftClickListener = clickListener;
        return this;
    }

    //设置取消按钮文本
    public CommonDialog setLiftText(String liftText) {
        this.liftBtnStr = liftText;
        return this;
    }

    // 设置右侧按钮的文本
    public CommonDialog setRightText(String rightText) {
        this.rightBtnStr = rightText;
        return this;
    }

    // 设置右侧按钮的点击事件
    public CommonDialog setRightClickListener(View.OnClickListener clickListener) {
        this.rightClickListener = clickListener;
        return this;
    }

    //设置标题点击事件
    public CommonDialog setClickTitleListern(View.OnClickListener clickTitle) {
        this.buer_Click_titleListern = clickTitle;
        return this;
    }


    @Override
    public void initView(View view) {
        buer_tv_dialog_title = view.findViewById(R.id.buer_tv_dialog_title);
        // An empty or null title keeps whatever text the layout defines.
        if (!TextUtils.isEmpty(title)) {
            buer_tv_dialog_title.setText(title);
        }
        if (buer_Click_titleListern != null) {
            buer_tv_dialog_title.setOnClickListener(buer_Click_titleListern);
        }
        buer_tv_dialog_content = view.findViewById(R.id.buer_tv_dialog_content);
        // Content is set unconditionally; a null value shows as empty text.
        buer_tv_dialog_content.setText(content);
        buer_tv_dialog_lift = view.findViewById(R.id.buer_tv_dialog_lift);
        buer_tv_dialog_lift.setText(liftBtnStr);
        if (liftClickListener != null) {
            buer_tv_dialog_lift.setOnClickListener(liftClickListener);
        } else {
            // Without a caller listener, the left button closes the dialog with
            // dismissAllowingStateLoss, which does not throw when state is already saved.
            buer_tv_dialog_lift.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dismissAllowingStateLoss();
                }
            });
        }
        buer_tv_dialog_right = view.findViewById(R.id.buer_tv_dialog_right);
        buer_tv_dialog_right.setText(rightBtnStr);
        if (rightClickListener != null) {
            buer_tv_dialog_right.setOnClickListener(rightClickListener);
        } else {
            // The right button's default uses plain dismiss instead.
            buer_tv_dialog_right.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dismiss();
                }
            });
        }
        // 根据isShowOneBtn控制显示一个或两个按钮
        if (isShowOneBtn) {
            // Only the right button is hidden; the left one stays, and its listener or default
            // dismiss still applies.
            buer_tv_dialog_right.setVisibility(View.GONE);
        }


    }


    @Override
    public int getLayoutId() {
        return R.layout.jbf_dialog_commom;
    }


    @Override
    public void show(FragmentManager manager, String tag) {
        // The dialog is shown unless it is already added and the manager already holds a fragment
        // under this tag.
        if (!isAdded() || manager.findFragmentByTag(tag) == null) {
            super.show(manager, tag);
        }
    }

}

/*
 * Shows an agreement dialog whose body text comes from the layout and gets two blue, underlined
 * links over the service-agreement and privacy-agreement titles. Tapping either link opens one
 * shared web-view dialog on the matching page. The refuse and agree buttons report -1 or 0 through
 * the callback given to setCallBack. The dialog does not dismiss itself here.
 */
package com.eltator.jubaofang.ui;

import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.eltator.jubaofang.R;

public class JbfXieyiDialog extends BaseDialogFragment implements View.OnClickListener {

    /**
     * Stores the receiver of refuse and agree results; while it is null, both buttons do nothing.
     */
    public void setCallBack(XieyiInterface xieyiInterface) {
        this.listener = xieyiInterface;
    }

    @Override
    public void initView(View view) {
        jbf_xieyi_text = view.findViewById(R.id.jbf_xieyi_text);
        jbf_tv_jujue = view.findViewById(R.id.jbf_tv_jujue);
        jbf_tv_tongyi = view.findViewById(R.id.jbf_tv_tongyi);
        jbf_tv_jujue.setOnClickListener(this);
        jbf_tv_tongyi.setOnClickListener(this);

        // Both titles are searched for in the layout's own text, so that text must contain them
        // exactly. Otherwise indexOf returns -1, and setSpan below rejects a negative start.
        mContent = jbf_xieyi_text.getText().toString();
        int start = mContent.indexOf("《用户服务协议》");
        int start2 = mContent.indexOf("《用户隐私协议》");
        // Both links share one web-view dialog instance, so the link tapped last decides which
        // page it shows.
        final CommomWebViewDialog dialog = new CommomWebViewDialog();
        dialog.setNotitle(true);
        ClickableSpan serviceAgreementSpan = new ClickableSpan() {
            @Override
            public void onClick(@NonNull View widget) {
                dialog.setUrl(yhfwxy, "用户服务协议", true, true);
                // A dialog that is already attached is shown again instead of being added a second
                // time with the same tag.
                if (dialog.isAdded() || dialog.isVisible() || dialog.isRemoving()) {
                    mContext.getFragmentManager().beginTransaction().
                            show(dialog).commitAllowingStateLoss();
                } else {
                    mContext.getFragmentManager().beginTransaction()
                            .add(dialog, "twPayDialog").
                            commitAllowingStateLoss();
                }
            }

            @Override
            public void updateDrawState(@NonNull TextPaint ds) {
                super.updateDrawState(ds);
                ds.setColor(Color.BLUE);
                ds.setUnderlineText(true);      //设置下划线
            }
        };
        ClickableSpan privacyAgreementSpan = new ClickableSpan() {
            @Override
            public void onClick(@NonNull View widget) {
                dialog.setUrl(yhysxy, "用户隐私协议", true, true);
                if (dialog.isAdded() || dialog.isVisible() || dialog.isRemoving()) {
                    mContext.getFragmentManager().beginTransaction().
                            show(dialog).commitAllowingStateLoss();
                } else {
                    mContext.getFragmentManager().beginTransaction()
                            .add(dialog, "twPayDialog").
                            commitAllowingStateLoss();
                }
            }

            @Override
            public void updateDrawState(@NonNull TextPaint ds) {
                super.updateDrawState(ds);
                ds.setColor(Color.BLUE);
                ds.setUnderlineText(true);      //设置下划线
            }
        };
        SpannableStringBuilder style = new SpannableStringBuilder(mContent);
        // Each title is eight characters including its brackets (《, six characters, 》), so start +
        // 8 ends the span just after the closing bracket. The EXCLUSIVE flags keep text inserted
        // at either edge out of the link.
        style.setSpan(serviceAgreementSpan, start, start + 8, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        style.setSpan(privacyAgreementSpan, start2, start2 + 8, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        // Without the LinkMovementMethod set next, the spans would still be drawn but taps would
        // never reach their onClick.
        jbf_xieyi_text.setText(style);
        //必须要添加的语句
        jbf_xieyi_text.setMovementMethod(LinkMovementMethod.getInstance());
    }

    private TextView jbf_xieyi_text, jbf_tv_jujue, jbf_tv_tongyi;
    private String mContent;
    private XieyiInterface listener;

    /**
     * Matches the tapped view by identity against the two buttons; any other view is ignored.
     */
    @Override
    public void onClick(View v) {
        if (v == jbf_tv_jujue) {
            if (listener != null) {
                listener.result(XieyiInterface.refuse);
            }
        } else if (v == jbf_tv_tongyi) {
            if (listener != null) {
                listener.result(XieyiInterface.agree);
            }
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.jbf_xieyi_dialog;
    }

    /**
     * Result codes passed to result(): refuse is -1 and agree is 0.
     */
    public interface XieyiInterface {
        int refuse = -1;
        int agree = 0;

        void result(int code);
    }

    private String yhfwxy= "https://www.jbf-site.example/wap/index.html?os=android#/serviceagreement";
    private String yhysxy="https://www.jbf-site.example/wap/index.html?os=android#/privacyagreement";

}

/*
 * Shows a two-step agreement dialog: first the main text with agree and disagree, then the confirm
 * text with review and exit. The confirming flag decides what each of the two buttons does, and
 * showStep swaps the texts between the steps. onCreateView reads the context, the callback and all
 * text fields, so every setter must run before the dialog is shown. The layout and its views are
 * found by name through UIManager.
 */
package com.galratro.ui4.activity.protocol;

import android.app.Activity;
import android.app.DialogFragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.galratro.core.interfaces.UnionCallBack;
import com.galratro.core.res.UIManager;
import com.galratro.core.utils.PreferenceUtil;

/**
 * The launch agreement. Agree stores "isAgree" and calls the callback's onSuccess; disagree shows
 * the confirm text, whose review button returns to the agreement and whose exit button closes the
 * app after the callback's onFailure.
 */
public class ProtocolDialogV2 extends DialogFragment {
    private Activity context;
    private UnionCallBack callBack;
    private String main_title;
    private String main_content;
    private String agree_button;
    private String disagree_button;
    private String confirm_content;
    private String review_button;
    private String exit_button;

    private TextView contentTv;
    private Button agreeBtn;
    private Button disagreeBtn;
    /**
     * Is false on the main text and true on the confirm text; only showStep changes it.
     */
    private boolean confirming;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Back presses and outside taps cannot dismiss the dialog, so its two buttons are the only
        // way out.
        setCancelable(false);
        // Resources are looked up through the context given to setContext, so that setter must
        // have run before this.
        View view = inflater.inflate(UIManager.getLayout(context, "zk_new_main_protocol_dialog"), container, false);
        ((TextView) view.findViewById(UIManager.getID(context, "zk_protocol_title"))).setText(main_title);
        contentTv = view.findViewById(UIManager.getID(context, "zk_protocol_content"));
        agreeBtn = view.findViewById(UIManager.getID(context, "zk_protocol_agree"));
        disagreeBtn = view.findViewById(UIManager.getID(context, "zk_protocol_disagree"));
        // The dialog always opens on the main text.
        showStep(false);
        agreeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // In the confirm step this button means review: it returns to the main text and
                // stores nothing.
                if (confirming) {
                    showStep(false);
                    return;
                }
                // The flag is stored before the callback runs, so a caller that reads isAgree
                // inside onSuccess already sees true.
                PreferenceUtil.putBoolean(context, "isAgree", true);
                dismiss();
                // onSuccess receives null, since there is no data to pass.
                callBack.onSuccess(null);
            }
        });
        disagreeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The first press on disagree only switches to the confirm text.
                if (!confirming) {
                    showStep(true);
                    return;
                }
                dismiss();
                // onFailure receives the exit button's text as its message. After that, the
                // activity given by setContext is finished.
                callBack.onFailure(exit_button);
                context.finish();
            }
        });
        return view;
    }

    /**
     * Sets the flag and all three texts together, so the button labels always match what a click
     * on them does.
     */
    private void showStep(boolean confirm) {
        confirming = confirm;
        contentTv.setText(confirm ? confirm_content : main_content);
        agreeBtn.setText(confirm ? review_button : agree_button);
        disagreeBtn.setText(confirm ? exit_button : disagree_button);
    }

    public void setContext(Activity context) {
        this.context = context;
    }

    public void setCallBack(UnionCallBack callBack) {
        this.callBack = callBack;
    }

    public void setMain_title(String main_title) {
        this.main_title = main_title;
    }

    public void setMain_content(String main_content) {
        this.main_content = main_content;
    }

    public void setAgree_button(String agree_button) {
        this.agree_button = agree_button;
    }

    public void setDisagree_button(String disagree_button) {
        this.disagree_button = disagree_button;
    }

    public void setConfirm_content(String confirm_content) {
        this.confirm_content = confirm_content;
    }

    public void setReview_button(String review_button) {
        this.review_button = review_button;
    }

    public void setExit_button(String exit_button) {
        this.exit_button = exit_button;
    }
}

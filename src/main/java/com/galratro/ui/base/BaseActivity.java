/*
 * Base class for the SDK's screens. onCreate pushes each screen onto the SdkActivityStackManager
 * stack, and subclasses supply three init hooks that this class never calls itself.
 * makeProtocolString builds a tappable agreement line.
 */
package com.galratro.ui.base;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

import com.galratro.core.manager.SdkActivityStackManager;
import com.sdk.invoke.InvokeUi;

/**
 * The SDK's screens: each one goes on the SDK's activity stack when it is created.
 */
public abstract class BaseActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Pushed after super.onCreate. popActivity later hands the screens back newest first.
        SdkActivityStackManager.getInstance().pushActivity(this);
    }

    protected abstract void initView();

    protected abstract void initVariable();

    protected abstract void initListener();

    /**
     * @return the agreement sentence whose 《用户协议》, in color, opens the agreement when tapped
     */
    public SpannableString makeProtocolString(final Context context, final String color) {
        String text = "我已阅读并同意《用户协议》";
        SpannableString protocol = new SpannableString(text);
        protocol.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                // Opens the common container with the fixed argument 12, using the context passed
                // to makeProtocolString rather than the tapped view's.
                InvokeUi.invokeFragmentCommonContainer(context, 12);
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                // parseColor accepts text such as "#RRGGBB" and throws IllegalArgumentException
                // for anything it cannot read. The underline is turned off, so only the color
                // marks the link.
                ds.setColor(Color.parseColor(color));
                ds.setUnderlineText(false);
            }
        }, text.indexOf('《'), text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return protocol;
    }
}

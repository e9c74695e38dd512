package com.galratro.ui.base;

import android.app.Fragment;
import android.os.Bundle;
import android.view.View;

/**
 * The SDK's fragments: the three init hooks run once the fragment's view exists.
 */
public abstract class BaseFragment extends Fragment {

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initVariable();
        initView();
        initListener();
    }

    protected abstract void initVariable();

    protected abstract void initView();

    protected abstract void initListener();

    public void onClick(View v) {
    }
}

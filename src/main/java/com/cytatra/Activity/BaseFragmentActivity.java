/*
 * Hosts a stack of BaseFragment pages in a single FrameLayout built in code, with the orientation
 * locked to portrait. pushFragment replaces the container's page and records each push on the back
 * stack under the fragment's simple class name. popFragment and the back key unwind that stack,
 * and finish the activity rather than leave an empty container.
 */
package com.cytatra.Activity;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.widget.FrameLayout;

import com.cytatra.Fragment.BaseFragment;
import com.cytatra.Utils.LocaleContextWrapper;

/**
 * A screen of stacked fragment pages in one container (getContainerId). Popping the last page
 * finishes the screen. Applies the saved locale as BaseActivity does.
 */
public abstract class BaseFragmentActivity extends FragmentActivity {

    /**
     * The id given to the code-built container; pushFragment replaces into the same id, so it must
     * return the same value on every call.
     */
    protected abstract int getContainerId();

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(LocaleContextWrapper.wrapWithLocale(base));
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        FrameLayout container = new FrameLayout(this);
        // Without this id, the replace in pushFragment would find no view to put pages in.
        container.setId(getContainerId());
        setContentView(container);
    }

    /** Shows the page over the current one, with the page's animations; back returns. */
    public void pushFragment(BaseFragment fragment) {
        BaseFragment.FragmentAnimation animation = fragment.getPushAnimation();
        String tag = fragment.getClass().getSimpleName();
        android.support.v4.app.FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        if (animation != null) {
            transaction.setCustomAnimations(animation.enterAnim, animation.exitAnim,
                    animation.popEnterAnim, animation.popExitAnim);
        }
        // Every push is added to the back stack, so the entry count in popFragment equals the
        // pages pushed; pushing two pages of one class gives two entries with the same tag.
        transaction.replace(getContainerId(), fragment, tag).addToBackStack(tag).commit();
    }

    /** Back to the page before; the last page closes the screen. */
    public void popFragment() {
        FragmentManager manager = getSupportFragmentManager();
        // With one entry left, popping would leave the container empty, so the screen closes
        // instead; e.g. after two pushes the count is 2, back pops to the first page, and the next
        // back finishes.
        if (manager.getBackStackEntryCount() > 1) {
            manager.popBackStack();
        } else {
            finish();
        }
    }

    @Override
    public void onBackPressed() {
        popFragment();
    }
}

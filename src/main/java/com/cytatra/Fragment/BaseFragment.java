/*
 * Base for fragments that keep one root view for their whole life and are pushed and popped
 * through a BaseFragmentActivity. On the first onCreateView the subclass inflates rootView in
 * createView, ButterKnife binds fields to it, and the hooks findViews, initData,
 * onViewInitialized, onLayoutReady and setListeners run in that order. Later calls detach the same
 * root from its old parent and run only onViewInitialized. Subclasses share context, rootView, the
 * optional back button and attributeData, the element an editing screen works on, and they
 * navigate through startFragment and the back button via the hosting activity.
 */
package com.cytatra.Fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.cytatra.Activity.BaseFragmentActivity;
import com.cytatra.R;
import com.cytatra.element.LabelControl;

/**
 * All views of the Fragment only need to be loaded once
 * <p>
 * 所有的Fragemnt的界面只加载一次
 * <p>
 * <p>
 */
public abstract class BaseFragment extends Fragment {
    /**
     * Set to the hosting activity in onCreate; it is null before that, which setUserVisibleHint
     * uses as a not-yet-created check.
     */
    protected Context context;
    /**
     * Created once by createView and kept across view recreations, so the screen is not rebuilt.
     */
    protected View rootView;
    /**
     * Found by the id tv_setting_back in findViews; it is null when the layout has no such view,
     * and then no back handler is installed.
     */
    protected TextView backButton;

    /**
     * Push transition: the new screen slides in from the right, and popping reverses the slide.
     */
    protected static final FragmentAnimation slideAnimation = new FragmentAnimation(
            R.anim.slide_in_right,
            R.anim.slide_out_left,

            R.anim.slide_in_left,
            R.anim.slide_out_right);

    /**
     * Alternative transition that scales the new screen in while the old one stays still, and
     * scales it out on pop.
     */
    protected static final FragmentAnimation scaleAnimation = new FragmentAnimation(
            R.anim.scale_enter,
            R.anim.slide_still,

            R.anim.slide_still,
            R.anim.scale_exit);

    /**
     * 具体的使用可以Attach的属性可以自行加入，继承多态
     */
    protected LabelControl attributeData;

    public void setAttributeData(LabelControl attributeData) {
        this.attributeData = attributeData;
    }

    // 定义这个属性是为了去除有些界面onActivityResult异常
    protected boolean attached = false;

    protected Unbinder unbinder = null;

    /**
     * Immutable set of four animation resource ids in the order enter, exit, pop-enter, pop-exit.
     */
    public static final class FragmentAnimation {
        public final int enterAnim;
        public final int exitAnim;
        public final int popEnterAnim;
        public final int popExitAnim;

        public FragmentAnimation(int enterAnim, int exitAnim,
                                 int popEnterAnim, int popExitAnim) {
            this.enterAnim = enterAnim;
            this.exitAnim = exitAnim;
            this.popEnterAnim = popEnterAnim;
            this.popExitAnim = popExitAnim;
        }

    }

    @Override
    public void onAttach(Context c) {
        super.onAttach(c);
        attached = true;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getActivity is non-null here because onCreate runs after onAttach.
        context = getActivity();
    }

    public Object getExtraData() {
        return null;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    /**
     * Fragment跳转动画
     */
    public FragmentAnimation getPushAnimation() {
        return slideAnimation;
    }

    public final BaseFragmentActivity getBaseActivity() {
        return (BaseFragmentActivity) getActivity();
    }

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater,
                             @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Reuse path: a View may have only one parent, so the retained root is removed from its
        // previous container before it is returned again.
        if (rootView != null) {
            ViewGroup parent = (ViewGroup) rootView.getParent();
            if (parent != null) {
                parent.removeView(rootView);
            }
            onViewInitialized();
        } else {
            // Order matters: fields must be bound and found before initData fills them, and
            // listeners come last so that initialization does not fire them.
            createView();//因为每个Fragment开始显示的是不一样的视图
            ButterKnife.bind(this, rootView);
            findViews();
            initData();
            onViewInitialized();

            onLayoutReady();
            setListeners();
        }
        return rootView;
    }

    protected abstract void createView();

    protected void onViewInitialized() {

    }

    protected void onLayoutReady() {

    }

    protected void initData() {

    }

    protected void setListeners() {
        // backButton is set in findViews, which runs before setListeners, so this check sees the
        // looked-up value.
        if (backButton != null) {
            backButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    getBaseActivity().popFragment();
                }
            });
        }
    }

    /**
     * 通过BaseFragmentActivity跳转到另一个Fragment，界面未附加时只记录日志
     */
    protected void startFragment(BaseFragment fragment) {
        // Pushes only while this fragment has a view and is not being removed; otherwise the
        // request is logged and dropped.
        BaseFragmentActivity activity = getBaseActivity();
        if (activity != null) {
            if (isViewAttached()) {
                activity.pushFragment(fragment);
            } else {
                Log.e("BaseFragment", "fragment not attached:" + this);
            }
        } else {
            Log.e("BaseFragment", "startFragment null:" + this);
        }
    }

    public boolean isViewAttached() {
        // True when a root view exists and the fragment is not in the middle of removal.
        return !this.isRemoving() && this.rootView != null;
    }

    protected void findViews() {
        if (rootView != null) {
            backButton = rootView.findViewById(R.id.tv_setting_back);
        }
    }

    /*
     * 只在已附加时转发onActivityResult
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Exceptions thrown while the superclass dispatches the result are caught and discarded.
        try {
            if (attached) {
                super.onActivityResult(requestCode, resultCode, data);
            }
        } catch (Exception e) {
        }
    }

    /**
     * Fragment的懒加载
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Before onCreate the context is null, so visibility hints that arrive early do not call
        // onUserVisible.
        if (context != null) {
            if (isVisibleToUser) {
                onUserVisible();
            }
        }
    }

    /**
     * 可见时候调用
     */
    protected void onUserVisible() {

    }

}

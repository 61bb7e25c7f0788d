/*
 * Base of the SDK's screens, built around one presenter per view. onCreateView wraps the subclass
 * layout in a FrameLayout with a hidden, centred ProgressBar. onViewCreated passes the arguments
 * to getBundleBeforeDataPrepared, creates the presenter from the first type argument, attaches
 * this fragment and only then calls initEventAndData, so both arguments and mPresenter are ready
 * there. onDestroyView detaches the view; showLoading and restoreViewState swap the target with
 * the spinner.
 */
package net.garrimex.core.ui;

import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

import net.garrimex.core.mvp.AbsPresenter;
import net.garrimex.utils.ResResolver;

/**
 * Base of the screens: inflates the layout, creates the presenter named by the type argument and
 * attaches itself as its view, and shows a loading view in place of the loading target.
 */
public abstract class BaseFragment<P extends AbsPresenter> extends Fragment {

    protected P mPresenter;
    protected View rootView;
    /**
     * The ProgressBar laid over the layout, GONE until showLoading.
     */
    private View loadingView;

    protected abstract int getLayout();

    protected abstract void initEventAndData(View rootView);

    protected void getBundleBeforeDataPrepared(Bundle bundle) {
    }

    protected int getLoadingTargetViewId() {
        return 0;
    }

    @SuppressWarnings("unchecked")
    private P createPresenter() {
        Type type = getClass().getGenericSuperclass();
        // Walks up to the first superclass written with type arguments, so a subclass of a screen
        // still finds the screen's presenter: if B extends A and A extends
        // BaseFragment<APresenter>, B gets an APresenter.
        while (!(type instanceof ParameterizedType)) {
            type = ((Class<?>) type).getGenericSuperclass();
        }
        try {
            Class<P> presenterClass = (Class<P>) ((ParameterizedType) type).getActualTypeArguments()[0];
            // The presenter needs a public constructor taking a Context, since getConstructor sees
            // no others; any failure ends in IllegalStateException.
            return presenterClass.getConstructor(android.content.Context.class).newInstance(getContext());
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Cannot create the presenter of " + getClass().getName(), e);
        }
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        // The frame is the fragment's view, and rootView is the inflated layout inside it, which
        // get and the loading methods search.
        FrameLayout frame = new FrameLayout(inflater.getContext());
        rootView = inflater.inflate(getLayout(), frame, false);
        frame.addView(rootView);
        ProgressBar progressBar = new ProgressBar(inflater.getContext());
        progressBar.setVisibility(View.GONE);
        frame.addView(progressBar, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        loadingView = progressBar;
        return frame;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Arguments are never null here: a fragment without them gets an empty Bundle.
        getBundleBeforeDataPrepared(getArguments() != null ? getArguments() : new Bundle());
        mPresenter = createPresenter();
        mPresenter.attachView(this);
        initEventAndData(rootView);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // mPresenter itself is kept, but its view turns null until the next onViewCreated creates
        // a new presenter.
        if (mPresenter != null) {
            mPresenter.detachView();
        }
    }

    /** Finds a view of the layout by its id name. */
    @SuppressWarnings("unchecked")
    protected <T extends View> T get(String name) {
        return rootView == null ? null : (T) rootView.findViewById(ResResolver.getViewId(name));
    }

    /** Hides the loading target and shows the loading view. */
    protected void showLoading(String message) {
        View target = rootView.findViewById(getLoadingTargetViewId());
        if (target != null) {
            // INVISIBLE rather than GONE keeps the target's space, so the layout does not jump
            // when loading ends.
            target.setVisibility(View.INVISIBLE);
        }
        loadingView.setVisibility(View.VISIBLE);
    }

    /** Shows the loading target again. */
    protected void restoreViewState() {
        View target = rootView.findViewById(getLoadingTargetViewId());
        if (target != null) {
            target.setVisibility(View.VISIBLE);
        }
        loadingView.setVisibility(View.GONE);
    }
}

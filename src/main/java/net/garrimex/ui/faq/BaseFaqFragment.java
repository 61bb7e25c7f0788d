/*
 * Each FAQ page keeps the host's navigation listener and can build argument bundles to hand on.
 */
package net.garrimex.ui.faq;

import android.os.Bundle;

import net.garrimex.core.mvp.AbsPresenter;
import net.garrimex.core.ui.BaseFragment;

/**
 * Base of the help center's FAQ pages: holds the host's navigation listener.
 */
public abstract class BaseFaqFragment<P extends AbsPresenter> extends BaseFragment<P> {

    private IFaqEventListener faqFlowListener;

    /** Handed in by the host before the page is shown. */
    public void setFaqFlowListener(IFaqEventListener listener) {
        this.faqFlowListener = listener;
    }

    public IFaqEventListener getFaqFlowListener() {
        return faqFlowListener;
    }

    /** A copy of the page's arguments, for the page to add to and hand on. */
    protected Bundle getMergedBundle() {
        // The copy lets the page add keys without changing its own arguments. A page with no
        // arguments gets an empty bundle.
        return getArguments() == null ? new Bundle() : new Bundle(getArguments());
    }
}

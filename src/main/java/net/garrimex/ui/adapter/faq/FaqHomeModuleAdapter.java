/*
 * Renders a list of integer module type codes, where each element selects the delegate that draws
 * that row. setModuleBinder registers one delegate per type code, all sharing the given binder,
 * and takes effect only on its first call. setData passes the codes to the base adapter, replacing
 * null with an empty list.
 */
package net.garrimex.ui.adapter.faq;

import android.content.Context;

import java.util.Collections;
import java.util.List;

import net.garrimex.core.ui.adapter.MultiItemTypeAdapter;
import net.garrimex.ui.adapter.faq.home.AnnouncementModuleAdapter;
import net.garrimex.ui.adapter.faq.home.FaqHomeModuleBinder;
import net.garrimex.ui.adapter.faq.home.FaqListModuleAdapter;
import net.garrimex.ui.adapter.faq.home.FaqSearchModuleAdapter;
import net.garrimex.ui.adapter.faq.home.FaqSectionModuleAdapter;
import net.garrimex.ui.adapter.faq.home.NotificationModuleAdapter;
import net.garrimex.ui.adapter.faq.home.OngoingTaskEntryModuleAdapter;
import net.garrimex.ui.adapter.faq.home.OngoingTicketEntryModuleAdapter;
import net.garrimex.ui.adapter.faq.home.SelfServiceModuleAdapter;
import net.garrimex.ui.adapter.faq.home.UserProfileModuleAdapter;

/**
 * adapter for faq home module, including user profile,
 * announcement, ongoing ticket, ongoing task, self service,
 * notification, faq list, faq section and search.
 */
public class FaqHomeModuleAdapter extends MultiItemTypeAdapter<Integer> {
    /**
     * module type
     */
    public static final int TYPE_USER_PROFILE = 1;
    /**
     * Codes 1 through 9 are the values the data list may hold; each is paired with exactly one
     * delegate in setModuleBinder.
     */
    public static final int TYPE_ANNOUNCEMENT = 2;
    public static final int TYPE_ONGOING_TICKET = 3;
    public static final int TYPE_ONGOING_TASK = 4;
    public static final int TYPE_SELF_SERVICE = 5;
    public static final int TYPE_NOTIFICATION = 6;
    public static final int TYPE_FAQ_LIST = 7;
    public static final int TYPE_FAQ_SECTION = 8;
    public static final int TYPE_SEARCH = 9;

    /**
     * Set only after all nine delegates are added, so a later setModuleBinder call cannot register
     * any type code twice.
     */
    private boolean delegatesRegistered;

    public FaqHomeModuleAdapter(Context context) {
        super(context);
    }

    public void setModuleBinder(FaqHomeModuleBinder moduleBinder) {
        // Any binder passed after the first call is ignored; the delegates keep the first binder.
        if (delegatesRegistered) {
            return;
        }
        addItemViewDelegate(TYPE_NOTIFICATION, new NotificationModuleAdapter(moduleBinder));
        addItemViewDelegate(TYPE_ANNOUNCEMENT, new AnnouncementModuleAdapter(moduleBinder));
        addItemViewDelegate(TYPE_FAQ_LIST, new FaqListModuleAdapter(moduleBinder));
        addItemViewDelegate(TYPE_FAQ_SECTION, new FaqSectionModuleAdapter(moduleBinder));
        addItemViewDelegate(TYPE_SEARCH, new FaqSearchModuleAdapter(moduleBinder));
        addItemViewDelegate(TYPE_USER_PROFILE, new UserProfileModuleAdapter(moduleBinder));
        addItemViewDelegate(TYPE_ONGOING_TICKET, new OngoingTicketEntryModuleAdapter(moduleBinder));
        addItemViewDelegate(TYPE_ONGOING_TASK, new OngoingTaskEntryModuleAdapter(moduleBinder));
        addItemViewDelegate(TYPE_SELF_SERVICE, new SelfServiceModuleAdapter(moduleBinder));
        delegatesRegistered = true;
    }

    public void setData(List<Integer> list) {
        // Treats null the same as an empty list, so setDataList never receives null.
        if (list == null) {
            list = Collections.emptyList();
        }
        setDataList(list);
    }

    @Override
    protected boolean isEnabled(int viewType) {
        return false;
    }
}

/*
 * Implements every IFaqEventListener callback with an empty body, so a subclass can override only
 * the text-change or navigation callbacks it needs and ignore the rest.
 */
package net.garrimex.ui.wrapper;

import android.os.Bundle;
import android.text.Editable;

import net.garrimex.ui.faq.IFaqEventListener;

public class FaqEventListenerWrapper implements IFaqEventListener {

    /**
     * These three text callbacks have the same parameters as android.text.TextWatcher's methods
     * and do nothing here.
     */
    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {

    }

    @Override
    public void onIntentToCustomerService(Bundle bundle, boolean isAddToBackStack) {

    }

    @Override
    public void onIntentToElvaBot(Bundle bundle) {

    }

    @Override
    public void onIntentToConversation(Bundle bundle) {

    }

    @Override
    public void onIntentToQuestionList(Bundle bundle, boolean isAddToBackStack) {

    }

    @Override
    public void onIntentToQuestionContent(Bundle bundle, boolean isAddToBackStack) {

    }

    @Override
    public void onIntentToSearch(Bundle bundle) {

    }

    @Override
    public void onIntentToSectionList(Bundle bundle) {

    }

    @Override
    public void onIntentToFillForm(Bundle bundle, boolean isAddToBackStack) {

    }

    @Override
    public void onIntentToOperateContent(Bundle bundle) {

    }

    @Override
    public void onIntentToTaskList(Bundle bundle) {

    }
}

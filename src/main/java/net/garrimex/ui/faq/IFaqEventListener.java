/*
 * The host implements these to carry out navigation between help-center pages. Because it extends
 * TextWatcher, it also receives edits to the search text. Each call gets a bundle of arguments,
 * and some also say whether the change joins the back stack.
 */
package net.garrimex.ui.faq;

import android.os.Bundle;
import android.text.TextWatcher;

/**
 * What the host does when the help center's pages ask to go somewhere, and with the search text.
 */
public interface IFaqEventListener extends TextWatcher {

    void onIntentToCustomerService(Bundle bundle, boolean isAddToBackStack);

    void onIntentToElvaBot(Bundle bundle);

    void onIntentToConversation(Bundle bundle);

    void onIntentToQuestionList(Bundle bundle, boolean isAddToBackStack);

    void onIntentToQuestionContent(Bundle bundle, boolean isAddToBackStack);

    void onIntentToSearch(Bundle bundle);

    void onIntentToSectionList(Bundle bundle);

    void onIntentToFillForm(Bundle bundle, boolean isAddToBackStack);

    void onIntentToOperateContent(Bundle bundle);

    void onIntentToTaskList(Bundle bundle);
}

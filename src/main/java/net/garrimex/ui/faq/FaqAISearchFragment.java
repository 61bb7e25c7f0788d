/*
 * Shows an AI-generated answer to a help-center search query by switching among four exclusive
 * panels: default prompt, loading, empty and result. initEventAndData looks up every view by
 * resource name, styles them from CommonConfig default values, wires the two contact entrances and
 * opens on the default panel. A caller hands each query to onQuery, which shows the loading panel
 * and asks the presenter for an answer. The public callbacks onAISearchAnswerLoaded and
 * onAISearchAnswerFailed then fill in the answer and show the result panel, or show the empty
 * panel.
 */
package net.garrimex.ui.faq;

import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import net.garrimex.common.CommonConfig;
import net.garrimex.core.ui.BaseFragment;
import net.garrimex.data.logic.faq.FaqPresenter;
import net.garrimex.data.track.statistic.StatisticTracker;
import net.garrimex.ui.widget.GarriMexEvaluateView;
import net.garrimex.ui.widget.GarriMexServiceEntrance;
import net.garrimex.utils.ResResolver;
import net.garrimex.utils.Styles;
import net.garrimex.utils.VisualPolishTokens;

public class FaqAISearchFragment extends BaseFaqFragment<FaqPresenter> {

    /**
     * Containers for the four panels. After any show*State call, exactly one of those present is
     * visible and the rest are GONE.
     */
    private View defaultState;
    private View loadingState;
    private View emptyState;
    private View resultState;

    private TextView tvDefaultHint;
    private TextView tvLoading;
    private ProgressBar pbLoading;
    private TextView tvQuestion;
    private TextView tvAnswer;
    private TextView tvRecommend;
    private View vGeneratedQuote;
    private ImageView ivGenerated;
    private TextView tvGenerated;
    private ImageView ivEmpty;
    private TextView tvEmptyHint;
    private TextView tvEmptySubHint;

    /**
     * The card behind the answer, plus the contact entrances on the result and empty panels, and
     * the rating widget under the answer.
     */
    private View resultCard;
    private GarriMexServiceEntrance btnResultContact;
    private GarriMexServiceEntrance btnEmptyContact;
    private GarriMexEvaluateView evaluateView;

    /**
     * The args bundle goes through setArguments rather than a constructor, so Android can restore
     * it when it recreates the fragment.
     */
    public static FaqAISearchFragment newInstance(Bundle args) {
        FaqAISearchFragment fragment = new FaqAISearchFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Each view is null-checked, so a layout without one of these ids just skips that styling. The
     * icons are recoloured from the primary colour, with the empty-state icon at 40% alpha.
     */
    private void prepareDefaultStyle() {
        ImageView ivDefaultIcon = get("garrimex_iv_ai_search_default");
        if (ivDefaultIcon != null) {
            Styles.reRenderImageView(ivDefaultIcon, "garrimex_svg_ic_ai_search", Styles.getColor(CommonConfig.DefaultValues.primaryColor));
        }
        if (tvDefaultHint != null) {
            Styles.reRenderTextView(tvDefaultHint, ResResolver.getString("garrimex_ai_search_answer"));
        }
        if (tvLoading != null) {
            Styles.reRenderTextView(tvLoading, ResResolver.getString("garrimex_ai_generating"));
        }
        if (ivEmpty != null) {
            Styles.reRenderImageView(ivEmpty, "garrimex_svg_ic_search_empty", Styles.getColorWithAlpha(CommonConfig.DefaultValues.primaryColor, 0.4F));
        }
        if (tvEmptyHint != null) {
            Styles.reRenderTextView(tvEmptyHint, ResResolver.getString("garrimex_no_answer_found"), true);
        }
        if (tvEmptySubHint != null) {
            // Only the main empty hint is shown, and the secondary line stays hidden.
            tvEmptySubHint.setVisibility(View.GONE);
        }
        if (pbLoading != null && pbLoading.getIndeterminateDrawable() != null) {
            // mutate() gives this ProgressBar its own drawable state, so the colour filter does
            // not leak into other views that share the same indeterminate drawable.
            pbLoading.getIndeterminateDrawable().mutate().setColorFilter(Styles.getColor(CommonConfig.DefaultValues.progressColor), PorterDuff.Mode.SRC_IN);
        }
    }

    private void prepareResultStyle() {
        if (resultCard != null) {
            // The card fill combines the configured card colour with the configured card alpha.
            int cardColor = Styles.getColorWithAlpha(CommonConfig.DefaultValues.cardColor, CommonConfig.DefaultValues.cardAlpha);
            resultCard.setBackground(Styles.getDrawable(cardColor, VisualPolishTokens.cardRadiusPx(getContext())));
        }
        if (tvRecommend != null) {
            int recommendColor = Styles.getColor(CommonConfig.DefaultValues.recommendColor);
            int recommendBgColor = Styles.getColorWithAlpha(CommonConfig.DefaultValues.recommendColor, 0.3F);
            tvRecommend.setBackground(Styles.getDrawable(recommendBgColor, 999));
            Styles.reRenderTextView(tvRecommend, ResResolver.getString("garrimex_recommended_answers"), recommendColor, true, 11);
        }
        if (tvQuestion != null) {
            tvQuestion.setVisibility(View.GONE);
        }
        if (tvAnswer != null) {
            // The answer starts empty but already uses the colour, flag and size that
            // onAISearchAnswerLoaded passes later. A re-render then changes only the text.
            Styles.reRenderTextView(tvAnswer, "", Styles.getColor(CommonConfig.DefaultValues.primaryColor), true, 14);
        }
        if (vGeneratedQuote != null) {
            int quoteBgColor = Styles.getColorWithAlpha(CommonConfig.DefaultValues.primaryColor, 0.35F);
            vGeneratedQuote.setBackground(Styles.getDrawable(quoteBgColor, 999));
        }
        if (ivGenerated != null) {
            Styles.reRenderImageView(ivGenerated, "garrimex_svg_ic_ai", Styles.getColorWithAlpha(CommonConfig.DefaultValues.primaryColor, 0.6F));
        }
        if (tvGenerated != null) {
            Styles.reRenderTextView(tvGenerated, ResResolver.getString("garrimex_ai_generated"), Styles.getColorWithAlpha(CommonConfig.DefaultValues.primaryColor, 0.6F), true, 12);
        }
    }

    /**
     * Both entrances get the same bundle. Setup is skipped while getFaqFlowListener() returns
     * null, and onResume calls this again so a listener that becomes available later still gets
     * wired.
     */
    private void setupServiceEntrances() {
        Bundle entranceBundle = getSearchEntranceBundle();
        if (btnResultContact != null && getFaqFlowListener() != null) {
            btnResultContact.setup(entranceBundle, getFaqFlowListener(), this);
        }
        if (btnEmptyContact != null && getFaqFlowListener() != null) {
            btnEmptyContact.setup(entranceBundle, getFaqFlowListener(), this);
        }
    }

    private Bundle getSearchEntranceBundle() {
        // Builds on the merged bundle. The tip flag follows CommonConfig.SearchEntrance, and the
        // large-button style is always turned off here.
        Bundle entranceBundle = getMergedBundle();
        entranceBundle.putBoolean("faq_cs_entrance_show_tip", CommonConfig.SearchEntrance.showTip);
        entranceBundle.putBoolean("faq_cs_entrance_large_button", false);
        return entranceBundle;
    }

    /**
     * Returns the rating widget to its ask state so a rating for an earlier answer does not carry
     * over to the next query.
     */
    private void resetEvaluateState() {
        if (evaluateView != null) {
            evaluateView.setEvaluateState(GarriMexEvaluateView.STATE_ASK);
        }
    }

    /**
     * This and the three methods below differ only in which panel they make VISIBLE.
     */
    private void showDefaultState() {
        if (defaultState != null) {
            defaultState.setVisibility(View.VISIBLE);
        }
        if (loadingState != null) {
            loadingState.setVisibility(View.GONE);
        }
        if (emptyState != null) {
            emptyState.setVisibility(View.GONE);
        }
        if (resultState != null) {
            resultState.setVisibility(View.GONE);
        }
    }

    private void showLoadingState() {
        if (defaultState != null) {
            defaultState.setVisibility(View.GONE);
        }
        if (loadingState != null) {
            loadingState.setVisibility(View.VISIBLE);
        }
        if (emptyState != null) {
            emptyState.setVisibility(View.GONE);
        }
        if (resultState != null) {
            resultState.setVisibility(View.GONE);
        }
    }

    private void showEmptyState() {
        if (defaultState != null) {
            defaultState.setVisibility(View.GONE);
        }
        if (loadingState != null) {
            loadingState.setVisibility(View.GONE);
        }
        if (emptyState != null) {
            emptyState.setVisibility(View.VISIBLE);
        }
        if (resultState != null) {
            resultState.setVisibility(View.GONE);
        }
    }

    private void showResultState() {
        if (defaultState != null) {
            defaultState.setVisibility(View.GONE);
        }
        if (loadingState != null) {
            loadingState.setVisibility(View.GONE);
        }
        if (emptyState != null) {
            emptyState.setVisibility(View.GONE);
        }
        if (resultState != null) {
            resultState.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void initEventAndData(View root) {
        // Records a view of the AI search screen each time the fragment initialises its views.
        StatisticTracker.getInstance().showHelpCenterAISearch();

        View searchRootView = get("garrimex_rl_ai_search");
        if (searchRootView != null) {
            searchRootView.setBackgroundColor(Color.TRANSPARENT);
        }

        // The fields must be assigned before the prepare, setup and show calls below, because
        // those methods read them and skip any that are still null.
        defaultState = get("garrimex_ll_ai_search_default");
        loadingState = get("garrimex_ll_ai_search_loading");
        emptyState = get("garrimex_ll_ai_search_empty");
        resultState = get("garrimex_ll_ai_search_result");

        tvDefaultHint = get("garrimex_tv_ai_search_default_hint");
        tvLoading = get("garrimex_tv_ai_search_loading");
        pbLoading = get("garrimex_pb_ai_search");
        tvQuestion = get("garrimex_tv_ai_search_question");
        tvAnswer = get("garrimex_tv_ai_search_answer");
        tvRecommend = get("garrimex_tv_ai_search_recommend");
        vGeneratedQuote = get("garrimex_v_ai_generated_quote");
        ivGenerated = get("garrimex_iv_ai_generated");
        tvGenerated = get("garrimex_tv_ai_generated");
        ivEmpty = get("garrimex_iv_ai_search_empty");
        tvEmptyHint = get("garrimex_tv_ai_search_empty_hint");
        tvEmptySubHint = get("garrimex_tv_ai_search_empty_sub_hint");
        resultCard = get("garrimex_ll_ai_result_card");
        btnResultContact = get("garrimex_btn_ai_search_contact_result");
        btnEmptyContact = get("garrimex_btn_ai_search_contact_empty");
        evaluateView = get("garrimex_evaluate_ai_search");

        prepareDefaultStyle();
        prepareResultStyle();
        setupServiceEntrances();
        // Before any query arrives, the default prompt panel is shown.
        showDefaultState();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Re-wires the contact entrances on every resume, in case the flow listener was missing at
        // init time.
        setupServiceEntrances();
    }

    /**
     * Routes a query to a panel. A null or "" query shows the default panel and sends no request.
     * Any other text, such as "refund", shows the loading panel and calls
     * goFetchAISearchAnswer("refund").
     */
    public void onQuery(String query) {
        // The rating is reset first, so it applies on both the empty-query and the fetch paths.
        resetEvaluateState();
        if (TextUtils.isEmpty(query)) {
            showDefaultState();
            return;
        }
        showLoadingState();
        mPresenter.goFetchAISearchAnswer(query);
    }

    public void onAISearchAnswerLoaded(String question, String answer, String searchRecordId) {
        // A reply that arrives while the fragment is not visible is dropped, and the panels keep
        // their last state.
        if (!isVisible()) {
            return;
        }
        // A null or empty answer is handled like a failure and shows the empty panel.
        if (TextUtils.isEmpty(answer)) {
            showEmptyState();
            return;
        }

        if (evaluateView != null) {
            // The rating widget is bound to this question and search record id, with "" as the
            // third value, before it is set back to ask.
            evaluateView.setFaqData(question, searchRecordId, "");
            evaluateView.setEvaluateState(GarriMexEvaluateView.STATE_ASK);
        }
        if (tvQuestion != null) {
            tvQuestion.setVisibility(View.GONE);
        }
        if (tvAnswer != null) {
            // Same styling as in prepareResultStyle, with only the text replaced by the answer.
            Styles.reRenderTextView(tvAnswer, answer, Styles.getColor(CommonConfig.DefaultValues.primaryColor), true, 14);
        }
        showResultState();
    }

    /**
     * A failed fetch shows the same empty panel as an empty answer, including its contact
     * entrance, under the same visibility guard.
     */
    public void onAISearchAnswerFailed() {
        if (!isVisible()) {
            return;
        }
        showEmptyState();
    }

    @Override
    protected int getLayout() {
        // The layout is resolved by resource name at runtime rather than through a generated R
        // constant.
        return ResResolver.getLayoutId("garrimex_fra_search_ai");
    }

    @Override
    protected int getLoadingTargetViewId() {
        // Names the content frame that the base fragment uses as its loading target.
        return ResResolver.getViewId("garrimex_fl_ai_search_content");
    }
}

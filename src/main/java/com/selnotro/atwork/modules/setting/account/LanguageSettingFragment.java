/*
 * Lets the user pick an app language from a list and applies it by relaunching the main screen.
 * onViewCreated fills the title bar, wires the back and save buttons and builds the list, and all
 * three need the views found in initViews. Saving stores the adapter's selection and applies the
 * locale LocaleUtil reports for the application context. It then resets MainActivity and
 * MentionHelper state, refreshes device settings and relaunches MainActivity about 100 ms later.
 * The isSaving flag blocks a second save, and leaving by back, once a save has begun.
 */
package com.selnotro.atwork.modules.setting.account;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.selnotro.atwork.AtworkApplication;
import com.selnotro.atwork.R;
import com.selnotro.atwork.infrastructure.shared.KeyboardHeightStore;
import com.selnotro.atwork.infrastructure.utils.locale.LocaleUtil;
import com.selnotro.atwork.modules.chat.article.MentionHelper;
import com.selnotro.atwork.modules.main.activity.MainActivity;
import com.selnotro.atwork.modules.setting.adapter.LanguageAdapter;
import com.selnotro.atwork.support.BaseFragment;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class LanguageSettingFragment extends BaseFragment {
    private ImageView backButton;
    private TextView mTvTitle;
    private TextView saveButton;
    private RecyclerView languageRecycler;

    private LanguageAdapter languageAdapter;

    private List<Integer> languageCodes;

    /**
     * Set on the first save click and not cleared in this class, so later save taps and back
     * presses are ignored while the relaunch is pending.
     */
    private boolean isSaving = false;


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_language_setting, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        setupTitleBar();
        registerListener();
        initData();
    }

    @Override
    protected void initViews(View rootView) {
        backButton = (ImageView) rootView.findViewById(R.id.title_bar_common_back);
        mTvTitle = (TextView) rootView.findViewById(R.id.title_bar_common_title);
        saveButton = (TextView) rootView.findViewById(R.id.title_bar_common_right_text);
        languageRecycler = (RecyclerView) rootView.findViewById(R.id.rw_language_setting);
    }

    private void setupTitleBar() {
        mTvTitle.setText(R.string.language_setting);
        saveButton.setText(R.string.save);
        saveButton.setVisibility(View.VISIBLE);
    }

    private void registerListener() {
        backButton.setOnClickListener(v -> onBackPressed());

        saveButton.setOnClickListener(this::onSaveClicked);
    }

    private void onSaveClicked(View v) {
        if (isSaving) {
            return;
        }

        isSaving = true;

        // Stores the adapter's selection first. The steps after it apply the application-context
        // locale to this activity and clear cached MainActivity and MentionHelper state before the
        // relaunch.
        KeyboardHeightStore.saveLanguage(getActivity(), languageAdapter.getSelectedLanguage());

        Locale currentLocale = LocaleUtil.getCurrentLocale(AtworkApplication.baseContext);
        LocaleUtil.setLocale(getActivity(), currentLocale);
        MainActivity.resetState();
        MentionHelper.reset();
        AtworkApplication.modifyDeviceSettings();

        // The relaunch is posted to this thread's looper about 100 ms later, so it runs after this
        // click handler has returned rather than inside it.
        new Handler().postDelayed(this::restartMainActivity, 100);
    }

    private void restartMainActivity() {
        Intent intent = MainActivity.createIntent(getActivity(), true);
        // With CLEAR_TOP, if a MainActivity is already in the task, the activities above it are
        // closed instead of another copy being stacked on top.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
    }

    /**
     * Builds the four language codes, in the order -1, 0, 1, 2, and hands them to LanguageAdapter,
     * which is shown in a vertical, non-reversed linear list.
     */
    private void initData() {
        languageCodes = new ArrayList<>();

        languageCodes.add(-1);
        languageCodes.add(0);
        languageCodes.add(1);
        languageCodes.add(2);

        LinearLayoutManager manager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);

        languageAdapter = new LanguageAdapter(getActivity(), languageCodes);

        languageRecycler.setLayoutManager(manager);
        languageRecycler.setAdapter(languageAdapter);
    }

    /**
     * While a save is in progress, back is swallowed so the screen stays open until the delayed
     * relaunch; false is returned in both cases.
     */
    @Override
    protected boolean onBackPressed() {
        if (!isSaving) {
            finish();
        }

        return false;
    }
}

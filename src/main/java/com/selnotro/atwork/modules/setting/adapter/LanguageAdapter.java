/*
 * Binds a list of language codes to rows that show each language's name and a mark on the selected
 * one. The selection starts as the language stored in AgreementSettings and moves to whichever row
 * is tapped. getSelectedLanguage lets the screen read the current choice; this adapter never
 * stores it.
 */
package com.selnotro.atwork.modules.setting.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.selnotro.atwork.R;
import com.selnotro.atwork.infrastructure.shared.AgreementSettings;

import java.util.List;

/**
 * The languages to pick from, by code (-1 the phone's language, 0 simplified Chinese, 1
 * traditional Chinese, 2 English); the stored one is selected at first, a tapped row becomes the
 * selected one.
 */
public class LanguageAdapter extends RecyclerView.Adapter<LanguageAdapter.LanguageHolder> {

    /**
     * Indexed by code plus one, so code -1 picks entry 0 and code 2 picks entry 3; each code in
     * the list must lie in -1..2.
     */
    private static final int[] NAMES = {R.string.language_follow_system, R.string.language_simplified_chinese, R.string.language_traditional_chinese, R.string.language_english};

    private final Context mContext;
    private final List<Integer> mLanguageCodes;
    private int mSelectedLanguage;

    public LanguageAdapter(Context context, List<Integer> languageCodes) {
        mContext = context;
        mLanguageCodes = languageCodes;
        // The stored language is read once here; a change stored after the adapter is built is not
        // picked up by this adapter.
        mSelectedLanguage = AgreementSettings.getInstance().getLanguage(context);
    }

    public int getSelectedLanguage() {
        return mSelectedLanguage;
    }

    @Override
    public LanguageHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new LanguageHolder(LayoutInflater.from(mContext).inflate(R.layout.item_language, parent, false));
    }

    @Override
    public void onBindViewHolder(LanguageHolder holder, int position) {
        int code = mLanguageCodes.get(position);
        holder.name.setText(NAMES[code + 1]);
        // INVISIBLE rather than GONE keeps the mark's space, so a row's layout does not shift when
        // the selection moves to or from it.
        holder.selected.setVisibility(code == mSelectedLanguage ? View.VISIBLE : View.INVISIBLE);
        // A tap changes only the in-memory selection and rebinds every row, which moves the mark
        // from the old row to the tapped one.
        holder.itemView.setOnClickListener(v -> {
            mSelectedLanguage = code;
            notifyDataSetChanged();
        });
    }

    @Override
    public int getItemCount() {
        return mLanguageCodes.size();
    }

    static class LanguageHolder extends RecyclerView.ViewHolder {
        final TextView name;
        final View selected;

        LanguageHolder(View itemView) {
            super(itemView);
            name = itemView.findViewById(R.id.language_name);
            selected = itemView.findViewById(R.id.language_selected);
        }
    }
}

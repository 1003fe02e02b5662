/*
 * Shows discussion categories in a RecyclerView and refills it each time the fragment resumes. The
 * adapter is built around a FlatCategoryData taken from a sibling fragment tagged "data provider"
 * and wrapped by an m instance, and that wrapper is what the RecyclerView displays. On resume,
 * DiscussionCategoryManager is asked for categories. A success replaces the adapter's items with
 * the result, while onFailure and onError fall back to rows read from DiscussionCategoryInfoDao on
 * a pool thread. Both paths share the categories list, clearing it before each refill, so the
 * adapter is handed the whole current set.
 */
package com.selnotro.atwork.modules.discussionCategory.fragment;

import android.annotation.SuppressLint;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.velbevan.db.service.dao.DiscussionCategoryInfoDao;
import com.velbevan.threadpool.ThreadPoolHolder;
import com.selnotro.atwork.R;
import com.selnotro.atwork.api.sdk.discussionCategory.listener.CategoryListCallback;
import com.selnotro.atwork.api.sdk.discussionCategory.responseJson.GetDiscussionCategoryResponse.DiscussionCategoryEntry;
import com.selnotro.atwork.infrastructure.model.discussionCategory.DiscussionCategoryInfo;
import com.selnotro.atwork.manager.DiscussionCategoryManager;
import com.selnotro.atwork.modules.discussionCategory.adapter.DiscussionCategoryAdapter;
import com.selnotro.atwork.modules.discussionCategory.model.FlatCategoryData;
import com.selnotro.atwork.utils.ToastUtil;
import com.h6ah4i.android.widget.advrecyclerviewLib.c.m;
import com.h6ah4i.android.widget.advrecyclerviewLib.f.h;

import java.util.ArrayList;
import java.util.List;

public class ChildCategoryFragment extends Fragment {

    private RecyclerView mRecyclerView;
    private RecyclerView.Adapter mAdapter;
    private RecyclerView.LayoutManager mLayoutManager;
    private RecyclerView.Adapter wrappedAdapter;
    private m expandManager;
    /**
     * Holds the entries last handed to the adapter. The remote and local paths both clear and
     * refill it before calling addItems, so it never mixes results from two loads.
     */
    private ArrayList<DiscussionCategoryEntry> categories = new ArrayList<>();


    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_discussion_category_child, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        mRecyclerView = getView().findViewById(R.id.rv_session_list);
        mLayoutManager = new LinearLayoutManager(requireContext(), LinearLayoutManager.VERTICAL, false);
        expandManager = new m();
        // The adapter needs the data provider, so the fragment tagged "data provider" must already
        // be in the activity when this view is created.
        mAdapter = categoryAdapter = new DiscussionCategoryAdapter(getActivity(), getDataProvider());
        // The RecyclerView is given the adapter returned by m.a, not the category adapter itself;
        // mAdapter and categoryAdapter keep the inner one.
        wrappedAdapter = expandManager.a((DiscussionCategoryAdapter) mAdapter);
        com.h6ah4i.android.widget.advrecyclerviewLib.b.b animator = new com.h6ah4i.android.widget.advrecyclerviewLib.b.b();


        mRecyclerView.setLayoutManager(mLayoutManager);
        mRecyclerView.setAdapter(wrappedAdapter);
        mRecyclerView.setItemAnimator(animator);

        isLollipopOrLater();

        expandManager.e(mRecyclerView);
    }


    @Override
    public void onResume() {
        super.onResume();

        // Reloading on every resume refreshes the list whenever the fragment comes back to the
        // foreground, not only on first creation.
        initData();
    }


    @Override
    public void onPause() {
        expandManager.ave();
        super.onPause();
    }

    @Override
    public void onDestroyView() {
        // Teardown undoes onViewCreated in reverse. The m instance is released first, then the
        // RecyclerView drops its animator and adapter, then the wrapper is passed to h.c. Each
        // field is nulled, so these checks skip work that was already done.
        if (expandManager != null) {
            expandManager.release();
            expandManager = null;
        }


        if (mRecyclerView != null) {
            mRecyclerView.setItemAnimator(null);
            mRecyclerView.setAdapter(null);
            mRecyclerView = null;
        }

        if (wrappedAdapter != null) {
            h.c(wrappedAdapter);
            wrappedAdapter = null;
        }
        mAdapter = null;
        mLayoutManager = null;

        super.onDestroyView();
    }

    private boolean isLollipopOrLater() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
    }

    public FlatCategoryData getDataProvider() {
        // Looks up the fragment tagged "data provider" and casts it. If none exists,
        // findFragmentByTag returns null and this throws a NullPointerException; a fragment of
        // another type under that tag throws a ClassCastException.
        return ((FlatCategoryFragment) (getActivity().getSupportFragmentManager().findFragmentByTag("data provider"))).getCategoryData();
    }

    public DiscussionCategoryAdapter getCategoryAdapter() {
        return categoryAdapter;
    }

    /**
     * Same object as mAdapter, but onDestroyView leaves this field set, so getCategoryAdapter
     * still returns it after the view is destroyed.
     */
    private DiscussionCategoryAdapter categoryAdapter;

    private void initData() {
        loadCategories();
    }

    @SuppressLint("StaticFieldLeak")
    private void loadLocalCategories() {
        // Reads the cached categories on the ThreadPoolHolder executor rather than AsyncTask's
        // default executor, then converts them on the main thread in onPostExecute.
        new AsyncTask<Void, Void, ArrayList<DiscussionCategoryInfo>>() {
            @Override
            protected ArrayList<DiscussionCategoryInfo> doInBackground(Void... params) {
                return DiscussionCategoryInfoDao.Companion.getInstance().queryAllInfos();
            }

            @Override
            protected void onPostExecute(ArrayList<DiscussionCategoryInfo> list) {
                // An empty local table leaves whatever the adapter already shows. By contrast,
                // onSuccess clears the list even when the result is empty.
                if (!list.isEmpty()) {
                    categories.clear();
                    categoryAdapter.removeAll();

                    for (int i = 0; i < list.size(); i++) {
                        DiscussionCategoryEntry category = new DiscussionCategoryEntry();

                        // Fields are copied only when present, so an empty name or id, or null
                        // discussion ids, leave the new entry's defaults in place.
                        if (!TextUtils.isEmpty(list.get(i).getName())) {
                            category.setName(list.get(i).getName());
                        }

                        if (list.get(i).getDiscussionIds() != null) {
                            category.setDiscussionIds(list.get(i).getDiscussionIds());
                        }

                        if (!TextUtils.isEmpty(list.get(i).getCategoryId())) {
                            category.setCategoryId(list.get(i).getCategoryId());
                        }

                        // The stored inherent flag is an int: 1 becomes true, and any other value,
                        // such as 0 or 2, becomes false.
                        if (list.get(i).getInherent() == 1) {
                            category.setInherent(true);
                        } else {
                            category.setInherent(false);
                        }

                        categories.add(category);
                    }

                    categoryAdapter.addItems(categories);
                }
            }
        }.executeOnExecutor(ThreadPoolHolder.getExecutor());
    }

    private void loadCategories() {
        DiscussionCategoryManager.Companion.getInstance().loadCategories(getContext(), new CategoryListCallback() {
            @Override
            public void onFailure(int errorCode, String errorMsg) {
                // The local fallback starts before the isAdded check, so it runs even when the
                // fragment is detached. Only the toast is skipped, because getString needs an
                // attached fragment.
                loadLocalCategories();

                if (!isAdded()) {
                    return;
                }

                ToastUtil.showToast(getString(R.string.common));
            }

            @Override
            public void onSuccess(List<DiscussionCategoryEntry> resultList) {
                categories.clear();
                categoryAdapter.removeAll();

                // An empty result still clears the adapter, so the screen ends up empty rather
                // than keeping the old rows.
                if (!resultList.isEmpty()) {
                    categories.addAll(resultList);
                }

                categoryAdapter.addItems(categories);
            }

            @Override
            public void onError(String internetError) {
                // The message is shown only when it is non-empty; the local fallback runs either
                // way.
                if (!TextUtils.isEmpty(internetError)) {
                    ToastUtil.showToast(internetError);
                }

                loadLocalCategories();
            }
        });
    }


}

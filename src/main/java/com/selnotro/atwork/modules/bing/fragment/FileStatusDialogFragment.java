/*
 * Hosts a CommonFileStatusView for one file. setData must run before onCreateView, which hands the
 * stored values to the view once. The outer listener can be set at any time, because the view's
 * callback reads the field on each change. Each reported change goes to the outer listener when
 * one is set, and then the view redraws. onResume also redraws, so the view catches up when the
 * screen returns.
 */
package com.selnotro.atwork.modules.bing.fragment;

import android.R;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.selnotro.atwork.infrastructure.model.file.FileStatusInfo;
import com.selnotro.atwork.modules.bing.listener.FileDataUpdateListener;

/**
 * A full-screen dialog showing one file of a bing (CommonFileStatusView): download, open, share,
 * preview, send again.
 */
public class FileStatusDialogFragment extends DialogFragment {

    /**
     * Null until onCreateView runs; BingFileDialogFragment reads it to redraw upload progress.
     */
    protected CommonFileStatusView mFileStatusView;

    private String mWatermarkContent;

    private FileStatusInfo mFileStatusInfo;

    private FileDataUpdateListener mUpdateFileDataListener;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NORMAL, R.style.Theme_Light_NoTitleBar);
    }

    /** watermarkContent: the text a watermarked file view shows (the bing's domain), may be null. */
    public void setData(String watermarkContent, FileStatusInfo fileStatusInfo) {
        mWatermarkContent = watermarkContent;
        mFileStatusInfo = fileStatusInfo;
    }

    public void setUpdateFileDataListener(FileDataUpdateListener listener) {
        mUpdateFileDataListener = listener;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mFileStatusView = new CommonFileStatusView(getActivity());
        mFileStatusView.setFileStatusInfo(mWatermarkContent, mFileStatusInfo);
        // the view shows each change the download reports
        mFileStatusView.setUpdateFileDataListener(fileStatusInfo -> {
            // The outer listener is optional; the redraw below runs either way.
            if (null != mUpdateFileDataListener) {
                mUpdateFileDataListener.update(fileStatusInfo);
            }
            mFileStatusView.refreshView();
        });
        return mFileStatusView;
    }

    @Override
    public void onResume() {
        super.onResume();
        mFileStatusView.onResume();
        mFileStatusView.refreshView();
    }
}

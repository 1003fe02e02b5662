/*
 * Shows one avatar full-screen with pinch scaling and closes the hosting activity when the image
 * is tapped. The avatar id is read from the arguments under "BUNDLE_AVATAR_ID" once the view
 * exists, and onStart then loads it through ImageLoaderUtil, falling back to the default_photo
 * mipmap when loading fails.
 */
package com.selnotro.atwork.modules.contact.fragment;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.selnotro.atwork.R;
import com.selnotro.atwork.modules.image.component.ItemEnlargeImageView;
import com.selnotro.atwork.support.BaseFragment;
import com.selnotro.atwork.utils.ImageLoaderUtil;

/**
 * “联系人”模块头像预览界面
 */
public class AvatarPreviewFragment extends BaseFragment {
    private static final java.lang.String TAG = AvatarPreviewFragment.class.getSimpleName();

    private ItemEnlargeImageView avatarView;
    /**
     * Stays null when the fragment has no arguments; it is set in bindAvatarView before onStart
     * passes it to the loader.
     */
    private String avatarId;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View contentView = inflater.inflate(R.layout.fragment_user_avatar_preview, null);

        return contentView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        bindAvatarView(view);
    }

    @Override
    public void onStart() {
        super.onStart();

        //显示图片。
        ImageLoaderUtil.loadImage(avatarId, new ImageLoaderUtil.ImageLoadCallback() {
            @Override
            public void onImageLoaded(Bitmap bitmap) {
                avatarView.setImageBitmap(bitmap);
            }

            @Override
            public void onImageLoadFailed() {
                // The fallback reads resources through mActivity, so it only runs while the
                // fragment is still attached.
                if (isAdded()) {
                    // 加载图片出错，显示默认图片
                    avatarView.setImageBitmap(BitmapFactory.decodeResource(mActivity.getResources(), R.mipmap.default_photo));
                }
            }
        });
    }

    @Override
    protected void initViews(View view) {
        avatarView = (ItemEnlargeImageView) view.findViewById(R.id.image_preview_viewpager);
    }

    /**
     * Expects avatarView to be already set by initViews, since it is used here without a null
     * check.
     */
    private void bindAvatarView(View view) {
        final Bundle bundle = getArguments();
        if (bundle != null) {
            avatarId =  bundle.getString("BUNDLE_AVATAR_ID");
        }
        avatarView.setScaleGesture();
        // The tap handler goes through onBackPressed, so a tap and the back key close the preview
        // the same way.
        avatarView.setOnTagListener(() -> onImageTap());

    }

    private boolean onImageTap() {
        onBackPressed();
        return true;
    }

    @Override
    protected boolean onBackPressed() {
        // Finishes the whole hosting activity instead of popping the fragment.
        getActivity().finish();
        return false;
    }
}

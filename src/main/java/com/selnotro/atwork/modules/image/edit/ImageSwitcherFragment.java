/*
 * Shows a swipeable full-screen viewer over a list of chat messages passed in the fragment
 * arguments (images, image files, GIFs and micro videos), with pinch zoom, panning, a long-press
 * menu, QR decoding, saving and downloads. initData builds an ImagePagerAdapter whose views
 * SparseArray maps each live page position to its view; page selection, touch handling and the
 * image download callbacks all look pages up there by position. Pages first show a local, cached
 * or thumbnail copy and fetch originals through MediaCenterNetManager callbacks matched by
 * deliveryId. Full-size downloads record their percent in downloadProgress so the progress panel
 * can be restored when paging back. onTouch routes each touch to the gesture detector, the scale
 * detector and the pager, gated by the shared isScaling and isPageScrolling flags.
 */
package com.selnotro.atwork.modules.image.edit;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v4.graphics.ColorUtils;
import android.text.TextUtils;
import android.util.Log;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selnotro.atwork.AtworkApplication;
import com.selnotro.atwork.R;
import com.selnotro.atwork.api.sdk.net.MediaCenterHttpURLConnectionUtil;
import com.selnotro.atwork.api.sdk.upload.MediaCenterNetManager;
import com.selnotro.atwork.component.LoadingDialog;
import com.selnotro.atwork.infrastructure.manager.DomainSettingsManager;
import com.selnotro.atwork.infrastructure.model.Dropbox;
import com.selnotro.atwork.infrastructure.model.Session;
import com.selnotro.atwork.infrastructure.model.SessionType;
import com.selnotro.atwork.infrastructure.model.discussion.Discussion;
import com.selnotro.atwork.infrastructure.newmessage.post.ChatPostMessage;
import com.selnotro.atwork.infrastructure.newmessage.post.bing.BingAttachment;
import com.selnotro.atwork.infrastructure.newmessage.post.chat.FileStatus;
import com.selnotro.atwork.infrastructure.newmessage.post.chat.FileTransferChatMessage;
import com.selnotro.atwork.infrastructure.newmessage.post.chat.ImageChatMessage;
import com.selnotro.atwork.infrastructure.newmessage.post.chat.MicroVideoChatMessage;
import com.selnotro.atwork.infrastructure.newmessage.post.event.UndoEventMessage;
import com.selnotro.atwork.infrastructure.shared.LoginUserInfo;
import com.selnotro.atwork.infrastructure.utils.FileSaveUtil;
import com.selnotro.atwork.infrastructure.utils.CollectionUtils;
import com.selnotro.atwork.infrastructure.utils.StringUtils;
import com.selnotro.atwork.infrastructure.utils.DateUtils;
import com.selnotro.atwork.infrastructure.utils.ArrayUtil;
import com.selnotro.atwork.infrastructure.utils.BitmapUtil;
import com.selnotro.atwork.infrastructure.utils.ClickUtils;
import com.selnotro.atwork.infrastructure.utils.FileUtils;
import com.selnotro.atwork.infrastructure.utils.FileConfigHelper;
import com.selnotro.atwork.infrastructure.utils.file.FileOpener;
import com.selnotro.atwork.infrastructure.utils.io.FileByteReader;
import com.selnotro.atwork.infrastructure.support.AppConfig;
import com.selnotro.atwork.manager.DiscussionManager;
import com.selnotro.atwork.manager.FloatWindowManager;
import com.selnotro.atwork.modules.bing.fragment.BingDetailFragment;
import com.selnotro.atwork.modules.bing.model.BingRoom;
import com.selnotro.atwork.modules.chat.article.ChatRefresher;
import com.selnotro.atwork.modules.chat.component.ChatPopupDialog;
import com.selnotro.atwork.modules.chat.component.MoviePlayerView;
import com.selnotro.atwork.modules.chat.helper.ChatNotifier;
import com.selnotro.atwork.modules.chat.helper.ChatSettings;
import com.selnotro.atwork.modules.chat.service.BingMessageService;
import com.selnotro.atwork.modules.chat.service.ChatMessageService;
import com.selnotro.atwork.modules.dropbox.activity.SaveToDropboxActivity;
import com.selnotro.atwork.modules.file.adapter.ItemPagerAdapter;
import com.selnotro.atwork.modules.file.component.ItemLargeDetailViewPager;
import com.selnotro.atwork.modules.group.activity.TransferMessageActivity;
import com.selnotro.atwork.modules.group.component.ItemHolder;
import com.selnotro.atwork.modules.group.module.TransferMessageControlAction;
import com.selnotro.atwork.modules.group.module.TransferMessageMode;
import com.selnotro.atwork.modules.image.component.ImageGestureDetector;
import com.selnotro.atwork.modules.image.component.ImageScaleGestureDetector;
import com.selnotro.atwork.modules.image.component.ItemEnlargeImageView;
import com.selnotro.atwork.modules.qrcode.manager.QrCodeRequestManager;
import com.selnotro.atwork.qrcode.zxing.decode.BitmapDecoder;
import com.selnotro.atwork.support.BaseFragment;
import com.selnotro.atwork.utils.FileSizeUtils;
import com.selnotro.atwork.utils.ImageLoaderUtil;
import com.selnotro.atwork.utils.ImageTypeUtil;
import com.selnotro.atwork.utils.MicroVideoPathUtil;
import com.selnotro.atwork.utils.ToastUtil;
import com.selnotro.atwork.utils.watermark.OrgWatermarkHelper;
import com.selnotro.watermark.util.WatermarkHelper;
import com.velbevan.cache.BitmapCache;
import com.velbevan.threadpool.ThreadPoolHolder;
import com.velbevan.db.service.repository.FileDataDao;
import com.google.zxing.Result;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import pl.droidsonroids.gif.GifDrawable;

/**
 * 图片切换界面
 *
 */
public class ImageSwitcherFragment extends BaseFragment {

    private static final String TAG = "b";
    private ImageGestureDetector gestureDetector;

    private ImageScaleGestureDetector scaleDetector;

    /**
     * Set when a pinch begins and cleared when it ends, one second later on an image page; while
     * it is set, onTouch stops feeding the gesture detector and stops forwarding events to the
     * pager.
     */
    boolean isScaling = false;  //是否正在缩放

    private final boolean enabled = true;

    private int watermarkColor;

    private LoadingDialog loadingDialog;

    /**
     * 消息列表
     */
    private List<ChatPostMessage> messages;

    private Session session;

    /**
     * 消息数量
     */
    private int messageCount;

    /**
     * Holds the thumbnail from the latest loadVideoThumbnail call only; it is reset at the start
     * of every call, so it never describes more than the page loaded last.
     */
    private Bitmap mBitmap;

    private ImagePagerAdapter pagerAdapter;
    private ItemLargeDetailViewPager viewPager;

    private View watermarkBg;

    private TextView counterView;
    private RelativeLayout fullDownloadLayout;
    private TextView fullDownloadText;
    private TextView fullProgressText;
    private ImageView cancelFullDownloadView;

    /**
     * When true, onScroll and onDoubleTap return false without panning or zooming.
     */
    private boolean mPaused;

    /**
     * Set by page scroll callbacks and cleared once the scroll state leaves 1. While it is set,
     * onTouch feeds neither detector, so a swipe between pages cannot also pan, zoom or trigger a
     * long press.
     */
    private boolean isPageScrolling = false;
    /**
     * Index of the page opened first, read from the "image_count" argument; it indexes messages
     * directly, so it must be below the list size.
     */
    private int initialPosition = 0;
    /**
     * When non-empty, saving an image message also marks the matching attachment of that bing room
     * as downloaded.
     */
    private String mBingId;

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_image_switcher, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // initData and registerListener read viewPager and the full-download views, so findViews
        // must already have set those fields when this runs; registerListener comes after initData
        // because its click handler reads the messages that initData fills.
        initViews();
        initData();
        registerListener();

    }
    private BitmapDecoder qrCodeReader;

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // qrCodeReader is created only here, so decodeQrCode, reached through a long press, needs
        // the activity to have been created first.
        qrCodeReader = new BitmapDecoder(getActivity());
    }



    @Override
    public void onStart() {
        super.onStart();

        applyWatermark();

        // hasStarted is false on the first start, so this block only runs when the fragment starts
        // again after a stop. The current video page then shows its thumbnail again and its video
        // is prepared and played anew, undoing the release done in onStop.
        if (hasStarted) {
            int currentPosition = getCurrentItem();
            ChatPostMessage message = messages.get(currentPosition);
            if (message instanceof MicroVideoChatMessage) {
                View itemView = pagerAdapter.views.get(currentPosition);

                if (itemView != null) {
                    ItemHolder holder = (ItemHolder) itemView.getTag();
                    holder.imageView.setVisibility(View.VISIBLE);

                    downloadVideo((MicroVideoChatMessage) message, itemView);
                }
            }
        }

        hasStarted = true;
    }

    @Override
    public void onStop() {
        super.onStop();

        // 取消该界面左右滑动中的视频
        int currentPosition = getCurrentItem();

        // Only video pages hold a player, so release runs only when the current message is a
        // MicroVideoChatMessage; image pages have nothing to stop.
        if (!CollectionUtils.isEmpty(messages)) {
            ChatPostMessage message = messages.get(currentPosition);
            if (message instanceof MicroVideoChatMessage) {
                release(currentPosition);
            }
        }
    }


    @Override
    public void onDetach() {
        super.onDetach();

    }

    private void initViews() {

    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        releaseDownloads();
    }

    @Override
    protected void findViews(View contentView) {
        viewPager = contentView.findViewById(R.id.image_switcher_view_paper);
        watermarkBg = contentView.findViewById(R.id.watermark_bg);

        // Alpha 20 out of 255 leaves the watermark text color only faintly visible over the
        // images.
        watermarkColor = ColorUtils.setAlphaComponent(ContextCompat.getColor(getActivity(), R.color.watermark_text_color), 20);

        counterView = contentView.findViewById(R.id.counter);

        fullDownloadLayout = (RelativeLayout) contentView.findViewById(R.id.rl_full_download);
        fullDownloadText = (TextView) contentView.findViewById(R.id.tv_full_download);
        fullProgressText = (TextView) contentView.findViewById(R.id.tv_full_progress);
        cancelFullDownloadView = (ImageView) contentView.findViewById(R.id.iv_cancel_full_download);
    }


    private void releaseDownloads() {
        MediaCenterNetManager manager = new MediaCenterNetManager(AtworkApplication.baseContext);
        // Only deliveryIds that are still in downloadProgress are cancelled. Entries appear when a
        // full-image download starts and are removed on success or failure.
        for(String deliveryId : downloadProgress.keySet()) {
            manager.cancelDownload(deliveryId);
        }

    }

    private void registerListener() {
        fullDownloadLayout.setOnClickListener(v -> {

            // Taps that isFastClick reports within 300 of the previous one are ignored, so a quick
            // double tap cannot start a download and cancel it at once.
            if (ClickUtils.isFastClick(300)) {
                return;
            }

            int currentPosition = getCurrentItem();
            // The cast holds because this layout is only made visible by updateCounter for an
            // ImageChatMessage, or by showFullDownloadProgress for a deliveryId that
            // downloadFullImage, which only takes image messages, has put into downloadProgress.
            ImageChatMessage chatMessage = (ImageChatMessage) messages.get(currentPosition);
            // The tap toggles the download: an entry in downloadProgress means it is running, so
            // the tap cancels it; otherwise a new full-image download starts for the current page.
            if(downloadProgress.containsKey(chatMessage.deliveryId)) {
                MediaCenterNetManager manager = new MediaCenterNetManager(getActivity());
                manager.cancelDownload(chatMessage.deliveryId);
            } else {
                downloadFullImage(currentPosition, chatMessage);
            }

        });
    }

    @Override
    public void onUndoMsgReceive(UndoEventMessage message) {
        int currentPosition = getCurrentItem();
        // The bounds check keeps an undo event that arrives while messages is shorter than the
        // pager position from indexing past the list; only an undo of the message now on screen
        // opens the dialog.
        if(null != message && currentPosition < messages.size()) {
            if(message.isMsgUndo(messages.get(currentPosition).deliveryId)) {
                showUndoDialog(getActivity(), message);
            }
        }
    }

    private void applyWatermark() {
        // Without a session no watermark is drawn at all. User and service chats get the plain
        // watermark when the domain enables watermarks, discussions are handled by
        // applyDiscussionWatermark, and any other session type gets none.
        if (session == null) {
            return;
        }

        if (SessionType.User.equals(session.type) || SessionType.Service.equals(session.type)) {
            if(DomainSettingsManager.getInstance().isWatermarkEnabled()) {
                watermarkBg.setVisibility(View.VISIBLE);
                WatermarkHelper.addWatermark(mActivity, watermarkBg, -1, watermarkColor);
            }
        } else if (SessionType.Discussion.equals(session.type)) {
            applyDiscussionWatermark();
        }
    }

    private void applyDiscussionWatermark() {
        if(!DomainSettingsManager.getInstance().isWatermarkEnabled()) {
            return;
        }

        watermarkBg.setVisibility(View.VISIBLE);

        Discussion discussion = DiscussionManager.getInstance().getDiscussion(mActivity, session.identifier, false);

        // A discussion that cannot be found, or one without an organization id, falls back to the
        // plain watermark; only a discussion with an org id gets the organization watermark from
        // OrgWatermarkHelper.
        if (discussion == null) {
            WatermarkHelper.addWatermark(mActivity, watermarkBg, -1, watermarkColor);
            return;
        }

        if (TextUtils.isEmpty(discussion.mOrgId)) {
            WatermarkHelper.addWatermark(mActivity, watermarkBg, -1, watermarkColor);
            return;
        }

        OrgWatermarkHelper.addOrgWatermark(mActivity, watermarkBg, discussion.mOrgId, -1, watermarkColor, -1, -1, 0);
    }

    /**
     * 长按事件
     */
    private void onLongPressImage() {

        // Images and image files first run a background QR scan, so their menu appears only after
        // decoding finishes; videos open the menu at once with no QR result.
        ChatPostMessage message = messages.get(getCurrentItem());

        if(message instanceof ImageChatMessage || message instanceof FileTransferChatMessage) {
            scanQrCode(message);
        } else if(message instanceof MicroVideoChatMessage){
            showMenu(null, message);
        }
    }

    @SuppressLint("StaticFieldLeak")
    private void scanQrCode(ChatPostMessage message) {
        // Decoding runs on the thread pool and the menu is shown back on the main thread. The menu
        // opens whether or not a code was found, since a null result only drops the QR item, and
        // nothing is shown if the fragment has been removed meanwhile.
        new AsyncTask<Void, Void, Result>() {

            @Override
            protected Result doInBackground(Void... params) {
                return scanInBackground(params);
            }

            @Override
            protected void onPostExecute(Result result) {
                showResult(result);
            }

            protected Result scanInBackground(Void... params) {
                return decodeQrCode(message);
            }

            protected void showResult(Result result) {
                if (isAdded()) {
                    showMenu(result, message);
                }
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * 解析二维码
     */
    @Nullable
    private Result decodeQrCode(ChatPostMessage message) {
        // The cache key is the deliveryId followed by "-original". A cached bitmap is encoded back
        // to bytes and passed through toImageBytes before decoding, the same step applied to bytes
        // read from disk, so both sources reach the decoder in the same form.
        Bitmap bitmap = BitmapCache.getInstance().getBitmap(message.deliveryId + "-original");

        if (bitmap == null) {
            byte[] originThumbnailData = FileSaveUtil.readOriginalImageBytes(mActivity, message.deliveryId);

            // An empty byte array means no original is stored on disk; bitmap stays null and the
            // method returns null, which showMenu treats as no QR code.
            if (originThumbnailData.length != 0) {
                bitmap = BitmapUtil.bytesToBitmap(FileSaveUtil.toImageBytes(originThumbnailData));
            }

        } else {
            bitmap = BitmapUtil.bytesToBitmap(FileSaveUtil.toImageBytes(BitmapUtil.bitmapToBytes(bitmap, false)));
        }

        if (bitmap != null) {
            return qrCodeReader.decode(bitmap);
        }


        return null;
    }


    /**
     * Reused by every showMenu call and cleared at the start of each one.
     */
    private ArrayList<String> menuItems = new ArrayList<>();

    /**
     * 显示长按菜单
     *
     * @param result  二维码解析结果，不为null表示识别出二维码
     */
    private void showMenu(Result result, ChatPostMessage message) {
        // Items are added in a fixed order: forward, QR recognition, save to phone, save to
        // dropbox. onMenuItemSelected matches the chosen label against these same resource
        // strings, so every label must stay distinct from the others.
        menuItems.clear();
        if (canForward(message)) {
            menuItems.add(getResources().getString(R.string.forwarding_item));
        }
        if (result != null) {
            menuItems.add(getResources().getString(R.string.qrcode_recognition));
        }

        if (canSaveToMobile(message)) {
            menuItems.add(getResources().getString(R.string.save_to_mobile));
        }

        if (canSaveToDropbox(message)) {
            menuItems.add(getResources().getString(R.string.save_to_dropbox));
        }

        // When no action is allowed for the message, no dialog is shown and the long press does
        // nothing.
        if (!CollectionUtils.isEmpty(menuItems)) {
            ChatPopupDialog show = new ChatPopupDialog();
            Bundle bundle = new Bundle();
            bundle.putStringArrayList("DATA_ITEMS_LIST", menuItems);
            show.setArguments(bundle);
            setMenuListener(result, message, show);

            show.show(getChildFragmentManager(), "VIEW_IMAGE_DIALOG");
        }
    }

    private boolean canForward(ChatPostMessage message) {
        // An expired file transfer can never be forwarded; every other message follows the domain
        // forward setting.
        if (message instanceof FileTransferChatMessage) {
            FileTransferChatMessage chatMessage = (FileTransferChatMessage) message;
            if (DateUtils.isExpired(DateUtils.getCurrentTime(), chatMessage.expiredTime)) {
                return false;
            }
        }

        return DomainSettingsManager.getInstance().isForwardEnabled();
    }

    private boolean canSaveToDropbox(ChatPostMessage message) {
        if(message instanceof FileTransferChatMessage) {
            FileTransferChatMessage chatMessage = (FileTransferChatMessage) message;
            if (DateUtils.isExpired(DateUtils.getCurrentTime(), chatMessage.expiredTime)) {
                return false;
            }
        }

        // A video can only be saved to dropbox once its file exists at the local video path.
        if (message instanceof MicroVideoChatMessage) {
            MicroVideoChatMessage chatMessage = (MicroVideoChatMessage) message;

            String localPath = MicroVideoPathUtil.getVideoPath(mActivity, chatMessage);
            if (!FileUtils.exists(localPath)) {
                return false;
            }
        }

        // Past those checks, permission depends on the per-sender setting for the message's
        // sender.
        return ChatSettings.sInstance.isSaveToDropboxAllowed(FileSizeUtils.getSender(message).mUserId);
    }

    private boolean canSaveToMobile(ChatPostMessage message) {
        // The checks run in order: the domain switch turned off returns false, an expired file
        // transfer returns false, app settings that allow image saving return true, and only then
        // does disableSaveToMobile decide.
        if (!DomainSettingsManager.getInstance().isSaveToMobileEnabled()) {
            return false;
        }

        if (message instanceof FileTransferChatMessage) {
            FileTransferChatMessage chatMessage = (FileTransferChatMessage) message;
            if (DateUtils.isExpired(DateUtils.getCurrentTime(), chatMessage.expiredTime)) {
                return false;
            }
        }

        if(AppConfig.settings.isSaveImageAllowed()) {
            return true;
        }

        return !AppConfig.disableSaveToMobile;
    }

    private void setMenuListener(Result result, ChatPostMessage message, ChatPopupDialog show) {
        show.setOnClickItemListener(itemStr -> onMenuItemSelected(message, result, itemStr));
    }

    private void onMenuItemSelected(ChatPostMessage message, Result result, String itemStr) {
        // The dialog can outlive the fragment; without isAdded, the getResources calls below would
        // throw on a detached support fragment.
        if (isAdded()) {

            if(getResources().getString(R.string.forwarding_item).equals(itemStr)) {
                forwardMessage(message);

            } else if(getResources().getString(R.string.save_to_mobile).equals(itemStr)) {
                if (message instanceof ImageChatMessage || message instanceof FileTransferChatMessage) {
                    saveImage(message);
                } else if (message instanceof MicroVideoChatMessage) {
                    saveMicroVideo(message);
                }

            } else if(getResources().getString(R.string.qrcode_recognition).equals(itemStr)) {
                recognizeQrCode(result);

            } else if(getResources().getString(R.string.save_to_dropbox).equals(itemStr)) {
                saveToDropbox(message);
            }
        }
    }
    //保存到Dropbox
    private void saveToDropbox(ChatPostMessage message){
        Dropbox dropbox = Dropbox.fromChatMessage(mActivity,message);
        startActivityForResult(SaveToDropboxActivity.createIntent(mActivity, dropbox, message), 273);

    }

    /**
     * 转发功能
     */

    private void forwardMessage(ChatPostMessage message) {
        // The message is wrapped in a one-element list because TransferMessageControlAction takes
        // a list of messages to forward.
        List<ChatPostMessage> messages = new ArrayList<>();
        messages.add(message);

        TransferMessageControlAction action = new TransferMessageControlAction();
        action.setSendMessageList(messages);
        action.setTransferMessageMode(TransferMessageMode.FORWARD);

        startActivity(TransferMessageActivity.Companion.newIntent(AtworkApplication.baseContext, action));
    }

    private void recognizeQrCode(Result result) {
        if(result != null) {
            // The decoded text is captured now, and the loading dialog stays up for a fixed 1000
            // ms; it is dismissed before the text goes to QrCodeRequestManager.
            final String qrCodeReq = result.getText();
            final LoadingDialog loadingDialog = new LoadingDialog(mActivity);
            loadingDialog.setMessage(mActivity.getResources().getString(R.string.loading));
            loadingDialog.show();

            new Handler().postDelayed(() -> {
                loadingDialog.dismiss();
                openQrCodeResult(qrCodeReq);

            }, 1000);
        }
    }

    /**
     * 保存微视频到手机
     */
    @SuppressLint("StaticFieldLeak")
    private void saveMicroVideo(ChatPostMessage chatMessage) {
        // A missing local video fails at once with a toast, before the loading dialog or any
        // background work starts.
        String localVideoPath = resolveLocalPath(chatMessage);
        if (!FileUtils.exists(localVideoPath)) {
            ToastUtil.showToast(R.string.save_micro_video_to_mobile_fail);
            return;
        }
        loadingDialog.show();
        new AsyncTask<Void, Void, Boolean>() {
            @Override
            protected Boolean doInBackground(Void... params) {
                return saveInBackground(params);
            }

            @Override
            protected void onPostExecute(Boolean result) {
                onSaved(result);
            }

            protected Boolean saveInBackground(Void... params) {
                // A non-empty saved path counts as success and is also recorded in FileDataDao; an
                // empty path reports failure.
                String savePath = FileSaveUtil.saveVideoToGallery(getActivity(), null, localVideoPath);

                if (!StringUtils.isEmpty(savePath)) {
                    FileDataDao.getInstance().insertFilePath(savePath);
                }

                return !StringUtils.isEmpty(savePath);
            }

            protected void onSaved(Boolean result) {
                loadingDialog.dismiss();
                if (result) {
                    if ((chatMessage) instanceof FileTransferChatMessage) {
                        ChatNotifier.notifyFileChanged((FileTransferChatMessage) (chatMessage));
                    }
                    // The toast shows the save directory from the app folder name onward; for
                    // example, a directory of /sdcard/Foo/images with folder name Foo is shown as
                    // Foo/images.
                    int last = FileConfigHelper.getInstance().getImageSaveDir(LoginUserInfo.getInstance().getLoginUserUserName(mActivity)).indexOf(AppConfig.appFolderName);
                    ToastUtil.showToast(R.string.save_micro_video_to_mobile_success,
                            FileConfigHelper.getInstance().getImageSaveDir(LoginUserInfo.getInstance().getLoginUserUserName(mActivity)).substring(last));

                    markDownloaded(chatMessage);
                } else {
                    ToastUtil.showToast(R.string.save_micro_video_to_mobile_fail);
                }
            }
        }.executeOnExecutor(ThreadPoolHolder.getExecutor());
    }

    /**
     * Finds the best local copy in this order: an existing full image, an existing transfer file
     * path, or the video path, which is returned without checking that it exists. Failing those,
     * it uses the image path named by mediaId and falls back to the one named by deliveryId when
     * that file is missing.
     */
    private String resolveLocalPath(ChatPostMessage message) {
        String localVideoPath;
        String fileName = "";

        if (message instanceof ImageChatMessage) {
            ImageChatMessage imageChatMessage = (ImageChatMessage) message;

            if (imageChatMessage.isFullImgExist()) {
                return imageChatMessage.fullImgPath;
            } else {
                fileName = imageChatMessage.mediaId;
            }

        } else if (message instanceof FileTransferChatMessage) {
            FileTransferChatMessage fileTransferChatMessage = ((FileTransferChatMessage) message);

            if (FileUtils.exists(fileTransferChatMessage.filePath)) {
                return fileTransferChatMessage.filePath;
            } else {
                fileName = fileTransferChatMessage.mediaId;
            }

        } else if (message instanceof MicroVideoChatMessage) {
            MicroVideoChatMessage microVideoChatMessage = ((MicroVideoChatMessage) message);
            localVideoPath = MicroVideoPathUtil.getVideoPath(AtworkApplication.baseContext, microVideoChatMessage);

            return localVideoPath;
        }


        localVideoPath = FileSaveUtil.getImagePath(getActivity(), fileName);


        if (!FileUtils.exists(localVideoPath)) {
            localVideoPath = FileSaveUtil.getImagePath(getActivity(), message.deliveryId);
        }

        return localVideoPath;
    }

    /**
     * 保存图片操作
     */
    @SuppressLint("StaticFieldLeak")
    private void saveImage(ChatPostMessage chatMessage) {
        new AsyncTask<Void, Void, Boolean>() {

            @Override
            protected Boolean doInBackground(Void... params) {
                return saveInBackground(params);
            }

            @Override
            protected void onPostExecute(Boolean result) {
                onSaved(result);
            }

            protected Boolean saveInBackground(Void... params) {

                // isGif starts as null so that, for a message type that carries no GIF flag, the
                // type is read from the file itself once its path is known.
                Boolean isGif = null;
                if(chatMessage instanceof ImageChatMessage) {
                    ImageChatMessage imageChatMessage = (ImageChatMessage) chatMessage;
                    isGif = imageChatMessage.isGif;
                }

                if(chatMessage instanceof FileTransferChatMessage) {
                    FileTransferChatMessage fileTransferChatMessage = ((FileTransferChatMessage) chatMessage);
                    isGif = fileTransferChatMessage.isGifType();
                }

                String path = resolveLocalPath(chatMessage);

                if(null == isGif) {
                    isGif = ImageTypeUtil.isGif(path);
                }

                // A missing file fails before the dialog is shown, so no dialog appears for this
                // case; onSaved still dismisses it.
                if (!FileUtils.exists(path)) {
                    return false;
                }

                // this runs off the main thread; the dialog is shown on it
                mActivity.runOnUiThread(loadingDialog::show);

                // The gallery save uses whatever path prepareFile returns, not the one resolved
                // above.
                path = FileOpener.getInstance().prepareFile(path, false);

                String savedPath = FileSaveUtil.saveImageToGallery(getActivity(), null, path, isGif, false);

                if (!StringUtils.isEmpty(savedPath)) {
                    FileDataDao.getInstance().insertFilePath(savedPath);
                }

                return !StringUtils.isEmpty(savedPath);
            }

            protected void onSaved(Boolean result) {
                loadingDialog.dismiss();
                if (result) {
                    if((chatMessage) instanceof FileTransferChatMessage) {
                        ChatNotifier.notifyFileChanged((FileTransferChatMessage) (chatMessage));
                    }

                    int last = FileConfigHelper.getInstance().getImageSaveDir(LoginUserInfo.getInstance().getLoginUserUserName(mActivity)).indexOf(AppConfig.appFolderName);
                    ToastUtil.showToast(R.string.save_image_to_mobile_success,
                            FileConfigHelper.getInstance().getImageSaveDir(LoginUserInfo.getInstance().getLoginUserUserName(mActivity)).substring(last));

                    markDownloaded(chatMessage);

                } else {
                    ToastUtil.showToast(R.string.save_image_to_mobile_fail);

                }
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * A bing image takes precedence: with mBingId set, an image message updates the bing room;
     * otherwise a file transfer is marked in the chat store, and anything else is left unchanged.
     * The boolean tells whether one of the two updates was started.
     */
    private boolean markDownloaded(ChatPostMessage message) {
        if (!StringUtils.isEmpty(mBingId) && message instanceof ImageChatMessage) {
            ImageChatMessage chatMessage = (ImageChatMessage) message;

            markBingAttachment(chatMessage);

            return true;
        }

        if (message instanceof FileTransferChatMessage) {
            FileTransferChatMessage chatMessage = (FileTransferChatMessage) message;

            markFileDownloaded(chatMessage);

            return true;
        }

        return false;
    }

    private void markFileDownloaded(FileTransferChatMessage message) {
        // The status is set on the message object itself before it is saved, and
        // ChatRefresher.refresh lets open chat views redraw it.
        message.fileStatus = FileStatus.DOWNLOADED;

        ChatMessageService.getInstance().saveMessages(Collections.singletonList(message));

        ChatRefresher.refresh();
    }

    private void markBingAttachment(ImageChatMessage message) {
        // The room is queried asynchronously, and the update happens in the callback with the room
        // it returns.
        FloatWindowManager.getInstance().queryBingRoom(getActivity(), mBingId, bingRoom -> updateBingRoom(message, bingRoom));
    }

    private static void updateBingRoom(ImageChatMessage message, BingRoom room) {
        // Only the first attachment whose media id matches is marked. The post message is still
        // saved and the refresh still broadcast when nothing matched.
        for (BingAttachment bingAttachment : room.postMessage.mAttachList) {
            if (bingAttachment.mMediaId.equals(message.mediaId)) {
                bingAttachment.mStatus = FileStatus.DOWNLOADED;
                break;
            }
        }

        BingMessageService.getInstance().saveBingMessage(AtworkApplication.baseContext, room.postMessage);

        BingDetailFragment.broadcastRefreshAttach();
    }

    private void openQrCodeResult(String qrCodeReq) {
        QrCodeRequestManager.getInstance().handleScanResult(mActivity, qrCodeReq);
    }

    private void initData() {
        // The loading dialog is created before any download or save can use it.
        loadingDialog = new LoadingDialog(getActivity());
        // 初始化消息列表数据
        if (getArguments() != null) {
            // The arguments supply the message list, the first page under "image_count", the
            // session and the optional bing id; messageCount is the list size at this point and
            // serves as the counter's total.
            messages = (List<ChatPostMessage>) getArguments().getSerializable("image_data");
            messageCount = messages.size();
            initialPosition = getArguments().getInt("image_count");
            session = ((Session) getArguments().getSerializable("session"));
            mBingId = getArguments().getString("DATA_BING_ID");
        }

        // Each page view is stored in the adapter's views array as it is built, and the listener
        // is told when the page just built is the current page and a video, so it can start
        // playing.
        pagerAdapter = new ImagePagerAdapter(position -> onPageInstantiated(position));
        viewPager.setAdapter(pagerAdapter);
        // With a limit of 1 the pager keeps the current page and its direct neighbours, so lookups
        // in views for pages farther away can return null once those pages are destroyed.
        viewPager.setOffscreenPageLimit(1);

        viewPager.setOnPageChangeListener(new ItemLargeDetailViewPager.OnItemPageChangeListener() {
            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {
                isPageScrolling = true;
            }

            @Override
            public void onPageSelected(int position, int itemPosition) {
                ChatPostMessage chatMessage = messages.get(position);
                //空间浏览图片滑动更新滑动进度
                if(downloadProgress.containsKey(chatMessage.deliveryId)) {
                    // A running full download for this message replaces the counter with the
                    // progress panel, restored to the last stored percent; for example, a stored
                    // 42 shows "42%" right after showFullDownloadProgress has reset the text to
                    // "0%".
                    showFullDownloadProgress();
                    int currentProgress = downloadProgress.get(chatMessage.deliveryId);
                    fullProgressText.setText(currentProgress + "%");
                } else {
                    updateCounter(position, chatMessage);
                }

                // Selecting a page brings it to its best form: GIFs animate, images with a local
                // full copy show that copy, and other images and files fetch their original if it
                // is missing.
                if (chatMessage instanceof ImageChatMessage) {
                    ImageChatMessage imageMessage = (ImageChatMessage) chatMessage;

                    if (imageMessage.isGif) {
                        loadGif(position, imageMessage);

                    } else if (imageMessage.isFullImgExist()) {
                        showFullImage(imageMessage.fullImgPath, position);
                    } else {
                        loadOriginalOrThumb(position, imageMessage);
                    }

                } else if (chatMessage instanceof MicroVideoChatMessage) {
                    // A video page that has not been built yet is skipped; onPageInstantiated or
                    // onStart starts it later.
                    View itemView = pagerAdapter.views.get(position);

                    if (itemView == null) {
                        return;
                    }

                    // The player at itemPosition is released before the selected video is prepared
                    // and played.
                    release(itemPosition);

                    downloadVideo((MicroVideoChatMessage) chatMessage, itemView);

                } else if (chatMessage instanceof FileTransferChatMessage) {
                    FileTransferChatMessage fileMessage = (FileTransferChatMessage) chatMessage;

                    if (fileMessage.isGifType()) {
                        loadGif(position, fileMessage);
                    } else {
                        loadOriginalOrThumb(position, fileMessage);
                    }
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                // State 1 marks a scroll in progress; every other state clears the flag, so
                // touches reach the detectors again once the pager settles or stops.
                if (state == 1) {
                    isPageScrolling = true;

                } else if (state == 2) {
                    isPageScrolling = false;
                } else {
                    isPageScrolling = false;
                }
            }
        });

        setupOnTouchListeners(viewPager);

        viewPager.setCurrentItem(initialPosition);

        //初始化计数器
        updateCounter(initialPosition, messages.get(initialPosition));

    }

    /**
     * The adapter calls this only once, the first time the page it builds is both the current page
     * and a video, so a video opened directly starts without needing a page change.
     */
    private void onPageInstantiated(int position) {
        ChatPostMessage chatMessage = messages.get(position);

        if (chatMessage instanceof MicroVideoChatMessage) {
            View itemView = pagerAdapter.views.get(position);

            if (itemView == null) {
                return;
            }

            downloadVideo((MicroVideoChatMessage) chatMessage, itemView);
        }
    }

    /**
     * 刷新计数器
     *
     */
    private void updateCounter(int position, ChatPostMessage chatMessage) {
        // Positions are zero-based, so the first of five messages shows 1/5.
        counterView.setText((position + 1) + "/" + messageCount);

        if (chatMessage instanceof ImageChatMessage) {

            ImageChatMessage imageChatMessage = (ImageChatMessage) chatMessage;

            if (imageChatMessage.hasFullImg()) {

                String thumbnailPath = FileSaveUtil.getImagePath(mActivity, imageChatMessage.deliveryId);

                // The full-download offer appears only for an image that has a full version, whose
                // thumbnail file is already on disk and whose full file is not; the label carries
                // the full size formatted from info.size. Every other case hides the panel.
                if (FileUtils.exists(thumbnailPath) && !imageChatMessage.isFullImgExist()) {
                    fullDownloadText.setText(getStrings(R.string.download_full_img, new Object[]{MicroVideoPathUtil.formatFileSize(imageChatMessage.info.size)}));
                    fullDownloadText.setVisibility(View.VISIBLE);
                    fullProgressText.setVisibility(View.GONE);
                    cancelFullDownloadView.setVisibility(View.GONE);
                    fullDownloadLayout.setVisibility(View.VISIBLE);
                } else {
                    fullDownloadLayout.setVisibility(View.GONE);
                }
            } else {
                fullDownloadLayout.setVisibility(View.GONE);
            }
        } else {
            fullDownloadLayout.setVisibility(View.GONE);
        }

    }

    private void showFullDownloadProgress() {
        // The panel switches from the offer text to a percentage with a cancel icon; the text
        // starts at 0% and is raised by progress callbacks while this page is current.
        fullProgressText.setText("0%");
        fullDownloadLayout.setVisibility(View.VISIBLE);
        fullDownloadText.setVisibility(View.INVISIBLE);
        fullProgressText.setVisibility(View.VISIBLE);
        cancelFullDownloadView.setVisibility(View.VISIBLE);
    }

    private void release(int itemPosition) {
        // The page view is read from views and its ItemHolder tag is used to release the player; a
        // tag that is missing or of another type leaves nothing to release.
        View view = pagerAdapter.views.get(itemPosition);

        Object o = view.getTag();
        if (o == null) {
            return;
        }
        if (o instanceof ItemHolder) {
            ItemHolder holder = (ItemHolder) o;
            if (holder == null) {
                return;
            }
            holder.moviePlayerView.release();
        }
    }

    /**
     * Lets ImagePagerAdapter report back to the fragment which position was built, without holding
     * the fragment's methods itself.
     */
    public interface OnInstantiateListener{

        void onInstantiateItemFinish(int position);
    }

    /**
     * 注册事件监听
     */
    private void setupOnTouchListeners(View rootView) {

        // The scale detector is created only on API level 5 (ECLAIR) and above, and onTouch uses
        // it under the same check.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ECLAIR) {
            scaleDetector = new ImageScaleGestureDetector(getActivity(), new ScaleListener());
        }

        gestureDetector = new ImageGestureDetector(getActivity(), new GestureListener());

        rootView.setOnTouchListener((view, event) -> onTouch(view, event));
    }

    private boolean onTouch(View v, MotionEvent event) {

        // The gesture detector sees the event only when neither a pinch nor a page swipe is in
        // progress; the scale detector is still fed during a pinch so it can track the pinch to
        // its end.
        if (!isScaling && !isPageScrolling) {
            gestureDetector.onTouchEvent(event);
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ECLAIR && !isPageScrolling) {
            try {
                // An IllegalArgumentException from the scale detector is caught and logged so that
                // an odd pointer event cannot crash the viewer.
                scaleDetector.onTouchEvent(event);
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            }
        }
        if (getCurrentView() instanceof ItemEnlargeImageView) {

            ItemEnlargeImageView currentItem = (ItemEnlargeImageView) getCurrentView();
            if (currentItem == null) {
                return true;
            }

            if (currentItem.bitmapDisplayed.getBitmap() == null) {
                return true;
            }

            if (!isScaling) {

                // The bitmap bounds are mapped through the view matrix to find where the image
                // sits on screen. If it overhangs both the left and right edges by more than 0.1
                // px, the event stays with the image for panning; otherwise the pager gets it and
                // can change page. In a 1080 px wide view, a rect from -200 to 1400 pans, while
                // one from 0 to 1080 lets the pager swipe.
                Matrix m = currentItem.getImageViewMatrix();
                RectF displayRect = new RectF(0, 0, currentItem.bitmapDisplayed.getBitmap().getWidth(), currentItem.bitmapDisplayed.getBitmap().getHeight());
                m.mapRect(displayRect);
                if (displayRect.right > currentItem.getWidth() + 0.1 && displayRect.left < -0.1) {

                } else {
                    try {
                        // An ArrayIndexOutOfBoundsException thrown by the pager's touch handling
                        // is swallowed so the touch is simply dropped.
                        viewPager.onTouchEvent(event);
                    } catch (ArrayIndexOutOfBoundsException e) {
                    }
                }
            }
        }

        if (getCurrentView() instanceof RelativeLayout) {

            View relativeLayout = getCurrentView();
            if (relativeLayout == null) {
                return true;
            }

            if (!isScaling) {
                // Video pages are measured against their own size, so their events go to the pager
                // whenever no pinch is running.
                RectF displayRect = new RectF(0, 0, relativeLayout.getWidth(), relativeLayout.getHeight());
                if (displayRect.right > relativeLayout.getWidth() + 0.1 && displayRect.left < -0.1) {
                } else {
                    try {
                        viewPager.onTouchEvent(event);
                    } catch (ArrayIndexOutOfBoundsException e) {
                    }
                }
            }
        }
        // The touch is always consumed here, whether or not the pager received it.
        return true;
    }


    /**
     * Returns null when the current position has no view in views.
     */
    private View getCurrentView() {
        return pagerAdapter.views.get(getCurrentItem());
    }

    private int getCurrentItem() {
        return viewPager.getCurrentItem();
    }

    private class ImagePagerAdapter extends ItemPagerAdapter {

        /**
         * Maps each live page position to its view. It is written in instantiateItem and cleared
         * in destroyItem, and the fragment reads it for the current page and in download
         * callbacks, where a missing page gives null.
         */
        public SparseArray<View> views = new SparseArray<>();
        /**
         * Becomes true the first time the current page is built as a video, so the listener fires
         * at most once for each adapter.
         */
        public boolean isPageReady = false;
        public int count = 0;

        public OnInstantiateListener listener;

        public ImagePagerAdapter(OnInstantiateListener onInstantiateListener) {
            this.listener = onInstantiateListener;
        }


        @Override
        public int getCount() {
            return messages.size();
        }

        @Override
        public Object instantiateItem(View container, final int position) {
            ChatPostMessage chatMessage = messages.get(position);

            // Images and image files share the zoomable view; only the loading path differs by
            // message type and GIF flag.
            if (chatMessage instanceof ImageChatMessage || chatMessage instanceof FileTransferChatMessage) {
                ItemEnlargeImageView enlargeImageView = new ItemEnlargeImageView(getActivity());

                if(chatMessage instanceof ImageChatMessage) {
                    ImageChatMessage imageChatMessage = (ImageChatMessage) chatMessage;

                    // GIF images go through loadImage, images with a local full copy are displayed
                    // straight from it, and the rest show a thumbnail and may fetch the original.
                    if (imageChatMessage.isGif) {
                        loadImage(imageChatMessage, enlargeImageView, position);
                    } else if (imageChatMessage.isFullImgExist()) {
                        displayImage(imageChatMessage.fullImgPath, enlargeImageView);
                    } else {
                        loadEnlargeImage(imageChatMessage, enlargeImageView, position);
                    }
                }

                if(chatMessage instanceof FileTransferChatMessage) {
                    FileTransferChatMessage fileTransferChatMessage = ((FileTransferChatMessage) chatMessage);

                    if (fileTransferChatMessage.isGifType()) {
                        loadImage(fileTransferChatMessage, enlargeImageView, position);
                    } else {
                        loadEnlargeImage(fileTransferChatMessage, enlargeImageView, position);
                    }
                }


                // The MATRIX scale type lets the zoom and pan code place the image through the
                // view's matrix, which onTouch also maps to find the image bounds.
                enlargeImageView.setScaleType(ImageView.ScaleType.MATRIX);
                enlargeImageView.setFocusableInTouchMode(true);

                // Now just add ItemEnlargeImageView to ViewPager and return it
                ((ViewGroup) container).addView(enlargeImageView);
                views.put(position, enlargeImageView);

                return enlargeImageView;

            } if (chatMessage instanceof MicroVideoChatMessage) {
                // The current item is read before this page is added; when it equals this
                // position, the video is reported ready through the listener, but only the first
                // time.
                int currentPosition = getCurrentItem();

                MicroVideoChatMessage microVideoChatMessage = (MicroVideoChatMessage) chatMessage;

                Context context = container.getContext();
                LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                View view = inflater.inflate(R.layout.movie_play_view, null);

                ItemHolder itemHolder = new ItemHolder();

                itemHolder.moviePlayerView = (MoviePlayerView) view.findViewById(R.id.moviePlayView);
                itemHolder.imageView = (ImageView) view.findViewById(R.id.video_thumbnail);
                // A long press on the player opens the same menu as a long press on an image;
                // returning false leaves the event unconsumed.
                itemHolder.moviePlayerView.setOnLongClickListener(v -> onViewLongClick(v));
                view.setTag(itemHolder);


                loadVideoThumbnail(microVideoChatMessage, view);

                ((ViewGroup) container).addView(view);

                views.put(position, view);

                if (!isPageReady && currentPosition == position) {
                    isPageReady = true;

                    listener.onInstantiateItemFinish(position);
                }

                return view;

            } else {
                // Any other message type gets no page: null is returned and nothing is added to
                // the container or stored in views.
                return null;
            }

        }

        private boolean onViewLongClick(View v) {
            ImageSwitcherFragment.this.onLongPressImage();

            return false;
        }

        @Override
        public void destroyItem(View container, int position, Object object) {
            // Image pages are only removed from the container. Pages whose root is a
            // RelativeLayout first have their direct MoviePlayerView children released. The
            // position is dropped from views in every case, so later lookups for it return null.
            if (object instanceof ItemEnlargeImageView) {
                ItemEnlargeImageView view = (ItemEnlargeImageView) object;
                ((ViewGroup) container).removeView(view);
            }

            if (object instanceof RelativeLayout) {
                RelativeLayout view = (RelativeLayout) object;
                releaseVideos(view);
                ((ViewGroup) container).removeView(view);
            }

            views.remove(position);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            if (object instanceof ItemEnlargeImageView) {
                return view == object;
            } else {
                return view == object;
            }
        }

        @Override
        public void finishUpdate(View container) {

        }

        private void releaseVideos(RelativeLayout relativeLayout) {

            // Only the direct children are scanned; a player nested deeper in the layout would not
            // be released here.
            for (int i=0; i<relativeLayout.getChildCount(); i++) {

                View child = relativeLayout.getChildAt(i);
                if (child != null && child instanceof MoviePlayerView) {
                    MoviePlayerView moviePlayerView = (MoviePlayerView) child;

                    moviePlayerView.release();
                }
            }
        }

        @Override
        public void restoreState(Parcelable state, ClassLoader loader) {
        }

        @Override
        public Parcelable saveState() {
            // Returning null means the pager has no adapter state to save, and restoreState
            // ignores whatever it is given.
            return null;
        }

        @Override
        public void startUpdate(View container) {
        }
    }

    @Override
    protected boolean onBackPressed() {
        // Finishes the hosting activity and returns false to the caller.
        getActivity().finish();
        return false;
    }

    private class ScaleListener extends ImageScaleGestureDetector.SimpleOnScaleGestureListener {
        /**
         * currentScale, x and y hold the last target scale and focus point computed by onScale,
         * which onScaleEnd uses to settle the zoom.
         */
        float currentScale;
        float x, y;

        @TargetApi(Build.VERSION_CODES.CUPCAKE)
        @Override
        public void onScaleEnd(ImageScaleGestureDetector detector) {

            if (getCurrentView() instanceof ItemEnlargeImageView) {

                ItemEnlargeImageView currentItem = (ItemEnlargeImageView) getCurrentView();
                if (currentItem == null) {
                    return;
                }
                // A pinch beyond the limits is animated back. With mMaxZoom 3 and currentScale
                // 4.5, the view animates from a factor of 1.5 down to 1 and then settles at 3;
                // below minZoom it animates from currentScale up to minZoom and settles there.
                if (currentScale > currentItem.mMaxZoom) {
                    currentItem.animateScale(currentScale / currentItem.mMaxZoom, 1, x, y);
                    currentScale = currentItem.mMaxZoom;
                    currentItem.zoomToNoCenter(currentScale, x, y);
                } else if (currentScale < currentItem.minZoom) {
                    currentItem.animateScale(currentScale, currentItem.minZoom, x, y);
                    currentScale = currentItem.minZoom;
                    currentItem.zoomToNoCenter(currentScale, x, y);
                } else {
                    currentItem.zoomTo(currentScale, x, y);
                }
                // Centering runs after the scale settles. isScaling is cleared only after 1000 ms,
                // so for that time the touch handler treats no touch as a scroll, long press or
                // page swipe.
                currentItem.center(true, true);
                currentItem.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        isScaling = false;
                    }
                }, 1000);

            } else {
                // On a video page there is nothing to settle, so the flag is cleared at once.
                isScaling = false;
            }
        }


        @Override
        public boolean onScaleBegin(ImageScaleGestureDetector detector) {
            // Starting a pinch blocks the gesture detector and pager forwarding in onTouch until
            // onScaleEnd clears the flag.
            isScaling = true;

            return true;
        }

        @Override
        public boolean onScale(ImageScaleGestureDetector detector, float focusX, float focusY) {
            if (getCurrentView() instanceof ItemEnlargeImageView) {

                ItemEnlargeImageView currentItem = (ItemEnlargeImageView) getCurrentView();
                if (currentItem == null) {
                    return true;
                }

                // The target is the view's present scale times the detector's factor, for example
                // 2.0 × 1.1 = 2.2; it is applied only while the gesture is still in progress and
                // is kept for onScaleEnd.
                currentScale = currentItem.getScale() * detector.getScaleFactor();
                x = focusX;
                y = focusY;

                if (detector.isInProgress()) {
                    currentItem.zoomTo(currentScale, focusX, focusY);
                }
            }
            return true;

        }
    }


    private class GestureListener extends ImageGestureDetector.SimpleOnGestureListener {
        @Override
        public void onLongPress(MotionEvent e) {
            Log.d("AAABBB", isScaling + ":" + isPageScrolling);
            // A long press during a pinch is ignored, so a two-finger zoom cannot open the menu.
            if(isScaling) {
                return;
            }

            onLongPressImage();
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            // During a pinch the scroll is consumed without panning. On an image page the view
            // pans by the negated distances and is then recentred within its bounds; video pages
            // are not moved.
            if (isScaling) {
                return true;
            }
            if (mPaused) {
                return false;
            }

            if (getCurrentView() instanceof ItemEnlargeImageView) {
                ItemEnlargeImageView currentItem = (ItemEnlargeImageView) getCurrentView();
                if (currentItem == null) {
                    return true;
                }

                currentItem.panBy(-distanceX, -distanceY);
                currentItem.center(true, true);
            }

            if (getCurrentView() instanceof RelativeLayout) {
                RelativeLayout currentItem = (RelativeLayout) getCurrentView();
            }

            return true;
        }


        @Override
        public boolean onUp(MotionEvent e) {
            return super.onUp(e);
        }

        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {
            // A confirmed single tap closes the viewer, provided the fragment is still added.
            if (isAdded()) {
                getActivity().finish();
            }

            return true;
        }

        @Override
        public boolean onDoubleTap(MotionEvent e) {

            if (mPaused) {
                return false;
            }

            if (getCurrentView() instanceof ItemEnlargeImageView) {
                ItemEnlargeImageView currentItem = (ItemEnlargeImageView) getCurrentView();
                if (currentItem == null) {
                    return true;
                }
                // Images whose base scale is below 1 toggle between scale 1 (when above 2) and a
                // 3× zoom at the tap point. Others toggle at the midpoint of their zoom range:
                // with minZoom 1 and mMaxZoom 4 the threshold is 2.5, so a scale of 3 zooms out to
                // 1 and a scale of 2 zooms in to 4 at the tap.
                if (currentItem.baseScale < 1.0f) {
                    if (currentItem.getScale() > 2.0f) {
                        currentItem.zoomToScale(1.0f);
                    } else {
                        currentItem.zoomToPoint(3.0f, e.getX(), e.getY());
                    }
                } else {
                    if (currentItem.getScale() > (currentItem.minZoom + currentItem.mMaxZoom) / 2f) {
                        currentItem.zoomToScale(currentItem.minZoom);
                    } else {
                        currentItem.zoomToPoint(currentItem.mMaxZoom, e.getX(), e.getY());
                    }
                }
            }



            return true;
        }
    }

    /**
     * Maps the deliveryId of each running full-image download to its last whole percent. Entries
     * are added when downloadFullImage starts and removed on success or failure; the map is read
     * to restore the progress panel when paging, to toggle the download button and to cancel
     * downloads in onDestroy.
     */
    private Map<String, Integer> downloadProgress = new ConcurrentHashMap<>();//文件的下载进度

    /**
     * Tells onStart whether this is a restart, so the video replay there only happens after a
     * stop.
     */
    private boolean hasStarted = false;

    private static void onVideoFinished() {

    }

    private void loadVideoThumbnail(MicroVideoChatMessage chatMessage, View itemView) {
        if (itemView == null) {
            return;
        }

        // Thumbnail sources are tried in order: bytes in the message, the cache under deliveryId +
        // "-thumbnail", then the file on disk.
        mBitmap = null;
        if (chatMessage.thumbnails != null) {
            mBitmap = BitmapUtil.bytesToBitmap(chatMessage.thumbnails);
        }

        if (mBitmap == null) {
            mBitmap = BitmapCache.getInstance().getBitmap(chatMessage.deliveryId + "-thumbnail");
        }

        if (mBitmap == null) {
            byte[] originThumbnailData = FileSaveUtil.readThumbnailBytes(mActivity, chatMessage.deliveryId);

            if (originThumbnailData.length != 0) {
                mBitmap = BitmapUtil.bytesToBitmap(originThumbnailData);
            }
        }

        // The found thumbnail fills the page and sets the size of both the thumbnail and the
        // player; if no source yields a bitmap, the page keeps its layout sizes.
        if (mBitmap != null) {
            ItemHolder holder = (ItemHolder) itemView.getTag();
            holder.imageView.setImageBitmap(mBitmap);

            adjustVideoSize(holder, mBitmap);
        }
    }

    /**
     * The thumbnail and the player get the same width, taken from the call below, and a height
     * that keeps the thumbnail's aspect ratio: a 640x480 thumbnail with a width of 1080 gives a
     * height of 1080 × 480 / 640 = 810.
     */
    private void adjustVideoSize(ItemHolder holder, Bitmap bitmap) {
        if (bitmap != null) {
            ViewGroup.LayoutParams params = holder.imageView.getLayoutParams();
            params.width = com.fsck.k9.activity.setup.a_2.dy(mActivity);
            params.height = (int)(params.width * (bitmap.getHeight() * 1.0f / bitmap.getWidth()));
            holder.imageView.setLayoutParams(params);

            ViewGroup.LayoutParams playerParams = holder.moviePlayerView.getLayoutParams();
            playerParams.width = params.width;
            playerParams.height = params.height;
            holder.moviePlayerView.setLayoutParams(playerParams);
        }
    }

    private void playVideo(MicroVideoChatMessage chatMessage, View itemView, String localPath) {


        // A video with no local file is downloaded first and shown when the download succeeds;
        // otherwise it is shown at once.
        if (!FileUtils.exists(localPath)) {
            downloadAndPlayVideo(chatMessage, itemView);
        } else {
            showVideo(localPath, itemView);
        }
    }

    private void showVideo(String localPath, View itemView) {
        // The Handler is bound to the looper of the thread that calls showVideo. The single-thread
        // scheduler sends its message after one second and is shut down right after scheduling,
        // which still lets that already delayed task run.
        Handler handler = new Handler(msg -> handleVideoMessage(itemView, localPath, msg));

        ScheduledExecutorService scheduler = Executors.newScheduledThreadPool(1);
        scheduler.schedule(() -> sendHandlerMessage(handler), 1, TimeUnit.SECONDS);
        scheduler.shutdown();
    }

    /**
     * Swaps the thumbnail for the player and starts playback; returning false lets the Handler's
     * own handleMessage also run, which adds nothing here.
     */
    private static boolean handleVideoMessage(View itemView, String localPath, Message msg) {
        ItemHolder holder = (ItemHolder) itemView.getTag();
        holder.imageView.setVisibility(View.GONE);
        holder.moviePlayerView.setVisibility(View.VISIBLE);
        holder.moviePlayerView.play(localPath, () -> ImageSwitcherFragment.onVideoFinished());

        return false;
    }

    private static void sendHandlerMessage(Handler handler) {
        handler.obtainMessage(0).sendToTarget();
    }

    private void showGif(ImageView imageView, byte[] gifBytes) {
        try {
            // The view's tag is set to true to mark it as already showing an animated GIF, which
            // loadGif checks to avoid building a second drawable. If parsing throws an
            // IOException, the view is left unchanged and the error is only logged.
            GifDrawable gifDrawable = new GifDrawable(gifBytes);

            Bitmap bitmap = gifDrawable.getCurrentFrame();
            imageView.setImageBitmap(bitmap);
            imageView.setImageDrawable(gifDrawable);
            imageView.setTag(true);
            bitmap.recycle();
        } catch (IOException e1) {
            e1.printStackTrace();
        }
    }

    /**
     * Fetches the original only when it is missing; a page that already has it keeps what
     * instantiateItem displayed.
     */
    private void loadOriginalOrThumb(int position, ChatPostMessage chatMessage) {
        String localPath = FileSaveUtil.getOriginalImagePath(mActivity, chatMessage);

        if(!FileUtils.exists(localPath)) {
            downloadOriginalImage(position, chatMessage);
        }

    }

    private void loadGif(int position, ChatPostMessage chatMessage) {
        byte[] gifBytes = ImageTypeUtil.readGifBytes(mActivity, chatMessage);

        // No local GIF bytes means the original has to be downloaded first; loadOriginalImage then
        // animates it when it arrives.
        if(ArrayUtil.isEmpty(gifBytes)) {
            loadOriginalImage(position, chatMessage);
        } else {
            ItemEnlargeImageView enlargeImageView = (ItemEnlargeImageView) pagerAdapter.views.get(position);

            if(enlargeImageView == null) {
                return;
            }

            // A view already tagged as showing a GIF is left alone, so selecting the same page
            // again does not restart its animation.
            if (!(enlargeImageView.getTag() != null && true == (Boolean) enlargeImageView.getTag())) {
                showGif(enlargeImageView, gifBytes);
            }
        }
    }


    private void downloadVideo(MicroVideoChatMessage chatMessage, View itemView) {


            // The video path is prepared asynchronously, and the path handed to the callback
            // decides in playVideo between playing at once and downloading first.
            FileOpener.getInstance().prepareFileAsync(MicroVideoPathUtil.getVideoPath(mActivity, chatMessage), false, localPath -> playVideo(chatMessage, itemView, localPath));


    }

    /**
     * 下载微视频并播放
     */
    private void downloadAndPlayVideo(MicroVideoChatMessage chatMessage, View itemView) {
        // The callback is matched to this download by deliveryId through getMsgId and removes
        // itself on success or failure. It keeps the page view captured here, so a success shows
        // the video in that view even if another page is now current.
        loadingDialog.show();

        MediaCenterNetManager manager = new MediaCenterNetManager(AtworkApplication.baseContext);
        MediaCenterNetManager.addDownloadCallback(new MediaCenterNetManager.DownloadCallback() {
            @Override
            public String getMsgId() {
                return chatMessage.deliveryId;
            }

            @Override
            public void onDownloadSuccess() {
                MediaCenterNetManager.removeDownloadCallback(this);
                loadingDialog.dismiss();

                String videoPath = MicroVideoPathUtil.getVideoPath(mActivity, chatMessage);
                FileOpener.getInstance().prepareFileAsync(videoPath, false, localPath -> showVideo(localPath, itemView));
            }

            @Override
            public void onDownloadFailed(int errorCode, String errorMessage, boolean isResume) {
                MediaCenterNetManager.removeDownloadCallback(this);
                loadingDialog.dismiss();

                if(isAdded()) {
                    ToastUtil.showToast(getString(R.string.download_micro_video_fail));
                }
            }

            @Override
            public void onDownloadProgress(double rate) {
            }
        });

        // The file is fetched by mediaId into the download path, while playback reads the path
        // from getVideoPath.
        manager.downloadFile(chatMessage.mediaId, chatMessage.deliveryId, MicroVideoPathUtil.getDownloadPath(mActivity, chatMessage), MediaCenterHttpURLConnectionUtil.DOWNLOAD_TYPE.FILE);
    }

    /**
     * 加载图片或视频缩略图
     */
    private void loadImage(ChatPostMessage chatMessage, ImageView imageView, int position) {

        // The cached or thumbnail bitmap is set first so that something shows while the GIF is
        // read; GIF bytes, when present, replace it. Otherwise the original is fetched only for
        // page 0 while it is current, leaving other pages to onPageSelected.
        byte[] gifBytes = ImageTypeUtil.readGifBytes(mActivity, chatMessage);

        String originThumbnailPath = FileSaveUtil.getMediaId(chatMessage);

        byte[] thumbnailPath = FileSaveUtil.getThumbnailBytes(chatMessage);

        Bitmap bitmap = BitmapCache.getInstance().loadBitmap(mActivity, chatMessage.deliveryId, originThumbnailPath, true,
                thumbnailPath);

        if (bitmap != null) {
            imageView.setImageBitmap(bitmap);
        }

        if (!ArrayUtil.isEmpty(gifBytes)) {
            showGif(imageView, gifBytes);

        } else {
            if (position == 0 && getCurrentItem() == position) {
                loadOriginalImage(position, chatMessage);
            }
        }
    }

    /**
     * 加载可缩放图片
     */
    private void loadEnlargeImage(ChatPostMessage chatMessage, ItemEnlargeImageView imageView, int position) {
        // 尝试加载缓存图片
        if (tryLoadCachedImage(chatMessage, imageView, position)) {
            return;
        }

        String localPath = FileSaveUtil.getOriginalImagePath(mActivity, chatMessage);

        // An original already on disk is displayed directly; otherwise a thumbnail stands in until
        // the original arrives.
        if (FileUtils.exists(localPath)) {
            displayImage(localPath, imageView);
        } else {

            // Only ImageChatMessage provides thumbnail bytes here; a file transfer without a local
            // original shows nothing until it is downloaded.
            byte[] thumbnailPath = null;
            if(chatMessage instanceof ImageChatMessage) {
                ImageChatMessage imageChatMessage = (ImageChatMessage) chatMessage;
                thumbnailPath = imageChatMessage.thumbnails;
            }

            if (thumbnailPath != null) {
                Bitmap bitmap = BitmapUtil.bytesToBitmap(thumbnailPath);
                imageView.setImageBitmap(bitmap);
            }

            // As in loadImage, only page 0 opened as the current page starts its download here;
            // other pages start theirs from onPageSelected.
            if (position == 0 && getCurrentItem() == position) {
                downloadOriginalImage(position, chatMessage);
            }
        }
    }

    /**
     * 尝试加载缓存图片, 如果可以,就使用它
     */
    private boolean tryLoadCachedImage(ChatPostMessage chatMessage, ImageView imageView, int position) {
        String localFullPath = FileSaveUtil.getGifPath(mActivity, chatMessage);

        // Counts as cached only when the GIF path is non-empty and the file there is detected as a
        // GIF.
        if(!TextUtils.isEmpty(localFullPath) && ImageTypeUtil.isGif(localFullPath)) {
            loadImage(chatMessage, imageView, position);
            return true;
        }

        return false;
    }

    /**
     * 下载原始图片
     */
    private void downloadOriginalImage(int position, ChatPostMessage chatMessage) {

        // The original is requested by mediaId and written to the original-image path; the loading
        // dialog stays up until the callback succeeds or fails.
        String localPath = FileSaveUtil.getOriginalImagePath(mActivity, chatMessage);

        String cacheThumbName = FileSaveUtil.getMediaId(chatMessage);
        loadingDialog.show();

        MediaCenterNetManager manager = new MediaCenterNetManager(AtworkApplication.baseContext);

        MediaCenterNetManager.addDownloadCallback(new MediaCenterNetManager.DownloadCallback() {
            @Override
            public String getMsgId() {
                return chatMessage.deliveryId;
            }

            @Override
            public void onDownloadSuccess() {
                MediaCenterNetManager.removeDownloadCallback(this);
                loadingDialog.dismiss();

                // A downloaded GIF is shown animated, and the static display below is skipped.
                if (showLocalImage(localPath, position)) {
                    return;
                }

                // By now the page may have been destroyed or hold another kind of view; any
                // exception from the lookup or the display is caught and logged.
                try {
                    ItemEnlargeImageView enlargeImageView = (ItemEnlargeImageView) pagerAdapter.views.get(position);

                    displayImage(localPath, enlargeImageView);

                    ChatRefresher.refresh();

                    // A refresh that finishes for another page leaves the counter alone.
                    if(position == getCurrentItem()) {
                        // 只有在显示当前图片时才去更新计数器。 这会保证当图片滑动时不去改变计数器的显示
                        updateCounter(position, messages.get(position));
                    }

                } catch (Exception e1) {
                    e1.printStackTrace();
                }
            }

            @Override
            public void onDownloadProgress(double rate) {

            }

            @Override
            public void onDownloadFailed(int errorCode, String errorMessage, boolean isResume) {
                MediaCenterNetManager.removeDownloadCallback(this);
                loadingDialog.dismiss();

                toast(R.string.download_org_image_fail);
            }
        });

        manager.downloadFile(cacheThumbName, chatMessage.deliveryId, localPath, MediaCenterHttpURLConnectionUtil.DOWNLOAD_TYPE.ORIGINAL);
    }


    /**
     * 加载原始图
     *
     */
    private void loadOriginalImage(int position, ChatPostMessage chatMessage) {
        // Downloads the original into the GIF path and on success reads it back and animates it;
        // an empty read shows a conversion-failure toast instead.
        String cacheThumbName = FileSaveUtil.getMediaId(chatMessage);
        String localPath = FileSaveUtil.getGifPath(mActivity, chatMessage);
        loadingDialog.show();


        MediaCenterNetManager manager = new MediaCenterNetManager(AtworkApplication.baseContext);
        MediaCenterNetManager.addDownloadCallback(new MediaCenterNetManager.DownloadCallback() {

            @Override
            public String getMsgId() {
                return chatMessage.deliveryId;
            }

            @Override
            public void onDownloadSuccess() {
                MediaCenterNetManager.removeDownloadCallback(this);
                loadingDialog.dismiss();

                byte[] gifBytes = FileByteReader.readBytes(localPath);
                if(ArrayUtil.isEmpty(gifBytes)) {
                    if(isAdded()) {
                        ToastUtil.showToast(getString(R.string.to_bitmap_fail));
                    }
                } else {

                    try {
                        ItemEnlargeImageView enlargeImageView = (ItemEnlargeImageView) pagerAdapter.views.get(position);
                        // The page may have gone or changed since the download started, so lookup
                        // and display errors are caught and logged.
                        showGif(enlargeImageView, gifBytes);
                        ChatRefresher.refresh();
                    } catch (Exception e1) {
                        e1.printStackTrace();
                    }
                }


            }

            @Override
            public void onDownloadProgress(double rate) {
            }

            @Override
            public void onDownloadFailed(int errorCode, String errorMessage, boolean isResume) {
                MediaCenterNetManager.removeDownloadCallback(this);
                loadingDialog.dismiss();

                if(isAdded()) {
                    ToastUtil.showToast(getString(R.string.download_org_image_fail));
                }
            }
        });
        manager.downloadFile(cacheThumbName, chatMessage.deliveryId, localPath, MediaCenterHttpURLConnectionUtil.DOWNLOAD_TYPE.ORIGINAL);
    }




    /**
     * 本地图片为gif时以动图展示
     */
    private boolean showLocalImage(String localPath, int position) {
        // Reports true for any local GIF, even when showing it failed, so the caller never falls
        // back to the static display for a GIF.
        if (!TextUtils.isEmpty(localPath) && ImageTypeUtil.isGif(localPath)) {
            byte[] gifByte = FileByteReader.readBytes(localPath);
            try {
                ItemEnlargeImageView enlargeImageView = (ItemEnlargeImageView) pagerAdapter.views.get(position);
                showGif(enlargeImageView, gifByte);
                ChatRefresher.refresh();
            } catch (Exception e1) {
                e1.printStackTrace();
            }

            return true;
        }

        return false;
    }

    private void downloadFullImage(int position, ImageChatMessage chatMessage) {
        // The deliveryId is both the key in downloadProgress and the id that the callback reports
        // through getMsgId.
        final String contentId = chatMessage.deliveryId;
        final String fullMediaId = chatMessage.fullImgMediaId;

        showFullDownloadProgress();//开始下载 显示进度
        // The entry is added before the request starts, so a tap on the panel, or returning to
        // this page, finds the download running and shows the cancel state.
        downloadProgress.put(contentId, 0);

        MediaCenterNetManager manager = new MediaCenterNetManager(AtworkApplication.baseContext);
        String localPath = FileSaveUtil.getFullImagePath(mActivity, contentId);

        MediaCenterNetManager.addDownloadCallback(new MediaCenterNetManager.DownloadCallback() {
            @Override
            public String getMsgId() {
                return contentId;
            }

            @Override
            public void onDownloadSuccess() {
                MediaCenterNetManager.removeDownloadCallback(this);
                downloadProgress.remove(contentId);

                showFullImage(localPath, position);
                // fullImgPath is set before updateCounter runs, so the counter check already sees
                // the downloaded full image.
                chatMessage.fullImgPath = localPath;

                // 只有在显示当前图片时才去更新计数器。 这会保证当图片滑动时不去改变计数器的显示
                if(getCurrentItem() == position) {
                    updateCounter(position, chatMessage);
                }

                // Bing replies are saved through BingMessageService; every other image is saved
                // through the chat message store.
                if(chatMessage.isBingReplyType()) {
                    BingMessageService.getInstance().saveMessage(AtworkApplication.baseContext, chatMessage);
                } else {
                    ChatMessageService.getInstance().saveMessages(Collections.singletonList(chatMessage));
                }
            }

            @Override
            public void onDownloadProgress(double rate) {
                // The rate is truncated to a whole percent, so 42.7 becomes 42. It is stored even
                // while another page is shown, so that paging back restores it, while the text
                // only changes for the current page.
                int progress = (int)rate;
                downloadProgress.put(contentId,progress);
                if(getCurrentItem() == position) {
                    fullProgressText.setText(progress + "%");
                }
            }

            @Override
            public void onDownloadFailed(int errorCode, String errorMessage, boolean isResume) {
                MediaCenterNetManager.removeDownloadCallback(this);
                downloadProgress.remove(contentId);

                // The panel returns to the offer state only if this page is still current; the
                // stored progress entry is already gone.
                if(getCurrentItem() == position) {
                    updateCounter(position, chatMessage);
                }

                // A failure with error code -99 resets the panel but shows no toast.
                if(-99 != errorCode && isAdded()) {
                    ToastUtil.showToast(getString(R.string.download_org_image_fail));
                }

            }
        });

        manager.downloadFile(fullMediaId, contentId, localPath, MediaCenterHttpURLConnectionUtil.DOWNLOAD_TYPE.FILE);
    }

    /**
     * 展示原图
     */
    private void showFullImage(String imagePath, int pos) {
        // Does nothing when the page at pos has no view, for example after it was destroyed during
        // the download.
        ItemEnlargeImageView enlargeImageView = (ItemEnlargeImageView) pagerAdapter.views.get(pos);

        if(enlargeImageView == null) {
            return;
        }

        displayImage(imagePath, enlargeImageView);
    }

    /***
     * 显示图片
     * @param imagePath 图片的本地路径
     * @param imageView 显示的ImageView
     */
    private void displayImage(String imagePath, ItemEnlargeImageView imageView) {

        DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder();
        builder.cacheOnDisk(true);
        builder.cacheInMemory(true);
        builder.considerExifParams(true);
        // RGB_565 uses 2 bytes per pixel instead of the 4 of ARGB_8888, halving bitmap memory at
        // the cost of transparency.
        builder.bitmapConfig(Bitmap.Config.RGB_565);

        File file = new File(imagePath);

        // Files larger than AppConfig.largeImageSize bytes use NONE_SAFE, which lets the loader
        // scale an image down only if it exceeds the maximum texture size; smaller files are shown
        // unscaled. A missing file has length 0 and takes the NONE branch.
        if(AppConfig.largeImageSize < file.length()) {
            builder.imageScaleType(ImageScaleType.NONE_SAFE);
        } else {
            builder.imageScaleType(ImageScaleType.NONE);
        }
        ImageLoaderUtil.displayImage(imagePath, imageView, builder.build());
    }
}

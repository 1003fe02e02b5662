/*
 * Composes a bing: the user picks receivers, writes text or records a voice clip, and adds up to
 * five hyperlinks and up to five attachments before sending. Attachments from the camera, image
 * picker, file picker or dropbox come back through onActivityResult under request codes 1 to 6 and
 * are appended to bingItems, which BingAdapter renders. Uploads and hyperlink additions report
 * back through static methods that send local broadcasts, and the receiver registered in onCreate
 * turns those into list refreshes. Sending is blocked while any attachment is still uploading, and
 * a successful post opens the bing list and closes this screen.
 */
package com.selnotro.atwork.modules.bing.fragment;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selnotro.atwork.AtworkApplication;
import com.selnotro.atwork.R;
import com.selnotro.atwork.api.sdk.ApiCallback;
import com.selnotro.atwork.api.sdk.bing.requestJson.BingBodyRequest;
import com.selnotro.atwork.api.sdk.bing.requestJson.PostBingRequest;
import com.selnotro.atwork.api.sdk.net.model.UploadRequestBuilder;
import com.selnotro.atwork.api.sdk.upload.MediaCenterNetManager;
import com.selnotro.atwork.component.LoadingDialog;
import com.selnotro.atwork.component.alertdialog.AtworkAlertDialog;
import com.selnotro.atwork.cordova.plugin.model.ChooseFilesRequest;
import com.selnotro.atwork.cordova.plugin.model.ChooseImagesRequest;
import com.selnotro.atwork.infrastructure.permission.CacheStore;
import com.selnotro.atwork.infrastructure.permission.PermissionCallback;
import com.selnotro.atwork.infrastructure.model.Dropbox;
import com.selnotro.atwork.infrastructure.model.ShowListItem;
import com.selnotro.atwork.infrastructure.model.SourceType;
import com.selnotro.atwork.infrastructure.model.bing.BingSourceInfo;
import com.selnotro.atwork.infrastructure.model.file.FileData;
import com.selnotro.atwork.infrastructure.model.file.FileStatusInfo;
import com.selnotro.atwork.infrastructure.model.file.ImageItem;
import com.selnotro.atwork.infrastructure.model.file.MediaItem;
import com.selnotro.atwork.infrastructure.model.user.User;
import com.selnotro.atwork.infrastructure.newmessage.messageEnum.BodyType;
import com.selnotro.atwork.infrastructure.newmessage.post.ChatPostMessage;
import com.selnotro.atwork.infrastructure.newmessage.post.bing.BingAttachment;
import com.selnotro.atwork.infrastructure.newmessage.post.bing.BingHyperlink;
import com.selnotro.atwork.infrastructure.newmessage.post.bing.BingItem;
import com.selnotro.atwork.infrastructure.newmessage.post.chat.ArticleItem;
import com.selnotro.atwork.infrastructure.newmessage.post.chat.FileStatus;
import com.selnotro.atwork.infrastructure.newmessage.post.chat.FileTransferChatMessage;
import com.selnotro.atwork.infrastructure.newmessage.post.chat.ImageChatMessage;
import com.selnotro.atwork.infrastructure.newmessage.post.chat.VoiceChatMessage;
import com.selnotro.atwork.infrastructure.shared.LoginUserInfo;
import com.selnotro.atwork.infrastructure.support.AppConfig;
import com.selnotro.atwork.infrastructure.utils.CollectionUtils;
import com.selnotro.atwork.infrastructure.utils.ClickUtils;
import com.selnotro.atwork.infrastructure.utils.FileUtils;
import com.selnotro.atwork.infrastructure.utils.ModelUtil;
import com.selnotro.atwork.infrastructure.utils.StringUtils;
import com.selnotro.atwork.infrastructure.utils.file.FileOpener;
import com.selnotro.atwork.manager.FloatWindowManager;
import com.selnotro.atwork.modules.app.activity.WebViewActivity;
import com.selnotro.atwork.modules.app.model.WebViewControlAction;
import com.selnotro.atwork.modules.bing.activity.BingListActivity;
import com.selnotro.atwork.modules.bing.adapter.BingAdapter;
import com.selnotro.atwork.modules.bing.listener.BingItemListener;
import com.selnotro.atwork.modules.bing.component.BingNewVoiceRecordView;
import com.selnotro.atwork.modules.bing.component.BingUrlTranslateDialog;
import com.selnotro.atwork.modules.chat.article.AudioPlayer;
import com.selnotro.atwork.modules.chat.listener.VoicePlayCallback;
import com.selnotro.atwork.modules.chat.component.ChatPopupDialog;
import com.selnotro.atwork.modules.dropbox.activity.DropboxBaseActivity;
import com.selnotro.atwork.modules.dropbox.activity.SaveToDropboxActivity;
import com.selnotro.atwork.modules.file.activity.FileSelectActivity;
import com.selnotro.atwork.modules.group.activity.DiscussionMemberSelectActivity;
import com.selnotro.atwork.modules.group.activity.UserSelectActivity;
import com.selnotro.atwork.modules.group.module.DiscussionMemberSelectControlAction;
import com.selnotro.atwork.modules.group.module.UserSelectControlAction;
import com.selnotro.atwork.modules.image.activity.ImageSwitchInChatActivity;
import com.selnotro.atwork.modules.image.activity.MediaPreviewActivity;
import com.selnotro.atwork.modules.image.activity.MediaSelectActivity;
import com.selnotro.atwork.modules.voip.util.VoipUtils;
import com.selnotro.atwork.modules.voip.history.VoipHistoryFragment;
import com.selnotro.atwork.support.BaseFragment;
import com.selnotro.atwork.utils.ErrorHandleUtil;
import com.selnotro.atwork.utils.FileOpenUtils;
import com.selnotro.atwork.utils.KeyboardUtils;
import com.selnotro.atwork.utils.ToastUtil;
import com.velbevan.threadpool.ThreadPoolHolder;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.Executors;

/**
 * All compose state lives in instance fields, while the static members reach a live instance only
 * through local broadcasts, so code without a reference to the fragment can still trigger
 * refreshes.
 */
public class BingComposeFragment extends BaseFragment {


    private static final String TAG = VoipHistoryFragment.class.getSimpleName();

    /**
     * MIME filter set on the image picker intent in openImagePicker.
     */
    private final String IMAGE_TYPE = "image/*";

    /**
     * Filled in initData from the DATA_BING_SOURCE_INFO argument. The receiver click, sendBing and
     * the file click dereference it directly, so callers must pass that argument.
     */
    private BingSourceInfo sourceInfo = null;

    private BingNewVoiceRecordView voiceRecordView;
    private TextView receiverLabel;
    private RelativeLayout receiverLayout;
    private ImageView linkImageView;
    private ImageView attachmentImageView;
    private RecyclerView mediaRecyclerView;

    /**
     * Chosen receivers, seeded from arguments and replaced wholesale after each selector result;
     * its size drives the receiver label, and an empty list blocks sending.
     */
    private List<ShowListItem> selectedUsers = new ArrayList<>();
    /**
     * Hyperlinks and attachments in display order. The adapter is built on this list, so each add
     * is followed by refreshList to appear on screen.
     */
    private List<BingItem> bingItems = new ArrayList<>();

    private ImageView titleBarBackView;
    private TextView mTvTitle;
    private TextView sendTextView;

    private NestedScrollView contentScrollView;
    private TextView textInputModeView;
    private TextView audioInputModeView;
    private EditText inputEditText;

    /**
     * True for text input, false for voice; decides what canSend checks and whether sendBing posts
     * BING_TEXT or BING_VOICE.
     */
    private boolean textMode = true;

    /**
     * Created anew by each startRecording and null until the first recording, which is why
     * stopRecordingIfNeeded checks it.
     */
    private AudioPlayer voiceRecorder;

    /**
     * Path of the finished clip; null or empty means no clip, and canSend then reports nothing to
     * send in voice mode.
     */
    private String audioPath;
    /**
     * Clip length from the recorder, sent as the body duration and reset to 0 when the clip is
     * deleted.
     */
    private int audioDuration = 0;

    /**
     * Path returned by takePhoto; used both to preview the shot and as the fallback when the
     * preview result carries no path.
     */
    private String cameraImagePath;

    private BingAdapter bingAdapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered here rather than with the views, so upload and hyperlink broadcasts are heard
        // from creation until onDestroy.
        registerBroadcast();
        // Empties the static selection shared with UserSelectActivity so picks left from an
        // earlier screen do not show up here.
        UserSelectActivity.SelectedContactList.clear();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_new_bing, container, false);
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Listeners go first and dereference view fields that findViews must already have set;
        // initData then builds the adapter and selection before initView reads selectedUsers for
        // the receiver label.
        registerListener();
        initData();
        initView();
    }

    @Override
    public void onStop() {
        super.onStop();
        // Stops any clip playback when the screen leaves the foreground.
        AudioPlayer.stopPlaying();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        unregisterBroadcast();
        // Empties the shared static selection again so it does not outlive this screen.
        UserSelectActivity.SelectedContactList.clear();

        // The recording is cancelled on the main thread, after the receiver is unregistered and
        // the shared contact list is cleared.
        stopRecordingIfNeeded();
    }

    /**
     * Runs from onDestroy on the main thread. It only cancels when the record view still reports
     * RECORDING and a recorder was created, so a fragment that never recorded does nothing here.
     */
    private void stopRecordingIfNeeded() {
        if (BingNewVoiceRecordView.Status.RECORDING == voiceRecordView.getStatus()) {
            if (null != voiceRecorder) {
                voiceRecorder.cancelRecording();
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Cancelled screens return here, so a dismissed camera never reaches the preview step and
        // a cancelled picker adds nothing.
        if (Activity.RESULT_OK != resultCode) {
            return;
        }

        // Request codes: 1 receiver selection, 2 raw camera capture, 3 camera preview, 4 image
        // picker, 5 file picker, 6 dropbox. The camera takes two hops: result 2 opens the preview,
        // whose result comes back as 3.
        if (1 == requestCode) {
            handleUserSelectResult();
        } else if (2 == requestCode) {
            openCameraPreview();

        } else if (3 == requestCode) {
            handleCameraResult(data);

        } else if (4 == requestCode) {
            handleImageResult(data);

        } else if (5 == requestCode) {
            handleFileResult(data);

        } else if (requestCode == 6) {
            handleDropboxResult(data);
        }
    }

    /**
     * Dropbox files already have a media id, so they are added as SENDED with zero progress and no
     * upload starts. Each entry is cast to FileTransferChatMessage, so the extra must hold only
     * that message type.
     */
    private void handleDropboxResult(Intent data) {
        if (null == data) {
            return;
        }

        List<ChatPostMessage> sendMessages = (ArrayList) data.getSerializableExtra("KEY_INTENT_SELECT_DROPBOX_SEND");

        if (CollectionUtils.isEmpty(sendMessages)) {
            return;
        }

        for (ChatPostMessage msg : sendMessages) {
            FileTransferChatMessage chatMessage = (FileTransferChatMessage) msg;
            BingAttachment bingAttachment = new BingAttachment();
            bingAttachment.mStatus = FileStatus.SENDED;
            bingAttachment.mProgress = 0;


            bingAttachment.mName = chatMessage.name;
            bingAttachment.mFileSize = chatMessage.size;
            // The file type is derived from the file name alone.
            bingAttachment.mFileType = FileData.getFileType(bingAttachment.mName).toString();

            bingAttachment.mMediaId = chatMessage.mediaId;

            bingItems.add(bingAttachment);
            // The adapter is notified once per added file, so three files trigger three refreshes.
            refreshList();
        }

        // Clears the dropbox screen's static selection once its files have been copied into
        // bingItems.
        DropboxBaseActivity.selectedDropboxes.clear();
    }

    /**
     * Files with a media id are attached as SENDED without upload; the rest go through
     * addFileAttachment, which uploads them. Two files, one with media id m1 and one without, give
     * one ready attachment and one upload.
     */
    private void handleFileResult(Intent data) {
        List<FileData> locationFiles = (ArrayList<FileData>) data.getSerializableExtra("GET_FILE_LIST_FLAG");
        for (FileData file : locationFiles) {

            if (!StringUtils.isEmpty(file.mediaId)) {

                BingAttachment bingAttachment = BingAttachment.fromFileData(file);
                bingAttachment.mMediaId = file.mediaId;
                bingAttachment.mStatus = FileStatus.SENDED;

                bingItems.add(bingAttachment);
                refreshList();

            } else {
                BingComposeFragment.this.addFileAttachment(file);
            }
        }
    }

    private void handleImageResult(Intent data) {
        // Null entries and paths whose file does not exist are skipped; each remaining path is
        // passed through getReadablePath before it is attached and uploaded.
        List<MediaItem> list = (List<MediaItem>) data.getSerializableExtra("GET_IMAGE_LIST_FLAG");

        if (CollectionUtils.isEmpty(list)) {
            return;
        }

        for (MediaItem item : list) {
            if (item != null && !!FileUtils.exists(item.filePath)) {

                String filePath = item.filePath;
                filePath = FileOpener.getInstance().getReadablePath(filePath, false);

                addImageAttachment(filePath);
            }
        }
    }

    private void handleCameraResult(Intent data) {
        // Prefers the path reported by the preview screen and falls back to the one saved when the
        // camera was launched; if that file is missing, the flow ends with nothing added.
        String imgPath = data.getStringExtra("data_img_path");
        if (StringUtils.isEmpty(imgPath)) {
            imgPath = cameraImagePath;
        }

        if (!FileUtils.exists(imgPath)) {
            return;
        }

        addImageAttachment(imgPath);
    }

    /**
     * Wraps the captured photo in a one-item list for MediaPreviewActivity in camera mode; its
     * result returns under code 3.
     */
    private void openCameraPreview() {

        List<MediaItem> items = new ArrayList<MediaItem>();
        ImageItem imageItem = new ImageItem();
        imageItem.filePath = cameraImagePath;
        items.add(imageItem);

        Intent intent = MediaPreviewActivity.newIntent(getActivity(), MediaPreviewActivity.FromAction.CAMERA);
        intent.putExtra("image_select_list", (Serializable) items);
        startActivityForResult(intent, 3);
    }

    /**
     * Replaces rather than merges the selection with what the selector left in the shared static
     * list. The elements are copied before that list is emptied, so the copy survives the clear.
     */
    private void handleUserSelectResult() {
        List<ShowListItem> letters = UserSelectActivity.SelectedContactList.getContactList();
        selectedUsers.clear();
        selectedUsers.addAll(letters);

        refreshReceiverLabel();
        UserSelectActivity.SelectedContactList.getContactList().clear();
    }

    /**
     * 添加文件
     */
    private void addFileAttachment(FileData exactFileData) {
        BingAttachment attachment = BingAttachment.fromFileData(exactFileData);
        bingItems.add(attachment);
        refreshList();

        // The upload starts after the item is already in bingItems, so broadcasts from its
        // listener redraw a list that holds it, and the listener updates this same object in
        // place.
        uploadAttachment(attachment);
    }

    /**
     * 添加图片
     *
     * @param imgPath 图片路径
     */
    private void addImageAttachment(String imgPath) {
        // fromImagePath builds the attachment from the local path, which uploadAttachment then
        // sends as mPath.
        BingAttachment attachment = BingAttachment.fromImagePath(imgPath);
        bingItems.add(attachment);
        refreshList();

        uploadAttachment(attachment);
    }

    /**
     * Each upload gets a new random message id, resends included, and the attachment stores it so
     * the listener can be matched to its item. Images and files alike go through the common-file
     * upload type.
     */
    private void uploadAttachment(BingAttachment attachment) {
        String msgId = UUID.randomUUID().toString();
        attachment.mMsgId = msgId;

        UploadRequestBuilder requestBuilder = UploadRequestBuilder.newBuilder()
                .setUploadType(MediaCenterNetManager.COMMON_FILE_TYPE)
                .setMsgId(msgId)
                .setFilePath(attachment.mPath);

        MediaCenterNetManager.upload(getActivity(), requestBuilder);
        observeUpload(attachment, msgId);
    }

    /**
     * Static, so the listener holds only the attachment and not the fragment; it edits the
     * attachment in place and asks any live compose screen to redraw through broadcastRefresh. If
     * a common-file listener for this id already exists, nothing is added, so one id never gets
     * two listeners.
     */
    private static void observeUpload(BingAttachment bingAttachment, String msgId) {
        MediaCenterNetManager.UploadListener allUploadItemListener = MediaCenterNetManager.getUploadListener(msgId, MediaCenterNetManager.UploadType.COMMON_FILE);
        if (null != allUploadItemListener) {
            return;
        }

        MediaCenterNetManager.addUploadListener(new MediaCenterNetManager.UploadListener() {
            @Override
            public String getMsgId() {
                return msgId;
            }

            @Override
            public MediaCenterNetManager.UploadType getUploadType() {
                return MediaCenterNetManager.UploadType.COMMON_FILE;
            }

            @Override
            public void onUploadSuccess(String mediaId) {
                // The listener removes itself first, so no later event for this id reaches it.
                MediaCenterNetManager.removeUploadListener(this);

                bingAttachment.mMediaId = mediaId;
                bingAttachment.mStatus = FileStatus.SENDED;
                broadcastRefresh();
            }

            @Override
            public void onUploadProgress(double precent) {
                // Progress is truncated to an int, so 42.7 becomes 42; the open file dialog is
                // refreshed as well as the list.
                bingAttachment.mProgress = (int) precent;
                broadcastRefresh();
                BingFileDialogFragment.refreshProgress();
            }

            @Override
            public void onUploadFailed(int errorCode, String errorMsg, boolean responseError) {
                MediaCenterNetManager.removeUploadListener(this);

                // Error code -99 skips the toast and the cancel call; any other code shows the
                // upload error and cancels the upload by its id. In both cases the item ends as
                // SEND_FAIL.
                if (-99 != errorCode) {
                    ToastUtil.showToast(R.string.upload_file_error);
                    MediaCenterNetManager.cancelUpload(getMsgId());
                }

                bingAttachment.mStatus = FileStatus.SEND_FAIL;
                broadcastRefresh();
            }

        });
    }

    /**
     * Broadcast actions: REFRESH_DATA appends the hyperlinks carried under DATA_BING_HYPERLINKS,
     * while REFRESH_LIGHTLY only redraws after attachment fields changed in place.
     */
    private static final String ACTION_REFRESH_DATA = "ACTION_REFRESH_DATA";
    private static final String ACTION_REFRESH_LIGHTLY = "ACTION_REFRESH_LIGHTLY";
    private static final String DATA_BING_HYPERLINKS = "DATA_BING_HYPERLINKS";

    private void refreshList() {
        bingAdapter.notifyDataSetChanged();
    }

    private void registerBroadcast() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(ACTION_REFRESH_DATA);
        intentFilter.addAction(ACTION_REFRESH_LIGHTLY);
        // Registered through LocalBroadcastManager on the application context, so only in-process
        // senders such as the static broadcast methods reach it.
        LocalBroadcastManager.getInstance(AtworkApplication.baseContext).registerReceiver(refreshReceiver, intentFilter);
    }

    private void unregisterBroadcast() {
        LocalBroadcastManager.getInstance(AtworkApplication.baseContext).unregisterReceiver(refreshReceiver);
    }

    private BroadcastReceiver refreshReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            if (ACTION_REFRESH_DATA.equals(action)) {
                ArrayList<BingHyperlink> hyperlinks = intent.getParcelableArrayListExtra(DATA_BING_HYPERLINKS);
                // Hyperlinks are appended after any existing items, in the order they were sent.
                bingItems.addAll(hyperlinks);

                refreshList();

            } else if (ACTION_REFRESH_LIGHTLY.equals(action)) {
                refreshList();
            }

        }
    };

    /**
     * Binds every view field that registerListener, initData and initView later dereference.
     */
    @Override
    protected void findViews(View rootView) {
        // NestedScrollView(wrap)
        contentScrollView = rootView.findViewById(R.id.nsw_wrap);


        // Title
        titleBarBackView = rootView.findViewById(R.id.title_bar_common_back);
        mTvTitle = rootView.findViewById(R.id.title_bar_common_title);
        sendTextView = rootView.findViewById(R.id.title_bar_common_right_text);


        // Input mode
        textInputModeView = rootView.findViewById(R.id.tv_text_input_mode);
        audioInputModeView = rootView.findViewById(R.id.tv_audio_input_mode);
        inputEditText = rootView.findViewById(R.id.et_input);
        voiceRecordView = (BingNewVoiceRecordView) rootView.findViewById(R.id.v_audio_record);


        // 接受者 Layout
        receiverLabel = rootView.findViewById(R.id.tv_receiver_label);
        receiverLayout = rootView.findViewById(R.id.rl_receiver);
        linkImageView = rootView.findViewById(R.id.iv_link);
        attachmentImageView = rootView.findViewById(R.id.iv_attachment);


        mediaRecyclerView = rootView.findViewById(R.id.rv_media);
    }

    @SuppressLint("StaticFieldLeak")
    private void registerListener() {
        voiceRecordView.setOnClickListener(BingComposeFragment::g);

        contentScrollView.setOnTouchListener(this::hideKeyboardOnTouch);
        sendTextView.setOnClickListener(this::onSendClick);


        titleBarBackView.setOnClickListener(v -> onBackPressed());


        // Switching to text mode also focuses the input and opens the keyboard.
        textInputModeView.setOnClickListener(v -> {
            textMode = true;
            updateInputMode();
            showKeyboard();
        });
        audioInputModeView.setOnClickListener(this::onAudioModeClick);


        // Discussions pick from that discussion's members in select mode 3; other sources use the
        // general user selector with the current user hidden. Both start from the current
        // selection and return under request code 1.
        receiverLayout.setOnClickListener(v -> {
            if (SourceType.DISCUSSION == sourceInfo.mSourceType) {
                DiscussionMemberSelectControlAction controlAction = new DiscussionMemberSelectControlAction();
                controlAction.setSelectedContacts(selectedUsers);
                controlAction.setMultiSelect(true);
                controlAction.setDiscussionId(sourceInfo.mId);
                controlAction.setSelectMode(3);
                startActivityForResult(DiscussionMemberSelectActivity.createIntent(getActivity(), controlAction), 1);

            } else {
                UserSelectControlAction userSelectControlAction = new UserSelectControlAction();
                userSelectControlAction.setSelectedContacts(selectedUsers);
                userSelectControlAction.setSingleSelect(false);
                userSelectControlAction.setSuggestiveHideMe(true);
                userSelectControlAction.setMultiSelect(true);
                startActivityForResult(UserSelectActivity.createIntent(mActivity, userSelectControlAction), 1);
            }
        });
        linkImageView.setOnClickListener(this::onLinkClick);


        attachmentImageView.setOnClickListener(this::onAttachmentClick);


        voiceRecordView.setMainClickListener(this::onVoiceClick);
        voiceRecordView.setDeleteClickListener(this::onVoiceDeleteClick);


        // Each text change recomputes the send button color, since canSend depends on the text.
        inputEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                updateSendButtonColor();
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        inputEditText.setOnTouchListener(this::onInputTouch);
    }

    /**
     * Returns false so the scroll view still handles the touch after the keyboard is hidden.
     */
    private boolean hideKeyboardOnTouch(View v, MotionEvent event) {
        hideKeyboard();
        return false;
    }

    /**
     * Checks run in order: any SENDING attachment blocks with a warning, missing content does
     * nothing at all, and an empty receiver list shows a toast. Only when all pass is the bing
     * posted.
     */
    private void onSendClick(View v) {
        if (hasUploadingAttachment()) {
            toast(R.string.bing_attach_uploading_warning);
            return;
        }

        if (canSend()) {
            if (CollectionUtils.isEmpty(selectedUsers)) {
                toast("成员不能为空");
                return;
            }

            sendBing();
        }
    }

    /**
     * Entering voice mode hides the keyboard and scrolls the content back to the top.
     */
    private void onAudioModeClick(View v) {
        textMode = false;
        updateInputMode();
        hideKeyboard();

        contentScrollView.scrollTo(0, 0);
    }

    private void onLinkClick(View v) {
        // At most five hyperlinks: with five already present the link dialog never opens.
        if (5 <= countHyperlinks()) {
            ToastUtil.showToast(R.string.bing_link_max_tip);
            return;
        }

        BingUrlTranslateDialog bingUrlTranslateDialog = new BingUrlTranslateDialog();
        bingUrlTranslateDialog.show(getChildFragmentManager(), "LinkTranslatePop");
    }

    private void onAttachmentClick(View v) {
        // At most five attachments: with five present the menu is not shown.
        if (5 <= countAttachments()) {
            ToastUtil.showToast(R.string.bing_attachment_max_tip);
            return;
        }

        showAttachmentMenu();
    }

    /**
     * Drives the recorder from the view's status: STILL asks for RECORD_AUDIO and then starts
     * recording, RECORDING finishes it, DONE plays the clip, PLAYING stops it. A click within 1000
     * ms of the previous one, or during a VoIP call, is ignored.
     */
    private void onVoiceClick(View view) {
        if (ClickUtils.isFastClick(1000)) {
            return;
        }

        if (VoipUtils.isHandlingVoipCall()) {
            ToastUtil.showToast(R.string.alert_is_handling_voip_meeting_click_voip);
            return;
        }

        if (BingNewVoiceRecordView.Status.STILL == voiceRecordView.getStatus()) {
            CacheStore.getInstance().requestPermissions(this, new String[]{Manifest.permission.RECORD_AUDIO}, new PermissionCallback() {
                @Override
                public void onGranted() {
                    startRecording();
                }

                @Override
                public void onDenied(String requestPermission) {
                    KeyboardUtils.showPermissionDenied(getContext(), requestPermission);
                }
            });

        } else if (BingNewVoiceRecordView.Status.RECORDING == voiceRecordView.getStatus()) {
            // Finishing ends in onRecordFinished or onTooShort in the callbacks set by
            // startRecording.
            voiceRecorder.finishRecording();

        } else if (BingNewVoiceRecordView.Status.DONE == voiceRecordView.getStatus()) {
            voiceRecordView.play();
            AudioPlayer.playAudioPath(getActivity(), audioPath, new VoicePlayCallback() {
                @Override
                public void onPlayEnd() {
                    // The reset is posted to the view before it runs, and it only stops the view
                    // if a clip still exists, since deleting may have cleared the path in the
                    // meantime.
                    voiceRecordView.post(this::resetAfterPlay);
                }

                private void resetAfterPlay() {
                    if (!StringUtils.isEmpty(audioPath)) {
                        voiceRecordView.onStopClick();
                    }
                }

                @Override
                public void onPlayStart() {

                }
            });

        } else if (BingNewVoiceRecordView.Status.PLAYING == voiceRecordView.getStatus()) {
            voiceRecordView.onStopClick();
            com.selnotro.atwork.modules.chat.article.AudioPlayer.stopPlaying();
        }
    }

    private void onVoiceDeleteClick(View view) {
        // The old path is captured before it is cleared, so the file can still be deleted on the
        // background executor after the UI has reset.
        final String oldFile = audioPath;
        audioPath = "";
        audioDuration = 0;
        voiceRecordView.reset();
        AudioPlayer.stopPlaying();
        updateSendButtonColor();
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {

                FileUtils.delete(oldFile);
                return null;
            }
        }.executeOnExecutor(ThreadPoolHolder.getExecutor());
    }

    /**
     * While a finger is on the input, the scroll view is told not to intercept, so the text field
     * can scroll its own content; on ACTION_UP interception is allowed again. ACTION_MASK strips
     * the pointer index bits so multi-touch actions compare correctly, and returning false keeps
     * normal editing.
     */
    private boolean onInputTouch(View v, MotionEvent event) {
        contentScrollView.requestDisallowInterceptTouchEvent(true);

        if ((event.getAction() & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_UP) {
            contentScrollView.requestDisallowInterceptTouchEvent(false);
        }
        return false;
    }

    private void startRecording() {
        // Each recording gets its own AudioPlayer; the callbacks switch to the UI thread with
        // runOnUiThread before touching views.
        voiceRecorder = new AudioPlayer();
        voiceRecorder.setListener(new AudioPlayer.RecordCallback() {
            @Override
            public void onRecordFinished(String audioPath, int audioLength) {
                getActivity().runOnUiThread(() -> updateAudioState(audioLength, audioPath));
            }

            private void updateAudioState(int audioLength, String audioPath) {
                audioDuration = audioLength;
                // The reported path is converted by VoiceChatMessage.getAudioPath before it is
                // stored, and this stored path is what sendBing posts.
                BingComposeFragment.this.audioPath = VoiceChatMessage.getAudioPath(AtworkApplication.baseContext, audioPath);
                voiceRecordView.showDone(audioLength);

                updateSendButtonColor();
            }

            @Override
            public void onTooShort() {
                getActivity().runOnUiThread(() -> showRecordTooShort());
            }

            private void showRecordTooShort() {
                voiceRecordView.showIdleState();
                ToastUtil.showToast(R.string.recored_too_short);
            }

            @Override
            public void onSilentRecord() {
                // Sampling is cancelled right away on the callback's thread; cancelling the
                // recording and showing the dialog follow on the UI thread.
                voiceRecorder.cancelSampling();
                getActivity().runOnUiThread(() -> showRecordFailed());
            }

            private void showRecordFailed() {
                String appName = getString(R.string.app_name);
                voiceRecorder.cancelRecording();
                voiceRecordView.showIdleStateAfterStop();
                new AtworkAlertDialog(getActivity(), AtworkAlertDialog.Type.SIMPLE)
                        .setContent(getString(R.string.tip_record_fail_no_auth, appName))
                        .hideCancelButton()
                        .setPositiveText(R.string.i_known)
                        .show();
            }

            @Override
            public void timeout() {

            }
        });
        // The recorder starts before the view switches into its recording state.
        voiceRecorder.startRecording();
        voiceRecordView.startRecording();
    }

    /**
     * Builds the request from current state: participants by id, hyperlinks and attachments
     * serialized from bingItems, and the creator from the login info.
     */
    private void sendBing() {
        final PostBingRequest builder = PostBingRequest.newInstance()
                .setCreatorId(LoginUserInfo.getInstance().getLoginUserId(getActivity()))
                .setCreatorDomainId(AppConfig.DOMAIN_ID)
                .setCreatorType("USER")
                .setParticipants(ModelUtil.toIdList(selectedUsers))
                .setHyperlinks(FloatWindowManager.getInstance().getHyperlinkJsonList(bingItems))
                .setAttachments(FloatWindowManager.getInstance().getAttachmentJsonList(bingItems))
                .setTextMode(textMode);

        final BingBodyRequest bodyBuilder = BingBodyRequest.newInstance()
                .setSenderName(LoginUserInfo.getInstance().getLoginUserShowName(getActivity()))
                .setSenderAvatar(LoginUserInfo.getInstance().getLoginUserAvatar(getActivity()));


        // Text mode sends the input's text as BING_TEXT; voice mode sends the clip path and
        // duration as BING_VOICE.
        if (textMode) {
            bodyBuilder.setContent(inputEditText.getText().toString());
            builder.setBingType("BING_TEXT");

        } else {
            bodyBuilder.setDuration(audioDuration);
            bodyBuilder.setAudioPath(audioPath);
            builder.setBingType("BING_VOICE");
        }

        builder.setBody(bodyBuilder);


        // Discussion sources also carry their id and domain; every other source is typed USER with
        // no id.
        if (SourceType.DISCUSSION == sourceInfo.mSourceType) {
            builder.setSourceType("DISCUSSION")
                    .setSourceId(sourceInfo.mId)
                    .setSourceDomainId(sourceInfo.mDomainId);
        } else {
            builder.setSourceType("USER");
        }


        hideKeyboard();

        // A loading dialog covers the post and is dismissed on failure or on success while
        // attached.
        final LoadingDialog dialog = new LoadingDialog(getActivity());
        dialog.show();

        FloatWindowManager.getInstance().postBing(getActivity(), builder, new ApiCallback() {
            @Override
            public void onSuccess() {
                // The success toast shows even when the fragment is already detached; the rest of
                // the success path only runs while attached.
                ToastUtil.showToast(getStrings(R.string.send_success));
                if (!isAdded()) {
                    return;
                }

                dialog.dismiss();

                FloatWindowManager.getInstance().countUnconfirmedBings(this::showBingList);
            }

            private void showBingList(Integer incompleted) {
                // The list opens with true when any bing is still unconfirmed, so a count of 2
                // gives true and 0 gives false; this screen then finishes.
                Intent intent = BingListActivity.newIntent(getActivity(), incompleted > 0);
                startActivity(intent);

                finish();
            }

            @Override
            public void onFailure(int errorCode, String errorMsg) {
                ErrorHandleUtil.handleError(ErrorHandleUtil.Module.BingPost, errorCode, errorMsg);
                dialog.dismiss();
            }
        });
    }

    /**
     * Sets the title and send label, applies the current input mode and fills the receiver label
     * from the selection initData prepared.
     */
    private void initView() {
        mTvTitle.setText(R.string.new_bing);
        sendTextView.setText(R.string.button_send);
        updateSendButtonColor();
        sendTextView.setVisibility(View.VISIBLE);
        updateInputMode();

        refreshReceiverLabel();
    }

    private void refreshReceiverLabel() {
        receiverLabel.setText(buildReceiverTitle());
    }

    /**
     * Reads the source and any preselected members from the arguments and removes the current user
     * from them; without arguments, the source stays null and the selection empty.
     */
    private void initData() {
        Bundle bundle = getArguments();
        if (null != bundle) {
            sourceInfo = (BingSourceInfo) bundle.getParcelable("DATA_BING_SOURCE_INFO");

            List list = bundle.getParcelableArrayList("DATA_BING_SELECT_MEMBERS");
            if (!CollectionUtils.isEmpty(list)) {
                selectedUsers.addAll(list);
            }

            removeSelfFromSelection();
        }


        LinearLayoutManager layout = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false) {

            @Override
            public boolean canScrollVertically() {
                return false;//不可滑动
            }
        };
        // The adapter is built on bingItems itself, which every add and refresh in this fragment
        // relies on.
        bingAdapter = new BingAdapter(getActivity(), bingItems);

        // Clicks route by item kind: a hyperlink opens a web view built from its url, cover, title
        // and summary, an image opens the in-chat image viewer, and a file opens the file dialog.
        bingAdapter.setBingItemListener(new BingItemListener() {
            @Override
            public void onHyperlinkClick(BingHyperlink bingHyperlink) {
                // 进入 Web view
                final ArticleItem item = new ArticleItem();
                item.url = bingHyperlink.mUrl;
                item.mCoverUrl = bingHyperlink.mCoverUrl;
                item.title = bingHyperlink.mTitle;
                item.summary = bingHyperlink.mSummary;

                WebViewControlAction webViewControlAction = WebViewControlAction.newAction()
                        .setUrl(bingHyperlink.mUrl)
                        .setTitle(bingHyperlink.mTitle)
                        .setArticleItem(item);
                Intent intent = WebViewActivity.getIntent(getActivity(), webViewControlAction);
                getActivity().startActivity(intent);
            }

            @Override
            public void onImageClick(BingAttachment attachment) {
                openImagePreview(attachment);
            }

            @Override
            public void onFileClick(BingAttachment attachment) {
                showFileDialog(sourceInfo.mId, attachment);
            }
        });

        bingAdapter.setResendListener(this::resendAttachment);

        mediaRecyclerView.setLayoutManager(layout);
        mediaRecyclerView.setAdapter(bingAdapter);
    }


    /**
     * 点击重新发送附件
     */
    private void resendAttachment(BingAttachment bingAttachment) {

        // Status goes back to SENDING before the upload, so hasUploadingAttachment blocks sending
        // until the new listener reports; the upload gets a fresh message id.
        bingAttachment.mStatus = FileStatus.SENDING;
        uploadAttachment(bingAttachment);
    }

    /**
     * Removes only the first entry that is the current user; the loop breaks at the match and the
     * removal happens afterwards, since removing during a for-each would throw
     * ConcurrentModificationException.
     */
    private void removeSelfFromSelection() {
        ShowListItem shouldDeleteItem = null;
        for (ShowListItem showListItem : selectedUsers) {
            if (User.isCurrentUser(AtworkApplication.baseContext, showListItem.getId())) {
                shouldDeleteItem = showListItem;
                break;
            }
        }

        if (null != shouldDeleteItem) {
            selectedUsers.remove(shouldDeleteItem);
        }
    }

    /**
     * The active mode gets the selected icon and blue text, the other the unselected icon and
     * gray, and only the matching input is visible. The send color is refreshed last because
     * canSend changes with the mode.
     */
    private void updateInputMode() {
        if (textMode) {
            textInputModeView.setCompoundDrawablesWithIntrinsicBounds(null, ContextCompat.getDrawable(getActivity(), R.mipmap.bing_text_input_selected), null, null);
            textInputModeView.setTextColor(ContextCompat.getColor(getActivity(), R.color.common_blue_bg));

            audioInputModeView.setCompoundDrawablesWithIntrinsicBounds(null, ContextCompat.getDrawable(getActivity(), R.mipmap.bing_audio_input_unselected), null, null);
            audioInputModeView.setTextColor(ContextCompat.getColor(getActivity(), R.color.common_text_color_999));

            inputEditText.setVisibility(View.VISIBLE);
            voiceRecordView.setVisibility(View.GONE);
        } else {
            audioInputModeView.setCompoundDrawablesWithIntrinsicBounds(null, ContextCompat.getDrawable(getActivity(), R.mipmap.bing_audio_input_selected), null, null);
            audioInputModeView.setTextColor(ContextCompat.getColor(getActivity(), R.color.common_blue_bg));

            textInputModeView.setCompoundDrawablesWithIntrinsicBounds(null, ContextCompat.getDrawable(getActivity(), R.mipmap.bing_text_input_unselected), null, null);
            textInputModeView.setTextColor(ContextCompat.getColor(getActivity(), R.color.common_text_color_999));

            voiceRecordView.setVisibility(View.VISIBLE);
            inputEditText.setVisibility(View.GONE);
        }

        updateSendButtonColor();
    }

    private void showKeyboard() {
        inputEditText.requestFocus();
        KeyboardUtils.showKeyboard(getActivity(), inputEditText);
    }

    private void hideKeyboard() {
        KeyboardUtils.hideKeyboard(getActivity(), inputEditText);
    }

    /**
     * An empty selection gives an empty label, one receiver gives that title, and more give the
     * first title plus the suffix formatted with the total, so three receivers format the suffix
     * with 3.
     */
    private String buildReceiverTitle() {
        if (CollectionUtils.isEmpty(selectedUsers)) {
            return "";
        }

        if (1 == selectedUsers.size()) {
            return selectedUsers.get(0).getParticipantTitle();

        } else {
            return selectedUsers.get(0).getParticipantTitle() + String.format(getString(R.string.bing_select_contact_suffix), selectedUsers.size());
        }
    }

    @Override
    protected boolean onBackPressed() {
        // Hides the keyboard, then finishes the host; returns false.
        hideKeyboard();
        finish();

        return false;
    }

    /**
     * The menu has camera, images and files, plus dropbox only when AppConfig.dropboxEnabled; the
     * dialog is shown only while the fragment has an activity.
     */
    private void showAttachmentMenu() {
        List<String> items = new ArrayList<>();

        items.add(getStrings(R.string.label_camera_chat_pop));
        items.add(getStrings(R.string.label_image_chat_pop));
        items.add(getStrings(R.string.label_file_chat_pop));
        if (AppConfig.dropboxEnabled) {
            items.add(getStrings(R.string.dropbox));
        }


        ChatPopupDialog chatPopupDialog = new ChatPopupDialog();
        Bundle bundle = new Bundle();
        ArrayList<String> list = new ArrayList<String>();
        list.addAll(items);
        bundle.putStringArrayList("DATA_ITEMS_LIST", list);
        chatPopupDialog.setArguments(bundle);
        chatPopupDialog.setOnClickItemListener(this::onAttachmentMenuItemSelected);

        if (getActivity() != null) {
            chatPopupDialog.show(getChildFragmentManager(), "TEXT_POP_DIALOG");
        }
    }

    /**
     * Matches the picked label against the same localized strings used to build the menu, so
     * labels and branches must stay in step.
     */
    private void onAttachmentMenuItemSelected(String selected) {
        if (getStrings(R.string.label_camera_chat_pop).equals(selected)) {
            openCamera();
            return;
        }

        if (getStrings(R.string.label_image_chat_pop).equals(selected)) {
            openImagePicker();
            return;
        }

        if (getStrings(R.string.label_file_chat_pop).equals(selected)) {
            openFilePicker();
            return;
        }

        if (getStrings(R.string.dropbox).equals(selected)) {
            openDropbox();
        }
    }

    /**
     * Blocked during a VoIP call. After the camera permission, a device without a camera gets a
     * toast; otherwise takePhoto starts capture under request code 2 and its returned path is kept
     * in cameraImagePath.
     */
    private void openCamera() {
        if (VoipUtils.isHandlingVoipCall()) {
            ToastUtil.showToast(R.string.alert_is_handling_voip_meeting_click_voip);
            return;
        }

        CacheStore.getInstance().requestPermissions(this, new String[]{Manifest.permission.CAMERA}, new PermissionCallback() {

            @Override
            public void onGranted() {
                if (!AtworkApplication.baseContext.getPackageManager().
                        hasSystemFeature(PackageManager.FEATURE_CAMERA)) {
                    ToastUtil.showToast(getResources().getString(R.string.CAN_NOT_FOUND_CAMERA));
                    return;
                }

                cameraImagePath = FileOpenUtils.takePhoto(BingComposeFragment.this, 2);
                getActivity().overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
            }

            @Override
            public void onDenied(String requestPermission) {
                KeyboardUtils.showPermissionDenied(getContext(), Manifest.permission.CAMERA);
            }

        });
    }

    /**
     * Caps the selection at the free attachment slots and allows multi-select only when more than
     * one is free: 3 attachments leave 2 slots with multi-select, 4 leave 1 with single select.
     */
    private void openImagePicker() {

        Intent intent = MediaSelectActivity.createIntent(AtworkApplication.baseContext);
        intent.putExtra("DATA_OPEN_FULL_MODE_SELECT", false);
        intent.setType(IMAGE_TYPE);

        ChooseFilesRequest.FileLimit fileLimit = new ChooseFilesRequest.FileLimit();
        fileLimit.mMaxSelectCount = remainingAttachmentSlots();

        ChooseImagesRequest request = new ChooseImagesRequest();
        request.mFileLimit = fileLimit;
        request.mMultiSelect = 1 < request.mFileLimit.mMaxSelectCount;

        intent.putExtra("data_choose_image_request", request);

        startActivityForResult(intent, 4);
    }


    /**
     * Opens the current user's own dropbox in send mode, capped at the free slots; results return
     * under code 6.
     */
    private void openDropbox() {
        Dropbox dropbox = new Dropbox();
        dropbox.mDomainId = AppConfig.DOMAIN_ID;
        dropbox.mSourceId = LoginUserInfo.getInstance().getLoginUserId(mActivity);
        dropbox.mSourceType = Dropbox.SourceType.User;

        Intent intent = SaveToDropboxActivity.createIntent(mActivity, dropbox, DropboxBaseActivity.DisplayMode.Send, false);
        intent.putExtra("KEY_INTENT_SELECT_MAX", remainingAttachmentSlots());

        startActivityForResult(intent, 6);
    }

    /**
     * Same slot cap and multi-select rule as the image picker; results return under code 5.
     */
    private void openFilePicker() {
        ChooseFilesRequest.FileLimit fileLimit = new ChooseFilesRequest.FileLimit();
        fileLimit.mMaxSelectCount = remainingAttachmentSlots();

        ChooseFilesRequest request = new ChooseFilesRequest();
        request.mFileLimit = fileLimit;
        request.mMultiSelect = 1 < request.mFileLimit.mMaxSelectCount;

        Intent filesIntent = FileSelectActivity.newIntent(AtworkApplication.baseContext, FileSelectActivity.SelectMode.SEND, false);
        filesIntent.putExtra("data_choose_files_request", request);
        startActivityForResult(filesIntent, 5);
    }


    /**
     * Wraps one hyperlink in a one-item list and broadcasts it to any live compose screen.
     */
    public static void refreshWithHyperlink(BingHyperlink hyperlink) {
        broadcastHyperlinks(CollectionUtils.asList(hyperlink));
    }

    public static void broadcastHyperlinks(List<BingHyperlink> hyperlinks) {
        Intent intent = new Intent(ACTION_REFRESH_DATA);
        // The cast needs an ArrayList at runtime; any other List type throws ClassCastException
        // here.
        intent.putParcelableArrayListExtra(DATA_BING_HYPERLINKS, (ArrayList) hyperlinks);

        LocalBroadcastManager.getInstance(AtworkApplication.baseContext).sendBroadcast(intent);
    }

    public static void broadcastRefresh() {
        // Carries no data; receivers only redraw, because upload listeners have already changed
        // the attachments in place.
        Intent intent = new Intent(ACTION_REFRESH_LIGHTLY);
        LocalBroadcastManager.getInstance(AtworkApplication.baseContext).sendBroadcast(intent);
    }

    /**
     * Linear scan used by the link button to enforce the limit of five.
     */
    public int countHyperlinks() {
        int counter = 0;
        for (BingItem item : bingItems) {
            if (item instanceof BingHyperlink) {
                counter += 1;
            }
        }

        return counter;
    }

    /**
     * Linear scan used for the attachment limit and the free-slot count.
     */
    public int countAttachments() {
        int counter = 0;
        for (BingItem item : bingItems) {
            if (item instanceof BingAttachment) {
                counter += 1;
            }
        }

        return counter;
    }

    /**
     * Returns image-type attachments only, in list order; forImagePreview builds the viewer list
     * from them.
     */
    public List<BingAttachment> getSendableAttachments() {
        List<BingAttachment> list = new ArrayList<>();
        for (BingItem item : bingItems) {
            if (!(item instanceof BingAttachment)) {
                continue;
            }

            BingAttachment attachment = (BingAttachment) item;
            if (attachment.isImageType()) {
                list.add(attachment);
            }
        }

        return list;
    }

    /**
     * True as soon as one attachment is SENDING; hyperlinks are skipped.
     */
    public boolean hasUploadingAttachment() {
        for (BingItem item : bingItems) {
            if (!(item instanceof BingAttachment)) {
                continue;
            }

            BingAttachment bingAttachment = (BingAttachment) item;
            if (FileStatus.SENDING == bingAttachment.mStatus) {
                return true;
            }
        }

        return false;
    }

    /**
     * Text mode needs non-empty text, voice mode a recorded clip path; receivers are checked
     * separately in onSendClick.
     */
    public boolean canSend() {
        if (textMode) {
            return !StringUtils.isEmpty(inputEditText.getText().toString());
        } else {
            return !StringUtils.isEmpty(audioPath);
        }
    }

    /**
     * Black when canSend is true, gray otherwise; only the color changes, and clicks are still
     * handled by onSendClick.
     */
    public void updateSendButtonColor() {
        if (canSend()) {
            sendTextView.setTextColor(getResources().getColor(R.color.common_item_black));
        } else {
            sendTextView.setTextColor(getResources().getColor(R.color.title_bar_rightest_text_gray));
        }
    }

    /**
     * Rebuilds the viewer's static list, then finds the clicked attachment's index by delivery id.
     * With ids a, b, c a click on b gives 1; an id not found gives the list size.
     */
    private void openImagePreview(BingAttachment attachment) {
        forImagePreview();

        int position = 0;

        for (ChatPostMessage message : ImageSwitchInChatActivity.sImageChatMessageList) {
            if (message.deliveryId.equals(attachment.getKeyId())) {
                break;
            }
            position += 1;
        }

        Intent intent = new Intent();
        // The index travels under image_count to ImageSwitchInChatActivity.
        intent.putExtra("image_count", position);
        intent.setClass(AtworkApplication.baseContext, ImageSwitchInChatActivity.class);
        startActivity(intent, false);
        KeyboardUtils.hideKeyboard(getActivity(), inputEditText);
    }

    /**
     * Clears and refills the static list shared with ImageSwitchInChatActivity; each image becomes
     * an ImageChatMessage keyed by the attachment's key id, which openImagePreview matches
     * against.
     */
    private void forImagePreview() {
        ImageSwitchInChatActivity.sImageChatMessageList.clear();

        for (BingAttachment attachment : getSendableAttachments()) {
            if (!attachment.isImageType()) {
                continue;
            }

            ImageChatMessage chatMessage = new ImageChatMessage();
            chatMessage.mBodyType = BodyType.Image;
            chatMessage.deliveryId = attachment.getKeyId();
            chatMessage.mediaId = attachment.mMediaId;
            chatMessage.isGif = attachment.isGifType();

            ImageSwitchInChatActivity.sImageChatMessageList.add(chatMessage);
        }
    }

    private void showFileDialog(String filePath, FileStatusInfo fileStatusData) {
        BingFileDialogFragment fileDialog = new BingFileDialogFragment();
        fileDialog.setData(filePath, fileStatusData);
        fileDialog.setUpdateFileDataListener(fileStatusInfo -> onFileStatusUpdated(fileStatusInfo));
        fileDialog.show(getChildFragmentManager(), "FILE_DIALOG");

        // Playback stops and the keyboard hides once the dialog is shown.
        AudioPlayer.stopPlaying();
        KeyboardUtils.hideKeyboard(getActivity(), inputEditText);
    }

    private static void onFileStatusUpdated(FileStatusInfo fileStatusInfo) {
    }


    private static void g(View view) {

    }


    /**
     * Free slots under the cap of five: 5 minus current attachments, so 3 attachments leave 2.
     */
    private int remainingAttachmentSlots() {
        return 5 - countAttachments();
    }
}

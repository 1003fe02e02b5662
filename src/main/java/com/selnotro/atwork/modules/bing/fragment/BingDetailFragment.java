/*
 * Shows one bing held in a BingRoom: a header with sender, title, text or voice content,
 * receivers, confirm count and favorite star, then its links and attachments, then a list of
 * replies with an input bar for posting new ones. onViewCreated looks up the room by the
 * DATA_BING_ROOM_ID argument, builds the views and asks FloatWindowManager for stored replies. The
 * list replyMessages is shared by the reply adapter, the local broadcast receivers and every send
 * path. Text, dropbox items and already-uploaded media go through sendMessage; local files, photos
 * and voice go through dispatchUpload, which also registers an upload listener. Image and file
 * messages are built on background AsyncTasks whose results come back to the main thread. Static
 * broadcast helpers at the end let other code push new replies, undo results and refresh requests
 * into any open instance, and onStop persists the replies.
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
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ImageSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.rockerhieu.emojicon.EmojiconGridFragment;
import com.rockerhieu.emojicon.EmojiconsFragment;
import com.velbevan.cache.MessageCache;
import com.selnotro.atwork.AtworkApplication;
import com.selnotro.atwork.R;
import com.selnotro.atwork.api.sdk.ApiCallback;
import com.selnotro.atwork.api.sdk.discussion.DiscussionApi;
import com.selnotro.atwork.api.sdk.net.model.UploadRequestBuilder;
import com.selnotro.atwork.api.sdk.upload.MediaCenterNetManager;
import com.selnotro.atwork.api.sdk.user.UserApi;
import com.selnotro.atwork.component.LoadingDialog;
import com.selnotro.atwork.component.alertdialog.AlertDialogListener;
import com.selnotro.atwork.component.alertdialog.AtworkAlertDialog;
import com.selnotro.atwork.infrastructure.manager.DomainSettingsManager;
import com.selnotro.atwork.infrastructure.model.Dropbox;
import com.selnotro.atwork.infrastructure.model.ShowListItem;
import com.selnotro.atwork.infrastructure.model.SourceType;
import com.selnotro.atwork.infrastructure.model.chat.BingConfirmChatMessage;
import com.selnotro.atwork.infrastructure.model.discussion.Discussion;
import com.selnotro.atwork.infrastructure.model.file.FileData;
import com.selnotro.atwork.infrastructure.model.file.FileStatusInfo;
import com.selnotro.atwork.infrastructure.model.file.ImageItem;
import com.selnotro.atwork.infrastructure.model.file.MediaItem;
import com.selnotro.atwork.infrastructure.model.user.User;
import com.selnotro.atwork.infrastructure.model.user.UserHandleInfo;
import com.selnotro.atwork.infrastructure.newmessage.ChatStatus;
import com.selnotro.atwork.infrastructure.newmessage.ReadStatus;
import com.selnotro.atwork.infrastructure.newmessage.messageEnum.BodyType;
import com.selnotro.atwork.infrastructure.newmessage.messageEnum.ParticipantType;
import com.selnotro.atwork.infrastructure.newmessage.post.ChatPostMessage;
import com.selnotro.atwork.infrastructure.newmessage.post.bing.BingAttachment;
import com.selnotro.atwork.infrastructure.newmessage.post.bing.BingHyperlink;
import com.selnotro.atwork.infrastructure.newmessage.post.bing.BingItem;
import com.selnotro.atwork.infrastructure.newmessage.post.bing.BingMember;
import com.selnotro.atwork.infrastructure.newmessage.post.bing.BingType;
import com.selnotro.atwork.infrastructure.newmessage.post.chat.ArticleItem;
import com.selnotro.atwork.infrastructure.newmessage.post.chat.FileStatus;
import com.selnotro.atwork.infrastructure.newmessage.post.chat.FileStatusMessage;
import com.selnotro.atwork.infrastructure.newmessage.post.chat.FileTransferChatMessage;
import com.selnotro.atwork.infrastructure.newmessage.post.chat.ImageChatMessage;
import com.selnotro.atwork.infrastructure.newmessage.post.chat.BaseChatMessage;
import com.selnotro.atwork.infrastructure.newmessage.post.chat.TextChatMessage;
import com.selnotro.atwork.infrastructure.newmessage.post.chat.VoiceChatMessage;
import com.selnotro.atwork.infrastructure.newmessage.post.event.BingUndoEventMessage;
import com.selnotro.atwork.infrastructure.permission.CacheStore;
import com.selnotro.atwork.infrastructure.permission.PermissionCallback;
import com.selnotro.atwork.infrastructure.shared.KeyboardHeightStore;
import com.selnotro.atwork.infrastructure.shared.LoginUserInfo;
import com.selnotro.atwork.infrastructure.support.AppConfig;
import com.selnotro.atwork.infrastructure.utils.BitmapUtil;
import com.selnotro.atwork.infrastructure.utils.ClickUtils;
import com.selnotro.atwork.infrastructure.utils.CollectionUtils;
import com.selnotro.atwork.infrastructure.utils.DateUtils;
import com.selnotro.atwork.infrastructure.utils.DeviceUtils;
import com.selnotro.atwork.infrastructure.utils.FileSaveUtil;
import com.selnotro.atwork.infrastructure.utils.FileUtils;
import com.selnotro.atwork.infrastructure.utils.Logger;
import com.selnotro.atwork.infrastructure.utils.ModelUtil;
import com.selnotro.atwork.infrastructure.utils.StringUtils;
import com.selnotro.atwork.infrastructure.utils.file.FileOpener;
import com.selnotro.atwork.layout.KeyboardRelativeLayout;
import com.selnotro.atwork.manager.DiscussionManager;
import com.selnotro.atwork.manager.FloatWindowManager;
import com.selnotro.atwork.manager.UserManager;
import com.selnotro.atwork.manager.model.AvatarRequestBuilder;
import com.selnotro.atwork.modules.app.activity.WebViewActivity;
import com.selnotro.atwork.modules.app.model.WebViewControlAction;
import com.selnotro.atwork.modules.bing.activity.BingReadUnreadActivity;
import com.selnotro.atwork.modules.bing.activity.ContactCommonListActivity;
import com.selnotro.atwork.modules.bing.adapter.BingAttachAdapter;
import com.selnotro.atwork.modules.bing.adapter.BingReplyListAdapter;
import com.selnotro.atwork.modules.bing.listener.BingAttachListener;
import com.selnotro.atwork.modules.bing.listener.BingReplyMediaListener;
import com.selnotro.atwork.modules.bing.listener.VoicePlayListener;
import com.selnotro.atwork.modules.bing.listener.upload.FileUploadTask;
import com.selnotro.atwork.modules.bing.listener.upload.ImageUploadTask;
import com.selnotro.atwork.modules.bing.listener.upload.VoiceUploadTask;
import com.selnotro.atwork.modules.bing.model.BingRoom;
import com.selnotro.atwork.modules.bing.model.ContactCommonListViewMode;
import com.selnotro.atwork.modules.bing.manager.BingManager;
import com.selnotro.atwork.modules.bing.util.BingMessageFormatter;
import com.selnotro.atwork.modules.chat.article.AudioPlayer;
import com.selnotro.atwork.modules.chat.article.ChatBubbleUtil;
import com.selnotro.atwork.modules.chat.component.ChatDetailInputView;
import com.selnotro.atwork.modules.chat.component.ChatInputType;
import com.selnotro.atwork.modules.chat.component.ChatMoreView;
import com.selnotro.atwork.modules.chat.fragment.FileDialogFragment;
import com.selnotro.atwork.modules.chat.fragment.RecordDialogFragment;
import com.selnotro.atwork.modules.chat.listener.ChatDetailInputListener;
import com.selnotro.atwork.modules.chat.service.BingMessageService;
import com.selnotro.atwork.modules.contact.activity.PersonalInfoActivity;
import com.selnotro.atwork.modules.dropbox.activity.DropboxBaseActivity;
import com.selnotro.atwork.modules.dropbox.activity.SaveToDropboxActivity;
import com.selnotro.atwork.modules.file.activity.FileSelectActivity;
import com.selnotro.atwork.modules.group.activity.UserSelectActivity;
import com.selnotro.atwork.modules.image.activity.ImageSwitchInChatActivity;
import com.selnotro.atwork.modules.image.activity.MediaPreviewActivity;
import com.selnotro.atwork.modules.image.activity.MediaSelectActivity;
import com.selnotro.atwork.modules.voip.util.VoipUtils;
import com.selnotro.atwork.support.BaseFragment;
import com.selnotro.atwork.utils.AvatarLoader;
import com.selnotro.atwork.utils.DateFormatUtils;
import com.selnotro.atwork.utils.ErrorHandleUtil;
import com.selnotro.atwork.utils.FileOpenUtils;
import com.selnotro.atwork.utils.FileSizeUtils;
import com.selnotro.atwork.utils.ImageTypeUtil;
import com.selnotro.atwork.utils.KeyboardUtils;
import com.selnotro.atwork.utils.MediaPathUtil;
import com.selnotro.atwork.utils.ReadStatusHelper;
import com.rockerhieu.emojicon.emoji.Emojicon;
import com.selnotro.atwork.utils.ToastUtil;

import java.io.File;
import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import pl.droidsonroids.gif.GifDrawable;

/**
 * Implements the emojicon callbacks so the EmojiconsFragment added in initViews can type into and
 * delete from the input field.
 */
public class BingDetailFragment extends BaseFragment implements EmojiconsFragment.OnEmojiconBackspaceClickedListener,
		EmojiconGridFragment.OnEmojiconClickedListener {
	// 基础
	private ImageView backButton;
	private ImageView avatarView;
	private ImageView starView;
	private TextView timeView;
	/**
	 * Built in initReplyAndMediaLists over replyMessages itself, so a change to that list shows
	 * only after a notifyDataSetChanged.
	 */
	private BingReplyListAdapter replyAdapter;
	/**
	 * Set by initBingRoom; onStart, saveReplies and refreshBingContent check it for null, while
	 * most other methods read it directly.
	 */
	private BingRoom bingRoom;
	/**
	 * Both animations are recreated on every use by togglePanel and showPanel; these fields only
	 * keep the latest instance.
	 */
	private TranslateAnimation slideUpAnimation;
	private TranslateAnimation slideDownAnimation;

	// 头部消息体
	private TextView titleLabelView;
	private TextView fromLabelView;
	private TextView fromNameView;
	private TextView unreadView;
	private TextView textContentView;
	private TextView voiceContentView;
	private RelativeLayout receiverLayout;
	private TextView receiverLabelView;

	// 回复及附件
	private RecyclerView mediaListView;
	private RecyclerView replyListView;
	private TextView noReplyView;

	// 输入区
	private ChatDetailInputView inputView;

	private FrameLayout functionAreaView;
	private ChatMoreView moreView;
	private View emojiView;
	private KeyboardRelativeLayout keyboardLayout;
	private View maskView;

	private LinearLayout responseLayout;
	private TextView responseCountView;
	private LoadingDialog loadingDialog;

	/**
	 * A new AudioPlayer is made in onRecordStart for each recording; the cancel and end callbacks
	 * check it for null because they can fire before any recording has started.
	 */
	private AudioPlayer audioRecorder;
	/**
	 * Adapter for links and attachments in the header; ACTION_REFRESH_BING_ATTACH_LIGHTLY redraws
	 * it.
	 */
	private BingAttachAdapter attachAdapter;
	/**
	 * Path returned by FileOpenUtils.takePhoto; handleCameraResult sends it to the preview screen
	 * and handleCropResult falls back to it when the result has no path.
	 */
	private String cameraImagePath;

	/**
	 * Inflated separately and added as the reply adapter's header, so the bing content scrolls
	 * together with the replies.
	 */
	private View mHeaderView;
	private TextView mTvTitle;

	private View mVFakeStatusBar;

	/**
	 * MIME wildcard set as the type of the album picker intent.
	 */
	private final String IMAGE_TYPE = "image/*";

	/**
	 * Added into the emoji container by initViews through the child fragment manager.
	 */
	private EmojiconsFragment emojiFragment = new EmojiconsFragment();
	/**
	 * One dialog instance reused for every recording, which is why show and dismiss calls are
	 * guarded by isAdded.
	 */
	private final RecordDialogFragment recordDialog = new RecordDialogFragment();

	/**
	 * Stays -1 until initBingRoom loads the stored height; the keyboard height listener keeps it
	 * current, and getPanelHeight and hideAllPanels size the panels from it.
	 */
	private int keyboardHeight = -1;
	/**
	 * Lets keyboard state -3 run showEmojiPanel just once until state -2 resets it.
	 */
	private boolean emojiPanelOpened = false;
	/**
	 * Set for two seconds after a click on a reply that isn't fully sent; the timer or keyboard
	 * state -2 clears it.
	 */
	private boolean replyClickGuard = false;

	/**
	 * Mentions gathered from the user-select screen and from reply clicks; onSendText attaches
	 * them to the next text and then clears the list, as does onAtCancelled.
	 */
	private List<UserHandleInfo> atUsers = new ArrayList<>();
	/**
	 * Replies shown under the bing, in the order set by sortReplies; additions go through contains
	 * checks so one message object appears at most once.
	 */
	private List<ChatPostMessage> replyMessages = new ArrayList<>();

	/**
	 * Set by onAtClick so onStart, on return from the contact list, reopens the keyboard after 500
	 * ms.
	 */
	private boolean returnFromAtList = false;

	/**
	 * Tracks playback of the bing's own voice content so a tap on it toggles between play and
	 * stop.
	 */
	boolean audioPlaying = false;
	/**
	 * Set by buildAtNames when every member was picked; onSendText converts the text for it and
	 * resets it after sending.
	 */
	private boolean atAll = false;

	/**
	 * Fixed pool of 15 threads used only by the album image tasks, so several selected pictures
	 * are processed at once; the other AsyncTasks in this class use execute, which runs them one
	 * after another.
	 */
	private ExecutorService executor = Executors.newFixedThreadPool(15);

	/**
	 * Receivers are registered here and unregistered in onDestroy, so broadcasts reach the
	 * fragment even while it is stopped.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		registerBroadcast();
	}

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		// attachToRoot is false because the fragment manager adds the returned view to the
		// container itself.
		return inflater.inflate(R.layout.fragment_bing_detail, container, false);
	}

	@Override
	public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// The listeners reference views bound in initViews, so those must exist before this call.
		// The rest of the setup runs only when the room was found.
		registerListener();
		// initBingRoom toasts, finishes the screen and returns false when the id matches no room,
		// so nothing below runs for a missing bing.
		if (initBingRoom()) {
			setupViews();
			loadReplies();
			checkConfirmStatus();
			BingMessageFormatter.setupMask(getActivity(), maskView);
			markBingRead();
			// Empties the shared MessageCache; sendMessage and dispatchUpload later add each
			// outgoing reply of this bing to it.
			MessageCache.getInstance().clear();
		}
	}

	@Override
	public void onStart() {
		super.onStart();

		// Runs on every return to the foreground, so a bing that stopped being legal while the
		// user was away also closes the screen.
		if (bingRoom != null) {
			if (!bingRoom.isLegal()) {
				toast(R.string.message_expired);
				finish();
				return;
			}

			if (returnFromAtList) {
				// The delay gives the returning screen time before hideAllPanels reopens the
				// keyboard on the input field.
				inputView.postDelayed(this::hideAllPanels, 500);
			}
			// Reset on every start so only the first start after onAtClick reopens the keyboard.
			returnFromAtList = false;
		}
	}

	@Override
	protected View getHeaderView() {
		return null;
	}

	@Override
	public void onStop() {
		// Runs each time the screen leaves the foreground: playback stops and the current reply
		// list is written back through saveReplies.
		super.onStop();

		AudioPlayer.stopPlaying();
		saveReplies();
		BingManager.release();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		unregisterBroadcast();
		// shutdown lets already submitted album image tasks finish but accepts no new ones.
		executor.shutdown();
	}

	/**
	 * Marks the bing read in BingMessageService by its id.
	 */
	private void markBingRead() {
		BingMessageService.getInstance().markAsRead(bingRoom.mBingId);
	}

	/**
	 * Only NOT_CONFIRMED sends a confirm request, whose errors go to ErrorHandleUtil; in every
	 * case the unread label is refreshed afterwards.
	 */
	private void checkConfirmStatus() {
		Context context = getActivity();
		BingRoom.ConfirmStatus status = bingRoom.checkConfirmStatus(context);

		if (BingRoom.ConfirmStatus.NOT_CONFIRMED == status) {
			FloatWindowManager.getInstance().requestConfirm(bingRoom, new ApiCallback() {
				@Override
				public void onSuccess() {
				}

				@Override
				public void onFailure(int errorCode, String errorMsg) {
					ErrorHandleUtil.handleError(errorCode, errorMsg);
				}
			});
		} else if (BingRoom.ConfirmStatus.CONFIRMED == status) {
			ReadStatus readStatus = ReadStatus.AbsolutelyRead;
			ReadStatus currentReadStatus = bingRoom.readStatus;
		}

		refreshUnreadCount();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Request codes are the ones this class passes to startActivityForResult: 1 camera, 5
		// photo preview after the camera, 2 album, 3 file picker, 4 user select for mentions, 6
		// dropbox.
		if (requestCode == 1) {
			handleCameraResult(resultCode, data);

		} else if (requestCode == 5) {
			handleCropResult(resultCode, data);

		} else if (requestCode == 2) {
			handleAlbumResult(resultCode, data);

		} else if (requestCode == 3) {
			handleFileResult(resultCode, data);

		} else if (requestCode == 4) {
			// The selected users are read from UserSelectActivity.SelectedUserStore rather than
			// from the intent.
			handleUserSelectResult(resultCode, data);
		} else if (requestCode == 6) {
			handleDropboxResult(resultCode, data);
		}
	}

	/**
	 * Each selected dropbox message is retargeted to this bing by recipient, recipient type,
	 * domain and org code before sending; file messages reuse their existing media id through
	 * forwardMedia instead of being uploaded again.
	 */
	private void handleDropboxResult(int resultCode, Intent data) {
		if (resultCode == Activity.RESULT_OK && data != null) {
			List<ChatPostMessage> chatMessages = (ArrayList<ChatPostMessage>) data
					.getSerializableExtra("KEY_INTENT_SELECT_DROPBOX_SEND");
			if (CollectionUtils.isEmpty(chatMessages)) {
				return;
			}

			for (ChatPostMessage chatMessage : chatMessages) {
				chatMessage.to = bingRoom.mBingId;
				chatMessage.mToType = ParticipantType.Bing;
				chatMessage.mToDomain = bingRoom.fromDomainName;
				chatMessage.mOrgId = bingRoom.mOrgCode;

				if (chatMessage instanceof FileTransferChatMessage) {
					String mediaId = ((FileTransferChatMessage) chatMessage).mediaId;
					MediaCenterNetManager.forwardMedia(AtworkApplication.baseContext, mediaId);
				}
				sendMessage(chatMessage);
			}
			// The static selection kept by DropboxBaseActivity is emptied after sending so it
			// doesn't carry over to the next pick.
			DropboxBaseActivity.selectedDropboxes.clear();
		}
	}

	/**
	 * Any result other than RESULT_CANCELED is read as a list of FileData under GET_FILE_LIST_FLAG
	 * and passed to sendFiles.
	 */
	private void handleFileResult(int resultCode, Intent data) {
		if (resultCode != Activity.RESULT_CANCELED) {
			List<FileData> selectData = (ArrayList<FileData>) data
					.getSerializableExtra("GET_FILE_LIST_FLAG");
			sendFiles(selectData);
		}
	}

	@SuppressLint("StaticFieldLeak")
	private void handleAlbumResult(int resultCode, Intent data) {
		resetInputState();

		if (resultCode == Activity.RESULT_CANCELED) {
			return;
		}
		if (data == null) {
			return;
		}

		List<MediaItem> imageItems = (List<MediaItem>) data
				.getSerializableExtra("GET_IMAGE_LIST_FLAG");
		// Full mode comes from the picker and decides whether the original file or a stored
		// thumbnail is uploaded.
		boolean fullMode = data.getBooleanExtra("DATA_SELECT_FULL_MODE", false);
		if (imageItems.isEmpty()) {
			return;
		}

		for (MediaItem item : imageItems) {
			// Null items and invalid files are skipped silently, so the other pictures are still
			// sent.
			if (item == null || FileUtils.isInvalidFile(item.filePath)) {
				continue;
			}
			new AsyncTask<Void, ImageChatMessage, ImageChatMessage>() {
				@Override
				protected ImageChatMessage doInBackground(Void... params) {
					return processImage(params);
				}

				@Override
				protected void onPostExecute(ImageChatMessage chatMsg) {
					sendImage(chatMsg);
				}

				@Override
				protected void onProgressUpdate(ImageChatMessage... chatMsg) {
					onImageProgress(chatMsg);
				}

				// Picks the builder by file: a GIF gets buildGifMessage; a non-GIF image file on a
				// low-end device is recompressed by buildCompressedMessage; anything else keeps
				// its original bytes. For example a PNG on a low-end device is recompressed, while
				// the same PNG elsewhere is sent as read.
				protected ImageChatMessage processImage(Void[] params) {
					ImageChatMessage chatMsg = null;
					String fullImgPath = item.filePath;
					// The path is first turned into a readable one by FileOpener before any bytes
					// are read.
					String srcPath = FileOpener.getInstance().getReadablePath(fullImgPath, false);

					if (ImageTypeUtil.isGif(srcPath)) {
						chatMsg = buildGifMessage(srcPath);
					} else if (DeviceUtils.isLowEndDevice() && FileUtils.isImageFile(srcPath)) {
						chatMsg = buildCompressedMessage(srcPath, fullMode);
					} else {
						chatMsg = buildImageMessage(srcPath, fullMode);
					}
					return chatMsg;
				}

				@NonNull
				private ImageChatMessage buildImageMessage(String fullImgPath, boolean fullModeDisplay) {
					// The message is published before its files are written, so onProgressUpdate
					// shows it in the list on the main thread while saving goes on in the
					// background.
					byte[] buff = FileSaveUtil.readBytes(fullImgPath);
					byte[] thumbBuff = FileSaveUtil.readThumbBytes(fullImgPath);

					ImageChatMessage chatMsg = createImageMessage(buff, false);
					publishProgress(chatMsg);

					FileSaveUtil.saveFile(mActivity, chatMsg.deliveryId, buff);

					String thumbPath = FileSaveUtil.saveFileAndGetPath(mActivity, chatMsg.deliveryId, thumbBuff);
					// In full mode the media path and fullImgPath both point at the source file,
					// so sendImage later uploads the original; otherwise the stored thumbnail path
					// is used.
					if (fullModeDisplay) {
						MediaPathUtil.setPath(chatMsg, fullImgPath);
						chatMsg.fullImgPath = fullImgPath;
					} else {
						MediaPathUtil.setPath(chatMsg, thumbPath);
					}

					return chatMsg;
				}

				@NonNull
				private ImageChatMessage buildCompressedMessage(String fullImgPath, boolean fullModeDisplay) {
					// Decodes the full picture and compresses it to AppConfig.IMAGE_COMPRESS_SIZE;
					// the thumbnail is decoded separately, converted to bytes and passed through
					// encodeBytes before storing.
					Bitmap originalBm = FileSaveUtil.decodeBitmap(fullImgPath, true);
					byte[] buff = BitmapUtil
							.compressBitmap(originalBm, AppConfig.IMAGE_COMPRESS_SIZE);
					ImageChatMessage chatMsg = createImageMessage(buff, false);
					publishProgress(chatMsg);

					Bitmap thumbnail = FileSaveUtil.decodeBitmap(fullImgPath, false);
					byte[] thumbBuff = BitmapUtil.bitmapToBytes(thumbnail);
					thumbBuff = FileSaveUtil.encodeBytes(thumbBuff);
					String thumbPath = FileSaveUtil.saveFileAndGetPath(mActivity, chatMsg.deliveryId,
							thumbBuff);

					FileSaveUtil.saveFile(mActivity, chatMsg.deliveryId, buff);

					if (fullModeDisplay) {
						MediaPathUtil.setPath(chatMsg, fullImgPath);
						chatMsg.fullImgPath = fullImgPath;
					} else {
						MediaPathUtil.setPath(chatMsg, thumbPath);
					}

					// Both bitmaps are recycled only after all bytes have been taken from them.
					thumbnail.recycle();
					originalBm.recycle();
					return chatMsg;
				}

				@NonNull
				private ImageChatMessage buildGifMessage(String gifPath) {
					GifDrawable gif = null;
					byte[] buff = null;
					try {
						gif = new GifDrawable(gifPath);
						Bitmap gifFirstBitmap = gif.getCurrentFrame();
						buff = BitmapUtil.compressBitmap(gifFirstBitmap, AppConfig.IMAGE_COMPRESS_SIZE);
						gif.recycle();
						gifFirstBitmap.recycle();
					} catch (IOException e) {
						e.printStackTrace();
					}
					ImageChatMessage chatMsg = createImageMessage(buff, true);// 封面
					publishProgress(chatMsg);

					// The whole GIF file is copied into storage under the message's deliveryId,
					// and the message path points at that copy.
					byte[] imgBuff = FileUtils.readFileBytes(gifPath);

					String imagePath = FileSaveUtil.saveFileAndGetPath(
							mActivity, chatMsg.deliveryId, imgBuff);
					FileSaveUtil.saveFile(mActivity, chatMsg.deliveryId, buff);
					MediaPathUtil.setPath(chatMsg, imagePath);

					return chatMsg;
				}

				// Runs on the main thread; values[0] is the one message published by the builder,
				// and addReplyMessage's contains check keeps later adds of the same object from
				// duplicating it.
				protected void onImageProgress(ImageChatMessage... values) {
					super.onProgressUpdate(values);
					addReplyMessage(values[0]);
				}

				// Full mode uploads the original with TYPE_FULL_IMAGE, which dispatchUpload
				// records through setFilePath; otherwise the stored file for the deliveryId is
				// uploaded as IMAGE_UPLOAD_TYPE with deleteSource true.
				protected void sendImage(ImageChatMessage chatMsg) {
					if (null != chatMsg) {
						String type;
						String path;
						if (chatMsg.isFullMode()) {
							type = MediaCenterNetManager.TYPE_FULL_IMAGE;
							path = chatMsg.fullImgPath;
						} else {
							type = MediaCenterNetManager.IMAGE_UPLOAD_TYPE;
							path = FileSaveUtil.getFilePathById(mActivity, chatMsg.deliveryId);
						}
						dispatchUpload(type, path, chatMsg, true);
					}
				}
			}.executeOnExecutor(executor);
		}
	}

	/**
	 * The camera photo isn't sent directly: it is wrapped in a one-item list and opened in
	 * MediaPreviewActivity, whose result comes back as request code 5.
	 */
	private void handleCameraResult(int resultCode, Intent data) {
		if (resultCode != Activity.RESULT_CANCELED && isAdded()) {
			List<MediaItem> imgList = new ArrayList<>();
			ImageItem photoItem = new ImageItem();
			photoItem.filePath = cameraImagePath;
			imgList.add(photoItem);
			Intent intent = MediaPreviewActivity.newIntent(getActivity(), MediaPreviewActivity.FromAction.CAMERA);
			intent.putExtra("image_select_list", (Serializable) imgList);
			startActivityForResult(intent, 5);
		}
	}

	@SuppressLint("StaticFieldLeak")
	private void handleCropResult(int resultCode, Intent data) {
		if (resultCode == Activity.RESULT_CANCELED) {
			return;
		}

		String imgPath = data.getStringExtra("data_img_path");
		if (StringUtils.isBlank(imgPath)) {
			imgPath = cameraImagePath;
		}
		if (FileUtils.isInvalidFile(imgPath)) {
			return;
		}

		// A separate variable is captured because imgPath is reassigned above and so can't be used
		// inside the anonymous task.
		String pathCopy = imgPath;
		new AsyncTask<Void, ImageChatMessage, ImageChatMessage>() {

			@Override
			protected ImageChatMessage doInBackground(Void... params) {
				return processImage(params);
			}

			@Override
			protected void onPostExecute(ImageChatMessage chatMsg) {
				sendImage(chatMsg);
			}

			@Override
			protected void onProgressUpdate(ImageChatMessage... chatMsg) {
				onImageProgress(chatMsg);
			}

			protected ImageChatMessage processImage(Void[] params) {
				String imgPath = FileOpener.getInstance().getReadablePath(pathCopy, false);
				Bitmap originalBm = FileSaveUtil.decodeBitmap(imgPath, true);
				byte[] buff = BitmapUtil.compressBitmap(originalBm, AppConfig.IMAGE_COMPRESS_SIZE);
				ImageChatMessage chatMsg = createImageMessage(buff, false);
				// Width and height are taken from the decoded original before compression, so the
				// message carries the real picture size.
				chatMsg.info.height = originalBm.getHeight();
				chatMsg.info.width = originalBm.getWidth();
				publishProgress(chatMsg);

				Bitmap thumbnail = FileSaveUtil.decodeBitmap(imgPath, false);
				byte[] thumbBuff = BitmapUtil.bitmapToBytes(thumbnail);
				thumbBuff = FileSaveUtil.encodeBytes(thumbBuff);
				String thumbPath = FileSaveUtil.saveFileAndGetPath(mActivity, chatMsg.deliveryId,
						thumbBuff);
				// This path has no full mode: the message always points at the stored thumbnail.
				MediaPathUtil.setPath(chatMsg, thumbPath);
				FileSaveUtil.saveFile(mActivity, chatMsg.deliveryId, buff);

				return chatMsg;
			}

			protected void onImageProgress(ImageChatMessage... values) {
				super.onProgressUpdate(values);
				addReplyMessage(values[0]);
			}

			// Uploads the stored compressed file as IMAGE_UPLOAD_TYPE with deleteSource false.
			protected void sendImage(ImageChatMessage chatMsg) {
				String path = FileSaveUtil.getFilePathById(mActivity, chatMsg.deliveryId);
				dispatchUpload(MediaCenterNetManager.IMAGE_UPLOAD_TYPE, path, chatMsg, false);
			}
		}.execute();
	}

	/**
	 * Selected users are added to atUsers; more than one selection sets multiAt, and each built
	 * name is inserted as an image span at the cursor.
	 */
	private void handleUserSelectResult(int resultCode, Intent data) {
		if (resultCode == Activity.RESULT_CANCELED || data == null) {
			return;
		}

		List<ShowListItem> selectedShowItems = UserSelectActivity.SelectedUserStore
				.getSelectedUsers();
		List<UserHandleInfo> users = ModelUtil.toUserHandleInfos(selectedShowItems);
		if (!CollectionUtils.isEmpty(users)) {
			atUsers.addAll(users);
		}

		if (selectedShowItems.size() > 1) {
			inputView.multiAt = true;
		}

		List<String> atList = buildAtNames(users);

		inputView.insertingAt = true;
		// The cursor is advanced by each inserted name's length. For example a cursor at 3 with
		// names "@Ann " (5) and "@Bo " (4) gives 12, and the selection is then set to 11.
		int currSelection = inputView.getEmojiIconEditText().getSelectionStart();
		for (String item : atList) {
			currSelection += item.length();
			SpannableString ss = createImageSpan(KeyboardUtils.createAtBitmap(mActivity, item), item);
			inputView.insertSpan(ss);
		}
		inputView.clearData();
		inputView.getEmojiIconEditText().setSelection(currSelection - 1);
	}

	/**
	 * The span text keeps the full name, so it counts toward the text length, while the image span
	 * draws the bitmap over the whole range; with a null bitmap the name stays plain text.
	 */
	private SpannableString createImageSpan(Bitmap bitmap, String item) {
		SpannableString ss = new SpannableString(item);
		if (bitmap != null) {
			ss.setSpan(new ImageSpan(mActivity, bitmap), 0, item.length(),
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
		return ss;
	}

	private List<String> buildAtNames(List<UserHandleInfo> users) {
		List<String> atList = new ArrayList<>(users.size());
		StringBuilder sb = new StringBuilder();
		if (bingRoom.mMemberList.size() == users.size()) {
			atList.add(sb.append("@" + AtworkApplication
					.getResourceString(R.string.at_all_group)).append(" ").toString());
			atAll = true;
			return atList;
		}
		for (int i = 0; i < users.size(); i++) {
			atList.add(i, sb.append("@").append(users.get(i).showName)
					.append(" ").toString());
			// The builder is cleared after each name so names don't run together.
			sb.setLength(0);
		}
		return atList;
	}

	/**
	 * Binds the screen's views and adds the emoji fragment; the emoji container starts hidden and
	 * is shown through togglePanel.
	 */
	@Override
	protected void initViews(View view) {
		initHeaderViews();
		keyboardLayout = (KeyboardRelativeLayout) view.findViewById(R.id.root_view);
		maskView = view.findViewById(R.id.v_mask_layer);
		backButton = (ImageView) view.findViewById(R.id.title_bar_common_back);
		mTvTitle = (TextView) view.findViewById(R.id.title_bar_common_title);
		mVFakeStatusBar = view.findViewById(R.id.v_fake_statusbar);

		// 回复列表
		replyListView = (RecyclerView) view.findViewById(R.id.rv_reply);
		noReplyView = (TextView) view.findViewById(R.id.tv_no_reply_yet);

		inputView = (ChatDetailInputView) view.findViewById(R.id.chat_detail_input_include);
		functionAreaView = (FrameLayout) view.findViewById(R.id.fl_function_area);
		moreView = (ChatMoreView) view.findViewById(R.id.chat_detail_chat_more_view);
		emojiView = view.findViewById(R.id.chat_detail_chat_emojicon);
		emojiView.setVisibility(View.GONE);

		getChildFragmentManager()
				.beginTransaction()
				.add(R.id.chat_detail_chat_emojicon, emojiFragment)
				.commit();
		loadingDialog = new LoadingDialog(getActivity());
	}

	/**
	 * The header widgets come from their own layout, not from the fragment view, because
	 * mHeaderView is later placed inside the reply list.
	 */
	private void initHeaderViews() {
		mHeaderView = LayoutInflater.from(mActivity).inflate(R.layout.component_header_bing_detail, null);

		avatarView = (ImageView) mHeaderView.findViewById(R.id.iv_avatar);
		titleLabelView = (TextView) mHeaderView.findViewById(R.id.tv_bing_title_label);
		timeView = (TextView) mHeaderView.findViewById(R.id.tv_time);
		fromLabelView = (TextView) mHeaderView.findViewById(R.id.tv_from_label);
		fromNameView = (TextView) mHeaderView.findViewById(R.id.tv_from_name);
		unreadView = (TextView) mHeaderView.findViewById(R.id.tv_unread);
		textContentView = (TextView) mHeaderView.findViewById(R.id.tv_bing_text);
		voiceContentView = (TextView) mHeaderView.findViewById(R.id.tv_bing_voice);
		starView = (ImageView) mHeaderView.findViewById(R.id.iv_star);
		receiverLayout = (RelativeLayout) mHeaderView.findViewById(R.id.rl_receiver);
		receiverLabelView = (TextView) mHeaderView.findViewById(R.id.tv_receiver_label);
		responseLayout = (LinearLayout) mHeaderView.findViewById(R.id.ll_bing_response);
		responseCountView = (TextView) mHeaderView.findViewById(R.id.tv_bing_response_count);
		mediaListView = (RecyclerView) mHeaderView.findViewById(R.id.rv_media);
	}

	/**
	 * Needs bingRoom, so it runs only after initBingRoom succeeds; initReplyAndMediaLists is where
	 * both adapters are created.
	 */
	private void setupViews() {
		mTvTitle.setText(R.string.detail);
		moreView.initItems();
		refreshBingContent();
		initReplyAndMediaLists();
	}

	/**
	 * Registered on the app context's LocalBroadcastManager; several of these actions are sent by
	 * the static broadcast methods at the end of this class.
	 */
	private void registerBroadcast() {
		IntentFilter filter = new IntentFilter();
		filter.addAction("ACTION_REFRESH_BING_REPLY_LIGHTLY");
		filter.addAction("ACTION_REFRESH_BING_ATTACH_LIGHTLY");
		filter.addAction("ACTION_SEND_REPLY_FAILED");
		filter.addAction("ACTION_REFRESH_UI");
		filter.addAction("ACTION_NEW_REPLY");
		filter.addAction("ACTION_UNDO_REPLY");
		filter.addAction("UNDO_REPLY_SEND_SUCCESSFULLY");
		LocalBroadcastManager.getInstance(AtworkApplication.baseContext).registerReceiver(messageReceiver,
				filter);

		IntentFilter voiceFilter = new IntentFilter();
		voiceFilter.addAction("ACTION_STOP_VOICE_REPLY");
		LocalBroadcastManager.getInstance(AtworkApplication.baseContext).registerReceiver(voiceStopReceiver,
				voiceFilter);
	}

	private void unregisterBroadcast() {
		LocalBroadcastManager.getInstance(AtworkApplication.baseContext).unregisterReceiver(messageReceiver);
		LocalBroadcastManager.getInstance(AtworkApplication.baseContext).unregisterReceiver(
				voiceStopReceiver);
	}

	/**
	 * The two LIGHTLY actions and ACTION_SEND_REPLY_FAILED only redraw, without resorting or
	 * changing data.
	 */
	private BroadcastReceiver messageReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if ("ACTION_REFRESH_BING_REPLY_LIGHTLY".equals(action)) {
				replyAdapter.notifyDataSetChanged();

			} else if ("ACTION_SEND_REPLY_FAILED".equals(action)) {
				replyAdapter.notifyDataSetChanged();

			} else if ("ACTION_REFRESH_UI".equals(action)) {
				refreshUnreadCount();
				refreshAvatarAndTitle();
				refreshReceiverLabel();

			} else if ("ACTION_NEW_REPLY".equals(action)) {
				// Only messages addressed to this bing are added, each once by contains; the list
				// is then resorted and saved through FloatWindowManager.
				List<ChatPostMessage> messages = (List<ChatPostMessage>) intent
						.getSerializableExtra("DATA_MESSAGES");

				for (ChatPostMessage msg : messages) {
					if (!msg.to.equals(bingRoom.mBingId)) {
						continue;
					}
					if (!replyMessages.contains(msg)) {
						replyMessages.add(msg);
					}
				}
				refreshReplyList(true);
				FloatWindowManager.getInstance().saveBingReplies(AtworkApplication.baseContext, bingRoom, messages);

			} else if ("ACTION_UNDO_REPLY".equals(action)) {
				List<String> deliveryIds = intent
						.getStringArrayListExtra("DATA_MSG_ID_LIST");
				if (CollectionUtils.isEmpty(deliveryIds)) {
					return;
				}

				// Matches are gathered first and removed afterwards, which avoids changing
				// replyMessages while iterating over it.
				List<ChatPostMessage> deleting = new ArrayList<>();
				for (ChatPostMessage msg : replyMessages) {
					if (deliveryIds.contains(msg.deliveryId)) {
						deleting.add(msg);
					}
				}
				replyMessages.removeAll(deleting);
				// No resort is needed, as removing items keeps the remaining order.
				refreshReplyList(false);

			} else if ("UNDO_REPLY_SEND_SUCCESSFULLY".equals(action)) {
				// Ends the loading dialog shown by undoReply.
				loadingDialog.dismiss();
			} else if ("ACTION_REFRESH_BING_ATTACH_LIGHTLY".equals(action)) {
				attachAdapter.notifyDataSetChanged();
			}
		}
	};

	/**
	 * Clears the playing flag on the voice message in the intent and redraws the replies so its
	 * icon changes.
	 */
	private BroadcastReceiver voiceStopReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if ("ACTION_STOP_VOICE_REPLY".equals(action)) {
				VoiceChatMessage voiceMsg = (VoiceChatMessage) intent
						.getSerializableExtra("DATA_MESSAGES");
				voiceMsg.playing = false;
				replyAdapter.notifyDataSetChanged();
			}
		}
	};

	private void registerListener() {
		// The profile opens only if the fragment is still added when the user has loaded, since
		// the callback can arrive after the screen has gone.
		avatarView.setOnClickListener(v -> {
			UserManager.getInstance().loadUser(getActivity(), bingRoom.fromUserId, bingRoom.fromDomain,
					new UserApi.UserCallback() {
						@Override
						public void onSuccess(@NonNull User user) {
							if (!isAdded()) {
								return;
							}

							FragmentActivity activity = getActivity();
							activity.startActivity(PersonalInfoActivity.createIntent(activity, user));
						}

						@Override
						public void onFailure(int errorCode, String errorMsg) {
							ErrorHandleUtil.handleError(errorCode, errorMsg);
						}
					});
		});

		voiceContentView.setOnClickListener(this::onVoiceClick);
		unreadView.setOnClickListener(this::onReadUnreadClick);
		backButton.setOnClickListener(view -> onBackPressed());
		starView.setOnClickListener(this::toggleFavor);
		keyboardLayout.setOnKeyboardChangeListener(this::onKeyboardStateChanged);
		keyboardLayout.setOnKeyBoardHeightListener(this::onKeyboardHeightChanged);

		inputView.setChatDetailInputListener(new ChatDetailInputListener() {
			@Override
			public void onMoreClick() {
				// The more panel opens 100 ms after the click, and showMorePanel returns if the
				// fragment has lost its activity by then.
				new Handler().postDelayed(this::showMorePanel, 100);
			}

			private void showMorePanel() {
				if (getActivity() == null) {
					return;
				}
				showMoreView();
			}

			@Override
			public void onEmojiClick() {
				toggleEmojiPanel();
			}

			@Override
			public void onPanelsHide() {
				hideAllPanels();
			}

			// The dialog is dismissed on a posted runnable with state loss allowed; the recorder
			// is cancelled only if one exists.
			@Override
			public void onRecordSystemCancel() {
				Logger.e("Audio", "system cancel");

				new Handler().post(this::dismissRecordDialogSilently);
				if (audioRecorder == null) {
					return;
				}

				audioRecorder.cancelRecording();
			}

			private void dismissRecordDialogSilently() {
				recordDialog.dismissAllowingStateLoss();
			}

			@Override
			public void onRecordStart() {
				Log.e("Audio", "record");
				if (recordDialog.isAdded()) {
					Log.e("Audio", "dialog dismiss");

					recordDialog.dismiss();
				}
				recordDialog.show(getFragmentManager(), "RECORD");

				audioRecorder = new AudioPlayer();
				AudioPlayer.stopPlaying();

				audioRecorder.setListener(new AudioPlayer.RecordCallback() {
					@Override
					public void timeout() {
						Log.e("Audio", "record time out");
						mActivity.runOnUiThread(this::dismissOnTimeout);

					}

					private void dismissOnTimeout() {
						recordDialog.dismiss();
						com.selnotro.atwork.utils.ToastUtil.showToast(getResources().getString(R.string.recored_timeout));
					}

					@Override
					public void onRecordFinished(final String path, final int duration) {
						// The finished recording is handed to the UI thread, where sendVoice
						// builds the voice message and uploads the file at the audio path derived
						// from its deliveryId.
						getActivity().runOnUiThread(() -> sendVoice(path, duration));
					}

					private void sendVoice(final String path, final int duration) {
						User user = AtworkApplication.getLoginUserSync();
						VoiceChatMessage chatMsg = VoiceChatMessage.newSendVoiceMessage(mActivity, path, duration,
								user, bingRoom.mBingId, ParticipantType.User, ParticipantType.Bing,
								bingRoom.fromDomainName, BodyType.Voice, null, null, false, -1L, -1L);
						dispatchUpload(MediaCenterNetManager.COMMON_FILE_TYPE,
								VoiceChatMessage.getAudioPath(mActivity, chatMsg.deliveryId), chatMsg, false);
					}

					@Override
					public void onTooShort() {
						Logger.e("Audio", "record too short");
						recordDialog.setMode(RecordDialogFragment.Mode.TOO_SHORT);
					}

					@Override
					public void onSilentRecord() {
						Logger.e("Audio", "record failed");
						audioRecorder.cancelRecording();
						getActivity().runOnUiThread(this::showFailedDialog);
					}

					private void showFailedDialog() {
						String appName = getString(R.string.app_name);
						if (recordDialog.isAdded()) {
							recordDialog.dismiss();
						}

						audioRecorder.finishRecording();
						new AtworkAlertDialog(getActivity(), AtworkAlertDialog.Type.SIMPLE)
								.setMessage(getString(R.string.tip_record_fail_no_auth, appName))
								.hideCancelButton()
								.setPositiveText(R.string.i_known).show();
					}
				});

				audioRecorder.startRecording();
			}

			@Override
			public void onRecordEnd() {
				// Finishing waits 200 ms, and the dialog is dismissed only if a recorder exists.
				new Handler().postDelayed(this::finishRecording, 200);
			}

			private void finishRecording() {
				if (audioRecorder != null) {
					audioRecorder.finishRecording();
					if (recordDialog.isAdded()) {
						recordDialog.dismiss();
					}
				}
			}

			@Override
			public void onRecordCancelHint() {
				recordDialog.setMode(RecordDialogFragment.Mode.CANCEL);
			}

			@Override
			public void onRecordCancel() {
				Logger.e("Audio", "record cancel");

				if (audioRecorder == null) {
					Logger.e("Audio", "mAudioRecord null");
					return;
				}

				audioRecorder.cancelRecording();
				new Handler().postDelayed(this::dismissRecordDialogIfAdded, 200);
			}

			private void dismissRecordDialogIfAdded() {
				if (recordDialog.isAdded()) {
					recordDialog.dismiss();
				}
			}

			@Override
			public void onRecordStop() {
				// Finishing the recorder and dismissing the dialog are moved onto the UI thread.
				mActivity.runOnUiThread(this::stopRecordUi);
			}

			private void stopRecordUi() {
				audioRecorder.finishRecording();
				recordDialog.dismiss();
				recordDialog.isAdded();
			}

			@Override
			public void onSendText(String text) {
				// With atAll set the text is converted by KeyboardUtils.convertAtAll; mentions, if
				// any, mark the message as textType 1 and carry the user list and atAll flag.
				String textBody = atAll ? KeyboardUtils.convertAtAll(text) : text;
				TextChatMessage chatMsg = TextChatMessage.newSendTextMessage(AtworkApplication.baseContext, textBody,
						bingRoom.mBingId, bingRoom.fromDomainName, ParticipantType.Bing, null,
						null, false, -1L, -1L, bingRoom.fromUserId);

				if (atUsers.size() > 0) {
					chatMsg.textType = 1;
					chatMsg.setAtUsers(atUsers);
					chatMsg.setAtAll(atAll);
				}
				sendMessage(chatMsg);
				// Mentions, input and atAll are cleared after each send so the next text starts
				// without them.
				atUsers.clear();
				inputView.clearTextInput();

				atAll = false;
			}

			@Override
			public void onUnused() {
			}

			@Override
			public void onAtClick() {
				// Opens the bing's member list in SELECT mode under request code 4; the flag makes
				// onStart reopen the keyboard afterwards.
				returnFromAtList = true;
				Intent atIntent = ContactCommonListActivity.createIntent(getActivity(),
						ContactCommonListViewMode.SELECT, ParticipantType.Bing, bingRoom.mBingId,
						bingRoom.mOrgCode);
				startActivityForResult(atIntent, 4);
			}

			@Override
			public void onRecordingHint() {
				recordDialog.setMode(RecordDialogFragment.Mode.RECORDING);
			}

			@Override
			public void onInputReset() {
				resetInputState();
			}

			@Override
			public boolean isCancelZone() {
				return recordDialog.isCancelZone();
			}

			@Override
			public void onAtCancelled() {
				atUsers.clear();
			}
		});

		// The receiver row and its label both open the member list in SHOW mode.
		receiverLayout.setOnClickListener(this::openMemberListFromView);
		receiverLabelView.setOnClickListener(this::onReceiverClick);

		moreView.setChatMoreViewListener(new ChatMoreView.ChatMoreViewListener() {

			@Override
			public void onExtra1() {
			}

			@Override
			public void onExtra2() {
			}

			@Override
			public void onExtra3() {
			}

			@Override
			public void onExtra4() {
			}

			@Override
			public void onExtra5() {
			}

			@Override
			public void onExtra6() {
			}

			@Override
			public void onCameraClick() {
				// The camera is blocked during a VoIP call; otherwise camera permission is
				// requested and the device is checked for a camera before taking the photo.
				if (VoipUtils.isHandlingVoipCall()) {
					ToastUtil.showToast(R.string.alert_is_handling_voip_meeting_click_voip);
					return;
				}
				CacheStore.getInstance().requestPermissions(BingDetailFragment.this, new String[]{Manifest.permission.CAMERA}, new PermissionCallback() {
					@Override
					public void onGranted() {
						PackageManager pm = AtworkApplication.baseContext.getPackageManager();
						if (!pm.hasSystemFeature(PackageManager.FEATURE_CAMERA)) {
							com.selnotro.atwork.utils.ToastUtil.showToast(getResources()
									.getString(R.string.CAN_NOT_FOUND_CAMERA));
							return;
						}

						// takePhoto starts the camera under request code 1 and returns the path
						// the photo will be saved to, which the camera result handler reads later.
						cameraImagePath = FileOpenUtils.takePhoto(BingDetailFragment.this, 1);
						getActivity().overridePendingTransition(R.anim.in_from_right,
								R.anim.out_to_left);
					}

					@Override
					public void onDenied(String denyPermission) {
						KeyboardUtils.showPermissionDenied(getContext(), Manifest.permission.CAMERA);
					}
				});
			}

			@Override
			public void onAlbumClick() {
				Intent intent = MediaSelectActivity.createIntent(AtworkApplication.baseContext);
				// Enables full-mode selection in the picker; the album result reads it back as
				// DATA_SELECT_FULL_MODE.
				intent.putExtra("DATA_OPEN_FULL_MODE_SELECT", true); // 开启原图
				intent.setType(IMAGE_TYPE);
				startActivityForResult(intent, 2);
			}

			@Override
			public void onFileClick() {
				Intent intent = FileSelectActivity.newIntent(
						AtworkApplication.baseContext, FileSelectActivity.SelectMode.SEND, false);
				startActivityForResult(intent, 3);
			}

			@Override
			public void onDropboxClick() {
				// Opens the current user's own dropbox in the app's domain in Send mode, with
				// results under request code 6.
				Dropbox dropbox = new Dropbox();
				dropbox.mDomainId = AppConfig.DOMAIN_ID;
				dropbox.mSourceId = LoginUserInfo.getInstance().getLoginUserId(mActivity);
				dropbox.mSourceType = Dropbox.SourceType.User;

				Intent intent = SaveToDropboxActivity.createIntent(mActivity, dropbox, DropboxBaseActivity.DisplayMode.Send, false);
				startActivityForResult(intent, 6);
			}
		});
	}

	private void onVoiceClick(View view) {
		// Taps within 500 ms of the previous one are ignored, so playback isn't started and
		// stopped by a double tap.
		if (ClickUtils.isFastClick(500)) {
			return;
		}

		if (audioPlaying) {
			audioPlaying = false;
			AudioPlayer.stopPlaying();
		} else {
			playAudio();
		}
	}

	private void onReadUnreadClick(View view) {
		// Opens the read list when everyone has confirmed and the unread list otherwise.
		BingReadUnreadFragment.ReadOrUnread type = bingRoom.isAllConfirmed() ? BingReadUnreadFragment.ReadOrUnread.Read
				: BingReadUnreadFragment.ReadOrUnread.Unread;
		startActivity(BingReadUnreadActivity.createIntent(getActivity(), bingRoom.mBingId, type));
	}

	@Override
	public void onEmojiconBackspaceClicked(View view) {
		EmojiconsFragment.backspace(inputView.getEmojiIconEditText());
	}

	@Override
	public void onEmojiconClicked(Emojicon emojicon) {
		EmojiconsFragment.input(inputView.getEmojiIconEditText(),
				emojicon);
	}

	/**
	 * Asks for the opposite of the current favorite state; the local flag and icon change only
	 * after the server reports success.
	 */
	private void toggleFavor(View view) {
		FloatWindowManager.getInstance().setFavorite(bingRoom.mBingId, bingRoom.fromDomainName,
				!bingRoom.favorite, new FloatWindowManager.FavorCallback() {
					@Override
					public void onSuccess() {
						bingRoom.favorite = !bingRoom.favorite;
						refreshFavorState();
						BingManager.notifyBingChanged();
					}

					@Override
					public void onError(int errorCode, String errorMsg) {
						ErrorHandleUtil.handleError(errorCode, errorMsg);
					}
				});
	}

	/**
	 * Keyboard state -3 runs showEmojiPanel once until state -2 clears emojiPanelOpened and
	 * replyClickGuard.
	 */
	private void onKeyboardStateChanged(int state) {
		if (-3 == state) {
			if (!emojiPanelOpened) {
				showEmojiPanel();
				emojiPanelOpened = true;
			}
		} else if (-2 == state) {
			emojiPanelOpened = false;
			replyClickGuard = false;
		}
	}

	/**
	 * The height is saved in KeyboardHeightStore and kept in keyboardHeight for later panel
	 * sizing.
	 */
	private void onKeyboardHeightChanged(int height) {
		KeyboardHeightStore.saveKeyboardHeight(getActivity(), height);
		keyboardHeight = height;
	}

	private void onReceiverClick(View view) {
		openMemberList();
	}

	private void openMemberListFromView(View view) {
		openMemberList();
	}

	/**
	 * Opens the bing's member list in SHOW mode with its id and org code.
	 */
	private void openMemberList() {
		startActivity(ContactCommonListActivity.createIntent(getActivity(), ContactCommonListViewMode.SHOW,
				ParticipantType.Bing, bingRoom.mBingId, bingRoom.mOrgCode));
	}

	private void playAudio() {
		if (VoipUtils.isHandlingVoipCall()) {
			ToastUtil.showToast(R.string.alert_is_handling_voip_meeting_click_voip);
			return;
		}

		// Wraps the bing's voice in a message that exposes its media id and original message id so
		// AudioPlayer can play it like a chat voice.
		BaseChatMessage playable = new BaseChatMessage() {
			@Override
			public String getMediaId() {
				return bingRoom.mediaId;
			}

			@Override
			public String getKeyId() {
				return bingRoom.postMessage.mOriginalMessageId;
			}
		};
		// If the media is missing, playback isn't started and audioPlaying stays false.
		if (MediaCenterNetManager.isMediaMissing(playable.getMediaId())) {
			return;
		}
		audioPlaying = true;
		AudioPlayer.playChatMessage(getActivity(), playable, new VoicePlayListener() {

			@Override
			public void start() {
				// Icon changes are posted to the voice view and skipped if the fragment has been
				// detached meanwhile.
				voiceContentView.post(this::showStopIcon);
			}

			private void showStopIcon() {
				if (isAdded()) {
					voiceContentView.setCompoundDrawablesWithIntrinsicBounds(ContextCompat.getDrawable(getActivity(),
							R.mipmap.icon_bing_voice_stop), null, null, null);
				}
			}

			@Override
			public void onPlayFinished(BaseChatMessage voiceMsg) {
				audioPlaying = false;
				voiceContentView.post(this::showPlayIcon);
			}

			private void showPlayIcon() {
				if (isAdded()) {
					voiceContentView.setCompoundDrawablesWithIntrinsicBounds(ContextCompat.getDrawable(getActivity(),
							R.mipmap.icon_bing_voice_play), null, null, null);
				}
			}
		});
	}

	private boolean initBingRoom() {
		// The stored keyboard height is loaded before the room lookup so panels have a size even
		// if the keyboard hasn't opened yet.
		keyboardHeight = loadKeyboardHeight();
		Bundle arguments = getArguments();
		if (arguments != null) {
			String bingId = arguments.getString("DATA_BING_ROOM_ID");
			bingRoom = FloatWindowManager.getInstance().getBingRoom(getActivity(), bingId);

			if (bingRoom == null) {
				toast(R.string.message_expired);
				finish();
				return false;
			}
		}
		// The input view gets this fragment whenever the method returns true, including when no
		// arguments were given.
		inputView.setFragment(this);
		return true;
	}

	/**
	 * Links come before attachments in one media list, and the adapter receives the current
	 * confirm status.
	 */
	private void initReplyAndMediaLists() {
		// media
		List<BingItem> items = new ArrayList<>();
		items.addAll(bingRoom.mLinkList);
		items.addAll(bingRoom.mAttachList);

		attachAdapter = new BingAttachAdapter(getActivity(), items, bingRoom.getConfirmStatus(getActivity()));
		attachAdapter.setListener(new BingAttachListener() {
			@Override
			public void onLinkClick(BingHyperlink link) {
				ArticleItem article = new ArticleItem();
				article.url = link.mUrl;
				article.mCoverUrl = link.mCoverUrl;
				article.title = link.mTitle;
				article.summary = link.mSummary;

				WebViewControlAction action = WebViewControlAction.newAction().setUrl(link.mUrl).setTitle(link.mTitle).setArticleItem(article);
				Intent intent = WebViewActivity.getIntent(getActivity(), action);
				getActivity().startActivity(intent);
			}

			@Override
			public void onAttachmentClick(BingAttachment attachment) {
				showFileStatusDialog(bingRoom.targetId, attachment);
			}

			@Override
			public void onAttachmentImageClick(BingAttachment attachment) {
				openAttachment(attachment);
			}
		});
		// Vertical scrolling is turned off so the media list, which sits inside the header, lays
		// out all items while the outer reply list does the scrolling.
		LinearLayoutManager mediaLayoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false) {
			@Override
			public boolean canScrollVertically() {
				return false;
			}
		};

		mediaListView.setLayoutManager(mediaLayoutManager);
		mediaListView.setAdapter(attachAdapter);

		// reply
		replyAdapter = new BingReplyListAdapter(getActivity(), replyMessages, bingRoom.targetId,
				this::onReplyClicked);
		replyAdapter.addHeaderView(mHeaderView);
		replyAdapter.setReSendListener(this::resendMessage);
		replyAdapter.setMediaListener(new BingReplyMediaListener() {
			@Override
			public void onImageClick(ImageChatMessage imgMsg) {
				openImagePreview(imgMsg);
			}

			@Override
			public void onFileClick(FileTransferChatMessage fileTransferChatMsg) {
				// File messages holding a GIF or static image open in the image preview; other
				// files open the file dialog.
				if (fileTransferChatMsg.isGifType() || fileTransferChatMsg.isStaticImgType()) {
					openImagePreview(fileTransferChatMsg);
				} else {
					showFileDialog(fileTransferChatMsg);
				}
			}
		});
		LinearLayoutManager replyLayoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
		replyListView.setLayoutManager(replyLayoutManager);
		replyListView.setAdapter(replyAdapter);
	}

	/**
	 * A fully sent reply is ignored if it is a confirm message and offers deletion only in status
	 * Sended; otherwise the sender's info opens and picking the user inserts a mention.
	 */
	private void onReplyClicked(int chatPos) {
		ChatPostMessage chatPostMessage = replyMessages.get(chatPos);
		if (FileSizeUtils.isSendComplete(chatPostMessage)) {
			if (chatPostMessage instanceof BingConfirmChatMessage) {
				return;
			}

			if (ChatStatus.Sended == chatPostMessage.chatStatus) {
				confirmDelete(chatPostMessage);
			}
		} else {
			replyClickGuard = true;
			new Handler().postDelayed(() -> replyClickGuard = false, 2000);

			ReadStatusHelper.openUserInfo(getActivity(),
					bingRoom.mOrgCode, chatPostMessage.mFromDomain, chatPostMessage.from, this::onUserSelected);
		}
	}

	private void onUserSelected(ShowListItem item) {
		if (item != null) {
			insertAtUser(item);
		}
	}

	private void resendMessage(ChatPostMessage chatMsg) {
		prepareResend(chatMsg);
	}

	/**
	 * The delivery time is set to now, so the next resort moves the message to its new place;
	 * status, avatar and name are refreshed before dispatchSend routes it by type.
	 */
	private void prepareResend(ChatPostMessage chatMsg) {
		chatMsg.deliveryTime = DateUtils.getCurrentTimeMillis();
		chatMsg.chatStatus = ChatStatus.Sending;

		chatMsg.mMyAvatar = LoginUserInfo.getInstance().getLoginUserAvatar(
				AtworkApplication.baseContext);
		chatMsg.mMyName = LoginUserInfo.getInstance().getLoginUserShowName(
				AtworkApplication.baseContext);
		dispatchSend(chatMsg);
	}

	private void confirmDelete(ChatPostMessage chatPostMessage) {
		new AtworkAlertDialog(getActivity(), AtworkAlertDialog.Type.SIMPLE).setContent(
				R.string.delete_my_reply).setPositiveText(R.string.delete).setClickListener(dialogListener -> undoReply(chatPostMessage, dialogListener)).show();
	}

	/**
	 * Shows the loading dialog and submits an undo event for the reply's deliveryId; the reply
	 * leaves the list only when ACTION_UNDO_REPLY arrives, and the dialog closes on
	 * UNDO_REPLY_SEND_SUCCESSFULLY.
	 */
	private void undoReply(ChatPostMessage chatPostMessage, AlertDialogListener listener) {
		loadingDialog.show();
		BingUndoEventMessage eventMessage = BingUndoEventMessage.newUndoEventMessage(AtworkApplication.baseContext,
				bingRoom.mBingId, bingRoom.fromDomainName, chatPostMessage.deliveryId);
		FloatWindowManager.getInstance().submitMessage(eventMessage);
	}

	private void loadReplies() {
		FloatWindowManager.getInstance().queryReplies(getActivity(), bingRoom.mBingId, this::onRepliesLoaded);
	}

	/**
	 * Loaded replies are appended to whatever the list already holds, then sorted, persisted, and
	 * announced through BingManager.
	 */
	private void onRepliesLoaded(List repMessages) {
		replyMessages.addAll(repMessages);
		refreshReplyList(true);
		saveReplies();
		BingManager.notifyBingChanged();
	}

	/**
	 * Clears the bing's flag and its stored messages, then writes the whole current list back; the
	 * null check covers an onStop after the room lookup failed.
	 */
	private void saveReplies() {
		if (bingRoom == null) {
			return;
		}

		FloatWindowManager.getInstance().clearBingFlag(bingRoom.mBingId);
		BingMessageService.getInstance().clearBingMessages(bingRoom.mBingId);
		FloatWindowManager.getInstance().saveBingReplies(AtworkApplication.baseContext, bingRoom, replyMessages);
	}

	private void sortReplies() {
		Collections.sort(replyMessages, (ChatPostMessage lhs, ChatPostMessage rhs) -> BingDetailFragment.compareReplies(lhs, rhs));
	}

	private static int compareReplies(ChatPostMessage lhs, ChatPostMessage rhs) {
		// Arguments are passed to DateUtils.compare in reversed order, so replies sort opposite to
		// its natural order of deliveryTime.
		return DateUtils.compare(rhs.deliveryTime, lhs.deliveryTime);
	}

	/**
	 * TEXT shows the text view and VOICE shows the duration with a trailing quote mark, so a
	 * duration of 12 reads 12"; other types leave both views as the layout set them.
	 */
	private void refreshBingContent() {
		if (bingRoom == null) {
			return;
		}

		refreshAvatarAndTitle();

		if (BingType.TEXT == bingRoom.bingType) {
			textContentView.setVisibility(View.VISIBLE);
			voiceContentView.setVisibility(View.GONE);
			textContentView.setText(bingRoom.mContent);
		} else if (BingType.VOICE == bingRoom.bingType) {
			textContentView.setVisibility(View.GONE);
			voiceContentView.setVisibility(View.VISIBLE);
			voiceContentView.setText(bingRoom.duration + "\"");
		}

		// For a discussion source the discussion name is looked up asynchronously and the from
		// label and name appear only on success.
		if (SourceType.DISCUSSION == bingRoom.sourceType) {
			DiscussionManager.getInstance().queryDiscussion(getActivity(), bingRoom.targetId,
					new DiscussionApi.DiscussionCallback2() {
						@Override
						public void onSuccess(@NonNull Discussion discussion) {
							fromLabelView.setVisibility(View.VISIBLE);
							fromNameView.setVisibility(View.VISIBLE);
							fromNameView.setText(discussion.mName);
						}

						@Override
						public void onFail(int errorCode, String errorMsg) {
							ErrorHandleUtil.handleError(errorCode, errorMsg);
						}
					});
		}

		timeView.setText(DateFormatUtils.formatTime(getActivity(), bingRoom.deliveryTime));
		refreshFavorState();
		refreshReceiverLabel();
	}

	private void refreshAvatarAndTitle() {
		// The avatar and the formatted title are both loaded from the sender's user id and domain.
		AvatarLoader.loadAvatar(avatarView, bingRoom.fromUserId, bingRoom.fromDomain, true, true);

		AvatarRequestBuilder builder = AvatarRequestBuilder.newInstance().setNameView(titleLabelView)
				.setUserId(bingRoom.fromUserId).setDomainId(bingRoom.fromDomain).setDiscussionId(bingRoom.targetId)
				.setTitleFormat(getActivity().getString(R.string.bing_msg_receive_title));
		FloatWindowManager.getInstance().displayTitle(builder);
	}

	private void refreshUnreadCount() {
		// Shows the all-confirmed text, or the unconfirmed count formatted into
		// bing_not_confirm_sum.
		if (bingRoom.isAllConfirmed()) {
			unreadView.setText(R.string.bing_all_confirm);
		} else {
			int unconfirmedCount = bingRoom.getUnconfirmedCount();
			unreadView.setText(getStrings(R.string.bing_not_confirm_sum, unconfirmedCount));
		}
	}

	private void refreshFavorState() {
		if (bingRoom.favorite) {
			starView.setImageResource(R.mipmap.icon_bing_favor);
		} else {
			starView.setImageResource(R.mipmap.icon_bing_un_favor);
		}
	}

	/**
	 * An empty member list blanks the label; otherwise the first member's name fills it, and with
	 * more than one member a suffix with the count follows it, so 3 members show the first name
	 * plus the suffix formatted with 3.
	 */
	public void refreshReceiverLabel() {
		List<BingMember> memberList = bingRoom.mMemberList;
		if (CollectionUtils.isEmpty(memberList)) {
			receiverLabelView.setText("");
			return;
		}

		AvatarRequestBuilder builder = AvatarRequestBuilder.newInstance().setNameView(receiverLabelView)
				.setUserId(memberList.get(0).mUserId).setDomainId(memberList.get(0).mDomainId).setDiscussionId(bingRoom.targetId);
		if (1 != memberList.size()) {
			builder.setTitleFormat("%s" + AtworkApplication.getResourceString(R.string.bing_select_contact_suffix, memberList.size()));
		}
		com.selnotro.atwork.utils.RequestExecutor.execute(builder);
	}

	private void showFileStatusDialog(String domainId, FileStatusInfo itemData) {
		FileStatusDialogFragment fileDialog = new FileStatusDialogFragment();
		fileDialog.setData(domainId, itemData);
		// When the dialog updates a file's status, the bing's post message is saved again.
		fileDialog.setUpdateFileDataListener(fileStatusInfo -> saveBingPost(fileStatusInfo));
		fileDialog.show(getChildFragmentManager(), "FILE_DIALOG");
		AudioPlayer.stopPlaying();
		com.selnotro.atwork.utils.KeyboardUtils.hideKeyboard(getActivity(), inputView.getEmojiIconEditText());
	}

	/**
	 * Persists the whole bing post message through BingMessageService.
	 */
	private void saveBingPost(FileStatusInfo info) {
		BingMessageService.getInstance().saveBingMessage(AtworkApplication.baseContext, bingRoom.postMessage);
	}

	private void showFileDialog(FileTransferChatMessage itemData) {
		FileDialogFragment fileDialog = new FileDialogFragment();
		fileDialog.setData(bingRoom.targetId, itemData, null);
		fileDialog.show(getChildFragmentManager(), "FILE_DIALOG");
		AudioPlayer.stopPlaying();
		com.selnotro.atwork.utils.KeyboardUtils.hideKeyboard(getActivity(), inputView.getEmojiIconEditText());
	}

	/**
	 * The preview activity reads the static image list, so it is rebuilt first and the clicked
	 * message's index is passed as image_count.
	 */
	private void openImagePreview(ChatPostMessage itemData) {
		collectImageMessages();
		int currentImgIndex = ImageSwitchInChatActivity.sImageChatMessageList.indexOf(itemData);
		Intent intent = new Intent();
		intent.putExtra("image_count", currentImgIndex);
		intent.setClass(AtworkApplication.baseContext, ImageSwitchInChatActivity.class);
		intent.putExtra("session", BingMessageFormatter.buildSessionExtra(bingRoom));
		startActivity(intent, false);
		com.selnotro.atwork.utils.KeyboardUtils.hideKeyboard(getActivity(), inputView.getEmojiIconEditText());
	}

	/**
	 * The start index counts images until one whose deliveryId equals the attachment's key id. For
	 * example attachments doc, imgA, imgB with imgB clicked give the list imgA, imgB and index 1.
	 */
	private void openAttachment(BingAttachment attachment) {
		collectAttachmentImages();
		int currentImgIndex = 0;
		for (ChatPostMessage msg : ImageSwitchInChatActivity.sImageChatMessageList) {
			if (attachment.getKeyId().equals(msg.deliveryId)) {
				break;
			}
			currentImgIndex++;
		}

		Intent intent = new Intent();
		intent.putExtra("image_count", currentImgIndex);
		intent.setClass(AtworkApplication.baseContext, ImageSwitchInChatActivity.class);
		intent.putExtra("session", BingMessageFormatter.buildSessionExtra(bingRoom));
		intent.putExtra("DATA_BING_ID", bingRoom.mBingId);
		startActivity(intent, false);
		com.selnotro.atwork.utils.KeyboardUtils.hideKeyboard(getActivity(), inputView.getEmojiIconEditText());
	}

	/**
	 * Builds stand-alone image messages for image attachments only, using the key id as deliveryId
	 * so openAttachment can find the clicked one.
	 */
	private void collectAttachmentImages() {
		ImageSwitchInChatActivity.sImageChatMessageList.clear();

		for (BingAttachment attachment : bingRoom.mAttachList) {
			if (!attachment.isImageType()) {
				continue;
			}

			ImageChatMessage msg = new ImageChatMessage();
			msg.mBodyType = BodyType.Image;
			msg.deliveryId = attachment.getKeyId();
			msg.mediaId = attachment.mMediaId;
			msg.isGif = attachment.isGifType();
			ImageSwitchInChatActivity.sImageChatMessageList.add(msg);
		}
	}

	/**
	 * Keeps image replies and file replies holding a GIF or static image, then sorts them with the
	 * same reversed time order as the reply list.
	 */
	private void collectImageMessages() {
		ImageSwitchInChatActivity.sImageChatMessageList.clear();
		for (ChatPostMessage msg : replyMessages) {
			if (!(msg instanceof ImageChatMessage) && !(msg instanceof FileTransferChatMessage)) {
				continue;
			}

			if (msg instanceof FileTransferChatMessage) {
				FileTransferChatMessage fileMsg = (FileTransferChatMessage) msg;
				if (!fileMsg.isGifType() && !fileMsg.isStaticImgType()) {
					continue;
				}
				ImageSwitchInChatActivity.sImageChatMessageList.add(msg);
			} else {
				ImageSwitchInChatActivity.sImageChatMessageList.add(msg);
			}
		}

		Collections.sort(ImageSwitchInChatActivity.sImageChatMessageList,
				(ChatPostMessage lhs, ChatPostMessage rhs) -> BingDetailFragment.compareImages(lhs, rhs));
	}

	private static int compareImages(ChatPostMessage lhs, ChatPostMessage rhs) {
		return DateUtils.compare(rhs.deliveryTime, lhs.deliveryTime);
	}

	private void insertAtUser(@NonNull ShowListItem item) {
		// A mention needs the text field, so voice input is switched back first.
		if (inputView.getChatInputType() == ChatInputType.Voice) {
			inputView.setVoiceVisible(true);
		}

		inputView.insertingUser = true;

		int currSelection = inputView.getEmojiIconEditText().getSelectionStart();
		StringBuilder sb = new StringBuilder();
		sb.append("@").append(item.getTitle()).append(" ");
		// The cursor moves past the inserted name: a cursor at 4 with "@Kim " (length 5) ends at
		// 9.
		currSelection += sb.length();
		SpannableString ss = createImageSpan(KeyboardUtils.createAtBitmap(mActivity, sb.toString()), sb.toString());
		inputView.insertSpan(ss);
		atUsers.addAll(ModelUtil.toUserHandleInfos(Collections.singletonList(item)));

		hideAllPanels();

		inputView.insertingUser = false;
		inputView.getEmojiIconEditText().setSelection(currSelection);
	}

	@Override
	protected boolean onBackPressed() {
		hideSoftInput();
		finish();

		return false;
	}

	/**
	 * Does nothing if the more panel is already on screen; otherwise the emoji panel is slid away
	 * first and the area is prepared with the keyboard hidden.
	 */
	private void showMoreView() {
		if (moreView.isShown()) {
			return;
		}

		togglePanel(moreView, emojiView);
		prepareFunctionArea();
	}

	/**
	 * If the other panel is already gone, the requested one appears after 100 ms; otherwise the
	 * other panel slides down by its own height over 100 ms, is hidden when the animation ends,
	 * and only then is the requested one shown.
	 */
	public void togglePanel(final View panel, final View trigger) {
		if (View.GONE == trigger.getVisibility()) {
			showPanelDelayed(panel);
		} else {
			slideDownAnimation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f,
					Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f,
					Animation.RELATIVE_TO_SELF, 1.0f);
			slideDownAnimation.setDuration(100);
			slideDownAnimation.setAnimationListener(new Animation.AnimationListener() {
				@Override
				public void onAnimationStart(Animation animation) {
				}

				@Override
				public void onAnimationRepeat(Animation animation) {
				}

				@Override
				public void onAnimationEnd(Animation animation) {
					trigger.setVisibility(View.GONE);
					showPanelDelayed(panel);
				}
			});
			trigger.startAnimation(slideDownAnimation);
		}
	}

	public void showPanelDelayed(View panel) {
		panel.postDelayed(() -> showPanel(panel), 100);
	}

	/**
	 * The panel slides up from one full height below its place to its place over 100 ms.
	 */
	private void showPanel(View panel) {
		functionAreaView.setVisibility(View.VISIBLE);
		panel.setVisibility(View.VISIBLE);
		slideUpAnimation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f,
				Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 1.0f,
				Animation.RELATIVE_TO_SELF, 0.0f);
		slideUpAnimation.setDuration(100);
		panel.setAnimation(slideUpAnimation);
	}

	/**
	 * ADJUST_NOTHING stops the layout from resizing while the keyboard is hidden and the panel
	 * area takes its space.
	 */
	private void prepareFunctionArea() {
		getActivity().getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING);
		setFunctionAreaHeight(getPanelHeight());
		functionAreaView.setVisibility(View.VISIBLE);
		hideSoftInput();
	}

	private void hideSoftInput() {
		com.selnotro.atwork.utils.KeyboardUtils.hideKeyboard(getActivity(), inputView.getEmojiIconEditText());
	}

	/**
	 * The emoji height is set even when the panel is already visible; togglePanel runs only when
	 * it isn't.
	 */
	private void toggleEmojiPanel() {
		emojiView.getLayoutParams().height = getPanelHeight();
		if (emojiView.isShown()) {
			return;
		}
		prepareFunctionArea();
		togglePanel(emojiView, moreView);
	}

	/**
	 * Runs for keyboard state -3; the window is asked to keep the keyboard hidden only when the
	 * more panel isn't on screen, then the whole function area is hidden.
	 */
	private void showEmojiPanel() {
		moreView.getLayoutParams().height = getPanelHeight();
		if (!moreView.isShown()) {
			getActivity().getWindow().setSoftInputMode(
					WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		}
		hideFunctionArea();
		inputView.clearInputState();
	}

	/**
	 * Panel height is derived from keyboardHeight through ChatBubbleUtil.
	 */
	private int getPanelHeight() {
		return ChatBubbleUtil.getMinBubbleWidth(keyboardHeight);
	}

	/**
	 * The container and the more panel always get the same height.
	 */
	private void setFunctionAreaHeight(int height) {
		functionAreaView.getLayoutParams().height = height;
		moreView.getLayoutParams().height = height;
	}

	private int loadKeyboardHeight() {
		return KeyboardHeightStore.getKeyboardHeight();
	}

	private void hideFunctionArea() {
		functionAreaView.setVisibility(View.GONE);
		moreView.setVisibility(View.GONE);
		emojiView.setVisibility(View.GONE);
	}

	/**
	 * If the panel area is showing, the panels are hidden and the area is set to the keyboard
	 * height while the keyboard opens; 300 ms later restoreSoftInput switches back to
	 * ADJUST_RESIZE and hides the area.
	 */
	private void hideAllPanels() {
		if (functionAreaView.isShown()) {
			moreView.setVisibility(View.GONE);
			emojiView.setVisibility(View.GONE);

			setFunctionAreaHeight(keyboardHeight);
			functionAreaView.requestLayout();
		}

		com.selnotro.atwork.utils.KeyboardUtils.showKeyboard(getActivity(), inputView.getEmojiIconEditText());
		new Handler().postDelayed(this::restoreSoftInput, 300);
	}

	private void restoreSoftInput() {
		// The delayed call can arrive after the fragment has gone, so it returns then.
		if (!isAdded()) {
			return;
		}

		getActivity().getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		functionAreaView.setVisibility(View.GONE);
	}

	private void resetInputState() {
		inputView.clearInputState();
		hideSoftInput();
		hideFunctionArea();
	}

	/**
	 * Marks a message whose file can't be found as not sent without adding it to the list;
	 * file-status messages also get FileStatus.NOT_SENT.
	 */
	private void markFileMissing(ChatPostMessage chatMsg) {
		com.selnotro.atwork.utils.ToastUtil.showToast(getResources().getString(R.string.file_not_exists));
		chatMsg.chatStatus = ChatStatus.Not_Send;
		if (chatMsg instanceof FileStatusMessage) {
			((FileStatusMessage) chatMsg).setFileStatus(FileStatus.NOT_SENT);
		}
	}

	/**
	 * Used for text, dropbox items and media that already has a media id: the message is listed,
	 * cached for this bing and submitted with no upload.
	 */
	private void sendMessage(ChatPostMessage chatMsg) {
		addReplyMessage(chatMsg);
		MessageCache.getInstance().addMessage(bingRoom.mBingId, chatMsg);

		noop();

		FloatWindowManager.getInstance().submitMessage(chatMsg);
		hideSoftInput();
		resetInputState();
	}

	/**
	 * contains relies on ChatPostMessage equality, so the same message added by progress updates
	 * and again on send appears once; the list is always resorted.
	 */
	private void addReplyMessage(ChatPostMessage chatMsg) {
		if (!replyMessages.contains(chatMsg)) {
			replyMessages.add(chatMsg);
		}
		refreshReplyList(true);
	}

	private void dispatchUpload(String uploadType, String path, ChatPostMessage chatMsg,
							   boolean deleteSoure) {
		// An empty path or a file that doesn't exist marks the message as not sent and stops
		// before it is listed or saved.
		if (TextUtils.isEmpty(path)) {
			markFileMissing(chatMsg);
			return;
		}
		File file = new File(path);
		if (!file.exists()) {
			markFileMissing(chatMsg);
			return;
		}

		addReplyMessage(chatMsg);
		noop();
		MessageCache.getInstance().addMessage(bingRoom.mBingId, chatMsg);
		BingMessageService.getInstance().saveMessage(AtworkApplication.baseContext, chatMsg);

		// A full-mode image only has its path recorded against the deliveryId; every other type
		// gets an upload request with the deleteSource flag.
		if (MediaCenterNetManager.TYPE_FULL_IMAGE.equals(uploadType)) {
			MediaCenterNetManager.setFilePath(getActivity(), chatMsg.deliveryId, path);
		} else {
			UploadRequestBuilder value = UploadRequestBuilder.newBuilder().setUploadType(uploadType)
					.setMsgId(chatMsg.deliveryId).setFilePath(path)
					.setDeleteSource(deleteSoure);
			MediaCenterNetManager.upload(getActivity(), value);
		}

		// Each start method adds a listener only while the message is SENDING and none exists yet
		// for its deliveryId and type.
		if (chatMsg instanceof VoiceChatMessage) {
			VoiceChatMessage voiceMsg = (VoiceChatMessage) chatMsg;
			startVoiceUpload(voiceMsg);
		} else if (chatMsg instanceof ImageChatMessage) {
			ImageChatMessage imgMsg = (ImageChatMessage) chatMsg;
			startImageUpload(imgMsg);
		} else if (chatMsg instanceof FileTransferChatMessage) {
			FileTransferChatMessage fileMsg = (FileTransferChatMessage) chatMsg;
			startFileUpload(fileMsg);
		}

		hideSoftInput();
		resetInputState();
	}

	/**
	 * With no replies, the empty text shows, the count row hides and the list's ABOVE rule gets
	 * RelativeLayout.TRUE as its anchor; otherwise the list optionally resorts, the count shows
	 * its size, say "3", and the list sits above the input area.
	 */
	private void refreshReplyList(boolean resort) {
		if (CollectionUtils.isEmpty(replyMessages)) {
			replyAdapter.notifyDataSetChanged();
			noReplyView.setVisibility(View.VISIBLE);
			replyListView.setVisibility(View.VISIBLE);
			responseLayout.setVisibility(View.GONE);

			RelativeLayout.LayoutParams param = (RelativeLayout.LayoutParams) replyListView
					.getLayoutParams();
			param.addRule(RelativeLayout.ABOVE, RelativeLayout.TRUE);
			replyListView.setLayoutParams(param);
		} else {
			if (resort) {
				sortReplies();
			}
			replyAdapter.notifyDataSetChanged();
			replyListView.setVisibility(View.VISIBLE);
			noReplyView.setVisibility(View.GONE);
			responseLayout.setVisibility(View.VISIBLE);
			responseCountView.setText("" + replyMessages.size());

			RelativeLayout.LayoutParams param = (RelativeLayout.LayoutParams) replyListView
					.getLayoutParams();
			param.addRule(RelativeLayout.ABOVE, R.id.chat_detail_input_area);
			replyListView.setLayoutParams(param);
		}
	}

	/**
	 * Voice is re-uploaded from its stored audio path; image and file messages without a media id
	 * reset progress to 0 and upload again, while those with one are marked SENDED and sent
	 * directly; other types only redraw.
	 */
	private void dispatchSend(ChatPostMessage chatMsg) {
		if (chatMsg instanceof TextChatMessage) {
			sendMessage(chatMsg);
		} else if (chatMsg instanceof VoiceChatMessage) {
			VoiceChatMessage voiceMsg = (VoiceChatMessage) chatMsg;
			voiceMsg.fileStatus = FileStatus.SENDING;
			dispatchUpload(MediaCenterNetManager.COMMON_FILE_TYPE,
					VoiceChatMessage.getAudioPath(mActivity, voiceMsg.deliveryId), voiceMsg, false);
		} else if (chatMsg instanceof ImageChatMessage) {
			ImageChatMessage imgMesg = (ImageChatMessage) chatMsg;
			if (StringUtils.isBlank(imgMesg.mediaId)) {
				imgMesg.fileStatus = FileStatus.SENDING;
				imgMesg.progress = 0;
				String uploadType = imgMesg.isFullMode() ? MediaCenterNetManager.TYPE_FULL_IMAGE : MediaCenterNetManager.IMAGE_UPLOAD_TYPE;
				String path = FileSaveUtil.getMessageFilePath(mActivity, imgMesg);
				dispatchUpload(uploadType, path, imgMesg, false);
			} else {
				imgMesg.fileStatus = FileStatus.SENDED;
				sendMessage(imgMesg);
			}
		} else if (chatMsg instanceof FileTransferChatMessage) {
			FileTransferChatMessage fileMsg = (FileTransferChatMessage) chatMsg;
			if (StringUtils.isBlank(fileMsg.mediaId)) {
				fileMsg.fileStatus = FileStatus.SENDING;
				fileMsg.progress = 0;

				dispatchUpload(MediaCenterNetManager.COMMON_FILE_TYPE, fileMsg.filePath, fileMsg, false);
			} else {
				fileMsg.fileStatus = FileStatus.SENDED;
				sendMessage(fileMsg);
			}
		} else {
			replyAdapter.notifyDataSetChanged();
		}
	}

	@SuppressLint("StaticFieldLeak")
	private void sendFiles(List<FileData> selectData) {
		for (final FileData fileData : selectData) {
			AsyncTask<Void, FileTransferChatMessage, FileTransferChatMessage> task = new AsyncTask<Void, FileTransferChatMessage, FileTransferChatMessage>() {
				@Override
				protected FileTransferChatMessage doInBackground(Void... params) {
					return buildFileMessage(params);
				}

				@Override
				protected void onPostExecute(FileTransferChatMessage chatMsg) {
					sendFile(chatMsg);
				}

				protected FileTransferChatMessage buildFileMessage(Void[] params) {
					long expireTs = -1;
					if (DomainSettingsManager.getInstance().isExpireEnabled()) {
						String expireDuration = DomainSettingsManager.getInstance().getExpireTime();
						expireTs = DateUtils.parseDuration(expireDuration);
					}
					User user = AtworkApplication.getLoginUserSync();
					return FileTransferChatMessage.newFileTransferChatMessage(fileData, user,
							bingRoom.mBingId, ParticipantType.User, ParticipantType.Bing,
							bingRoom.fromDomainName, BodyType.File, null, null, expireTs, bingRoom.fromUserId);
				}

				protected void sendFile(FileTransferChatMessage chatMsg) {
					if (null != chatMsg) {
						// A file that already has a media id is resent through prepareResend and
						// its media forwarded; other files are uploaded with deleteSource true.
						if (!TextUtils.isEmpty(chatMsg.mediaId)) {
							prepareResend(chatMsg);
							MediaCenterNetManager.forwardMedia(AtworkApplication.baseContext, chatMsg.mediaId);
						} else {
							dispatchUpload(MediaCenterNetManager.COMMON_FILE_TYPE, fileData.filePath,
									chatMsg, true);
						}
					}
				}
			};
			task.execute();
		}
	}

	/**
	 * Shared by every image path so all image replies are addressed the same way to this bing's
	 * id, domain and sender.
	 */
	private ImageChatMessage createImageMessage(byte[] buff, boolean isGif) {
		User user = AtworkApplication.getLoginUserSync();
		return ImageChatMessage.newSendImageMessage(AtworkApplication.baseContext, buff, user, bingRoom.mBingId,
				ParticipantType.Bing, bingRoom.fromDomainName, isGif, BodyType.Image, null,
				null, false, -1, -1, bingRoom.fromUserId);
	}

	/**
	 * The listener check keeps a repeated dispatch of one message from registering two voice
	 * upload tasks.
	 */
	public void startVoiceUpload(VoiceChatMessage voiceMsg) {
		if (FileStatus.SENDING.equals(voiceMsg.fileStatus)) {
			if (MediaCenterNetManager.getUploadListener(voiceMsg.deliveryId, MediaCenterNetManager.UploadType.VOICE) == null) {
				MediaCenterNetManager.addUploadListener(new VoiceUploadTask(voiceMsg));
			}
		}
	}

	public void startFileUpload(FileTransferChatMessage fileMsg) {
		if (FileStatus.SENDING.equals(fileMsg.fileStatus)) {
			if (MediaCenterNetManager.getUploadListener(fileMsg.deliveryId, MediaCenterNetManager.UploadType.CHAT_FILE) == null) {
				MediaCenterNetManager.addUploadListener(new FileUploadTask(fileMsg));
			}
		}
	}

	private void startImageUpload(ImageChatMessage imgMesg) {
		if (FileStatus.SENDING.equals(imgMesg.fileStatus)) {
			if (MediaCenterNetManager.getUploadListener(imgMesg.deliveryId, MediaCenterNetManager.UploadType.CHAT_IMAGE) == null) {
				MediaCenterNetManager.addUploadListener(new ImageUploadTask(imgMesg));
			}
		}
	}

	/**
	 * The static broadcasters reach every registered instance of this fragment through the
	 * app-wide LocalBroadcastManager, whichever bing it shows; receivers filter where needed.
	 */
	public static void broadcastStopVoice(VoiceChatMessage voiceMsg) {
		Intent intent = new Intent("ACTION_STOP_VOICE_REPLY");
		intent.putExtra("DATA_MESSAGES", voiceMsg);
		LocalBroadcastManager.getInstance(AtworkApplication.baseContext).sendBroadcast(intent);
	}

	public static void broadcastRefreshUi() {
		Intent intent = new Intent("ACTION_REFRESH_UI");
		LocalBroadcastManager.getInstance(AtworkApplication.baseContext).sendBroadcast(intent);
	}

	public static void broadcastRefreshAttach() {
		Intent intent = new Intent("ACTION_REFRESH_BING_ATTACH_LIGHTLY");
		LocalBroadcastManager.getInstance(AtworkApplication.baseContext).sendBroadcast(intent);
	}

	/**
	 * The list is cast to ArrayList, so callers must pass an ArrayList of delivery ids.
	 */
	public static void broadcastUndoReply(List<String> deliveryIds) {
		Intent intent = new Intent("ACTION_UNDO_REPLY");
		intent.putStringArrayListExtra("DATA_MSG_ID_LIST", (ArrayList<String>) deliveryIds);
		LocalBroadcastManager.getInstance(AtworkApplication.baseContext).sendBroadcast(intent);
	}

	public static void broadcastUndoSuccess() {
		Intent intent = new Intent("UNDO_REPLY_SEND_SUCCESSFULLY");
		LocalBroadcastManager.getInstance(AtworkApplication.baseContext).sendBroadcast(intent);
	}

	/**
	 * The list is cast to Serializable, so callers must pass a serializable list; the receiver
	 * keeps only messages addressed to its own bing.
	 */
	public static void broadcastNewReply(List<ChatPostMessage> messages) {
		Intent intent = new Intent("ACTION_NEW_REPLY");
		intent.putExtra("DATA_MESSAGES", (Serializable) messages);
		LocalBroadcastManager.getInstance(AtworkApplication.baseContext).sendBroadcast(intent);
	}

	private void noop() {
	}

}

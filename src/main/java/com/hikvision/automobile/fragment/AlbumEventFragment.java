/*
 * Shows the emergency (event) video files stored on a dashcam and keeps that list in step with the
 * device. Config.IS_BYD picks one of two back ends: DashcamApi/GettingApi calls that answer
 * through callbacks, or AmbaUtil requests whose replies and notifications all come back through
 * receiverMessage, keyed by message id. Both paths fill the shared mFileList, and showEventFiles
 * then sorts it and posts a UI message. Lists load 20 at a time, and device notifications add or
 * remove single items, queuing them while edit mode is on. Deletion sends the selection in parts
 * of 5, and each part's reply triggers the next one.
 */
package com.hikvision.automobile.fragment;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.hikvision.automobile.R;
import com.hikvision.automobile.base.BaseActivity;
import com.hikvision.automobile.constant.Config;
import com.hikvision.automobile.constant.Constant;
import com.hikvision.automobile.listener.AmbaListener;
import com.hikvision.automobile.model.DeviceFileModel;
import com.hikvision.automobile.model.GridItemModel;
import com.hikvision.automobile.model.NotificationJson;
import com.hikvision.automobile.utils.AmbaUtil;
import com.hikvision.automobile.utils.AnalysicResult;
import com.hikvision.automobile.utils.ErrorCodesUtil;
import com.hikvision.automobile.utils.FileUtil;
import com.hikvision.automobile.utils.HikLog;
import com.hikvision.automobile.utils.NetworkUtil;
import com.hikvision.automobile.utils.StringUtil;
import com.hikvision.dashcamsdkpre.BaseBO;
import com.hikvision.dashcamsdkpre.DashcamApi;
import com.hikvision.dashcamsdkpre.DeleteFileListDTO;
import com.hikvision.dashcamsdkpre.EventNotificationBO;
import com.hikvision.dashcamsdkpre.FileInfoBO;
import com.hikvision.dashcamsdkpre.GetFileListBO;
import com.hikvision.dashcamsdkpre.GetFileListDTO;
import com.hikvision.dashcamsdkpre.NormalNotificationBO;
import com.hikvision.dashcamsdkpre.api.GettingApi;
import com.hikvision.dashcamsdkpre.enums.MediaType;
import com.hikvision.dashcamsdkpre.enums.NormalNotificationType;
import com.hikvision.dashcamsdkpre.enums.StorageCapability.SDStatusType;
import com.hikvision.dashcamsdkpre.listener.DashcamResponseListener;
import com.hikvision.dashcamsdkpre.listener.NotificationListener;
import com.tonicartos.widget.stickygridheaders.PullToRefreshLayout;
import com.tonicartos.widget.stickygridheaders.RefreshListener;

import java.util.ArrayList;
import java.util.List;

/**
 * AlbumFrag->图库->视频->紧急录像
 */
public class AlbumEventFragment extends BaseAlbumFileFragment implements AmbaListener {

	/**
	 * Besides logging, this is the key under which addSubscribeList registers the fragment with
	 * AmbaUtil.
	 */
	private final String TAG = AlbumEventFragment.class.getSimpleName();
	/**
	 * Holds the whole selection being deleted. deleteFileInMultiPart reads slices of it by
	 * mDeleteCurrentPart until the last reply arrives.
	 */
	private List<String> mUrlList = new ArrayList<>();
	/**
	 * This is the 1-based number of the next part to send, and it is set to 0 once the last part
	 * has gone out. Both delete reply handlers test for 0 to decide between finishing and sending
	 * again.
	 */
	private int mDeleteCurrentPart;
	private boolean isDeletingFiles;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		HikLog.debugLog("fragment", "AlbumEventFragment onCreateView");
		return super.onCreateView(inflater, container, R.layout.fragment_album_file_ae);
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		HikLog.debugLog("fragment", "AlbumEventFragment setUserVisibleHint " + isVisibleToUser);
		super.setUserVisibleHint(isVisibleToUser);

		mIsVisible = isVisibleToUser;
		// mIsWifiConnected is written by initRemoteMedia. While it is false, the visibility is
		// still recorded in mIsVisible, but no load is started here.
		if (!mIsWifiConnected) {
			return;
		}
		if (isVisibleToUser) {
			// A load starts only when this tab and its parent are both visible and nothing has
			// been loaded yet. The cast assumes the parent is an AlbumFragment.
			if (getParentFragment() != null && getParentFragment().getUserVisibleHint()) {
				((AlbumFragment) getParentFragment()).showEditText(mIsEditable);
				if (!mFilesHasLoaded) {
					initRemoteMedia();
				}
			}
		}
	}

	@Override
	protected void addSubscribeList() {
		// These are the message ids this fragment subscribes to on AmbaUtil. receiverMessage
		// handles replies and notifications for these ids; the delete-reply id is among them.
		List<Integer> eventGallerySubscribeList = new ArrayList<>();
		eventGallerySubscribeList.add(1289);
		eventGallerySubscribeList.add(-10);
		eventGallerySubscribeList.add(7);
		eventGallerySubscribeList.add(517);
		eventGallerySubscribeList.add(1281);
		AmbaUtil.getInstance().registerAmbaListener(TAG, eventGallerySubscribeList,
				this);
	}

	@Override
	protected void addNotificationListener() {
		super.addNotificationListener();

		// This listener serves the DashcamApi path. The returned index is kept in
		// mNotificationIndex.
		mNotificationIndex = DashcamApi.getInstance().addNotificationListener(new NotificationListener() {
			@Override
			public void onNormalNotificationArrive(NormalNotificationBO normalNotificationBO) {
				NormalNotificationType type = normalNotificationBO.getNormalNotificationType();
				if (NormalNotificationType.DEVICE_NEW_FILE == type) {
					if (isDeletingFiles) {
						return;
					}
					NormalNotificationBO.FileNew fileNew = (NormalNotificationBO.FileNew) normalNotificationBO.getNotification();
					// Only file type 1 is handled here. A file whose name already appears in
					// mFileList (compared case-insensitively) is ignored.
					if (null != fileNew && 1 == fileNew.getFileType()) {
						// 紧急录像
						for (GridItemModel mediaItem : mFileList) {
							if (mediaItem.getFileName().equalsIgnoreCase(fileNew.getFileName())) {
								return;
							}
						}
						GridItemModel eventItem = new GridItemModel();
						eventItem.setRemoteType("");
						eventItem.setFileType(3);
						eventItem.setFileName(fileNew.getFileName());
						eventItem.setPath(Constant.FILE_DOWNLOAD_PATH + fileNew.getFileName());
						eventItem.setThumbPath(Constant.FILE_DOWNLOAD_PATH + fileNew.getFileThm());
						eventItem.setTime(FileUtil.parseYMDToTime(fileNew.getFileTime()));
						// While editing, new items go to mTmpFileToAdd instead of mFileList, so
						// the list being edited stays unchanged.
						if (mIsEditMode) {
							mTmpFileToAdd.add(eventItem);
						} else {
							// The position 0 is then overridden by sortList. The message (1, 1, 0)
							// is the same one showEventFiles posts for a non-empty list.
							mFileList.add(0, eventItem);
							sortList(mFileList);
							sendMessage(1, 1, 0);
						}
					}
				} else if (NormalNotificationType.DEVICE_DELETE_FILE == type) {
					if (isDeletingFiles) {
						return;
					}
					NormalNotificationBO.FileDelete fileDelete = (NormalNotificationBO.FileDelete) normalNotificationBO.getNotification();
					if (null != fileDelete && 1 == fileDelete.getFileType()) {
						// 紧急录像
						String path = Constant.FILE_DOWNLOAD_PATH + fileDelete.getFileName();
						if (!mIsEditMode) {
							for (GridItemModel model : mFileList) {
								if (model.getPath().equalsIgnoreCase(path)) {
									mFileList.remove(model);
									break;
								}
							}
							if (mFileList.size() > 0) {
								sendMessage(1, 1, 0);
							} else {
								sendMessage(1, -2, 0);
							}
						} else {
							mTmpFileToDelete.add(path);
						}
					}
				} else if (NormalNotificationType.STORAGE_STATUS == type) {
					NormalNotificationBO.StorageStatus storageStatus = (NormalNotificationBO.StorageStatus) normalNotificationBO.getNotification();
					if (null != storageStatus) {
						// With no card or a card error, the empty-list message is posted and the
						// list is cleared. Both branches do the same thing.
						if (SDStatusType.NO_CARD == storageStatus.getStatus()) {
							sendMessage(1, -2, 0);
							mFileList.clear();
						} else if (SDStatusType.EXCEPTION == storageStatus.getStatus()) {
							sendMessage(1, -2, 0);
							mFileList.clear();
						} else if (SDStatusType.NORMAL == storageStatus.getStatus()) {
							// Message 100 is posted only when the parent is an AlbumFragment that
							// is visible.
							if (getParentFragment() instanceof AlbumFragment && getParentFragment().getUserVisibleHint()) {
								sendMessage(100, 0, 0);
							}
						}
					}
				}
			}

			@Override
			public void onEventNotificationArrive(EventNotificationBO eventNotificationBO) {

			}
		});
	}

	@Override
	public void findView(View v) {
		super.findView(v);
		((TextView) rlLoading.findViewById(R.id.loading_txt)).setText(getText(R.string.ae_loading_album_video_list));
		layoutFile = (PullToRefreshLayout) v.findViewById(R.id.file_refresh_layout);
		// Refresh resets the offset to 0 and clears the list. Load-more advances the offset by 20,
		// which matches the page size of 20 and the mIndexFile + 20 test in both reply paths.
		layoutFile.setOnRefreshListener(new RefreshListener() {
			@Override
			public void onRefresh(PullToRefreshLayout view) {
				HikLog.debugLog("PullToRefreshLayout", "Event onRefresh");
				mIndexFile = 0;
				mFileList.clear();
				if (Config.IS_BYD) {
					getEventFileList("");
				} else {
					AmbaUtil.getInstance().sendRequest(1289,
							String.valueOf(mIndexFile), null);
				}
			}

			@Override
			public void onLoadMore(PullToRefreshLayout view) {
				HikLog.debugLog("PullToRefreshLayout", "Event onLoadMore");
				// Example: after the first page, mIndexFile is 20. The BYD request pages by
				// mLastFileName instead, but mIndexFile still decides whether the reply clears the
				// list and whether more pages exist.
				mIndexFile += 20;
				if (Config.IS_BYD) {
					getEventFileList(mLastFileName);
				} else {
					AmbaUtil.getInstance().sendRequest(1289,
							String.valueOf(mIndexFile), null);
				}
			}
		});
	}

	@Override
	public void initView(View v) {
		super.initView(v);
	}

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
	}

	@Override
	public void onDetach() {
		super.onDetach();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void deleteDeviceFilesWithType(List<String> urlList) {
		super.deleteDeviceFilesWithType(urlList);
		// While this flag is set, new-file and delete-file notifications are ignored, so the
		// device's own events for files being deleted do not change mFileList while the parts are
		// still running. It is cleared on the final success, or when a part fails or its reply is
		// dropped.
		isDeletingFiles = true;
		// The same list object the caller passed is stored. The later parts read it until the
		// final reply.
		mUrlList = urlList;
		mDeleteCurrentPart = 1;
		// This is reset before any part is sent. deleteFileInMultiPart sets it to true when a part
		// contains Constant.LATEST_FILE_NAME.
		Constant.LATEST_FILE_NAME_TO_DELETE = false;
		deleteFileInMultiPart();
	}

	// Deletes the selected files in parts of 5; mDeleteCurrentPart becomes 0 after the last part
	private void deleteFileInMultiPart() {
		List<String> currentPartFileList = new ArrayList<>();
		String filePath = AmbaUtil.getInstance().getEventPath();
		// Example with 12 files: part 1 (5 >= 12 is false) sends indices 0–4; part 2 sends 5–9;
		// part 3 (15 >= 12 is true) sends 10–11 and sets the counter to 0. With exactly 10 files,
		// part 2 is already the last. An empty list sends one empty part.
		if (mDeleteCurrentPart * 5 >= mUrlList.size()) {
			for (int i = (mDeleteCurrentPart - 1) * 5; i < mUrlList.size(); i++) {
				currentPartFileList.add(mUrlList.get(i));
			}
			if (Config.IS_BYD) {
				deleteEventList(currentPartFileList);
			} else {
				AmbaUtil.getInstance().sendRequestForDeleteFile(filePath, currentPartFileList);
			}
			// A value of 0 tells the reply handlers that this was the last part, so they finish
			// instead of calling here again.
			mDeleteCurrentPart = 0;
		} else {
			for (int i = (mDeleteCurrentPart - 1) * 5; i < mDeleteCurrentPart * 5; i++) {
				currentPartFileList.add(mUrlList.get(i));
			}
			if (Config.IS_BYD) {
				deleteEventList(currentPartFileList);
			} else {
				AmbaUtil.getInstance().sendRequestForDeleteFile(filePath, currentPartFileList);
			}
			mDeleteCurrentPart++;
		}
		// Only the part just sent is checked. Nothing here sets the flag back, so once it is true
		// it stays true for the rest of this deletion.
		if (currentPartFileList.contains(Constant.LATEST_FILE_NAME)) {
			Constant.LATEST_FILE_NAME_TO_DELETE = true;
		}
	}

	/**
	 * This is the BYD delete request for one part. Success either sends the next part or, after
	 * the last one, shows the success toast and reloads from offset 0.
	 */
	private void deleteEventList(List<String> fileList) {
		DeleteFileListDTO deleteFileListDTO = new DeleteFileListDTO();
		deleteFileListDTO.setFileList(fileList);
		GettingApi.deleteFileList(deleteFileListDTO, new DashcamResponseListener<BaseBO>() {
			@Override
			public void onDashcamResponseSuccess(BaseBO baseBO) {
				// If the tab is no longer visible, the chain stops here. No further part is sent
				// and isDeletingFiles is cleared.
				if (!getUserVisibleHint()) {
					isDeletingFiles = false;
					return;
				}
				((BaseActivity) getActivity()).restartTimer();
				if (mDeleteCurrentPart == 0) {
					showToastSuccess(getActivity(), getString(R.string.ae_delete_success));
					isDeletingFiles = false;
					mIndexFile = 0;
					mFileList.clear();
					getEventFileList("");
				} else {
					deleteFileInMultiPart();
				}
			}

			@Override
			public void onDashcamResponseFailure(BaseBO baseBO) {
				// On failure no further part is sent. mDeleteCurrentPart keeps its value until
				// deleteDeviceFilesWithType resets it to 1.
				isDeletingFiles = false;
				((BaseActivity) getActivity()).dismissCustomDialog();
				showToastFailure(getActivity(), ErrorCodesUtil.getPreProtocolErrorMsg(baseBO.getResult()));
			}
		});
	}

	@Override
	protected void moveDeviceFilesWithType(List<String> filesToMove) {
		super.moveDeviceFilesWithType(filesToMove);
		// The selected files are moved from the device's event folder to its normal folder with
		// one AmbaUtil request. There is no BYD branch here.
		String srcLocation = AmbaUtil.getInstance().getEventPath();
		String destLocation = AmbaUtil.getInstance().getNormalPath();
		AmbaUtil.getInstance().sendRequestForMoveFile(srcLocation, destLocation, filesToMove);
	}

	@Override
	public void receiverMessage(int identify, String message) {
		// Handles AmbaUtil replies and notifications. On a nonzero rval, the branch is chosen by
		// the identify argument; on success, it is chosen by the message id parsed from the text.
		if (StringUtil.isEmpty(message)) {
			return;
		}
		// When sending fails, the failure message (1, -1, 0) is posted and mAmbaError is set,
		// without parsing anything.
		if (message.equals("amba_send_failed")) {
			HikLog.debugLog(TAG, "amba_send_failed");
			sendMessage(1, -1, 0);
			mAmbaError = true;
			return;
		}
		int rval = AnalysicResult.getRval(message);
		if (rval != 0) {
			// A failed list reply posts the failure message, and a failed delete reply clears
			// isDeletingFiles so notifications are handled again. For id 517, no toast is shown.
			if (identify == 1289) {
				sendMessage(1, -1, 0);
			} else if (identify == 1281) {
				isDeletingFiles = false;
			}
			mAmbaError = true;
			if (517 != identify) {
				// runOnUiThread only calls run() on this object; the Thread itself is never
				// started.
				getActivity().runOnUiThread(new Thread() {
					@Override
					public void run() {
						int position = mErrorInfo.getErrorPosition(rval);
						showToastFailure(getActivity(), mErrorInfo.getErrorReason(position));
					}
				});
			}
		} else {
			mAmbaError = false;
			int msgId = AnalysicResult.getMsgId(message);
			switch (msgId) {
				case 1289:
					// 紧急录像列表
					DeviceFileModel deviceFileList = AmbaUtil.getInstance().getDeviceFileList(message, AmbaUtil.getInstance().getEventType());
					// Example: with a total of 45, an offset of 20 gives 45 > 40, so pull-up stays
					// on. An offset of 40 gives 45 > 60, which is false, so pull-up is turned off.
					mHasMoreFile = deviceFileList.getTotal() > mIndexFile + 20 ? true : false;
					gvFile.setCanPullUp(mHasMoreFile);
					List<GridItemModel> fileList = deviceFileList.getFileList();
					// At offset 0 the reply replaces the list; at any later offset it is appended.
					if (mIndexFile == 0) {
						mFileList.clear();
					}
					mFileList.addAll(fileList);
					mFilesHasLoaded = true;
					showEventFiles();
					break;
				case 1281:
					// 删除文件结果
					if (!getUserVisibleHint()) {
						isDeletingFiles = false;
						return;
					}
					((BaseActivity) getActivity()).restartTimer();
					if (mDeleteCurrentPart == 0) {
						getActivity().runOnUiThread(new Runnable() {
							@Override
							public void run() {
								showToastSuccess(getActivity(), getString(R.string.ae_delete_success));
							}
						});
						isDeletingFiles = false;
						mIndexFile = 0;
						mFileList.clear();
						// After a complete delete, the list is requested again from offset 0.
						AmbaUtil.getInstance().sendRequest(1289,
								String.valueOf(mIndexFile), null);
					} else {
						deleteFileInMultiPart();
					}
					break;
				case 517:
					// Only "file_new" is acted on under this id. Any exception while parsing or
					// handling is caught and printed.
					try {
						NotificationJson notificationJSON = AmbaUtil.getNotificationJSON(message);
						if ("file_new".equalsIgnoreCase(notificationJSON.getType())) {// 文件新建
							HikLog.debugLog(TAG, "file_new:" + notificationJSON.getParam());
							if (AmbaUtil.isEventFile(notificationJSON.getParam())) {// 紧急录像
								for (GridItemModel mediaItem : mFileList) {
									// The param is compared as a full path because getEventItem
									// stores the param itself as the item's path.
									if (mediaItem.getPath().equalsIgnoreCase(notificationJSON.getParam())) {
										return;
									}
								}
								GridItemModel eventItem = getEventItem(notificationJSON.getParam());
								if (mIsEditMode) {
									mTmpFileToAdd.add(eventItem);
								} else {
									mFileList.add(0, eventItem);
									sortList(mFileList);
									sendMessage(1, 1, 0);
								}
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
					break;
				case 7: {
					// Under this id, one notification type string selects among new file,
					// deletion, SD card state, format result and move status.
					NotificationJson notificationJSON = AmbaUtil.getNotificationJSON(message);
					if ("file_new".equalsIgnoreCase(notificationJSON.getType())) {// 文件新建
						if (isDeletingFiles) {
							return;
						}
						HikLog.debugLog(TAG, "file_new:" + notificationJSON.getParam());
						if (AmbaUtil.isEventFile(notificationJSON.getParam())) {// 紧急录像
							for (GridItemModel mediaItem : mFileList) {
								if (mediaItem.getPath().equalsIgnoreCase(notificationJSON.getParam())) {
									return;
								}
							}
							GridItemModel eventItem = getEventItem(notificationJSON.getParam());
							if (mIsEditMode) {
								mTmpFileToAdd.add(eventItem);
							} else {
								mFileList.add(0, eventItem);
								sortList(mFileList);
								sendMessage(1, 1, 0);
							}
						}
					} else if ("file_del".equalsIgnoreCase(notificationJSON.getType())
							|| "auto_file_delete".equalsIgnoreCase(notificationJSON.getType())) {// 文件删除
						if (isDeletingFiles) {
							return;
						}
						HikLog.debugLog(TAG, "file_del:" + notificationJSON.getParam());
						if (AmbaUtil.isEventFile(notificationJSON.getParam())) {// 紧急录像
							if (!mIsEditMode) {
								for (GridItemModel model : mFileList) {
									if (model.getPath().equalsIgnoreCase(notificationJSON.getParam())) {
										mFileList.remove(model);
										break;
									}
								}
								if (mFileList.size() > 0) {
									sendMessage(1, 1, 0);
								} else {
									sendMessage(1, -2, 0);
								}
							} else {
								// In edit mode the device path is queued in mTmpFileToDelete
								// instead of being removed from the list.
								mTmpFileToDelete.add(notificationJSON.getParam());
							}
						}
					} else if ("sd_not_exist".equalsIgnoreCase(notificationJSON.getType())) {// SD卡没插入
						sendMessage(1, -2, 0);
						mFileList.clear();
					} else if ("sd_abnormal".equalsIgnoreCase(notificationJSON.getType())) {// SD卡状态异常
						sendMessage(1, -2, 0);
						mFileList.clear();
					} else if ("sd_normal".equalsIgnoreCase(notificationJSON.getType())) {// SD卡状态正常
						if (getParentFragment() instanceof AlbumFragment && getParentFragment().getUserVisibleHint()) {
							sendMessage(100, 0, 0);
						}
					} else if ("format_success".equalsIgnoreCase(notificationJSON.getType())) {// 格式化成功
						// On format success the fragment leaves edit mode; a format error is
						// ignored.
						exitEditModeAfterFormat();
					} else if ("format_error".equalsIgnoreCase(notificationJSON.getType())) {// 格式化失败

					} else if ("move_file_status".equalsIgnoreCase(notificationJSON.getType())) {// 移动文件状态通知
						// Clearing this flag makes the next initRemoteMedia or visibility change
						// load the list again.
						mFilesHasLoaded = false;
					}
					break;
				}
			}
		}

	}

	/**
	 * Posts (1, -2, 0) when the list is empty. Otherwise it sorts the list first and then posts
	 * (1, 1, 0).
	 */
	public void showEventFiles() {
		if (mFileList.size() == 0) {
			sendMessage(1, -2, 0);
		} else {
			sortList(mFileList);
			sendMessage(1, 1, 0);
		}
	}

	@Override
	public void initRemoteMedia() {
		// Nothing happens if the list is already loaded or the tab is hidden. Otherwise the list
		// and offset are reset before the connection checks run.
		if (mFilesHasLoaded) {
			return;
		}
		if (!mIsVisible) {
			return;
		}
		mFileList.clear();
		mIndexFile = 0;
		// Both device-Wi-Fi checks must pass. Each back end then needs its own client to be
		// connected; if it is not, showLayout(-1) is used and no request is sent.
		if (NetworkUtil.isDeviceWifiAvailable(getActivity()) && NetworkUtil.isDeviceWifiConnected(getActivity())) {
			mIsWifiConnected = true;
			if (Config.IS_BYD) {
				if (!DashcamApi.getInstance().isConnected()) {
					showLayout(-1);
					return;
				}
			} else {
				if (!AmbaUtil.getInstance().isClientEnable()) {
					showLayout(-1);
					return;
				}
			}
			showLayout(2);
			// The no-argument Handler posts to the calling thread's looper. The first page is
			// requested 300 ms after showLayout(2).
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					if (Config.IS_BYD) {
						getEventFileList("");
					} else {
						AmbaUtil.getInstance().sendRequest(1289,
								String.valueOf(mIndexFile), null);
					}
				}
			}, 300);
		} else {
			showLayout(-3);
			mIsWifiConnected = false;
		}
	}

	private void getEventFileList(String lastFileName) {
		GetFileListDTO getFileListDTO = new GetFileListDTO();
		// Requests one page of up to 20 event videos for driver 1. An empty lastFileName leaves
		// the cursor unset, which asks for the first page.
		getFileListDTO.setDriver(1);
		getFileListDTO.setMediaType(MediaType.EVENT_VIDEO);
		getFileListDTO.setPageNumber(20);
		if (!TextUtils.isEmpty(lastFileName)) {
			getFileListDTO.setLastFileName(lastFileName);
		}
		GettingApi.getFileList(getFileListDTO, new DashcamResponseListener<GetFileListBO>() {
			@Override
			public void onDashcamResponseSuccess(GetFileListBO getFileListBO) {
				DeviceFileModel deviceFileModel = new DeviceFileModel();
				List<GridItemModel> fileList = new ArrayList<>();
				deviceFileModel.setTotal(getFileListBO.getTotalFileNumber());
				List<FileInfoBO> fileInfos = getFileListBO.getFileList();
				// Each entry becomes a file type 3 item whose path and thumbnail sit under
				// FILE_DOWNLOAD_PATH, in the same form the DEVICE_DELETE_FILE handler matches
				// against.
				for (FileInfoBO fileInfoBO : fileInfos) {
					GridItemModel mediaItem = new GridItemModel();
					mediaItem.setRemoteType("");
					mediaItem.setFileType(3);
					mediaItem.setFileName(fileInfoBO.getFileName());
					mediaItem.setPath(Constant.FILE_DOWNLOAD_PATH + fileInfoBO.getFileName());
					mediaItem.setThumbPath(Constant.FILE_DOWNLOAD_PATH + fileInfoBO.getFileThumbnail());
					mediaItem.setTime(FileUtil.parseYMDToTime(fileInfoBO.getFileTime()));
					fileList.add(mediaItem);
				}
				deviceFileModel.setFileList(fileList);

				// The last name in this page becomes the cursor for onLoadMore. An empty page
				// keeps the previous cursor.
				if (fileInfos.size()>0) {
					mLastFileName = fileInfos.get(fileInfos.size() - 1).getFileName();
				}
				mTotal = deviceFileModel.getTotal();
				// This uses the same has-more rule as the AmbaUtil path: more pages remain while
				// the total exceeds the offset plus 20.
				mHasMoreFile = deviceFileModel.getTotal() > mIndexFile + 20;
				gvFile.setCanPullUp(mHasMoreFile);
				if (mIndexFile == 0) {
					mFileList.clear();
				}
				mFileList.addAll(deviceFileModel.getFileList());
				mFilesHasLoaded = true;
				showEventFiles();
			}

			@Override
			public void onDashcamResponseFailure(BaseBO baseBO) {
				// On failure the offset is left as it is, even though onLoadMore has already
				// advanced it by 20.
				sendMessage(1, -1, 0);
				showToastFailure(getActivity(), ErrorCodesUtil.getPreProtocolErrorMsg(baseBO.getResult()));
			}
		});
	}

	/**
	 * Builds an item from a device path for AmbaUtil notifications. The thumbnail path and time
	 * are derived from that path, and no file name is set.
	 */
	private GridItemModel getEventItem(String path){
		GridItemModel eventItem = new GridItemModel();
		eventItem.setRemoteType(AmbaUtil.getInstance().getEventType());
		eventItem.setPath(path);
		eventItem.setFileType(3);
		eventItem.setThumbPath(FileUtil.getThumbPath(eventItem.getPath()));
		eventItem.setTime(AmbaUtil.getFileTime(FileUtil.getFileNameWithType(path)));
		return eventItem;
	}

	@Override
	protected void showBtnPPT() {
		super.showBtnPPT();
		// Hidden after super so that the base class's call cannot make the button visible again.
		btnPPT.setVisibility(View.GONE);
	}

	@Override
	protected void showMoveButton() {
		super.showMoveButton();
		// The move button is hidden after super, in the same way as the PPT button.
		ibBottomMove.setVisibility(View.GONE);
	}

	@Override
	protected void needLoadNewEventVideos() {
		super.needLoadNewEventVideos();
		// Clearing the loaded flag makes the next visible initRemoteMedia fetch the list again.
		mFilesHasLoaded = false;
	}
}

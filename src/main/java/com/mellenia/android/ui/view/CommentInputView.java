/*
 * Provides a comment bar that sends either typed text or a recorded voice clip to the
 * OnCommentListener given in initData, as a UserCommentBean. Text goes straight from the send
 * button's handler to the listener. Voice is recorded while the record button is held and then
 * uploaded by uploadCommentSoundFile. The listener only hears about a voice clip after the
 * upload's HTTP success returns a URL. A face grid inserts emoticons into the input and, while it
 * is open, moves the title background from the input row to the content area. initData must be
 * called before recording or uploading, because it creates the SoundRecorder those paths use.
 */
package com.mellenia.android.ui.view;

import android.content.Context;
import android.content.res.AssetManager;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.android.common.DateUtils;
import com.android.common.MRes;
import com.android.common.Md5Util;
import com.android.module.bitmap.BitmapCacheMgr;
import com.mellenia.android.api.FileMgrAPI;
import com.mellenia.android.api.MelleniaAPIUtils;
import com.mellenia.android.api.bean.UserCommentBean;
import com.mellenia.android.api.bean.UserInfoBean;
import com.mellenia.android.api.parse.FileMgrParseAPI;
import com.mellenia.android.base.BaseApplication;
import com.mellenia.android.base.CommonHttpHandler;
import com.mellenia.android.ui.face.FaceAdapter;
import com.mellenia.android.ui.listener.OnCommentListener;
import com.mellenia.android.ui.toast.ToastUtil;
import com.mellenia.android.ui.utils.FaceUtils;
import com.mellenia.android.ui.utils.SoundRecorder;

import java.io.File;

/**
 * 评论输入界面
 */
public class CommentInputView extends BaseResLinearLayout implements MelleniaAPIUtils.Defs {

	/**
	 * Request id handed to CommonHttpHandler for the voice upload and matched again in
	 * onHttpSuccess to route the response.
	 */
	private static final int		API_UPLOAD_SOUND_FILE			= 0x101;
	
	/**
	 * 界面控件
	 */
	private View					mView							= null;
	
	/**
	 * 表情选择按钮
	 */
	private ImageView				mFaceView						= null;
	
	/**
	 * 关闭按钮
	 */
	private ImageView				mCloseView						= null;
	
	/**
	 * 评论界面
	 */
	private RelativeLayout			mRlContent						= null;
	
	/**
	 * 输入界面
	 */
	private LinearLayout			mRlInput						= null;
	
	/**
	 * 表情选择
	 */
	private GridView				mFaceGrid;
	
	/**
	 * 发送按钮
	 */
	private Button					mSendView;
	
	/**
	 * 输入内容
	 */
	private EditText				mContent;
	
	/**
	 * 评论Id
	 */
	private long					mDetailId						= -1;
	
	/**
	 * 用户信息
	 */
	private UserInfoBean			mUserBean						= null;
	
	/**
	 * 声音录音管理类
	 */
	private SoundRecorder			mRecorder 						= null;
	
	/**
	 * 表情适配器
	 */
	private FaceAdapter				mFaceAdapter					= null;

	/**
	 * 评论回调
	 */
	private OnCommentListener		mCommentListener	= null;
	
	/**
	 * 录音回调
	 */
	private SoundRecorder.OnRecordListener			mRecordListener	= null;
	
	/**
	 * 资源管理
	 */
	private AssetManager			mAssetMgr						= null;
	
	/**
	 * Hides this whole input view, not just the face grid.
	 */
	private OnClickListener			mCloseListener					= new OnClickListener() {
																			
																			@Override
																			public void onClick(View v) {
																				setVisibility(View.GONE);
																			}
																		};
	
	/**
	 * 表情选择事件
	 */
	private OnClickListener			mFaceListener					= new OnClickListener() {
																			
																			@Override
																			public void onClick(View v) {
																				// Opening the grid puts the title background on the
																				// whole content area and hides the close button.
																				// Closing it puts the background back on the input
																				// row and shows the close button again, so the two
																				// branches swap the same set of settings.
																				if(mFaceGrid.getVisibility() != View.VISIBLE) {
																					mRlContent.setBackgroundResource(getResDraw("ic_input_comment_title_bg"));
																					mRlInput.setBackgroundDrawable(null);
																					mFaceGrid.setVisibility(View.VISIBLE);
																					mCloseView.setVisibility(View.INVISIBLE);
																				} else {
																					mRlInput.setBackgroundResource(getResDraw("ic_input_comment_title_bg"));
																					mRlContent.setBackgroundDrawable(null);
																					mFaceGrid.setVisibility(View.GONE);
																					mCloseView.setVisibility(View.VISIBLE);
																				}
																			}
																		};

	/**
	 * 发送事件
	 */
	private OnClickListener			mSendListener					= new OnClickListener() {

																			@Override
																			public void onClick(View v) {
																				// The user is read again on every send, so a login
																				// or logout since construction shows up in the
																				// comment.
																				mUserBean = BaseApplication.getApplication().getUserInfo();
																				String content = mContent.getText().toString();
																				// Empty input sends nothing and just moves focus
																				// back to the field.
																				if(TextUtils.isEmpty(content)) {
																					mContent.requestFocus();
																					return;
																				}
																				
																				// 超出长度
																				if(content.length() >= 500) {
																					ToastUtil.showToast(getContext(), MRes.getId(getContext(), "string", "input_content_is_length"), Toast.LENGTH_SHORT);
																					return;
																				}
																				
																				// The bean carries the text as MSG_TYPE_TEXT with
																				// its character count, and uses the current time in
																				// milliseconds as its date.
																				UserCommentBean comment = new UserCommentBean();
																				comment.setDetailId(mDetailId);
																				comment.addContent(MSG_TYPE_TEXT, content, content.length());
																				comment.setDate(System.currentTimeMillis());
																				if(mUserBean != null) {
																					comment.setUserId(mUserBean.getUserId());
																					comment.setUserName(mUserBean.getNickName());
																					if(mUserBean.getAvatar() != null) {
																						comment.setAvatar(mUserBean.getAvatar());
																					}
																				} else {
																					// Without a logged-in user, the comment is
																					// attributed to id -1 with the localized guest name
																					// and no avatar.
																					comment.setUserId(-1);
																					comment.setUserName(getContext().getString(getResString("guest")));
																					comment.setAvatar(null);
																				}
																				
																				// With no listener set, the comment is built and
																				// then discarded; this view does not send it
																				// anywhere itself.
																				if(mCommentListener != null) {
																					mCommentListener.onComment(comment);
																				}
																			}
																		};
	
	/**
	 * HTTP请求回调
	 */
	private CommonHttpHandler.HttpResultListener	mHttpListener	= new CommonHttpHandler.HttpResultListener() {
																		
																		@Override
																		public void onHttpSuccess(Object requestId, Object arg, String result) {
																			// requestId is the int given to CommonHttpHandler,
																			// unboxed here; any id other than
																			// API_UPLOAD_SOUND_FILE is ignored.
																			switch((Integer) requestId) {
																			case API_UPLOAD_SOUND_FILE :
																				// A null URL from the parser produces no comment at
																				// all.
																				String url = FileMgrParseAPI.uploadCommentFile(result);
																				if(url != null) {
																					UserCommentBean comment = new UserCommentBean();
																					comment.setDetailId(mDetailId);
																					comment.setDate(System.currentTimeMillis());
																					// Uses the user cached at the last record press or
																					// send, not a fresh lookup.
																					if(mUserBean != null) {
																						comment.setUserId(mUserBean.getUserId());
																						comment.setUserName(mUserBean.getNickName());
																						if(mUserBean.getAvatar() != null) {
																							comment.setAvatar(mUserBean.getAvatar());
																						}
																					} else {
																						comment.setUserId(-1);
																						comment.setUserName(getContext().getString(getResString("guest")));
																						comment.setAvatar(null);
																					}
																					// The duration is truncated to an int, so a reading
																					// of 3.7 is stored as 3.
																					comment.addContent(MSG_TYPE_SOUND, url, (int)mRecorder.getDuration());
																					
																					// Moves the local recording into the HTTP cache
																					// directory, named by the MD5 of the returned URL
																					// plus .amr. Any file already at that name is
																					// deleted first, so the clip ends up at a path
																					// computed from its URL.
																					String filePath = mRecorder.getFilePath();
																					StringBuffer sb = new StringBuffer();
																					sb.append(BitmapCacheMgr.Instance().getHttpCachePath());
																					sb.append(File.separator);
																					sb.append(Md5Util.md5CodeCommon(url));
																					sb.append(".amr");
																					File newFile = new File(sb.toString());
																					if(newFile.isFile()) {
																						newFile.delete();
																					}
																					new File(filePath).renameTo(newFile);
																					
																					if(mCommentListener != null) {
																						mCommentListener.onComment(comment);
																					}
																				}
																				break;
																			default :
																				break;
																			}
																		}
																		
																		@Override
																		public void onHttpFailed(Object requestId, Object arg, int responseCode, String message) {
																			
																		}
																	};
	
	/**
	 * 录音按钮触摸事件
	 */
	private OnTouchListener			mRecordTouchListener			= new OnTouchListener() {
																			
																			@Override
																			public boolean onTouch(View v, MotionEvent event) {
																				// ACTION_DOWN starts a new recording and ACTION_UP
																				// stops it; other actions pass through untouched.
																				switch(event.getAction()) {
																				case MotionEvent.ACTION_DOWN :
																					// Refreshing the user here means the later upload
																					// callback credits the clip to whoever was logged in
																					// when recording began.
																					mUserBean = BaseApplication.getApplication().getUserInfo();
																					
																					// Each press records to a new file in the HTTP cache
																					// directory, named from the current date and time
																					// down to the second.
																					String fileName = DateUtils.getCurrentDate("yyyy_MM_dd_HH_mm_ss");
																					
																					StringBuffer sb = new StringBuffer();
																					sb.append(BitmapCacheMgr.Instance().getHttpCachePath());
																					sb.append(File.separator);
																					sb.append(fileName);
																					sb.append(".amr");
																					
																					mRecorder.startRecord(sb.toString());
																					break;
																				case MotionEvent.ACTION_UP :
																					mRecorder.stopRecord();
																					break;
																				}
																				
																				// Returning false leaves the event to the button's
																				// own touch handling. ACTION_UP only reaches this
																				// listener if that handling claims the gesture on
																				// ACTION_DOWN.
																				return false;
																			}
																		};

	/**
	 * 选中表情事件处理
	 */
	private AdapterView.OnItemClickListener		mFaceItemClickListener			= new AdapterView.OnItemClickListener() {
																			
																			@Override
																			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
																				// The face is looked up by its grid position in the
																				// adapter's face directory, then inserted into the
																				// text field using the asset manager.
																				String faceDir = mFaceAdapter.getFaceDir();
																				String faceName = mFaceAdapter.getFaceName(position);
																				FaceUtils.insertFace(getContext(), mAssetMgr, mContent, faceDir, faceName);
																				// After a pick, the grid closes and the background
																				// returns to the input row.
																				mRlInput.setBackgroundResource(getResDraw("ic_input_comment_title_bg"));
																				mRlContent.setBackgroundDrawable(null);
																				mFaceGrid.setVisibility(View.GONE);
																			}
																		};
	
	/**
	 * Every constructor inflates and wires the layout at once; the recorder and the listeners only
	 * arrive later through initData.
	 */
	public CommentInputView(Context context) {
		super(context);
		initView();
	}
	
	public CommentInputView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView();
	}
	
	public CommentInputView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initView();
	}
	
	/**
	 * A null input is shown as an empty field rather than being passed to setText.
	 */
	public void setInputText(String input) {
		if(input == null) {
			input = "";
		}
		
		mContent.setText(input);
	}
	
	/**
	 * Calling this again replaces both listeners and creates a new SoundRecorder, dropping the
	 * reference to the previous one.
	 */
	public void initData(long detailId, SoundRecorder.OnRecordListener recordListener,
			OnCommentListener commentListener) {
		mDetailId = detailId;
		mRecordListener = recordListener;
		mCommentListener = commentListener;
		
		// 音效服务
		mRecorder = new SoundRecorder(mRecordListener);
	}

	/**
	 * Uses the layout named view_input_comment. The int overload lets a caller supply another
	 * layout, which must contain the same view ids.
	 */
	public void initView() {
		initView(getResLayout("view_input_comment"));
	}
	
	@SuppressWarnings("deprecation")
	public void initView(int layoutResId) {
		// Caches the user at construction; send and record presses read it again.
		mUserBean = BaseApplication.getApplication().getUserInfo();
		
		// Inflating with a null root ignores the layout's own root parameters, so the view is
		// added with explicit MATCH_PARENT size instead.
		mView = LayoutInflater.from(getContext()).inflate(layoutResId, null);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		addView(mView, params);

		mFaceGrid = (GridView) mView.findViewById(getResId("gv_face"));
		mSendView = (Button) mView.findViewById(getResId("btn_send"));
		mFaceView = (ImageView) mView.findViewById(getResId("iv_face"));
		mCloseView = (ImageView) mView.findViewById(getResId("iv_close"));
		mContent = (EditText) mView.findViewById(getResId("et_content"));
		mRlContent = (RelativeLayout) mView.findViewById(getResId("ll_comment_content"));
		mRlInput = (LinearLayout) mView.findViewById(getResId("ll_comment_input"));

		mAssetMgr = getContext().getAssets();
		mFaceAdapter = new FaceAdapter(getContext());
		mFaceGrid.setAdapter(mFaceAdapter);
		// The face grid starts hidden, which is the closed state the face button toggles from.
		mFaceGrid.setVisibility(View.GONE);
		
		mSendView.setOnClickListener(mSendListener);
		mCloseView.setOnClickListener(mCloseListener);
		mFaceView.setOnClickListener(mFaceListener);
		mFaceGrid.setOnItemClickListener(mFaceItemClickListener);
		// The record button is used only through its touch listener and is not kept in a field.
		mView.findViewById(getResId("btn_record")).setOnTouchListener(mRecordTouchListener);
	}
	
	/**
	 * Takes View.VISIBLE, INVISIBLE or GONE, and does nothing before the close view exists.
	 */
	public void setCloseVisible(int visible) {
		if(mCloseView != null) {
			mCloseView.setVisibility(visible);
		}
	}
		
	/**
	 * Meant to follow a finished recording: it reads the file path and duration left by the
	 * recorder's last start and stop.
	 */
	public void uploadCommentSoundFile() {
		String file = mRecorder.getFilePath();
		// An empty file path means nothing was recorded.
		if(TextUtils.isEmpty(file)) {
			return;
		}
		
		// A duration of 0.5 or less is treated as too short and is silently not uploaded.
		if(mRecorder.getDuration() <= 0.5) {
			return;
		}
		
		// 上传文件到服务器
		FileMgrAPI.uploadCommentFile(new CommonHttpHandler(getContext(), API_UPLOAD_SOUND_FILE, file, mHttpListener), file);
	}
}

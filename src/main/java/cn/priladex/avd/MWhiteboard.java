/*
 * Connects a native whiteboard module to an Android WhiteboardView. Native calls create, share,
 * close and remove boards, and a native listener reports board events from other users.
 * SDKListener turns each native callback into a Message for listenerHandler, which is built on the
 * engine's loop thread. Its handleMessage updates remoteWhiteboard and the view, then forwards the
 * event to the app's Listener. The module tracks one local board (whiteboard, mWhiteboardId) and
 * one remote board (remoteWhiteboard), and showOrHideWhiteboardView shows or hides the view to
 * match. getWhiteboard must run first and onAttachView must bind a view before the view-driven
 * methods are used.
 */
package cn.priladex.avd;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewTreeObserver;

import java.util.List;
import java.util.UUID;

public class MWhiteboard extends Module {

	/**
	 * Data holder for one board, passed to and returned from native code; colour is kept as four
	 * separate 0–255 channel ints, filled from an ARGB int by Color.alpha/red/green/blue in
	 * createLocalWhiteboard.
	 */
	public static class Whiteboard {
		public Whiteboard(String boardId, String ownId, String title, String description, int width, int height,  long wndid, int alpha, int red, int green, int blue) {
			this._boardId = boardId;
			this._ownId = ownId;
			this._title = title;
			this._description = description;
			this._width = width;
			this._height = height;
			this._wndid = wndid;
			this._a = alpha;
			this._r = red;
			this._g = green;
			this._b = blue;
		}

		public String getBoardId() {
			return _boardId;
		}

		public String get_ownId() {
			return _ownId;
		}

		public String get_ownName() {
			return _ownName;
		}

		public void set_ownId(String _ownId) {
			this._ownId = _ownId;
		}

		public void set_ownName(String _ownName) {
			this._ownName = _ownName;
		}

		@Override
		public String toString() {
			return "Whiteboard{" +
					"_boardId='" + _boardId + '\'' +
					", _ownId='" + _ownId + '\'' +
					", _ownName='" + _ownName + '\'' +
					", _title='" + _title + '\'' +
					", _description='" + _description + '\'' +
					", _width=" + _width +
					", _height=" + _height +
					", _wndid=" + _wndid +
					", _a=" + _a +
					", _r=" + _r +
					", _g=" + _g +
					", _b=" + _b +
					'}';
		}

		public String _boardId;
		public String _ownId;
		/**
		 * Not set by the constructor, so it stays null until set_ownName is called, as
		 * createRemoteWhiteboard() does with the owner's user name.
		 */
		public String _ownName;
		public String _title;
		public String _description;
		public int _width;
		public int _height;
		/**
		 * Local boards built in createLocalWhiteboard pass 0 here.
		 */
		public long _wndid;
		public int _a;
		public int _r;
		public int _g;
		public int _b;
	}

	public static class DisplayDimension {

		/**
		 * sp2px and dp2px truncate instead of rounding: at density 1.5, 10 dp gives 15.0 → 15,
		 * while 11 dp gives 16.5 → 16.
		 */
		public static int sp2px(Context context, int sp) {
			return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp, context.getResources().getDisplayMetrics());
		}

		public static int dp2px(Context context, int dp) {
			return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
		}

		/**
		 * Adds 0.5 before truncating so positive results round to nearest: at density 2.0, 75 px →
		 * 37.5 + 0.5 → 38 dp.
		 */
		public static int px2dp(Context context, int px) {
			final float scale = context.getResources().getDisplayMetrics().density;
			return ((int) (px / scale + 0.5f));
		}

		public static int px2sp(Context context, int px) {
			final float fontScale = context.getResources().getDisplayMetrics().scaledDensity;
			return ((int) (px / fontScale + 0.5f));
		}
	}

	/**
	 * Board event callbacks; SDKListener implements it for native code, and the app's instance
	 * from setListener receives events from listenerHandler's thread.
	 */
	public interface Listener {

		public void onShareBoardNotify(Whiteboard whiteboard);

		public void onCloseBoardNotify(String boardId);

		public void onCreateBoardNotify(Whiteboard whiteboard);

		public void onRemoveBoardNotify(String boardId);

		public void onUpdateBoardNotify(Whiteboard whiteboard);
	}

	/**
	 * Packs a colour into a long with red in bits 0–7, green 8–15, blue 16–23 and alpha 24–31, the
	 * reverse of Android's ARGB channel order.
	 */
	public class tagColor {
		public long color;

		public tagColor() {
			color = 0;
		}

		public tagColor(char r, char g, char b, char a) {
			// Example: r=0x11, g=0x22, b=0x33, a=0x44 gives color 0x44332211.
			color = (r | (long) g << 8 | (long) b << 16 | (long) a << 24);
		}

		public tagColor(long color) {
			this.color = color;
		}

		public long a() {
			return (color >> 24) & 0xFF;
		}

		/**
		 * Repacks into ARGB order: with color 0x44332211, argb() returns 0x44112233.
		 */
		public long argb() {
			return a() << 24 | r() << 16 | g() << 8 | b();
		}

		public long b() {
			return (color >> 16) & 0xFF;
		}

		public long g() {
			return (color >> 8) & 0xFF;
		}

		public long r() {
			return color & 0xFF;
		}

		/**
		 * The low 24 bits here hold red, green and blue from low to high, so this is not the RGB
		 * part of an ARGB value.
		 */
		public long rgb() {
			return color & 0xFFFFFF;
		}

		/**
		 * Each setter clears only its own byte with a mask and ORs in the new value masked to 8
		 * bits, so the other channels are kept.
		 */
		public void set(char r, char g, char b, char a) {
			setA(a);
			setR(r);
			setG(g);
			setB(b);
		}

		public void setA(char a) {
			this.color = (0x00FFFFFF & color) | (0xFF & (long) a) << 24;
		}

		public void setB(char b) {
			this.color = (0xFF00FFFF & color) | (0xFF & (long) b) << 16;
		}

		public void setG(char g) {
			// Example: setG(0xAB) on 0x44332211 yields 0x4433AB11.
			this.color = (0xFFFF00FF & color) | (0xFF & (long) g) << 8;
		}

		public void setR(char r) {
			this.color = (0xFFFFFF00 & color) | (0xFF & (long) r);
		}

	}

	/**
	 * Receives native callbacks on whatever thread native code uses and posts each argument as a
	 * Message tagged with its msg_ code, so handling runs on listenerHandler's Looper; if no
	 * handler exists yet, the event is dropped.
	 */
	private class SDKListener implements Listener {

		public SDKListener() {}

		@Override
		public void onCloseBoardNotify(String boardId) {
			Tlog.d(TAG, "MWhiteboard -> SDKListener -> onCloseBoardNotify()");
			if (null == listenerHandler) {
				return;
			}
			
			Message msg = Message.obtain(listenerHandler, msg_onCloseBoardNotify, boardId);
			listenerHandler.sendMessage(msg);
		}

		@Override
		public void onCreateBoardNotify(Whiteboard whiteboard) {
			Tlog.d(TAG, "SDKListener -> onCreateBoardNotify()");

			if (null == listenerHandler) {
				return;
			}
			Message msg = Message.obtain(listenerHandler, msg_onCreateBoardNotify, whiteboard);
			listenerHandler.sendMessage(msg);
		}

		@Override
		public void onRemoveBoardNotify(String boardId) {
			Tlog.d(TAG, "SDKListener -> onRemoveBoardNotify()");
			if (null == listenerHandler) {
				return;
			}
			Message msg = Message.obtain(listenerHandler, msg_onRemoveBoardNotify, boardId);
			listenerHandler.sendMessage(msg);
		}

		@Override
		public void onShareBoardNotify(Whiteboard whiteboard) {
			Tlog.d(TAG, "SDKListener -> onShareBoardNotify()");
			if (null == listenerHandler) {
				return;
			}
			Message msg = Message.obtain(listenerHandler, msg_onShareBoardNotify, whiteboard);
			listenerHandler.sendMessage(msg);
		}

		@Override
		public void onUpdateBoardNotify(Whiteboard whiteboard) {
			Tlog.d(TAG, "SDKListener -> onUpdateBoardNotify()");
			if (null == listenerHandler) {
				return;
			}
			Message msg = Message.obtain(listenerHandler, msg_onUpdateBoardNotify, whiteboard);
			listenerHandler.sendMessage(msg);
		}
	}

	private static final String TAG = "MWhiteboard";

	/**
	 * Values for Message.what; handleMessage switches on 0x01–0x05.
	 */
	private static final int msg_onCreateBoardNotify = 0x01;
	private static final int msg_onRemoveBoardNotify = 0x02;
	private static final int msg_onUpdateBoardNotify = 0x03;
	private static final int msg_onShareBoardNotify = 0x04;
	private static final int msg_onCloseBoardNotify = 0x05;
	private static final int msg_onAnnotationDelNotify = 0x06;
	private static final int msg_onAnnotationAddNotify = 0x07;
	private static final int msg_onAnnotationUpdateNotify = 0x08;

	/**
	 * Static, so it is shared by every instance; set by getWhiteboard and getAnnotation, freed and
	 * cleared by dispose.
	 */
	static private MAnnotationInternal annotationInternal;
	static private MWhiteboard mWhiteboard;
	/**
	 * Fetches the module from the room, refreshes the cached annotation handle on each call, and
	 * stores the module in the static mWhiteboard that shareBoard() and rebuildLocalWhiteboard()
	 * call through.
	 */
	static public MWhiteboard getWhiteboard(Room room) {
		mWhiteboard = (MWhiteboard) room.getModule(Type.MWhiteboard);
		annotationInternal =  mWhiteboard.getAnnotation();
		return mWhiteboard;
	}

	private Context context;
	private WhiteboardView mBoardView;
	private Whiteboard whiteboard;
	/**
	 * Board from another user that is currently chosen for display; null when none.
	 */
	private Whiteboard remoteWhiteboard;
	/**
	 * Native listener pointer from nativeCreateListener; 0 means none exists, and dispose frees
	 * it.
	 */
	private long nativeListener = 0;
	private Listener listener4cb = null;
	private SDKListener listener4native = null;
	private Handler listenerHandler = null;
	private boolean isShowToolbar = true;
	/**
	 * Whether some board should be on screen; hasWhiteboardShared returns it.
	 */
	private boolean isWhiteboardWork;
	/**
	 * Sets up the handler and native listener at construction, so native events are routed even
	 * before setListener, though nothing reaches the app until a listener is set.
	 */
	protected MWhiteboard(Room room) {
		super(room, Type.MWhiteboard, room.nativegetMWhiteboard());
		Tlog.d(TAG, "MWhiteboard, nativegetMWhiteboard:" + nativeobj);
		initNativeListener();
		isWhiteboardWork = false;
	}

	/**
	 * 显示当前已分享的第一个白板。
	 */
	private void createRemoteWhiteboard() {
		// Without a bound view there is nothing to show, and the state is left unchanged.
		if (mBoardView == null) {
			return;
		}
		List<Whiteboard> sharedBoards = getSharedWhiteBoards();
		if (sharedBoards.size() > 0) {
			showOrHideWhiteboardView(true);
			isWhiteboardWork = true;
			remoteWhiteboard = sharedBoards.get(0);
			// Boards from native code arrive without an owner name, so it is resolved from the
			// owner id here.
			remoteWhiteboard.set_ownName(getUserManager().getUserName(remoteWhiteboard.get_ownId()));
			mBoardView.setParams(remoteWhiteboard, annotationInternal);
			if (listener4cb != null) {
				Tlog.d(TAG, "MWhiteboard.createRemoteWhiteboard()");
				listener4cb.onShareBoardNotify(remoteWhiteboard);
			}
		} else {
			isWhiteboardWork = false;
		}
	}

	/**
	 * 仅处理远端白板的增删改,本地不做处理。
	 */
	private void createRemoteWhiteboard(final String boardId) {
		// Searches all boards, not just shared ones, for the id and loads the match into the view;
		// it doesn't change visibility, so callers follow up with shareRemoteBoard or
		// showOrHideWhiteboardView.
		if (mBoardView == null) {
			return;
		}
		final List<Whiteboard> boards = nativegetWhiteBoards();
		if (boards == null) {
			isWhiteboardWork = false;
			Tlog.e(TAG, "createRemoteWhiteboard -> whiteboard not exist_01");
			return;
		}
		for (Whiteboard board : boards) {
			if (board._boardId.equals(boardId)) {
				isWhiteboardWork = true;
				remoteWhiteboard = board;
				mBoardView.setParams(remoteWhiteboard, annotationInternal);
				return;
			}
		}
		// On a miss remoteWhiteboard keeps its previous value; only the flag is cleared.
		Tlog.e(TAG, "createRemoteWhiteboard -> whiteboard not exist_02");
		isWhiteboardWork = false;
	}

	@Override
	public void dispose() {
		Tlog.d(TAG, "MWhiteboard.dispose()");
		// The local board is closed and removed only if it is still shared, so one closed earlier
		// by closeLocalBoard stays in the native list here.
		if (whiteboard != null && hasLocalWhiteboardShared()) {
			nativecloseBoard(mWhiteboardId);
			nativeremoveBoard(mWhiteboardId);
		}
		// The listener is freed first, and both handles are then zeroed so that later calls see no
		// native object.
		final long tmpPtr = nativeListener;
		if (0 != tmpPtr) {
			nativeFreeListener(tmpPtr);
		}
		nativeListener = 0;
		nativeobj = 0;

		// Clearing this static also affects any other instance that uses the cached annotation.
		if (annotationInternal != null) {
			annotationInternal.freeListener();
			annotationInternal = null;
		}
	}

	public void closeLocalBoard() {
		Tlog.d(TAG, "closeLocalBoard ");
		// A no-op unless the local board is currently shared. whiteboard is kept, so a later
		// createLocalWhiteboard reshares it instead of building it again.
		if (hasLocalWhiteboardShared()) {
			nativecloseBoard(mWhiteboardId);
			if (listener4cb != null) {
				listener4cb.onCloseBoardNotify(whiteboard._boardId);
			}
			boolean isSuccess = true;
			// Falls back to showing the remote board if there is one; otherwise the view is
			// hidden.
			if (remoteWhiteboard != null) {
				mBoardView.setParams(remoteWhiteboard, annotationInternal);
			} else {
				isSuccess = false;
				isWhiteboardWork = false;
			}
			showOrHideWhiteboardView(isSuccess);
		}
	}

	public void closeRemoteBoard(final String boardId) {
		Tlog.d(TAG, "closeRemoteBoard, boardId=" + boardId);
		// Ignores any id other than the current remote board's, so closing some other board never
		// hides the view.
		if (remoteWhiteboard == null || !remoteWhiteboard.getBoardId().equals(boardId)) {
			return;
		}
		remoteWhiteboard = null;
		boolean isSuccess = true;
		// After the remote board goes, the local board is shown again if it is still shared.
		if (hasLocalWhiteboardShared()) {
			mBoardView.setParams(whiteboard, annotationInternal);
		} else {
			isSuccess = false;
			isWhiteboardWork = false;
		}
		showOrHideWhiteboardView(isSuccess);
	}

	public boolean hasWhiteboardShared() {
		return isWhiteboardWork;
	}

	public String createLocalWhiteboard(final String title, final String desc, final int color) {
		Tlog.d(TAG, "MWhiteboard.createLocalWhiteboard()");
		isWhiteboardWork = true;
		// The id is generated once and reused on later calls, because nothing shown here resets
		// it.
		if (TextUtils.isEmpty(mWhiteboardId)) {
			mWhiteboardId = UUID.randomUUID().toString();
		}
		// The board's size comes from the view's laid-out size, so the first creation waits for a
		// global layout callback. The callback removes itself so it runs once. A zero width or
		// height is only logged, and the board is still created with it.
		if (whiteboard == null) {
			mBoardView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
				@Override
				public void onGlobalLayout() {
					if (mBoardView.getWidth() == 0 || mBoardView.getHeight() == 0) {
						Tlog.w(TAG, "Create whiteboard params error, width=" + mBoardView.getWidth() + ", height=" + mBoardView.getHeight());
					} else {
						Tlog.i(TAG, "Create whiteboard success, width=" + mBoardView.getWidth() + ", height=" + mBoardView.getHeight());
					}
					mBoardView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
					whiteboard = new Whiteboard(mWhiteboardId, getUserManager().getSelfUserId(), title, desc,
							mBoardView.getWidth(),
							mBoardView.getHeight(),
							0,
							Color.alpha(color), Color.red(color), Color.green(color), Color.blue(color));
					shareBoard();
				}
			});



		} else {
			shareBoard();
		}
		showOrHideWhiteboardView(true);
		// Returned at once, even while native creation is still waiting on the layout callback.
		return mWhiteboardId;
	}

	private void shareBoard() {
		// Creates the board natively unless it is already listed, then shares it by id. It calls
		// through the static mWhiteboard, so getWhiteboard must have run.
		if (getWhiteBoards() == null || !getWhiteBoards().contains(this.whiteboard)) {
			mWhiteboard.createBoard(this.whiteboard);
		}
		mWhiteboard.shareBoard(mWhiteboardId);
		mBoardView.setParams(whiteboard, annotationInternal);
		if (listener4cb != null) {
			listener4cb.onShareBoardNotify(whiteboard);
		}
		showOrHideWhiteboardView(true);
	}

	public void shareRemoteBoard() {
		Tlog.d(TAG, "shareRemoteBoard ");
		// The flag is set before the view check, so it is set even when no view is bound.
		isWhiteboardWork = true;
		if (mBoardView == null) {
			return;
		}
		mBoardView.setParams(remoteWhiteboard, annotationInternal);
		showOrHideWhiteboardView(true);
	}

	/**
	 * The no-argument Handler binds to the Looper of the thread that builds it, so building it
	 * inside runOnLoopThreadSync ties it to the engine loop thread. The synchronous run means
	 * listenerHandler exists before nativeCreateListener is called.
	 */
	private boolean initHandler() {
		if (null == listener4native) {
			listener4native = new SDKListener();
		}
		if (null != listenerHandler) {
			return true;
		}

		AVDEngine.runOnLoopThreadSync(new Runnable() {

			@Override
			public void run() {
				initHandler_main();
			}
		});

		return true;
	}

	private boolean initHandler_main() {
		listenerHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				Tlog.v(TAG, "handleMessage, msg:" + msg.toString());
				switch (msg.what) {
					// If the event is for a different board, that board is adopted and looked up
					// in the native list, which may swap in the native list's copy. The board is
					// then shown and the app is notified.
					case msg_onShareBoardNotify: {
						Whiteboard board = (Whiteboard)msg.obj;
						if (board == null) {
							return;
						}
						if (remoteWhiteboard == null || !remoteWhiteboard.getBoardId().equals(board.getBoardId())) {
							remoteWhiteboard = board;
							createRemoteWhiteboard(remoteWhiteboard.getBoardId());
						}
						shareRemoteBoard();
						Tlog.d(TAG, "MWhiteboard.shareWhiteboard:" + remoteWhiteboard.getBoardId());
						if (null != listener4cb) {
							listener4cb.onShareBoardNotify(remoteWhiteboard);
						}
					}
					break;
					// Ignored when no remote board exists. Otherwise closeRemoteBoard acts only on
					// a matching id, but the app is told about the close for any id.
					case msg_onCloseBoardNotify: {
						if (remoteWhiteboard == null) {
							return;
						}
						Tlog.d(TAG, "MWhiteboard.closeWhiteboard:" + remoteWhiteboard.getBoardId());
						closeRemoteBoard((String) msg.obj);
						if (null != listener4cb) {
							listener4cb.onCloseBoardNotify((String)msg.obj);
						}
					}
					break;
					// The flag is set before the lookup, which clears it again if the id isn't
					// found. On a miss, the previous remoteWhiteboard, possibly null, is what gets
					// logged and passed on.
					case msg_onCreateBoardNotify: {
						isWhiteboardWork = true;
						createRemoteWhiteboard(((Whiteboard) msg.obj)._boardId);
						Tlog.d(TAG, "MWhiteboard.createWhiteboard:" + remoteWhiteboard);
						if (null != listener4cb) {
							listener4cb.onCreateBoardNotify(remoteWhiteboard);
						}
					}
					break;
					// Remove and update events are only forwarded; the view is left untouched.
					case msg_onRemoveBoardNotify: {
						Tlog.d(TAG, "MWhiteboard.removeWhiteboard:" + (remoteWhiteboard != null ? remoteWhiteboard.getBoardId() : null));
						if (null != listener4cb) {
							listener4cb.onRemoveBoardNotify((String) msg.obj);
						}
					}
					break;
					case msg_onUpdateBoardNotify: {
						Tlog.d(TAG, "MWhiteboard.updateWhiteboard:" + (remoteWhiteboard != null ? remoteWhiteboard.getBoardId() : null));
						if (null != listener4cb) {
							listener4cb.onUpdateBoardNotify((Whiteboard) msg.obj);
						}
					}
					break;
					default:
						break;
				}
			}
		};
		return true;
	}

	public void initNativeListener() {
		// Idempotent: once a native listener exists, repeat calls return at once.
		if (0 != nativeListener) {
			return;
		}

		initHandler();

		nativeListener = nativeCreateListener(listener4native);
		Tlog.d(TAG, "initNativeListener, Create nativelistener:" + nativeListener);
	}

	private native int nativeattachBoard(String boardId, long annotation);

	private native void nativecloseBoard(String boardId);

	private native int nativecreateBoard(Whiteboard whiteboard);

	private native int nativedetachBoard(String boardId);

	/**
	 * 未命名的注释句柄
	 */
	private native long nativegetAnnotation();

	/**
	 * 获取白板的注释
	 */
	private native long nativegetAnnotation(String boardId);

	/**
	 * 获取当前正在分享的白板
	 */
	private native List<Whiteboard> nativegetSharedWhiteBoards();

	/**
	 * 获取所有白板
	 */
	private native List<Whiteboard> nativegetWhiteBoards();

	private native void nativeremoveBoard(String boardId);

	private native int nativesetBackground(String boardId, char r, char g, char b, char a);

	private native int nativesetBackground(String boardId, String resource);

	private native int nativesetHeight(String boardId, int height);

	private native int nativesetWidth(String boardId, int width);

	private native int nativeshareBoard(String boardId);

	private native int nativeupdateBoard(String boardId, Whiteboard whiteboard);

	public boolean isVisible() {
		if (null == mBoardView) {
			return false;
		}
		return mBoardView.getVisibility() == View.VISIBLE;
	}

	public int attachBoard(String boardId, long annotation) {
		Tlog.d(TAG, "MWhiteboard, attachBoard ");
		return nativeattachBoard(boardId, annotation);
	}

	public int createBoard(Whiteboard whiteboard) {
		Tlog.d(TAG, "createBoard ");
		return nativecreateBoard(whiteboard);
	}

	public int detachBoard(String boardId) {
		Tlog.d(TAG, "MWhiteboard, detachBoard ");
		return nativedetachBoard(boardId);
	}

	public MAnnotationInternal getAnnotation() {
		// A zero handle keeps the previously cached wrapper rather than replacing it.
		long annotation = nativegetAnnotation();
		if (0 != annotation) {
			annotationInternal = new MAnnotationInternal(annotation);
		}
		return annotationInternal;
	}

	/**
	 * For every board owned by the leaving user, drops it from the view if it is the current
	 * remote board and removes it natively.
	 */
	public void onUserLeave(User user) {
		List<Whiteboard> boards = getWhiteBoards();
		if (boards == null || boards.size() == 0) {
			return;
		}
		for (Whiteboard board : boards) {
			if (board.get_ownId().equals(user.getUserId())) {
				closeRemoteBoard(board.getBoardId());
				nativeremoveBoard(board.getBoardId());
			}
		}
	}

	public List<Whiteboard> getSharedWhiteBoards() {
		return nativegetSharedWhiteBoards();
	}

	public List<Whiteboard> getWhiteBoards() {
		return nativegetWhiteBoards();
	}

	public WhiteboardView getWhiteboardView() {
		return mBoardView;
	}

	public MWhiteboard onAttachView(WhiteboardView boardView) {
		if (boardView == null) {
			Tlog.e(TAG, "MWhiteboard.onAttachView() , WhiteboardView is null !");
		}
		Tlog.d(TAG, "MWhiteboard.onAttachView()");
		// Binds the view, passes it the own user id and annotation handle, then shows any board
		// that is already shared, so a board shared before the view existed still appears.
		context = boardView.getViewContext();
		this.mBoardView  = boardView;
		this.mBoardView
				.setUserId(getUserManager().getSelfUserId())
				.setAnnotationInternal(annotationInternal);
		createRemoteWhiteboard();
		return this;
	}

	public void removeBoard(String boardId) {
		Tlog.d(TAG, "MWhiteboard, removeBoard ");
		nativeremoveBoard(boardId);
	}

	public int setBackground(String boardId, char r, char g, char b, char a) {
		Tlog.d(TAG, "MWhiteboard, setImageResource ");
		return nativesetBackground(boardId, r, g, b, a);
	}

	public int setBackground(String boardId, String resource) {
		Tlog.d(TAG, "MWhiteboard, setImageResource ");
		return nativesetBackground(boardId, resource);
	}

	public int setHeight(String boardId, int height) {
		Tlog.d(TAG, "MWhiteboard, setHeight ");
		return nativesetHeight(boardId, height);
	}

	public boolean setListener(Listener listener) {
		Tlog.d(TAG, "setListener, listener:" + listener + ",listener4native=" + listener4native + ",listenerHandler=" + listenerHandler);
		listener4cb = listener;
		// A null listener only stops forwarding; the native listener stays in place.
		if (null != listener) {
			initNativeListener();
			Tlog.d(TAG, "setListener, Create nativelistener:" + nativeListener);
		}
		return true;
	}

	/**
	 * Both setters require a view bound by onAttachView.
	 */
	public void setOnDrawToolVisibleListener(WhiteboardView.IDrawToolbarListener visibleListener) {
		if (visibleListener != null) {
			mBoardView.setDrawToolViewVisibleListener(visibleListener);
		}
	}

	public void setOnTouchEventListener(WhiteboardView.IOnTouchEventListener touchEventListener) {
		if (touchEventListener != null) {
			mBoardView.setOnTouchEventListener(touchEventListener);
		}
	}

	public int setWidth(String boardId, int width) {
		Tlog.d(TAG, "MWhiteboard, setWidth ");
		return nativesetWidth(boardId, width);
	}

	public int shareBoard(String boardId) {
		Tlog.d(TAG, "shareBoard ");
		return nativeshareBoard(boardId);
	}

	public MWhiteboard showToolbar(boolean isShowToolbar) {
		// Stored so that later calls to showOrHideWhiteboardView apply it when the view becomes
		// visible.
		this.isShowToolbar = isShowToolbar;
		if (null != mBoardView) {
			mBoardView.showToolbar(isShowToolbar);
		}
		return this;
	}

	/**
	 * Returns 1008 for an empty id, 1002 when the board isn't shared, and 0 otherwise; every
	 * shared board with a matching id is loaded into the view in turn.
	 */
	public int showWhiteboard(String boardId) {
		if (TextUtils.isEmpty(boardId)) {
			return 1008;
		}
		if (isWhiteboardShared(boardId)) {
			List<Whiteboard> boards = getSharedWhiteBoards();
			for (Whiteboard board : boards) {
				if (board.getBoardId().equals(boardId)) {
					mBoardView.setParams(board, annotationInternal);
					showOrHideWhiteboardView(true);
				}
			}
		} else {
			return 1002;
		}
		return 0;
	}

	private void showOrHideWhiteboardView(boolean isWhiteboardWork) {
		// Visibility changes only on a transition: visible to GONE when false, INVISIBLE or GONE
		// to visible when true. The toolbar is reset to the draw tools only on showing.
		if ((mBoardView.getVisibility() == View.VISIBLE) && !isWhiteboardWork) {
			mBoardView.setVisibility(View.GONE);
			mBoardView.setClickable(false);
			mBoardView.setFocusable(false);
		} else if ((mBoardView.getVisibility() == View.INVISIBLE || mBoardView.getVisibility() == View.GONE) && isWhiteboardWork) {
			mBoardView.setVisibility(View.VISIBLE);
			mBoardView.setClickable(true);
			mBoardView.setFocusable(true);
			if (isShowToolbar) {
				mBoardView.toolView.setVisibility(View.VISIBLE);
				mBoardView.toolView.setDrawToolState(true);
				mBoardView.toolView.ll_draw_tool.setVisibility(View.VISIBLE);
				mBoardView.toolView.ll_set_color.setVisibility(View.GONE);
				mBoardView.drawView.setDrawToolViewVisible(true);
			} else {
				mBoardView.toolView.setVisibility(View.GONE);
			}
		}
		// The laser pen row is updated on every call and shown only when the local board is shared
		// and is the board in the view; with a remote board displayed it is hidden.
		if (hasLocalWhiteboardShared() && mBoardView.getWhiteboard().getBoardId().equals(mWhiteboardId)) {
			mBoardView.toolView.ll_laser_pen.setVisibility(View.VISIBLE);
		} else {
			mBoardView.toolView.ll_laser_pen.setVisibility(View.GONE);
		}
	}

	/**
	 * Recreates and reshares the native board with the stored whiteboard and the same id, so the
	 * layout callback in createLocalWhiteboard must already have built whiteboard.
	 */
	public void rebuildLocalWhiteboard() {
		isWhiteboardWork = true;
		mWhiteboard.createBoard(this.whiteboard);
		mWhiteboard.shareBoard(mWhiteboardId);
	}

	public int updateBoard(String boardId, Whiteboard whiteboard) {
		Tlog.d(TAG, "MWhiteboard, updateBoard ");
		return nativeupdateBoard(boardId, whiteboard);
	}

	private native long nativeCreateListener(Listener listener);
	private native void nativeFreeListener(long ptrListener);

	/**
	 * Empty until the first createLocalWhiteboard, then a UUID string.
	 */
	private String mWhiteboardId = "";

	public boolean hasLocalWhiteboardShared() {
		// Queries the native shared list on every call; false while no local board has been built.
		if (null == this.whiteboard) {
			return false;
		}
		List<Whiteboard> boards = getSharedWhiteBoards();
		if (null == boards || boards.size() == 0) {
			return false;
		}
		for (Whiteboard board : boards) {
			if (board.getBoardId().equals(mWhiteboardId)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Returns the id of whatever board the view shows, which can be the remote board.
	 */
	public String getLocalWhiteboardId() {
		return mBoardView.getWhiteboard().getBoardId();
	}

	public boolean isDrawToolVisible() {
		if (null == mBoardView) {
			return false;
		}
		// Reads the draw-tool row that showOrHideWhiteboardView sets when showing with the toolbar
		// enabled.
		return View.VISIBLE == mBoardView.toolView.ll_draw_tool.getVisibility();
	}

	public boolean isWhiteboardShared(String boardId) {
		// Queries the native shared list on every call; an empty id or an empty list gives false.
		if (TextUtils.isEmpty(boardId)) {
			return false;
		}
		List<Whiteboard> boards = getSharedWhiteBoards();
		if (null == boards || boards.size() == 0) {
			return false;
		}
		for (Whiteboard board : boards) {
			if (board.getBoardId().equals(boardId)) {
				return true;
			}
		}
		return false;
	}
}

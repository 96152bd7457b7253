/*
 * Hosts a whiteboard drawing surface centered in a RelativeLayout, with a style toolbar pinned
 * near its bottom-left corner, and relays events among them, an annotation store and outside
 * listeners. Annotation changes reported by MAnnotationInternal are applied to drawView. Strokes
 * drawn or removed on drawView are passed back to the store. Toolbar choices set drawView's tool
 * type, and toolbar visibility is sent both to drawView and to drawToolbarListener. Zoom and tap
 * notices from drawView, plus taps confirmed by this view's own gesture detector, go to
 * touchEventListener. setParams or setAnnotationInternal attaches the store and registers this
 * view as its listener.
 */
package cn.priladex.avd;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.RelativeLayout;

public class WhiteboardView extends RelativeLayout implements MAnnotationInternal.Listener, WhiteboardToolView.DrawToolbarListener, WhiteboardDrawView.IUploadAnnotationInternalListener, WhiteboardDrawView.IWhiteboardTouchEventNotify {
    private static final String TAG = "WhiteboardView";
    private Context context;
    /**
     * 白板展示画笔的View
     */
    public WhiteboardDrawView drawView;
    public IDrawToolbarListener drawToolbarListener;
    public IOnTouchEventListener touchEventListener;

    public interface IDrawToolbarListener {
        void isDrawToolbarVisibleNotify(boolean visible);
    }

    /**
     * 白板触摸事件通知
     */
    public interface IOnTouchEventListener {
        void onStartZoomOperation();

        /**
         * 白板缩放通知
         */
        void onStopZoomOperation();

        /**
         * 单击事件
         */
        void onSingleClick();
    }

    /**
     * 白板动作工具View
     */
    public WhiteboardToolView toolView;
    /**
     * Null until setAnnotationInternal or the first setParams; while null, the undo, redo, clear
     * and upload calls below do nothing.
     */
    private MAnnotationInternal annotationInternal;
    /**
     * Screen size is read once in initView and is not refreshed later in this class; onMeasure
     * uses it as a fallback size.
     */
    private int screenWidth;
    private int screenHeight;
    /**
     * Replaced only by a non-null argument to setParams, so a null argument keeps the earlier
     * board.
     */
    private MWhiteboard.Whiteboard whiteboard;
    private boolean isEnableDraw;
    private GestureDetector gestureDetector;
    private MyGestureDetectorListener myGestureDetectorListener;

    /**
     * 监听单击事件
     */
    public class MyGestureDetectorListener extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {
            if (touchEventListener != null) {
                if (toolView.isDrawToolViewVisible) {
                    return false;
                }
                touchEventListener.onSingleClick();
                return true;
            } else {
                return false;
            }
        }
    }

    public WhiteboardView(Context context) {
        super(context);
        this.context = context;
        initView();
    }

    public WhiteboardView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initView();
    }

    /**
     * 初始化布局
     */
    private void initView() {
        Tlog.d(TAG, "MWhiteboard.initView()");
        setWhiteboardColor(Color.TRANSPARENT);
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        screenWidth = wm.getDefaultDisplay().getWidth();
        screenHeight = wm.getDefaultDisplay().getHeight();
        LayoutParams params;
        // 白板画笔View
        drawView = new WhiteboardDrawView(context);
        // addView must come first: it gives drawView RelativeLayout params, which the cast below
        // relies on to add the centering rule.
        addView(drawView);
        drawView.setWhiteboardColor(Color.TRANSPARENT);
        params = (LayoutParams) drawView.getLayoutParams();
        params.addRule(RelativeLayout.CENTER_IN_PARENT);
        drawView.setLayoutParams(params);

        // 画笔样式工具
        toolView = new WhiteboardToolView(context);
        addView(toolView);
        params = (LayoutParams) toolView.getLayoutParams();
        params.width = LayoutParams.WRAP_CONTENT;
        params.height = LayoutParams.WRAP_CONTENT;
        params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        // Margins of 10dp on the left and bottom keep the toolbar off the bottom-left corner.
        params.setMargins(MWhiteboard.DisplayDimension.dp2px(context, 10), 0, 0, MWhiteboard.DisplayDimension.dp2px(context, 10));
        toolView.setLayoutParams(params);
        // A view is VISIBLE unless its attributes say otherwise, so the toolbar starts shown with
        // the color panel hidden; a view inflated as hidden is made non-clickable.
        if (getVisibility() == View.VISIBLE) {
            setClickable(true);
            setFocusable(true);
            toolView.setVisibility(View.VISIBLE);
            toolView.ll_set_color.setVisibility(View.GONE);
        } else {
            setClickable(false);
            setFocusable(false);
        }
        this.invalidate();
        // 设置白板动作回调
        drawView.setUpLoadAnnotationCallback(this);
        // 设置白板画笔工具栏可视回调
        toolView.setDrawToolViewVisibleListener(this);
        drawView.setTouchEventNotify(this);
        // The detector only sees the events that onTouchEvent passes to it.
        myGestureDetectorListener = new MyGestureDetectorListener();
        gestureDetector = new GestureDetector(context, myGestureDetectorListener);
    }

    public Context getViewContext() {
        return this.context;
    }

    public MWhiteboard.Whiteboard getWhiteboard() {
        return whiteboard;
    }

    @Override
    public void isDrawToolbarVisible(boolean visible) {
        // drawView is updated before the outside listener is told.
        drawView.setDrawToolViewVisible(visible);
        if (drawToolbarListener != null) {
            drawToolbarListener.isDrawToolbarVisibleNotify(visible);
        }
    }

    @Override
    public void onAnnotationAddNotifyStr(String boardId, String annotationJson) {
        drawView.annotationAdd(boardId, annotationJson);
    }

    @Override
    public void onAnnotationClearNotify(String boardId, String annotationId) {
        // Ignores both arguments and reloads the whole annotation list of the current board, so
        // whiteboard and annotationInternal must already be set.
        drawView.updateAnnotation(annotationInternal.getAnnotationList(whiteboard._boardId));
    }

    @Override
    public void onAnnotationDelNotify(String boardId, String annotationId) {
        drawView.annotationDel(boardId, annotationId);
    }

    @Override
    public void onAnnotationUpdateNotifyStr(String boardId, String annotationJson) {
        drawView.annotationUpdate(boardId, annotationJson);
    }

    @Override
    public void onClearAnnotations(String boardId) {
        if (annotationInternal != null) {
            annotationInternal.clearAnnotations(boardId);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Example: width AT_MOST 600, height EXACTLY 400, screen width 1080; only the width branch
        // matches, so the measured size becomes 1080 by 400.
        int widthSpecMode = View.MeasureSpec.getMode(widthMeasureSpec);
        int heightSpecMode = View.MeasureSpec.getMode(heightMeasureSpec);
        int widthSize = View.MeasureSpec.getSize(widthMeasureSpec);
        int heightSize = View.MeasureSpec.getSize(heightMeasureSpec);
        int mWidth = widthSize;
        int mHeight = heightSize;
        // When both are AT_MOST, the spec sizes are used as they are.
        if (widthSpecMode == MeasureSpec.AT_MOST && heightSpecMode == MeasureSpec.AT_MOST) {
        } else if (widthSpecMode == MeasureSpec.AT_MOST) {
            mWidth = screenWidth;
        } else if (heightSpecMode == MeasureSpec.AT_MOST) {
            mHeight = screenHeight;
        } else {
            return;
        }
        setMeasuredDimension(mWidth, mHeight);
    }

    @Override
    public void onRedo(String boardId) {
        if (annotationInternal != null) {
            annotationInternal.redo(boardId);
        }
    }

    @Override
    public void onSingleClick() {
        if (touchEventListener != null) {
            touchEventListener.onSingleClick();
        }
    }

    @Override
    public void onStartZoomOperation() {
        if (touchEventListener != null) {
            touchEventListener.onStartZoomOperation();
        }
    }

    @Override
    public void onStopZoomOperation() {
        if (touchEventListener != null) {
            touchEventListener.onStopZoomOperation();
        }
    }

    @Override
    public void onToolbarListener(WhiteboardToolView.DrawToolbarObj obj) {
        drawView.setToolType(obj);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The detector's result is ignored; whether the event is consumed is decided by super,
        // which consumes events while the view is clickable.
        gestureDetector.onTouchEvent(event);
        return super.onTouchEvent(event);
    }

    @Override
    public void onUndo(String boardId) {
        if (annotationInternal != null) {
            annotationInternal.undo(boardId);
        }
    }

    @Override
    public void onUploadAddAnnotation(String boardId, String json) {
        if (annotationInternal != null) {
            annotationInternal.addAnnotationObj(boardId, json);
        }
    }

    @Override
    public void onUploadRemoveAnnotation(String boardId, String annotationId) {
        if (annotationInternal != null) {
            annotationInternal.removeAnnotationObj(boardId, annotationId);
        }
    }

    /**
     * Unlike setParams, this replaces any store already attached; a null argument throws when
     * setListener is called on it.
     */
    public WhiteboardView setAnnotationInternal(MAnnotationInternal annotationInternal) {
        this.annotationInternal = annotationInternal;
        annotationInternal.setListener(this);
        return this;
    }

    /**
     * 设置白板画笔工具栏可视回调
     */
    public void setDrawToolViewVisibleListener(IDrawToolbarListener listener) {
        this.drawToolbarListener = listener;
    }

    /**
     * 设置白板事件回调
     */
    public void setOnTouchEventListener(IOnTouchEventListener listener) {
        this.touchEventListener = listener;
    }

    public void setParams(MWhiteboard.Whiteboard whiteboard, MAnnotationInternal annotationInternal) {
        if (whiteboard != null) {
            this.whiteboard = whiteboard;
        }
        // Only the first store is taken; a store passed in a later call is ignored.
        if (this.annotationInternal == null) {
            this.annotationInternal = annotationInternal;
            this.annotationInternal.setListener(this);
        }
        // If drawView is null, the children are removed and the layout is rebuilt before drawView
        // is used below.
        if (drawView == null) {
            removeAllViews();
            initView();
        }
        // This reads the board id from the stored field, so a null argument keeps the earlier board.
        drawView.setParams(this.whiteboard, this.annotationInternal.getAnnotationList(this.whiteboard._boardId));
    }

    public WhiteboardView setUserId(String userId) {
        drawView.setUserId(userId);
        return this;
    }

    public void setWhiteboardColor(int color) {
        // Called from initView before drawView is created, so it has to tolerate a null drawView.
        if (drawView == null)
            return;
        drawView.setWhiteboardColor(color);
    }

    public void showToolbar(boolean visible) {
        // Hides the toolbar with GONE, so it also stops taking layout space.
        if (toolView != null)
            toolView.setVisibility(visible ? View.VISIBLE : View.GONE);
    }
}

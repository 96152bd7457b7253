/*
 * Shows a remote or local video stream in a frame layout that stacks a SurfaceViewRenderer, a
 * background image, a loading animation and an info text. Layout attributes read in the
 * constructor decide whether the loading animation and the info text appear and which scaling mode
 * the renderer uses. updateRender builds a VideoRenderer on the surface, and setVideo binds a
 * video id to it and swaps the background for the video once the first frame arrives on the main
 * thread. When movement is enabled, touch handling pinch-zooms the renderer between 1x and 3x and
 * pans it within the zoomed area. The view keeps the running scale and pan totals across gestures,
 * and dispose marks the view so that late first-frame callbacks do nothing.
 */
package cn.priladex.manager.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.os.Handler;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import cn.priladex.avd.AVDEngine;
import cn.priladex.avd.MVideo;
import cn.priladex.avd.Tlog;
import cn.priladex.avd.VideoRenderer;
import cn.priladex.manager.R;
import cn.priladex.manager.service.MeetingManager;
import cn.priladex.manager.util.RxSyncTask;
import cn.priladex.manager.util.StringUtils;

import tee3.webrtc.RendererCommon;
import tee3.webrtc.SurfaceViewRenderer;

public class T3VideoView extends FrameLayout
{
    /**
     * The surface the VideoRenderer draws into; setVisibility and setZOrderOnTop pass their
     * settings on to it.
     */
    public SurfaceViewRenderer                            glView;
    private Context                                       context;
    private ImageView                                     background;
    private ImageView                                     ivLoadVideoAnim;
    private AnimationDrawable                             animationDrawable;
    private TextView                                      tvVideoInfo;
    /**
     * Real display size in pixels, the base for the pan limits in onTouchEvent.
     */
    private int                                           screenWidth;
    private int                                           screenHeight;
    private VideoRenderer                                 mRenderer;
    /**
     * Starts with empty strings, so hasBindUser is false until parameters with a user id are set.
     */
    private MeetingManager.VideoParams                    videoParams  = new MeetingManager.VideoParams("", "", "");
    private static final String                           TAG          = "T3VideoView";
    private int                                           backgroundResId;
    private Bitmap                                        backgroundBitmap;
    private boolean                                       isShowLoadAnim;
    /**
     * Only matters together with isShowLoadAnim: init starts the animation only when both are
     * true.
     */
    private boolean                                       isStartLoadAnim;
    private boolean                                       isUpdatedRender;
    /**
     * Set by dispose and cleared by updateRender; first-frame tasks that run after dispose check
     * it and change nothing.
     */
    private boolean                                       isDispose;
    private boolean                                       enableMovement = false;
    /**
     * Current zoom, kept between SCALE_MIN and SCALE_MAX by onScale.
     */
    float                                                 scale          = 1.0f;
    float                                                 rawX           = 0;
    float                                                 rawY           = 0;
    float                                                 lastX          = 0;
    float                                                 lastY          = 0;
    private float                                         touchSlop      = ViewConfiguration.getTouchSlop();
    /**
     * 0 means no gesture, MODE_DRAG a single-finger pan, MODE_ZOOM a pinch.
     */
    private int                                           mode           = 0;
    private static final int                              MODE_DRAG      = 1;
    private static final int                              MODE_ZOOM      = 2;
    private FirstFrameComingListener                      firstFrameListener;
    /**
     * Never reset, so the first-frame listener fires at most once for the life of this view, even
     * across several setVideo calls.
     */
    private boolean                                       isCalledFirstFrameListener;
    ScaleGestureDetector                                  scaleGestureDetector=null;
    private static final float                            SCALE_MIN      = 1.0f;
    private static final float                            SCALE_MAX      = 3.0f;
    /**
     * Divisor that turns pixels of finger-span change into scale change: spreading the fingers 300
     * px apart adds 0.5 to the scale.
     */
    private static final int                              SCALE_FACTOR   = 600;
    private boolean                                       isShowVideoInfo;
    /**
     * Span at the previous onScale call; each call adds only the change since then.
     */
    float                                                 preSpan;
    float offsetX;
    float offsetY;
    /**
     * Total pan already sent to the renderer; onScaleBegin sends its negative to undo the pan
     * before zooming.
     */
    float sumOffsetX;
    float sumOffsetY;
    int width;
    int height;
    private int                                           scalingType;

    public T3VideoView(Context c)
    {
        this(c, null);
    }

    public T3VideoView(Context c, AttributeSet attrs)
    {
        this(c, attrs, 0);
    }

    /**
     * Attribute defaults: load animation enabled and started, video info hidden, and scaling type
     * 0, which updateRender maps to aspect fill.
     */
    public T3VideoView(Context c, AttributeSet attrs, int defStyleAttr)
    {
        super(c, attrs, defStyleAttr);

        context = c;
        TypedArray a = c.obtainStyledAttributes(attrs, R.styleable.T3VideoView);
        isShowLoadAnim = a.getBoolean(R.styleable.T3VideoView_enableLoadAnim, true);
        isStartLoadAnim = a.getBoolean(R.styleable.T3VideoView_startLoadAnim, true);
        isShowVideoInfo = a.getBoolean(R.styleable.T3VideoView_showVideoInfo, false);
        scalingType = a.getInt(R.styleable.T3VideoView_scalingType, 0);
        // The TypedArray must be recycled after its values have been read.
        a.recycle();
        init(c);
    }

    private DisplayMetrics getDisplayMetrics()
    {
        DisplayMetrics dm = new DisplayMetrics();
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        // getRealMetrics includes system bar areas, so the pan limits are based on the full
        // display rather than the app window.
        wm.getDefaultDisplay().getRealMetrics(dm);
        return dm;
    }

    /**
     * Must run after the attributes are read, because the animation and info-text branches depend
     * on them.
     */
    private void init(Context context)
    {
        LayoutInflater.from(context).inflate(R.layout.t3video_view, this, true);
        glView = (SurfaceViewRenderer) findViewById(R.id.gl_view);
        background = (ImageView) findViewById(R.id.iv_bg_img);
        ivLoadVideoAnim = (ImageView) findViewById(R.id.iv_anim);
        tvVideoInfo = (TextView) findViewById(R.id.tv_video_info);
        DisplayMetrics dm = getDisplayMetrics();
        screenWidth = dm.widthPixels;
        screenHeight = dm.heightPixels;
        // Leaves mRenderer null when the AVD engine is not working, so a later updateRender call
        // is needed before setVideo.
        updateRender();

        WindowManager wm = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        width = wm.getDefaultDisplay().getWidth();
        height = wm.getDefaultDisplay().getHeight();
        scaleGestureDetector=new ScaleGestureDetector(getContext(), new SimpleScaleGestureListener());
        // The loading drawable in the layout must be an AnimationDrawable, or this cast fails.
        animationDrawable = (AnimationDrawable) ivLoadVideoAnim.getDrawable();
        if (isShowLoadAnim && isStartLoadAnim)
        {
            animationDrawable.start();
            ivLoadVideoAnim.setVisibility(VISIBLE);
        }
        else
            ivLoadVideoAnim.setVisibility(GONE);

        if (isShowVideoInfo)
        {
            // After one second the info text is shown only if no video id has been bound by then.
            new Handler().postDelayed(new Runnable()
            {
                @Override
                public void run()
                {
                    if (!hasVideo())
                        tvVideoInfo.setVisibility(VISIBLE);
                }
            }, 1000);
        }
    }

    private class SimpleScaleGestureListener implements ScaleGestureDetector.OnScaleGestureListener
    {

        @Override
        public boolean onScale(ScaleGestureDetector detector)
        {
            // A zoom changes the scale only during a two-finger gesture with movement enabled.
            if (mode ==MODE_ZOOM)
            {
                if (enableMovement)
                {
                    float currentSpan=detector.getCurrentSpan();
                    // Adds the span change since the last call divided by 600; for example, a span
                    // going from 400 to 460 raises a scale of 1.0 to 1.1.
                    scale=scale+(currentSpan-preSpan)/SCALE_FACTOR;
                    if(scale<SCALE_MIN){
                        scale=SCALE_MIN;
                    }
                    else if(scale>SCALE_MAX){
                        scale=SCALE_MAX;
                    }
                    preSpan=currentSpan;
                    mRenderer.setScale(scale);
                }
            }
            // Returning false tells the detector the event was not handled, so it keeps
            // accumulating movement; the scale is still right because the code tracks its own
            // preSpan.
            return false;
        }

        @Override
        public boolean onScaleBegin(ScaleGestureDetector detector)
        {
            if (enableMovement)
            {
                // Sends the negative of the accumulated pan so the image returns to center before
                // zooming, then clears the totals so the pan limits start from zero.
                mRenderer.setOffset(-sumOffsetX, -sumOffsetY);
                sumOffsetX = 0;
                sumOffsetY = 0;
                // Starts the span baseline at the gesture's start so the first onScale step
                // measures from there.
                preSpan=detector.getPreviousSpan();
            }
            return true;
        }

        @Override
        public void onScaleEnd(ScaleGestureDetector detector)
        {
        }
    }


    public void addFirstFrameComingListener(FirstFrameComingListener listener)
    {
        firstFrameListener = listener;
    }

    public void dispose()
    {
        Tlog.w(TAG, TAG + ".dispose() -> render: " + mRenderer + ", glView: " + glView);
        if (mRenderer != null)
            mRenderer.dispose();
        isDispose = true;
        isUpdatedRender = false;
    }

    public ImageView getBgImageView()
    {
        return background;
    }

    public Bitmap getImageBitmap()
    {
        // Turns on the drawing cache so getDrawingCache has content to return; the result can be
        // null if the image has not been drawn yet.
        background.setDrawingCacheEnabled(true);
        return background.getDrawingCache();
    }

    public VideoRenderer getRender()
    {
        return mRenderer;
    }

    public String getVideoId()
    {
        if (mRenderer == null)
        {
            return null;
        }

        return mRenderer.getVideoId();
    }

    public MeetingManager.VideoParams getVideoParams()
    {
        return videoParams;
    }

    public boolean hasBindUser()
    {
        return StringUtils.isNotEmpty(videoParams.getUserId());
    }

    public boolean hasVideo()
    {
        // True only when a renderer exists and it reports a non-empty video id.
        return StringUtils.isNotEmpty(((mRenderer == null) ? null : mRenderer.getVideoId()));
    }

    public boolean isUpdatedRender()
    {
        return isUpdatedRender;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event)
    {
        // Raw screen coordinates are used so the deltas do not change as the renderer's content
        // moves.
        rawX = event.getRawX();
        rawY = event.getRawY();
        switch (event.getAction() & MotionEvent.ACTION_MASK)
        {
        case MotionEvent.ACTION_POINTER_UP:
            // Lifting any finger ends the pinch and also blocks panning until the next ACTION_DOWN
            // sets MODE_DRAG again.
            mode = 0;
            break;
        case MotionEvent.ACTION_DOWN:
            mode = MODE_DRAG;
            break;
        case MotionEvent.ACTION_POINTER_DOWN:
            if (event.getPointerCount() >= 2)
            {
                mode = MODE_ZOOM;
            }
            break;
        case MotionEvent.ACTION_MOVE:
            if (enableMovement)
            {
                // Panning works only while zoomed in; at scale 1.0 there is nothing outside the
                // view to reveal.
                if (mode == MODE_DRAG && scale > SCALE_MIN)
                {
                    offsetX = 0;
                    offsetY = 0;
                    // Each axis is checked on its own, so a small sideways drift during a vertical
                    // drag does not move the image sideways.
                    if (Math.abs(rawX - lastX) >= touchSlop)
                    {
                        offsetX = rawX - lastX;
                    }
                    if (Math.abs(rawY - lastY) >= touchSlop)
                    {
                        offsetY = rawY - lastY;
                    }
                    // Half of the extra zoomed size on each side: at scale 2 on a 1920 px tall
                    // display the vertical pan is limited to 960 px either way.
                    int maxYOffset = (int) ((scale - 1) * screenHeight / 2);
                    int maxXOffset = (int) ((scale - 1) * screenWidth / 2);

                    // horizontal offset, clamped to the zoomed area
                    if (Math.abs(sumOffsetX + offsetX) > maxXOffset)
                    {
                        // The step is cut to the distance left before the edge, taking its sign
                        // from the pan including this step. With maxXOffset 540 and sumOffsetX 500,
                        // a 100 px move becomes 40 and the total stops at 540.
                        float targetX = Math.signum(sumOffsetX + offsetX) * maxXOffset;
                        offsetX = targetX - sumOffsetX;
                        sumOffsetX = targetX;
                    }
                    else
                    {
                        sumOffsetX += offsetX;
                    }
                    // vertical offset, clamped to the zoomed area
                    if (Math.abs(sumOffsetY + offsetY) > maxYOffset)
                    {
                        float targetY = Math.signum(sumOffsetY + offsetY) * maxYOffset;
                        offsetY = targetY - sumOffsetY;
                        sumOffsetY = targetY;
                    }
                    else
                    {
                        sumOffsetY += offsetY;
                    }

                    // Skips the renderer call when both steps were below the slop or the pan was
                    // already at the edge.
                    if (offsetX != 0 || offsetY != 0)
                    {
                        mRenderer.setOffset(offsetX, offsetY);
                    }
                }
            }
            break;
        case MotionEvent.ACTION_UP:
            mode = 0;
            // Compares against the previous event's position, so a release counts as a click when
            // the last move before it was shorter than the slop.
            if (Math.abs(rawX - lastX) < touchSlop && Math.abs(rawY - lastY) < touchSlop)
            {
                if (clickCallBack != null)
                {
                    clickCallBack.OnClickCallBack(true);
                }
            }
            break;
        }
        // Stored after every event, so each ACTION_MOVE step is measured from the event just
        // before it.
        lastX = rawX;
        lastY = rawY;
        if(enableMovement){
            // With movement enabled the result comes from the scale detector; without it the view
            // always consumes the event so it keeps receiving the rest of the gesture.
            return scaleGestureDetector.onTouchEvent(event);
        }
        return true;
    }


    public void recoverBackground()
    {
        // A resource id takes priority over a bitmap; with neither set, the default color is
        // shown.
        if (backgroundResId != 0)
            background.setImageResource(backgroundResId);
        else if (backgroundBitmap != null)
            background.setImageBitmap(backgroundBitmap);
        else
            background.setImageResource(R.color.videoView_bg);
    }

    public void recoverVideoParams()
    {
        stopLoadAnim();
        // Replaces the parameters with a new object instead of clearing fields, so callers holding
        // the old object from getVideoParams keep their values.
        videoParams = new MeetingManager.VideoParams("", "");
    }

    private ClickCallBack clickCallBack;

    public void setClickCallBack(ClickCallBack clickCallBack)
    {
        this.clickCallBack = clickCallBack;
    }

    public void setEnableMovement(boolean enableMovement)
    {
        this.enableMovement = enableMovement;
    }

    public void setImageBitmap(Bitmap bitmap)
    {
        backgroundBitmap = bitmap;
        background.setImageBitmap(backgroundBitmap);
    }

    public void setImageResource(int resId)
    {
        backgroundResId = resId;
        background.setImageResource(resId);
    }

    public void setScalingType(RendererCommon.ScalingType scalingType)
    {
        if (mRenderer != null)
            mRenderer.setScalingType(scalingType);
    }

    public void setShowVideoInfo(boolean isShowVideoInfo)
    {
        this.isShowVideoInfo = isShowVideoInfo;
    }

    public interface ClickCallBack
    {
        boolean OnClickCallBack(boolean isClick);
    }

    /**
     * Calls mRenderer without a null check, so updateRender must have created a renderer first.
     */
    public void setVideo(String videoId)
    {
        videoParams.setDeviceId(videoId);
        mRenderer.setFirstFrameCallback(new VideoRenderer.FirstFrameCallback()
        {
            @Override
            public void onFirstFrameArrived(VideoRenderer r)
            {
                // The renderer callback can come from a thread other than the main one, so the
                // view changes are posted to the main thread.
                RxSyncTask.getInstance().executeOnMainThread(new RxSyncTask.MainThreadTask()
                {
                    @Override
                    public void onTask()
                    {
                        // Ignores frames that arrive after dispose or after the renderer's video
                        // id was cleared, so a stale frame cannot hide the background.
                        if (!isDispose && !TextUtils.isEmpty(getVideoId()))
                        {
                            background.setVisibility(View.INVISIBLE);
                            ivLoadVideoAnim.setVisibility(View.INVISIBLE);
                            glView.setVisibility(View.VISIBLE);
                            animationDrawable.stop();

                            if (firstFrameListener != null && !isCalledFirstFrameListener)
                            {
                                isCalledFirstFrameListener = true;
                                firstFrameListener.onFirstFrameComingListener();
                            }
                        }
                    }
                });
            }
        });

        if (!StringUtils.isNotEmpty(videoId))
        {
            background.setVisibility(View.VISIBLE);
        }
        if (StringUtils.isNotEmpty(videoId))
        {
            background.setVisibility(View.INVISIBLE);
            if (isShowLoadAnim)
            {
                ivLoadVideoAnim.setVisibility(View.VISIBLE);
                animationDrawable.start();
            }
            if (isShowVideoInfo)
                tvVideoInfo.setVisibility(View.GONE);
        }
        else
        {
            // With an empty id the surface is cleared to black and the background and info text
            // are shown again.
            mRenderer.fillBlack();
            background.setVisibility(View.VISIBLE);
            if (isShowLoadAnim)
                ivLoadVideoAnim.setVisibility(View.INVISIBLE);
            if (isShowVideoInfo)
                tvVideoInfo.setVisibility(View.VISIBLE);
        }
    }

    public void setVideoParams(MeetingManager.VideoParams params)
    {
        videoParams = params;
    }

    @Override
    public void setVisibility(int visibility)
    {
        super.setVisibility(visibility);
        // The SurfaceView is set directly as well, so its surface follows the visibility of this
        // view.
        glView.setVisibility(visibility);
    }

    public void setZOrderOnTop(boolean onTop)
    {
        glView.setZOrderOnTop(onTop);
        // Always sets the media-overlay flag, whatever value is passed for onTop.
        glView.setZOrderMediaOverlay(true);
    }

    public void showVideoInfo(boolean isShow)
    {
        tvVideoInfo.setVisibility(isShow ? VISIBLE : GONE);
    }

    public void startLodaAnim()
    {
        if (animationDrawable != null)
        {
            ivLoadVideoAnim.setVisibility(VISIBLE);
            animationDrawable.start();
        }
    }

    public void stopLoadAnim()
    {
        if (animationDrawable != null)
        {
            ivLoadVideoAnim.setVisibility(GONE);
            animationDrawable.stop();
        }
    }


    @Override
    public String toString()
    {
        // Logs both hash codes so logs can tell whether two views share one VideoParams object.
        return TAG + ": " + hashCode() + " {videoParams: " + videoParams.hashCode() + " = " + videoParams + "}";
    }

    public void updateRender()
    {
        // When the engine is not working, the existing renderer is left as it is and
        // isUpdatedRender reports false.
        if (!AVDEngine.instance().isWorking())
        {
            isUpdatedRender = false;
            return;
        }

        // Only one renderer may be attached to glView, so the old one is disposed before a new one
        // is created on the same surface.
        if (mRenderer != null)
            mRenderer.dispose();

        mRenderer = new VideoRenderer(glView);
        Tlog.w(TAG, TAG + ".init() -> T3VideoView: " + mRenderer + ", glView: " + glView);

        // Values other than 0, 1 or 2 leave the renderer on its default scaling type.
        switch (scalingType)
        {
        case 0:
            mRenderer.setScalingType(RendererCommon.ScalingType.SCALE_ASPECT_FILL);
            break;
        case 1:
            mRenderer.setScalingType(RendererCommon.ScalingType.SCALE_ASPECT_FIT);
            break;
        case 2:
            mRenderer.setScalingType(RendererCommon.ScalingType.SCALE_ASPECT_BALANCED);
            break;
        }
        mRenderer.setAutoRotation(MVideo.isAutoRotation());
        // A new renderer clears the disposed mark, so first-frame callbacks work again.
        isDispose = false;
        isUpdatedRender = true;
    }

    public void updateVideoInfo(String info)
    {
        tvVideoInfo.setText(info);
    }

    public interface FirstFrameComingListener
    {
        void onFirstFrameComingListener();
    }


}

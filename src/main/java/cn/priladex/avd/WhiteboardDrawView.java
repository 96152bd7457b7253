/*
 * Android view that shows a shared whiteboard's annotations and lets the local user draw, erase
 * and point on it, with pinch zoom and pan when drawing is switched off. Received annotations come
 * in as JSON through setParams, updateAnnotation and annotationAdd. They are parsed into
 * DrawViewBean objects, their points are divided by factorZoom into view pixels, and they are kept
 * in drawViewBeanMap in insertion order. refreshView repaints an offscreen bitmap from that map,
 * and onDraw copies it to the screen with the current zoom and pan. Local strokes built in
 * onTouchEvent go into the same map, with their ids also in localDrawViewBeanList, and are sent
 * through IUploadAnnotationInternalListener with points multiplied back to board coordinates.
 * setUserId and setParams must run before drawing, so that new annotations get an owner and the
 * bitmap exists.
 */
package cn.priladex.avd;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.UUID;

public class WhiteboardDrawView extends View{
	private static final String TAG = "WhiteboardDrawView";
	private String userId = "";
	private Paint mPaint;
	private int lineWidth;
	private int lineColor;
	private Context context;
	private GestureDetector gestureDetector;
	/**
	 * Static, so mWidth, mHeight, calWidth, calHeight, scale and whiteboard are shared by every
	 * instance of this view; init and onMeasure overwrite the screen size from the default
	 * display.
	 */
	private static int mHeight; // Screen height
	private static int mWidth; // Screen width
	private ToolType toolType;
	/**
	 * View size in pixels that fits the board's aspect ratio inside the screen, set by
	 * initWidthAndHeight; onDraw multiplies it by scale when zooming.
	 */
	private static int calWidth;
	private static int calHeight;
	/**
	 * factor is board width divided by board height; factorZoom is board width divided by
	 * calWidth, so a board coordinate equals a view coordinate times factorZoom.
	 */
	private float factor;
	private float factorZoom;
	private String boardId = "";
	/**
	 * Offscreen image holding every rendered annotation, painted through mBufferCanvas by
	 * refreshView and copied to the screen by onDraw. It is null until initWidthAndHeight runs and
	 * again after detach, and refreshView, clear and undo do nothing while it is null.
	 */
	private Bitmap mBufferBitmap;
	private Canvas mBufferCanvas;
	private int pointsNum;
	/**
	 * Wire code to ToolType lookup, filled by initAnnotation2ToolType and used when drawing or
	 * erasing received annotations.
	 */
	SparseArray<ToolType> annotation2ToolType = new SparseArray<ToolType>();
	/**
	 * Receives local edits so they can be sent out. Each method gets the boardId last stored by
	 * setParams, and add calls carry Gson JSON of an annotation whose points are in board
	 * coordinates.
	 */
	public interface IUploadAnnotationInternalListener {
		/**
		 * Upload single AddAnnotation to the server in a progressive manner (add annotations one by one)
		 * 
		 * @param boardId
		 *            The board ID.
		 * @param annotationJson
		 *            The  current modified AddAnnotation of Json string.
		 */
		public void onUploadAddAnnotation(String boardId,String annotationJson);
		/**
		 * Upload single RemoveAnnotation to the server in a progressive manner (remove annotations one by one)
		 * 
		 * @param boardId
		 *            The board ID.
		 * @param annotationId
		 *            The current removed AddAnnotation id.
		 */
		public void onUploadRemoveAnnotation(String boardId,String annotationId);
		/**
		 * Remove all annotations of current board from server.
		 * 
		 * @param boardId
		 *            The current board id.
		 */
		public void onClearAnnotations(String boardId);
		
		/**
		 * Called by undo before the user's newest annotation is removed from the map, and even
		 * when there is nothing left to remove.
		 */
		public void onUndo(String boardId);
		
		public void onRedo(String boardId);
	}
	private IUploadAnnotationInternalListener upLoadAnnotationCallback;
	/**
	 * Every annotation on the board, keyed by annotation id; the insertion order is the drawing
	 * order, so later entries are painted over earlier ones.
	 */
	private LinkedHashMap<String,DrawViewBean> drawViewBeanMap = new LinkedHashMap<String,DrawViewBean>();
	/**
	 * Ids of annotations owned by this user, in creation order. undo pops the last one, and clear,
	 * the rubber and reConnect act only on these.
	 */
	private List<String> localDrawViewBeanList = new ArrayList<String>();
	/**
	 * When true, touches draw with the current tool; when false, they pan and zoom and feed the
	 * tap detector.
	 */
	public boolean isDrawToolViewVisible = true;
	/**
	 * Builds a new annotation for the current tool, width and colour, with a random UUID as its id
	 * and no points yet; DrawViewBean.preparePoints fills the points when the stroke ends. Returns
	 * null when no user id is set, and both callers pass the result straight to the DrawViewBean
	 * constructor that reads its base, so setUserId must run first.
	 */
	private MAnnotationInternal.AnnotationStr createAnnotation(){
		if(userId == null || userId.equals("")){
			return null;
		}
		MAnnotationInternal.AnnotationStr.Annotationbase annotationbase = null;
		//anotationId 
		String annotationId = UUID.randomUUID().toString();
		//UserId
		String userId=this.userId;
		//line with
		int line_width_= lineWidth;
		//Line arrow: 1 no arrow, 4 single arrow
		int line_arrow_ = 1;
		// Only LOCAL_ARROW gets arrow type 4. LOCAL_ARROW shares code 2 with LINE, so
		// drawStraightLine tells a single-arrow line from a plain one by this value alone.
		switch (toolType) {
			case LOCAL_ARROW:
				line_arrow_ = 4;
				break;

			default:
				break;
		}
		//Tool type
		int tool_type_ = getCodeByToolType(toolType);
		//Area Rect
		MAnnotationInternal.AnnotationStr.Annotationbase.Rect roundRadius2d = new MAnnotationInternal.AnnotationStr.Annotationbase.Rect(0,0, 0, 0);
		MAnnotationInternal.AnnotationStr.Annotationbase.Rect area_= new MAnnotationInternal.AnnotationStr.Annotationbase.Rect(0,0, 0, 0);
		MAnnotationInternal.AnnotationStr.Annotationbase.Rect resize_info_ = new MAnnotationInternal.AnnotationStr.Annotationbase.Rect(0,0, 0, 0);
		//Split line 
		String dash_info_="";
		//MColor
		MAnnotationInternal.AnnotationStr.Annotationbase.MColor fill_color_= new MAnnotationInternal.AnnotationStr.Annotationbase.MColor(0,255, 255, 255);
		// The fill colour above has alpha 0, so a DrawViewBean rebuilt from this JSON gets a
		// stroke-only paint in the line colour. The line colour is split alpha first, the same
		// order the JSON constructor reads back with Color.argb.
		MAnnotationInternal.AnnotationStr.Annotationbase.MColor line_color_= new MAnnotationInternal.AnnotationStr.Annotationbase.MColor(Color.alpha(lineColor),Color.red(lineColor), Color.green(lineColor), Color.blue(lineColor));
		annotationbase = new MAnnotationInternal.AnnotationStr.Annotationbase(annotationId, userId,
				line_width_, line_arrow_, dash_info_, tool_type_ ,
				roundRadius2d , area_, resize_info_, fill_color_, line_color_);
		// The null second argument means the annotation has no points yet.
		MAnnotationInternal.AnnotationStr annotation = new MAnnotationInternal.AnnotationStr(annotationbase, null);
		return annotation;

	}

	// copy of the map's keys
	public <K, V> List<K> getKeyList(HashMap<K, V> map) {
		// Iterating this snapshot lets callers remove map entries inside the loop without a
		// ConcurrentModificationException.
		List<K> list = new ArrayList<K>();
		list.addAll(map.keySet());
		return list;
	}

	/**
	 * Searches the map for the bean with this id, removes it from the map and from the local list,
	 * and redraws. Every put in this class uses the bean id as the key, so the key removed is the
	 * bean's own. The view is redrawn even when no id matched.
	 */
	private void delAnnotationAndRefresh(String annotationId){
		for (String key : getKeyList(drawViewBeanMap)){
			DrawViewBean bean = drawViewBeanMap.get(key);
			if(bean.getId().equals(annotationId))
			{
				drawViewBeanMap.remove(key);
				localDrawViewBeanList.remove(key);
				break;
			}
		}
		refreshView();
	}

	/**
	 * Returns the squared distance from p0 to the segment p1–p2. r is p0's projection as a
	 * fraction of the segment, clamped to 0..1 so that points past an end are measured to that
	 * end. Example: p1 (0,0), p2 (100,0) and p0 (50,30) give len 10000, r 0.5 and 0²+30² = 900; p0
	 * (150,0) clamps r from 1.5 to 1 and gives 2500. A zero-length segment leaves r at 0 and
	 * measures to p1.
	 */
	private float distancePoint2Line(MAnnotationInternal.AnnotationStr.MPoint p0, MAnnotationInternal.AnnotationStr.MPoint p1,MAnnotationInternal.AnnotationStr.MPoint p2)
	{
		float len = (p2.getX()-p1.getX())*(p2.getX()-p1.getX()) + (p2.getY()-p1.getY())*(p2.getY()-p1.getY());
		float r = (p0.getX()-p1.getX())*(p2.getX()-p1.getX()) + (p0.getY()-p1.getY())*(p2.getY()-p1.getY());
		if (len>0)
		{
			r = r/len;
		}
		if (r < 0.0f)
		{
			r = 0.0f;
		}
		else if (r > 1.0f)
		{
			r = 1.0f;
		}
		float rx = p1.getX() + r*(p2.getX()-p1.getX()) - p0.getX();
		float ry  = p1.getY() + r*(p2.getY()-p1.getY()) - p0.getY();
		return rx*rx + ry*ry;
	}

	private int points = 10000;
	/**
	 * Pinch anchors: p1 is set on ACTION_DOWN and p2 on the second pointer's ACTION_POINTER_DOWN.
	 * onDraw scales around their midpoint scalePoint, and onTouchEvent uses the same point to map
	 * touches back to buffer pixels. Both start non-null, so onDraw always takes its scaling
	 * branch.
	 */
	private MAnnotationInternal.AnnotationStr.MPoint p1 = new MAnnotationInternal.AnnotationStr.MPoint();
	private MAnnotationInternal.AnnotationStr.MPoint p2 = new MAnnotationInternal.AnnotationStr.MPoint();
	private MAnnotationInternal.AnnotationStr.MPoint scalePoint = new MAnnotationInternal.AnnotationStr.MPoint();

	/**
	 * cx and cy hold the latest touch; lastX and lastY are the pan reference; sumX and sumY are
	 * the pan offset in buffer pixels that onDraw applies after scaling.
	 */
	private int cx,cy;
	private int lastX,lastY;
	private int sumX,sumY;
	/**
	 * -1 means no baseline distance has been measured since the second finger went down.
	 */
	private int distanceOrg = -1;
	/**
	 * Set by a two-finger move and cleared only on ACTION_UP, so after one finger lifts, the
	 * remaining finger cannot pan until all fingers are up.
	 */
	private boolean isScaleOperation;

	/**
	 * Zoom factor, kept between 1 and 3 by the pinch code and reset to 1 on orientation change.
	 */
	private static float scale = 1.0f;
	/**
	 * Length in pixels of each side stroke of an arrow head.
	 */
	private int arrowSize = 30;

	// Return true, prompt to scroll operation
	private boolean isScaleAndTranslate;
	// Callback interface on the screen
	private IWhiteboardTouchEventNotify touchEventNotify;
	/**
	 * Makes onStartZoomOperation fire once per zoom-in; it is cleared again when scale returns to
	 * 1.
	 */
	private boolean hasSendStartZoomNotify;
	public interface IWhiteboardTouchEventNotify {
		// Prompt screen can be zoomed timely
		public void onStartZoomOperation();
		// Zoom to default scale factor
		public void onStopZoomOperation();
		// Single click event
		public void onSingleClick();
	}
	private enum ScaleOrTranslate{
		IDLE,
		TRANSLATE,
		SCALE;
	}
	// Zoom and translation states
	private ScaleOrTranslate scaleOrTranslate = ScaleOrTranslate.IDLE;
	private int curDistance;
	/**
	 * Gesture handling used when drawing is off. DOWN records p1 and the pan start, a second
	 * pointer with id 1 records p2, one-finger moves pan only while zoomed, two-finger moves
	 * change scale, and UP resets the flags.
	 */
	private void onTouchScaleAndTranslate(MotionEvent event) {
		int id = event.getActionIndex();
		cx = (int) event.getX();
		cy = (int) event.getY();

		switch (event.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				points = 1;
				p1 = new MAnnotationInternal.AnnotationStr.MPoint((int) event.getX(), (int) event.getY());
				scaleOrTranslate = ScaleOrTranslate.TRANSLATE;

				lastX = cx;
				lastY = cy;
				break;

			case MotionEvent.ACTION_POINTER_DOWN:
				// Only a second pointer with id 1 starts scaling; any other extra pointer sets the
				// state back to IDLE. p2 is taken from event.getX() and getY(), which report the
				// pointer at index 0.
				if (event.getPointerId(id) != 1) {
					points = 10000;
					scaleOrTranslate = ScaleOrTranslate.IDLE;
				} else {
					p2 = new MAnnotationInternal.AnnotationStr.MPoint((int) event.getX(), (int) event.getY());
					points = 2;
					distanceOrg = -1;
					scaleOrTranslate = ScaleOrTranslate.SCALE;
				}
				break;

			case MotionEvent.ACTION_MOVE:
				switch (event.getPointerCount()) {
					case 1:
						// ACTION_MOVE draw when single finger is not operational, single touch operation is invalid
						if (scale != 1.0f && !isScaleOperation) {
							// The 0.6 factor damps the pan. The compound assignment casts the sum
							// back to int, so the fraction is dropped on every event.
							sumX += (cx - lastX) * 0.6f;
							sumY += (cy - lastY) * 0.6f;
							lastX = cx;
							lastY = cy;
							invalidate();
						}

						break;

					case 2:
						if (event.getPointerCount() == 2) {
							isScaleOperation = true;
							isScaleAndTranslate = true;
							// Just handling two-finger operation
							final int FINGER_THUMB = 0;
							final int FINGER_INDEX = 1;

							// Distance between the pointers at index 0 and 1, rounded down to
							// whole pixels by getPointsDistance.
							curDistance = getPointsDistance(new MAnnotationInternal.AnnotationStr.MPoint((int) event.getX(FINGER_THUMB),
									(int) event.getY(FINGER_THUMB)
							), new MAnnotationInternal.AnnotationStr.MPoint((int) event.getX(FINGER_INDEX), (int) event.getY(FINGER_INDEX)));
							// On the first move after the second finger goes down there is no
							// baseline, so that move leaves scale unchanged.
							if (distanceOrg == -1) {
								distanceOrg = curDistance;
							}

							final float previousScale = scale;
							// Every 600 px of finger spread adds 1.0 to scale. Example: scale 1.5
							// and a distance going from 200 to 260 gives 1.5 + 60/600 = 1.6.
							// distanceOrg then moves to the current distance, so each move adds
							// only its own step.
							scale = scale + ((float) curDistance - distanceOrg) / 600.0f;
							distanceOrg = curDistance;

							// At the lower bound the pan is reset, so the unzoomed board always
							// sits at the view's origin.
							if (scale <= 1) {
								scale = 1.0f;
								sumX = 0; // Use the top left corner of the screen location when zooming to 1.0;
								sumY = 0;
							} else if (scale > 3){
								scale = 3; // Control max zoom is 3x
							}

							// Reduce the number of invalidate refresh, so as to reduce onDraw calls
							if (previousScale != scale) {
								invalidate();
							}

							// Notification to external touch events
							if (touchEventNotify != null) {
								// Zoomed to default
								if (scale == 1.0f) {
									hasSendStartZoomNotify = false;
									touchEventNotify.onStopZoomOperation();
								} else { // In zoom operation
									if (!hasSendStartZoomNotify) {
										hasSendStartZoomNotify = true;
										touchEventNotify.onStartZoomOperation();
									}
								}
							}


						}
						break;

					default:
						break;
				}
				break;

			case MotionEvent.ACTION_POINTER_UP:
				break;

			// The end of the gesture clears every scaling flag, so the next single finger can pan
			// again.
			case MotionEvent.ACTION_UP:
				if (isScaleOperation) {
					isScaleOperation=false;
				}
				isScaleAndTranslate = false;
				scaleOrTranslate = ScaleOrTranslate.IDLE;
				points = 10000;
				break;
		}
	}

	/**
	 * Euclidean distance truncated to int; the squares are taken in double, so large pixel
	 * differences cannot overflow int. Example: (0,0) and (3,4) give 5.
	 */
	private int getPointsDistance(MAnnotationInternal.AnnotationStr.MPoint pointA, MAnnotationInternal.AnnotationStr.MPoint pointB) {
		int dx = Math.abs(pointA.getX() - pointB.getX());
		int dy = Math.abs(pointA.getY() - pointB.getY());
		return (int) Math.sqrt((double) dx * dx + (double) dy * dy);
	}

	/**
	 * Converts board coordinates to view pixels: each point is divided by factorZoom and truncated
	 * into a new MPoint, and the input array is left unchanged. With factorZoom 2, (200,100)
	 * becomes (100,50). factorZoom must already be set by initWidthAndHeight.
	 */
	private MAnnotationInternal.AnnotationStr.MPoint[] pointsRemote2Local(MAnnotationInternal.AnnotationStr.MPoint[] points) {
		MAnnotationInternal.AnnotationStr.MPoint[] adapterPoints = new MAnnotationInternal.AnnotationStr.MPoint[points.length];
		for(int i=0;i<points.length;i++) {
			adapterPoints[i] = new MAnnotationInternal.AnnotationStr.MPoint();
			adapterPoints[i].setX((int) (points[i].getX() / factorZoom));
			adapterPoints[i].setY((int) (points[i].getY() / factorZoom));
		}
		return adapterPoints;
	}

	/**
	 * Converts view pixels to board coordinates: each point is multiplied by factorZoom and
	 * truncated. With factorZoom 2, (100,50) becomes (200,100).
	 */
	private MAnnotationInternal.AnnotationStr.MPoint[] pointsLocal2Remote(MAnnotationInternal.AnnotationStr.MPoint[] points) {
		MAnnotationInternal.AnnotationStr.MPoint[] adapterPoints = new MAnnotationInternal.AnnotationStr.MPoint[points.length];
		for(int i=0;i<points.length;i++) {
			adapterPoints[i] = new MAnnotationInternal.AnnotationStr.MPoint();
			adapterPoints[i].setX((int) (points[i].getX() * factorZoom));
			adapterPoints[i].setY((int) (points[i].getY() * factorZoom));
		}
		return adapterPoints;
	}

	public WhiteboardDrawView(Context context) {
		super(context);
		this.context = context;
		init();
	}

	public WhiteboardDrawView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		init();
	}

	public WhiteboardDrawView(Context mContext, AttributeSet attrs, int defStyle) {
		super(mContext, attrs, defStyle);
		this.context = mContext;
		init();
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
	}

	/**
	 * Frees the buffer's pixel memory. After this, refreshView, clear and undo do nothing until
	 * initWidthAndHeight creates a new buffer.
	 */
	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		if (mBufferBitmap != null && !mBufferBitmap.isRecycled()) {
			mBufferBitmap.recycle();
			mBufferBitmap = null;
			Tlog.i(TAG, "drawView -> onRecycle() -> mBufferBitmap.recycle()");
		}
	}

	/**
	 * Copies the buffer to the screen under the current zoom and pan. The layout is resized to
	 * calWidth×calHeight times scale, the canvas is scaled about the midpoint of p1 and p2, then
	 * shifted by sumX and sumY in buffer pixels. Example: calWidth 1000 at scale 2 asks for a
	 * layout 2000 px wide.
	 */
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (mBufferBitmap != null) {
			if (p1 != null && p2 != null) {
				// zoom around the middle of the two touch points
				scalePoint.setX((p1.getX() + p2.getX()) / 2);
				scalePoint.setY((p1.getY() + p2.getY()) / 2);
				ViewGroup.LayoutParams layoutParams = getLayoutParams();
				layoutParams.width = (int) (calWidth * scale);
				layoutParams.height = (int) (calHeight * scale);
				setLayoutParams(layoutParams);
				canvas.scale(scale, scale, scalePoint.getX(), scalePoint.getY());
			}
			if (sumX != 0 || sumY != 0) {
				canvas.translate(sumX, sumY);
			}
			canvas.drawColor(0);
			canvas.save();
			canvas.drawBitmap(mBufferBitmap, 0.0f, 0.0f, null);
		}
	}

	/**
	 * Sets the starting state: a red pen, the POLY_LINE tool and width 3. lineWidth holds the
	 * unscaled value, while the paint gets sp2px of it. The screen size is read from the default
	 * display. No buffer is created here; that waits for initWidthAndHeight, which needs a board.
	 */
	private void init() {
		setDrawingCacheEnabled(true);
		lineColor = getResources().getColor(
				MGetRes.getIdByName(context, "color", "red"));

		mPaint = getPaint(MWhiteboard.DisplayDimension.sp2px(context,3),lineColor);
		toolType = ToolType.POLY_LINE;
		lineWidth = 3;
		initAnnotation2ToolType();
		myGestureDetectorListener = new MyGestureDetectorListener();
		gestureDetector = new GestureDetector(context,myGestureDetectorListener);

		// Get screen width and screen height
		WindowManager wm = (WindowManager) context
				.getSystemService(Context.WINDOW_SERVICE);
		mWidth = wm.getDefaultDisplay().getWidth();
		mHeight = wm.getDefaultDisplay().getHeight();
	}

	public static float getScale() {
		return scale;
	}

	// Return the screen width
	public static int getViewWidth() {
		return mWidth;
	}

	public static int getViewHeight() {
		return mHeight;
	}

	/**
	 * Stroke-only paint with round joins and caps, used as the live pen that local beans copy.
	 */
	private Paint getPaint(int width,int color) {
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.DITHER_FLAG);
		paint.setStyle(Paint.Style.STROKE);
		paint.setColor(color);
		paint.setStrokeJoin(Paint.Join.ROUND);
		paint.setStrokeCap(Paint.Cap.ROUND);
		paint.setStrokeWidth(width);
		return paint;
	}

	/**
	 * An inner colour with alpha 0 gives an outline in the border colour. Any other alpha gives a
	 * filled-and-stroked shape in the inner colour, and the border colour is then not used. Local
	 * annotations set the fill alpha to 0 in createAnnotation, so they get the outline form.
	 */
	private Paint getPaint(int width,int colorBorder,int colorInner) {
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.DITHER_FLAG);
		if(Color.alpha(colorInner) ==0)
		{
			paint.setStyle(Paint.Style.STROKE);
			paint.setColor(colorBorder);
		}
		else
		{
			paint.setStyle(Paint.Style.FILL_AND_STROKE);
			paint.setColor(colorInner);
		}

		paint.setStrokeJoin(Paint.Join.ROUND);
		paint.setStrokeCap(Paint.Cap.ROUND);
		paint.setStrokeWidth(width);
		return paint;
	}

	// whiteboard background color
	private int bgColor;

	/**
	 * Fits the board into the screen keeping its aspect ratio, then sets factorZoom. Comparing
	 * bw*mHeight with bh*mWidth compares the two aspect ratios without float division. Example: a
	 * 2000×1000 board on a 1000×2000 screen gives 4,000,000 > 1,000,000, so calWidth is 1000,
	 * calHeight 1000/2 = 500 and factorZoom 2. Returns early, leaving sizes and buffer as they
	 * were, when there is no board or the screen size is 0.
	 */
	private void initWidthAndHeight() {
		if (whiteboard == null || mWidth == 0 || mHeight == 0) {
			return;
		}
		int bw = whiteboard._width;// Board width
		int bh = whiteboard._height;// Board height
		factor = (float) bw / (float) bh;
		if (bw * mHeight > bh * mWidth) { // The width and height of the board than the current view
			calWidth = mWidth;
			calHeight = (int) ((float) calWidth / factor);
		} else if (bw * mHeight < bh * mWidth) { // Boards smaller than the current view width and height
			calHeight = mHeight;
			calWidth = (int) ((float) calHeight * factor);
		} else if (bw * mHeight == bh * mWidth) {
			calWidth = mWidth;
			calHeight = mHeight;
		}
		factorZoom = bw/(float)calWidth;
		// Recreating the buffer drops its pixels; setParams and onMeasure call refreshView
		// afterwards to repaint.
		initBuffer(calWidth,calHeight);
		setMeasuredDimension(calWidth, calHeight);
		// getLayoutParams must be non-null here, so the view needs layout params from its parent
		// before a board is set.
		ViewGroup.LayoutParams layoutParams = getLayoutParams();
		layoutParams.width = calWidth;
		layoutParams.height = calHeight;
		setLayoutParams(layoutParams);

	}

	/**
	 * The old bitmap is recycled before the new one is allocated, so two buffers are not held at
	 * once. ARGB_8888 uses 4 bytes per pixel, so a 1000×500 buffer takes 2,000,000 bytes.
	 */
	private void initBuffer(int width,int height) {
		if (mBufferBitmap != null && !mBufferBitmap.isRecycled()) {
			mBufferBitmap.recycle();
			mBufferBitmap = null;
		}

		mBufferBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);

		mBufferCanvas = new Canvas(mBufferBitmap);
	}

	/**
	 * Maps codes to tool types for the first 14 constants only, MOUSE through FAILURE.
	 * FLUORESCENT_PEN (16) and LOCAL_ARROW (2) are left out, so code 16 resolves to POLY_LINE and
	 * code 2 to LINE, and such annotations are drawn and erased by those branches.
	 */
	private void initAnnotation2ToolType()
	{
		ToolType annotations [] =ToolType.values();
		for(int i = 0 ;i<14;i++)
		{
			annotation2ToolType.put(annotations[i].code,annotations[i]);
		}

	}
	/**
	 * Returns null for a code not in the map; refreshView and the rubber skip such annotations.
	 */
	private ToolType getToolTypeByCode(int code)
	{
		return annotation2ToolType.get(code);
	}
	public int getCodeByToolType(ToolType toolType)
	{
		return toolType.getCode();
	}
	/**
	 * Codes are single bits from 1 to 8192, and the last two constants reuse the codes of
	 * POLY_LINE and LINE. The order of the constants matters, because initAnnotation2ToolType maps
	 * only the first 14.
	 */
	public enum ToolType {
		MOUSE        (1),
		LINE         (2),
		RECTANGLE    (4),
		ELLIPSE			 (8),
		POLY_LINE    (16),
		POLYGON    	 (32),
		LASER_PEN    	 (64),
		TEXT    	 (128),
		RUBBER_LINE    	 (256),
		RUBBER_RECTANGLE    	 (512),
		RHOMB    	 (1024),
		ARROW    	 (2048),
		SUCCESS    	 (4096),
		FAILURE    	 (8192),
		FLUORESCENT_PEN   		 (16),
		LOCAL_ARROW   		 (2),
		;

		int code;

		private ToolType(int code){
			this.code = code;
		}

		public int getCode(){
			return code;
		}


	}

	// The gestureDetector messages Monitor touch events
	private MyGestureDetectorListener myGestureDetectorListener;
	/**
	 * onSingleTapConfirmed fires only after the double-tap timeout passes without a second tap;
	 * returning false leaves the tap unconsumed.
	 */
	public class MyGestureDetectorListener extends  GestureDetector.SimpleOnGestureListener{
		@Override
		public boolean onSingleTapConfirmed(MotionEvent e) {
			if (touchEventNotify != null) {
				touchEventNotify.onSingleClick();
			}
			return false;
		}
	}

	/**
	 * Extends the stroke in progress with the current x and y. The pen tools add a smoothed
	 * segment, LOCAL_ARROW rebuilds its path from the first point straight to here with a head at
	 * the end, and every other tool adds no point. The buffer is redrawn on every move.
	 */
	private void localDrawView(DrawViewBean drawViewBean) {
		switch (toolType) {
			case POLY_LINE:
			case FLUORESCENT_PEN:
				drawViewBean.pathQuadTo(x,y);
				break;
			case LASER_PEN:
				break;
			case LINE:
				break;
			case RHOMB:
				break;
			case ARROW:
				break;
			case LOCAL_ARROW:
				// pointList holds the down point from pathMoveTo at index 0, so get(0) is the
				// arrow's start. The path is reset and rebuilt on each move, while addPoint keeps
				// every point; preparePoints later keeps only the first and last.
				drawViewBean.setmPath(getPath4SingleArrow(drawViewBean.getmPath(), drawViewBean.pointList.get(0).getX(), drawViewBean.pointList.get(0).getY(), x, y));
				drawViewBean.addPoint(x,y);
				break;
			case RECTANGLE:
				break;
			case ELLIPSE:
				break;
			case POLYGON:
				break;
			default:
				break;
		}
		refreshView();
	}

	/**
	 * Runs when a stroke ends. preparePoints turns pointList into the annotation's points, which
	 * are scaled to board coordinates for the JSON and then scaled back for local drawing. The
	 * round trip truncates twice, so with factorZoom 1.5 a local x of 3 is sent as 4 and comes
	 * back as 2. With no listener nothing is sent and the points stay unset.
	 */
	private void uploadAnnotation(DrawViewBean drawViewBean){
		if(upLoadAnnotationCallback!=null)
		{
			if(drawViewBean.preparePoints())
			{
				drawViewBean.annotation.setPoints(pointsLocal2Remote(drawViewBean.annotation.getPoints()));
				upLoadAnnotationCallback.onUploadAddAnnotation(boardId,new Gson().toJson(drawViewBean.annotation));
				drawViewBean.annotation.setPoints(pointsRemote2Local(drawViewBean.annotation.getPoints()));
			}
			else
			{
				drawViewBeanMap.remove(drawViewBean.id);
				localDrawViewBeanList.remove(drawViewBean.id);
			}



		}
	}
	/**
	 * Latest touch point in buffer pixels, computed by onTouchEvent before any tool handler reads
	 * it.
	 */
	int x,y;
	private boolean rubberIsBusy = false;
	/**
	 * One annotation together with what is needed to draw it: the AnnotationStr, a Paint, a cached
	 * Path and the raw touch points. The draw methods reuse the path unless it is null or an
	 * orientation change is in progress. As an inner class, it uses the view's context and
	 * getPaint.
	 */
	public class DrawViewBean {
		public List<MAnnotationInternal.AnnotationStr.MPoint> getPointList() {
			return pointList;
		}

		public void setPointList(List<MAnnotationInternal.AnnotationStr.MPoint> pointList) {
			this.pointList = pointList;
		}

		/**
		 * Raw touch points in view pixels collected while drawing; preparePoints copies them into
		 * the annotation.
		 */
		public List<MAnnotationInternal.AnnotationStr.MPoint> pointList = new ArrayList<>();

		/**
		 * Fills the annotation's points from pointList only while they are still null, so a second
		 * call keeps the earlier points; the laser pen sets them to null first to force a refill.
		 * A local arrow with many moves therefore still uploads just 2 points.
		 */
		public boolean preparePoints()
		{
			if(annotation.getPoints()==null) {
				// a local arrow keeps only its start and end point
				if(annotation.getAnnotationbase().getTool_type_() == ToolType.LOCAL_ARROW.code
						&& annotation.getAnnotationbase().getLine_arrow_() == 4)
				{
					MAnnotationInternal.AnnotationStr.MPoint points[] = new MAnnotationInternal.AnnotationStr.MPoint[2];
					points[0] = new MAnnotationInternal.AnnotationStr.MPoint(pointList.get(0).getX(), pointList.get(0).getY());
					points[1] = new MAnnotationInternal.AnnotationStr.MPoint(pointList.get(pointList.size()-1).getX(), pointList.get(pointList.size()-1).getY());
					annotation.setPoints(points);
				}
				else
				{
					annotation.setPoints(pointList.toArray(new MAnnotationInternal.AnnotationStr.MPoint[0]));
				}

				if(annotation.getPoints()==null)
				{
					return false;
				}
			}
			return true;
		}
		private Path mPath;
		private Paint mPaint;
		private MAnnotationInternal.AnnotationStr annotation;
		private String id;

		public MAnnotationInternal.AnnotationStr getAnnotation() {
			return annotation;
		}

		public String getId() {
			return id;
		}
		/**
		 * Builds a bean from received JSON. mPath stays null, so the first refreshView builds the
		 * path from the points. The paint width is the annotation's line width passed through
		 * sp2px, and getPaint chooses fill or outline from the fill colour's alpha.
		 */
		public DrawViewBean(String msgStr){
			annotation = parseJsonWithGson(msgStr, MAnnotationInternal.AnnotationStr.class);
			id = annotation.getAnnotationbase().getAnnotation_id_();
			MAnnotationInternal.AnnotationStr.Annotationbase.MColor line_color_= annotation.getAnnotationbase().getLine_color_();
			int lineColor = Color.argb(line_color_.getA(),line_color_.getR(),line_color_.getG(),line_color_.getB());
			MAnnotationInternal.AnnotationStr.Annotationbase.MColor fill_color_= annotation.getAnnotationbase().getFill_color_();
			int fillColor = Color.argb(fill_color_.getA(),fill_color_.getR(),fill_color_.getG(),fill_color_.getB());
			mPaint = getPaint(MWhiteboard.DisplayDimension.sp2px(context,annotation.getAnnotationbase().getLine_width_()),lineColor,fillColor);
		}

		/**
		 * Copies the pen paint, so later setToolType changes to mPaint do not alter strokes
		 * already drawn; the stroke starts with an empty path that the touch handlers extend.
		 */
		public DrawViewBean(Paint mPaint,MAnnotationInternal.AnnotationStr annotationStr){
			mPath = new Path();
			this.mPaint = new Paint(mPaint);
			annotation = annotationStr;
			id = annotationStr.getAnnotationbase().getAnnotation_id_();
		}

		public Path getmPath() {
			return mPath;
		}

		public void setmPath(Path mPath) {
			this.mPath = mPath;
		}

		public Paint getmPaint() {
			return mPaint;
		}

		public void setmPaint(Paint mPaint) {
			this.mPaint = mPaint;
		}

		public void setId(String id) {
			this.id = id;
		}

		public float getmLastX() {
			return mLastX;
		}

		public void setmLastX(float mLastX) {
			this.mLastX = mLastX;
		}

		public float getmLastY() {
			return mLastY;
		}

		public void setmLastY(float mLastY) {
			this.mLastY = mLastY;
		}

		/**
		 * Previous touch point, used as the control point for the next quadTo.
		 */
		float mLastX;
		float mLastY;

		public void addPoint(int x,int y)
		{
			pointList.add(new MAnnotationInternal.AnnotationStr.MPoint(x,y));
		}
		/**
		 * Smooths the stroke by curving from the previous point, used as the control point, to the
		 * midpoint between it and the new point. Example: last point (0,0) and new point (10,20)
		 * curve to (5,10). Calls are ignored until pathMoveTo has added a first point.
		 */
		public void pathQuadTo(int x, int y) {
			if(mPath!=null && pointList.size()!=0) {
				pointList.add(new MAnnotationInternal.AnnotationStr.MPoint(x,y));
				mPath.quadTo(mLastX,  mLastY, (x + mLastX) / 2, (y + mLastY) / 2);
				mLastX = x;
				mLastY = y;
			}
		}

		/**
		 * pathMoveTo and pathLineTo also record each point in pointList, so shapes rebuilt by the
		 * draw methods add their corners there too.
		 */
		public void pathMoveTo(int x, int y) {
			if(mPath!=null) {
				mPath.moveTo(x, y);
				pointList.add(new MAnnotationInternal.AnnotationStr.MPoint(x,y));
				mLastX = x;
				mLastY = y;
			}
		}

		public void pathLineTo(int x, int y) {
			if(mPath!=null) {
				mPath.lineTo(x, y);
				pointList.add(new MAnnotationInternal.AnnotationStr.MPoint(x,y));
			}
		}
	}


	/**
	 * Redoes the board layout only when the configuration's orientation differs from the stored
	 * one, which starts at -1, so the first measure does it unless setOrientation stored the
	 * current value. Points are scaled to board coordinates with the old factorZoom, then
	 * initWidthAndHeight sets the new factor, and they are scaled back. Example: a 2000-wide board
	 * going from a 1000 px view (factor 2) to a 2000 px view (factor 1) moves (100,50) to
	 * (200,100).
	 */
	@Override
	protected void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		WindowManager wm = (WindowManager) context
				.getSystemService(Context.WINDOW_SERVICE);
		mWidth = wm.getDefaultDisplay().getWidth();// Update the width and height
		mHeight = wm.getDefaultDisplay().getHeight();
		if (orientation == context.getResources().getConfiguration().orientation){
			return;
		} else {
			orientation = context.getResources().getConfiguration().orientation;
			if (isOrientationChange){
				return;
			}
			isOrientationChange = true;
		}

		List<String> itemList = getKeyList(drawViewBeanMap);
		// annotation need to keep relative positions to remote
		for (String item:itemList ) {
			DrawViewBean bean = drawViewBeanMap.get(item);
			// Entries that have no points are deleted locally and reported as removed, so the
			// conversion below only touches beans with points.
			if(bean == null || bean.getAnnotation() == null || bean.getAnnotation().getPoints() == null){
				// delete
				drawViewBeanMap.remove(bean.id);
				localDrawViewBeanList.remove(bean.id);
				if (upLoadAnnotationCallback!=null){
					upLoadAnnotationCallback.onUploadRemoveAnnotation(boardId, bean.getId());
				}
				continue;
			}
			bean.getAnnotation().setPoints(pointsLocal2Remote(bean.getAnnotation().getPoints()));
		}
		// board size calculate
		initWidthAndHeight();
		// annotation adaptive; the keys that the first loop removed are gone from the map
		for (String item:getKeyList(drawViewBeanMap) ) {
			DrawViewBean bean = drawViewBeanMap.get(item);
			if(bean == null || bean.getAnnotation() == null || bean.getAnnotation().getPoints() == null){
				// delete
				drawViewBeanMap.remove(bean.id);
				localDrawViewBeanList.remove(bean.id);
				if (upLoadAnnotationCallback!=null){
					upLoadAnnotationCallback.onUploadRemoveAnnotation(boardId, bean.getId());
				}
				continue;
			}
			bean.getAnnotation().setPoints(pointsRemote2Local(bean.getAnnotation().getPoints()));
		}
		// refresh local view
		refreshView();
		// reset
		scale = 1.0f;
		sumX = 0;
		sumY = 0;

		// Cleared only after refreshView, so the draw methods saw it set and rebuilt their cached
		// paths at the new scale.
		isOrientationChange = false;
	}
	/**
	 * Repaints the whole buffer: erase it, fill it with boardBackgroundColor, then draw every bean
	 * in map insertion order, so later annotations cover earlier ones. Codes with no ToolType are
	 * skipped. The LOCAL_ARROW and FLUORESCENT_PEN cases are never reached, since their codes
	 * resolve to LINE and POLY_LINE. The LASER_PEN branch records that bean's id in laserPenId.
	 */
	private void refreshView() {
		if(mBufferBitmap == null){
			return;
		}
		mBufferBitmap.eraseColor(0);
		mBufferCanvas.drawColor(boardBackgroundColor);
		for (String annotationItemStr:getKeyList(drawViewBeanMap)) {
			DrawViewBean bean = drawViewBeanMap.get(annotationItemStr);
			MAnnotationInternal.AnnotationStr annotation  = bean.getAnnotation();
			ToolType t = getToolTypeByCode(annotation.getAnnotationbase().getTool_type_());
			if (t == null) {
				continue;
			}
			switch (t) {
				case POLY_LINE:
				case FLUORESCENT_PEN:
					drawPolyLine(bean);
					break;
				case LASER_PEN:
					laserPenId = bean.getId();
					drawLaserPen(bean);
					break;
				case LINE:
					drawStraightLine(bean);
					break;
				case RHOMB:
					drawRhomb(bean);
					break;
				case ARROW:
					drawArrow(bean);
					break;
				case LOCAL_ARROW:
					break;
				case RECTANGLE:
					drawRect(bean);
					break;
				case ELLIPSE:
					drawEllipse(bean);
					break;
				case POLYGON:
					break;
				case TEXT:
					drawTextInArrow(bean);
					break;
				case SUCCESS:
					// The mark needs exactly two points; their min and max corners give the box
					// that drawText places it in.
					MAnnotationInternal.AnnotationStr.MPoint successPoints[] = annotation.getPoints();
					if(successPoints.length!=2)
					{
						break;
					}
					int x1 = successPoints[0].getX()  < successPoints[1].getX() ? successPoints[0].getX() : successPoints[1].getX();
					int x2= successPoints[0].getX()  > successPoints[1].getX() ? successPoints[0].getX() : successPoints[1].getX();
					int y1 = successPoints[0].getY()  < successPoints[1].getY() ? successPoints[0].getY() : successPoints[1].getY();
					int y2= successPoints[0].getY()  > successPoints[1].getY() ? successPoints[0].getY() : successPoints[1].getY();
					drawText("√",x1,y1,x2,y2,bean);
					break;
				case FAILURE:
					MAnnotationInternal.AnnotationStr.MPoint failurePoints[] = annotation.getPoints();
					if(failurePoints.length!=2)
					{
						break;
					}
					int x5 = failurePoints[0].getX()  < failurePoints[1].getX() ? failurePoints[0].getX() : failurePoints[1].getX();
					int x6= failurePoints[0].getX()  > failurePoints[1].getX() ? failurePoints[0].getX() : failurePoints[1].getX();
					int y5 = failurePoints[0].getY()  < failurePoints[1].getY() ? failurePoints[0].getY() : failurePoints[1].getY();
					int y6= failurePoints[0].getY()  > failurePoints[1].getY() ? failurePoints[0].getY() : failurePoints[1].getY();
					drawText("×",x5,y5,x6,y6,bean);
					break;
				case MOUSE:
					break;
				default:
					break;
			}
			invalidate();

		}
		// clean all annotations, invalidate is not sure to call onDraw function, it will make the board not clear spot when delete annotation
		if(drawViewBeanMap.size()==0) {
			invalidate();
		}
	}
	/**
	 * Draws the pointer image at the first point. The area is grown by 10 px on the right and
	 * bottom and shifted 20 px up and left, so a 40×40 image at (100,100) fills (80,80)–(150,150).
	 * The bitmap is decoded from resources on every call.
	 */
	private void drawLaserPen(WhiteboardDrawView.DrawViewBean drawViewBean)
	{
		MAnnotationInternal.AnnotationStr.MPoint annotationPoints[] = drawViewBean.getAnnotation().getPoints();
		if (annotationPoints == null || annotationPoints.length == 0)
		{
			return;
		}
		Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(),MGetRes.getIdByName(context, "drawable", "img_laser_pen"));
		int right = 10, bottom = 10;
		right += bitmap.getWidth();
		bottom += bitmap.getHeight();
		int top = annotationPoints[0].getY() ;
		int left = annotationPoints[0].getX();
		right+=left;
		bottom+=top;
		Rect src = new Rect(left,top,right,bottom);
		top -= 20;
		left-=20;
		RectF rectF = new RectF(left, top, right, bottom);
		mBufferCanvas.drawBitmap(bitmap,null,rectF,drawViewBean.getmPaint());
	}
	/**
	 * Sets text size 60 on the bean's paint and draws the text with its start at the box's left
	 * edge and its baseline at the box's vertical middle; a box spanning y 100..200 puts the
	 * baseline at 150. The stroke width is set to 5 for the mark and then to lineWidth.
	 */
	private void drawText(String text, int x1,int y1,int x2,int y2, DrawViewBean drawViewBean)
	{

		int tx1 = y1;
		int tx2 = y2;
		if(y1>y2)
		{
			tx1 = y2;
			tx2 = y1;
		}
		drawViewBean.getmPaint().setTextSize(60);
		drawViewBean.getmPaint().setStrokeWidth(5);
		mBufferCanvas.drawText(text, Math.min(x1,x2), tx1+ Math.abs(tx2-tx1)/2, drawViewBean.getmPaint());
		drawViewBean.getmPaint().setStrokeWidth(lineWidth);
		invalidate();
	}
	/**
	 * Draws a filled red tag with the board owner's name in the annotation's box. The name is cut
	 * to six characters plus "...", so "abcdefgh" becomes "abcdef...", then measured at text size
	 * 25, padded by 20×10 px and centred on the box. The outline is a rectangle whose right side
	 * juts out to a point 35 px past the text. Afterwards the paint's colour and width are set to
	 * the view's lineColor and lineWidth.
	 */
	private void drawTextInArrow(DrawViewBean drawViewBean)
	{
		drawViewBean.mPath = new Path();
		MAnnotationInternal.AnnotationStr.MPoint annotationPoints[] = drawViewBean.getAnnotation().getPoints();
		if(annotationPoints.length!=2)
		{
			return;
		}
		int x1 = Math.min(annotationPoints[1].getX(), annotationPoints[0].getX());
		int x2 = Math.max(annotationPoints[1].getX() , annotationPoints[0].getX());
		int y1 = Math.min(annotationPoints[1].getY() , annotationPoints[0].getY());
		int y2 = Math.max(annotationPoints[1].getY() , annotationPoints[0].getY());
		String textStr = whiteboard.get_ownName();

		if(textStr.length()>6)
		{
			textStr = textStr.substring(0,6)+"...";
		}
		Rect rect = new Rect();
		drawViewBean.getmPaint().setTextSize(25);
		drawViewBean.getmPaint().getTextBounds(textStr, 0, textStr.length(), rect);
		int textWidth = 20+ rect.width();
		int textHeight= 10+rect.height();

		int centerX = x1 + Math.abs(x2-x1)/2;
		int centerY = y1 + Math.abs(y2-y1)/2;
		int top =centerY- textHeight/2;
		int bottom =centerY+ textHeight/2;
		int left =centerX- textWidth/2;
		int bottomLeft=bottom+20;

		MAnnotationInternal.AnnotationStr.MPoint P1 = new MAnnotationInternal.AnnotationStr.MPoint(left,bottom);
		MAnnotationInternal.AnnotationStr.MPoint P2 = new MAnnotationInternal.AnnotationStr.MPoint(left,top);
		MAnnotationInternal.AnnotationStr.MPoint P3 = new MAnnotationInternal.AnnotationStr.MPoint(left+textWidth,P2.getY());
		MAnnotationInternal.AnnotationStr.MPoint P4 = new MAnnotationInternal.AnnotationStr.MPoint(P3.getX(),top-20);
		MAnnotationInternal.AnnotationStr.MPoint P5 = new MAnnotationInternal.AnnotationStr.MPoint(centerX+textWidth/2+35,centerY);
		MAnnotationInternal.AnnotationStr.MPoint P6 = new MAnnotationInternal.AnnotationStr.MPoint(P3.getX(),bottomLeft);
		MAnnotationInternal.AnnotationStr.MPoint P7 = new MAnnotationInternal.AnnotationStr.MPoint(P3.getX(),P1.getY());
		drawViewBean.pathMoveTo(P1.getX(), P1.getY());
		drawViewBean.pathLineTo(P2.getX(), P2.getY());
		drawViewBean.pathLineTo(P3.getX(), P3.getY());
		drawViewBean.pathLineTo(P4.getX(), P4.getY());

		drawViewBean.pathLineTo(P5.getX(), P5.getY());
		drawViewBean.pathLineTo(P6.getX(), P6.getY());
		drawViewBean.pathLineTo(P7.getX(), P7.getY());
		drawViewBean.pathLineTo(P1.getX(), P1.getY());
		drawViewBean.getmPath().close();
		drawViewBean.getmPaint().setStrokeWidth(3);
		drawViewBean.getmPaint().setColor(Color.RED);
		drawViewBean.getmPaint().setStyle(Paint.Style.FILL);
		mBufferCanvas.drawPath(drawViewBean.getmPath(), drawViewBean.getmPaint());
		drawViewBean.getmPaint().setStrokeWidth(1);
		drawViewBean.getmPaint().setColor(Color.DKGRAY);

		// The text starts 10 px inside the tag, with its baseline 8 px above the tag's bottom
		// edge.
		mBufferCanvas.drawText(textStr, left+10,bottomLeft-28, drawViewBean.getmPaint());

		drawViewBean.getmPaint().setColor(lineColor);
		drawViewBean.getmPaint().setStrokeWidth(lineWidth);
	}
	/**
	 * Diamond through the midpoints of the box's sides: points (0,0) and (100,60) give corners
	 * (0,30), (50,0), (100,30) and (50,60). The path is built only when it is missing or during an
	 * orientation change, then reused.
	 */
	private void drawRhomb(DrawViewBean drawViewBean)
	{
		if (drawViewBean.getmPath() == null || isOrientationChange) {
			drawViewBean.mPath = new Path();
			MAnnotationInternal.AnnotationStr.MPoint annotationPoints[] = drawViewBean.getAnnotation().getPoints();
			if(annotationPoints.length!=2)
			{
				return;
			}
			int x1 = annotationPoints[0].getX()  < annotationPoints[1].getX() ? annotationPoints[0].getX() : annotationPoints[1].getX();
			int x2= annotationPoints[0].getX()  > annotationPoints[1].getX() ? annotationPoints[0].getX() : annotationPoints[1].getX();
			int y1 = annotationPoints[0].getY()  < annotationPoints[1].getY() ? annotationPoints[0].getY() : annotationPoints[1].getY();
			int y2= annotationPoints[0].getY()  > annotationPoints[1].getY() ? annotationPoints[0].getY() : annotationPoints[1].getY();
			MAnnotationInternal.AnnotationStr.MPoint P1 = new MAnnotationInternal.AnnotationStr.MPoint(x1,y1+(y2-y1)/2);
			MAnnotationInternal.AnnotationStr.MPoint P2 = new MAnnotationInternal.AnnotationStr.MPoint(x1+(x2-x1)/2,y1);
			MAnnotationInternal.AnnotationStr.MPoint P3 = new MAnnotationInternal.AnnotationStr.MPoint(x2,y1+(y2-y1)/2);
			MAnnotationInternal.AnnotationStr.MPoint P4 = new MAnnotationInternal.AnnotationStr.MPoint(x1+(x2-x1)/2,y2);
			drawViewBean.pathMoveTo(P1.getX(), P1.getY());
			drawViewBean.pathLineTo(P2.getX(), P2.getY());
			drawViewBean.pathLineTo(P3.getX(), P3.getY());
			drawViewBean.pathLineTo(P4.getX(), P4.getY());
			drawViewBean.pathLineTo(P1.getX(), P1.getY());
			drawViewBean.getmPaint().setStyle(Paint.Style.STROKE);

		}
		mBufferCanvas.drawPath(drawViewBean.getmPath(), drawViewBean.getmPaint());
	}

	/**
	 * Builds the path for a plain line or for a line with one or two arrow heads. For arrow types
	 * 4 and 6 on a horizontal or vertical line, the helpers return the empty new path unchanged,
	 * so nothing is drawn; any other arrow type also leaves the path empty.
	 */
	private void drawStraightLine(DrawViewBean drawViewBean)
	{
		if (drawViewBean.getmPath() == null || isOrientationChange) {
			drawViewBean.mPath = new Path();
			MAnnotationInternal.AnnotationStr.MPoint[] point = drawViewBean.getAnnotation().getPoints();
			if (point == null || point.length < 2)
			{
				return;
			}
			int startx = point[0].getX();
			int starty = point[0].getY();
			int endx = point[1].getX();
			int endy = point[1].getY();
			int arrowType = drawViewBean.getAnnotation().getAnnotationbase().getLine_arrow_();
			Path path = null;
			// 1: plain line, 4: single arrow, 6: double arrow
			switch (arrowType)
			{
				case 1:
					drawViewBean.pathMoveTo(startx,starty);
					drawViewBean.pathLineTo(endx,endy);
					break;
				case 4:
					path = getPath4SingleArrow(drawViewBean.getmPath(), startx, starty, endx,
							endy);
					drawViewBean.setmPath(path);
					break;
				case 6:
					path = getPath4DoubleArrow(drawViewBean.getmPath(), startx,
							starty, endx, endy);
					drawViewBean.setmPath(path);
					break;
			}

		}
		mBufferCanvas.drawPath(drawViewBean.getmPath(), drawViewBean.getmPaint());
	}

	/**
	 * Block arrow pointing right inside the box. The shaft covers the middle third of the height
	 * up to 3/5 of the width, and the head spans the full height to the tip at mid-height.
	 * Example: box (0,0)–(100,90) gives P1 (0,60), P2 (0,30), P3 (60,30), P4 (60,0), P5 (100,45),
	 * P6 (60,90) and P7 (60,60).
	 */
	private void drawArrow(DrawViewBean drawViewBean)
	{
		if (drawViewBean.getmPath() == null || isOrientationChange) {
			drawViewBean.mPath = new Path();
			MAnnotationInternal.AnnotationStr.MPoint annotationPoints[] = drawViewBean.getAnnotation().getPoints();
			if(annotationPoints.length!=2)
			{
				return;
			}
			int x1 = annotationPoints[0].getX()  < annotationPoints[1].getX() ? annotationPoints[0].getX() : annotationPoints[1].getX();
			int x2= annotationPoints[0].getX()  > annotationPoints[1].getX() ? annotationPoints[0].getX() : annotationPoints[1].getX();
			int y1 = annotationPoints[0].getY()  < annotationPoints[1].getY() ? annotationPoints[0].getY() : annotationPoints[1].getY();
			int y2= annotationPoints[0].getY()  > annotationPoints[1].getY() ? annotationPoints[0].getY() : annotationPoints[1].getY();
			MAnnotationInternal.AnnotationStr.MPoint P1 = new MAnnotationInternal.AnnotationStr.MPoint(x1,y1 +(y2-y1)*2/3);

			MAnnotationInternal.AnnotationStr.MPoint P2 = new MAnnotationInternal.AnnotationStr.MPoint(x1, y1+(y2-y1)/3);
			MAnnotationInternal.AnnotationStr.MPoint P3 = new MAnnotationInternal.AnnotationStr.MPoint(x1+(x2-x1)*3/5, P2.getY());
			MAnnotationInternal.AnnotationStr.MPoint P4 = new MAnnotationInternal.AnnotationStr.MPoint(P3.getX(),y1);
			MAnnotationInternal.AnnotationStr.MPoint P5 = new MAnnotationInternal.AnnotationStr.MPoint(x2,y1+(y2-y1)/2);
			MAnnotationInternal.AnnotationStr.MPoint P6 = new MAnnotationInternal.AnnotationStr.MPoint(P3.getX(),y2);
			MAnnotationInternal.AnnotationStr.MPoint P7 = new MAnnotationInternal.AnnotationStr.MPoint(P3.getX(),P1.getY());
			drawViewBean.pathMoveTo(P1.getX(), P1.getY());
			drawViewBean.pathLineTo(P2.getX(), P2.getY());
			drawViewBean.pathLineTo(P3.getX(), P3.getY());
			drawViewBean.pathLineTo(P4.getX(), P4.getY());
			drawViewBean.pathLineTo(P5.getX(), P5.getY());
			drawViewBean.pathLineTo(P6.getX(), P6.getY());
			drawViewBean.pathLineTo(P7.getX(), P7.getY());
			drawViewBean.pathLineTo(P1.getX(), P1.getY());
			drawViewBean.getmPath().close();
		}
		mBufferCanvas.drawPath(drawViewBean.getmPath(), drawViewBean.getmPaint());
	}
	/**
	 * The two points may be any opposite corners; whether the rectangle is outlined or filled
	 * depends on the paint built from the fill colour.
	 */
	private void drawRect(DrawViewBean drawViewBean)
	{
		MAnnotationInternal.AnnotationStr.MPoint annotationPoints[] = drawViewBean.getAnnotation().getPoints();
		if(annotationPoints.length!=2)
		{
			return;
		}
		int x1 = annotationPoints[0].getX()  < annotationPoints[1].getX() ? annotationPoints[0].getX() : annotationPoints[1].getX();
		int x2= annotationPoints[0].getX()  > annotationPoints[1].getX() ? annotationPoints[0].getX() : annotationPoints[1].getX();
		int y1 = annotationPoints[0].getY()  < annotationPoints[1].getY() ? annotationPoints[0].getY() : annotationPoints[1].getY();
		int y2= annotationPoints[0].getY()  > annotationPoints[1].getY() ? annotationPoints[0].getY() : annotationPoints[1].getY();

		mBufferCanvas.drawRect(x1,y1,x2,y2, drawViewBean.getmPaint());
	}
	/**
	 * Draws the ellipse inscribed in the box spanned by the two points, using the same normalized
	 * corners as drawRect.
	 */
	private void drawEllipse(DrawViewBean drawViewBean)
	{
		MAnnotationInternal.AnnotationStr.MPoint annotationPoints[] = drawViewBean.getAnnotation().getPoints();
		if(annotationPoints.length!=2)
		{
			return;
		}
		int x1 = annotationPoints[0].getX()  < annotationPoints[1].getX() ? annotationPoints[0].getX() : annotationPoints[1].getX();
		int x2= annotationPoints[0].getX()  > annotationPoints[1].getX() ? annotationPoints[0].getX() : annotationPoints[1].getX();
		int y1 = annotationPoints[0].getY()  < annotationPoints[1].getY() ? annotationPoints[0].getY() : annotationPoints[1].getY();
		int y2= annotationPoints[0].getY()  > annotationPoints[1].getY() ? annotationPoints[0].getY() : annotationPoints[1].getY();
		RectF rectF = new RectF(x1,y1,x2,y2);
		mBufferCanvas.drawOval(rectF,drawViewBean.getmPaint());
	}
	/**
	 * Rebuilds the stroke with the same smoothing as pathQuadTo, so a received stroke looks like
	 * one drawn live: each segment curves to the midpoint, using the previous point as control. A
	 * single point gives only a moveTo.
	 */
	private void drawPolyLine(DrawViewBean drawViewBean)
	{

		if (drawViewBean.getmPath() == null || isOrientationChange) {
			drawViewBean.mPath = new Path();
			MAnnotationInternal.AnnotationStr.MPoint[] point = drawViewBean.getAnnotation().getPoints();
			if(point == null){
				return ;
			}
			for(int i = 0; i < point.length; i++) {
				int tmpX = point[i].getX();
				int tmpY = point[i].getY();
				if (i == 0) {
					drawViewBean.getmPath().moveTo(tmpX, tmpY);
				} else {
					int preX = point[i - 1].getX();
					int preY = point[i - 1].getY();
					drawViewBean.getmPath().quadTo(preX, preY, (tmpX + preX) / 2,
							(tmpY + preY) / 2);
				}
			}
		}

		mBufferCanvas.drawPath(drawViewBean.getmPath(), drawViewBean.getmPaint());
	}

	// Delete the current board yourself
	public void clear() {
		// Sends the clear first, then removes only this user's annotations; annotations by others
		// stay in the map and are redrawn.
		if(mBufferBitmap != null) {
			if(upLoadAnnotationCallback!=null)
			{
				upLoadAnnotationCallback.onClearAnnotations(boardId);
			}
			for(String annotationId:localDrawViewBeanList){
				drawViewBeanMap.remove(annotationId);
			}
			localDrawViewBeanList.clear();
			refreshView();
			invalidate();
		}
	}
	/**
	 * Sends the JSON of each annotation in localDrawViewBeanList through onUploadAddAnnotation,
	 * with its points in board coordinates as uploadAnnotation sends them. A stroke still being
	 * drawn has no points yet; uploadAnnotation sends it when it ends.
	 */
	public  void reConnect()
	{
		if (upLoadAnnotationCallback!=null) {
			for(String annotationId : localDrawViewBeanList)
			{
				MAnnotationInternal.AnnotationStr annotation = drawViewBeanMap.get(annotationId).getAnnotation();
				MAnnotationInternal.AnnotationStr.MPoint[] points = annotation.getPoints();
				if (points != null) {
					annotation.setPoints(pointsLocal2Remote(points));
					upLoadAnnotationCallback.onUploadAddAnnotation(boardId,new Gson().toJson(annotation));
					annotation.setPoints(points);
				}
			}
		}
	}
	/**
	 * Removes the user's newest annotation, the last id in localDrawViewBeanList, then redraws.
	 */
	public void undo(){
		if(mBufferBitmap != null) {
			if(upLoadAnnotationCallback!=null)
			{
				upLoadAnnotationCallback.onUndo(boardId);
			}
			if (!localDrawViewBeanList.isEmpty()) {
				drawViewBeanMap.remove(localDrawViewBeanList.get(localDrawViewBeanList.size()-1));
				localDrawViewBeanList.remove(localDrawViewBeanList.size()-1);
			}
			refreshView();
			invalidate();
		}
	}

	/*
	Clear all remote draw record (no server access), update local records
	 */
	public void updateAnnotation(LinkedList<String> msgStrList) {
		// Annotations with no points are skipped. Those whose user_id_ equals this view's userId
		// are listed as local, so undo, clear and the rubber can act on them. userId must be
		// non-null, and whiteboard and factorZoom must already be set by setParams.
		drawViewBeanMap.clear();
		localDrawViewBeanList.clear();
		//Add to drawViewBeans all the remote
		for (String msgStr : msgStrList) {
			DrawViewBean bean = new DrawViewBean(msgStr);
			if(bean.annotation.getPoints()==null || bean.annotation.getPoints().length == 0)
			{
				continue;
			}
			MAnnotationInternal.AnnotationStr.MPoint annotationPoints[] = pointsRemote2Local(bean.annotation.getPoints());
			bean.annotation.setPoints(annotationPoints);
			drawViewBeanMap.put(bean.getId(), bean);
			if (userId.equals(bean.getAnnotation().getAnnotationbase().user_id_)){
				localDrawViewBeanList.add(bean.getId());
			}
		}
		// board background color
		bgColor = Color.argb(whiteboard._a, whiteboard._r, whiteboard._g, whiteboard._b);
		refreshView();
	}
	// current whiteboard
	private static MWhiteboard.Whiteboard whiteboard;

	private int boardBackgroundColor = Color.WHITE;
	/**
	 * The new colour shows on the next refreshView.
	 */
	public void setWhiteboardColor(int boardBackgroundColor){
		this.boardBackgroundColor = boardBackgroundColor;
	}

	/**
	 * Acts only when the board id changes, so a repeated call for the same board ignores
	 * msgStrList. The board is stored and initWidthAndHeight run before parsing, so
	 * pointsRemote2Local uses the new board's factorZoom.
	 */
	public void setParams(final MWhiteboard.Whiteboard wb, LinkedList<String> msgStrList) {
		if(!boardId.equals(wb._boardId))
		{
			whiteboard = wb;
			boardId = whiteboard._boardId;
			initWidthAndHeight();

			drawViewBeanMap.clear();
			localDrawViewBeanList.clear();
			//Add to drawViewBeans all the remote
			for (String msgStr : msgStrList) {
				DrawViewBean bean = new DrawViewBean(msgStr);
				if(bean.annotation.getPoints()==null || bean.annotation.getPoints().length == 0)
				{
					continue;
				}
				MAnnotationInternal.AnnotationStr.MPoint annotationPoints[] = pointsRemote2Local(bean.annotation.getPoints());
				bean.annotation.setPoints(annotationPoints);
				drawViewBeanMap.put(bean.getId(), bean);
				if (userId.equals(bean.getAnnotation().getAnnotationbase().user_id_)){
					localDrawViewBeanList.add(bean.getId());
				}
			}
			// board background color
			bgColor = Color.argb(whiteboard._a, whiteboard._r, whiteboard._g, whiteboard._b);
			refreshView();
		}
	}

	/**
	 * Must be set before drawing: createAnnotation returns null without it, and it decides which
	 * received annotations count as this user's.
	 */
	public void setUserId(String userId){
		this.userId = userId;
	}
	// keep screen orientation
	private int orientation = -1;
	// return screen orientation
	public int getOrientation() {
		return orientation;
	}
	// set screen orientation
	public void setOrientation(int orientation) {
		this.orientation = orientation;
	}
	// key to judge remote annotation Points and local view of relative location conversion operational state of
	private boolean isOrientationChange = false;
	/**
	 * Leaving the laser pen repaints the buffer, which wipes the local pointer (it is drawn
	 * straight onto the buffer, not kept in the map), and sends a removal for its id. The line
	 * width is kept in sp units and converted with sp2px only for the paint.
	 */
	public void setToolType(WhiteboardToolView.DrawToolbarObj toolbarObj){
		if(toolType == ToolType.LASER_PEN && toolbarObj.getToolType() != ToolType.LASER_PEN)
		{
			if(upLoadAnnotationCallback!=null&& laserPen!=null)
			{
				refreshView();
				upLoadAnnotationCallback.onUploadRemoveAnnotation(boardId, laserPen.getId());
			}
		}
		toolType = toolbarObj.getToolType();

		lineWidth= toolbarObj.getLineWidth();
		lineColor = toolbarObj.getLineColor();
		mPaint.setStrokeWidth(MWhiteboard.DisplayDimension.sp2px(context, lineWidth));
		mPaint.setColor(lineColor);
	}

	public ToolType getToolType() {
		return toolType;
	}


	/**
	 * Resets the path to the line followed by the two head strokes, each drawn out from the end
	 * point and back. When getArrowPointsByTwoPoints returns null, the path is returned as it was.
	 */
	Path getPath4SingleArrow(Path path,float x1,float y1,float x2,float y2){
		MAnnotationInternal.AnnotationStr.MPoint[] pointDouble = getArrowPointsByTwoPoints(x1, y1, x2, y2);

		if (pointDouble == null)
			return path;

		path.reset();
		path.moveTo(x1, y1);
		path.lineTo(x2, y2);
		path.lineTo(pointDouble[0].getX(),pointDouble[0].getY());
		path.lineTo(x2, y2);
		path.lineTo(pointDouble[1].getX(),pointDouble[1].getY());
		return path;
	}

	/**
	 * atan(7/16) is about 0.41 rad, roughly 23.6°.
	 */
	double awrad = Math.atan(7d / 16d); // half-angle of the arrow head, in radians

	/**
	 * Arrow head end points for the line from (x1, y1) to (x2, y2)
	 * @param x1 start position X
	 * @param y1 start position Y
	 * @param x2 end position X
	 * @param y2 end position Y
	 * @return the two end points of the arrow head, or null when the line is (nearly) horizontal or vertical
	 */
	private MAnnotationInternal.AnnotationStr.MPoint[] getArrowPointsByTwoPoints(float x1, float y1, float x2, float y2) {
		// A difference under 1 px on either axis gives no head, which also keeps rotateVec from
		// normalizing a zero-length vector.
		if (Math.abs(x1-x2)<1 || Math.abs(y1-y2)<1){
			return null;
		}
		float dx = x2 - x1;
		float dy = y2 - y1;
		// The direction vector is turned both ways by awrad and cut to arrowSize, then subtracted
		// from the end point. Example: (0,0) to (100,100) gives left (89,72) and right (72,89).
		double[] leftVec = rotateVec(dx, dy, awrad, arrowSize);
		double[] rightVec = rotateVec(dx, dy, -awrad, arrowSize);
		int leftX = (int) (x2 - leftVec[0]);
		int leftY = (int) (y2 - leftVec[1]);
		int rightX = (int) (x2 - rightVec[0]);
		int rightY = (int) (y2 - rightVec[1]);
		return new MAnnotationInternal.AnnotationStr.MPoint[]{
				new MAnnotationInternal.AnnotationStr.MPoint(leftX, leftY),
				new MAnnotationInternal.AnnotationStr.MPoint(rightX, rightY)};
	}

	// Rotate the vector (px, py) by angle and scale it to newLength
	private double[] rotateVec(float px, float py, double angle, double newLength) {
		double[] result = new double[2];
		double vx = px * Math.cos(angle) - py * Math.sin(angle);
		double vy = px * Math.sin(angle) + py * Math.cos(angle);
		// Rotation keeps the vector's length, so dividing by it normalizes the vector before
		// scaling to newLength.
		double length = Math.sqrt(vx * vx + vy * vy);
		result[0] = vx / length * newLength;
		result[1] = vy / length * newLength;
		return result;
	}


	/**
	 * Path of a line from (x1, y1) to (x2, y2) with an arrow head at both ends
	 * @param x1 start position X
	 * @param y1 start position Y
	 * @param x2 end position X
	 * @param y2 end position Y
	 * @return the given path, reset and filled unless the arrow heads can't be computed
	 */
	Path getPath4DoubleArrow(Path path,float x1,float y1,float x2,float y2) {
		// getArrowPointsByTwoPoints puts the head at its second point, so pointStartDouble is the
		// head at (x2, y2) and pointEndDouble the head at (x1, y1). The path draws the start head,
		// the shaft, then the end head.
		MAnnotationInternal.AnnotationStr.MPoint[] pointStartDouble = getArrowPointsByTwoPoints(x1, y1, x2, y2);
		MAnnotationInternal.AnnotationStr.MPoint[] pointEndDouble = getArrowPointsByTwoPoints(x2, y2, x1, y1);
		if (pointStartDouble == null || pointEndDouble == null)
			return path;

		path.reset();
		path.moveTo(pointEndDouble[0].getX(), pointEndDouble[0].getY());
		path.lineTo(x1, y1);
		path.lineTo(pointEndDouble[1].getX(), pointEndDouble[1].getY());

		path.lineTo(x1, y1);
		path.lineTo(x2, y2);
		path.lineTo(pointStartDouble[0].getX(), pointStartDouble[0].getY());

		path.lineTo(x2, y2);
		path.lineTo(pointStartDouble[1].getX(), pointStartDouble[1].getY());
		return path;
	}

	/**
	 * Creates a new Gson for each call; malformed JSON makes Gson throw JsonSyntaxException out of
	 * the DrawViewBean constructor.
	 */
	public <T> T parseJsonWithGson(String jsonData, Class<T> type) {
		Gson gson = new Gson();
		T result = gson.fromJson(jsonData, type);
		return result;
	}

	/**
	 * Removes a received deletion by id; if the annotation was this user's, it also leaves the
	 * local list.
	 */
	public void annotationDel(String boardId, String annotationId) {
		delAnnotationAndRefresh(annotationId);
	}

	/**
	 * Handles a received addition. An annotation with no points is ignored, and the bean is not
	 * added to localDrawViewBeanList even if its user id matches. A repeated id replaces the old
	 * bean and keeps its place in the drawing order, since LinkedHashMap keeps the original
	 * insertion position.
	 */
	public void annotationAdd(String boardId, String annotationJson) {
		DrawViewBean bean = new DrawViewBean(annotationJson);
		if(bean.annotation.getPoints()==null || bean.annotation.getPoints().length == 0)
		{
			return;
		}
		MAnnotationInternal.AnnotationStr.MPoint annotationPoints[] = pointsRemote2Local(bean.annotation.getPoints());
		bean.annotation.setPoints(annotationPoints);
		drawViewBeanMap.put(bean.getId(),bean);
		refreshView();
	}

	public void annotationUpdate(String boardId, String annotationJson) {}

	/**
	 * laserPenId is the id of the last laser-pen annotation found by refreshView. laserPen is the
	 * local pointer's bean: it is created on the first move, reused after that so every move
	 * uploads under the same id, and never put in the map.
	 */
	private String laserPenId;
	private DrawViewBean laserPen;
	/**
	 * In drawing mode the touch is mapped from screen to buffer pixels by undoing onDraw's scale
	 * about scalePoint and its translation. Example: scale 2, scalePoint x 300, sumX 0 and a touch
	 * at 500 give (500+300)/2 = 400. Returning true for every event keeps the rest of the gesture
	 * coming to this view.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		int action= event.getActionMasked();
		if (isDrawToolViewVisible) {
			x = (int) ((event.getX() + scalePoint.getX()*(scale-1))/scale -sumX);
			y = (int) ((event.getY() + scalePoint.getY()*(scale-1))/scale -sumY);
			switch (toolType) {
				case RUBBER_LINE:
					onTouchEventRubber(action);
					break;
				case LASER_PEN:
					onTouchEventLaserPen(action);
					break;
				default:
					onTouchEventLine(action);
					break;
			}
		} else {
			onTouchScaleAndTranslate(event);
			// The same event also goes to the gesture detector, which reports confirmed single
			// taps.
			gestureDetector.onTouchEvent(event);
		}
		return true;
	}
	/**
	 * rubberIsBusy blocks re-entry while a pass is running. Only the user's own annotations are
	 * checked, and at most one is removed per event; the break leaves the loop right after the
	 * list is modified.
	 */
	public void onTouchEventRubber(int action){
		if(rubberIsBusy)
		{
			return;
		}
		rubberIsBusy = true;
		switch (action) {
			case MotionEvent.ACTION_DOWN:
			case MotionEvent.ACTION_MOVE:
			case MotionEvent.ACTION_UP: {
				for (String annotationId : localDrawViewBeanList) {
					DrawViewBean bean = drawViewBeanMap.get(annotationId);
					MAnnotationInternal.AnnotationStr.MPoint []annotationPoints = bean.getAnnotation().getPoints();
					// A bean with no points yet, such as a stroke ended with no listener set, is
					// deleted and reported removed, and this pass ends there.
					if(annotationPoints == null){
						drawViewBeanMap.remove(bean.id);
						localDrawViewBeanList.remove(bean.id);
						if (upLoadAnnotationCallback!=null){
							upLoadAnnotationCallback.onUploadRemoveAnnotation(boardId, bean.getId());
						}
						break;
					}
					// Only POLY_LINE (code 16, which includes the fluorescent pen) and LINE (code
					// 2, which includes the local arrow) can be erased; other types never match.
					ToolType t = getToolTypeByCode(bean.getAnnotation().getAnnotationbase().getTool_type_());
					if (t == null) {
						continue;
					}
					boolean isContained = false;
					switch (t) {
						case POLY_LINE:
						case FLUORESCENT_PEN:
							for (MAnnotationInternal.AnnotationStr.MPoint point : annotationPoints) {
								// A stroke is hit when any of its stored points lies within 60 px
								// of the touch.
								if (Math.sqrt(Math.pow(Math.abs(point.getX() - x), 2) + Math.pow(Math.abs(point.getY() - y), 2))<60)
								{
									isContained = true;
									break;
								}
							}
							break;
						case LINE:
							if (annotationPoints.length < 2) {
								break;
							}
							float dist  = distancePoint2Line(new MAnnotationInternal.AnnotationStr.MPoint(x,y),annotationPoints[0],annotationPoints[1]);
							// dist is a squared distance, so 1400 means within about 37.4 px of
							// the segment.
							if(dist<1400)
							{
								isContained = true;
								break;
							}
							break;
						default:
							break;
					}
					if(isContained)
					{
						drawViewBeanMap.remove(bean.getId());
						localDrawViewBeanList.remove(bean.getId());
						refreshView();
						if(upLoadAnnotationCallback != null )
						{
							upLoadAnnotationCallback.onUploadRemoveAnnotation(boardId,bean.getId());
						}
						break;
					}
				}
			}
			break;
		}
		rubberIsBusy = false;

	}

	/**
	 * One stroke per DOWN–MOVE–UP sequence. DOWN registers a new bean in both lists under its UUID
	 * and records the start point, MOVE extends it, and UP uploads it. Only POLY_LINE,
	 * FLUORESCENT_PEN and LOCAL_ARROW add points on MOVE; other tools upload just the down point.
	 */
	public void onTouchEventLine(int action) {
		switch (action) {
			case MotionEvent.ACTION_DOWN:
				drawViewBean = new DrawViewBean(mPaint, createAnnotation());
				drawViewBeanMap.put(drawViewBean.getId(),drawViewBean);
				localDrawViewBeanList.add(drawViewBean.getId());
				drawViewBean.pathMoveTo(x,y);
				break;
			case MotionEvent.ACTION_MOVE:
				localDrawView(drawViewBean);
				break;
			case MotionEvent.ACTION_UP:
				uploadAnnotation(drawViewBean);
				break;
		}
	}
	/**
	 * Stroke in progress, replaced on each ACTION_DOWN.
	 */
	DrawViewBean drawViewBean;

	/**
	 * Only ACTION_MOVE is handled. The pointer is given two points, the touch and a point 200 px
	 * right and down, and drawLaserPen places the image at the first. Each move uploads, drops the
	 * map entry under the laser-pen id refreshView last saw, repaints, and draws the local pointer
	 * on top of the fresh buffer.
	 */
	public void onTouchEventLaserPen(int action){
		switch (action) {
			case MotionEvent.ACTION_MOVE:
				if(laserPen == null)
				{
					laserPen = new DrawViewBean(mPaint, createAnnotation());
				}
				else
				{
					laserPen.getPointList().clear();
					laserPen.getAnnotation().setPoints(null);
				}
				laserPen.addPoint(x,y);
				laserPen.addPoint(x+200,y+200);
				uploadAnnotation(laserPen);
				drawViewBeanMap.remove(laserPenId);
				refreshView();
				drawLaserPen(laserPen);
				break;
		}
	}

	/**
	 * Set DrawTool View visible state and notify the touch event listener whether the screen can be zoomed.
	 * @param visible whether the draw tool view is visible
	 */
	public void setDrawToolViewVisible(boolean visible) {
		isDrawToolViewVisible = visible;
		if (touchEventNotify != null) {
			// Start is sent whenever drawing is on or the view is zoomed; stop is sent only when
			// drawing is off at scale 1.
			if (isDrawToolViewVisible || scale != 1.0f){
				touchEventNotify.onStartZoomOperation();
			} else {
				touchEventNotify.onStopZoomOperation();
			}
		}
	}

	/**
	 * With no listener, local edits are drawn but not sent, and uploadAnnotation leaves their
	 * points unset.
	 */
	public void setUpLoadAnnotationCallback(IUploadAnnotationInternalListener upLoadAnnotationCallback) {
		this.upLoadAnnotationCallback = upLoadAnnotationCallback;
	}

	public void setTouchEventNotify(IWhiteboardTouchEventNotify touchEventNotify){
		this.touchEventNotify = touchEventNotify;
	}

}

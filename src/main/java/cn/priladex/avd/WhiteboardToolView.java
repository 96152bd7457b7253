/*
 * Builds a whiteboard drawing toolbar: it inflates a layout into itself, lets the user pick a
 * drawing tool, a line color and a line width, and reports each choice to a DrawToolbarListener as
 * a DrawToolbarObj snapshot. Tool rows go through onClick to setTool, color swatches to
 * updateColorView, and seekbar moves to onProgressChanged; all three share toolType, lineColor and
 * lineWidth and send the same three values together. The checkbox shows or hides the tool panel
 * and reports that visibility. The color palette hides itself after about 3 seconds without a
 * swatch or seekbar touch, through a Handler runnable that re-posts itself while touches keep
 * coming.
 */
package cn.priladex.avd;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

/**
 * 白板绘图工具条
 */
public class WhiteboardToolView extends LinearLayout implements View.OnClickListener, SeekBar.OnSeekBarChangeListener {
    /**
     * Kept for the resource lookups done on every click, tool change and color change.
     */
    public Context context;
    private View view;

    private LinearLayout ll_fountain_pen, ll_fluorescent_pen, ll_color, ll_arrow, ll_rubber;
    public LinearLayout ll_draw_tool, ll_laser_pen;
    private ImageView iv_fountain_pen, iv_fluorescent_pen, iv_color, iv_arrow, iv_rubber, iv_laser_pen;
    private TextView tv_fountain_pen, tv_fluorescent_pen, tv_color, tv_arrow, tv_rubber, tv_laser_pen, tv_line_size;
    /**
     * Color palette panel; the ll_color row shows and hides it, and the timer in
     * colorToolbarTouchEvent hides it.
     */
    public LinearLayout ll_set_color;
    private ImageView iv_line_color_red, iv_line_color_pink, iv_line_color_yellow, iv_line_color_green, iv_line_color_light_blue, iv_line_color_blue, iv_line_color_purple;
    private SeekBar sb_line_size;
    public CheckBox rb_draw_tool;

    /**
     * Swatch clicks and seekbar changes set this to false, and each timer tick sets it back to
     * true, so the palette closes at the first tick with no touch since the last one.
     */
    private boolean isColorToolbarLongTimeNoTouch = true;  //选色工具长时间未触碰标志
    /**
     * While true, a pending palette timer runnable returns without doing anything; closing the
     * palette or toggling the draw tool checkbox sets it.
     */
    public boolean isClose_ColorToolbarHandler = true;  //用于判断选色栏是否已经关闭线程
    /**
     * Created on the constructing thread, so its runnables run on that thread's looper, normally
     * the UI thread that owns these views.
     */
    private Handler colorToolbarHandler = new Handler(); //选色工具长时间未触碰

    public boolean isDrawToolViewVisible = true;

    /**
     * Starting tool; dataInit also applies it through setTool so the icons match.
     */
    private WhiteboardDrawView.ToolType toolType = WhiteboardDrawView.ToolType.POLY_LINE;
    /**
     * Kept between 1 and 10 by the seekbar maximum and the zero clamp in onProgressChanged.
     */
    private int lineWidth;//画笔粗细
    /**
     * ARGB value sent to the listener; its alpha is 0x7f while the fluorescent pen is active and
     * 0xff for every other tool.
     */
    private int lineColor;//画笔颜色


    /**
     * Null until a listener is set, so every notification checks for null first.
     */
    public DrawToolbarListener drawToolbarListener;

    /**
     * Each constructor inflates before dataInit runs, because dataInit writes to the views found
     * during inflation.
     */
    public WhiteboardToolView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        viewInit(context);
        dataInit();
    }

    public WhiteboardToolView(Context context) {
        super(context);
        this.context = context;
        viewInit(context);
        dataInit();
    }


    public WhiteboardToolView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        viewInit(context);
        dataInit();
    }

    /**
     * @param checked 绘图工具状态
     */
    public void setDrawToolState(boolean checked) {
        // CompoundButton calls its change listener only when the checked state really changes, so
        // passing the current state does nothing.
        rb_draw_tool.setChecked(checked);
    }

    /**
     * 选色工具栏 触摸操作
     */
    private void colorToolbarTouchEvent() {
        // Toggles the palette; closing it also cancels any pending timer and marks the timer chain
        // closed.
        if (ll_set_color.getVisibility() == ll_set_color.VISIBLE) {
            ll_set_color.setVisibility(View.GONE);
            isColorToolbarLongTimeNoTouch = true;
            colorToolbarHandler.removeCallbacksAndMessages(null);
            isClose_ColorToolbarHandler = true;
        } else {
            ll_set_color.setVisibility(View.VISIBLE);
            // Clears any earlier timer chain before starting a new one, so only one chain is
            // pending at a time.
            colorToolbarHandler.removeCallbacksAndMessages(null);

            isColorToolbarLongTimeNoTouch = true;
            isClose_ColorToolbarHandler = false;
            // Example: the palette opens at 0 s; if nothing is touched it hides at 3 s; if a
            // swatch is picked at 2 s the 3 s tick only resets the flag and re-posts, so it hides
            // at 6 s unless touched again.
            colorToolbarHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // Guards against a runnable that was already queued when the palette or the
                    // draw tool was closed.
                    if (isClose_ColorToolbarHandler)
                        return;
                    if (isColorToolbarLongTimeNoTouch) {
                        ll_set_color.setVisibility(View.GONE);
                    } else {
                        isColorToolbarLongTimeNoTouch = true;
                        colorToolbarHandler.postDelayed(this, 3000);
                    }
                }
            }, 3000);
        }
    }

    /**
     * View Init
     *
     * @param context 上下文
     */
    private void viewInit(Context context) {
        // Inflating with attachToRoot true adds the layout to this view and returns this view;
        // every id is resolved by type and name through MGetRes instead of through R constants.
        view = LayoutInflater.from(context).inflate(MGetRes.getIdByName(context, "layout", "draw_tool_view"), this, true);
        ll_draw_tool = (LinearLayout) view.findViewById(MGetRes.getIdByName(context, "id", "ll_draw_tool"));
        iv_fountain_pen = (ImageView) view.findViewById(MGetRes.getIdByName(context, "id", "iv_fountain_pen"));
        iv_fluorescent_pen = (ImageView) view.findViewById(MGetRes.getIdByName(context, "id", "iv_fluorescent_pen"));
        ll_fountain_pen = (LinearLayout) view.findViewById(MGetRes.getIdByName(context, "id", "ll_fountain_pen"));
        ll_fluorescent_pen = (LinearLayout) view.findViewById(MGetRes.getIdByName(context, "id", "ll_fluorescent_pen"));
        iv_color = (ImageView) view.findViewById(MGetRes.getIdByName(context, "id", "iv_color"));
        ll_color = (LinearLayout) view.findViewById(MGetRes.getIdByName(context, "id", "ll_color"));
        iv_rubber = (ImageView) view.findViewById(MGetRes.getIdByName(context, "id", "iv_rubber"));
        ll_rubber = (LinearLayout) view.findViewById(MGetRes.getIdByName(context, "id", "ll_rubber"));
        ll_set_color = (LinearLayout) view.findViewById(MGetRes.getIdByName(context, "id", "ll_set_color"));
        sb_line_size = (SeekBar) view.findViewById(MGetRes.getIdByName(context, "id", "sb_line_size"));
        tv_line_size = (TextView) view.findViewById(MGetRes.getIdByName(context, "id", "tv_line_size"));
        ll_arrow = (LinearLayout) view.findViewById(MGetRes.getIdByName(context, "id", "ll_arrow"));
        iv_arrow = (ImageView) view.findViewById(MGetRes.getIdByName(context, "id", "iv_arrow"));
        ll_laser_pen = (LinearLayout) view.findViewById(MGetRes.getIdByName(context, "id", "ll_laser_pen"));
        iv_laser_pen = (ImageView) view.findViewById(MGetRes.getIdByName(context, "id", "iv_laser_pen"));
        tv_fountain_pen = (TextView) view.findViewById(MGetRes.getIdByName(context, "id", "tv_fountain_pen"));
        tv_fluorescent_pen = (TextView) view.findViewById(MGetRes.getIdByName(context, "id", "tv_fluorescent_pen"));
        tv_color = (TextView) view.findViewById(MGetRes.getIdByName(context, "id", "tv_color"));
        tv_arrow = (TextView) view.findViewById(MGetRes.getIdByName(context, "id", "tv_arrow"));
        tv_rubber = (TextView) view.findViewById(MGetRes.getIdByName(context, "id", "tv_rubber"));
        tv_laser_pen = (TextView) view.findViewById(MGetRes.getIdByName(context, "id", "tv_laser_pen"));
        iv_line_color_red = (ImageView) view.findViewById(MGetRes.getIdByName(context, "id", "iv_line_color_red"));
        iv_line_color_pink = (ImageView) view.findViewById(MGetRes.getIdByName(context, "id", "iv_line_color_pink"));
        iv_line_color_yellow = (ImageView) view.findViewById(MGetRes.getIdByName(context, "id", "iv_line_color_yellow"));
        iv_line_color_green = (ImageView) view.findViewById(MGetRes.getIdByName(context, "id", "iv_line_color_green"));
        iv_line_color_light_blue = (ImageView) view.findViewById(MGetRes.getIdByName(context, "id", "iv_line_color_light_blue"));
        iv_line_color_blue = (ImageView) view.findViewById(MGetRes.getIdByName(context, "id", "iv_line_color_blue"));
        iv_line_color_purple = (ImageView) view.findViewById(MGetRes.getIdByName(context, "id", "iv_line_color_purple"));
        rb_draw_tool = (CheckBox) view.findViewById(MGetRes.getIdByName(context, "id", "rb_draw_tool"));
        // Showing or hiding the tool panel depends only on this checkbox; setDrawToolState drives
        // it from code.
        rb_draw_tool.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    ll_draw_tool.setVisibility(View.VISIBLE);
                    isDrawToolViewVisible = true;
                    // Both branches set the closed flag, so any running palette timer stops acting
                    // once the draw tool is toggled.
                    isClose_ColorToolbarHandler = true;

                } else {
                    //关闭画笔工具栏
                    isClose_ColorToolbarHandler = true;
                    ll_set_color.setVisibility(View.GONE);
                    ll_draw_tool.setVisibility(View.GONE);
                    isDrawToolViewVisible = false;
                }


                // Reports visibility only after the views and isDrawToolViewVisible are updated.
                if (drawToolbarListener != null) {
                    drawToolbarListener.isDrawToolbarVisible(isChecked);
                }
            }
        });

        // Every tool row and color swatch shares onClick, which tells them apart by view id.
        ll_fountain_pen.setOnClickListener(WhiteboardToolView.this);
        ll_fluorescent_pen.setOnClickListener(WhiteboardToolView.this);
        ll_color.setOnClickListener(WhiteboardToolView.this);
        ll_arrow.setOnClickListener(WhiteboardToolView.this);
        ll_laser_pen.setOnClickListener(WhiteboardToolView.this);
        ll_rubber.setOnClickListener(WhiteboardToolView.this);
        iv_line_color_red.setOnClickListener(WhiteboardToolView.this);
        iv_line_color_pink.setOnClickListener(WhiteboardToolView.this);
        iv_line_color_yellow.setOnClickListener(WhiteboardToolView.this);
        iv_line_color_green.setOnClickListener(WhiteboardToolView.this);
        iv_line_color_light_blue.setOnClickListener(WhiteboardToolView.this);
        iv_line_color_blue.setOnClickListener(WhiteboardToolView.this);
        iv_line_color_purple.setOnClickListener(WhiteboardToolView.this);

    }

    private void dataInit() {
        // Defaults are a 3 px width and the "red" color resource; the seekbar maximum of 10 caps
        // later widths.
        lineWidth = 3;
        lineColor = getResources().getColor(MGetRes.getIdByName(context, "color", "red"));

        // No listener is set yet at construction, so this call only updates icons and forces
        // lineColor to full alpha.
        setTool(WhiteboardDrawView.ToolType.POLY_LINE);


        iv_color.setBackgroundColor(getResources().getColor(MGetRes.getIdByName(context, "color", "red")));
        sb_line_size.setMax(10);
        // Progress is set before the seekbar listener is attached, so onProgressChanged does not
        // run for the starting value.
        sb_line_size.setProgress(lineWidth);
        sb_line_size.setOnSeekBarChangeListener(WhiteboardToolView.this);
        tv_line_size.setText("线宽(" + lineWidth + "px)");
    }


    @Override
    public void onClick(View v) {
        // Ids are resolved by name on each click; the ll_color row opens or closes the palette
        // without changing the tool.
        WhiteboardDrawView.ToolType newToolType;
        if (v.getId() == MGetRes.getIdByName(context, "id", "ll_fountain_pen")) {
            newToolType = WhiteboardDrawView.ToolType.POLY_LINE;
            setTool(newToolType);
        } else if (v.getId() == MGetRes.getIdByName(context, "id", "ll_fluorescent_pen")) {
            newToolType = WhiteboardDrawView.ToolType.FLUORESCENT_PEN;
            setTool(newToolType);
        } else if (v.getId() == MGetRes.getIdByName(context, "id", "ll_color")) {
            colorToolbarTouchEvent();
        } else if (v.getId() == MGetRes.getIdByName(context, "id", "ll_arrow")) {
            newToolType = WhiteboardDrawView.ToolType.LOCAL_ARROW;
            setTool(newToolType);
        } else if (v.getId() == MGetRes.getIdByName(context, "id", "ll_laser_pen")) {
            newToolType = WhiteboardDrawView.ToolType.LASER_PEN;
            setTool(newToolType);
        } else if (v.getId() == MGetRes.getIdByName(context, "id", "ll_rubber")) {
            newToolType = WhiteboardDrawView.ToolType.RUBBER_LINE;
            setTool(newToolType);
        } else if (v.getId() == MGetRes.getIdByName(context, "id", "iv_line_color_red")) {
            updateColorView(MGetRes.getIdByName(context, "color", "red"));
        } else if (v.getId() == MGetRes.getIdByName(context, "id", "iv_line_color_pink")) {
            updateColorView(MGetRes.getIdByName(context, "color", "pink"));
        } else if (v.getId() == MGetRes.getIdByName(context, "id", "iv_line_color_yellow")) {
            updateColorView(MGetRes.getIdByName(context, "color", "yellow"));
        } else if (v.getId() == MGetRes.getIdByName(context, "id", "iv_line_color_green")) {
            updateColorView(MGetRes.getIdByName(context, "color", "green"));
        } else if (v.getId() == MGetRes.getIdByName(context, "id", "iv_line_color_light_blue")) {
            updateColorView(MGetRes.getIdByName(context, "color", "light_blue"));
        } else if (v.getId() == MGetRes.getIdByName(context, "id", "iv_line_color_blue")) {
            updateColorView(MGetRes.getIdByName(context, "color", "blue"));
        } else if (v.getId() == MGetRes.getIdByName(context, "id", "iv_line_color_purple")) {
            updateColorView(MGetRes.getIdByName(context, "color", "purple"));
        }

    }

    private void setTool(WhiteboardDrawView.ToolType newToolType) {

        //重置字体颜色
        iv_fountain_pen.setBackgroundResource(MGetRes.getIdByName(context, "drawable", "iv_fountain_pen_no_select"));
        iv_fluorescent_pen.setBackgroundResource(MGetRes.getIdByName(context, "drawable", "iv_fluorescent_pen_no_select"));
        iv_arrow.setBackgroundResource(MGetRes.getIdByName(context, "drawable", "iv_arrow_no_select"));
        iv_rubber.setBackgroundResource(MGetRes.getIdByName(context, "drawable", "iv_rubber_no_select"));
        iv_laser_pen.setBackgroundResource(MGetRes.getIdByName(context, "drawable", "iv_laser_pen_no_select"));

        tv_fountain_pen.setTextColor(getResources().getColor(MGetRes.getIdByName(context, "color", "White")));
        tv_fluorescent_pen.setTextColor(getResources().getColor(MGetRes.getIdByName(context, "color", "White")));
        tv_color.setTextColor(getResources().getColor(MGetRes.getIdByName(context, "color", "White")));
        tv_arrow.setTextColor(getResources().getColor(MGetRes.getIdByName(context, "color", "White")));
        tv_rubber.setTextColor(getResources().getColor(MGetRes.getIdByName(context, "color", "White")));
        tv_laser_pen.setTextColor(getResources().getColor(MGetRes.getIdByName(context, "color", "White")));

        // Restores full opacity when the new tool is not the fluorescent pen, e.g. 0x7fFF0000
        // becomes 0xffFF0000.
        if (newToolType != WhiteboardDrawView.ToolType.FLUORESCENT_PEN) {
            lineColor = Color.argb(0xff, Color.red(lineColor), Color.green(lineColor), Color.blue(lineColor));

        }
        switch (newToolType) {
            case POLY_LINE:
                iv_fountain_pen.setBackgroundResource(MGetRes.getIdByName(context, "drawable", "iv_fountain_pen"));
                tv_fountain_pen.setTextColor(getResources().getColor(MGetRes.getIdByName(context, "color", "tool_text_blue")));
                break;
            case FLUORESCENT_PEN:
                iv_fluorescent_pen.setBackgroundResource(MGetRes.getIdByName(context, "drawable", "iv_fluorescent_pen"));
                tv_fluorescent_pen.setTextColor(getResources().getColor(MGetRes.getIdByName(context, "color", "tool_text_blue")));
                // Half transparency for the fluorescent pen: alpha 0x7f is 127 of 255, with the
                // RGB channels unchanged.
                lineColor = Color.argb(0x7f, Color.red(lineColor), Color.green(lineColor), Color.blue(lineColor));
                break;
            case LOCAL_ARROW:
                iv_arrow.setBackgroundResource(MGetRes.getIdByName(context, "drawable", "iv_arrow"));
                tv_arrow.setTextColor(getResources().getColor(MGetRes.getIdByName(context, "color", "tool_text_blue")));
                break;
            case LASER_PEN:
                iv_laser_pen.setBackgroundResource(MGetRes.getIdByName(context, "drawable", "iv_laser_pen"));
                tv_laser_pen.setTextColor(getResources().getColor(MGetRes.getIdByName(context, "color", "tool_text_blue")));
                break;
            case RUBBER_LINE:
                iv_rubber.setBackgroundResource(MGetRes.getIdByName(context, "drawable", "iv_rubber"));
                tv_rubber.setTextColor(getResources().getColor(MGetRes.getIdByName(context, "color", "tool_text_blue")));
                break;
        }
        // Stored after lineColor is adjusted, so the snapshot holds a matching tool and color.
        this.toolType = newToolType;
        if (drawToolbarListener != null) {
            drawToolbarListener.onToolbarListener(new DrawToolbarObj(this.toolType, this.lineColor, this.lineWidth));
        }
    }

    /**
     * 更新颜色
     *
     * @param colorId
     */
    private void updateColorView(int colorId) {
        // The preview swatch always gets the opaque color, while lineColor may be the
        // half-transparent one.
        int color = getResources().getColor(colorId);

        // Keeps the fluorescent pen translucent when its color changes; setTool restores full
        // alpha when another tool is chosen.
        if (toolType == WhiteboardDrawView.ToolType.FLUORESCENT_PEN) {
            lineColor = Color.argb(0x7f, Color.red(color), Color.green(color), Color.blue(color));
        } else {
            lineColor = color;
        }

        iv_color.setBackgroundColor(color);
        // Counts as palette activity, so the next timer tick keeps the palette open for another 3
        // s.
        isColorToolbarLongTimeNoTouch = false;
        if (drawToolbarListener != null) {
            drawToolbarListener.onToolbarListener(new DrawToolbarObj(this.toolType, this.lineColor, this.lineWidth));
        }
    }


    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Only delegates; measuring is the same as LinearLayout.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Seekbar changes also count as palette activity, whether or not the change came from the
        // user.
        isColorToolbarLongTimeNoTouch = false;
        lineWidth = progress;
        // Progress 0 is raised to 1, so a width of 0 is never sent; progress 0 and 1 both give 1
        // px.
        if (lineWidth == 0) {
            lineWidth = 1;
        }
        tv_line_size.setText("线宽(" + lineWidth + "px)");
        if (drawToolbarListener != null) {
            drawToolbarListener.onToolbarListener(new DrawToolbarObj(this.toolType, this.lineColor, this.lineWidth));
        }
    }

    /**
     * No action; required by SeekBar.OnSeekBarChangeListener.
     */
    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    /**
     * No action; only onProgressChanged reacts to the seekbar.
     */
    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {

    }

    /**
     * 绘图工具是否可见监听
     *
     * @param drawToolbarListener 监听器
     */
    public void setDrawToolViewVisibleListener(DrawToolbarListener drawToolbarListener) {
        // Holds one listener, replacing any earlier one; it receives visibility changes and every
        // tool, color and width update.
        this.drawToolbarListener = drawToolbarListener;
    }

    /**
     * Callback for the toolbar's host; both methods run on the thread that handles the view
     * events.
     */
    public interface DrawToolbarListener {

        /**
         * @param visible 绘图栏是否可见 true 可见 false 隐藏
         */
        void isDrawToolbarVisible(boolean visible);

        /**
         * Called after each tool, color or width change with a new snapshot of all three current
         * values.
         */
        void onToolbarListener(DrawToolbarObj drawToolbarObj);
    }

    /**
     * Non-static inner class, so an instance needs an enclosing WhiteboardToolView; a new one is
     * built for each notification.
     */
    public class DrawToolbarObj {
        private WhiteboardDrawView.ToolType toolType;//工具
        private int lineColor;//画笔颜色
        private int lineWidth;//画笔粗细

        public DrawToolbarObj(WhiteboardDrawView.ToolType toolType, int lineColor, int lineWidth) {
            this.toolType = toolType;
            this.lineColor = lineColor;
            this.lineWidth = lineWidth;
        }

        /**
         * Leaves lineColor and lineWidth at 0, which is fully transparent black and a zero width.
         */
        public DrawToolbarObj(WhiteboardDrawView.ToolType toolType) {
            this.toolType = toolType;
        }

        public int getLineColor() {
            return lineColor;
        }

        public int getLineWidth() {
            return lineWidth;
        }

        public WhiteboardDrawView.ToolType getToolType() {
            return toolType;
        }

        public void setLineColor(int lineColor) {
            this.lineColor = lineColor;
        }

        public void setLineWidth(int lineWidth) {
            this.lineWidth = lineWidth;
        }

        public void setToolType(WhiteboardDrawView.ToolType toolType) {
            this.toolType = toolType;
        }

        @Override
        public String toString() {
            // The color prints as a signed decimal int, so opaque colors appear negative, e.g.
            // 0xffFF0000 prints as -65536.
            return "DrawToolbarObj{" +
                    "toolType=" + toolType +
                    ", lineColor=" + lineColor +
                    ", lineWidth=" + lineWidth +
                    '}';
        }
    }


}

package cn.priladex.avd;

import com.google.gson.Gson;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;

/**
 * Stand-in for the engine's whiteboard annotation store (only the members the whiteboard calls).
 * The engine builds none (it has no whiteboard module); this one keeps each board's annotations
 * (the JSON of AnnotationStr) in memory, with undo and redo, and shares them with no one.
 */
public class MAnnotationInternal {
    public interface Listener {
        void onAnnotationAddNotifyStr(String boardId, String annotationJson);

        void onAnnotationClearNotify(String boardId, String annotationId);

        void onAnnotationDelNotify(String boardId, String annotationId);

        void onAnnotationUpdateNotifyStr(String boardId, String annotationJson);
    }

    public static class AnnotationStr {
        private Annotationbase annotationbase;
        private MPoint[] points;

        public AnnotationStr(Annotationbase annotationbase, MPoint[] points) {
            this.annotationbase = annotationbase;
            this.points = points;
        }

        public Annotationbase getAnnotationbase() {
            return annotationbase;
        }

        public MPoint[] getPoints() {
            return points;
        }

        public void setPoints(MPoint[] points) {
            this.points = points;
        }

        public static class MPoint {
            private int x, y;

            public MPoint() {
            }

            public MPoint(int x, int y) {
                this.x = x;
                this.y = y;
            }

            public int getX() {
                return x;
            }

            public int getY() {
                return y;
            }

            public void setX(int x) {
                this.x = x;
            }

            public void setY(int y) {
                this.y = y;
            }
        }

        public static class Annotationbase {
            private String annotation_id_;
            public String user_id_;
            private int line_width_, line_arrow_, tool_type_;
            private String dash_info_;
            private Rect round_radius2d_, area_, resize_info_;
            private MColor fill_color_, line_color_;

            public Annotationbase(String annotationId, String userId, int lineWidth, int lineArrow, String dashInfo,
                                  int toolType, Rect roundRadius2d, Rect area, Rect resizeInfo, MColor fillColor, MColor lineColor) {
                annotation_id_ = annotationId;
                user_id_ = userId;
                line_width_ = lineWidth;
                line_arrow_ = lineArrow;
                dash_info_ = dashInfo;
                tool_type_ = toolType;
                round_radius2d_ = roundRadius2d;
                area_ = area;
                resize_info_ = resizeInfo;
                fill_color_ = fillColor;
                line_color_ = lineColor;
            }

            public String getAnnotation_id_() {
                return annotation_id_;
            }

            public int getTool_type_() {
                return tool_type_;
            }

            public int getLine_arrow_() {
                return line_arrow_;
            }

            public int getLine_width_() {
                return line_width_;
            }

            public MColor getLine_color_() {
                return line_color_;
            }

            public MColor getFill_color_() {
                return fill_color_;
            }

            public static class Rect {
                private int left, top, right, bottom;

                public Rect(int left, int top, int right, int bottom) {
                    this.left = left;
                    this.top = top;
                    this.right = right;
                    this.bottom = bottom;
                }
            }

            public static class MColor {
                private int a, r, g, b;

                public MColor(int a, int r, int g, int b) {
                    this.a = a;
                    this.r = r;
                    this.g = g;
                    this.b = b;
                }

                public int getA() {
                    return a;
                }

                public int getR() {
                    return r;
                }

                public int getG() {
                    return g;
                }

                public int getB() {
                    return b;
                }
            }
        }
    }

    private final Map<String, LinkedList<String>> boards = new HashMap<>();
    private final Map<String, LinkedList<String>> undone = new HashMap<>();
    private Listener listener;

    public MAnnotationInternal(long nativeHandle) {
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    public void freeListener() {
        listener = null;
    }

    private static LinkedList<String> of(Map<String, LinkedList<String>> map, String boardId) {
        LinkedList<String> list = map.get(boardId);
        if (list == null) {
            list = new LinkedList<>();
            map.put(boardId, list);
        }
        return list;
    }

    public LinkedList<String> getAnnotationList(String boardId) {
        return new LinkedList<>(of(boards, boardId));
    }

    public void addAnnotationObj(String boardId, String annotationJson) {
        of(boards, boardId).add(annotationJson);
        of(undone, boardId).clear();
    }

    public void removeAnnotationObj(String boardId, String annotationId) {
        Gson gson = new Gson();
        for (String json : of(boards, boardId)) {
            if (annotationId.equals(gson.fromJson(json, AnnotationStr.class).getAnnotationbase().getAnnotation_id_())) {
                of(boards, boardId).remove(json);
                return;
            }
        }
    }

    public void clearAnnotations(String boardId) {
        of(boards, boardId).clear();
    }

    public void undo(String boardId) {
        if (!of(boards, boardId).isEmpty()) {
            of(undone, boardId).push(of(boards, boardId).removeLast());
        }
    }

    public void redo(String boardId) {
        if (!of(undone, boardId).isEmpty()) {
            String json = of(undone, boardId).pop();
            of(boards, boardId).add(json);
            if (listener != null) {
                listener.onAnnotationAddNotifyStr(boardId, json);
            }
        }
    }
}

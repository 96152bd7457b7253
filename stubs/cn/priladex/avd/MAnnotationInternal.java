/*
 * Keeps each board's annotation JSON strings, in the order addAnnotationObj receives them, and
 * returns a new copy of that list from getAnnotationList, so callers cannot change what is stored;
 * an unknown board gives an empty list. The remove, clear, undo and redo methods have empty
 * bodies, so an added annotation stays listed for the life of the object. The listener is never
 * stored or called, and the nested types only hold the values given to them.
 */
package cn.priladex.avd;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;

/**
 * Stand-in for the engine's whiteboard annotation store (only the members the whiteboard calls).
 * The engine builds none (it has no whiteboard module); this one keeps the annotations added to
 * each board (the JSON of AnnotationStr) in memory and shares them with no one; the rest does nothing.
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

    public MAnnotationInternal(long nativeHandle) {
    }

    public void setListener(Listener listener) {
    }

    public void freeListener() {
    }

    public LinkedList<String> getAnnotationList(String boardId) {
        return new LinkedList<>(boards.getOrDefault(boardId, new LinkedList<>()));
    }

    public void addAnnotationObj(String boardId, String annotationJson) {
        boards.computeIfAbsent(boardId, id -> new LinkedList<>()).add(annotationJson);
    }

    public void removeAnnotationObj(String boardId, String annotationId) {
    }

    public void clearAnnotations(String boardId) {
    }

    public void undo(String boardId) {
    }

    public void redo(String boardId) {
    }
}

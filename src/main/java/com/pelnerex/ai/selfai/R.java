package com.pelnerex.ai.selfai;

public final class R {
    private R() {
    }

    public static final class drawable {
        private drawable() {
        }

        public static int dialog_loading = com.pelnerex.santilib.R.drawable.dialog_loading;
        public static int dialog_loading_img = com.pelnerex.santilib.R.drawable.dialog_loading_img;
        public static int loading_bg = com.pelnerex.santilib.R.drawable.loading_bg;
        public static int radius23_solid497bec = com.pelnerex.santilib.R.drawable.radius23_solid497bec;
        public static int radius23_stroke497bec = com.pelnerex.santilib.R.drawable.radius23_stroke497bec;
        public static int shape_solid = com.pelnerex.santilib.R.drawable.shape_solid;
        public static int shape_solid_14ca61 = com.pelnerex.santilib.R.drawable.shape_solid_14ca61;
        public static int shape_stroke = com.pelnerex.santilib.R.drawable.shape_stroke;
    }

    public static final class id {
        private id() {
        }

        public static int scan_btn_finish = com.pelnerex.santilib.R.id.scan_btn_finish;
        public static int scan_btn_retake = com.pelnerex.santilib.R.id.scan_btn_retake;
        public static int scan_btn_take = com.pelnerex.santilib.R.id.scan_btn_take;
        public static int scan_cl_camera = com.pelnerex.santilib.R.id.scan_cl_camera;
        public static int scan_cl_show = com.pelnerex.santilib.R.id.scan_cl_show;
        public static int scan_fl_tools = com.pelnerex.santilib.R.id.scan_fl_tools;
        public static int scan_iv_back = com.pelnerex.santilib.R.id.scan_iv_back;
        public static int scan_iv_box = com.pelnerex.santilib.R.id.scan_iv_box;
        public static int scan_iv_close = com.pelnerex.santilib.R.id.scan_iv_close;
        public static int scan_iv_show = com.pelnerex.santilib.R.id.scan_iv_show;
        public static int scan_ll_album = com.pelnerex.santilib.R.id.scan_ll_album;
        public static int scan_surface_view = com.pelnerex.santilib.R.id.scan_surface_view;
        public static int scan_tv_photo = com.pelnerex.santilib.R.id.scan_tv_photo;
        public static int scan_tv_suggest = com.pelnerex.santilib.R.id.scan_tv_suggest;
        public static int sdk_progressBar = com.pelnerex.santilib.R.id.sdk_progressBar;
        public static int sdk_tip_view = com.pelnerex.santilib.R.id.sdk_tip_view;
    }

    public static final class layout {
        private layout() {
        }

        public static int activity_idcard_scan = com.pelnerex.santilib.R.layout.activity_idcard_scan;
        public static int custom_round_dialog = com.pelnerex.santilib.R.layout.custom_round_dialog;
    }

    public static final class mipmap {
        private mipmap() {
        }

        public static int ic_album = com.pelnerex.santilib.R.mipmap.ic_album;
        public static int ic_back = com.pelnerex.santilib.R.mipmap.ic_back;
        public static int ic_close = com.pelnerex.santilib.R.mipmap.ic_close;
        public static int ic_scanning_box = com.pelnerex.santilib.R.mipmap.ic_scanning_box;
    }

    public static final class style {
        private style() {
        }

        public static int round_dialog_style = com.pelnerex.santilib.R.style.round_dialog_style;
    }
}

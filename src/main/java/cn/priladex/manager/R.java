package cn.priladex.manager;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class R {
	private R() {
	}

	public static final class attr {
		private attr() {
		}

		public static int enableLoadAnim = com.pelnerex.santilib.R.attr.enableLoadAnim;
		public static int scalingType = com.pelnerex.santilib.R.attr.scalingType;
		public static int showVideoInfo = com.pelnerex.santilib.R.attr.showVideoInfo;
		public static int startLoadAnim = com.pelnerex.santilib.R.attr.startLoadAnim;
	}

	public static final class color {
		private color() {
		}

		public static int videoView_bg = com.pelnerex.santilib.R.color.videoView_bg;
	}

	public static final class drawable {
		private drawable() {
		}

		public static int frame_load_video = com.pelnerex.santilib.R.drawable.frame_load_video;
		public static int icon_01 = com.pelnerex.santilib.R.drawable.icon_01;
		public static int img_close_camera = com.pelnerex.santilib.R.drawable.img_close_camera;
		public static int img_close_microphone = com.pelnerex.santilib.R.drawable.img_close_microphone;
		public static int img_novideo_bg = com.pelnerex.santilib.R.drawable.img_novideo_bg;
		public static int img_open_camera = com.pelnerex.santilib.R.drawable.img_open_camera;
		public static int img_open_microphone = com.pelnerex.santilib.R.drawable.img_open_microphone;
		public static int img_switch_camera = com.pelnerex.santilib.R.drawable.img_switch_camera;
		public static int video_load_01 = com.pelnerex.santilib.R.drawable.video_load_01;
		public static int video_load_02 = com.pelnerex.santilib.R.drawable.video_load_02;
		public static int video_load_03 = com.pelnerex.santilib.R.drawable.video_load_03;
	}

	public static final class id {
		private id() {
		}

		public static int SCALE_ASPECT_BALANCED = com.pelnerex.santilib.R.id.SCALE_ASPECT_BALANCED;
		public static int SCALE_ASPECT_FILL = com.pelnerex.santilib.R.id.SCALE_ASPECT_FILL;
		public static int SCALE_ASPECT_FIT = com.pelnerex.santilib.R.id.SCALE_ASPECT_FIT;
		public static int fs_toolbar_fragment = com.pelnerex.santilib.R.id.fs_toolbar_fragment;
		public static int gl_view = com.pelnerex.santilib.R.id.gl_view;
		public static int iv_anim = com.pelnerex.santilib.R.id.iv_anim;
		public static int iv_bg_img = com.pelnerex.santilib.R.id.iv_bg_img;
		public static int t3_videoview = com.pelnerex.santilib.R.id.t3_videoview;
		public static int tv_video_info = com.pelnerex.santilib.R.id.tv_video_info;
	}

	public static final class layout {
		private layout() {
		}

		public static int t3video_view = com.pelnerex.santilib.R.layout.t3video_view;
	}

	public static final class styleable {
		private styleable() {
		}

		public static int[] T3VideoView = com.pelnerex.santilib.R.styleable.T3VideoView;
		public static int T3VideoView_enableLoadAnim = com.pelnerex.santilib.R.styleable.T3VideoView_enableLoadAnim;
		public static int T3VideoView_startLoadAnim = com.pelnerex.santilib.R.styleable.T3VideoView_startLoadAnim;
		public static int T3VideoView_showVideoInfo = com.pelnerex.santilib.R.styleable.T3VideoView_showVideoInfo;
		public static int T3VideoView_scalingType = com.pelnerex.santilib.R.styleable.T3VideoView_scalingType;
	}
}

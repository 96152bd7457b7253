package com.pelnerex.ai.ocr.standard;

public final class R {
  private R() {}

  public static final class attr {
    public static int ms_ocr_hollowViewId=com.pelnerex.santilib.R.attr.ms_ocr_hollowViewId;
    private attr() {}
  }

  public static final class color {
    public static int ms_ocr_mask_bg=com.pelnerex.santilib.R.color.ms_ocr_mask_bg;
    public static int ms_ocr_mask_bg_un_transparent=com.pelnerex.santilib.R.color.ms_ocr_mask_bg_un_transparent;
    private color() {}
  }

  public static final class drawable {
    public static int ms_ocr_auto_normal=com.pelnerex.santilib.R.drawable.ms_ocr_auto_normal;
    public static int ms_ocr_auto_selected=com.pelnerex.santilib.R.drawable.ms_ocr_auto_selected;
    public static int ms_ocr_auto_selector=com.pelnerex.santilib.R.drawable.ms_ocr_auto_selector;
    public static int ms_ocr_bg_dialog=com.pelnerex.santilib.R.drawable.ms_ocr_bg_dialog;
    public static int ms_ocr_delete=com.pelnerex.santilib.R.drawable.ms_ocr_delete;
    public static int ms_ocr_ic_back=com.pelnerex.santilib.R.drawable.ms_ocr_ic_back;
    public static int ms_ocr_ic_error=com.pelnerex.santilib.R.drawable.ms_ocr_ic_error;
    public static int ms_ocr_light_off=com.pelnerex.santilib.R.drawable.ms_ocr_light_off;
    public static int ms_ocr_light_on=com.pelnerex.santilib.R.drawable.ms_ocr_light_on;
    public static int ms_ocr_light_selector=com.pelnerex.santilib.R.drawable.ms_ocr_light_selector;
    public static int ms_ocr_manual_normal=com.pelnerex.santilib.R.drawable.ms_ocr_manual_normal;
    public static int ms_ocr_manual_selected=com.pelnerex.santilib.R.drawable.ms_ocr_manual_selected;
    public static int ms_ocr_manual_selector=com.pelnerex.santilib.R.drawable.ms_ocr_manual_selector;
    public static int ms_ocr_ok=com.pelnerex.santilib.R.drawable.ms_ocr_ok;
    public static int ms_ocr_record=com.pelnerex.santilib.R.drawable.ms_ocr_record;
    public static int ms_ocr_rotate=com.pelnerex.santilib.R.drawable.ms_ocr_rotate;
    private drawable() {}
  }

  public static final class id {
    public static int cropView=com.pelnerex.santilib.R.id.cropView;
    public static int groupSelectControl=com.pelnerex.santilib.R.id.groupSelectControl;
    public static int groupTakeResult=com.pelnerex.santilib.R.id.groupTakeResult;
    public static int imgBack=com.pelnerex.santilib.R.id.imgBack;
    public static int imgBgTake=com.pelnerex.santilib.R.id.imgBgTake;
    public static int imgDebug=com.pelnerex.santilib.R.id.imgDebug;
    public static int imgFlashLight=com.pelnerex.santilib.R.id.imgFlashLight;
    public static int imgPhotoCancel=com.pelnerex.santilib.R.id.imgPhotoCancel;
    public static int imgPhotoOk=com.pelnerex.santilib.R.id.imgPhotoOk;
    public static int imgSelectCancel=com.pelnerex.santilib.R.id.imgSelectCancel;
    public static int imgSelectOk=com.pelnerex.santilib.R.id.imgSelectOk;
    public static int imgSelectRotate=com.pelnerex.santilib.R.id.imgSelectRotate;
    public static int imgShowTakeView=com.pelnerex.santilib.R.id.imgShowTakeView;
    public static int imgTakePhoto=com.pelnerex.santilib.R.id.imgTakePhoto;
    public static int ms_ocr_save_log_job_id=com.pelnerex.santilib.R.id.ms_ocr_save_log_job_id;
    public static int ocrMaskView=com.pelnerex.santilib.R.id.ocrMaskView;
    public static int ocrWindowView=com.pelnerex.santilib.R.id.ocrWindowView;
    public static int surfaceView=com.pelnerex.santilib.R.id.surfaceView;
    public static int txtDialogConfirm=com.pelnerex.santilib.R.id.txtDialogConfirm;
    public static int txtDialogMessage=com.pelnerex.santilib.R.id.txtDialogMessage;
    public static int txtTip=com.pelnerex.santilib.R.id.txtTip;
    public static int txtTip2=com.pelnerex.santilib.R.id.txtTip2;
    public static int txtTitle=com.pelnerex.santilib.R.id.txtTitle;
    public static int viewBg=com.pelnerex.santilib.R.id.viewBg;
    public static int viewBlack=com.pelnerex.santilib.R.id.viewBlack;
    private id() {}
  }

  public static final class layout {
    public static int ms_ocr_activity_ms_ocr=com.pelnerex.santilib.R.layout.ms_ocr_activity_ms_ocr;
    public static int ms_ocr_activity_ms_ocr_net=com.pelnerex.santilib.R.layout.ms_ocr_activity_ms_ocr_net;
    public static int ms_ocr_dialog_error=com.pelnerex.santilib.R.layout.ms_ocr_dialog_error;
    public static int ms_ocr_include_bottom_select_control=com.pelnerex.santilib.R.layout.ms_ocr_include_bottom_select_control;
    public static int ms_ocr_include_take_result=com.pelnerex.santilib.R.layout.ms_ocr_include_take_result;
    private layout() {}
  }

  public static final class string {
    public static int ms_ocr_bank_card_tip=com.pelnerex.santilib.R.string.ms_ocr_bank_card_tip;
    public static int ms_ocr_bank_card_title=com.pelnerex.santilib.R.string.ms_ocr_bank_card_title;
    public static int ms_ocr_id_card_back_title=com.pelnerex.santilib.R.string.ms_ocr_id_card_back_title;
    public static int ms_ocr_id_card_tip=com.pelnerex.santilib.R.string.ms_ocr_id_card_tip;
    public static int ms_ocr_id_card_title=com.pelnerex.santilib.R.string.ms_ocr_id_card_title;
    private string() {}
  }

  public static final class style {
    public static int ms_ocr_Album=com.pelnerex.santilib.R.style.ms_ocr_Album;
    public static int ms_ocr_AppTheme=com.pelnerex.santilib.R.style.ms_ocr_AppTheme;
    private style() {}
  }

  public static final class styleable {
    public static int[] ms_ocr_OCRMaskView=com.pelnerex.santilib.R.styleable.ms_ocr_OCRMaskView;
    public static int ms_ocr_OCRMaskView_ms_ocr_hollowViewId=com.pelnerex.santilib.R.styleable.ms_ocr_OCRMaskView_ms_ocr_hollowViewId;
    private styleable() {}
  }
}

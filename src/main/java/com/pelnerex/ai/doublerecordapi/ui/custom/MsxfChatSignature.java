/*
 * Shows a full-screen dialog that cannot be cancelled, holding a drawing board for a handwritten
 * signature, and hands the result to a SignatureListener. When the given image path points to an
 * existing file, that image is decoded into mBaseBitmap and the board keeps a transparent
 * background. On confirm, the board is scaled to 150 by 60 and drawn onto that image at the
 * requested position. Without a usable image the board is filled white and its own bitmap is
 * returned. The activity is switched to landscape while the dialog is up and back to portrait
 * after a confirmed signature. One shared instance keeps the dialog and base image between calls,
 * and destorySignatureDialog releases both and drops the instance.
 */
package com.pelnerex.ai.doublerecordapi.ui.custom;

import android.app.Activity;
import android.app.AlertDialog;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.media.ThumbnailUtils;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.pelnerex.ai.doublerecordapi.R;
import com.pelnerex.ai.commonlib.utils.UIAction;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;

/**
 * 描述：弹出手写签名
 */

public class MsxfChatSignature {

    /**
     * The dialog currently shown; set in showSignatureDialog and cleared on confirm or in
     * destorySignatureDialog.
     */
    private AlertDialog mDialog;
    private static MsxfChatSignature sInstance = null;

    /**
     * Base image for the current dialog, or null when no usable path was given; it decides both
     * the board background and what the confirm button returns.
     */
    private Bitmap mBaseBitmap = null;

    private MsxfChatSignature() {
    }

    /**
     * The second null check inside the lock stops two threads that both passed the first check
     * from each building an instance.
     */
    public static MsxfChatSignature getInstance() {
        if (sInstance == null) {
            synchronized (MsxfChatSignature.class) {
                if (sInstance == null) {
                    sInstance = new MsxfChatSignature();
                }
            }
        }
        return sInstance;
    }

    /**
     * 签名完成监听
     */
    public interface SignatureListener {
        /**
         * Receives the base image with the signature drawn on it, or the bare board bitmap when
         * there is no base image.
         */
        void onSignatureDone(Bitmap bitmap);
    }

    /**
     * 弹出手写签名
     *
     * @param activity          上下文
     * @param baseBitmapPath    签名要写在的图片路径
     * @param positionX         签名的横坐标
     * @param positionY         签名的纵坐标
     * @param layoutId          签名布局
     * @param signatureListener 签名完成后的监听
     */
    public AlertDialog showSignatureDialog(final Activity activity, String baseBitmapPath, final int positionX, final int positionY, int layoutId,
                                           final SignatureListener signatureListener) {
        // Reset first so an image from an earlier call does not carry into a dialog whose path is
        // now empty or missing.
        mBaseBitmap = null;
        if (!TextUtils.isEmpty(baseBitmapPath)) {
            File file = new File(baseBitmapPath);
            if (file.exists()) {
                // The copy is made mutable because createSignFile draws on this bitmap through a
                // Canvas, which needs a mutable bitmap.
                Bitmap bitmap = BitmapFactory.decodeFile(baseBitmapPath).copy(Bitmap.Config.RGB_565, true);
                // Asking for the bitmap's own width and height keeps the image at its decoded
                // size.
                mBaseBitmap = ThumbnailUtils.extractThumbnail(bitmap, bitmap.getWidth(), bitmap.getHeight());
            }
        }

        UIAction.setLandscape(activity);
        final View signatureLayout = LayoutInflater.from(activity).inflate(layoutId, null);
        final FrameLayout signatureFl = (FrameLayout) signatureLayout.findViewById(R.id.signature_fr);
        final SignatureBoardView signatureBoardView;

        // With no base image the board is filled white so the returned bitmap has an opaque
        // background; otherwise it keeps its default transparent background.
        if (mBaseBitmap == null) {
            signatureBoardView = new SignatureBoardView(activity, Color.WHITE);
        } else {
            signatureBoardView = new SignatureBoardView(activity);
        }

        signatureBoardView.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        signatureFl.addView(signatureBoardView);

        // The back button clears the whole board, not just the last stroke.
        ImageView signatureBackBtn = (ImageView) signatureLayout.findViewById(R.id.btn_signature_back);
        TextView signatureOkBtn = (TextView) signatureLayout.findViewById(R.id.btn_signature_ok);
        signatureBackBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                signatureBoardView.clear();
            }
        });
        signatureOkBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bitmap signatureResult;
                // getPath is non-null once a stroke has started and null again after clear, so
                // this check blocks confirming an untouched or cleared board.
                if (signatureBoardView.getPath() == null || signatureBoardView.getPath().isEmpty()) {
                    Toast.makeText(activity, "请先签名，谢谢", Toast.LENGTH_SHORT).show();
                } else {
                    // The dialog is dismissed before the listener runs, so the listener sees it
                    // already closed.
                    if (mDialog != null) {
                        mDialog.dismiss();
                        mDialog = null;
                    }
                    if (mBaseBitmap != null) {
                        // The whole board, not only the ink, is scaled to 150 by 60 pixels;
                        // createSignFile places the signature using those sizes.
                        signatureResult = signatureBoardView.resizeImage(150, 60);
                        signatureListener.onSignatureDone(createSignFile(positionX, positionY, mBaseBitmap, signatureResult));
                    } else {
                        signatureListener.onSignatureDone(signatureBoardView.getBitmap());
                    }
                    // This undoes the landscape switch made before showing the dialog, and the
                    // board is then wiped.
                    UIAction.setPortrait(activity);
                    signatureBoardView.clear();
                }
            }
        });

        mDialog = new AlertDialog.Builder(activity, R.style.signature_full_dialog)
                .setView(signatureLayout)
                .create();
        mDialog.setInverseBackgroundForced(true);
        mDialog.setCancelable(false);//设置不可取消
        mDialog.setCanceledOnTouchOutside(false);
        if (mDialog.isShowing()) {
            mDialog.cancel();
        }
        mDialog.show();
        return mDialog;
    }

    /**
     * 添加签名方法 水印默认放在最低部
     */
    private Bitmap createSignFile(Bitmap base, Bitmap signature) {
        // Places the signature in the bottom-right corner, inset 40 pixels; for a 1000x800 base
        // and a 150x60 signature it is drawn at (810, 700).
        ByteArrayOutputStream baos = null;

        try {
            baos = new ByteArrayOutputStream();
            int paddingX = 40;
            int paddingY = 40;

            int baseXdis = base.getWidth() - signature.getWidth() - paddingX;
            int baseYdis = base.getHeight() - signature.getHeight() - paddingY;

            Canvas canvas = new Canvas(base);
            canvas.drawBitmap(signature, baseXdis, baseYdis, null);
            base.compress(Bitmap.CompressFormat.JPEG, 60, baos);

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (baos != null) {
                try {
                    baos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return base;
    }

    /**
     * 添加签名方法
     *
     * @param positionX 根据坐标生成水印，越界时放在右下角
     * @param positionY 根据坐标生成水印，越界时放在右下角
     */
    private Bitmap createSignFile(int positionX, int positionY, Bitmap base, Bitmap signature) {
        ByteArrayOutputStream baos = null;

        try {
            baos = new ByteArrayOutputStream();
            int paddingX = 40;
            int paddingY = 40;


            // A position that would push the signature past the base falls back to the
            // bottom-right corner, inset 40; for a 1000x800 base, a 150x60 signature and x = 900
            // (above 850), x becomes 810, while y = 100 is kept.
            if (positionX < 0 || positionX > base.getWidth() - signature.getWidth()) {
                positionX = base.getWidth() - signature.getWidth() - paddingX;
            }
            if (positionY < 0 || positionY > base.getHeight() - signature.getHeight()) {
                positionY = base.getHeight() - signature.getHeight() - paddingY;
            }
            Canvas canvas = new Canvas(base);
            canvas.drawBitmap(signature, positionX, positionY, null);
            base.compress(Bitmap.CompressFormat.JPEG, 60, baos);

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (baos != null) {
                try {
                    baos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        // The result is the base bitmap itself, drawn on in place.
        return base;
    }


    /**
     * 销毁签名板
     */
    public void destorySignatureDialog() {
        // In the base-image case the listener received this same mBaseBitmap, so after the recycle
        // below that bitmap can no longer be drawn.
        if (mDialog != null) {
            if (mDialog.isShowing()) {
                mDialog.dismiss();
            }
            mDialog = null;
        }
        if (mBaseBitmap != null) {
            mBaseBitmap.recycle();
            mBaseBitmap = null;
        }
        // Dropping the shared instance makes the next getInstance build a fresh one.
        sInstance = null;
    }
}

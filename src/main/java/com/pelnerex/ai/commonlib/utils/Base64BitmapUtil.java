/*
 * Converts between Android Bitmaps and Base64 text: bitmapToBase64 compresses a bitmap to JPEG and
 * encodes the bytes, and base64ToBitmap decodes the text back to bytes and then to a bitmap.
 */
package com.pelnerex.ai.commonlib.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

public class Base64BitmapUtil {
	/**
	 * Bitmap转换为base64
	 */
	public static  String bitmapToBase64(Bitmap photoBitmap) {
		String photoBase64 = null;
		if(photoBitmap!=null){
			ByteArrayOutputStream byteArrayOutputStream = null;
			try{
				byteArrayOutputStream = new ByteArrayOutputStream();
				// JPEG at quality 80 is lossy and has no alpha channel, so decoding the result
				// gives a similar bitmap, not an identical one.
				photoBitmap.compress(Bitmap.CompressFormat.JPEG, 80, byteArrayOutputStream);
				byteArrayOutputStream.flush();
				byteArrayOutputStream.close();
				
				byte[] photoByte=byteArrayOutputStream.toByteArray();
				
				if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO){
					// NO_WRAP puts the output on one line with no newline characters. Below FROYO,
					// or after an IOException, the method returns null, just as it does for a null
					// bitmap.
					photoBase64 = android.util.Base64.encodeToString(photoByte, android.util.Base64.NO_WRAP);
				}
			}catch(IOException ioExp){
				ioExp.printStackTrace();
			}finally{
				if(byteArrayOutputStream!=null){
					try{
						byteArrayOutputStream.flush();
						byteArrayOutputStream.close();					
					}catch(IOException ioExp){
						ioExp.printStackTrace();
					}
				}
			}
		}
		return photoBase64;
	}
	
	public static Bitmap base64ToBitmap(String base64Data) {
		// Uses the same NO_WRAP flag as the encoder. decodeByteArray returns null when the bytes
		// are not an image the platform can read.
		byte[] bytes = android.util.Base64.decode(base64Data, android.util.Base64.NO_WRAP);
		return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
	}
	
}

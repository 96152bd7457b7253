package com.pelnerex.ai.ocr.standard.model

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.Gson

/**
 * The OCR results and InitData travel in intents as their Gson JSON, the same form the app keeps
 * them in.
 */
abstract class GsonParcelable : Parcelable {
    override fun describeContents(): Int = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(Gson().toJson(this))
    }

    class Creator<T>(private val type: Class<T>) : Parcelable.Creator<T> {
        override fun createFromParcel(source: Parcel): T = Gson().fromJson(source.readString(), type)

        @Suppress("UNCHECKED_CAST")
        override fun newArray(size: Int): Array<T?> = java.lang.reflect.Array.newInstance(type, size) as Array<T?>
    }
}

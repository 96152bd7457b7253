/*
 * Wraps SolreVanClient for face comparison. The constructor passes the app's package name to
 * checkPackage. faceCompare then uploads two image files and turns the raw reply into a
 * FaceCompareResponse carrying OK, SDK_INIT_FAIL or NETWORK_ERROR.
 */
package com.pelnerex.ai.finance.solrevan

import android.content.Context
import app.solrevan.upload.SolreVanClient
import com.pelnerex.ai.finance.solrevan.model.FaceCompareResponse
import com.pelnerex.ai.finance.solrevan.model.NetBaseData
import com.pelnerex.ai.sdk.logger.MyLog
import org.json.JSONObject
import java.io.File

internal class SolreVanNetTools(context: Context, initData: NetBaseData) {
    private val mSolreVanApi: SolreVanClient = SolreVanClient(initData)

    companion object {
        const val OK = 1000
        const val SDK_INIT_FAIL = 1001
        const val NETWORK_ERROR = 1098
    }

    init {
        val packageName = context.packageName
        mSolreVanApi.checkPackage(packageName)
    }

    /**
     *  人脸比对
     */
    @JvmOverloads
    fun faceCompare(
        serialNo: String,
        faceFile: File,
        liveFile: File,
        callBack: (FaceCompareResponse) -> Unit,
        path: String? = null
    ) {
        // When no path is given, the built-in endpoint path is used.
        mSolreVanApi.uploadImages(
            path ?: "cv/speechDoubleFacecompare",
            serialNo,
            faceFile,
            liveFile
        ) {
            callBack(
                if (it.code == 200 && it.data is JSONObject) {
                    FaceCompareResponse(
                        OK,
                        it.data?.run {
                            FaceCompareResponse.Data(
                                optBoolean("result_self_TF", false),
                                optDouble("result_self_score", 0.0),
                                optBoolean("rpFaceremake", false),
                                optDouble("rpFaceremakeScore", 0.0)
                            )
                        }
                    )
                } else {
                    // A code of -1 maps to SDK_INIT_FAIL (1001), and everything else maps to
                    // NETWORK_ERROR. For example, code 500, or code 200 with a non-object body,
                    // both give 1098.
                    FaceCompareResponse(if (it.code == -1) SDK_INIT_FAIL else NETWORK_ERROR)
                }
            )
            // The reply is logged only after the callback has returned.
            MyLog.dTag("SolreVanNetTools", it.toString())
        }
    }
}

/*
 * Encrypts OCR images and request parameters, then hands them to upload tasks or posts them as an
 * init request. Each upload makes a fresh 16-character random key, encrypts the image into a temp
 * file beside the original with it, builds a signed, AES-encrypted hex parameter string with the
 * same key, and wraps that key with the public key from initData. Tasks run at once when
 * initialized is true and otherwise wait in pendingTasks. queryPackage posts to the init endpoint
 * with SessionResponseHandler as the response handler, and parseResponse reverses the scheme on
 * replies.
 */
package app.ocr.callbacks

import app.ocr.idcard.CryptoUtil
import app.ocr.util.LogUtil
import app.ocr.util.RandomKeyGenerator
import com.pelnerex.ai.ocr.standard.model.InitData
import org.json.JSONException
import org.json.JSONObject
import java.io.File
import java.net.URLEncoder
import java.security.MessageDigest
import java.util.ArrayList
import java.util.Collections
import java.util.HashMap
import javax.crypto.Cipher
import javax.crypto.spec.IvParameterSpec
import javax.crypto.spec.SecretKeySpec

/**
 * eventType goes into every image upload's parameters, and initData supplies the base URL, the app
 * credentials and the public key used for all key wrapping.
 */
class OcrApiClient(val initData:InitData, val eventType:String ) {

    val logTag = "OCRApi"
    val idCardUrl = initData.baseUrl + "/apiocr/idcard"
    val bankCardUrl = initData.baseUrl + "/apiocr/bankcard"
    val initUrl = initData.baseUrl + "/aiconsole/userApp/init"
    var accessToken: String? = null
    /**
     * Starts false and decides whether the upload methods invoke their task directly or add it to
     * pendingTasks.
     */
    var initialized = false

    // Uploads queued until initialization has finished
    val pendingTasks = mutableListOf<() -> Unit>()

    /**
     * One key encrypts both the image copy and the parameter string, so the task only needs the
     * public-key-wrapped key to let the receiver read both.
     */
    fun uploadImage(imageFile: File, callBack: (DataResponse2) -> Unit  ) {
        val key= RandomKeyGenerator.generateKey(16)
        val outImageFile = File.createTempFile("encrypt_tmp", ".jpg", imageFile.parentFile)
        CryptoUtil.encryptFile(imageFile, outImageFile.absolutePath, key)
        val params = mapOf("eventType" to eventType)
        val sign= buildEncryptedParams( params, initData, key)
        val encryption=CryptoUtil.encryptWithPublicKey(key,initData.publicKey)
        val task =OcrPrimaryUploadTask(this, outImageFile, callBack, sign, encryption)
        if(initialized){task.invoke()} else pendingTasks.add(task)
    }

    fun uploadImageWithCategory(imageFile: File, isFront: Boolean, callBack: (DataResponse2) -> Unit) {
        val key= RandomKeyGenerator.generateKey(16)
        val outImageFile = File.createTempFile("encrypt_tmp", ".jpg", imageFile.parentFile)
        CryptoUtil.encryptFile(imageFile, outImageFile.absolutePath, key)
        // fileCategory is "F" when isFront is true and "R" otherwise.
        val params = mapOf("fileCategory" to (if(isFront) "F" else "R") , "eventType" to eventType )
        val sign= buildEncryptedParams(params, initData, key)
        val encryption=CryptoUtil.encryptWithPublicKey(key,initData.publicKey)
        val task =OcrSecondaryUploadTask(this, outImageFile, callBack, sign, encryption)
        if(initialized){task.invoke()} else pendingTasks.add(task)
    }

    /**
     * Adds appKey, appSecret, from=2 and a millisecond timestamp to the caller's map, signs it,
     * then AES-encrypts the JSON of all entries and returns it as upper-case hex.
     */
    private fun buildEncryptedParams(p: Map<String, String>, data: InitData, key: String): String {
        val params = HashMap<String, String>()
        params.putAll(p);
        params["appKey"] = data.appKey;
        params["appSecret"] = data.appSecret;
        params["from"] = "2";
        params["timestamp"] = System.currentTimeMillis().toString()
        var signStr = data.appSecret
        val accs = ArrayList(params.keys)
        // Sorting makes the signed string independent of HashMap order, for example
        // appKey=..&appSecret=..&eventType=x&from=2&timestamp=..&sign=<appSecret>.
        Collections.sort(accs)
        var temp = StringBuffer("")
        for (i in accs.indices) {
            val v = URLEncoder.encode(params[accs[i]].toString(), "UTF-8")
            temp.append(accs[i]).append("=").append(v).append("&");
        }
        temp.append("sign=").append(signStr)
        signStr = temp.toString()
        try {
            val digest = MessageDigest.getInstance("MD5")
            digest.update(signStr.toByteArray())
            val digestByte = digest.digest()
            val hex = StringBuilder("")
            for (aDigestByte in digestByte) {
                val `val` = aDigestByte.toInt()
                // Maps signed bytes -128..-1 to 128..255 so toHexString gives two digits, e.g. -1
                // becomes 255 and then "ff", while 10 gets a leading zero and becomes "0a".
                val t = if (`val` < 0) `val` + 256 else `val`
                if (t < 16)
                    hex.append("0")
                hex.append(Integer.toHexString(t))
            }
            signStr = hex.toString()
        } catch (e1: Exception) {
            e1.printStackTrace()
        }
        signStr = signStr.uppercase()
        params["sign"] = signStr;
        // The encrypted JSON includes appSecret and sign, and only the log line drops appSecret.
        val temjsondata = JSONObject(params).toString()
        LogUtil.d(logTag, "原始json串：${JSONObject(params - "appSecret")}")

        // AES加密得到16进制字符串
        var src:ByteArray?=null
        try {
            val clearBytes = temjsondata.toByteArray(charset("UTF-8"))
            // The key string's bytes are used directly as the AES key, so their length must be a
            // valid AES key size.
            val raw = key.toByteArray()
            val skeySpec = SecretKeySpec(raw, "AES")
            val iv = "dMitHORyqbeYVE0o".toByteArray()
            val ivspec = IvParameterSpec(iv)
            val cipher = Cipher.getInstance("AES/CBC/PKCS5Padding")
            cipher.init(Cipher.ENCRYPT_MODE, skeySpec, ivspec)
            src = cipher.doFinal(clearBytes)
        } catch (e: Exception) {
            e.printStackTrace()
        }
        var hexString = ""
        if (src != null) {
            val stringBuffer = StringBuffer(src!!.size * 2)
            src?.forEach {
                // Writes the high nibble, then the low nibble. For byte -93 (0xA3), shr 4 gives
                // -6, and masking with 0x0f gives 10, so "A"; the low nibble gives 3, so "A3".
                stringBuffer.append("0123456789ABCDEF"[it.toInt() shr 4 and 0x0f])
                stringBuffer.append("0123456789ABCDEF"[it.toInt() and 0x0f])
            }
            hexString = stringBuffer.toString()
        }
        LogUtil.d(logTag, "加密后的串：$hexString")
        return hexString
    }

    /**
     * Returns null for null input, a blank decrypted result or any exception. Otherwise it returns
     * the decrypted JSON.
     */
    internal fun parseResponse(jsonObject: JSONObject?): JSONObject? {
        if (jsonObject == null)
            return null
        try {
            var key = jsonObject.optString("resultKey")
            var result = jsonObject.optString("result")
            // resultKey is unwrapped with the public key to get the symmetric key that decrypts
            // result.
            key = CryptoUtil.decryptWithPublicKey(key, initData.publicKey)

            val rs = CryptoUtil.decryptData(key, result)
            // A null rs throws here, and the generic catch turns that into a null return.
            LogUtil.d(logTag, "result=${rs!!}")
            if (rs.isBlank())
                return null
            val rjson = JSONObject(rs)
            return rjson
        } catch (e: JSONException) {
            e.printStackTrace()
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return null
    }

    fun queryPackage(packageName: String) {
        val key= RandomKeyGenerator.generateKey(16)
        val params = mapOf("package" to packageName)
        val sign= buildEncryptedParams( params, initData, key)
        // The body is "para=" plus hex, all ASCII, so its character count used for Content-Length
        // equals its byte length.
        val para = "para=$sign"
        val encryption=CryptoUtil.encryptWithPublicKey(key,initData.publicKey)
        val header = mapOf(
            "parameterKey" to encryption,
            "uniqueID" to initData.appKey,
            "Cache-Control" to "max-age=0",
            "Content-Length" to para.length.toString(),
            "Origin" to initData.baseUrl
        )
        LogUtil.d(logTag, "请求头：${header.toList().joinToString{ pair: Pair<String, Any> -> pair.first + "=" + pair.second }}")
        HttpClient.postBody(initUrl, para, header, SessionResponseHandler(this))
    }

}

/*
 * Talks to the cloud service. checkPackage posts an encrypted init request whose reply supplies
 * the token. uploadImages encrypts two files and a signed parameter set under a fresh key, which
 * RsaEncryptUtil encrypts with initData.publicKey. Uploads requested before init wait in
 * pendingCalls, and decodeResponse unwraps replies the same way in reverse.
 */
package app.solrevan.upload

import app.digest.DebugLog
import app.digest.Md5
import app.ocr.idcard.CryptoUtil
import app.ocr.util.RandomKeyGenerator
import com.pelnerex.ai.finance.solrevan.model.DataResponse
import com.pelnerex.ai.finance.solrevan.model.NetBaseData
import com.pelnerex.ai.finance.solrevan.net.HttpUtils
import com.pelnerex.libfacexlive.RsaEncryptUtil
import org.json.JSONException
import org.json.JSONObject
import java.io.File
import java.net.URLEncoder
import java.util.Collections
import java.util.HashMap
import javax.crypto.Cipher
import javax.crypto.spec.IvParameterSpec
import javax.crypto.spec.SecretKeySpec

/**
 * @ Description 上传请求的云侧接口
 */
class SolreVanClient(val initData: NetBaseData) {

    val logTag = "SolreVanApi"
    /**
     * Always ends in a slash so relative paths append directly: "x" becomes "x/", while "x/" is
     * kept as is.
     */
    val baseUrl = if (initData.baseUrl.endsWith("/")) initData.baseUrl else "${initData.baseUrl}/"  //开头地址
    val initUrl = baseUrl + "aiconsole/userApp/init"

    //token
    var token: String? = null

    //初始化完成前等待执行的任务
    val pendingCalls = mutableListOf<() -> Unit>()
    //是否初始化完成
    var initialized = false

    /**
     * 参数加密
     */
    fun encryptParams(parameters: Map<String, String>, initData: NetBaseData, aesKey: String): String {
        // Builds the signed, encrypted para value from the caller's map plus appKey, appSecret,
        // from and timestamp. A caller's from is always overwritten with "2" because it is put
        // after putAll.
        val allParameters = HashMap<String, String>().apply {
            putAll(parameters)
            put("appKey", initData.appKey)
            put("appSecret", initData.appSecret)
            put("from", "2")
            put("timestamp", System.currentTimeMillis().toString())
        }
        //这个变量存储sign
        val secret = initData.appSecret
        // The sign input joins keys in natural String order as key=URL-encoded value&, appends
        // sign=appSecret, and takes the uppercased Md5. For checkPackage that gives
        // appKey=..&appSecret=..&from=2&package=..&timestamp=..&sign=appSecret, with appKey first
        // because 'K' sorts before 'S'. The result is then added to the map as sign, so it goes
        // into the encrypted JSON.
        val keys = allParameters.keys.toMutableList()
        Collections.sort(keys)
        var encryption = ""
        val temp=StringBuffer("")
        //按key升序排序
        for (i in keys.indices) {
            val value = allParameters[keys[i]]
            val val4Sign: String = URLEncoder.encode(value.toString(), "UTF-8")
            temp.append(keys[i]).append("=").append(val4Sign).append("&")
        }
        //最后拼接private_key参数
        temp.append("sign=").append(secret)
        val signMd5 = Md5.md5(temp.toString()).uppercase()
        allParameters["sign"] = signMd5
        val json = JSONObject(allParameters).toString()
        // The logged copy omits appSecret.
        DebugLog.log(logTag, "原始json串：" + JSONObject(allParameters - "appSecret"))
        //加密
        var encrypted = ByteArray(0)

        try {
            val cleartext = json.toByteArray(Charsets.UTF_8)
            // AES accepts only 16, 24 or 32 key bytes. Any other length throws in init, which is
            // caught and leaves encrypted empty, so the method returns an empty string.
            val rawKey = aesKey.toByteArray()
            val skeySpec = SecretKeySpec(rawKey, "AES")
            val ivBytes = "dMitHORyqbeYVE0o".toByteArray()
            val iv = IvParameterSpec(ivBytes)
            val cipher = Cipher.getInstance("AES/CBC/PKCS5Padding")
            cipher.init(Cipher.ENCRYPT_MODE, skeySpec, iv)
            encrypted = cipher.doFinal(cleartext)
        } catch (e: Exception) {
            e.printStackTrace()
        }
        // Encodes each byte as two uppercase hex digits. The masks make negative bytes work: -1
        // gives 15 for both digits, "FF".
        val sb = StringBuffer(encrypted.size * 2)
        for (str in encrypted) {
            sb.append("0123456789ABCDEF"[str.toInt() shr 4 and 0x0f]).append("0123456789ABCDEF"[str.toInt() and 0x0f])
        }
        encryption = sb.toString();
        DebugLog.log(logTag, "加密后的串：$encryption")
        return encryption
    }

    /**
     * Both files are encrypted into temp copies beside the originals with one fresh key, and that
     * key is encrypted with initData.publicKey. The task runs now if init is done and otherwise
     * waits in pendingCalls.
     */
    fun uploadImages(
        path: String,
        serialNo: String,
        faceFile: File,
        liveFile: File,
        callBack: (DataResponse)->Unit
    ) {
        val aesKey = RandomKeyGenerator.generateKey(16)
        val autoActionEncryptedFile = File.createTempFile("encrypt_tmp1", ".jpg", faceFile.parentFile).apply {
            CryptoUtil.encryptFile(faceFile, this.absolutePath, aesKey)
        }
        val silentEncryptedFile = File.createTempFile("encrypt_tmp2", ".jpg", liveFile.parentFile).apply {
            CryptoUtil.encryptFile(liveFile, this.absolutePath, aesKey)
        }
        val para = encryptParams(mapOf(
            "serialNo" to serialNo,
            "from" to "2"
        ), initData, aesKey)

        val paraKey = RsaEncryptUtil.encryptByPublicKey(aesKey, initData.publicKey)

        // Argument order matters: the live copy becomes liveTmpFile and the face copy faceTmpFile,
        // matching the liveFile and pic_file fields.
        val callback = FileUploadTask(this, silentEncryptedFile, autoActionEncryptedFile, callBack, path, para, paraKey)
        if (initialized) {
            callback()
        } else {
            pendingCalls.add(callback)
        }
    }

    /**
     * Decrypts resultKey with initData.publicKey and uses it to decrypt result. Returns null for
     * non-JSONObject data, blank plaintext, or any failure while decrypting or parsing.
     */
    fun decodeResponse(data: Any?): JSONObject? {

        if (data !is JSONObject) {
            return null
        }

        try {
            val encryptedKey = data.optString("resultKey")
            val encryptedResult = data.optString("result")
            val resultKey = RsaEncryptUtil.decryptByPublicKey(encryptedKey, initData.publicKey)
            val decrypted = CryptoUtil.decryptData(resultKey, encryptedResult)
            DebugLog.log(logTag, "result=${decrypted!!}")
            if (decrypted.isBlank()) {
                return null
            }
            return JSONObject(decrypted)
        } catch (e: JSONException) {
            e.printStackTrace()
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return null
    }


    /**
     * 初始化
     */
    fun checkPackage(packageName: String) {
        // The para value goes as a form body. Being hex, it needs no URL encoding, and being
        // ASCII, its character count equals the Content-Length in bytes.
        val aesKey = RandomKeyGenerator.generateKey(16)
        val para = encryptParams(mapOf("package" to packageName), initData, aesKey)
        val parameters = "para=$para"
        val key = RsaEncryptUtil.encryptByPublicKey(aesKey, initData.publicKey)
        val header = mapOf(
            "parameterKey" to key,
            "uniqueID" to initData.appKey,
            "Cache-Control" to "max-age=0",
            "Content-Length" to parameters.length.toString(),
            "Origin" to baseUrl
        )
        DebugLog.log(logTag, "请求头：${header.toList().joinToString(transform = PairFormatter)}")
        HttpUtils.doPostForm(initUrl, parameters,
            header, InitResponseHandler(this))
    }
}

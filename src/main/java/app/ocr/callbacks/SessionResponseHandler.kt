/*
 * Saves the token from a code-200 reply that contains one. It then marks the client initialized
 * and runs every pending task even on failure, so each task's own token check decides whether it
 * reports 1001.
 */
package app.ocr.callbacks

internal class SessionResponseHandler(
    private val session: OcrApiClient
) : (DataResponse2) -> Unit {
    override fun invoke(response: DataResponse2) {
        if (response.code == 200) {
            val data = response.data
            if (data != null && data.has("token")) {
                session.accessToken = data.optString("token")
            }
        }
        session.initialized = true
        session.pendingTasks.forEach { it.invoke() }
    }
}

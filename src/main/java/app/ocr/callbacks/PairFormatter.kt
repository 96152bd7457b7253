/*
 * Formats a pair as first:second with no spaces, e.g. (a, b) gives "a:b".
 */
package app.ocr.callbacks

internal object PairFormatter : (Pair<String, String>) -> String {
    override fun invoke(pair: Pair<String, String>): String = "${pair.first}:${pair.second}"
}

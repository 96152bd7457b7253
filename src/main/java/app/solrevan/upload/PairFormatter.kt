/*
 * Formats a header pair as key:value for the checkPackage log line.
 */
package app.solrevan.upload

object PairFormatter :(Pair<String, String>) -> CharSequence{
    override fun invoke(pair: Pair<String, String>): CharSequence {
        return pair.first+":"+pair.second
    }
}

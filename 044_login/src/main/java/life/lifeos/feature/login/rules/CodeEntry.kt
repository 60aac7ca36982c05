/*
 * Keeps only ASCII digits from raw input, truncated to six characters.
 */
package life.lifeos.feature.login.rules

object CodeEntry {
    const val LENGTH = 6

    fun digits(raw: String): String = raw.filter { it in '0'..'9' }.take(LENGTH)
}

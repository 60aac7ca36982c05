/*
 * Matches recognizer output against a wake phrase. Both sides are lowercased, 'ё' is folded to
 * 'е', and every run of non-letter, non-digit characters becomes one space. Known phrases are
 * mapped to spelled-out words, and grammar offers that form plus "[unk]".
 */
package life.lifeos.core.voicemode.wake

object WakePhrase {
    private const val UNKNOWN = "[unk]"
    private val separators = "[^\\p{L}\\p{N}]+".toRegex()

    fun normalized(text: String): String = text.lowercase()
        .replace('ё', 'е')
        .replace(separators, " ")
        .trim()

    fun grammar(phrase: String): List<String> = listOf(pronunciation(phrase), UNKNOWN)

    fun heard(recognized: String, phrase: String): Boolean {
        val wanted = pronunciation(phrase)
        // The phrase must end the text on a word boundary: "ok hi life os" matches, "xhi life os"
        // does not, and an empty phrase never matches.
        return wanted.isNotEmpty() && " ${normalized(recognized)}".endsWith(" $wanted")
    }

    private fun pronunciation(phrase: String): String = when (normalized(phrase)) {
        "hi lifeos" -> "hi life os"
        "привет lifeos" -> "привет лайф ос"
        else -> normalized(phrase)
    }
}

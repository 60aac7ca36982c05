package life.lifeos.core.network

import kotlinx.serialization.MissingFieldException

/**
 * Reduces a response-decoding failure to its shape — never to the payload — so it can be
 * reported without carrying any of the data being decoded.
 */
object DecodingDetail {
    /**
     * Returns the exception's simple name, the missing fields (if any) and the JSON path of the
     * failure (if any), joined by spaces. Everything from `JSON input:` on is cut from the
     * message before the path is searched, so echoed input never reaches the result.
     */
    fun of(error: Throwable): String {
        val kind = error::class.simpleName ?: "Exception"
        val missing = (error as? MissingFieldException)
            ?.missingFields?.joinToString(",")
        val path = Regex("""at path: (\$\S*)""")
            .find(error.message.orEmpty().substringBefore(INPUT_MARKER), 0)
            ?.groupValues?.get(1)
        return listOfNotNull(kind, missing?.let { "missing=$it" }, path?.let { "path=$it" })
            .joinToString(" ")
    }

    private const val INPUT_MARKER = "JSON input:"
}

package life.lifeos.core.network

/**
 * A dotted version of one to four numeric parts plus an optional build number.
 *
 * Two different fields: [version] carries the user-visible part, [build] the
 * counter that breaks ties between releases that share one.
 */
data class AppVersion(
    val version: String,
    val build: Int?,
) {
    /**
     * `1.0.3 (7)`, or just `1.0.3` when no build number is known.
     */
    val label: String get() = build?.let { "$version ($it)" } ?: version

    /**
     * Empty for a version that parse would reject; compareParts reads an empty list as all zeros.
     */
    internal val parts: List<Int> get() = numbers(version) ?: emptyList()

    companion object {
        private val format = Regex("""\d+(\.\d+){0,3}""")

        /**
         * Null for a malformed version or a negative build number.
         */
        fun parse(
            version: String,
            build: Int?,
        ): AppVersion? =
            if (numbers(version) == null || (build != null && build < 0)) null else AppVersion(version, build)

        internal fun numbers(version: String): List<Int>? {
            if (!format.matches(version)) return null
            // The pattern admits digit runs beyond Int range, so "99999999999" still yields null
            // here.
            return version.split('.').map { it.toIntOrNull() ?: return null }
        }
    }
}

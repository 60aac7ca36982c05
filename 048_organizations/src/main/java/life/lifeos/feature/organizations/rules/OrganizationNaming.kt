package life.lifeos.feature.organizations.rules

/**
 * Length is counted in Char units, after trimming surrounding whitespace.
 */
object OrganizationNaming {
    const val MAXIMUM_LENGTH: Int = 100

    /** Trimmar namnet; tomt namn ger null, annars kapas det till [MAXIMUM_LENGTH] tecken. */
    fun normalized(raw: String): String? =
        raw.trim().takeIf { it.isNotEmpty() }?.take(MAXIMUM_LENGTH)
}

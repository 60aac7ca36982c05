package life.lifeos.feature.settings.storage

import java.util.Locale

import life.lifeos.core.format.FileSizeFormat
import life.lifeos.core.strings.CatalogLocale
import life.lifeos.core.strings.Localizer
import life.lifeos.core.strings.StringKeys

/** Human-readable file sizes in the active locale's decimal style. */
internal object StorageSize {
    /**
     * A measured usage figure: the shared file-size caption under a gigabyte, then
     * gigabytes to one decimal, trailing zero dropped.
     */
    fun caption(bytes: Long, localizer: Localizer): String = when {
        // Zero or negative sizes show as 0 in the kilobyte caption.
        bytes <= 0L -> localizer.text(
            StringKeys.conversationArtifactsSizeKb,
            mapOf("value" to "0"),
        )
        // Under a gigabyte, the shared file-size caption.
        bytes < 1024L * 1024 * 1024 -> FileSizeFormat.caption(bytes, localizer)

        else -> gigabytes(bytes.toDouble() / (1024L * 1024 * 1024), localizer)
    }

    /**
     * A size-cap entry in gigabytes, or unlimited for the [Long.MAX_VALUE] sentinel.
     */
    fun limit(bytes: Long, localizer: Localizer): String = if (bytes == Long.MAX_VALUE) {
        localizer.text(StringKeys.nativeSettingsStorageCacheLimitUnlimited)
    } else {
        gigabytes(bytes.toDouble() / (1024L * 1024 * 1024), localizer)
    }

    /** A GiB value to one decimal, trailing zero dropped, in the locale's numeral style. */
    private fun gigabytes(value: Double, localizer: Localizer): String {
        // Rounds to one decimal: 1.26 GiB becomes 12.6, rounds to 13, giving 1.3.
        val rounded = Math.round(value * 10) / 10.0
        // Whole values drop the decimal: 2.0 prints as "2".
        val count = if (rounded % 1.0 == 0.0) {
            rounded.toLong().toString()
        } else {
            // Locale.ROOT keeps the point as '.', which the replace below relies on before
            // swapping in the locale's separator.
            String.format(Locale.ROOT, "%.1f", rounded)
        }
        val separator = if (localizer.locale == CatalogLocale.Ru) "," else "."
        return localizer.text(
            StringKeys.nativeSettingsStorageCacheLimitGigabytes,
            mapOf("count" to count.replace(".", separator)),
        )
    }
}

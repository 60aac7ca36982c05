package life.lifeos.feature.currencyartifact

import java.time.DateTimeException
import java.time.LocalDate
import kotlin.math.abs
import kotlin.math.floor
import kotlin.math.log10

import life.lifeos.core.contracts.CurrencyQuote
import life.lifeos.core.contracts.CurrencyRateSource
import life.lifeos.core.contracts.CurrencySnapshot
import life.lifeos.core.strings.StringKey
import life.lifeos.core.strings.StringKeys

/**
 * The currency shelf's way with words: pure over the snapshot, so the same
 * snapshot always yields the same title, caption and per-pair lines.
 */
internal object CurrencyText {
    /** The highest snapshot schema this reader understands; a newer version
     *  reads as no reference at all, never as a half-read rate. */
    private const val SCHEMA_VERSION = 1L

    /** Significant digits shown for a rate below [WHOLE] ("0.0931",
     *  "0.0000004512"). */
    private const val SIGNIFICANT_DIGITS = 4

    /** At and above this a rate is written with [LARGE_DIGITS] fraction
     *  digits ("152.43"). */
    private const val LARGE = 100.0

    /** At and above this (and below [LARGE]) a rate is written with
     *  [WHOLE_DIGITS] fraction digits ("1.0870"). */
    private const val WHOLE = 1.0

    private const val LARGE_DIGITS = 2

    private const val WHOLE_DIGITS = 4

    /**
     * The face for one snapshot, or null for a schema not read, an empty
     * snapshot, or a quote whose source or date cannot be read.
     */
    fun face(snapshot: CurrencySnapshot, writing: CurrencyWriting): CurrencyFace? {
        // Versions at or below the known schema are read; only newer ones are refused. The empty
        // check also guarantees that pairs.first() and maxOf below always have an element.
        if (snapshot.schemaVersion > SCHEMA_VERSION || snapshot.quotes.isEmpty()) return null

        // Rates without a readable provenance or dating cannot be written.
        class Known(val quote: CurrencyQuote, val sourceKey: StringKey, val day: LocalDate)

        val known: List<Known> =
            snapshot.quotes.map { quote ->
                val sourceKey = sourceKey(quote.source) ?: return null
                /**
                 * Same early exit as the source check: a single bad date turns the whole snapshot
                 * into null.
                 */
                val day = rateDay(quote.rateDate) ?: return null
                Known(quote, sourceKey, day)
            }

        fun pair(known: Known): CurrencyPairFace {
            val quote = known.quote
            val rate =
                writing.localizer.text(
                    StringKeys.nativeArtifactsCurrencyRate,
                    mapOf(
                        "base" to quote.base,
                        "rate" to pairNumber(writing, quote.rate),
                        "target" to quote.target,
                    ),
                )
            val amount =
                if (quote.amount == 1.0) {
                    null
                } else {
                    writing.localizer.text(
                        StringKeys.nativeArtifactsCurrencyAmount,
                        mapOf(
                            "amount" to pairNumber(writing, quote.amount),
                            "base" to quote.base,
                            "value" to pairNumber(writing, quote.value),
                            "target" to quote.target,
                        ),
                    )
                }
            // The source line names the provider together with the rate's own date.
            val source =
                writing.localizer.text(
                    StringKeys.nativeArtifactsCurrencySource,
                    mapOf(
                        "source" to writing.localizer.text(known.sourceKey),
                        "date" to writing.day(known.day),
                    ),
                )
            return CurrencyPairFace(rate = rate, amount = amount, source = source)
        }

        val pairs = known.map(::pair)
        // When every quote shares one source and one day, that source line is
        // the caption; otherwise a general caption carries the latest day.
        val sharedSource = known.distinctBy { it.sourceKey to it.day }.size == 1
        val localizer = writing.localizer
        val caption =
            if (sharedSource) {
                // Every pair's source line is identical here, so the first one stands for all of
                // them.
                pairs.first().source
            } else {
                localizer.text(
                    StringKeys.nativeArtifactsCaptionCurrency,
                    mapOf("date" to writing.day(known.maxOf { it.day })),
                )
            }
        val region =
            localizer.text(
                StringKeys.nativeArtifactsCurrencyRegion,
                mapOf("pairs" to pairs.joinToString(", ") { it.rate }),
            )
        val title =
            localizer.text(
                if (pairs.size == 1) {
                    StringKeys.nativeArtifactsCurrencyTitle
                } else {
                    StringKeys.nativeArtifactsCurrencyTitleMany
                },
            )
        return CurrencyFace(title, caption, region, pairs, sharedSource)
    }

    /** A rate in its eye-register — see [fractionDigits] for the register. */
    private fun pairNumber(writing: CurrencyWriting, value: Double): String =
        writing.numbers.trimmed(value, fractionDigits(value))

    /**
     * The fraction's width for [value]: "152.43" (2 digits) at and above
     * [LARGE], "1.0870" (4 digits) at and above [WHOLE], and below that
     * enough digits for [SIGNIFICANT_DIGITS] significant figures, e.g.
     * "0.0931" (5 digits) or "0.0000004512" (10 digits). Zero gets none.
     */
    fun fractionDigits(value: Double): Int {
        val magnitude = abs(value)
        return when {
            // Zero must stop here: log10(0.0) is negative infinity, and its toInt() would wrap the
            // digit count to a huge value.
            magnitude == 0.0 -> 0
            magnitude >= LARGE -> LARGE_DIGITS
            magnitude >= WHOLE -> WHOLE_DIGITS
            else ->
                // 0.0931: floor(log10) = -2, so 4 - (-2) - 1 = 5 fraction
                // digits — four significant figures after the zeros.
                SIGNIFICANT_DIGITS - floor(log10(magnitude)).toInt() - 1
        }
    }

    /**
     * The quoted day: an ISO `YYYY-MM-DD` from the source, or null when the
     * source hands over anything else.
     */
    fun rateDay(isoDate: String): LocalDate? {
        // Parts that are not integers are dropped, so any extra, missing or non-numeric part
        // leaves fewer or more than three numbers, and the date reads as null.
        val parts = isoDate.split('-').mapNotNull { it.toIntOrNull() }
        if (parts.size != 3) return null
        return try {
            // LocalDate.of throws DateTimeException for an impossible month or day, and that
            // exception becomes null.
            LocalDate.of(parts[0], parts[1], parts[2])
        } catch (_: DateTimeException) {
            null
        }
    }

    /** One source's display name key, used both for the per-quote source
     *  line and the shared caption; null for an unknown source. */
    fun sourceKey(source: CurrencyRateSource): StringKey? =
        when (source) {
            CurrencyRateSource.ApiFrankfurterApp ->
                StringKeys.nativeArtifactsCurrencySourceEcb
            CurrencyRateSource.ApiCoingeckoCom ->
                StringKeys.nativeArtifactsCurrencySourceCoingecko
            CurrencyRateSource.OpenErApiCom ->
                StringKeys.nativeArtifactsCurrencySourceExchangerateApi
            is CurrencyRateSource.Unknown -> null
        }
}

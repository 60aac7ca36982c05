package life.lifeos.feature.currencyartifact

import java.time.LocalDate

import life.lifeos.core.format.NumberText
import life.lifeos.core.strings.Localizer

/**
 * What the currency text needs from its host: the words, the number
 * formatting and the way a day is written.
 */
class CurrencyWriting(
    val localizer: Localizer,
    val numbers: NumberText,
    val day: (LocalDate) -> String,
)

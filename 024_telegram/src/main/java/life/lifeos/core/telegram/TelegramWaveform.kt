package life.lifeos.core.telegram

import kotlin.math.roundToInt

/**
 * Волна голосовой заметки: 100 уровней амплитуды 0…31. В строковом виде
 * каждый уровень — один символ алфавита `0-9a-v` (запись по основанию 32).
 */
class TelegramWaveform private constructor(
    /** Уровни амплитуды 0…`MAX_LEVEL`, `LEVEL_COUNT` штук. */
    val levels: List<Int>,
) {
    /** 100 символов base-32 `0-9a-v`, по пятибитному уровню на символ. */
    val encoded: String
        get() = levels.joinToString("") { ALPHABET[it].toString() }

    override fun equals(other: Any?): Boolean = other is TelegramWaveform && other.levels == levels

    override fun hashCode(): Int = levels.hashCode()

    override fun toString(): String = "TelegramWaveform($encoded)"

    companion object {
        const val LEVEL_COUNT: Int = 100
        const val MAX_LEVEL: Int = 31

        /** MIME Ogg/Opus — только к нему сервер принимает волну. */
        const val OGG_OPUS: String = "audio/ogg"

        private const val ALPHABET: String = "0123456789abcdefghijklmnopqrstuv"

        /** Валидирует готовый набор; бросает с точной причиной. */
        fun of(levels: List<Int>): TelegramWaveform {
            require(levels.size == LEVEL_COUNT) { "волна — ровно $LEVEL_COUNT уровней" }
            require(levels.all { it in 0..MAX_LEVEL }) { "уровень волны — от 0 до $MAX_LEVEL" }
            return TelegramWaveform(levels)
        }

        /** Восстанавливает волну из `encoded`; `null` — другой формат или длина. */
        fun decode(encoded: String): TelegramWaveform? {
            if (encoded.length != LEVEL_COUNT) return null
            // Lookup is case-sensitive: uppercase letters or anything past 'v' give -1.
            val levels = encoded.map { ALPHABET.indexOf(it) }
            if (levels.any { it < 0 }) return null
            // Each index lies in 0…31 and the length is 100, so this bypasses of() without
            // breaking its rules.
            return TelegramWaveform(levels)
        }

        /**
         * Сводит произвольное число полос (0…1) к `LEVEL_COUNT` уровням: на
         * каждый уровень берётся одна полоса, обрезается до 0…1 и
         * масштабируется до `MAX_LEVEL`.
         */
        fun fromBars(bars: List<Double>): TelegramWaveform {
            require(bars.isNotEmpty()) { "волна без полос" }
            // Integer division spreads the bars evenly. With 40 bars each bar fills 2 or 3 levels;
            // with 250 bars the picks are 0, 2, 5, 7 and so on. The last index, 99 × size / 100,
            // stays below size.
            val picked = (0 until LEVEL_COUNT).map { index ->
                val bar = bars[index * bars.size / LEVEL_COUNT]
                (bar.coerceIn(0.0, 1.0) * MAX_LEVEL).roundToInt()
            }
            return TelegramWaveform(picked)
        }
    }
}

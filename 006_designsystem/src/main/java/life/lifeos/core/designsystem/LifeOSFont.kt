package life.lifeos.core.designsystem

import androidx.compose.ui.text.font.FontFamily

/**
 * Фирменные шрифты LifeOS как variable-шрифты. Один [FontFamily] на [TypeFamily],
 * по начертанию на каждый вес стилей семейства.
 */
object LifeOSFont {
    /**
     * These initializers run on first access to the object, so an opsz clash fails there.
     */
    val family: FontFamily = variable(KitFont.Inter, TypeFamily.Base)
    val display: FontFamily = variable(KitFont.Inter, TypeFamily.Display)
    val code: FontFamily = variable(KitFont.GeistMono, TypeFamily.Code)

    /** Шрифт для семейства ролей. */
    fun of(family: TypeFamily): FontFamily = when (family) {
        // The parameter shadows the property, so this is required here.
        TypeFamily.Base -> this.family
        TypeFamily.Display -> display
        TypeFamily.Code -> code
    }

    private fun variable(font: KitFont, family: TypeFamily): FontFamily {
        val tokens = TextStyle.entries.map { it.token }.filter { it.family == family }
        // opsz — одно значение на семейство: семейство, где стили разошлись по opsz,
        // падает здесь.
        val opsz = tokens.map { it.opsz }.distinct()
        check(opsz.size <= 1) {
            "kit_font_opsz: стили семейства $family задают разные opsz $opsz, а начертание одно"
        }
        val axis = opsz.singleOrNull()
        // Начертания семейства всегда дополнены REGULAR.
        val weights = (tokens.map { it.weight } + REGULAR).distinct().sorted()
        return FontFamily(
            weights.map { weight ->
                kitFont(font, weight, axis)
            },
        )
    }

    /** Базовое начертание, есть в каждом семействе. */
    private const val REGULAR = 400
}

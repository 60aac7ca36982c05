@file:JvmName("LifeOSFontKt")

package life.lifeos.core.designsystem

import androidx.compose.ui.text.font.FontVariation

/** Тег вариационной оси оптического размера. */
const val OPTICAL_SIZE_AXIS: String = "opsz"

/**
 * Настройки вариационных осей одного начертания kit-шрифта: ось веса всегда
 * и opsz, если значение задано.
 */
fun kitFontVariations(weight: Int, opsz: Float?): FontVariation.Settings =
    FontVariation.Settings(
        *listOfNotNull(
            FontVariation.weight(weight),
            opsz?.let { FontVariation.Setting(OPTICAL_SIZE_AXIS, it) },
        ).toTypedArray(),
    )

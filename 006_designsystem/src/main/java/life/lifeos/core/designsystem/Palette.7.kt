package life.lifeos.core.designsystem

import androidx.compose.runtime.Composable
import androidx.compose.runtime.ReadOnlyComposable
import androidx.compose.ui.graphics.Color

/**
 * Every getter reads LocalLifeOSColors at the call site, so a value follows the nearest provider
 * in the composition rather than one fixed theme. None of these can be read outside composable
 * code.
 */
object Palette {

    val qrPaper: Color
        /**
         * ReadOnlyComposable holds only while the getter just reads a composition local.
         * Remembering state or adding effects here would break that contract.
         */
        @Composable
        @ReadOnlyComposable
        get() = LocalLifeOSColors.current.qrPaper

    val scrim: Color
        @Composable
        @ReadOnlyComposable
        get() = LocalLifeOSColors.current.scrim

    val shade: Color
        @Composable
        @ReadOnlyComposable
        get() = LocalLifeOSColors.current.shade

    val shadeCardFar: Color
        @Composable
        @ReadOnlyComposable
        get() = LocalLifeOSColors.current.shadeCardFar

    val shadeCardNear: Color
        @Composable
        @ReadOnlyComposable
        get() = LocalLifeOSColors.current.shadeCardNear

    val shadeModalFar: Color
        @Composable
        @ReadOnlyComposable
        get() = LocalLifeOSColors.current.shadeModalFar

    val shadeModalNear: Color
        @Composable
        @ReadOnlyComposable
        get() = LocalLifeOSColors.current.shadeModalNear

    val shadowAccentFar: Color
        @Composable
        @ReadOnlyComposable
        get() = LocalLifeOSColors.current.shadowAccentFar

    val shadowAccentNear: Color
        @Composable
        @ReadOnlyComposable
        get() = LocalLifeOSColors.current.shadowAccentNear

    val shadowCardFar: Color
        @Composable
        @ReadOnlyComposable
        get() = LocalLifeOSColors.current.shadowCardFar

    val shadowCardNear: Color
        @Composable
        @ReadOnlyComposable
        get() = LocalLifeOSColors.current.shadowCardNear

    val shadowFloatFar: Color
        @Composable
        @ReadOnlyComposable
        get() = LocalLifeOSColors.current.shadowFloatFar

    val shadowFloatNear: Color
        @Composable
        @ReadOnlyComposable
        get() = LocalLifeOSColors.current.shadowFloatNear

    val shadowModalFar: Color
        @Composable
        @ReadOnlyComposable
        get() = LocalLifeOSColors.current.shadowModalFar
}

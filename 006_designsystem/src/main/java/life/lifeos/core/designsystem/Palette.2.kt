package life.lifeos.core.designsystem

import androidx.compose.runtime.Composable
import androidx.compose.runtime.ReadOnlyComposable
import androidx.compose.ui.graphics.Color

// Read-only accessors that return accent and avatar colours from the current theme.
object Palette {
    /**
     * Slightly deeper accent for pressed/active states.
     */
    val accentPressed: Color @Composable @ReadOnlyComposable get() = LocalLifeOSColors.current.accentPressed

    /**
     * Primary accent colour.
     */
    val accentPrimary: Color @Composable @ReadOnlyComposable get() = LocalLifeOSColors.current.accentPrimary

    /**
     * Secondary accent colour.
     */
    val accentSecondary: Color @Composable @ReadOnlyComposable get() = LocalLifeOSColors.current.accentSecondary

    /**
     * Very pale accent tint.
     */
    val accentSoft: Color @Composable @ReadOnlyComposable get() = LocalLifeOSColors.current.accentSoft

    /**
     * Stronger accent tint.
     */
    val accentStrong: Color @Composable @ReadOnlyComposable get() = LocalLifeOSColors.current.accentStrong

    /**
     * Teal accent colour.
     */
    val accentTeal: Color @Composable @ReadOnlyComposable get() = LocalLifeOSColors.current.accentTeal

    /**
     * Pale tint of [accentTeal].
     */
    val accentTealSoft: Color @Composable @ReadOnlyComposable get() = LocalLifeOSColors.current.accentTealSoft

    /**
     * Violet accent colour.
     */
    val accentViolet: Color @Composable @ReadOnlyComposable get() = LocalLifeOSColors.current.accentViolet

    /**
     * Pale tint of [accentViolet].
     */
    val accentVioletSoft: Color @Composable @ReadOnlyComposable get() = LocalLifeOSColors.current.accentVioletSoft

    /**
     * Colour for agent items.
     */
    val agent: Color @Composable @ReadOnlyComposable get() = LocalLifeOSColors.current.agent

    /**
     * Agent tint for "needs you" items.
     */
    val agentNeedsYou: Color @Composable @ReadOnlyComposable get() = LocalLifeOSColors.current.agentNeedsYou

    /**
     * Mint avatar fill.
     */
    val avatarMint: Color @Composable @ReadOnlyComposable get() = LocalLifeOSColors.current.avatarMint

    val avatarMintSoft: Color @Composable @ReadOnlyComposable get() = LocalLifeOSColors.current.avatarMintSoft

    /**
     * Rose avatar fill.
     */
    val avatarRose: Color @Composable @ReadOnlyComposable get() = LocalLifeOSColors.current.avatarRose
}

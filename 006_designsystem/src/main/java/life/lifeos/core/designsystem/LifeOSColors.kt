/*
 * LifeOSColors resolves each design-token colour for the light or dark theme when a property is
 * read, by calling toColor(darkTheme) on the matching DesignTokens.Color entry, so the instance
 * stores no colours of its own. Its only state is the theme flag and an optional AccentColors
 * holding seven override values. Nine getters check those overrides first and fall back to the
 * token, and every other getter always reads the token. Instances come only from the companion's
 * two shared base objects or from copy, and equality and hashing compare exactly the two fields
 * that every getter reads.
 */
package life.lifeos.core.designsystem

import androidx.compose.runtime.Immutable
import androidx.compose.ui.graphics.Color

/** Design-token colours resolved for light or dark theme, with optional accent overrides. */
@Immutable
class LifeOSColors private constructor(
    private val darkTheme: Boolean,
    private val accents: AccentColors? = null,
) {
    /**
     * The getter is evaluated on every read: with no overrides, as on the companion's light and
     * dark objects, accents is null and the accent token is resolved for this theme, while after
     * copy(accent = someColor) it returns someColor.
     */
    val accent: Color get() = accents?.accent ?: DesignTokens.Color.accent.toColor(darkTheme)
    /**
     * This getter and every other getter that does not mention accents ignores overrides entirely,
     * so a copy with a new accent still returns the theme token here.
     */
    val accentBlue: Color get() = DesignTokens.Color.accentBlue.toColor(darkTheme)
    val accentBlueSoft: Color get() = DesignTokens.Color.accentBlueSoft.toColor(darkTheme)
    val accentGreen: Color get() = DesignTokens.Color.accentGreen.toColor(darkTheme)
    val accentGreenSoft: Color get() = DesignTokens.Color.accentGreenSoft.toColor(darkTheme)
    /**
     * Override first, else the hover token; copy always fills this slot, defaulting to the value
     * resolved just before the copy.
     */
    val accentHover: Color get() = accents?.accentHover ?: DesignTokens.Color.accentHover.toColor(darkTheme)
    val accentIndigo: Color get() = DesignTokens.Color.accentIndigo.toColor(darkTheme)
    val accentIndigoSoft: Color get() = DesignTokens.Color.accentIndigoSoft.toColor(darkTheme)
    val accentOnInverse: Color get() = DesignTokens.Color.accentOnInverse.toColor(darkTheme)
    val accentOnInverseHover: Color get() = DesignTokens.Color.accentOnInverseHover.toColor(darkTheme)
    val accentOrange: Color get() = DesignTokens.Color.accentOrange.toColor(darkTheme)
    val accentOrangeSoft: Color get() = DesignTokens.Color.accentOrangeSoft.toColor(darkTheme)
    val accentPink: Color get() = DesignTokens.Color.accentPink.toColor(darkTheme)
    val accentPinkSoft: Color get() = DesignTokens.Color.accentPinkSoft.toColor(darkTheme)
    /**
     * Same fallback pattern as accentHover, reading the pressed-state override before the token.
     */
    val accentPressed: Color get() = accents?.accentPressed ?: DesignTokens.Color.accentPressed.toColor(darkTheme)
    /**
     * This getter shares the accent override rather than having one of its own, so after any copy
     * it returns the accent value passed to copy. Without overrides it reads the separate
     * accentPrimary token, which can differ from the accent token.
     */
    val accentPrimary: Color get() = accents?.accent ?: DesignTokens.Color.accentPrimary.toColor(darkTheme)
    val accentSecondary: Color get() = DesignTokens.Color.accentSecondary.toColor(darkTheme)
    /**
     * Override first, else the soft accent token for the current theme.
     */
    val accentSoft: Color get() = accents?.accentSoft ?: DesignTokens.Color.accentSoft.toColor(darkTheme)
    val accentStrong: Color get() = DesignTokens.Color.accentStrong.toColor(darkTheme)
    val accentTeal: Color get() = DesignTokens.Color.accentTeal.toColor(darkTheme)
    val accentTealSoft: Color get() = DesignTokens.Color.accentTealSoft.toColor(darkTheme)
    val accentViolet: Color get() = DesignTokens.Color.accentViolet.toColor(darkTheme)
    val accentVioletSoft: Color get() = DesignTokens.Color.accentVioletSoft.toColor(darkTheme)
    /**
     * agent is one of the seven override slots, so it follows copy(agent = ...) and otherwise
     * reads its own token.
     */
    val agent: Color get() = accents?.agent ?: DesignTokens.Color.agent.toColor(darkTheme)
    val agentNeedsYou: Color get() = DesignTokens.Color.agentNeedsYou.toColor(darkTheme)
    val avatarMint: Color get() = DesignTokens.Color.avatarMint.toColor(darkTheme)
    val avatarMintSoft: Color get() = DesignTokens.Color.avatarMintSoft.toColor(darkTheme)
    val avatarRose: Color get() = DesignTokens.Color.avatarRose.toColor(darkTheme)
    val avatarRoseSoft: Color get() = DesignTokens.Color.avatarRoseSoft.toColor(darkTheme)
    val avatarSand: Color get() = DesignTokens.Color.avatarSand.toColor(darkTheme)
    val avatarSandSoft: Color get() = DesignTokens.Color.avatarSandSoft.toColor(darkTheme)
    val avatarSky: Color get() = DesignTokens.Color.avatarSky.toColor(darkTheme)
    val avatarSkySoft: Color get() = DesignTokens.Color.avatarSkySoft.toColor(darkTheme)
    val avatarTileGloss: Color get() = DesignTokens.Color.avatarTileGloss.toColor(darkTheme)
    val avatarTileHighlight: Color get() = DesignTokens.Color.avatarTileHighlight.toColor(darkTheme)
    val avatarTileReflection: Color get() = DesignTokens.Color.avatarTileReflection.toColor(darkTheme)
    val avatarTileStroke: Color get() = DesignTokens.Color.avatarTileStroke.toColor(darkTheme)
    val badgeSheen: Color get() = DesignTokens.Color.badgeSheen.toColor(darkTheme)
    val bgCanvas: Color get() = DesignTokens.Color.bgCanvas.toColor(darkTheme)
    val bgCanvasA0: Color get() = DesignTokens.Color.bgCanvasA0.toColor(darkTheme)
    val bgCanvasA20: Color get() = DesignTokens.Color.bgCanvasA20.toColor(darkTheme)
    val bgCanvasA55: Color get() = DesignTokens.Color.bgCanvasA55.toColor(darkTheme)
    val bgCanvasA88: Color get() = DesignTokens.Color.bgCanvasA88.toColor(darkTheme)
    val bgElevated: Color get() = DesignTokens.Color.bgElevated.toColor(darkTheme)
    val bgInverse: Color get() = DesignTokens.Color.bgInverse.toColor(darkTheme)
    val bgScrim: Color get() = DesignTokens.Color.bgScrim.toColor(darkTheme)
    val bgSelected: Color get() = DesignTokens.Color.bgSelected.toColor(darkTheme)
    val bgSubtle: Color get() = DesignTokens.Color.bgSubtle.toColor(darkTheme)
    val borderControl: Color get() = DesignTokens.Color.borderControl.toColor(darkTheme)
    val borderStrong: Color get() = DesignTokens.Color.borderStrong.toColor(darkTheme)
    val borderSubtle: Color get() = DesignTokens.Color.borderSubtle.toColor(darkTheme)
    val brand: Color get() = DesignTokens.Color.brand.toColor(darkTheme)
    val brandInk: Color get() = DesignTokens.Color.brandInk.toColor(darkTheme)
    val canvas: Color get() = DesignTokens.Color.canvas.toColor(darkTheme)
    val canvasInverse: Color get() = DesignTokens.Color.canvasInverse.toColor(darkTheme)
    val danger: Color get() = DesignTokens.Color.danger.toColor(darkTheme)
    val dangerHover: Color get() = DesignTokens.Color.dangerHover.toColor(darkTheme)
    val dangerSoft: Color get() = DesignTokens.Color.dangerSoft.toColor(darkTheme)
    /** The divider between rows shares the hairline [line] token. */
    val divider: Color get() = DesignTokens.Color.line.toColor(darkTheme)
    val elevationElevationDragGhost0: Color get() = DesignTokens.Color.elevationElevationDragGhost0.toColor(darkTheme)
    val elevationElevationDragGhost1: Color get() = DesignTokens.Color.elevationElevationDragGhost1.toColor(darkTheme)
    val elevationElevationDropNotice0: Color get() = DesignTokens.Color.elevationElevationDropNotice0.toColor(darkTheme)
    val glass: Color get() = DesignTokens.Color.glass.toColor(darkTheme)
    val glassFill: Color get() = DesignTokens.Color.glassFill.toColor(darkTheme)
    val glassFillHover: Color get() = DesignTokens.Color.glassFillHover.toColor(darkTheme)
    val glassFillPressed: Color get() = DesignTokens.Color.glassFillPressed.toColor(darkTheme)
    val glassOn: Color get() = DesignTokens.Color.glassOn.toColor(darkTheme)
    val info: Color get() = DesignTokens.Color.info.toColor(darkTheme)
    val infoSoft: Color get() = DesignTokens.Color.infoSoft.toColor(darkTheme)
    val ink: Color get() = DesignTokens.Color.ink.toColor(darkTheme)
    val inkFaint: Color get() = DesignTokens.Color.inkFaint.toColor(darkTheme)
    val inkInverse: Color get() = DesignTokens.Color.inkInverse.toColor(darkTheme)
    val inkMuted: Color get() = DesignTokens.Color.inkMuted.toColor(darkTheme)
    val inkSecondary: Color get() = DesignTokens.Color.inkSecondary.toColor(darkTheme)
    /**
     * The divider property above reads this same token, so a change to the line token changes both
     * properties together.
     */
    val line: Color get() = DesignTokens.Color.line.toColor(darkTheme)
    val lineStrong: Color get() = DesignTokens.Color.lineStrong.toColor(darkTheme)
    val logoAccent: Color get() = DesignTokens.Color.logoAccent.toColor(darkTheme)
    val logoOnAccent: Color get() = DesignTokens.Color.logoOnAccent.toColor(darkTheme)
    val mediaBackdrop: Color get() = DesignTokens.Color.mediaBackdrop.toColor(darkTheme)
    /**
     * Override first, else the onAccent token; textOnAccent further down reads the same override
     * slot.
     */
    val onAccent: Color get() = accents?.onAccent ?: DesignTokens.Color.onAccent.toColor(darkTheme)
    /**
     * Unlike onAccent, this getter has no override and always returns the theme token, even on a
     * copy.
     */
    val onAccentColor: Color get() = DesignTokens.Color.onAccentColor.toColor(darkTheme)
    val panel: Color get() = DesignTokens.Color.panel.toColor(darkTheme)
    val panelInk: Color get() = DesignTokens.Color.panelInk.toColor(darkTheme)
    val panelInkMuted: Color get() = DesignTokens.Color.panelInkMuted.toColor(darkTheme)
    val presenceOnline: Color get() = DesignTokens.Color.presenceOnline.toColor(darkTheme)
    val qrInk: Color get() = DesignTokens.Color.qrInk.toColor(darkTheme)
    val qrPaper: Color get() = DesignTokens.Color.qrPaper.toColor(darkTheme)
    val scrim: Color get() = DesignTokens.Color.scrim.toColor(darkTheme)
    val shade: Color get() = DesignTokens.Color.shade.toColor(darkTheme)
    val shadeCardFar: Color get() = DesignTokens.Color.shadeCardFar.toColor(darkTheme)
    val shadeCardNear: Color get() = DesignTokens.Color.shadeCardNear.toColor(darkTheme)
    val shadeModalFar: Color get() = DesignTokens.Color.shadeModalFar.toColor(darkTheme)
    val shadeModalNear: Color get() = DesignTokens.Color.shadeModalNear.toColor(darkTheme)
    val shadowAccentFar: Color get() = DesignTokens.Color.shadowAccentFar.toColor(darkTheme)
    val shadowAccentNear: Color get() = DesignTokens.Color.shadowAccentNear.toColor(darkTheme)
    val shadowCardFar: Color get() = DesignTokens.Color.shadowCardFar.toColor(darkTheme)
    val shadowCardNear: Color get() = DesignTokens.Color.shadowCardNear.toColor(darkTheme)
    val shadowFloatFar: Color get() = DesignTokens.Color.shadowFloatFar.toColor(darkTheme)
    val shadowFloatNear: Color get() = DesignTokens.Color.shadowFloatNear.toColor(darkTheme)
    val shadowModalFar: Color get() = DesignTokens.Color.shadowModalFar.toColor(darkTheme)
    val shadowModalNear: Color get() = DesignTokens.Color.shadowModalNear.toColor(darkTheme)
    val shadowRaisedFar: Color get() = DesignTokens.Color.shadowRaisedFar.toColor(darkTheme)
    val shadowRaisedNear: Color get() = DesignTokens.Color.shadowRaisedNear.toColor(darkTheme)
    val shadowV6Ambient: Color get() = DesignTokens.Color.shadowV6Ambient.toColor(darkTheme)
    val shadowV6Deep: Color get() = DesignTokens.Color.shadowV6Deep.toColor(darkTheme)
    val shadowV6Gloss: Color get() = DesignTokens.Color.shadowV6Gloss.toColor(darkTheme)
    val shadowV6Highlight: Color get() = DesignTokens.Color.shadowV6Highlight.toColor(darkTheme)
    val shadowV6Key: Color get() = DesignTokens.Color.shadowV6Key.toColor(darkTheme)
    val shadowV6Ring: Color get() = DesignTokens.Color.shadowV6Ring.toColor(darkTheme)
    val statusAttention: Color get() = DesignTokens.Color.statusAttention.toColor(darkTheme)
    val statusDanger: Color get() = DesignTokens.Color.statusDanger.toColor(darkTheme)
    val statusDangerHover: Color get() = DesignTokens.Color.statusDangerHover.toColor(darkTheme)
    val statusDangerPressed: Color get() = DesignTokens.Color.statusDangerPressed.toColor(darkTheme)
    val statusDangerSoft: Color get() = DesignTokens.Color.statusDangerSoft.toColor(darkTheme)
    val statusInfo: Color get() = DesignTokens.Color.statusInfo.toColor(darkTheme)
    val statusInfoSoft: Color get() = DesignTokens.Color.statusInfoSoft.toColor(darkTheme)
    val statusOnStatus: Color get() = DesignTokens.Color.statusOnStatus.toColor(darkTheme)
    val statusSuccess: Color get() = DesignTokens.Color.statusSuccess.toColor(darkTheme)
    val statusSuccessSoft: Color get() = DesignTokens.Color.statusSuccessSoft.toColor(darkTheme)
    val statusWarning: Color get() = DesignTokens.Color.statusWarning.toColor(darkTheme)
    val statusWarningSoft: Color get() = DesignTokens.Color.statusWarningSoft.toColor(darkTheme)
    val success: Color get() = DesignTokens.Color.success.toColor(darkTheme)
    val successSoft: Color get() = DesignTokens.Color.successSoft.toColor(darkTheme)
    val surface: Color get() = DesignTokens.Color.surface.toColor(darkTheme)
    val surfaceAvatarMark: Color get() = DesignTokens.Color.surfaceAvatarMark.toColor(darkTheme)
    val surfaceCallTile: Color get() = DesignTokens.Color.surfaceCallTile.toColor(darkTheme)
    val surfaceDefault: Color get() = DesignTokens.Color.surfaceDefault.toColor(darkTheme)
    val surfaceElevated: Color get() = DesignTokens.Color.surfaceElevated.toColor(darkTheme)
    val surfaceElevatedA0: Color get() = DesignTokens.Color.surfaceElevatedA0.toColor(darkTheme)
    val surfaceElevatedA20: Color get() = DesignTokens.Color.surfaceElevatedA20.toColor(darkTheme)
    val surfaceElevatedA55: Color get() = DesignTokens.Color.surfaceElevatedA55.toColor(darkTheme)
    val surfaceElevatedA88: Color get() = DesignTokens.Color.surfaceElevatedA88.toColor(darkTheme)
    val surfaceInverse: Color get() = DesignTokens.Color.surfaceInverse.toColor(darkTheme)
    /**
     * Override first, else the logo-circle token, so the logo circle can follow a custom accent
     * set through copy.
     */
    val surfaceLogoCircle: Color get() = accents?.surfaceLogoCircle ?: DesignTokens.Color.surfaceLogoCircle.toColor(darkTheme)
    val surfaceMedia: Color get() = DesignTokens.Color.surfaceMedia.toColor(darkTheme)
    val surfaceMuted: Color get() = DesignTokens.Color.surfaceMuted.toColor(darkTheme)
    val surfacePressed: Color get() = DesignTokens.Color.surfacePressed.toColor(darkTheme)
    val surfaceSunken: Color get() = DesignTokens.Color.surfaceSunken.toColor(darkTheme)
    val surfaceTooltip: Color get() = DesignTokens.Color.surfaceTooltip.toColor(darkTheme)
    val textFaint: Color get() = DesignTokens.Color.textFaint.toColor(darkTheme)
    val textInverse: Color get() = DesignTokens.Color.textInverse.toColor(darkTheme)
    val textInverseMuted: Color get() = DesignTokens.Color.textInverseMuted.toColor(darkTheme)
    val textMuted: Color get() = DesignTokens.Color.textMuted.toColor(darkTheme)
    /**
     * The override comes from the onAccent slot, so after a copy this returns the onAccent value
     * passed to copy, and otherwise it returns the textOnAccent token, which can differ from the
     * onAccent token.
     */
    val textOnAccent: Color get() = accents?.onAccent ?: DesignTokens.Color.textOnAccent.toColor(darkTheme)
    val textPrimary: Color get() = DesignTokens.Color.textPrimary.toColor(darkTheme)
    val textSecondary: Color get() = DesignTokens.Color.textSecondary.toColor(darkTheme)
    val toneMintInk: Color get() = DesignTokens.Color.toneMintInk.toColor(darkTheme)
    val toneMintSurface: Color get() = DesignTokens.Color.toneMintSurface.toColor(darkTheme)
    val toneRoseInk: Color get() = DesignTokens.Color.toneRoseInk.toColor(darkTheme)
    val toneRoseSurface: Color get() = DesignTokens.Color.toneRoseSurface.toColor(darkTheme)
    val toneSandInk: Color get() = DesignTokens.Color.toneSandInk.toColor(darkTheme)
    val toneSandSurface: Color get() = DesignTokens.Color.toneSandSurface.toColor(darkTheme)
    val toneSkyInk: Color get() = DesignTokens.Color.toneSkyInk.toColor(darkTheme)
    val toneSkySurface: Color get() = DesignTokens.Color.toneSkySurface.toColor(darkTheme)
    val warning: Color get() = DesignTokens.Color.warning.toColor(darkTheme)
    val warningSoft: Color get() = DesignTokens.Color.warningSoft.toColor(darkTheme)

    /**
     * Each parameter defaults to the value this instance resolves now, so copy(accent = X) on a
     * base object stores X together with the current theme token values for the other six slots.
     * The theme flag is carried over unchanged, so copy cannot switch between light and dark. The
     * result always has a non-null override set, so later copies start from the stored values
     * rather than the tokens.
     */
    fun copy(
        accent: Color = this.accent,
        accentSoft: Color = this.accentSoft,
        accentHover: Color = this.accentHover,
        accentPressed: Color = this.accentPressed,
        onAccent: Color = this.onAccent,
        surfaceLogoCircle: Color = this.surfaceLogoCircle,
        agent: Color = this.agent,
    ): LifeOSColors =
        LifeOSColors(
            darkTheme = darkTheme,
            accents = AccentColors(
                accent = accent,
                accentSoft = accentSoft,
                accentHover = accentHover,
                accentPressed = accentPressed,
                onAccent = onAccent,
                surfaceLogoCircle = surfaceLogoCircle,
                agent = agent,
            ),
        )

    /**
     * Two instances are equal when they share the theme flag and their override sets are equal by
     * AccentColors' own equals, or both are null. Because copy always creates an override set,
     * copy() with no arguments on a base object is not equal to that base object, even though
     * every getter returns the same colours.
     */
    override fun equals(other: Any?): Boolean =
        other is LifeOSColors && darkTheme == other.darkTheme && accents == other.accents

    /**
     * Combines the same two fields that equals compares, so equal instances hash alike. On the
     * JVM, Boolean hashes to 1237 for false and 1231 for true, so the light base object hashes to
     * 31 * 1237 + 0 = 38347 and the dark one to 31 * 1231 = 38161.
     */
    override fun hashCode(): Int =
        31 * darkTheme.hashCode() + (accents?.hashCode() ?: 0)

    /**
     * Since the constructor is private, this companion and copy are the only ways to get an
     * instance.
     */
    companion object {
        // The two base objects are built once, when the companion is initialised, have no
        // overrides, and are shared by every caller.
        private val LightColors = LifeOSColors(darkTheme = false)
        private val DarkColors = LifeOSColors(darkTheme = true)

        // Returns the same shared light object on each read rather than building a new one.
        val light: LifeOSColors get() = LightColors
        // Returns the same shared dark object on each read.
        val dark: LifeOSColors get() = DarkColors
        // Maps the theme flag to one of the two shared base objects: of(true) returns the dark one
        // and of(false) the light one. It never returns an instance with overrides, so callers
        // that want a custom accent must call copy on the result.
        fun of(darkTheme: Boolean): LifeOSColors = if (darkTheme) DarkColors else LightColors
    }
}

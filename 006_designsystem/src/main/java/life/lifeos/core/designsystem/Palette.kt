/*
 * Every getter in Palette holds no state of its own. Each time it is read, it takes the
 * LifeOSColors value that LocalLifeOSColors supplies at that point in the composition and returns
 * the one field whose name matches the getter. Two reads of the same token under different
 * providers can therefore yield different colours, and nothing is cached between recompositions.
 * Because every getter is @Composable, a read compiles only inside a composable function or
 * another composable getter. @ReadOnlyComposable tells the compiler the body only reads
 * composition state, so it can skip creating a group for the call. No getter reads another, so
 * their order in the object has no effect on behaviour.
 */
package life.lifeos.core.designsystem

import androidx.compose.runtime.Composable
import androidx.compose.runtime.ReadOnlyComposable
import androidx.compose.ui.graphics.Color

// Exposes the theme's colour tokens as composable properties read from the current LifeOSColors.
object Palette {
    /**
     * bgElevated and bgInverse return separate fields of LifeOSColors, and nothing here derives
     * one from the other, so changing one in a colour set leaves the other as it was.
     */
    val bgElevated: Color @Composable @ReadOnlyComposable get() = LocalLifeOSColors.current.bgElevated
    val bgInverse: Color @Composable @ReadOnlyComposable get() = LocalLifeOSColors.current.bgInverse
    val borderStrong: Color @Composable @ReadOnlyComposable get() = LocalLifeOSColors.current.borderStrong
    val divider: Color @Composable @ReadOnlyComposable get() = LocalLifeOSColors.current.divider

    /**
     * accent and accentHover are read as two independent fields, so a hover colour does not follow
     * a change to accent unless the colour set changes it too.
     */
    val accent: Color @Composable @ReadOnlyComposable get() = LocalLifeOSColors.current.accent
    val accentHover: Color @Composable @ReadOnlyComposable get() = LocalLifeOSColors.current.accentHover
    /**
     * The accent colours come in pairs such as accentGreen and accentGreenSoft. Each member of a
     * pair reads its own field, so the soft value is whatever the colour set stores, not a tint
     * computed here.
     */
    val accentGreen: Color @Composable @ReadOnlyComposable get() = LocalLifeOSColors.current.accentGreen
    val accentGreenSoft: Color @Composable @ReadOnlyComposable get() = LocalLifeOSColors.current.accentGreenSoft
    val accentBlue: Color @Composable @ReadOnlyComposable get() = LocalLifeOSColors.current.accentBlue
    val accentBlueSoft: Color @Composable @ReadOnlyComposable get() = LocalLifeOSColors.current.accentBlueSoft
    val accentIndigo: Color @Composable @ReadOnlyComposable get() = LocalLifeOSColors.current.accentIndigo
    val accentIndigoSoft: Color @Composable @ReadOnlyComposable get() = LocalLifeOSColors.current.accentIndigoSoft
    val accentOrange: Color @Composable @ReadOnlyComposable get() = LocalLifeOSColors.current.accentOrange
    val accentOrangeSoft: Color @Composable @ReadOnlyComposable get() = LocalLifeOSColors.current.accentOrangeSoft
    val accentPink: Color @Composable @ReadOnlyComposable get() = LocalLifeOSColors.current.accentPink
    val accentPinkSoft: Color @Composable @ReadOnlyComposable get() = LocalLifeOSColors.current.accentPinkSoft
    /**
     * Changing accentOnInverse in a colour set does not move accentOnInverseHover, because the two
     * getters read unrelated fields.
     */
    val accentOnInverse: Color @Composable @ReadOnlyComposable get() = LocalLifeOSColors.current.accentOnInverse
    val accentOnInverseHover: Color @Composable @ReadOnlyComposable get() = LocalLifeOSColors.current.accentOnInverseHover

    // Read-only accessors that return accent and avatar colours from the current theme.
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

    /**
     * avatarMintSoft pairs with avatarMint only by name. The two reads are independent, as with
     * the sky, sand and rose avatar pairs further down.
     */
    val avatarMintSoft: Color @Composable @ReadOnlyComposable get() = LocalLifeOSColors.current.avatarMintSoft

    /**
     * Rose avatar fill.
     */
    val avatarRose: Color @Composable @ReadOnlyComposable get() = LocalLifeOSColors.current.avatarRose

    // Colour accessors for avatar, badge and background tones, each read from the current LifeOS colours.

    val bgCanvas: Color @Composable @ReadOnlyComposable get() = LocalLifeOSColors.current.bgCanvas
    /**
     * bgCanvas and its A0, A20, A55 and later A88 variants each read a distinct field, and none is
     * computed from bgCanvas here. A change to bgCanvas in a colour set leaves the variants
     * unchanged.
     */
    val bgCanvasA0: Color @Composable @ReadOnlyComposable get() = LocalLifeOSColors.current.bgCanvasA0
    val bgCanvasA20: Color @Composable @ReadOnlyComposable get() = LocalLifeOSColors.current.bgCanvasA20
    val bgCanvasA55: Color @Composable @ReadOnlyComposable get() = LocalLifeOSColors.current.bgCanvasA55

    /**
     * Avatar getters are split across the object, with avatarMint, avatarMintSoft and avatarRose
     * earlier. The split has no effect, since each getter resolves only its own field at read
     * time.
     */
    val avatarSkySoft: Color @Composable @ReadOnlyComposable get() = LocalLifeOSColors.current.avatarSkySoft
    val avatarSky: Color @Composable @ReadOnlyComposable get() = LocalLifeOSColors.current.avatarSky
    val avatarSandSoft: Color @Composable @ReadOnlyComposable get() = LocalLifeOSColors.current.avatarSandSoft
    val avatarSand: Color @Composable @ReadOnlyComposable get() = LocalLifeOSColors.current.avatarSand
    val avatarRoseSoft: Color @Composable @ReadOnlyComposable get() = LocalLifeOSColors.current.avatarRoseSoft
    /**
     * avatarTileGloss, avatarTileHighlight, avatarTileStroke and avatarTileReflection are four
     * independent fields, and nothing in this object relates their values to each other or to the
     * avatar fills.
     */
    val avatarTileGloss: Color @Composable @ReadOnlyComposable get() = LocalLifeOSColors.current.avatarTileGloss
    val avatarTileHighlight: Color @Composable @ReadOnlyComposable get() = LocalLifeOSColors.current.avatarTileHighlight
    val avatarTileStroke: Color @Composable @ReadOnlyComposable get() = LocalLifeOSColors.current.avatarTileStroke
    val avatarTileReflection: Color @Composable @ReadOnlyComposable get() = LocalLifeOSColors.current.avatarTileReflection

    /**
     * badgeSheen is the only badge getter in this object. Like the rest, it is re-read from the
     * current colour set on every access rather than stored.
     */
    val badgeSheen: Color @Composable @ReadOnlyComposable get() = LocalLifeOSColors.current.badgeSheen

    // Read-only composable getters that return individual colour tokens from the
    // current LifeOS theme.
    val bgSubtle: Color @Composable @ReadOnlyComposable get() = LocalLifeOSColors.current.bgSubtle
    /**
     * bgScrim is a separate token from scrim further down and from bgCanvasA88 next to it.
     * Swapping one name for another changes which colour-set field is drawn.
     */
    val bgScrim: Color @Composable @ReadOnlyComposable get() = LocalLifeOSColors.current.bgScrim
    val bgSelected: Color @Composable @ReadOnlyComposable get() = LocalLifeOSColors.current.bgSelected
    val bgCanvasA88: Color @Composable @ReadOnlyComposable get() = LocalLifeOSColors.current.bgCanvasA88
    val borderSubtle: Color @Composable @ReadOnlyComposable get() = LocalLifeOSColors.current.borderSubtle
    /**
     * borderControl joins borderStrong and borderSubtle as a third border field, and the three are
     * read independently with no fallback between them.
     */
    val borderControl: Color @Composable @ReadOnlyComposable get() = LocalLifeOSColors.current.borderControl

    /**
     * When brand and brandInk are read in the same composable, both come from the same
     * LifeOSColors value in scope there. A mark and its ink therefore always belong to one colour
     * set.
     */
    val brand: Color @Composable @ReadOnlyComposable get() = LocalLifeOSColors.current.brand
    val brandInk: Color @Composable @ReadOnlyComposable get() = LocalLifeOSColors.current.brandInk

    /**
     * canvas and canvasInverse are distinct from bgCanvas and bgInverse. Each name maps to the
     * LifeOSColors field of the same name.
     */
    val canvas: Color @Composable @ReadOnlyComposable get() = LocalLifeOSColors.current.canvas
    val canvasInverse: Color @Composable @ReadOnlyComposable get() = LocalLifeOSColors.current.canvasInverse

    /**
     * danger and dangerHover, and later statusDanger with its hover, pressed and soft variants,
     * are separate fields. Reading one never falls back to another.
     */
    val danger: Color @Composable @ReadOnlyComposable get() = LocalLifeOSColors.current.danger
    val dangerHover: Color @Composable @ReadOnlyComposable get() = LocalLifeOSColors.current.dangerHover

    /**
     * Read-only colour accessors that fetch their values from the current LifeOS colour set.
     */

    @get:Composable
    @get:ReadOnlyComposable
    val dangerSoft: Color get() = LocalLifeOSColors.current.dangerSoft

    @get:Composable
    @get:ReadOnlyComposable
    val glass: Color get() = LocalLifeOSColors.current.glass

    /**
     * ink, inkFaint and inkInverse are interleaved with the glass getters. The order is free,
     * since each getter reads only its own field at call time.
     */
    @get:Composable
    @get:ReadOnlyComposable
    val ink: Color get() = LocalLifeOSColors.current.ink

    /**
     * glassFill, glassFillHover and glassFillPressed are three independent fields. A press or
     * hover effect built from them gets whatever values the active colour set stores, with no
     * blending done here.
     */
    @get:Composable
    @get:ReadOnlyComposable
    val glassFill: Color get() = LocalLifeOSColors.current.glassFill

    @get:Composable
    @get:ReadOnlyComposable
    val inkFaint: Color get() = LocalLifeOSColors.current.inkFaint

    @get:Composable
    @get:ReadOnlyComposable
    val glassFillHover: Color get() = LocalLifeOSColors.current.glassFillHover

    @get:Composable
    @get:ReadOnlyComposable
    val inkInverse: Color get() = LocalLifeOSColors.current.inkInverse

    @get:Composable
    @get:ReadOnlyComposable
    val glassFillPressed: Color get() = LocalLifeOSColors.current.glassFillPressed

    @get:Composable
    @get:ReadOnlyComposable
    val glassOn: Color get() = LocalLifeOSColors.current.glassOn

    /**
     * info and infoSoft are separate from statusInfo and statusInfoSoft further down, and each
     * reads its own LifeOSColors field.
     */
    @get:Composable
    @get:ReadOnlyComposable
    val info: Color get() = LocalLifeOSColors.current.info

    @get:Composable
    @get:ReadOnlyComposable
    val infoSoft: Color get() = LocalLifeOSColors.current.infoSoft

    /**
     * The elevationElevation names are kept exactly as the LifeOSColors fields are spelled. Each
     * getter must name an existing field, or the object does not compile.
     */
    @get:Composable
    @get:ReadOnlyComposable
    val elevationElevationDragGhost0: Color get() = LocalLifeOSColors.current.elevationElevationDragGhost0

    @get:Composable
    @get:ReadOnlyComposable
    val elevationElevationDragGhost1: Color get() = LocalLifeOSColors.current.elevationElevationDragGhost1

    @get:Composable
    @get:ReadOnlyComposable
    val elevationElevationDropNotice0: Color get() = LocalLifeOSColors.current.elevationElevationDropNotice0

    // Read-only color properties, each reading one named color from the current LifeOS theme colors.

    // ---- neutrals + chrome ------------------------------------------------
    val line: Color @Composable @ReadOnlyComposable get() = LocalLifeOSColors.current.line
    /**
     * line and lineStrong sit beside borderSubtle, borderStrong and divider as independent fields.
     * The name a caller reads decides which colour-set field is used.
     */
    val lineStrong: Color @Composable @ReadOnlyComposable get() = LocalLifeOSColors.current.lineStrong
    /**
     * inkSecondary and inkMuted are separate from textSecondary and textMuted below. The two
     * groups read different LifeOSColors fields even where the names look alike.
     */
    val inkSecondary: Color @Composable @ReadOnlyComposable get() = LocalLifeOSColors.current.inkSecondary
    val inkMuted: Color @Composable @ReadOnlyComposable get() = LocalLifeOSColors.current.inkMuted

    /**
     * onAccentColor, onAccent and textOnAccent are three distinct fields. This object does not
     * make them equal, so a caller gets only the one it names.
     */
    val onAccentColor: Color @Composable @ReadOnlyComposable get() = LocalLifeOSColors.current.onAccentColor

    /** Foreground that sits on the accent. */
    val onAccent: Color @Composable @ReadOnlyComposable get() = LocalLifeOSColors.current.onAccent

    /** The presence-online dot. */
    val presenceOnline: Color @Composable @ReadOnlyComposable get() = LocalLifeOSColors.current.presenceOnline

    // ---- media surfaces ---------------------------------------------------
    val mediaBackdrop: Color @Composable @ReadOnlyComposable get() = LocalLifeOSColors.current.mediaBackdrop
    /**
     * panel, panelInk and panelInkMuted, when read together in one composable, come from the same
     * current colour set, so a panel's text and background belong to one theme.
     */
    val panel: Color @Composable @ReadOnlyComposable get() = LocalLifeOSColors.current.panel
    val panelInk: Color @Composable @ReadOnlyComposable get() = LocalLifeOSColors.current.panelInk
    val panelInkMuted: Color @Composable @ReadOnlyComposable get() = LocalLifeOSColors.current.panelInkMuted
    /**
     * logoAccent and logoOnAccent are independent of accent and onAccent, so changing the main
     * accent in a colour set does not move them.
     */
    val logoAccent: Color @Composable @ReadOnlyComposable get() = LocalLifeOSColors.current.logoAccent
    val logoOnAccent: Color @Composable @ReadOnlyComposable get() = LocalLifeOSColors.current.logoOnAccent
    /**
     * qrInk and qrPaper below are two separate reads. Both resolve at the call site, so a code
     * drawn under one provider takes its ink and paper from the same colour set.
     */
    val qrInk: Color @Composable @ReadOnlyComposable get() = LocalLifeOSColors.current.qrInk


    /**
     * From here on, the getter annotations are written on their own lines. The compiled getter is
     * the same as in the one-line form.
     */
    val qrPaper: Color
        @Composable
        @ReadOnlyComposable
        get() = LocalLifeOSColors.current.qrPaper

    val scrim: Color
        @Composable
        @ReadOnlyComposable
        get() = LocalLifeOSColors.current.scrim

    /**
     * shade and its card and modal near and far variants read separate fields from the shadow
     * getters. For example, shadeCardNear and shadowCardNear are different tokens.
     */
    val shade: Color
        @Composable
        @ReadOnlyComposable
        get() = LocalLifeOSColors.current.shade

    /**
     * Near and far values are stored as separate fields, and nothing here derives the far value
     * from the near one or the reverse.
     */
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

    /**
     * shadowAccentFar and shadowAccentNear are separate from accent, so a change to accent in a
     * colour set leaves these shadows as stored.
     */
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

    /**
     * shadowModalFar is listed here, while shadowModalNear comes after the status getters. The
     * split has no effect on behaviour.
     */
    val shadowModalFar: Color
        @Composable
        @ReadOnlyComposable
        get() = LocalLifeOSColors.current.shadowModalFar

    // Read-only getters that return shadow and status colors from the current LifeOS colors.
    val statusDanger: Color
        /**
         * ReadOnlyComposable and Composable are listed here in the reverse order from other
         * getters. Annotation order makes no difference to the compiled getter.
         */
        @ReadOnlyComposable @Composable get() = LocalLifeOSColors.current.statusDanger

    val statusDangerHover: Color
        @ReadOnlyComposable @Composable get() = LocalLifeOSColors.current.statusDangerHover

    val statusDangerPressed: Color
        @ReadOnlyComposable @Composable get() = LocalLifeOSColors.current.statusDangerPressed

    val statusDangerSoft: Color
        @ReadOnlyComposable @Composable get() = LocalLifeOSColors.current.statusDangerSoft

    /**
     * statusAttention is a single field, and nothing in this object maps it onto statusWarning or
     * warning.
     */
    val statusAttention: Color
        @ReadOnlyComposable @Composable get() = LocalLifeOSColors.current.statusAttention

    /**
     * shadowRaisedNear and shadowRaisedFar are read like the other shadow pairs, each from its own
     * field.
     */
    val shadowRaisedNear: Color
        @ReadOnlyComposable @Composable get() = LocalLifeOSColors.current.shadowRaisedNear

    val shadowRaisedFar: Color
        @ReadOnlyComposable @Composable get() = LocalLifeOSColors.current.shadowRaisedFar

    val shadowModalNear: Color
        @ReadOnlyComposable @Composable get() = LocalLifeOSColors.current.shadowModalNear

    /**
     * The shadowV6 names are used exactly as LifeOSColors spells them. Each of the six getters
     * reads the field with that same name.
     */
    val shadowV6Highlight: Color
        @ReadOnlyComposable @Composable get() = LocalLifeOSColors.current.shadowV6Highlight

    val shadowV6Key: Color
        @ReadOnlyComposable @Composable get() = LocalLifeOSColors.current.shadowV6Key

    val shadowV6Ambient: Color
        @ReadOnlyComposable @Composable get() = LocalLifeOSColors.current.shadowV6Ambient

    val shadowV6Deep: Color
        @ReadOnlyComposable @Composable get() = LocalLifeOSColors.current.shadowV6Deep

    val shadowV6Ring: Color
        @ReadOnlyComposable @Composable get() = LocalLifeOSColors.current.shadowV6Ring

    val shadowV6Gloss: Color
        @ReadOnlyComposable @Composable get() = LocalLifeOSColors.current.shadowV6Gloss


    /**
     * Accessors for the status tokens.
     *
     * Each one reads the current [LifeOSColors] from [LocalLifeOSColors], so callers can write
     * `Palette.statusInfo`, `Palette.surfaceElevated`, etc. inside composables and get the value
     * of the active colour set.
     */
    @get:JvmName("getStatusInfo")
    val statusInfo: Color @Composable @ReadOnlyComposable get() =
        LocalLifeOSColors.current.statusInfo
    @get:JvmName("getStatusOnStatus")
    val statusOnStatus: Color @Composable @ReadOnlyComposable get() =
        LocalLifeOSColors.current.statusOnStatus
    @get:JvmName("getStatusSuccess")
    val statusSuccess: Color @Composable @ReadOnlyComposable get() =
        LocalLifeOSColors.current.statusSuccess
    @get:JvmName("getStatusWarning")
    val statusWarning: Color @Composable @ReadOnlyComposable get() =
        LocalLifeOSColors.current.statusWarning
    /**
     * statusSuccessSoft, statusWarningSoft and statusInfoSoft are read from their own fields,
     * separate from successSoft, warningSoft and infoSoft.
     */
    @get:JvmName("getStatusSuccessSoft")
    val statusSuccessSoft: Color @Composable @ReadOnlyComposable get() =
        LocalLifeOSColors.current.statusSuccessSoft
    @get:JvmName("getStatusWarningSoft")
    val statusWarningSoft: Color @Composable @ReadOnlyComposable get() =
        LocalLifeOSColors.current.statusWarningSoft
    @get:JvmName("getStatusInfoSoft")
    val statusInfoSoft: Color @Composable @ReadOnlyComposable get() =
        LocalLifeOSColors.current.statusInfoSoft

    /**
     * Success tokens read from [LifeOSColors.success] and [LifeOSColors.successSoft].
     */
    @get:JvmName("getSuccess")
    val success: Color @Composable @ReadOnlyComposable get() =
        LocalLifeOSColors.current.success
    /**
     * successSoft pairs with success only by name, and both are plain reads of the current colour
     * set.
     */
    @get:JvmName("getSuccessSoft")
    val successSoft: Color @Composable @ReadOnlyComposable get() =
        LocalLifeOSColors.current.successSoft

    /**
     * Surface tokens exposed via the [Palette] facade, each read from the matching
     * [LifeOSColors] property.
     */
    @get:JvmName("getSurfaceDefault")
    val surfaceDefault: Color @Composable @ReadOnlyComposable get() =
        LocalLifeOSColors.current.surfaceDefault
    /**
     * surfaceElevated is separate from bgElevated and from the surfaceElevatedA0 to A88 getters
     * below, and none of them is computed from another here.
     */
    @get:JvmName("getSurfaceElevated")
    val surfaceElevated: Color @Composable @ReadOnlyComposable get() =
        LocalLifeOSColors.current.surfaceElevated
    @get:JvmName("getSurfaceAvatarMark")
    val surfaceAvatarMark: Color @Composable @ReadOnlyComposable get() =
        LocalLifeOSColors.current.surfaceAvatarMark
    /** Card tile surface — reads [LifeOSColors.surfaceCallTile]. */
    @get:JvmName("getSurfaceCallTile")
    val surfaceCallTile: Color @Composable @ReadOnlyComposable get() =
        LocalLifeOSColors.current.surfaceCallTile
    /** Base surface — reads [LifeOSColors.surface]. */
    @get:JvmName("getSurface")
    val surface: Color @Composable @ReadOnlyComposable get() =
        LocalLifeOSColors.current.surface

    // Read-only colour accessors for the surface and text roles, each reading its value
    // from the current LifeOS colour set.
    // ---------- Semantic roles ----------

    val surfaceTooltip: Color
        /**
         * surfaceTooltip, surfaceLogoCircle and surfaceMedia are separate from tooltip-free tokens
         * such as mediaBackdrop and logoAccent, and each getter returns only its own field.
         */
        @Composable @ReadOnlyComposable
        get() = LocalLifeOSColors.current.surfaceTooltip

    val surfaceLogoCircle: Color
        @Composable @ReadOnlyComposable
        get() = LocalLifeOSColors.current.surfaceLogoCircle

    val surfaceMedia: Color
        @Composable @ReadOnlyComposable
        get() = LocalLifeOSColors.current.surfaceMedia

    /**
     * The A0, A20, A55 and A88 suffixes match those on the bgCanvas getters. Even so, each
     * surfaceElevated variant reads its own field, and none is derived from surfaceElevated.
     */
    val surfaceElevatedA0: Color
        @Composable @ReadOnlyComposable
        get() = LocalLifeOSColors.current.surfaceElevatedA0

    val surfaceElevatedA20: Color
        @Composable @ReadOnlyComposable
        get() = LocalLifeOSColors.current.surfaceElevatedA20

    val surfaceElevatedA55: Color
        @Composable @ReadOnlyComposable
        get() = LocalLifeOSColors.current.surfaceElevatedA55

    val surfaceElevatedA88: Color
        @Composable @ReadOnlyComposable
        get() = LocalLifeOSColors.current.surfaceElevatedA88

    /**
     * surfaceInverse, canvasInverse and bgInverse are three separate fields, and a caller that
     * picks one gets only that value.
     */
    val surfaceInverse: Color
        @Composable @ReadOnlyComposable
        get() = LocalLifeOSColors.current.surfaceInverse

    val surfaceMuted: Color
        @Composable @ReadOnlyComposable
        get() = LocalLifeOSColors.current.surfaceMuted

    val surfacePressed: Color
        @Composable @ReadOnlyComposable
        get() = LocalLifeOSColors.current.surfacePressed

    val surfaceSunken: Color
        @Composable @ReadOnlyComposable
        get() = LocalLifeOSColors.current.surfaceSunken

    val textFaint: Color
        @Composable @ReadOnlyComposable
        get() = LocalLifeOSColors.current.textFaint

    val textInverse: Color
        @Composable @ReadOnlyComposable
        get() = LocalLifeOSColors.current.textInverse

    val textInverseMuted: Color
        @Composable @ReadOnlyComposable
        get() = LocalLifeOSColors.current.textInverseMuted

    // Read-only colour accessors that take their values from the current LifeOS colour scheme.

    val textPrimary: Color @Composable @ReadOnlyComposable get() = LocalLifeOSColors.current.textPrimary

    /**
     * textPrimary, textSecondary and textMuted resolve at each call site. A subtree under a
     * different LocalLifeOSColors provider gets that provider's text colours with no change to
     * callers.
     */
    val textSecondary: Color @Composable @ReadOnlyComposable get() = LocalLifeOSColors.current.textSecondary

    val textMuted: Color @Composable @ReadOnlyComposable get() = LocalLifeOSColors.current.textMuted

    val textOnAccent: Color @Composable @ReadOnlyComposable get() = LocalLifeOSColors.current.textOnAccent

    /**
     * warning and warningSoft are separate from statusWarning and statusWarningSoft above, and
     * each reads its own field.
     */
    val warning: Color @Composable @ReadOnlyComposable get() = LocalLifeOSColors.current.warning

    val warningSoft: Color @Composable @ReadOnlyComposable get() = LocalLifeOSColors.current.warningSoft
    // Tone tints: soft surfaces with matching ink colours.
    val toneMintSurface: Color @Composable @ReadOnlyComposable get() = LocalLifeOSColors.current.toneMintSurface

    /**
     * Each tone has a surface getter and an ink getter that read separate fields. Reading both in
     * one composable takes them from the same colour set.
     */
    val toneMintInk: Color @Composable @ReadOnlyComposable get() = LocalLifeOSColors.current.toneMintInk

    val toneRoseSurface: Color @Composable @ReadOnlyComposable get() = LocalLifeOSColors.current.toneRoseSurface

    val toneRoseInk: Color @Composable @ReadOnlyComposable get() = LocalLifeOSColors.current.toneRoseInk

    val toneSkySurface: Color @Composable @ReadOnlyComposable get() = LocalLifeOSColors.current.toneSkySurface

    val toneSkyInk: Color @Composable @ReadOnlyComposable get() = LocalLifeOSColors.current.toneSkyInk

    /**
     * toneSandSurface and toneSandInk close the list. A new token needs a getter here and a field
     * of the same name in LifeOSColors, or the read does not compile.
     */
    val toneSandSurface: Color @Composable @ReadOnlyComposable get() = LocalLifeOSColors.current.toneSandSurface

    val toneSandInk: Color @Composable @ReadOnlyComposable get() = LocalLifeOSColors.current.toneSandInk
}

package life.lifeos.core.designsystem

/**
 * Elevation ladder: the named shadow stacks from [DesignTokens.Shadow]. Each layer is
 * drawn by [elevation]: outset layers as `dropShadow`, inset layers as `innerShadow`.
 */
object Elevation {
    /**
     * Each property is read once, when Elevation is first used, and keeps the list
     * DesignTokens.Shadow returned then.
     */
    val elevation1: List<ShadowLayer> = DesignTokens.Shadow.elevation1
    val elevation2: List<ShadowLayer> = DesignTokens.Shadow.elevation2
    val elevation3: List<ShadowLayer> = DesignTokens.Shadow.elevation3

    /** A brand/state-colored field's lift. */
    val elevationAccent: List<ShadowLayer> = DesignTokens.Shadow.elevationAccent
    /** A side panel's edge shadow. */
    val elevationSide: List<ShadowLayer> = DesignTokens.Shadow.elevationSide
    /** A dragged row floating above its list. */
    val elevationDragGhost: List<ShadowLayer> = DesignTokens.Shadow.elevationDragGhost
    /** A pushed notice's lift. */
    val elevationDropNotice: List<ShadowLayer> = DesignTokens.Shadow.elevationDropNotice

    // Named primitives, kept alongside the ladder above.

    val raised: List<ShadowLayer> = DesignTokens.Shadow.raised

    /**
     * Any list here may hold inset layers; elevation draws those after the fill, wherever they sit
     * in the list.
     */
    val float: List<ShadowLayer> = DesignTokens.Shadow.float

    /**
     * Elevation adds no layers of its own, so a change to a token changes every surface that uses
     * it.
     */
    val high: List<ShadowLayer> = DesignTokens.Shadow.high

    /** A floating panel's lift. */
    val overlay: List<ShadowLayer> = DesignTokens.Shadow.overlay

    /** A modal over a scrim. */
    val modal: List<ShadowLayer> = DesignTokens.Shadow.modal

    /** An accent field's lift. */
    val accent: List<ShadowLayer> = DesignTokens.Shadow.accent
    /** An avatar tile's shadow. */
    val avatarTile: List<ShadowLayer> = DesignTokens.Shadow.avatarTile
    /** A dragged row floating above its list. */
    val dragGhost: List<ShadowLayer> = DesignTokens.Shadow.dragGhost
    /** A pushed notice's lift. */
    val dropNotice: List<ShadowLayer> = DesignTokens.Shadow.dropNotice
    /** A side panel's edge shadow. */
    val sidePanel: List<ShadowLayer> = DesignTokens.Shadow.sidePanel
}

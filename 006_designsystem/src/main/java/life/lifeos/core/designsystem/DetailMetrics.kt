/*
 * Collects the sizes, strokes and gaps used by detail views; each one reuses or combines existing
 * tokens from Metrics, Spacing and LayoutMetrics, so changing a base token shifts every value
 * built from it.
 */
package life.lifeos.core.designsystem

/**
 * Detail-view geometry tokens that are not reusable icon/avatar presets in [Metrics].
 */
object DetailMetrics {
    val iconSmall = Metrics.iconSizeSm
    /**
     * Both this and iconCompact read Metrics.iconSizeCompact, so the two stay equal.
     */
    val iconNote = Metrics.iconSizeCompact
    val iconCompact = Metrics.iconSizeCompact

    val outline = Spacing.section
    /**
     * Adds half of Spacing.hair to the section value.
     */
    val spinnerStrokeLg = Spacing.section + Spacing.hair / 2
    val badgePaddingX = Spacing.n6
    val typingDot = LayoutMetrics.typingDotSize
    val presenceDot = Spacing.step3
    val presenceDotSmall = Spacing.step2
    val skeletonGap = Spacing.n10
    val agentMark = Metrics.avatarXs + Spacing.section
    /**
     * A compact icon with step2 padding above and below.
     */
    val toolbarButtonHeight = Metrics.iconSizeCompact + Spacing.step2 * 2
    val formTopInset = Spacing.step4 * 8
    val chipPaddingX = Spacing.n14
    val chipMarkGap = Spacing.n6
    val appliedFilterPaddingEnd = Spacing.n10
    val fieldStroke = Metrics.hairline
    val fieldFocusStroke = Metrics.strong
    val codeCellHeight = Metrics.fieldHeight + Spacing.step1
    val codeCaretHeight = Metrics.iconSizeCompact + Spacing.section

    /**
     * Row height is the icon size plus step4 on both sides; the avatar row below uses step3
     * instead.
     */
    val listRowHeight = Metrics.iconSize + Spacing.step4 * 2
    val listRowAvatarHeight = Metrics.avatarLg + Spacing.step3 * 2

    val sectionHeaderTop = Spacing.md
    val headerActionGap = Spacing.n6
    val menuItemGap = Spacing.n14
    val menuHeaderGap = Spacing.n6
    val contactCompactInset = Spacing.n6
    val contactCompactGap = Spacing.n10

    val inviteAction = Metrics.iconSizeCompact + Spacing.step4
    val dropNoticePaddingStart = Spacing.n18
    val dropNoticePaddingEnd = Spacing.n6
    val dropNoticeInsetEnd = Metrics.iconButtonSizeLg + Spacing.step5
    val dragGhostPaddingStart = Spacing.n10
    val dragGhostPaddingEnd = Spacing.n18

    /**
     * Rail captions are one step1 narrower than the tile, while the create caption is one step1
     * wider.
     */
    val railCaptionWidth = Metrics.railItemTile - Spacing.step1
    val railCreateCaptionWidth = Metrics.railItemTile + Spacing.step1

    val placeCaptionGap = Spacing.step1 + Spacing.hair
    val placeDot = Spacing.step1
    val placeDotGap = Spacing.section + Spacing.hair
    val sourceMenuDrop = Spacing.n6 + Spacing.hair
}

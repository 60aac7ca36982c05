/*
 * Holds the design system's fixed values as nested singleton objects under DesignTokens: sizes,
 * radii, breakpoints, durations and opacities, plus composite tokens built from ShadowLayer,
 * CubicBezier, TypographyToken and ColorToken. Nothing here computes or changes anything; callers
 * read members directly, and the only shared state is these immutable values. Shadow is the one
 * group that depends on another, because every shadow layer takes its color from a Color member.
 * Typography comes in three parallel sets with the same member names. Many tokens in every group
 * repeat another token's value under a second name.
 */
package life.lifeos.core.designsystem

/**
 * Members declared const val are compile-time constants that Kotlin copies into each place that
 * uses them, so a caller compiled against an old value keeps that value until it is rebuilt.
 * Members built with ShadowLayer, CubicBezier, TypographyToken, ColorToken or listOf are plain
 * val. Each is created once, when its nested object is first loaded.
 */
object DesignTokens {
    /**
     * Declaration order does not follow size, and several names share a value: step1 and xs3 are
     * 4, step2 and xs2 are 8, step3 and xs are 12, step4 and sm are 16, step5 and lg are 24, step6
     * and xl2 are 32, and section and xs4 are 2. Each is an independent literal, so changing one
     * leaves its twin unchanged.
     */
    object Spacing {
        const val none = 0f
        const val hair = 1f
        /**
         * At 12, xs is larger than xs2 (8), xs3 (4) and xs4 (2); the value falls as the suffix
         * number rises, so choose these by value rather than assuming xs is the smallest.
         */
        const val xs = 12f
        const val section = 2f
        const val sm = 16f
        /**
         * The step1 to step6 members, spread among the other names, form a strictly rising ladder
         * of 4, 8, 12, 16, 24, 32; the gap between steps grows from 4 to 8 after step4.
         */
        const val step1 = 4f
        const val xs3 = 4f
        const val n6 = 6f
        const val step2 = 8f
        const val xs2 = 8f
        const val md = 20f
        const val n10 = 10f
        const val step3 = 12f
        const val lg = 24f
        const val n14 = 14f
        const val xl = 28f
        const val step4 = 16f
        const val n18 = 18f
        const val step5 = 24f
        const val xl2 = 32f
        const val step6 = 32f
        const val xs4 = 2f
    }

    /**
     * Names xs through xl6 rise in value, from 2 to 36. control (4), full, cornerSheet and
     * dropNotice sit outside that sequence.
     */
    object Radius {
        const val xs = 2f
        const val sm = 6f
        const val md = 8f
        const val lg = 12f
        const val xl = 14f
        const val xl2 = 16f
        const val xl3 = 20f
        const val xl4 = 24f
        const val control = 4f
        /**
         * 999 is larger than half of every height token in DesignTokens; the tallest,
         * windowDefaultHeight and siteFrameHeight, are 800, and half of that is 400.
         * Component.buttonRadius repeats the same 999 as a separate literal.
         */
        const val full = 999f
        const val xl5 = 28f
        const val xl6 = 36f
        /**
         * cornerSheet holds the same 28 as xl5, and dropNotice holds the same 18 as
         * Component.dropNoticeRadius. Nothing links these members, so an edit has to be repeated
         * by hand.
         */
        const val cornerSheet = 28f
        const val dropNotice = 18f
    }

    /**
     * Fixed widths, heights and drag distances for screens and panes, given as raw numbers in the
     * same unit as the other size tokens. An xs-to-xl10 scale comes first, followed by values
     * named for specific regions.
     */
    object Layout {
        const val xs = 44f
        const val sm = 48f
        const val md = 52f
        const val lg = 56f
        const val xl = 64f
        /**
         * xs2 (40) and xs3 (36) are smaller than xs (44), the same pattern as in Spacing. The xl
         * run rises at each step, from xl (64) to xl10 (320).
         */
        const val xs2 = 40f
        const val xl2 = 72f
        const val xs3 = 36f
        const val xl3 = 80f
        const val xl4 = 88f
        const val xl5 = 96f
        const val xl6 = 104f
        const val xl7 = 120f
        const val xl8 = 128f
        const val xl9 = 160f
        const val xl10 = 320f
        const val chatSenderAvatar = 32f
        const val chatListPaneWidth = 352f
        /**
         * With the current values, authShowcaseWidth 380 plus authFormPaneWidth 600 is 980, which
         * fits under this 1200 with 220 to spare. authCardMaxWidth 544 also fits inside the 600
         * form pane. Changing any of these four can break both relations.
         */
        const val authSplitMinWidth = 1200f
        const val authShowcaseWidth = 380f
        const val authFormPaneWidth = 600f
        const val authCardMaxWidth = 544f
        const val skeletonLineHeight = 14f
        const val skeletonLineShort = 166f
        const val skeletonLineLong = 220f
        const val boardColumnWidth = 280f
        const val formMaxWidth = 480f
        /**
         * The drag distances come in ordered pairs: voiceLockDistance 64 is below
         * voiceCancelDistance 96, and historyFollowDistance 80 is below historyRevealDistance 200.
         * swipeReplyDistance is 56, the same as lg.
         */
        const val swipeReplyDistance = 56f
        const val voiceLockDistance = 64f
        const val voiceCancelDistance = 96f
        const val historyFollowDistance = 80f
        const val historyRevealDistance = 200f
        const val emptyStateBadge = 72f
        const val emptyStateIcon = 32f
        const val audioBarWidth = 3f
        const val voiceBarWidth = 2f
        const val typingDotSize = 6f
        const val documentPreviewMaxHeight = 240f
        /**
         * The medium chat list pane is 320, which is 32 narrower than chatListPaneWidth at 352 and
         * equal to sidebarMinWidth and xl10.
         */
        const val chatListPaneWidthMedium = 320f
        const val audioWaveHeight = 32f
        const val voiceWaveHeight = 28f
        const val statusMarkSize = 16f
        const val messageMenuWidth = 250f
        const val welcomeFormMaxWidth = 400f
        const val conversationColumnMaxWidth = 768f
        const val contentMaxWidth = 760f
        const val mediaMaxHeight = 420f
        const val sectionColumnWidth = 540f
        const val sectionY = 80f
        const val bootColumnWidth = 448f
        const val folderRailWidth = 72f
        const val sidePanelWidth = 400f
        /**
         * The default window of 1200 by 800 meets the 800 by 600 minimum on both axes. Against
         * Breakpoint, the default width falls between wide (960) and extraWide (1440), and the
         * minimum width of 800 falls below wide.
         */
        const val windowMinWidth = 800f
        const val windowMinHeight = 600f
        const val windowDefaultWidth = 1200f
        const val windowDefaultHeight = 800f
        const val composerSuggestionsHeight = 240f
        const val mediaPlaySize = 52f
        const val artifactPanelWidth = 480f
        const val drawerWidth = 280f
        /**
         * The sidebar values are ordered min 320, ideal 360, max 420, so the ideal lies inside the
         * allowed range; an edit that puts ideal outside min and max breaks that order.
         */
        const val sidebarMinWidth = 320f
        const val sidebarIdealWidth = 360f
        const val sidebarMaxWidth = 420f
        const val siteFrameHeight = 800f
        const val siteFrameWidth = 1280f
        const val artifactPanelWidthExtraWide = 560f
        const val safeAreaBottom = 34f
    }

    /**
     * Two width thresholds in rising order, wide at 960 and extraWide at 1440.
     * Component.siteComputerWidth uses the same 960 as wide, again as an unlinked literal.
     */
    object Breakpoint {
        const val wide = 960f
        const val extraWide = 1440f
    }

    /**
     * Per-widget sizes, paddings, strokes, blurs and radii. Several members have Wide or ExtraWide
     * variants, and a variant is not always larger: buttonCompactHeightWide (32) is below
     * buttonCompactHeight (40), buttonPaddingXWide (16) is below buttonPaddingX (20), and
     * buttonCompactPaddingXWide (12) is below buttonCompactPaddingX (16).
     */
    object Component {
        const val unsentMarkTouchWidth = 36f
        const val touchSmall = 32f
        const val touchCompact = 40f
        const val touchPrimary = 48f
        const val iconSizeXs = 12f
        const val iconSizeSm = 16f
        const val iconSizeCompact = 20f
        const val iconSize = 24f
        const val iconSizeLg = 32f
        const val iconSizeXl = 48f
        const val avatarXs = 16f
        const val avatarSm = 24f
        const val avatarMd = 32f
        const val avatarLg = 40f
        const val avatarXl = 48f
        const val avatarXxl = 64f
        const val avatarHero = 96f
        const val avatarGroup = 28f
        const val avatarDrawer = 44f
        /**
         * Initials sizes pair by suffix with the avatar sizes above: the 16 avatar uses 7, 24 uses
         * 11, 32 uses 14, 40 uses 17, 48 uses 20, 64 uses 26, the 28 group avatar uses 11 and the
         * 96 hero uses 36. Typography.avatar16 repeats the 7 as its first argument.
         */
        const val avatarInitialsXs = 7f
        const val avatarInitialsSm = 11f
        const val avatarInitialsMd = 14f
        const val avatarInitialsLg = 17f
        const val avatarInitialsXl = 20f
        const val avatarInitialsXxl = 26f
        const val avatarInitialsGroup = 11f
        const val avatarInitialsHero = 36f
        /**
         * The three spinner sizes are 12, 15 and 18.5. Only the last is fractional, so converting
         * it to an integer gives 18 or 19 depending on the rounding used.
         */
        const val spinnerRingSm = 12f
        const val spinnerRingMd = 15f
        const val spinnerRingLg = 18.5f
        const val buttonHeight = 48f
        const val buttonSmallHeight = 32f
        const val buttonCompactHeight = 40f
        const val buttonCompactHeightWide = 32f
        const val buttonPaddingX = 20f
        const val buttonCompactPaddingX = 16f
        const val buttonSmallPaddingX = 12f
        const val fieldHeight = 48f
        const val topBarHeight = 64f
        const val topBarHeightCompact = 50f
        /**
         * Same 999 as Radius.full. formFieldRadius (14) and textFieldRadius (12) differ, so the
         * two field tokens give different corners.
         */
        const val buttonRadius = 999f
        const val formFieldRadius = 14f
        const val textFieldRadius = 12f
        const val menuPadding = 8f
        const val paddingXCompact = 16f
        const val badgeHeight = 20f
        const val rowMinHeight = 48f
        const val menuRadius = 20f
        const val menuItemRadius = 12f
        const val switchWidth = 40f
        const val switchHeight = 24f
        const val checkboxSize = 24f
        const val checkboxRadius = 4f
        const val segmentedHeight = 40f
        /**
         * The grabber is 36 by 4 with radius 2, exactly half its height, so its short ends are
         * half circles. Change grabberRadius together with grabberHeight to keep that shape.
         */
        const val grabberWidth = 36f
        const val grabberHeight = 4f
        const val grabberRadius = 2f
        const val paddingX = 20f
        const val paddingXSmall = 12f
        /**
         * Stroke widths: formFieldBorder, fieldFocusLine and control are all 1.5, stroke and
         * strokeV6 are both 1.4, hairline is 1 and strong is 2.
         */
        const val formFieldBorder = 1.5f
        const val fieldFocusLine = 1.5f
        const val stroke = 1.4f
        const val strokeV6 = 1.4f
        const val control = 1.5f
        const val hairline = 1f
        const val strong = 2f
        const val logoHeight = 24f
        const val chartHeight = 140f
        const val chartHeightPanel = 240f
        const val searchBarHeight = 52f
        const val rowMaxHeight = 72f
        const val actionRowHeight = 72f
        const val authLogoHeight = 28f
        const val authAppIconSize = 112f
        const val authAppIconRadius = 25f
        const val authStepNumberSize = 24f
        const val videoMessageWidth = 160f
        const val videoMessageHeight = 284f
        const val videoMessageControl = 28f
        const val videoMessageProgress = 3f
        const val helperCardWidth = 296f
        const val helperCardRadius = 16f
        const val helperCardImageHeight = 148f
        const val inlineCardWidth = 264f
        const val inlineCardRadius = 12f
        const val edgeFadeReach = 48f
        const val imageSetWidth = 288f
        const val imageSetSingleWidth = 264f
        /**
         * Table columns range from 80 to 280. Rows are 44 tall, the same as touchTarget and
         * toastHeight.
         */
        const val tableColumnMinWidth = 80f
        const val tableColumnMaxWidth = 280f
        const val tableRowHeight = 44f
        const val mediaViewerBarHeight = 72f
        const val toastHeight = 44f
        const val linkCardWidth = 264f
        const val linkCardWidthWide = 320f
        const val linkCardCoverHeight = 140f
        /**
         * Modal widths rise from S 480 through M 512, L 640 and Xl 720 to Xxl 880. dialogWidth
         * further down repeats M's 512, and dialogRadius repeats Radius.cornerSheet's 28.
         */
        const val modalWidthS = 480f
        const val modalWidthM = 512f
        const val modalWidthL = 640f
        const val modalWidthXl = 720f
        const val modalWidthXxl = 880f
        const val studioColumnWidthWide = 720f
        const val sheetFadeHeightWide = 80f
        const val buttonPaddingXWide = 16f
        const val iconSizeXxl = 56f
        const val iconButtonSizeSm = 40f
        const val iconButtonSize = 44f
        const val iconButtonSizeLg = 56f
        const val callButtonSize = 64f
        const val callControlsBottom = 56f
        const val dropNoticeMaxWidth = 480f
        const val inlineStatusRadius = 12f
        /**
         * bubbleMaxWidthPerson below has the same 288. The other bubble limits rise from Wide 420
         * to ExtraWide 560 to Assistant 640.
         */
        const val bubbleMaxWidth = 288f
        const val bubblePaddingTop = 12f
        const val bubblePaddingBottom = 12f
        const val bubblePaddingX = 16f
        const val bubbleRadius = 20f
        const val composerRadius = 24f
        const val composerTextMaxHeight = 112f
        const val replyRadius = 16f
        const val menuWidthWide = 360f
        const val sheetFadeHeight = 72f
        const val settingsCardWidth = 320f
        const val planHeaderHeight = 20f
        const val planTagWidth = 56f
        const val planTagHeight = 21f
        const val planTagRadius = 6f
        const val planRowHeight = 36f
        const val settingLineHeight = 40f
        const val callCardWidth = 320f
        const val callTileStripWidth = 176f
        const val callTileStripHeight = 110f
        const val callTileRadius = 16f
        const val callPersonTop = 120f
        const val menuWidth = 264f
        const val agentBadgeRadius = 6f
        const val menuRowHeight = 52f
        const val agentWorkCardWidth = 296f
        const val calendarDateTileWidth = 56f
        const val calendarDateTileHeight = 64f
        const val featureTileSize = 36f
        const val glyphTileRadius = 12f
        const val messageActionButton = 28f
        const val dialogWidth = 512f
        const val dialogRadius = 28f
        const val chipHeight = 34f
        const val chipPlainHeight = 36f
        const val appliedFilterHeight = 36f
        const val submenuWidth = 220f
        const val artifactCardPreviewHeight = 160f
        const val artifactNoteSelectionRadius = 6f
        const val drawerItemRadius = 16f
        const val qrSize = 160f
        const val settingFieldRadius = 12f
        const val dropNoticeRadius = 18f
        const val suggestionsMaxWidth = 480f
        const val dragGhostMaxWidth = 300f
        const val sitePhoneWidth = 393f
        const val composerFieldHeight = 48f
        const val artifactCardMaxWidth = 480f
        const val artifactCardWidth = 264f
        const val artifactCardWidthExtraWide = 320f
        const val artifactCardWidthWide = 320f
        const val artifactVideoPlaySize = 48f
        /**
         * backdropBlur and barBackdropBlur are both 12, and glassBlur is 16; like every value
         * here, they are raw numbers with no unit attached.
         */
        const val backdropBlur = 12f
        const val bannerBesideMinWidth = 720f
        const val bannerRadius = 12f
        const val barBackdropBlur = 12f
        const val bubbleMaxWidthAssistant = 640f
        const val bubbleMaxWidthExtraWide = 560f
        const val bubbleMaxWidthPerson = 288f
        const val bubbleMaxWidthWide = 420f
        const val buttonCompactPaddingXWide = 12f
        const val buttonHeightWide = 48f
        const val chipFilterHeight = 44f
        const val folderChipBackWidth = 64f
        const val glassBlur = 16f
        const val kbdPaddingX = 6f
        const val kbdRadius = 6f
        const val kbdSize = 20f
        const val progressHeight = 4f
        const val publicationCardWidth = 264f
        const val publicationCoverHeight = 80f
        const val publicationCoverWidth = 56f
        const val railAccountHeight = 56f
        const val railAddButton = 28f
        const val railAddHeight = 58f
        const val railDropDash = 3f
        const val railFolderTileHeight = 28f
        const val railGroupWidth = 60f
        const val railItemHeight = 62f
        const val railItemTile = 44f
        const val searchFieldHeight = 36f
        const val siteCardWidthExtraWide = 360f
        const val siteComputerWidth = 960f
        const val studioColumnWidth = 640f
        const val studioWorkMaxWidth = 220f
        const val studioWorkPlaySize = 44f
        const val studioWorkPreviewHeight = 200f
        const val studioWorkSoundSize = 32f
        const val studioWorkTilePreviewHeight = 160f
        const val textAreaMinHeight = 120f
        const val toastDockedMaxWidth = 560f
        const val toastMaxWidth = 480f
        const val toastRadius = 12f
        const val toolbarButtonRadius = 12f
        const val tooltipMaxWidth = 280f
        /**
         * touchTarget 44 equals iconButtonSize. touchSmall 32 and touchCompact 40 are below it,
         * and touchPrimary 48 is above it.
         */
        const val touchTarget = 44f
    }

    /**
     * Each shadow is an ordered list of ShadowLayer values, built from a Color token, four Float
     * numbers and a Boolean. These lists read Color members, so loading Shadow also initializes
     * Color. Keep Color free of references back to Shadow, because a cycle between the two
     * initializers can expose a field that is still null.
     */
    object Shadow {
        /**
         * Four layers. First is shadowV6Ring, with every Float zero except the fourth (1). Next
         * are shadowV6Key (0, 1, 2, 0) and shadowV6Ambient (0, 3, 8, -2). Last is
         * shadowV6Highlight, with its Boolean set to true. raised is an exact copy.
         */
        val elevation1 = listOf(ShadowLayer(Color.shadowV6Ring, 0f, 0f, 0f, 1f, false), ShadowLayer(Color.shadowV6Key, 0f, 1f, 2f, 0f, false), ShadowLayer(Color.shadowV6Ambient, 0f, 3f, 8f, -2f, false), ShadowLayer(Color.shadowV6Highlight, 0f, 1f, 0f, 0f, true))
        /**
         * Adds a shadowV6Deep layer to the elevation1 pattern and uses larger numbers: key 1, 3;
         * ambient 6, 16, -4; deep 16, 36, -10. float and overlay repeat this list layer for layer.
         */
        val elevation2 = listOf(ShadowLayer(Color.shadowV6Ring, 0f, 0f, 0f, 1f, false), ShadowLayer(Color.shadowV6Key, 0f, 1f, 3f, 0f, false), ShadowLayer(Color.shadowV6Ambient, 0f, 6f, 16f, -4f, false), ShadowLayer(Color.shadowV6Deep, 0f, 16f, 36f, -10f, false), ShadowLayer(Color.shadowV6Highlight, 0f, 1f, 0f, 0f, true))
        /**
         * Same five-layer shape as elevation2 with larger numbers again: key 2, 4; ambient 12, 28,
         * -6; deep 32, 64, -16. modal and high are exact copies.
         */
        val elevation3 = listOf(ShadowLayer(Color.shadowV6Ring, 0f, 0f, 0f, 1f, false), ShadowLayer(Color.shadowV6Key, 0f, 2f, 4f, 0f, false), ShadowLayer(Color.shadowV6Ambient, 0f, 12f, 28f, -6f, false), ShadowLayer(Color.shadowV6Deep, 0f, 32f, 64f, -16f, false), ShadowLayer(Color.shadowV6Highlight, 0f, 1f, 0f, 0f, true))
        /**
         * A single shadowV6Key layer whose first Float is -8, the only layers in Shadow with a
         * nonzero first Float. sidePanel is an exact copy.
         */
        val elevationSide = listOf(ShadowLayer(Color.shadowV6Key, -8f, 0f, 24f, 0f, false))
        val float = listOf(ShadowLayer(Color.shadowV6Ring, 0f, 0f, 0f, 1f, false), ShadowLayer(Color.shadowV6Key, 0f, 1f, 3f, 0f, false), ShadowLayer(Color.shadowV6Ambient, 0f, 6f, 16f, -4f, false), ShadowLayer(Color.shadowV6Deep, 0f, 16f, 36f, -10f, false), ShadowLayer(Color.shadowV6Highlight, 0f, 1f, 0f, 0f, true))
        val modal = listOf(ShadowLayer(Color.shadowV6Ring, 0f, 0f, 0f, 1f, false), ShadowLayer(Color.shadowV6Key, 0f, 2f, 4f, 0f, false), ShadowLayer(Color.shadowV6Ambient, 0f, 12f, 28f, -6f, false), ShadowLayer(Color.shadowV6Deep, 0f, 32f, 64f, -16f, false), ShadowLayer(Color.shadowV6Highlight, 0f, 1f, 0f, 0f, true))
        val overlay = listOf(ShadowLayer(Color.shadowV6Ring, 0f, 0f, 0f, 1f, false), ShadowLayer(Color.shadowV6Key, 0f, 1f, 3f, 0f, false), ShadowLayer(Color.shadowV6Ambient, 0f, 6f, 16f, -4f, false), ShadowLayer(Color.shadowV6Deep, 0f, 16f, 36f, -10f, false), ShadowLayer(Color.shadowV6Highlight, 0f, 1f, 0f, 0f, true))
        val raised = listOf(ShadowLayer(Color.shadowV6Ring, 0f, 0f, 0f, 1f, false), ShadowLayer(Color.shadowV6Key, 0f, 1f, 2f, 0f, false), ShadowLayer(Color.shadowV6Ambient, 0f, 3f, 8f, -2f, false), ShadowLayer(Color.shadowV6Highlight, 0f, 1f, 0f, 0f, true))
        val high = listOf(ShadowLayer(Color.shadowV6Ring, 0f, 0f, 0f, 1f, false), ShadowLayer(Color.shadowV6Key, 0f, 2f, 4f, 0f, false), ShadowLayer(Color.shadowV6Ambient, 0f, 12f, 28f, -6f, false), ShadowLayer(Color.shadowV6Deep, 0f, 32f, 64f, -16f, false), ShadowLayer(Color.shadowV6Highlight, 0f, 1f, 0f, 0f, true))
        val sidePanel = listOf(ShadowLayer(Color.shadowV6Key, -8f, 0f, 24f, 0f, false))
        /**
         * dropNotice equals elevationDropNotice, and dragGhost equals elevationDragGhost. In
         * Color, elevationElevationDragGhost0 and elevationElevationDropNotice0 hold the same
         * pair.
         */
        val dropNotice = listOf(ShadowLayer(Color.elevationElevationDropNotice0, 0f, 16f, 40f, 0f, false))
        val dragGhost = listOf(ShadowLayer(Color.elevationElevationDragGhost0, 0f, 16f, 40f, 0f, false), ShadowLayer(Color.elevationElevationDragGhost1, 0f, 2f, 8f, 0f, false))
        /**
         * The only layers with fractional Floats, such as 0.54 and 1.08 on the first layer and
         * 6.49, 11.89 and -1.62 on the second. They use the shadowRaised colors instead of the
         * shadowV6 set.
         */
        val avatarTile = listOf(ShadowLayer(Color.shadowRaisedNear, 0f, 0.54f, 1.08f, 0f, false), ShadowLayer(Color.shadowRaisedFar, 0f, 6.49f, 11.89f, -1.62f, false))
        /**
         * accent and elevationAccent are identical. Each has two accent-colored layers with
         * negative fourth values (-1 and -6), then a shadowV6Gloss layer that passes true, like
         * the highlight layers above.
         */
        val accent = listOf(ShadowLayer(Color.shadowAccentNear, 0f, 2f, 6f, -1f, false), ShadowLayer(Color.shadowAccentFar, 0f, 10f, 24f, -6f, false), ShadowLayer(Color.shadowV6Gloss, 0f, 1f, 0f, 0f, true))
        val elevationAccent = listOf(ShadowLayer(Color.shadowAccentNear, 0f, 2f, 6f, -1f, false), ShadowLayer(Color.shadowAccentFar, 0f, 10f, 24f, -6f, false), ShadowLayer(Color.shadowV6Gloss, 0f, 1f, 0f, 0f, true))
        val elevationDragGhost = listOf(ShadowLayer(Color.elevationElevationDragGhost0, 0f, 16f, 40f, 0f, false), ShadowLayer(Color.elevationElevationDragGhost1, 0f, 2f, 8f, 0f, false))
        val elevationDropNotice = listOf(ShadowLayer(Color.elevationElevationDropNotice0, 0f, 16f, 40f, 0f, false))
    }

    /**
     * Durations are Int millisecond counts, as the member names say, plus one easing curve.
     * Sorted, they run fastMillis 150, dragLiftMillis 180, streamGrowMillis 200, settleMillis 240,
     * standardMillis 250, emphasizedMillis and streamInMillis 400, tooltipDelayMillis 500,
     * pulseMillis and shimmerMillis 1200, toastMillis 3000, connectedToastMillis 4000 and
     * dropNoticeMillis 6000.
     */
    object Motion {
        const val fastMillis = 150
        const val settleMillis = 240
        const val standardMillis = 250
        const val emphasizedMillis = 400
        const val tooltipDelayMillis = 500
        const val pulseMillis = 1200
        const val toastMillis = 3000
        const val connectedToastMillis = 4000
        const val dropNoticeMillis = 6000
        /**
         * Zero, so any delay computed as an index times staggerMillis is also zero: item 5 gets 5
         * × 0 = 0, the same as item 0.
         */
        const val staggerMillis = 0
        const val streamInMillis = 400
        const val streamGrowMillis = 200
        const val shimmerMillis = 1200
        /**
         * The only non-const member of Motion, because a CubicBezier instance is not a
         * compile-time constant; it is created once, when Motion is first loaded.
         */
        val ease = CubicBezier(0.16f, 1f, 0.3f, 1f)
        const val dragLiftMillis = 180
    }

    /**
     * Alpha multipliers, ranging from 0.06 to 0.93, so every value is inside 0 to 1. disabled,
     * dragSource and scrim share 0.4, and pending, dimmed and edgeFadeSoft share 0.6.
     */
    object Opacity {
        const val pending = 0.6f
        const val ownTime = 0.8f
        const val dimmed = 0.6f
        const val disabled = 0.4f
        const val dragSource = 0.4f
        const val halo = 0.18f
        const val skeleton = 0.1f
        /**
         * Pressed values are higher than the matching hover values: statePressed 0.14 against
         * stateHover 0.08, and stateRowPressed 0.1 against stateRowHover 0.06. stateExpanded uses
         * the same 0.06 as row hover.
         */
        const val statePressed = 0.14f
        const val pulseFaded = 0.45f
        const val scrim = 0.4f
        const val barBackdrop = 0.93f
        const val pinnedGlass = 0.88f
        const val noticeClose = 0.72f
        const val stateExpanded = 0.06f
        const val stateNoticeHover = 0.12f
        const val stateHover = 0.08f
        const val stateRowPressed = 0.1f
        const val stateRowHover = 0.06f
        const val kbdOnDark = 0.2f
        const val edgeFadeSoft = 0.6f
        const val barBackdropEdge = 0.7f
        const val spinnerTrackDanger = 0.25f
        const val spinnerTrackOnAccent = 0.3f
    }

    /**
     * All three typography objects follow fixed argument patterns. The Int argument is always 400
     * or 500, and the Boolean is always false. The last argument is 14 for every TypeFamily.Base
     * token, 32 for every TypeFamily.Display token and null for every TypeFamily.Code token.
     */
    object Typography {
        /**
         * body and bodyL are identical here, as are monoCode and monoL, and display and
         * displayHero. In TypographyWide those pairs differ; for example, bodyL is 16 there and
         * body is 15.
         */
        val body = TypographyToken(14f, 19f, 400, 0f, false, TypeFamily.Base, 14f)
        val bodyS = TypographyToken(13f, 19f, 400, 0f, false, TypeFamily.Base, 14f)
        val bodyL = TypographyToken(14f, 19f, 400, 0f, false, TypeFamily.Base, 14f)
        val label = TypographyToken(12f, 17f, 500, 0f, false, TypeFamily.Base, 14f)
        val labelL = TypographyToken(13f, 19f, 500, 0f, false, TypeFamily.Base, 14f)
        /**
         * Positive fourth arguments appear only as 0.06, on caption, captionRegular,
         * captionSRegular, section and railCaption.
         */
        val caption = TypographyToken(11f, 16f, 500, 0.06f, false, TypeFamily.Base, 14f)
        val mono = TypographyToken(11f, 16f, 500, 0f, false, TypeFamily.Code, null)
        /**
         * avatar16 has the same arguments in all three typography objects, and its 7 matches
         * Component.avatarInitialsXs.
         */
        val avatar16 = TypographyToken(7f, 16f, 500, 0f, false, TypeFamily.Base, 14f)
        val monoS = TypographyToken(10f, 15f, 500, 0f, false, TypeFamily.Code, null)
        val bodyXl = TypographyToken(15f, 23f, 400, 0f, false, TypeFamily.Base, 14f)
        val labelXl = TypographyToken(14f, 19f, 500, 0f, false, TypeFamily.Base, 14f)
        /**
         * Negative fourth arguments scale with the first: title has 16 with -0.16, which is -0.01
         * per unit, as does titleL with 18 and -0.18. display has 26 with -0.39, or -0.015 per
         * unit, and displayL has 36 with -0.72, or -0.02 per unit. Larger display text therefore
         * gets proportionally more negative values.
         */
        val title = TypographyToken(16f, 23f, 500, -0.16f, false, TypeFamily.Display, 32f)
        val titleS = TypographyToken(15f, 21f, 500, 0f, false, TypeFamily.Display, 32f)
        val titleL = TypographyToken(18f, 23f, 500, -0.18f, false, TypeFamily.Display, 32f)
        val display = TypographyToken(26f, 32f, 500, -0.39f, false, TypeFamily.Display, 32f)
        val heading = TypographyToken(13f, 19f, 500, 0f, false, TypeFamily.Display, 32f)
        val button = TypographyToken(15f, 21f, 500, 0f, false, TypeFamily.Display, 32f)
        val section = TypographyToken(12f, 18f, 500, 0.06f, false, TypeFamily.Display, 32f)
        val monoCode = TypographyToken(13f, 18f, 400, 0f, false, TypeFamily.Code, null)
        val monoL = TypographyToken(13f, 18f, 400, 0f, false, TypeFamily.Code, null)
        val railCaption = TypographyToken(10f, 16f, 500, 0.06f, false, TypeFamily.Base, 14f)
        val displayL = TypographyToken(36f, 42f, 500, -0.72f, false, TypeFamily.Display, 32f)
        val monoRegular = TypographyToken(11f, 16f, 400, 0f, false, TypeFamily.Code, null)
        val captionRegular = TypographyToken(12f, 17f, 400, 0.06f, false, TypeFamily.Base, 14f)
        val captionSRegular = TypographyToken(11f, 16f, 400, 0.06f, false, TypeFamily.Base, 14f)
        val buttonS = TypographyToken(14f, 20f, 400, 0f, false, TypeFamily.Base, 14f)
        val displayHero = TypographyToken(26f, 32f, 500, -0.39f, false, TypeFamily.Display, 32f)
    }

    /**
     * Same 27 member names in the same order as Typography. No shared supertype ties the objects
     * together, so the compiler does not catch a member added to one and missing from another.
     * Most values are 1 or 2 higher than in Typography; body goes from 14 to 15 and button from 15
     * to 17. section, monoCode, display, displayL, captionRegular, captionSRegular, buttonS and
     * avatar16 are unchanged.
     */
    object TypographyWide {
        val body = TypographyToken(15f, 21f, 400, 0f, false, TypeFamily.Base, 14f)
        val bodyS = TypographyToken(15f, 21f, 400, 0f, false, TypeFamily.Base, 14f)
        val bodyL = TypographyToken(16f, 21f, 400, 0f, false, TypeFamily.Base, 14f)
        val label = TypographyToken(14f, 19f, 500, 0f, false, TypeFamily.Base, 14f)
        val labelL = TypographyToken(15f, 21f, 500, 0f, false, TypeFamily.Base, 14f)
        val caption = TypographyToken(12f, 17f, 500, 0.06f, false, TypeFamily.Base, 14f)
        val mono = TypographyToken(13f, 18f, 500, 0f, false, TypeFamily.Code, null)
        val avatar16 = TypographyToken(7f, 16f, 500, 0f, false, TypeFamily.Base, 14f)
        val monoS = TypographyToken(11f, 16f, 500, 0f, false, TypeFamily.Code, null)
        val bodyXl = TypographyToken(17f, 25f, 400, 0f, false, TypeFamily.Base, 14f)
        val labelXl = TypographyToken(16f, 21f, 500, 0f, false, TypeFamily.Base, 14f)
        val title = TypographyToken(18f, 23f, 500, -0.18f, false, TypeFamily.Display, 32f)
        val titleS = TypographyToken(16f, 21f, 500, 0f, false, TypeFamily.Display, 32f)
        val titleL = TypographyToken(20f, 25f, 500, -0.2f, false, TypeFamily.Display, 32f)
        val display = TypographyToken(26f, 32f, 500, -0.39f, false, TypeFamily.Display, 32f)
        val heading = TypographyToken(15f, 21f, 500, 0f, false, TypeFamily.Display, 32f)
        val button = TypographyToken(17f, 21f, 500, 0f, false, TypeFamily.Display, 32f)
        val section = TypographyToken(12f, 18f, 500, 0.06f, false, TypeFamily.Display, 32f)
        val monoCode = TypographyToken(13f, 18f, 400, 0f, false, TypeFamily.Code, null)
        val monoL = TypographyToken(15f, 20f, 400, 0f, false, TypeFamily.Code, null)
        val railCaption = TypographyToken(10f, 17f, 500, 0.06f, false, TypeFamily.Base, 14f)
        val displayL = TypographyToken(36f, 42f, 500, -0.72f, false, TypeFamily.Display, 32f)
        val monoRegular = TypographyToken(13f, 18f, 400, 0f, false, TypeFamily.Code, null)
        val captionRegular = TypographyToken(12f, 17f, 400, 0.06f, false, TypeFamily.Base, 14f)
        val captionSRegular = TypographyToken(11f, 16f, 400, 0.06f, false, TypeFamily.Base, 14f)
        val buttonS = TypographyToken(14f, 20f, 400, 0f, false, TypeFamily.Base, 14f)
        /**
         * displayHero here equals displayL (36, 42, -0.72), while in Typography it equals display
         * (26, 32, -0.39).
         */
        val displayHero = TypographyToken(36f, 42f, 500, -0.72f, false, TypeFamily.Display, 32f)
    }

    /**
     * Each of its 27 tokens has the same arguments as the token with the same name in
     * TypographyWide. The two are separate objects, so a change to one set must be copied to the
     * other to keep them equal.
     */
    object TypographyExtraWide {
        val body = TypographyToken(15f, 21f, 400, 0f, false, TypeFamily.Base, 14f)
        val bodyS = TypographyToken(15f, 21f, 400, 0f, false, TypeFamily.Base, 14f)
        val bodyL = TypographyToken(16f, 21f, 400, 0f, false, TypeFamily.Base, 14f)
        val label = TypographyToken(14f, 19f, 500, 0f, false, TypeFamily.Base, 14f)
        val labelL = TypographyToken(15f, 21f, 500, 0f, false, TypeFamily.Base, 14f)
        val caption = TypographyToken(12f, 17f, 500, 0.06f, false, TypeFamily.Base, 14f)
        val mono = TypographyToken(13f, 18f, 500, 0f, false, TypeFamily.Code, null)
        val avatar16 = TypographyToken(7f, 16f, 500, 0f, false, TypeFamily.Base, 14f)
        val monoS = TypographyToken(11f, 16f, 500, 0f, false, TypeFamily.Code, null)
        val bodyXl = TypographyToken(17f, 25f, 400, 0f, false, TypeFamily.Base, 14f)
        val labelXl = TypographyToken(16f, 21f, 500, 0f, false, TypeFamily.Base, 14f)
        val title = TypographyToken(18f, 23f, 500, -0.18f, false, TypeFamily.Display, 32f)
        val titleS = TypographyToken(16f, 21f, 500, 0f, false, TypeFamily.Display, 32f)
        val titleL = TypographyToken(20f, 25f, 500, -0.2f, false, TypeFamily.Display, 32f)
        val display = TypographyToken(26f, 32f, 500, -0.39f, false, TypeFamily.Display, 32f)
        val heading = TypographyToken(15f, 21f, 500, 0f, false, TypeFamily.Display, 32f)
        val button = TypographyToken(17f, 21f, 500, 0f, false, TypeFamily.Display, 32f)
        val section = TypographyToken(12f, 18f, 500, 0.06f, false, TypeFamily.Display, 32f)
        val monoCode = TypographyToken(13f, 18f, 400, 0f, false, TypeFamily.Code, null)
        val monoL = TypographyToken(15f, 20f, 400, 0f, false, TypeFamily.Code, null)
        val railCaption = TypographyToken(10f, 17f, 500, 0.06f, false, TypeFamily.Base, 14f)
        val displayL = TypographyToken(36f, 42f, 500, -0.72f, false, TypeFamily.Display, 32f)
        val monoRegular = TypographyToken(13f, 18f, 400, 0f, false, TypeFamily.Code, null)
        val captionRegular = TypographyToken(12f, 17f, 400, 0.06f, false, TypeFamily.Base, 14f)
        val captionSRegular = TypographyToken(11f, 16f, 400, 0.06f, false, TypeFamily.Base, 14f)
        val buttonS = TypographyToken(14f, 20f, 400, 0f, false, TypeFamily.Base, 14f)
        val displayHero = TypographyToken(36f, 42f, 500, -0.72f, false, TypeFamily.Display, 32f)
    }

    /**
     * Font family lists, each ordered from a specific family to more generic ones; entries such as
     * system-ui, sans-serif, ui-monospace and monospace are CSS generic family keywords.
     * TypographyToken refers to TypeFamily values rather than to these lists.
     */
    object FontFamily {
        val base = listOf(
            "Inter",
            "ui-sans-serif",
            "system-ui",
            "sans-serif",
        )
        /**
         * display is the base list with one extra family in front of it, so its second through
         * last entries are exactly base.
         */
        val display = listOf(
            "Inter Display",
            "Inter",
            "ui-sans-serif",
            "system-ui",
            "sans-serif",
        )
        /**
         * code shares no entry with base or display and ends with the two monospace generic
         * keywords.
         */
        val code = listOf(
            "Geist Mono",
            "ui-monospace",
            "monospace",
        )
    }

    /**
     * Each ColorToken takes two Long values. Many members are aliases holding the same pair under
     * another name: ink, textPrimary, bgInverse and canvasInverse; canvas, bgCanvas, textInverse
     * and inkInverse; scrim and bgScrim; glass and glassFill; danger and statusDanger. Each is its
     * own literal, so changing one name does not change its aliases, and searching by value finds
     * all of them.
     */
    object Color {
        /**
         * brand, surfaceLogoCircle and logoAccent share one pair. It repeats the same Long in both
         * positions, as do other tokens such as surfaceMedia, glassFill and qrPaper.
         */
        val brand = ColorToken(4291513097L, 4291513097L)
        val bgCanvas = ColorToken(4294440953L, 4279308563L)
        val surfaceMuted = ColorToken(4294440953L, 4280163873L)
        val surfaceSunken = ColorToken(4293848817L, 4278979597L)
        val bgSubtle = ColorToken(4293848817L, 4280492838L)
        val surfaceDefault = ColorToken(4294967295L, 4279900701L)
        val surfaceElevated = ColorToken(4294967295L, 4280492838L)
        /**
         * The A0, A20, A55 and A88 members of surfaceElevated, and of bgCanvas further down, are
         * separate literals; editing surfaceElevated or bgCanvas does not update them.
         */
        val surfaceElevatedA0 = ColorToken(16777215L, 2302758L)
        val surfaceElevatedA20 = ColorToken(872415231L, 857940774L)
        val surfaceElevatedA55 = ColorToken(2365587455L, 2351112998L)
        val surfaceElevatedA88 = ColorToken(3774873599L, 3760399142L)
        val surfaceInverse = ColorToken(4281084974L, 4293256682L)
        val surfaceTooltip = ColorToken(4281084974L, 4293256682L)
        val surfacePressed = ColorToken(4293322474L, 4281084976L)
        val surfaceMedia = ColorToken(4279176976L, 4279176976L)
        val surfaceLogoCircle = ColorToken(4291513097L, 4291513097L)
        val textPrimary = ColorToken(4280032286L, 4294111988L)
        val textSecondary = ColorToken(4282927181L, 4291282892L)
        val textMuted = ColorToken(4285295730L, 4288190623L)
        val textFaint = ColorToken(4287532691L, 4285427316L)
        val textInverse = ColorToken(4294440953L, 4279308563L)
        val textInverseMuted = ColorToken(4287532691L, 4285427316L)
        val textOnAccent = ColorToken(4294967295L, 4279900701L)
        /**
         * borderSubtle equals line, and borderControl equals lineStrong, inkFaint, textFaint and
         * textInverseMuted.
         */
        val borderSubtle = ColorToken(4293651439L, 318767103L)
        val borderStrong = ColorToken(4288782760L, 4284703593L)
        val borderControl = ColorToken(4287532691L, 4285427316L)
        val brandInk = ColorToken(4290920716L, 4293548044L)
        val accentSecondary = ColorToken(4285295730L, 4287532691L)
        val accentHover = ColorToken(4281216043L, 4292926940L)
        val accentPressed = ColorToken(4282203455L, 4290887613L)
        val bgSelected = ColorToken(4293848817L, 704643071L)
        val glassFill = ColorToken(1711276032L, 1711276032L)
        val glassFillHover = ColorToken(2231369728L, 2231369728L)
        val glassFillPressed = ColorToken(2734686208L, 2734686208L)
        val badgeSheen = ColorToken(4294967295L, 1308622847L)
        val mediaBackdrop = ColorToken(4279176976L, 4279176976L)
        val statusOnStatus = ColorToken(4294967295L, 4294967295L)
        val statusDangerPressed = ColorToken(4288413995L, 4294941085L)
        val accentOrangeSoft = ColorToken(4294962645L, 4286328082L)
        val accentOnInverse = ColorToken(4294045420L, 4280032286L)
        val accentTealSoft = ColorToken(4292344051L, 4278200356L)
        val accentVioletSoft = ColorToken(4294241535L, 4280818231L)
        val presenceOnline = ColorToken(4278221365L, 4280136791L)
        val accentOnInverseHover = ColorToken(4293322474L, 4281084976L)
        val elevationElevationDragGhost1 = ColorToken(335544320L, 335544320L)
        val shade = ColorToken(303832094L, 855638016L)
        val shadeCardFar = ColorToken(219946014L, 438049822L)
        val shadowFloatFar = ColorToken(555490334L, 1109138462L)
        /**
         * The shadowV6 colors (Ring, Key, Ambient, Deep, Highlight and Gloss) are the ones the
         * Shadow elevation lists use. shadowV6Ring and shadowV6Highlight have the same second
         * value as borderSubtle.
         */
        val shadowV6Ring = ColorToken(303305760L, 318767103L)
        val shadowAccentFar = ColorToken(689115924L, 1108546324L)
        val shadowModalFar = ColorToken(555490334L, 2567900944L)
        val shadowModalNear = ColorToken(303832094L, 1712262928L)
        val shadeCardNear = ColorToken(169614366L, 337386526L)
        val qrInk = ColorToken(4279571218L, 4279571218L)
        val bgElevated = ColorToken(4294769917L, 4280163873L)
        val canvas = ColorToken(4294440953L, 4279308563L)
        val shadowV6Deep = ColorToken(554964000L, 2650800128L)
        val shadowV6Key = ColorToken(336860192L, 1795162112L)
        val agentNeedsYou = ColorToken(4292441862L, 4292441862L)
        val bgInverse = ColorToken(4280032286L, 4294111988L)
        val ink = ColorToken(4280032286L, 4294111988L)
        val surface = ColorToken(4294967295L, 4279900701L)
        val accent = ColorToken(4279440148L, 4294440953L)
        val success = ColorToken(4278221115L, 4278233686L)
        val accentIndigo = ColorToken(4284438012L, 4284438012L)
        val agent = ColorToken(4294538006L, 4294538006L)
        val bgScrim = ColorToken(1712262928L, 2567900944L)
        val statusDangerHover = ColorToken(4289728820L, 4294869898L)
        val accentOrange = ColorToken(4290920716L, 4293548044L)
        val inkMuted = ColorToken(4285295730L, 4288190623L)
        val inkSecondary = ColorToken(4282927181L, 4291282892L)
        val onAccentColor = ColorToken(4294967295L, 4294967295L)
        val lineStrong = ColorToken(4287532691L, 4285427316L)
        val line = ColorToken(4293651439L, 318767103L)
        val accentTeal = ColorToken(4278812019L, 4278812019L)
        val bgCanvasA88 = ColorToken(3774347257L, 3759214867L)
        val shadeModalNear = ColorToken(303832094L, 1712262928L)
        val accentBlue = ColorToken(4278743747L, 4278743747L)
        val accentGreenSoft = ColorToken(4292276950L, 4280168478L)
        val infoSoft = ColorToken(4292734463L, 4280036671L)
        val statusSuccessSoft = ColorToken(4292080602L, 4279971873L)
        val statusInfo = ColorToken(4278217658L, 4279277566L)
        val statusDanger = ColorToken(4291112517L, 4294533231L)
        val accentGreen = ColorToken(4278229801L, 4278229801L)
        val bgCanvasA0 = ColorToken(16250873L, 1118483L)
        val avatarTileReflection = ColorToken(1392508927L, 318767103L)
        val bgCanvasA20 = ColorToken(871888889L, 856756499L)
        val accentPrimary = ColorToken(4279440148L, 4294440953L)
        val panelInk = ColorToken(4294440953L, 4294638332L)
        val accentIndigoSoft = ColorToken(4293718015L, 4280032827L)
        val shadowV6Gloss = ColorToken(956301311L, 956301311L)
        val accentSoft = ColorToken(4293059301L, 4281808954L)
        /**
         * Tone and avatar colors come in matching pairs. toneMintInk equals avatarMint and
         * presenceOnline, and toneMintSurface equals avatarMintSoft. Likewise, each Sky, Sand and
         * Rose tone equals avatarSky, avatarSand or avatarRose, or that color's Soft form.
         */
        val toneMintInk = ColorToken(4278221365L, 4280136791L)
        val shadowV6Highlight = ColorToken(16777215L, 318767103L)
        val scrim = ColorToken(1712262928L, 2567900944L)
        val avatarTileStroke = ColorToken(4294967295L, 704643071L)
        val elevationElevationDragGhost0 = ColorToken(771751936L, 771751936L)
        val panelInkMuted = ColorToken(4287532691L, 4288190623L)
        val avatarTileHighlight = ColorToken(4294967295L, 704643071L)
        val avatarRoseSoft = ColorToken(4294960618L, 4282788657L)
        val accentViolet = ColorToken(4288946684L, 4288946684L)
        val shadeModalFar = ColorToken(555490334L, 2567900944L)
        val bgCanvasA55 = ColorToken(2365061113L, 2349928723L)
        val toneSkyInk = ColorToken(4278218909L, 4278232806L)
        val danger = ColorToken(4291112517L, 4294533231L)
        val toneMintSurface = ColorToken(4292146137L, 4280432423L)
        val shadowCardFar = ColorToken(219946014L, 438049822L)
        val statusSuccess = ColorToken(4278221115L, 4278233686L)
        val shadowV6Ambient = ColorToken(387191840L, 2046820352L)
        val toneSkySurface = ColorToken(4292276223L, 4280104516L)
        val inkInverse = ColorToken(4294440953L, 4279308563L)
        val glass = ColorToken(1711276032L, 1711276032L)
        val statusWarning = ColorToken(4286408448L, 4289696002L)
        val toneSandSurface = ColorToken(4294895562L, 4282331163L)
        val toneRoseInk = ColorToken(4290133090L, 4294666900L)
        val statusInfoSoft = ColorToken(4292734463L, 4280036671L)
        val statusWarningSoft = ColorToken(4294306760L, 4281477907L)
        val accentPink = ColorToken(4292152703L, 4292152703L)
        val accentPinkSoft = ColorToken(4294961905L, 4281668899L)
        val warning = ColorToken(4286408448L, 4289696002L)
        val toneSandInk = ColorToken(4287651584L, 4292120066L)
        val avatarMintSoft = ColorToken(4292146137L, 4280432423L)
        val successSoft = ColorToken(4292080602L, 4279971873L)
        val shadowAccentNear = ColorToken(1108546324L, 1712526100L)
        val glassOn = ColorToken(4294967295L, 4294967295L)
        val accentBlueSoft = ColorToken(4293260031L, 4278854459L)
        val avatarRose = ColorToken(4290133090L, 4294666900L)
        val logoAccent = ColorToken(4291513097L, 4291513097L)
        val logoOnAccent = ColorToken(4294967295L, 4294967295L)
        val avatarTileGloss = ColorToken(4294967295L, 318767103L)
        val inkFaint = ColorToken(4287532691L, 4285427316L)
        /**
         * dangerHover equals statusDangerHover. The soft forms dangerSoft, warningSoft,
         * successSoft and infoSoft each equal their status-prefixed twins.
         */
        val dangerHover = ColorToken(4289728820L, 4294869898L)
        val panel = ColorToken(4280032286L, 4278979598L)
        val canvasInverse = ColorToken(4280032286L, 4294111988L)
        val statusDangerSoft = ColorToken(4294960870L, 4282393894L)
        val shadowCardNear = ColorToken(169614366L, 337386526L)
        val avatarSky = ColorToken(4278218909L, 4278232806L)
        val avatarSkySoft = ColorToken(4292276223L, 4280104516L)
        val avatarSand = ColorToken(4287651584L, 4292120066L)
        val avatarSandSoft = ColorToken(4294895562L, 4282331163L)
        val accentStrong = ColorToken(4279373839L, 4294703865L)
        val elevationElevationDropNotice0 = ColorToken(771751936L, 771751936L)
        val warningSoft = ColorToken(4294306760L, 4281477907L)
        val dangerSoft = ColorToken(4294960870L, 4282393894L)
        val toneRoseSurface = ColorToken(4294960618L, 4282788657L)
        /**
         * statusAttention and agentNeedsYou hold the same pair.
         */
        val statusAttention = ColorToken(4292441862L, 4292441862L)
        val onAccent = ColorToken(4294967295L, 4279900701L)
        val shadowFloatNear = ColorToken(303832094L, 605821982L)
        val surfaceAvatarMark = ColorToken(4293848817L, 4282203455L)
        val shadowRaisedFar = ColorToken(387718174L, 773594142L)
        val surfaceCallTile = ColorToken(4293322474L, 4279900701L)
        val shadowRaisedNear = ColorToken(253500446L, 521935902L)
        val qrPaper = ColorToken(4294967295L, 4294967295L)
        val avatarMint = ColorToken(4278221365L, 4280136791L)
        /**
         * info has the same pair as statusInfo. No member of Color reads another member, so
         * declaration order does not matter and a new token can go anywhere in the object.
         */
        val info = ColorToken(4278217658L, 4279277566L)
    }
}

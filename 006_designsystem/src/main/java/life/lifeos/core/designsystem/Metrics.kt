/*
 * Keeps the app's layout dimensions as fixed Dp values in one Kotlin object, so components share
 * sizes by name rather than by repeating numbers. The object has no methods and no mutable state:
 * each member is a read-only val, set once when the object is first accessed, and callers only
 * read it. Several names hold the same number (48.dp serves touchPrimary, fieldHeight,
 * buttonHeight and composerFieldHeight), so changing one name leaves the others where they are.
 */
package life.lifeos.core.designsystem

import androidx.compose.ui.unit.dp

/**
 * Named layout dimensions: every size, height, radius and touch/icon target
 * lives here, named by intent.
 */
object Metrics {
    // Control heights
    val touchTarget = 44.dp
    val touchPrimary = 48.dp      // primary control height
    /**
     * Control heights step down 48, 44, 40, 32 dp; touchCompact and touchSmall are both below the
     * 44 dp touchTarget.
     */
    val touchCompact = 40.dp
    val touchSmall = 32.dp

    // Icon sizes
    val iconSize = 24.dp
    /**
     * Icon sizes run 12, 16, 20, 24, 32, 48, 56 dp; a 24 dp icon centred in the 44 dp touchTarget
     * leaves 10 dp on each side.
     */
    val iconSizeCompact = 20.dp
    val iconSizeSm = 16.dp
    val iconSizeXs = 12.dp
    val iconSizeLg = 32.dp
    val iconSizeXl = 48.dp
    val iconSizeXxl = 56.dp

    // Shared control sizes
    val kbdSize = 20.dp
    val kbdPaddingX = 6.dp
    val kbdRadius = 6.dp
    val switchWidth = 40.dp
    val switchHeight = 24.dp
    val checkboxSize = 24.dp
    val checkboxRadius = 4.dp
    val menuRadius = 20.dp
    val menuItemRadius = 12.dp
    /**
     * menuWidth shares its 264 dp with publicationCardWidth, linkCardWidth, artifactCardWidth and
     * inlineCardWidth, and menuWidthWide matches siteCardWidthExtraWide at 360 dp.
     */
    val menuWidth = 264.dp
    val menuWidthWide = 360.dp
    val submenuWidth = 220.dp
    val menuPadding = 8.dp
    val topBarHeight = 64.dp
    val topBarHeightCompact = 50.dp
    val searchBarHeight = 52.dp
    val searchFieldHeight = 36.dp
    val toolbarButtonRadius = 12.dp
    val drawerItemRadius = 16.dp
    val glyphTileRadius = 12.dp

    // Borders
    val hairline = 1.dp
    /**
     * Fractional widths such as 1.4 work because the dp extension also exists for Double; strokeV6
     * further down holds the same 1.4 dp as a separate value.
     */
    val stroke = 1.4.dp
    val control = 1.5.dp

    // Small atoms
    val grabberWidth = 36.dp
    val grabberHeight = 4.dp
    val grabberRadius = 2.dp
    val iconButtonSize = 44.dp
    val iconButtonSizeLg = 56.dp
    val iconButtonSizeSm = 40.dp
    val badgeHeight = 20.dp

    // Avatar sizes
    val avatarXs = 16.dp
    val avatarSm = 24.dp
    val avatarMd = 32.dp
    val avatarXl = 48.dp
    val avatarXxl = 64.dp
    /**
     * No value here refers to another, so declaration order has no effect; by size, avatarLg (40)
     * falls between avatarMd (32) and avatarXl (48).
     */
    val avatarLg = 40.dp
    val avatarHero = 96.dp
    val avatarGroup = 28.dp
    val avatarDrawer = 44.dp
    /**
     * The initials values are Dp, not sp, and pair with avatar sizes by suffix: avatarMd at 32
     * goes with 14, a little under half the diameter. Sm and Group both use 11.
     */
    val avatarInitialsXs = 7.dp
    val avatarInitialsSm = 11.dp
    val avatarInitialsGroup = 11.dp
    val avatarInitialsMd = 14.dp
    val avatarInitialsLg = 17.dp
    val avatarInitialsXl = 20.dp
    val avatarInitialsXxl = 26.dp
    val avatarInitialsHero = 36.dp

    // Fields / buttons
    val fieldHeight = 48.dp
    val fieldFocusLine = 1.5.dp
    val formFieldBorder = 1.5.dp
    val formFieldRadius = 14.dp
    val settingFieldRadius = 12.dp
    val settingLineHeight = 40.dp
    val buttonHeight = 48.dp
    /**
     * buttonHeightWide equals buttonHeight at 48 dp, so the standard and wide buttons differ only
     * in padding (20 against 16 dp). The compact pair does change height, from 40 to 32 dp.
     */
    val buttonHeightWide = 48.dp
    val buttonPaddingX = 20.dp
    val buttonPaddingXWide = 16.dp
    val buttonCompactHeight = 40.dp
    val buttonCompactHeightWide = 32.dp
    val buttonCompactPaddingX = 16.dp
    val buttonCompactPaddingXWide = 12.dp
    val buttonSmallHeight = 32.dp
    val buttonSmallPaddingX = 12.dp
    /**
     * Used as a corner radius, 999 dp is far more than half of any button height here. Compose's
     * rounded shapes scale oversized radii down to fit, so a 48 dp button gets fully round 24 dp
     * ends.
     */
    val buttonRadius = 999.dp

    // Horizontal paddings
    val paddingX = 20.dp
    val paddingXCompact = 16.dp
    val paddingXSmall = 12.dp

    // ── Overlay / interaction ────────────────────────────────────────
    val glassBlur = 16.dp

    /**
     * backdropBlur and barBackdropBlur are both 12 dp, 4 dp less than glassBlur.
     */
    val backdropBlur = 12.dp

    val barBackdropBlur = 12.dp

    // ── Chat navigation rail ─────────────────────────────────────────
    val railItemHeight = 62.dp
    val railItemTile = 44.dp
    val railGroupWidth = 60.dp
    val railFolderTileHeight = 28.dp
    val railAccountHeight = 56.dp
    val railAddHeight = 58.dp
    val railAddButton = 28.dp
    val railDropDash = 3.dp
    val folderChipBackWidth = 64.dp
    val dragGhostMaxWidth = 300.dp

    val chipHeight = 34.dp
    val chipPlainHeight = 36.dp
    val chipFilterHeight = 44.dp
    val appliedFilterHeight = 36.dp
    val edgeFadeReach = 48.dp

    val rowMinHeight = 48.dp
    /**
     * rowMinHeight and rowMaxHeight bound a 48 to 72 dp range, and actionRowHeight sits at its
     * top.
     */
    val rowMaxHeight = 72.dp
    val actionRowHeight = 72.dp
    val segmentedHeight = 40.dp
    val qrSize = 160.dp

    val strokeV6 = 1.4.dp

    val strong = 2.dp

    // Progress / spinner / auth
    val progressHeight = 4.dp
    val featureTileSize = 36.dp
    val spinnerRingSm = 12.dp
    val spinnerRingMd = 15.dp
    /**
     * Spinner rings grow 12, 15, 18.5 dp; the large ring is the only half-dp value among them.
     */
    val spinnerRingLg = 18.5.dp
    val authAppIconSize = 112.dp
    val authAppIconRadius = 25.dp
    val authLogoHeight = 28.dp
    val authStepNumberSize = 24.dp

    // ── List / table ─────────────────────────────────────────────────
    val tableColumnMinWidth = 80.dp
    /**
     * Column widths span 80 to 280 dp, and tableRowHeight matches touchTarget at 44 dp.
     */
    val tableColumnMaxWidth = 280.dp
    val tableRowHeight = 44.dp

    // ── Call screen ──────────────────────────────────────────────────
    val callControlsBottom = 56.dp
    val callButtonSize = 64.dp
    val callPersonTop = 120.dp

    // ── Publications ─────────────────────────────────────────────────
    val publicationCardWidth = 264.dp
    val publicationCoverHeight = 80.dp
    val publicationCoverWidth = 56.dp

    // ── Chat / messages ──────────────────────────────────────────────
    val bubbleMaxWidth = 288.dp
    /**
     * Bubble width caps are 288 dp for both the default and the person bubble, then 420 for wide
     * and 560 for extra wide. The assistant cap, 640, equals studioColumnWidth and modalWidthL.
     */
    val bubbleMaxWidthAssistant = 640.dp
    val bubbleMaxWidthPerson = 288.dp
    val bubbleMaxWidthWide = 420.dp
    val bubbleMaxWidthExtraWide = 560.dp
    val bubblePaddingX = 16.dp
    val bubblePaddingTop = 12.dp
    val bubblePaddingBottom = 12.dp
    val messageActionButton = 28.dp
    val bubbleRadius = 20.dp
    val replyRadius = 16.dp
    val settingsCardWidth = 320.dp

    // Video messages
    val videoMessageWidth = 160.dp
    /**
     * The video message box is 160 × 284 dp, so its height is about 1.78 times its width.
     */
    val videoMessageHeight = 284.dp
    val videoMessageControl = 28.dp
    val videoMessageProgress = 3.dp

    // Composer / helper cards
    val composerRadius = 24.dp
    val composerFieldHeight = 48.dp
    val composerTextMaxHeight = 112.dp
    val textFieldRadius = 12.dp
    val helperCardWidth = 296.dp
    val helperCardImageHeight = 148.dp
    val helperCardRadius = 16.dp
    val unsentMarkTouchWidth = 36.dp
    val mediaViewerBarHeight = 72.dp

    // ── Meet ─────────────────────────────────────────────────────────
    val callTileStripWidth = 176.dp
    val callTileStripHeight = 110.dp
    val callTileRadius = 16.dp

    // ── Cards ────────────────────────────────────────────────────────
    val callCardWidth = 320.dp
    val logoHeight = 24.dp

    val agentWorkCardWidth = 296.dp
    val agentBadgeRadius = 6.dp
    val linkCardWidth = 264.dp
    val linkCardWidthWide = 320.dp
    val artifactCardWidth = 264.dp
    val artifactCardWidthWide = 320.dp
    /**
     * artifactCardWidthExtraWide equals artifactCardWidthWide at 320 dp, so those two tiers come
     * out the same width.
     */
    val artifactCardWidthExtraWide = 320.dp
    val artifactCardPreviewHeight = 160.dp
    val linkCardCoverHeight = 140.dp
    val inlineCardWidth = 264.dp
    val inlineCardRadius = 12.dp
    val inlineStatusRadius = 12.dp
    val dropNoticeRadius = 18.dp
    val imageSetWidth = 288.dp
    val imageSetSingleWidth = 264.dp
    val calendarDateTileWidth = 56.dp
    val calendarDateTileHeight = 64.dp

    // ── Plan ─────────────────────────────────────────────────────────
    val planHeaderHeight = 20.dp
    val planRowHeight = 36.dp
    val planTagWidth = 56.dp
    val planTagHeight = 21.dp
    val planTagRadius = 6.dp

    // ── Content caps ─────────────────────────────────────────────────
    val toastMaxWidth = 480.dp
    val toastDockedMaxWidth = 560.dp
    val toastHeight = 44.dp
    val toastRadius = 12.dp
    val tooltipMaxWidth = 280.dp
    val suggestionsMaxWidth = 480.dp
    val dropNoticeMaxWidth = 480.dp
    val artifactCardMaxWidth = 480.dp
    /**
     * bannerBesideMinWidth is named as a minimum width and equals modalWidthXl at 720 dp.
     */
    val bannerBesideMinWidth = 720.dp
    val bannerRadius = 12.dp
    // Site previews
    val siteComputerWidth = 960.dp
    val siteCardWidthExtraWide = 360.dp
    /**
     * The two site preview widths are 960 dp and 393 dp.
     */
    val sitePhoneWidth = 393.dp

    // ── Modals / dialogs ─────────────────────────────────────────────
    val modalWidthS = 480.dp
    val modalWidthM = 512.dp
    val modalWidthL = 640.dp
    val modalWidthXl = 720.dp
    /**
     * Modal widths rise 480, 512, 640, 720, 880 dp; dialogWidth repeats modalWidthM at 512.
     */
    val modalWidthXxl = 880.dp
    val dialogWidth = 512.dp
    val dialogRadius = 28.dp
    val menuRowHeight = 52.dp

    // ── Studio ───────────────────────────────────────────────────────
    val studioColumnWidth = 640.dp
    val studioColumnWidthWide = 720.dp

    // ── Studio media ─────────────────────────────────────────────────
    val studioWorkPreviewHeight = 200.dp
    val studioWorkTilePreviewHeight = 160.dp
    val studioWorkPlaySize = 44.dp
    val studioWorkSoundSize = 32.dp
    val studioWorkMaxWidth = 220.dp

    // ── Artifact media previews ──────────────────────────────────────
    val artifactNoteSelectionRadius = 6.dp
    val artifactVideoPlaySize = 48.dp

    // ── Sheets ───────────────────────────────────────────────────────
    val sheetFadeHeight = 72.dp
    /**
     * The wide sheet fade is 8 dp taller than the standard 72 dp fade.
     */
    val sheetFadeHeightWide = 80.dp

    // ── Text areas / charts ──────────────────────────────────────────
    val textAreaMinHeight = 120.dp
    val chartHeight = 140.dp
    /**
     * chartHeightPanel gives 100 dp more than the 140 dp chartHeight.
     */
    val chartHeightPanel = 240.dp
}

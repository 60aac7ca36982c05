package life.lifeos.core.designsystem

import life.lifeos.core.designsystem.icons.IconName

/** An action on a banner. */
class BannerAction private constructor(
    val title: String,
    val testId: String,
    val busy: Boolean,
    val icon: IconName?,
    val placement: BannerPlacement,
    val onClick: () -> Unit,
) {
    /**
     * Both public constructors start at Below; other placements come only through beside(),
     * inside() or flowing(), each returning a new action.
     */
    constructor(title: String, testId: String, busy: Boolean = false, onClick: () -> Unit) :
        this(title, testId, busy, null, BannerPlacement.Below, onClick)

    /**
     * Icon is non-null here, which separates this overload from the icon-less one.
     */
    constructor(title: String, testId: String, icon: IconName, busy: Boolean = false, onClick: () -> Unit) :
        this(title, testId, busy, icon, BannerPlacement.Below, onClick)

    /** Sets this action's placement to [BannerPlacement.Beside]. */
    fun beside(): BannerAction = BannerAction(title, testId, busy, icon, BannerPlacement.Beside, onClick)

    /** Sets this action's placement to [BannerPlacement.Inside]. */
    fun inside(): BannerAction = BannerAction(title, testId, busy, icon, BannerPlacement.Inside, onClick)

    /** Sets this action's placement to [BannerPlacement.Flowing]. */
    fun flowing(): BannerAction = BannerAction(title, testId, busy, icon, BannerPlacement.Flowing, onClick)
}

package life.lifeos.core.designsystem

/** The resting box state: checked, enabled, and an optional pending [demand]. */
class CheckboxState(
    val checked: Boolean,
    val enabled: Boolean = true,
    val demand: CheckboxDemand? = null,
)

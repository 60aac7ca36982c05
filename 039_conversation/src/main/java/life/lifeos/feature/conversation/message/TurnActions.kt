package life.lifeos.feature.conversation.message

/**
 * The continue and dismiss actions a turn can offer; either may be absent.
 */
class TurnActions(
    val proceed: TurnContinue? = null,
    val dismiss: TurnDismiss? = null,
)

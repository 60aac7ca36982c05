package life.lifeos.feature.conversation.message

/**
 * The continue and dismiss actions a turn can offer; either may be absent.
 */
class TurnActions(
    internal val proceed: TurnContinue? = null,
    internal val dismiss: TurnDismiss? = null,
)

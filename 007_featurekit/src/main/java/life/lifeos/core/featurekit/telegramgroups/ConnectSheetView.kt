package life.lifeos.core.featurekit.telegramgroups

/** Everything the connect sheet draws. */
class ConnectSheetView(
    val choice: ConnectChoiceState,
    val account: DialogAccount,
    val command: BindingCommandState,
    val botUsername: String,
)

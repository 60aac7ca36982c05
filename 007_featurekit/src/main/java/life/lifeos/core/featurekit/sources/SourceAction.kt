package life.lifeos.core.featurekit.sources

/** What creating a *source* offers. */
public enum class SourceAction { CreateFolder, OrderFolders, ConnectMailbox }

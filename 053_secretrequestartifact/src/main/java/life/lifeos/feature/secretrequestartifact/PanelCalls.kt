package life.lifeos.feature.secretrequestartifact

/**
 * The two references the panel actions close over.
 */
internal class PanelCalls(
    val onFill: () -> Unit,
    val onManage: (SecretRequestManage) -> Unit,
)

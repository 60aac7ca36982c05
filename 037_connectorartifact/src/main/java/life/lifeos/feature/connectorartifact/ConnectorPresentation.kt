package life.lifeos.feature.connectorartifact

import life.lifeos.core.contracts.ConnectorCategory
import life.lifeos.core.contracts.ConnectorResult
import life.lifeos.core.contracts.ConnectorState
import life.lifeos.core.contracts.ConnectorView
import life.lifeos.core.contracts.ConnectorViewClient
import life.lifeos.core.featurekit.connectors.ConnectorAccess
import life.lifeos.core.featurekit.connectors.ConnectorMarks
import life.lifeos.core.strings.Localizer
import life.lifeos.core.strings.StringKey
import life.lifeos.core.strings.StringKeys

/**
 * ConnectorPresentation — the one home for ConnectorArtifact copy + actions: status, tone, action band and the
 * contextual subtitle, all derived from the [ConnectorPhase].
 */
public object ConnectorPresentation {
    /**
     * Refusal code that selects the not-offered status; every other refusal code reads as
     * unavailable.
     */
    private const val NOT_OFFERED: String = "connector_not_offered"

    /**
     * The action band. Connect / Reconnect only while the view is offered; Disconnect while connected or needing
     * attention; Retry after a failure or on an unavailable connector. Loading, refusals and unknown states offer
     * no action.
     */
    public fun actions(phase: ConnectorPhase): List<ConnectorAction> =
        when (phase) {
            ConnectorPhase.Loading -> emptyList()
            ConnectorPhase.Failed -> listOf(ConnectorAction.Retry)
            ConnectorPhase.ComingSoon -> listOf(ConnectorAction.ComingSoon)
            is ConnectorPhase.Refused -> emptyList()
            is ConnectorPhase.Ready ->
                when (phase.view.state) {
                    ConnectorState.Connected -> listOf(ConnectorAction.Disconnect)
                    ConnectorState.NeedsAttention ->
                        listOfNotNull(if (phase.view.offered) ConnectorAction.Reconnect else null, ConnectorAction.Disconnect)
                    // An unoffered, unconnected view gets no action; its status reads not offered
                    // instead.
                    ConnectorState.NotConnected ->
                        if (phase.view.offered) listOf(ConnectorAction.Connect) else emptyList()
                    // Unavailable is retryable, unlike an Unknown state, which offers nothing.
                    ConnectorState.Unavailable -> listOf(ConnectorAction.Retry)
                    is ConnectorState.Unknown -> emptyList()
                }
        }

    /**
     * The status line. The scope copy of a connected view is shown ONLY when `lifeos` is the active client;
     * otherwise the tool count, if known, or the plain connected copy stands.
     */
    public fun status(phase: ConnectorPhase): ConnectorStatus =
        when (phase) {
            ConnectorPhase.Loading -> ConnectorStatus(StringKeys.conversationArtifactsConnectorStateLoading)
            // Shares the unavailable copy with the Unavailable and Unknown states; Failed and
            // Unavailable offer Retry, Unknown offers nothing.
            ConnectorPhase.Failed -> ConnectorStatus(StringKeys.conversationArtifactsConnectorStateUnavailable)
            is ConnectorPhase.Refused ->
                ConnectorStatus(
                    if (phase.error.code == NOT_OFFERED) {
                        StringKeys.conversationArtifactsConnectorStateNotOffered
                    } else {
                        StringKeys.conversationArtifactsConnectorStateUnavailable
                    },
                )
            ConnectorPhase.ComingSoon -> ConnectorStatus(StringKeys.nativeCapabilitiesSoon)
            is ConnectorPhase.Ready -> {
                val view = phase.view
                when (view.state) {
                    ConnectorState.Connected -> view.connected()
                    ConnectorState.NeedsAttention ->
                        ConnectorStatus(StringKeys.conversationArtifactsConnectorStateNeedsAttention)
                    ConnectorState.NotConnected ->
                        ConnectorStatus(
                            if (view.offered) {
                                StringKeys.conversationArtifactsConnectorStateNotConnected
                            } else {
                                StringKeys.conversationArtifactsConnectorStateNotOffered
                            },
                        )
                    ConnectorState.Unavailable -> ConnectorStatus(StringKeys.conversationArtifactsConnectorStateUnavailable)
                    is ConnectorState.Unknown -> ConnectorStatus(StringKeys.conversationArtifactsConnectorStateUnavailable)
                }
            }
        }

    /**
     * Precedence is scope copy, then tool count, then plain connected copy.
     */
    private fun ConnectorView.connected(): ConnectorStatus {
        // The scope set is ignored for any client other than Lifeos, even when present.
        val scope =
            scopeSet?.takeIf { client == ConnectorViewClient.Lifeos }?.let(ConnectorAccess::scopeTitle)
        if (scope != null) return ConnectorStatus(StringKeys.conversationArtifactsConnectorStateConnectedScope, scope = scope)
        // Only a null tool count skips this branch; a count of 0 still uses the tools copy, passed
        // as "count".
        tools?.let { tools -> return ConnectorStatus(StringKeys.conversationArtifactsConnectorStateConnectedTools, mapOf("count" to tools)) }
        return ConnectorStatus(StringKeys.conversationArtifactsConnectorStateConnected)
    }

    /** The tone accompanying [status]: only a ready view carries one beyond Muted. */
    public fun tone(phase: ConnectorPhase): ConnectorTone =
        when (phase) {
            is ConnectorPhase.Ready ->
                when (phase.view.state) {
                    ConnectorState.Connected -> ConnectorTone.Online
                    ConnectorState.NeedsAttention -> ConnectorTone.Warning
                    ConnectorState.NotConnected, ConnectorState.Unavailable, is ConnectorState.Unknown -> ConnectorTone.Neutral
                }
            // Every non-ready phase is Muted, ComingSoon included.
            ConnectorPhase.Loading, ConnectorPhase.Failed, is ConnectorPhase.Refused, ConnectorPhase.ComingSoon -> ConnectorTone.Muted
        }

    /** Return copy for a connector result; uncertain and unknown results share the uncertain copy. */
    public fun returnText(result: ConnectorResult): StringKey =
        when (result) {
            ConnectorResult.Connected -> StringKeys.conversationArtifactsConnectorReturnConnected
            ConnectorResult.Denied -> StringKeys.conversationArtifactsConnectorReturnDenied
            ConnectorResult.Expired -> StringKeys.conversationArtifactsConnectorReturnExpired
            ConnectorResult.Failed -> StringKeys.conversationArtifactsConnectorReturnFailed
            // An unrecognised result still maps to text through the uncertain copy.
            ConnectorResult.Uncertain, is ConnectorResult.Unknown -> StringKeys.conversationArtifactsConnectorReturnUncertain
        }

    /**
     * Whether feedback for [action] may still show after [refusal]: always without a refusal or for an action of
     * another run, otherwise only when the refusal offers a retry.
     */
    public fun allowsAfter(refusal: ConnectorRefusal?, action: ConnectorAction): Boolean =
        refusal == null || action.run != refusal.run || refusal.offersRetry

    /**
     * Whether the access strip shows: for coming-soon services and for ready views that are not connected; a
     * connected view already states its access in the status.
     */
    public fun showsAccess(phase: ConnectorPhase): Boolean =
        phase == ConnectorPhase.ComingSoon ||
            (phase is ConnectorPhase.Ready && phase.view.state != ConnectorState.Connected)

    /** The marks' text hook: the catalog resolves `conversationArtifacts.connector.<id>.<field>` per mark. */
    public fun serviceTextKey(serviceId: String, field: String): StringKey =
        StringKey("conversationArtifacts.connector.$serviceId.$field")

    /** The contextual subtitle joining the category's title with the state. */
    public val subtitleKey: StringKey = StringKeys.nativeCapabilitiesConnectCardSubtitle

    public fun subtitle(localizer: Localizer, category: ConnectorCategory?, state: String): String {
        // With a null category, or either key absent from the localizer, the bare state is
        // returned rather than a subtitle with missing text.
        if (category == null || missingSubtitleTexts(localizer, category).isNotEmpty()) return state
        val categoryName = localizer.text(ConnectorMarks.categoryTitleKey(category))
        return localizer.text(subtitleKey, mapOf("category" to categoryName, "state" to state))
    }

    /** The subtitle keys the localizer lacks; [subtitle] falls back to the bare state while any is missing. */
    public fun missingSubtitleTexts(localizer: Localizer, category: ConnectorCategory): List<StringKey> =
        listOf(ConnectorMarks.categoryTitleKey(category), subtitleKey).filterNot(localizer::contains)
}

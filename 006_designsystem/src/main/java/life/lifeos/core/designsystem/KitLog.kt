package life.lifeos.core.designsystem

import life.lifeos.core.observability.Logger
import life.lifeos.core.observability.OnceGate

class KitLog(private val root: Logger) {

    private val logger = root.child("designsystem")
    private val gate = OnceGate()

    /** Предупреждение о деградации, не чаще одного раза на событие. */
    fun degraded(event: String, fields: Map<String, String>) {
        // The gate lives in this instance, so each KitLog reports a given event at most once.
        if (gate.first(event)) logger.warning(event, fields)
    }

    /** Предупреждение через child-логгер указанного компонента, без дедупликации. */
    fun failed(component: String, event: String, fields: Map<String, String>) {
        // Uses root rather than logger, so the child is named by component and not by
        // designsystem.
        root.child(component).warning(event, fields)
    }
}

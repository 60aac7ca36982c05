package life.lifeos.feature.callscreen

import life.lifeos.core.calls.ActiveCall

/** The call shown on the active-call screen, together with its stage and chrome state. */
internal class ActiveCallScene(
    val call: ActiveCall,
    val stage: CallStage,
    val chrome: CallChromeState,
)

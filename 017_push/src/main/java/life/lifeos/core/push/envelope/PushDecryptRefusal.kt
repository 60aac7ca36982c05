package life.lifeos.core.push.envelope

/** A decrypt refusal, tagged with the stage of the pipeline that refused. */
class PushDecryptRefusal(val stage: PushDecryptStage) :
    Exception("${stage.failure.raw}:${stage.rawValue}")

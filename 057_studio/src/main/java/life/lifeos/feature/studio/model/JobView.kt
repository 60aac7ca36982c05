package life.lifeos.feature.studio.model

/**
 * Everything the screen draws for one [MediaJob], already on its way to words. The card
 * never inspects raw fields: the state branches on [outcome] alone.
 */
class JobView(
    val title: Words,
    val kind: Words,
    /** What the backend is doing right now. Absent once the job is no longer active and
     *  where the backend has nothing to name. */
    val activity: Words?,
    /** How many jobs run ahead. Absent when none do or once the job is no longer active. */
    val queuedAhead: Int?,
    val outcome: Outcome,
    /** Why a stopped job stopped. Absent while it runs, and where the backend named no reason. */
    val reason: Words?,
    /** An active job the backend allows to be cancelled. */
    val canCancel: Boolean,
    /** The failure's retry is uncertain: the job may have run anyway. */
    val mayHaveRun: Boolean,
    /** Launching the prompt again is the recovery. False while the job is active and when it
     *  would fail identically (a quota, once exhausted). */
    val canRelaunch: Boolean,
) {
    /**
     * The job's status maps to exactly one outcome. Only Completed becomes Stored, and every other
     * non-active status becomes Stopped, so a new status lands in Stopped.
     */
    enum class Outcome {
        /** Queued, dispatching or running. */
        Active,
        /** Completed — media stored. */
        Stored,
        /** Any other finished state. */
        Stopped,
    }
}

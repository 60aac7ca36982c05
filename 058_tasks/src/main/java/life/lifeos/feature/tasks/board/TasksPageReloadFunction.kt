package life.lifeos.feature.tasks.board

// Bound reference to the model's suspending reload.
private class TasksPageReloadFunction(
    private val receiver: TasksModel,
) : suspend () -> Unit {
    /**
     * Suspends until the model's reload returns, so the caller can await it.
     */
    override suspend fun invoke() {
        receiver.reload()
    }
}

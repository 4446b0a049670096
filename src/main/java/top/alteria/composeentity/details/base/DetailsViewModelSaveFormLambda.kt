package top.alteria.composeentity.details.base

import kotlinx.coroutines.CoroutineScope

// Runs the view model's post-save hook inside the launching scope.
internal class DetailsViewModelSaveFormLambda(
    private val viewModel: DetailsViewModel<*, *, *, *>
) : suspend (CoroutineScope) -> Unit {
    /**
     * Used as a launch block. It completes when onPost returns and yields nothing.
     */
    override suspend fun invoke(scope: CoroutineScope) {
        viewModel.onPost()
    }
}

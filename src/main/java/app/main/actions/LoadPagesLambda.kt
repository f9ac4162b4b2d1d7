/*
 * Suspending action that reloads the view model's settings when invoked.
 */
package app.main.actions

class LoadPagesLambda (
    private val viewModel: MiniAppViewModel
) {

    suspend operator fun invoke() {
        viewModel.loadSettings()
    }
}

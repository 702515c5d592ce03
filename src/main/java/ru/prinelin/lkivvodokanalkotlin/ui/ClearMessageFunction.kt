/*
 * Wraps AuthViewModel.clearMessage as a no-argument callback bound to one view model.
 */
package ru.prinelin.lkivvodokanalkotlin.ui

internal class ClearMessageFunction(
  private val viewModel: AuthViewModel,
) : Function0<Unit> {
  public override fun invoke() {
    viewModel.clearMessage()
  }
}

/*
 * Wraps AuthViewModel.register as a no-argument callback bound to one view model.
 */
package ru.prinelin.lkivvodokanalkotlin.ui

internal class RegisterFunction(
  private val viewModel: AuthViewModel,
) : Function0<Unit> {
  public override fun invoke() {
    viewModel.register()
  }
}

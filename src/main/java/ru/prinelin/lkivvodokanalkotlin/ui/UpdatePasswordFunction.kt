/*
 * Wraps AuthViewModel.updatePassword as a one-string callback, passing each value through
 * unchanged.
 */
package ru.prinelin.lkivvodokanalkotlin.ui

internal class UpdatePasswordFunction(
  private val viewModel: AuthViewModel,
) : Function1<String, Unit> {
  public override fun invoke(value: String) {
    viewModel.updatePassword(value)
  }
}

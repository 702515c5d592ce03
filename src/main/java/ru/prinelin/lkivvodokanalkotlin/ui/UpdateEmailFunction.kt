/*
 * Wraps AuthViewModel.updateEmail as a one-string callback, passing each value through unchanged.
 */
package ru.prinelin.lkivvodokanalkotlin.ui

internal class UpdateEmailFunction(
  private val viewModel: AuthViewModel,
) : Function1<String, Unit> {
  public override fun invoke(value: String) {
    viewModel.updateEmail(value)
  }
}

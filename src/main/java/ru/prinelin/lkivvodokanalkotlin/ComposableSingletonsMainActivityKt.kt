package ru.prinelin.lkivvodokanalkotlin

import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import ru.prinelin.lkivvodokanalkotlin.ui.LkVodokanalApp
import ru.prinelin.lkivvodokanalkotlin.ui.theme.AppTheme

/**
 * Content of the main activity: the app theme wrapping a background surface that hosts the app.
 */
public object ComposableSingletonsMainActivityKt {
  /**
   * Root content: AppTheme wraps the surface lambda, so the theme's color scheme is in place
   * before the surface reads its background.
   */
  internal val themedRoot: @Composable () -> Unit = {
    AppTheme(backgroundSurface)
  }

  /**
   * Innermost content, hosted by the surface; holds the whole app.
   */
  internal val appContent: @Composable () -> Unit = {
    LkVodokanalApp()
  }

  /**
   * Reads MaterialTheme.colorScheme, so it must run inside AppTheme for the app theme's background
   * to apply.
   */
  internal val backgroundSurface: @Composable () -> Unit = {
    Surface(color = MaterialTheme.colorScheme.background, content = appContent)
  }
}

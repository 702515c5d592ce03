package ru.prinelin.lkivvodokanalkotlin

import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.runtime.Composable
import androidx.core.splashscreen.SplashScreen.Companion.installSplashScreen

class MainActivity : ComponentActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        // installSplashScreen must run before super.onCreate so the splash theme is replaced
        // before the first frame is drawn.
        installSplashScreen()
        super.onCreate(savedInstanceState)
        setContent {
            AppRoot()
        }
    }
}

/**
 * Root content of the activity: the app theme, a background surface and the app inside it.
 */
@Composable
fun AppRoot() {
    ComposableSingletonsMainActivityKt.themedRoot()
}

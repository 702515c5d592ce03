package ru.prinelin.lkivvodokanalkotlin

import android.graphics.Bitmap
import android.graphics.Canvas
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onRoot
import androidx.test.core.app.ActivityScenario
import androidx.test.ext.junit.runners.AndroidJUnit4
import java.io.File
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import stubs.StubServer

/**
 * Запуск приложения (`mvn test -Pstart`, в обычный прогон тестов не входит): Robolectric здесь хост приложения.
 * Направляет API и манифест обновлений на заглушку из stubs/, запускает MainActivity, печатает тексты первого
 * экрана и сохраняет его снимок в target/start-screen.png.
 */
@RunWith(AndroidJUnit4::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h780dp-xhdpi")
class StartApp {
    /**
     * An empty rule: ActivityScenario starts the activity, and the rule only waits for and reads
     * the composition.
     */
    @get:Rule
    val compose = createEmptyComposeRule()

    @Test
    fun start() {
        // Задаёт свойства lk.api.baseUrl и lk.update.manifestUrl до старта активности.
        val server = StubServer.shared()
        println("Stub server: ${server.baseUrl}")
        // use closes the scenario, which finishes the activity even if printing or the screenshot
        // throws.
        ActivityScenario.launch(MainActivity::class.java).use { scenario ->
            compose.waitForIdle()
            println("First screen:")
            texts(compose.onRoot(useUnmergedTree = true).fetchSemanticsNode()).forEach { println("  $it") }
            scenario.onActivity { activity ->
                val view = activity.window.decorView
                // Drawing real pixels relies on the NATIVE graphics mode set on the class; the
                // size is the decor view's size after layout.
                val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
                view.draw(Canvas(bitmap))
                val png = File("target/start-screen.png")
                // Quality 100 is ignored for lossless PNG; target/ must already exist, or opening
                // the stream fails.
                png.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
                println("Screenshot: ${png.absolutePath}")
            }
        }
    }

    /**
     * Depth-first, so a node's own text comes before its children's and lines print in tree order.
     */
    private fun texts(node: SemanticsNode): List<String> =
        node.config.getOrNull(SemanticsProperties.Text).orEmpty().map { it.text } +
            node.children.flatMap { texts(it) }
}

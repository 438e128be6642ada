/*
 * Sends the data URI of the launching intent, and of each later intent, to a shared flow that the
 * Compose app receives as deepLinkFlow; onBack ends the activity.
 */
package org.calvevex.demolaunchableapp

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.activity.enableEdgeToEdge
import kotlinx.coroutines.channels.BufferOverflow
import kotlinx.coroutines.flow.MutableSharedFlow
import org.calvevex.demolaunchableapp.ui.theme.CalveVexDemoLaunchableAppTheme

public class MainActivity : ComponentActivity() {
  /**
   * Replay of 1 with DROP_OLDEST keeps only the newest URI, so a collector that subscribes after
   * onCreate still gets it, and tryEmit never suspends or fails.
   */
  private val navUriFlow: MutableSharedFlow<Uri> =
    MutableSharedFlow<Uri>(
      replay = 1,
      extraBufferCapacity = 0,
      onBufferOverflow = BufferOverflow.DROP_OLDEST,
    )

  protected override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    intent.data?.let { uri -> navUriFlow.tryEmit(uri) }
    enableEdgeToEdge()
    setContent {
      CalveVexDemoLaunchableAppTheme {
        CalveVexDemoLaunchableAppApp(
          onBack = { finish() },
          deepLinkFlow = navUriFlow,
        )
      }
    }
  }

  protected override fun onNewIntent(intent: Intent) {
    super.onNewIntent(intent)
    // Intents without data emit nothing.
    intent.data?.let { uri -> navUriFlow.tryEmit(uri) }
  }
}

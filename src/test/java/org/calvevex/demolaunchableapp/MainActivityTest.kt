/*
 * Drives MainActivity under Robolectric and reads its Compose semantics tree to check which tab is
 * selected and shown. Each read idles the main looper first, so pending recomposition and
 * deep-link collection have run. The single test walks through a link at launch, back to HOME, a
 * link matched ignoring case, an unknown link, a tap on a bar item and a final back that finishes
 * the activity.
 */
package org.calvevex.demolaunchableapp

import android.content.Intent
import android.net.Uri
import android.os.Looper
import android.view.ViewGroup
import androidx.compose.ui.node.RootForTest
import androidx.compose.ui.semantics.SemanticsActions.OnClick
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties.Selected
import androidx.compose.ui.semantics.SemanticsProperties.Text
import androidx.compose.ui.semantics.getOrNull
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
  private fun link(path: String) = Intent(Intent.ACTION_VIEW, Uri.parse("calvevex://app/$path"))

  /**
   * Flattens the tree depth-first, each parent before its children.
   */
  private fun SemanticsNode.all(): List<SemanticsNode> = listOf(this) + children.flatMap { it.all() }

  private fun MainActivity.nodes(): List<SemanticsNode> {
    shadowOf(Looper.getMainLooper()).idle()
    // Expects the content view's first child to be the compose view and its first child to be the
    // compose root; the casts throw otherwise.
    val composeView = findViewById<ViewGroup>(android.R.id.content)!!.getChildAt(0) as ViewGroup
    return (composeView.getChildAt(0) as RootForTest).semanticsOwner.rootSemanticsNode.all()
  }

  // The selected item and the content show the word.
  private fun MainActivity.assertShows(word: String) = assertEquals(
    listOf(word, word),
    nodes().filter { it.config.getOrNull(Selected) != false }.mapNotNull { it.config.getOrNull(Text)?.joinToString() },
  )

  @Test
  fun linksTapsAndBackChooseTheDestination() {
    val controller = Robolectric.buildActivity(MainActivity::class.java, link("favorites")).setup()
    with(controller.get()) {
      assertShows("Favorites")
      onBackPressedDispatcher.onBackPressed()
      assertShows("Home")
      // The last segment PROFILE matches PROFILE ignoring case; the x before it is not checked.
      controller.newIntent(link("x/PROFILE"))
      assertShows("Profile")
      // settings matches no destination, so the tab stays on Profile.
      controller.newIntent(link("settings"))
      assertShows("Profile")
      // Only the Home bar item has both the merged text Home and a click action, so single finds
      // it; its click is invoked directly.
      nodes().single { it.config.getOrNull(Text)?.joinToString() == "Home" && OnClick in it.config }
        .config[OnClick].action!!()
      assertShows("Home")
      // Back on HOME goes to onBack, and the test expects the activity to be finishing after that.
      onBackPressedDispatcher.onBackPressed()
      assertTrue(isFinishing)
    }
  }
}

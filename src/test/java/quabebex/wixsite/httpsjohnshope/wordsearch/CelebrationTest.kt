/*
 * Robolectric tests of the two screens shown between games: Celebration, reached by finishing a
 * board, and AdMob, whose level advances when the interstitial closes. Both rely on the stubs,
 * whose interstitial closes at once and whose particle system adds one plain ImageView per emit.
 */
package quabebex.wixsite.httpsjohnshope.wordsearch

import android.app.Activity
import android.os.Looper
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.fakes.RoboMenu

@RunWith(RobolectricTestRunner::class)
class CelebrationTest {

    @Test
    fun celebrationShowsGameOverTextsThrowsConfettiOnceAndReturnsOnTap() {
        val wordSearch = launchApp().get()
        findAllWords(wordSearch, 5)
        // Robolectric only records the started activity, so Celebration is built here from the
        // same intent.
        val intent = shadowOf(wordSearch).nextStartedActivityForResult.intent
        val celebration = Robolectric.buildActivity(Celebration::class.java, intent).setup().get()
        assertEquals(celebrationText, celebration.findViewById<TextView>(R.id.celebrationLabel).text)
        assertEquals(bestScoreText, celebration.findViewById<TextView>(R.id.bestScoreLabel).text)
        assertEquals("You earned a bonus hint!", celebration.findViewById<TextView>(R.id.hintLabel).text)

        val content = celebration.findViewById<ViewGroup>(android.R.id.content)
        content.requestLayout()
        shadowOf(Looper.getMainLooper()).idle()
        // Child 0 is the inflated layout; each emit of the particle stub appends one ImageView
        // after it, so two entries mean two emits.
        val confetti = (1 until content.childCount).map { drawableId(content.getChildAt(it) as ImageView) }
        assertEquals(listOf(R.drawable.confeti2, R.drawable.confeti3), confetti)

        celebration.findViewById<ImageView>(R.id.background).performClick()
        // WordSearchTest feeds this RESULT_OK back to the word-search screen, which then deals a
        // new board.
        assertEquals(Activity.RESULT_OK, shadowOf(celebration).resultCode)
        assertTrue(celebration.isFinishing)
    }

    @Test
    fun adMobAdvancesALevelWhenTheInterstitialCloses() {
        val adMob = Robolectric.buildActivity(AdMob::class.java).setup().get()
        val level = adMob.findViewById<TextView>(R.id.level)
        val next = adMob.findViewById<Button>(R.id.next_level_button)
        assertEquals("Level 1", level.text)
        assertTrue(next.isEnabled)
        // The interstitial stub reports itself closed on show, so the level moves on inside this
        // click.
        next.performClick()
        assertEquals("Level 2", level.text)
        assertTrue(next.isEnabled)
        val menu = RoboMenu(adMob)
        adMob.onCreateOptionsMenu(menu)
        assertTrue(adMob.onOptionsItemSelected(menu.findItem(R.id.action_settings)))
    }
}

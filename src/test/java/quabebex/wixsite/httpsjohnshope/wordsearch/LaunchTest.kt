/*
 * Launches the app from its manifest launcher entry and checks the first board: 144 letters, 15
 * words to find, both grids fully on screen, and each word readable along its cells.
 */
package quabebex.wixsite.httpsjohnshope.wordsearch

import android.widget.GridView
import android.widget.TextView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.android.controller.ActivityController

/** Starts the app as the launcher does, in a fresh process: the MAIN/LAUNCHER activity of the manifest. */
fun launchApp(): ActivityController<WordSearch> {
    // GameState properties live for the whole process and keep a previous test's values, so
    // launchApp puts the ones a launch reads back to their start values.
    userInfo.clear()
    bestScore = 0; gamesPlayed = 0; timesPlayed = 0; musicOn = false; bgColor = 0; backgroundImage = -1
    wordsFile = "Words.txt"; selectedPosition = 0; currentCategory = ""; startNewGame = false
    serviceBound = false; player = null; cellWidth = 0; skippedFirstScreen = false
    val app = RuntimeEnvironment.getApplication()
    val intent = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
    // Following the manifest's component name tests the real launcher entry rather than a class
    // picked here.
    @Suppress("UNCHECKED_CAST")
    val activity = Class.forName(intent.component!!.className) as Class<WordSearch>
    return Robolectric.buildActivity(activity, intent).setup()
}

@RunWith(RobolectricTestRunner::class)
class LaunchTest {

    @Test
    fun launcherEntryDealsA12By12GridHoldingEachWordToFind() {
        val activity = launchApp().get()
        val grid = activity.findViewById<GridView>(R.id.letterMatrixView)
        val wordList = activity.findViewById<GridView>(R.id.wordMatrixView)
        assertEquals(144, grid.childCount)
        assertEquals(15, wordList.childCount)
        for (view in listOf(grid.getChildAt(143), wordList.getChildAt(14))) {
            val at = IntArray(2).also { view.getLocationInWindow(it) }
            // The last cell of each grid must have a height and end above the window's bottom
            // edge, so neither grid is cut off.
            assertTrue(view.height > 0 && at[1] + view.height <= activity.window.decorView.height)
        }
        val cells = (0 until 144).map { (grid.getChildAt(it) as TextView).text.toString() }
        for (row in cells.chunked(12)) println(row.joinToString(" "))
        val found = (0 until 15).map { (wordList.getChildAt(it) as TextView).text.toString() }
        println(found.joinToString(", "))
        assertEquals(words.toList(), found)
        assertEquals(letters.toList(), cells)
        // wordCells finds each word along one of eight directions from wordsStartAt.
        for (i in 0 until 15) assertEquals(words[i], wordCells(i).joinToString("") { cells[it] })
    }
}

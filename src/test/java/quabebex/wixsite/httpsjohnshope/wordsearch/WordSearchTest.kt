/*
 * Robolectric tests of play on the word-search screen: dragging over words, hints, finishing a
 * board, new games, the clock and saving to preferences. Helpers locate each word on the dealt
 * board from the shared GameState and feed the grid the touch events a finger makes, so the tests
 * follow whatever board is dealt.
 */
package quabebex.wixsite.httpsjohnshope.wordsearch

import android.app.Activity
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Looper
import android.view.MotionEvent
import android.view.View
import android.widget.Button
import android.widget.GridView
import android.widget.ImageView
import android.widget.TextView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** The cells of word [i] from its first letter to its last, found on the board as dealt. */
fun wordCells(i: Int): List<Int> {
    // Start cell as row and column: with gridSize 12, wordsStartAt 14 is row 1, column 2.
    val row = wordsStartAt[i] / gridSize
    val col = wordsStartAt[i] % gridSize
    // Tries all eight directions from the start and returns the first in which every letter lies
    // on the board and matches. The bounds check runs before letters is indexed. Directions are
    // tried from dr -1, dc -1 upward, so a word that reads two ways gives the first of those.
    for (dr in -1..1) for (dc in -1..1) {
        val cells = words[i].indices.map { k -> Pair(row + k * dr, col + k * dc) }
        if ((dr != 0 || dc != 0) && cells.withIndex().all { (k, rc) ->
                rc.first in 0 until gridSize && rc.second in 0 until gridSize && letters[rc.first * gridSize + rc.second] == words[i][k].toString() })
            return cells.map { (r, c) -> r * gridSize + c }
    }
    throw AssertionError("${words[i]} is not on the board")
}

/** Drags a finger over [cells] of the letter grid, as a player does. */
fun drag(activity: Activity, cells: List<Int>) {
    val grid = activity.findViewById<GridView>(R.id.letterMatrixView)
    cells.forEachIndexed { n, cell ->
        val view = grid.getChildAt(cell)
        val action = if (n == 0) MotionEvent.ACTION_DOWN else MotionEvent.ACTION_MOVE
        // Touches the centre of each cell; left and top are in the grid's own coordinates, which
        // is where the grid receives its events.
        grid.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, view.left + view.width / 2f, view.top + view.height / 2f, 0))
    }
    grid.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0f, 0f, 0))
}

fun colorOf(view: View) = (view.background as ColorDrawable).color

/** Finds all 15 words, the last one after setting the clock to [seconds]. */
fun findAllWords(activity: Activity, seconds: Int) {
    for (i in 0 until 14) drag(activity, wordCells(i))
    val last = wordCells(14)
    // Setting the clock just before the last word fixes the finishing time that the best-time
    // check and the celebration text use.
    time = seconds
    drag(activity, last)
}

@RunWith(RobolectricTestRunner::class)
class WordSearchTest {

    @Test
    fun draggingAlongAWordInEitherDirectionFindsItOnce() {
        val activity = launchApp().get()
        val wordList = activity.findViewById<GridView>(R.id.wordMatrixView)
        for (i in 0 until 4) {
            // Even words are dragged forwards and odd ones backwards; both must mark the word's
            // entry dark grey.
            drag(activity, if (i % 2 == 0) wordCells(i) else wordCells(i).reversed())
            assertEquals(Color.DKGRAY, colorOf(wordList.getChildAt(i)))
        }
        drag(activity, wordCells(0))
        assertEquals(4, numberOfSelectedWords)

        val grid = activity.findViewById<GridView>(R.id.letterMatrixView)
        val cells = listOf(wordsStartAt[4], wordCells(4)[1])
        drag(activity, cells)
        assertEquals(4, numberOfSelectedWords)
        for (cell in cells) assertEquals(Color.WHITE, colorOf(grid.getChildAt(cell)))

        // A fast drag that jumps from a far cell onto a word starts the selection again there.
        drag(activity, listOf((wordsStartAt[5] + 2 * gridSize) % (gridSize * gridSize), wordsStartAt[5]) + wordCells(5))
        // The jump's first cell is two rows below word 5's start, taken modulo 144 to stay on the
        // board: a start of 30 gives 54.
        assertEquals(Color.DKGRAY, colorOf(wordList.getChildAt(5)))
    }

    @Test
    fun hintPaintsTheFirstLetterOfTheLowestUnfoundWordWhileHintsLast() {
        val activity = launchApp().get()
        drag(activity, wordCells(0))
        val hints = activity.findViewById<Button>(R.id.hints)
        hints.performClick()
        val grid = activity.findViewById<GridView>(R.id.letterMatrixView)
        // Word 0 is found, so the hint marks the first letter of word 1, the lowest unfound, in
        // red.
        assertEquals(Color.RED, colorOf(grid.getChildAt(wordsStartAt[1])))
        assertEquals("Hints: 9", hints.text)
        assertEquals("9", userInfo[2])

        hintNum = 0
        hints.performClick()
        assertEquals(Color.WHITE, colorOf(grid.getChildAt(wordsStartAt[2])))
        assertEquals("Hints: 9", hints.text)
    }

    @Test
    fun findingTheLastWordEndsTheGameAndCelebrationDealsANewBoard() {
        val activity = launchApp().get()
        findAllWords(activity, 5)
        assertEquals(false, isTimerRunning)
        assertEquals("You found all the words in " + activity.findViewById<TextView>(R.id.timerView).text + "!", celebrationText)
        assertTrue(bestScoreText.startsWith("New best time:"))
        assertEquals("You earned a bonus hint!", hintText)
        assertEquals("11", userInfo[2])
        val celebration = shadowOf(activity).nextStartedActivityForResult
        assertEquals(Celebration::class.java.name, celebration.intent.component!!.className)

        val solved = words.toList()
        // Plays Celebration's OK result back to the screen, which then deals a new board.
        shadowOf(activity).receiveResult(celebration.intent, Activity.RESULT_OK, null)
        shadowOf(Looper.getMainLooper()).idle()
        assertNotEquals(solved, words.toList())
        assertEquals(0, numberOfSelectedWords)

        // A slower game keeps the best time and earns no hint.
        findAllWords(activity, bestScore + secondsToHint)
        // With a best of 5 seconds the slower game lasts 5 + 120 = 125 seconds, so it sets no new
        // best.
        assertEquals("", bestScoreText)
        assertEquals("", hintText)
    }

    @Test
    fun newGameDealsANewBoardAndEveryFifthShowsTheInterstitial() {
        val activity = launchApp().get()
        // Vertical words may start in any column, not only in those left of their length.
        val verticalColumns = ArrayList<Int>()
        repeat(4) {
            val before = words.toList()
            shadowOf(activity).clickMenuItem(R.id.NewGame)
            assertNotEquals(before, words.toList())
            // A word is vertical when its first two cells are gridSize apart. Its start column
            // minus its length is recorded, so any value of 0 or more is a vertical word starting
            // at or right of its length: column 9 with length 4 gives 5.
            for (i in 0 until 15) if (Math.abs(wordCells(i)[1] - wordCells(i)[0]) == gridSize) verticalColumns.add(wordsStartAt[i] % gridSize - words[i].length)
        }
        assertTrue(verticalColumns.toString(), verticalColumns.any { it >= 0 })
        assertEquals("5", userInfo[1])
        assertEquals(5, timesPlayed)
        shadowOf(activity).clickMenuItem(R.id.NewGame)
        // The sixth deal, after the fifth one's interstitial, restarts timesPlayed at 1.
        assertEquals(1, timesPlayed)
    }

    @Test
    fun clockCountsSecondsAndStandsStillWhileSettingsIsOpen() {
        // A screen turned twice still counts one second a second.
        val controller = launchApp().recreate().recreate()
        val activity = controller.get()
        val timerView = activity.findViewById<TextView>(R.id.timerView)
        time = 3599
        Thread.sleep(1500)
        shadowOf(Looper.getMainLooper()).idle()
        // The clock ticks on java.util.Timer's own thread, so real time must pass; from 3599, 1.5
        // s can only reach 01:00:00 or 01:00:01.
        assertTrue(timerView.text.toString(), timerView.text.matches(Regex("01:00:0[01]")))

        shadowOf(activity).clickMenuItem(R.id.action_settings)
        assertEquals(Settings::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
        val stopped = time
        Thread.sleep(1500)
        assertEquals(stopped, time)
        controller.pause().resume()
        Thread.sleep(1500)
        assertTrue(time > stopped)
    }

    @Test
    fun stopSavesThePlayersDataAndALaterLaunchReadsItBack() {
        val controller = launchApp()
        controller.get().findViewById<Button>(R.id.hints).performClick()
        controller.pause().stop()
        val prefs = RuntimeEnvironment.getApplication().getSharedPreferences("prefs_tasks", Context.MODE_PRIVATE)
        // Fields are saved comma-joined in userInfo order, with a trailing comma: the hint click
        // leaves 9 and the launch counts 1 game.
        assertEquals("0,1,9,false,${R.drawable.wallpaper5},0,Words.txt,", prefs.getString("tasks_list", null))
        // A turned screen deals a new game and saves the same fields once.
        controller.recreate().pause().stop()
        assertEquals("0,2,9,false,${R.drawable.wallpaper5},0,Words.txt,", prefs.getString("tasks_list", null))

        // commit writes at once, so the next launch reads 3725 seconds, 7 games, 4 hints,
        // wallpaper2 and Mammals.txt.
        prefs.edit().putString("tasks_list", "3725,7,4,false,${R.drawable.wallpaper2},0,Mammals.txt,").commit()
        val activity = launchApp().get()
        assertEquals("01:02:05", bestScoreEver)
        assertEquals(4, hintNum)
        assertEquals("Mammals", activity.findViewById<TextView>(R.id.CurCat).text)
        val background = activity.findViewById<ImageView>(R.id.background).drawable
        assertEquals(R.drawable.wallpaper2, shadowOf(background).createdFromResId)
        val mammals = activity.assets.open("Mammals.txt").bufferedReader().readLines()
        assertTrue(mammals.containsAll(words.toList()))
    }
}

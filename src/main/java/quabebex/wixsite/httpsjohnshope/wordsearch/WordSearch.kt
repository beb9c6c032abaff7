/*
 * Runs a timed word-search game on one Android screen: it loads saved progress from shared
 * preferences, sizes a square letter grid to the display, picks 15 words from an asset word list,
 * hides them in the grid and fills the remaining cells with random letters. Touches on the grid
 * become cell numbers and pass through a small state machine kept in selectionDirection, which
 * grows a straight or diagonal selection and compares it, forwards and backwards, with the chosen
 * words. Game state lives in outside fields such as userInfo, letters, letterViews, wordViews and
 * wordsStartAt, and these must stay in step, because every cell is addressed as row * gridSize +
 * column. A timer that fires once a second counts seconds while isTimerRunning is set. Finding all
 * 15 words ends the game, may record a best time and a bonus hint, and opens a celebration screen
 * whose return starts a new game. Progress is saved as one comma-joined string in onStop, and
 * music plays through a bound media player service.
 */
package quabebex.wixsite.httpsjohnshope.wordsearch

import android.annotation.SuppressLint
import android.annotation.TargetApi
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.content.res.AssetManager
import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.os.IBinder
import android.support.constraint.ConstraintLayout
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.Toolbar
import android.util.DisplayMetrics
import android.view.Menu
import android.view.MenuItem
import android.view.MotionEvent
import android.view.View
import android.widget.Button
import android.widget.GridView
import android.widget.ImageView
import android.widget.TextView
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.InterstitialAd
import com.google.android.gms.ads.MobileAds
import java.nio.charset.Charset
import java.util.TimerTask
import java.util.concurrent.ThreadLocalRandom
import java.util.concurrent.TimeUnit
import kotlin.math.min
import kotlin.math.pow
import kotlin.math.sqrt

/**
 * Name of the private preferences file that holds the saved progress string read in onCreate and
 * written in onStop.
 */
private const val PREFS_TASKS = "prefs_tasks"
/**
 * Key under which the comma-joined userInfo values are stored.
 */
private const val KEY_TASKS_LIST = "tasks_list"

/**
 * The activity is also the grid's touch listener, so every drag on the letter grid arrives in
 * onTouch.
 */
class WordSearch : AppCompatActivity(), View.OnTouchListener {

    /**
     * Set in onCreate before the first setupNewGame call, which checks isLoaded on it; moving that
     * call above the ad setup would touch an uninitialized lateinit.
     */
    private lateinit var mInterstitialAd: InterstitialAd

    @SuppressLint("SetTextI18n", "ClickableViewAccessibility")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_word_search)
        val myToolbar : Toolbar = findViewById(R.id.toolbar)
        myToolbar.setTitleTextColor(Color.WHITE)
        setSupportActionBar(myToolbar)
        // The timer task in setupTimer compares this shared reference with its own screen and
        // cancels itself once another screen has replaced it.
        wordSearch = this@WordSearch
        // Get saved data
        val sharedPreferences =  getSharedPreferences(PREFS_TASKS, MODE_PRIVATE)
        // The saved string has seven slots: best time in seconds, games played, hints left, music
        // flag, background image resource, background colour and word file name.
        val savedList = sharedPreferences.getString(KEY_TASKS_LIST, null)
        if (savedList != null) {
            // onStop adds a comma after every value, so the split yields a trailing empty string,
            // and dropLastWhile removes it.
            val items = savedList.split(",").dropLastWhile { it.isEmpty() }
            userInfo.clear()
            userInfo.addAll(items)
            bestScore = userInfo[0].toInt()
            // Best score is kept in seconds; for example 3725 becomes 3725000 ms, which formats
            // below as 01:02:05 (1 hour, 62 - 60 = 2 minutes, 3725 - 3720 = 5 seconds).
            val bestTime = bestScore.toLong() * 1000
            bestScoreEver = String.format("%02d:%02d:%02d",
                    TimeUnit.MILLISECONDS.toHours(bestTime),
                    TimeUnit.MILLISECONDS.toMinutes(bestTime) - TimeUnit.HOURS.toMinutes(TimeUnit.MILLISECONDS.toHours(bestTime)),
                    TimeUnit.MILLISECONDS.toSeconds(bestTime) - TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(bestTime)) )
            gamesPlayed = userInfo[1].toInt()
            hintNum = userInfo[2].toInt()
            musicOn = userInfo[3].toBoolean()
            backgroundImage = userInfo[4].toInt()
            bgColor = userInfo[5].toInt()
            wordsFile = userInfo[6]
            // The category label is taken from the same position in categoriesList as the word
            // file's position in filenames.
            selectedPosition = filenames.indexOf(wordsFile)
            currentCategory = categoriesList[selectedPosition]
            // A non-zero saved colour takes precedence over the saved image; onResume applies the
            // same rule.
            if (bgColor != 0)
                findViewById<ImageView>(R.id.background).setColorFilter(bgColor)
            else if (backgroundImage > 0)
                findViewById<ImageView>(R.id.background).setImageResource(backgroundImage)
        } else {
            // With nothing saved, userInfo is built in slot order from the current values, so the
            // index writes elsewhere (userInfo[0], [1], [2]) have slots to replace.
            hintNum = 10 // Default # of hints to start with
            backgroundImage = R.drawable.wallpaper5
            userInfo.add(bestScore.toString())
            userInfo.add(gamesPlayed.toString())
            userInfo.add(hintNum.toString())
            userInfo.add(musicOn.toString())
            userInfo.add(backgroundImage.toString())
            userInfo.add(bgColor.toString())
            userInfo.add(wordsFile)
        }
        // Gets the width of the screen
        val displayMetrics = resources.displayMetrics
        // gvWidth starts at the full screen width and may be reduced below; margins are still
        // centred against actualWidth.
        val actualWidth = displayMetrics.widthPixels
        var gvWidth = actualWidth
        var adder = 0
        // Tablets get a 15 by 15 grid, larger fonts and a 90 second limit for the bonus hint, and
        // the grid width is capped at two thirds of the screen height.
        if (isTablet(displayMetrics)) {
            isTablet = true
            gridSize = 15
            fontSize = 24
            wordsFontSize = 22
            secondsToHint = 90
            val button = findViewById<Button>(R.id.hints)
            button.textSize = fontSize.toFloat()
            gvWidth = min(gvWidth, (displayMetrics.heightPixels * 0.67).toInt())
        }
        else {
            // On phones the grid is 12 by 12; when the pixel width differs from its width in dp
            // (any density other than 1), the grid is capped at half the screen height and widened
            // by gridSize + 2 pixels.
            gridSize = 12
            if (gvWidth != (displayMetrics.widthPixels / displayMetrics.density).toInt()) {
                gvWidth = min(gvWidth, displayMetrics.heightPixels/2)
                adder = gridSize + 2
            }
        }
        // Wallpaper previews fit three per row; for example gvWidth 1080 gives (1080 - 80) / 3 =
        // 333 wide and 499 tall.
        wallpaperWidth = (gvWidth-80) / 3
        wallpaperHeight = (wallpaperWidth * 1.5).toInt()
        // One string per cell, indexed row * gridSize + column; a single space marks a cell that
        // no word has filled yet.
        letters = Array(gridSize * gridSize) {" "}
        // For example gvWidth 1080 and gridSize 12 give (1080 - 39 - 12) / 12 = 85; the square
        // then measures 85 * 12 + 12 + 14 = 1046, leaving a margin of (1080 - 1046) / 2 = 17 on
        // each side.
        letterColumnSize = (gvWidth - 39 - gridSize) / gridSize

        // Have grid view be the same width and height
        val widthHeight = (letterColumnSize * gridSize + gridSize) + adder
        // Center the grid view
        val margin = (actualWidth - widthHeight) / 2

        // Add words to bank for random use
        readFromFile(wordsFile)

        // Ads
        MobileAds.initialize(this, "YOUR_ADMOB_APP_ID")
        // An interstitial ad is loaded at once so that setupNewGame can show it when its turn
        // comes.
        mInterstitialAd = InterstitialAd(this)
        mInterstitialAd.adUnitId = "YOUR_INTERSTITIAL_AD_UNIT_ID"

        mInterstitialAd.loadAd(AdRequest.Builder().build())
        // When an ad is closed, the next one is loaded and the game clock restarts at zero, so the
        // time spent watching the ad does not count.
        mInterstitialAd.adListener = object: AdListener() {
            override fun onAdClosed() {
                mInterstitialAd.loadAd(AdRequest.Builder().build())
                time = 0
            }
        }

        val letterMatrixView = findViewById<GridView>(R.id.letterMatrixView)
        // Set margins
        var letterMatrixViewParams = letterMatrixView.layoutParams as ConstraintLayout.LayoutParams
        letterMatrixViewParams.leftMargin = margin
        letterMatrixViewParams.rightMargin = margin
        letterMatrixViewParams.width = widthHeight
        letterMatrixViewParams.height = widthHeight
        letterMatrixView.layoutParams = letterMatrixViewParams
        // The column count must equal gridSize, or the visible rows would not match the row *
        // gridSize + column indexes used by getCellIndex and placeWord.
        letterMatrixView.numColumns = gridSize
        // Set size of each letter cell
        letterMatrixView.columnWidth = letterColumnSize
        // Create the Adapter
        lma = LetterMatrixAdapter(letterMatrixView.context, letters)
        // Attach the Adapter to a GridView
        letterMatrixView.adapter = lma
        // Touch listener
        letterMatrixView.setOnTouchListener(this)
        var wordMatrixView = findViewById<GridView>(R.id.wordMatrixView)
        // The word list is laid out three words per row across the grid width.
        wordMatrixView.columnWidth = gvWidth/3
        wma = WordMatrixAdapter(wordMatrixView.context, words)
        // Attach the Adapter to a GridView
        wordMatrixView.adapter = wma


        // Get hint
        val hintsButton = findViewById<Button>(R.id.hints)
        // A hint spends one of hintNum on marking, in red, the first letter of the lowest-numbered
        // word not yet found.
        hintsButton.setOnClickListener(object : View.OnClickListener {
            override fun onClick(clickedView: View) {
                // Highlight the first letter of the next unfound word
                if (hintNum > 0) {
                    // Returns -1 once all 15 words are found, and then no hint is spent.
                    val word = nextUnfoundWord()
                    if (word > -1) {
                        // A hint used before any touch or first in a game trims the view lists the
                        // same way onTouch does, so letterViews lines up with cell numbers before
                        // it is indexed.
                        if (cellWidth == 0) {
                            cleanViews()
                            isFirstClick = false
                        } else if (isFirstClick) {
                            cleanViews()
                            isFirstClick = false
                        }

                        // wordsStartAt holds one start cell per word in word order, because
                        // placeWord appends to it only for the word being placed.
                        val letterNumber = wordsStartAt[word]
                        val cell = letterViews[letterNumber]
                        // Change cell color
                        cell.findViewById<TextView>(R.id.letter).setBackgroundColor(Color.RED)
                        // The new count goes into userInfo slot 2 so it is saved in onStop.
                        hintNum--
                        userInfo[2] = hintNum.toString()
                        val button = findViewById<Button>(R.id.hints)
                        button.text = (getString(R.string.hintsLabel) + " " + hintNum)
                    }
                }
            }
        })

        // Select letters to find words
        setupNewGame()

        if (musicOn)
            playAudio("overthrown")

        // The timer begins counting straight away; setupNewGame has already reset time to zero.
        val timerView: TextView = findViewById<TextView>(R.id.timerView)
        setupTimer(timerView)
        isTimerRunning = true
    }

    /**
     * Cell and word numbers are used as indexes into letterViews and wordViews, so both lists are
     * cut from the front until they hold exactly gridSize * gridSize and 15 entries, keeping the
     * newest views.
     */
    private fun cleanViews() {
        // For example, with gridSize 12 a list of 150 letter views loses its first 6 entries and
        // keeps 144.
        while (letterViews.size > gridSize * gridSize)
            letterViews.removeAt(0)
        while (wordViews.size > 15)
            wordViews.removeAt(0)
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        // Inflate the menu; this adds items to the action bar if it is present.
        menuInflater.inflate(R.menu.menu_word_search, menu)
        return true
    }

    /**
     * Opening settings pauses the clock; onResume starts it again when the player comes back.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            R.id.action_settings -> {
                isTimerRunning = false
                val i = Intent(this, Settings::class.java)
                startActivity(i)
                true
            }
            R.id.NewGame -> {
                // A new game from the menu resets time in initializeVariables, so the previous
                // game's time is dropped.
                setupNewGame()
                true
            }
            else -> super.onOptionsItemSelected(item)
        }
    }

    override fun onResume() {
        super.onResume()
        // The background is reapplied on every return because the settings screen may have changed
        // bgColor or backgroundImage; the colour filter is cleared before an image is shown so a
        // previous colour does not tint it.
        if (bgColor != 0) {
            findViewById<ImageView>(R.id.background).setColorFilter(bgColor)
        }
        else if (backgroundImage > 0){
            findViewById<ImageView>(R.id.background).colorFilter = null
            findViewById<ImageView>(R.id.background).setImageResource(backgroundImage)}
        // When startNewGame is set, the word list is read again, since the chosen file or grid
        // size may have changed, and a new game is built; the flag is reset so that later resumes
        // keep the game in progress.
        if (startNewGame) {
            readFromFile(wordsFile)
            isFirstClick = true
            startNewGame = false
            setupNewGame()
        }
        val curCategoryView = findViewById<TextView>(R.id.CurCat)
        // Position 0 shows no category label; any other position shows the name of the current
        // category.
        if (selectedPosition > 0)
            curCategoryView.text = currentCategory
        else
            curCategoryView.text = ""
        isTimerRunning = true
    }

    /**
     * Classes a screen as a tablet when its diagonal is at least 7 inches, measured from pixels
     * and densityDpi.
     */
    private fun isTablet(display: DisplayMetrics): Boolean {
        // E.g. 1200 x 1920 px at 320 dpi gives 3.75 and 6 inches, a diagonal of about 7.1.
        val widthInches = display.widthPixels.toDouble()/display.densityDpi
        val heightInches = display.heightPixels.toDouble()/display.densityDpi
        val diagonalInches: Double = sqrt (
                widthInches.pow(2.0) + heightInches.pow(2.0))

        return diagonalInches >= 7.0
    }

    /**
     * Starts and binds the music service on first use, passing the track name as the "media"
     * extra; once bound, only a broadcast is sent to the running service.
     */
    fun playAudio(media: String) {
        // Check if service is active
        if  (!serviceBound) {
            val playerIntent = Intent(this, MediaPlayerService::class.java)
            playerIntent.putExtra("media", media)
            startService(playerIntent)
            // BIND_AUTO_CREATE binds to the service just started; serviceBound becomes true only
            // when onServiceConnected runs, so a second call made before that starts the service
            // again.
            bindService(playerIntent, serviceConnection, Context.BIND_AUTO_CREATE)
        }
        else {
            // Service is active, send a broadcast to it
            val broadcastIntent = Intent(Broadcast_PLAY_NEW_AUDIO)
            sendBroadcast(broadcastIntent)
        }
    }

    override fun onTouch(v: View?, motionEvent: MotionEvent?): Boolean {
        // Only the first pointer is read, so a multi-touch gesture is handled as a single finger.
        val x = motionEvent!!.getX(0)
        val y = motionEvent.getY(0)
        // cellWidth is 0 until the first touch, which measures the grid once; for example a 1046
        // pixel wide view with gridSize 12 gives (1046 - 10) / 12 = 86 pixels per cell.
        if (cellWidth == 0) {
            cellXMax = v!!.width
            cellYMax = v.height
            cellWidth = (cellXMax - (gridSize - 2)) / gridSize
            cellHeight = (cellYMax - (gridSize - 2)) / gridSize
            // The first touch of a game trims the view lists so that they can be indexed by cell
            // and word number.
            if (skippedFirstScreen) {
                cleanViews()
                isFirstClick = false
                skippedFirstScreen = false
            }
            else if (isFirstClick) {
                cleanViews()
                isFirstClick = false
            }
        } else if (isFirstClick) {
            cleanViews()
            isFirstClick = false
        }

        when (motionEvent.action) {
            MotionEvent.ACTION_DOWN -> {
                // Presses and drags that land outside the measured grid are consumed but ignored,
                // so getCellIndex never sees a negative coordinate.
                if (x < 0 || x > cellXMax || y < 0 || y > cellYMax)
                    return true
                handleCellClick(x, y)
            }
            MotionEvent.ACTION_MOVE -> {
                if (x < 0 || x > cellXMax || y < 0 || y > cellYMax)
                    return true
                handleCellClick(x, y)
            }
            MotionEvent.ACTION_UP -> {
                // Word Search Over
                if (numberOfSelectedWords == 15) {
                    gameOver()
                    return true
                }
                // If one letter, do nothing
                if (selectionDirection == -1) {
                    // Clear the rest
                    selectedLetters.clear()
                    selectedWord = ""
                    selectionDirection = 0
                }
                // Otherwise clear the highlighted cells
                else
                    clearCells()
                // Reports the click so that accessibility services see the gesture that this
                // listener consumed.
                v?.performClick()
            }
        }
        return true
    }

    /**
     * Moves the selection state machine one step for the cell under the finger; selectionDirection
     * is 0 with nothing selected, -1 with one letter, and otherwise the 1 to 8 code from
     * cellNeighbors fixing the line's direction.
     */
    private fun handleCellClick(x: Float, y: Float) {
        val cellNum = getCellIndex(x, y)
        val cell = letterViews[cellNum]
        when (selectionDirection) {
            // If no word has been selected, select first letter, set direction to -1
            0 -> {
                // If has not already been selected, then proceed
                if (!selectedLetters.contains(cell)) {
                    selectedLetters.add(cell)
                    selectionDirection = -1
                    selectedWord += cell.findViewById<TextView>(R.id.letter).text
                    lastLetterPosition = cellNum
                    firstLetterPosition = cellNum
                    // Change cell color
                    cell.findViewById<TextView>(R.id.letter).setBackgroundColor(selectedCellColor)
                }
            }
            // If a straight direction has been selected
            4, 5, 2, 7 -> {
                // If has not already been selected, then proceed
                if (!selectedLetters.contains(cell)) {
                    val cellDirection: Int = cellNeighbors(lastLetterPosition, cellNum)
                    // If valid neighbor
                    if (cellDirection == selectionDirection) {
                        selectedLetters.add(cell)
                        selectedWord += cell.findViewById<TextView>(R.id.letter).text
                        lastLetterPosition = cellNum
                        // Change cell color
                        cell.findViewById<TextView>(R.id.letter).setBackgroundColor(selectedCellColor)
                        // The selection is compared with each word forwards and backwards, so a
                        // word can be traced from either end.
                        for (i in 0..14) {
                            // If word selected is an actual word, do stuff, reset for next word selection
                            if (selectedWord == words[i] || selectedWord == wordsBackwards[i]) {
                                // If already selected (duplicate)
                                if (selectedWords.contains(wordViews[i])) {
                                    // Clear the rest
                                    selectedLetters.clear()
                                    selectedWord = ""
                                    selectionDirection = 0
                                    return
                                }
                                val wordCell = wordViews[i]
                                // Change cell color
                                wordCell.findViewById<TextView>(R.id.word).setBackgroundColor(Color.DKGRAY)
                                wordsFound.add(i)
                                numberOfSelectedWords++
                                selectedWords.add(wordViews[i])
                                for (c in selectedLetters)
                                    selectedWordCells.add(c)
                                // Clear the rest
                                selectedLetters.clear()
                                selectedWord = ""
                                selectionDirection = 0
                            }
                        }
                    } else if (cellDirection != 0) {
                        // If next to first letter in a diagonal direction
                        val cellDirectionFirst: Int = cellNeighbors(firstLetterPosition, cellNum)
                        // This lets a drag that started sideways turn into the diagonal it was
                        // meant to be: with gridSize 12, first cell 30 and second cell 31 (right,
                        // 5), a move to 43 is 12 from 31 (down, 7, a mismatch) but 13 from 30
                        // (down right, 8), so 31 is dropped and 43 becomes the second letter going
                        // down right.
                        if (cellDirectionFirst == 1 || cellDirectionFirst == 3 || cellDirectionFirst == 6 || cellDirectionFirst == 8) {
                            // Remove last cell from selected array and change its color back to white
                            val rCell = selectedLetters.last()
                            // A cell that belongs to a found word keeps its colour when it is
                            // dropped from the selection.
                            if (!selectedWordCells.contains(rCell))
                                rCell.findViewById<TextView>(R.id.letter).setBackgroundColor(Color.WHITE)
                            selectedLetters.removeAt(selectedLetters.lastIndex)
                            // Remove last letter in selectedWord
                            selectedWord = selectedWord.dropLast(1)
                            selectionDirection = cellDirectionFirst
                            selectedLetters.add(cell)
                            selectedWord += cell.findViewById<TextView>(R.id.letter).text
                            lastLetterPosition = cellNum
                            // Change cell color
                            cell.findViewById<TextView>(R.id.letter).setBackgroundColor(selectedCellColor)
                            for (i in 0..14) {
                                // If word selected is an actual word, do stuff, reset for next word selection
                                if (selectedWord == words[i] || selectedWord == wordsBackwards[i]) {
                                    // If already selected (duplicate)
                                    if (selectedWords.contains(wordViews[i])) {
                                        // Clear the rest
                                        selectedLetters.clear()
                                        selectedWord = ""
                                        selectionDirection = 0
                                        return
                                    }
                                    val wordCell = wordViews[i]
                                    // Change cell color
                                    wordCell.findViewById<TextView>(R.id.word).setBackgroundColor(Color.DKGRAY)
                                    wordsFound.add(i)
                                    numberOfSelectedWords++
                                    selectedWords.add(wordViews[i])
                                    for (c in selectedLetters)
                                        selectedWordCells.add(c)
                                    // Clear the rest
                                    selectedLetters.clear()
                                    selectedWord = ""
                                    selectionDirection = 0
                                }
                            }
                        }
                        // Otherwise clear the selection
                        else {
                            clearCells()
                        }
                    }
                    // The next step is measured from this cell whether or not it was added,
                    // including after clearCells has emptied the selection.
                    lastLetterPosition = cellNum
                }
            }
            // The second letter sets the direction
            -1 -> {
                // If has not already been selected, then proceed
                if (!selectedLetters.contains(cell)) {
                    // A cell that does not touch the first letter gives 0, and the selection is
                    // cleared; any neighbour fixes the direction for the rest of the drag.
                    selectionDirection = cellNeighbors(lastLetterPosition, cellNum)
                    if (selectionDirection > 0) {
                        selectedLetters.add(cell)
                        selectedWord += cell.findViewById<TextView>(R.id.letter).text
                        lastLetterPosition = cellNum
                        // Change cell color
                        cell.findViewById<TextView>(R.id.letter).setBackgroundColor(selectedCellColor)
                    } else
                        clearCells()
                }
            }
            // Diagonal directions only extend in the same direction
            else -> {
                // If has not already been selected, then proceed
                if (!selectedLetters.contains(cell)) {
                    // Diagonal selections only grow along their own diagonal; a cell in any other
                    // direction is ignored without clearing the selection.
                    val cellDirection = cellNeighbors(lastLetterPosition, cellNum)
                    // If direction
                    if (cellDirection == selectionDirection) {
                        selectedLetters.add(cell)
                        selectedWord += cell.findViewById<TextView>(R.id.letter).text
                        lastLetterPosition = cellNum
                        // Change cell color
                        cell.findViewById<TextView>(R.id.letter).setBackgroundColor(selectedCellColor)
                        for (i in 0..14) {
                            // If word selected is an actual word, do stuff, reset for next word selection
                            if (selectedWord == words[i] || selectedWord == wordsBackwards[i]) {
                                // If already selected (duplicate)
                                if (selectedWords.contains(wordViews[i])) {
                                    // Clear the rest
                                    selectedLetters.clear()
                                    selectedWord = ""
                                    selectionDirection = 0
                                    return
                                }
                                val wordCell = wordViews[i]
                                // Change cell color
                                wordCell.findViewById<TextView>(R.id.word).setBackgroundColor(Color.DKGRAY)
                                wordsFound.add(i)
                                numberOfSelectedWords++
                                selectedWords.add(wordViews[i])
                                for (c in selectedLetters)
                                    selectedWordCells.add(c)
                                // Clear the rest
                                selectedLetters.clear()
                                selectedWord = ""
                                selectionDirection = 0
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Gives the direction code from cell1 to cell2 from the index difference alone; for example
     * with gridSize 12, 30 to 43 is +13 (down right, 8) and 30 to 18 is -12 (up, 2), and any other
     * difference returns 0.
     */
    private fun cellNeighbors(cell1: Int, cell2: Int): Int {
        return when (cell2-cell1)
        {
            // Up Left
            -(gridSize + 1) -> 1
            // Up
            -(gridSize) -> 2
            // up right
            -(gridSize - 1) -> 3
            // Left
            -1 -> 4
            // Right
            1 -> 5
            // down Left
            gridSize - 1 -> 6
            // down
            gridSize -> 7
            // down right
            gridSize + 1-> 8
            // Not neighbors
            else -> 0
        }
    }

    /**
     * Turns a touch point inside the grid into a cell index; for example x 500 and y 300 with 86
     * pixel cells give column 500 / 86 = 5 and row 300 / 87 = 3, so the cell is 12 * 3 + 5 = 41
     * with gridSize 12.
     */
    private fun getCellIndex(x: Float, y: Float): Int {
        var column = (x / (cellWidth)).toInt()
        var row = (y / (cellHeight + 1)).toInt()
        // Adjust for cell width and height inconsistencies
        if (column > gridSize - 1)
            column = gridSize-1
        if (row > gridSize - 1)
            row = gridSize-1
        return gridSize * row + column
    }

    /**
     * Fires every 1000 ms with no initial delay on the timer's own thread, so updateTime must post
     * any view changes to the UI thread.
     */
    private fun setupTimer(timerView: TextView) {
        timer.scheduleAtFixedRate(object : TimerTask() {
            override fun run() {
                // A newer screen replaces this one's task, which then stops.
                if (wordSearch == this@WordSearch) updateTime(timerView) else cancel()
            }
        },0,1000)

    }

    private fun updateTime(timerView: TextView) {
        if (isTimerRunning) {
            // time counts whole seconds and stands still while isTimerRunning is false.
            time ++
            runOnUiThread {
                // The seconds count is turned into milliseconds only to be formatted as hh:mm:ss.
                timerView.text = (timeString(time * 1000L))
            }
        }
    }

    /**
     * Splits milliseconds into hours, the minutes left over after whole hours and the seconds left
     * over after whole minutes; for example 3725000 gives 01:02:05.
     */
    private fun timeString(time: Long) : String {
        return String.format("%02d:%02d:%02d",
                TimeUnit.MILLISECONDS.toHours(time),
                TimeUnit.MILLISECONDS.toMinutes(time) - TimeUnit.HOURS.toMinutes(TimeUnit.MILLISECONDS.toHours(time)),
                TimeUnit.MILLISECONDS.toSeconds(time) - TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(time)) )
    }

    @SuppressLint("SetTextI18n")
    private fun gameOver() {
        isTimerRunning = false
        // Message to user center screen congratulating them
        // Display time it took
        celebrationText = getString(R.string.foundAllWords) + " " + findViewById<TextView>(R.id.timerView).text + "!"
        // If faster than last personal best (or no personal best yet), change and display time
        if (bestScore == 0 || time < bestScore) {
            bestScore = time
            userInfo[0] = bestScore.toString()
            bestScoreText = getString(R.string.newBestScore) + " " + findViewById<TextView>(R.id.timerView).text + "!!!!"
            bestScoreEver = findViewById<TextView>(R.id.timerView).text.toString()
        } else
            bestScoreText = ""

        // If finished within secondsToHint, add 1 hint
        if (time <= secondsToHint) {
            hintNum++
            userInfo[2] = hintNum.toString()
            val button = findViewById<Button>(R.id.hints)
            button.text = (getString(R.string.hintsLabel) + " " + hintNum)
            hintText = getString(R.string.anotherHint)
        }
        else
            hintText = ""
        val i = Intent(this, Celebration::class.java)
        // Request code 1; onActivityResult starts the next game whatever code or result comes
        // back.
        startActivityForResult(i, 1)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        setupNewGame()
    }

    /**
     * Whitens the highlighted cells of an unfinished selection, except cells that belong to found
     * words, and resets the selection state.
     */
    private fun clearCells() {
        removeLettersInValidWords()
        for (cell in selectedLetters)
            cell.findViewById<TextView>(R.id.letter).setBackgroundColor(Color.WHITE)
        selectedLetters.clear()
        selectedWord = ""
        selectionDirection = 0
    }

    /**
     * When two or more cells are selected, removes one cell that belongs to a found word and calls
     * itself again, repeating until none is left, because removing inside the loop would shift the
     * indexes it is walking.
     */
    private fun removeLettersInValidWords() {
        if (selectedLetters.size > 1) {
            for (cellNum in 0..selectedLetters.size-1) {
                if (selectedWordCells.contains(selectedLetters[cellNum])) {
                    selectedLetters.removeAt(cellNum)
                    removeLettersInValidWords()
                    break
                }
            }
        }
    }

    /**
     * Builds a new puzzle into the shared arrays and refreshes both grids; the word counters are
     * saved into userInfo slot 1.
     */
    private fun setupNewGame() {
        // Show an interstitial ad every 5 games
        if (timesPlayed >= 5) {
            if (mInterstitialAd.isLoaded) {
                mInterstitialAd.show()
                timesPlayed = 0
            }
        }

        // Must come first so that chooseWords sees an empty words array and placeWord starts from
        // a blank grid and an empty wordsStartAt.
        initializeVariables()

        // Choose 15 words between 4 and gridSize - 3 letters long
        chooseWords()

        // Place words in grid
        if (placeWords()) {
            // Randomly fill unfilled spots with letter from alphabet
            fillLetters()

            // Display grids
            lma.notifyDataSetChanged()
            wma.notifyDataSetChanged()
        }
        else {
            // The decrements cancel the increments this call makes after the retry returns, so one
            // finished setup counts as one game however many retries it took.
            gamesPlayed--
            timesPlayed--
            setupNewGame()
        }


        gamesPlayed++
        userInfo[1] = gamesPlayed.toString()
        timesPlayed++

        isTimerRunning = true
    }

    /**
     * Returns the lowest word index not in wordsFound, or -1 when all 15 are found.
     */
    private fun nextUnfoundWord(): Int {
        for (i in 0..14) {
            if (i in wordsFound)
                continue
            else
                return i
        }
        return -1
    }

    /**
     * Resets all per-game state; letterViews and wordViews are emptied too, and isFirstClick is
     * set again so the next touch or hint trims the views once more.
     */
    private fun initializeVariables() {
        numberOfSelectedWords = 0
        selectedWord = ""
        selectedLetters.clear()
        wordsFound.clear()
        wordsStartAt.clear()
        letterViews.clear()
        wordViews.clear()
        selectedWordCells.clear()
        selectedWords.clear()
        selectionDirection = 0
        lastLetterPosition = 0
        firstLetterPosition = 0
        isFirstClick = true
        time = 0

        // Blank words matter because chooseWords uses words.contains to reject a word drawn twice
        // in the same game.
        for (i in 0..14)
            words[i] = ""
        for (i in 0..gridSize*gridSize-1)
            letters[i] = " "
    }

    /**
     * Draws 15 distinct words at random from wordArray and stores each one reversed in the
     * matching slot of wordsBackwards.
     */
    private fun chooseWords() {
        for (i in 0..14) {
            var rand = rand((0..(wordArray.size - 1)))
            var word = wordArray[rand]
            if (i > 0) {
                // A repeated draw is replaced until the word is not already among the words chosen
                // so far.
                while (words.contains(word)) {
                    rand = rand((0..(wordArray.size - 1)))
                    word = wordArray[rand]
                }
            }
            words[i] = word
            var wordBackwards = ""
            // Each letter is prepended, so "WORD" becomes "DROW".
            for (letter in word)
                wordBackwards = "$letter$wordBackwards"
            wordsBackwards[i] = wordBackwards
        }
    }

    /**
     * Places words in number order, so entry i of wordsStartAt is the start cell of word i.
     */
    private fun placeWords(): Boolean {
        // Place words in grid
        for (i in 0..14) {
            var numTries = 0
            // Try to place each word up to 200 times
            while (!placeWord(i)) {
                // For example, a word that fails 200 times in a row ends the attempt with false; a
                // success at any try moves on to the next word.
                numTries++
                // Words are hard to place, give up so the game is set up again
                if (numTries == 200)
                    return false
            }
        }
        return true
    }

    /**
     * Picks a direction and a start cell at random, then writes the word letter by letter; a cell
     * holding the same letter is shared with another word, and any other filled cell ends the
     * attempt.
     */
    private fun placeWord(wordNumber: Int): Boolean {
        val placement = rand((0..7))
        val length = words[wordNumber].length
        // Collects only the cells this attempt changed from blank, so a rollback never erases
        // letters that belong to words placed earlier.
        var emptyCells = ArrayList<IntArray>()
        var firstLetter = true
        var wordPlaced = false
        emptyCells.clear()
        when (placement) {
            // forwards, right
            0 -> {
                val col2 = gridSize - 1 - length
                var row = rand((0..(gridSize - 1)))
                // rand excludes its upper bound, so col runs from 0 to gridSize - 2 - length; for
                // example gridSize 12 and a 5 letter word start at column 0 to 5 and end at column
                // 4 to 9.
                var col = rand((0..col2))
                for (c in words[wordNumber]) {
                    // If cell is not the same letter already
                    if (letters[(gridSize * row + col)] != " " && letters[(gridSize * row + col)] != c.toString() ) {
                        // Reset the cells filled so far
                        if (!emptyCells.isEmpty())
                            for (cell in emptyCells)
                                letters[cell[0] * gridSize + cell[1]] = " "
                        emptyCells.clear()
                        if (wordPlaced)
                            wordsStartAt.removeAt(wordsStartAt.lastIndex)
                        return false
                    }
                    // Add cells to emptyCells to account for when spot already filled with correct word
                    if (letters[(gridSize * row + col)] != c.toString())
                        // A cell that already holds this letter is not recorded, because it
                        // belongs to another word and must survive a rollback.
                        emptyCells.add(intArrayOf(row, col))

                    if (firstLetter) {
                        firstLetter = false
                        // The first letter's cell is recorded once per attempt; a hint highlights
                        // this cell.
                        wordsStartAt.add(gridSize * row + col)
                        wordPlaced = true
                    }

                    letters[(gridSize * row + col)] = c.toString()
                    col++
                }
                return true
            }
            // backwards, left
            1 -> {
                var row = rand((0..(gridSize - 1)))
                // The start column runs from length to gridSize - 1 and the word runs leftwards;
                // for example gridSize 12 and 5 letters start at column 5 to 11 and end at column
                // 1 to 7.
                var col = rand((0..(gridSize - length))) + length
                for (c in words[wordNumber]) {
                    // If cell is not the same letter already
                    if (letters[(gridSize * row + col)] != " " && letters[(gridSize * row + col)] != c.toString() ) {
                        if (!emptyCells.isEmpty())
                            for (cell in emptyCells)
                                letters[cell[0] * gridSize + cell[1]] = " "
                        emptyCells.clear()
                        if (wordPlaced)
                            wordsStartAt.removeAt(wordsStartAt.lastIndex)
                        return false
                    }
                    // Add cells to emptyCells to account for when spot already filled with correct word
                    if (letters[(gridSize * row + col)] != c.toString())
                        emptyCells.add(intArrayOf(row, col))

                    if (firstLetter) {
                        firstLetter = false
                        wordsStartAt.add(gridSize * row + col)
                        wordPlaced = true
                    }

                    letters[(gridSize * row + col)] = c.toString()
                    col--
                }
                return true
            }
            // forwards, down
            2 -> {
                // The start row runs from 0 to gridSize - length - 1, so the word fits going down;
                // for example gridSize 12 and 5 letters start at row 0 to 6.
                val row2 = gridSize - length
                var row = rand((0..row2))
                var col = rand((0..(gridSize - 1)))
                for (c in words[wordNumber]) {
                    // If cell is not the same letter already
                    if (letters[(gridSize * row + col)] != " " && letters[(gridSize * row + col)] != c.toString() ) {
                        if (!emptyCells.isEmpty())
                            for (cell in emptyCells)
                                letters[cell[0] * gridSize + cell[1]] = " "
                        emptyCells.clear()
                        if (wordPlaced)
                            wordsStartAt.removeAt(wordsStartAt.lastIndex)
                        return false
                    }
                    // Add cells to emptyCells to account for when spot already filled with correct word
                    if (letters[(gridSize * row + col)] != c.toString())
                        emptyCells.add(intArrayOf(row, col))

                    if (firstLetter) {
                        firstLetter = false
                        wordsStartAt.add(gridSize * row + col)
                        wordPlaced = true
                    }

                    letters[(gridSize * row + col)] = c.toString()
                    row++
                }
                return true
            }
            // backwards, up
            3 -> {
                // The start row runs from length to gridSize - 1 and the word reads upwards,
                // ending length - 1 rows higher.
                var row = rand((0..(gridSize - length))) + length
                var col = rand((0..(gridSize - 1)))
                for (c in words[wordNumber]) {
                    // If cell is not the same letter already
                    if (letters[(gridSize * row + col)] != " " && letters[(gridSize * row + col)] != c.toString() ) {
                        if (!emptyCells.isEmpty())
                            for (cell in emptyCells)
                                letters[cell[0] * gridSize + cell[1]] = " "
                        emptyCells.clear()
                        if (wordPlaced)
                            wordsStartAt.removeAt(wordsStartAt.lastIndex)
                        return false
                    }
                    // Add cells to emptyCells to account for when spot already filled with correct word
                    if (letters[(gridSize * row + col)] != c.toString())
                        emptyCells.add(intArrayOf(row, col))

                    if (firstLetter) {
                        firstLetter = false
                        wordsStartAt.add(gridSize * row + col)
                        wordPlaced = true
                    }

                    letters[(gridSize * row + col)] = c.toString()
                    row--
                }
                return true
            }
            // forwards, diagonal down-right
            4 -> {
                // Both start row and column are limited the same way as the straight cases, so the
                // down-right line stays inside the grid in both axes.
                var row2 = gridSize - length
                var col2 = gridSize - length
                var row = rand((0..row2))
                var col = rand((0..col2))
                for (c in words[wordNumber]) {
                    // If cell is not the same letter already
                    if (letters[(gridSize * row + col)] != " " && letters[(gridSize * row + col)] != c.toString() ) {
                        if (!emptyCells.isEmpty())
                            for (cell in emptyCells)
                                letters[cell[0] * gridSize + cell[1]] = " "
                        emptyCells.clear()
                        if (wordPlaced)
                            wordsStartAt.removeAt(wordsStartAt.lastIndex)
                        return false
                    }
                    // Add cells to emptyCells to account for when spot already filled with correct word
                    if (letters[(gridSize * row + col)] != c.toString())
                        emptyCells.add(intArrayOf(row, col))

                    if (firstLetter) {
                        firstLetter = false
                        wordsStartAt.add(gridSize * row + col)
                        wordPlaced = true
                    }

                    letters[(gridSize * row + col)] = c.toString()
                    row++
                    col++
                }
                return true
            }
            // forwards, diagonal up-right
            5 -> {
                // Starts low enough to climb length - 1 rows and far enough left to move length -
                // 1 columns right.
                var row = rand((0..(gridSize - length))) + length
                var col2 = gridSize - length
                var col = rand((0..col2))
                for (c in words[wordNumber]) {
                    // If cell is not the same letter already
                    if (letters[(gridSize * row + col)] != " " && letters[(gridSize * row + col)] != c.toString() ) {
                        if (!emptyCells.isEmpty())
                            for (cell in emptyCells)
                                letters[cell[0] * gridSize + cell[1]] = " "
                        emptyCells.clear()
                        if (wordPlaced)
                            wordsStartAt.removeAt(wordsStartAt.lastIndex)
                        return false
                    }
                    // Add cells to emptyCells to account for when spot already filled with correct word
                    if (letters[(gridSize * row + col)] != c.toString())
                        emptyCells.add(intArrayOf(row, col))

                    if (firstLetter) {
                        firstLetter = false
                        wordsStartAt.add(gridSize * row + col)
                        wordPlaced = true
                    }

                    letters[(gridSize * row + col)] = c.toString()
                    row--
                    col++
                }
                return true
            }
            // forwards, diagonal down-left
            6 -> {
                var row2 = gridSize - length
                var row = rand((0..row2))
                var col2 = gridSize - length
                // Starts at column length or more so that moving one column left for each letter
                // stays inside the grid.
                var col = rand((0..col2)) + length
                for (c in words[wordNumber]) {
                    // If cell is not the same letter already
                    if (letters[(gridSize * row + col)] != " " && letters[(gridSize * row + col)] != c.toString() ) {
                        if (!emptyCells.isEmpty())
                            for (cell in emptyCells)
                                letters[cell[0] * gridSize + cell[1]] = " "
                        emptyCells.clear()
                        if (wordPlaced)
                            wordsStartAt.removeAt(wordsStartAt.lastIndex)
                        return false
                    }
                    // Add cells to emptyCells to account for when spot already filled with correct word
                    if (letters[(gridSize * row + col)] != c.toString())
                        emptyCells.add(intArrayOf(row, col))

                    if (firstLetter) {
                        firstLetter = false
                        wordsStartAt.add(gridSize * row + col)
                        wordPlaced = true
                    }

                    letters[(gridSize * row + col)] = c.toString()
                    row++
                    col--
                }
                return true
            }
            // forwards, diagonal up-left
            7 -> {
                var row2 = gridSize - length
                // Starts at least length rows down and length columns right so the up-left line
                // ends inside the grid.
                var row = rand((0..row2)) + length
                var col2 = gridSize - length
                var col = rand((0..col2)) + length
                for (c in words[wordNumber]) {
                    // If cell is not the same letter already
                    if (letters[(gridSize * row + col)] != " " && letters[(gridSize * row + col)] != c.toString() ) {
                        if (!emptyCells.isEmpty())
                            for (cell in emptyCells)
                                letters[cell[0] * gridSize + cell[1]] = " "
                        emptyCells.clear()
                        if (wordPlaced)
                            wordsStartAt.removeAt(wordsStartAt.lastIndex)
                        return false
                    }
                    // Add cells to emptyCells to account for when spot already filled with correct word
                    if (letters[(gridSize * row + col)] != c.toString())
                        emptyCells.add(intArrayOf(row, col))

                    if (firstLetter) {
                        firstLetter = false
                        wordsStartAt.add(gridSize * row + col)
                        wordPlaced = true
                    }

                    letters[(gridSize * row + col)] = c.toString()
                    row--
                    col--
                }
                return true
            }
            else -> return false
        }
    }

    /**
     * Gives every cell still holding the blank marker a random capital letter, so after a
     * successful placement no blanks are left.
     */
    private fun fillLetters() {
        for (i in 0..(gridSize) * (gridSize)-1) {
            if (letters[i] == " ")
                letters[i] = random('A'..'Z').toString()
        }
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private fun random(range: CharRange): Char {
        // The end is inclusive: nextInt gets 'Z' - 'A' + 1 = 26, so the result runs from 'A'
        // through 'Z'.
        return (ThreadLocalRandom.current().nextInt(range.endInclusive.toInt() + 1 - range.start.toInt()) + range.start.toInt()).toChar()
    }

    // Upper bound is exclusive; word placement relies on this
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private fun rand(range: IntRange): Int {
        // For example rand(0..7) is nextInt(7) + 0, a value from 0 to 6.
        return ThreadLocalRandom.current().nextInt(range.last - range.start) + range.start
    }

    /**
     * Loads the word list as one word per line and keeps only words of 4 to gridSize - 3 letters,
     * which is 4 to 9 on a 12 grid and 4 to 12 on a 15 grid, so gridSize must be set before this
     * runs.
     */
    private fun readFromFile(file: String) {
        wordArray = fileAsString(assets, file).split("\n") as ArrayList<String>
        // Remove words shorter than 4 letters or longer than gridSize - 3 letters
        while (true) {
            // cleanWords removes at most one word per call, so it is called until a pass finds
            // nothing to remove.
            if (!cleanWords())
                break
        }
    }

    /**
     * Removes the first word outside the length limits and reports true, or reports false when
     * every word fits.
     */
    private fun cleanWords(): Boolean {
        for (i in (0..(wordArray.size - 1))) {
            if (wordArray[i].length < 4 || wordArray[i].length > gridSize-3) {
                wordArray.removeAt(i)
                return true
            }
        }
        return false
    }

    private fun fileAsString(assets: AssetManager, filename: String): String {
        // use closes the asset stream even if reading throws.
        assets.open(filename).use {
            return String(it.readBytes(), Charset.defaultCharset())
        }
    }

    /**
     * Saves progress every time the screen is hidden, not only on exit, so values changed during
     * the game are kept if the process is stopped later.
     */
    override fun onStop() {
        super.onStop()
        // Saving data
        var data: String = ""
        // Each value is followed by a comma, for example 95,3,10,true, and so on; onCreate drops
        // the trailing empty piece this leaves.
        for (info in userInfo) {
            data += info
            data += ","
        }
        val sharedPreferences =  getSharedPreferences(PREFS_TASKS, MODE_PRIVATE)
        sharedPreferences.edit().putString(KEY_TASKS_LIST, data).apply()

    }

    override fun onSaveInstanceState(savedInstanceState: Bundle) {
        // Stores whether the music service was bound so a recreated screen can check it on
        // restore.
        savedInstanceState.putBoolean("ServiceState", serviceBound)
        super.onSaveInstanceState(savedInstanceState)
    }

    override fun onRestoreInstanceState(savedInstanceState: Bundle) {
        super.onRestoreInstanceState(savedInstanceState)
        // onDestroy unbound the old screen, so the saved flag holds only once this screen is bound.
        serviceBound = serviceBound && savedInstanceState.getBoolean("ServiceState")
    }

    //Connect to the service
    private val serviceConnection = object : ServiceConnection {
        // The binder is cast to the service's local binder so the service object can be kept in
        // player; this callback is what sets serviceBound to true.
        override fun onServiceConnected(name: ComponentName, service: IBinder) {
            val binder = service as MediaPlayerService.LocalBinder
            player = binder.getService()
            serviceBound = true
        }

        // Called when the service connection is lost, so playAudio will start and bind it again on
        // its next call.
        override fun onServiceDisconnected(name: ComponentName) {
            serviceBound = false
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Only a bound screen unbinds, so unbindService is never called for a connection that was
        // never made; the player service is then stopped as well.
        if (serviceBound) {
            unbindService(serviceConnection)
            serviceBound = false
            //service is active
            player?.stopSelf()
        }
    }
}

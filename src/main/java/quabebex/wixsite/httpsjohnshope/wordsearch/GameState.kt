/*
 * Top-level properties holding the game's state for the whole process: the dealt board, the
 * player's selection, the clock, hints, scores and settings. Screens and tests read and write them
 * directly, so a value set on one screen is seen on the next and outlives a turned screen.
 * userInfo keeps the saved fields in the fixed order of the saved preference string.
 */
package quabebex.wixsite.httpsjohnshope.wordsearch

import android.graphics.Color
import android.view.View
import android.widget.BaseAdapter
import java.util.ArrayList
import java.util.Timer

/**
 * Broadcast action that MediaPlayerService registers for; each such broadcast rewinds its media to
 * the start and plays it.
 */
const val Broadcast_PLAY_NEW_AUDIO = "quabebex.wixsite.httpsjohnshope.wordsearch"
/**
 * Reading any of these lateinit values before assignment throws
 * UninitializedPropertyAccessException.
 */
lateinit var letters: Array<String>
lateinit var lma: BaseAdapter //letterMatrix adapter to display alphabet matrix on grid
lateinit var wma: BaseAdapter //wordsToFindMatrix adapter to display words that must be found
var gamesPlayed = 0
/**
 * Counts dealt boards like gamesPlayed but goes back to 1 after 5: a launch and four new games
 * give 5, and the next new game gives 1.
 */
var timesPlayed = 0
var bestScore = 0
var skippedFirstScreen = false
var isTablet = false
var musicOn = false //Used to determine if music should automatically start
var isTimerRunning = false
var wordSearch: WordSearch? = null
var celebrationText = ""
var hintText = ""
var bestScoreText = ""
/**
 * HH:MM:SS form of bestScore, which is in seconds: a saved 3725 reads back as 01:02:05.
 */
var bestScoreEver = "00:00:00"
var backgroundImage = -1
var selectedPosition = 0
var cellHeight = 0
var cellWidth = 0
var cellXMax = 0
var cellYMax = 0
var firstLetterPosition = 0
var lastLetterPosition = 0
var player: MediaPlayerService? = null //Reference to Media Player
var serviceBound = false
var wallpaperHeight = 0
var wallpaperWidth = 0
var time = 0
/**
 * 120 seconds, i.e. two minutes.
 */
var secondsToHint = 120
var hintNum = 10
/**
 * letters holds gridSize * gridSize = 144 cells row by row, so cell i lies at row i / gridSize,
 * column i % gridSize.
 */
var gridSize = 12
var words = arrayOf(
    "BOGUS",
    "TESTER",
    "EDNA",
    "ROLAND",
    "PETER",
    "QUIMBY",
    "WINNIE",
    "FANG",
    "CASEY",
    "CATS",
    "DOGS",
    "HORSES",
    "DUCKS",
    "RATS",
    "HAMSTERS"
)
var wordsBackwards = arrayOf(
    "BOGUS",
    "TESTER",
    "EDNA",
    "ROLAND",
    "PETER",
    "QUIMBY",
    "WINNIE",
    "FANG",
    "CASEY",
    "CATS",
    "DOGS",
    "HORSES",
    "DUCKS",
    "RATS",
    "HAMSTERS"
)
var wordArray = ArrayList<String>()

var letterViews = ArrayList<View>()
var wordViews = ArrayList<View>()
var wordsStartAt = ArrayList<Int>() //find location of leading character of words

var letterColumnSize = 20 //Size of columns in gridView
var fontSize = 18 //Size of letter font
var wordsFontSize = 18 //Size of words font in Words To Find grid
var bgColor = 0 //Color of Background Color
var selectedCellColor = Color.GRAY //Color of Cells Selected via Click
var startNewGame = false
var selectedWord = ""
var selectedWords = ArrayList<View>() //Cells of selected words to change bgColor when starting a new level
var selectedWordCells = ArrayList<View>() //Cells of selected words to change color when clicked a second time
var numberOfSelectedWords = 0
var wordsFound = ArrayList<Int>()
var selectionDirection = -1
var selectedLetters = ArrayList<View>() //Cells where the selected letters are
var isFirstClick = true
/**
 * Created once when this file loads, running on a non-daemon thread. A java.util.Timer that has
 * been cancelled rejects new tasks, and this val cannot be replaced.
 */
val timer = Timer("schedule", false)
/**
 * Starts as filenames[0], the file paired with "General Words".
 */
var wordsFile = "Words.txt"
var currentCategory = ""

/**
 * Index-matched with filenames: the category at index i reads its words from filenames[i], e.g.
 * "Musical Instruments" to "MusicalInstruments.txt". Both arrays hold 11 entries, so add, remove
 * or reorder them together.
 */
val categoriesList = arrayOf(
    "General Words",
    "Anagrams",
    "Baseball",
    "Christmas",
    "Computers",
    "Easter",
    "Halloween",
    "Mammals",
    "Musical Instruments",
    "Positive Words",
    "Thanksgiving"
)

val filenames = arrayOf(
    "Words.txt",
    "Anagrams.txt",
    "Baseball.txt",
    "Christmas.txt",
    "Computer.txt",
    "Easter.txt",
    "Halloween.txt",
    "Mammals.txt",
    "MusicalInstruments.txt",
    "Positive.txt",
    "Thanksgiving.txt"
)

/**
 * Saved fields as strings, by index: 0 bestScore, 1 gamesPlayed, 2 hintNum, 3 musicOn, 4
 * backgroundImage, 5 bgColor, 6 wordsFile, as the tests read them.
 */
val userInfo: MutableList<String> = ArrayList<String>()

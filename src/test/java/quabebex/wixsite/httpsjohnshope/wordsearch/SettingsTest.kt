/*
 * Robolectric tests of the Settings screen and of what it changes on the word-search screen:
 * best-time and games resets, category choice, the music switch driving MediaPlayerService,
 * background colour and wallpaper. Robolectric records activity and service starts without running
 * them, so each test builds the next screen or the service from the recorded intent. It also calls
 * idle to run posted callbacks.
 */
package quabebex.wixsite.httpsjohnshope.wordsearch

import android.content.ComponentName
import android.content.DialogInterface
import android.graphics.Color
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.media.MediaPlayer
import android.os.Looper
import android.widget.Button
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.Spinner
import android.widget.Switch
import android.widget.TextView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.util.DataSource

/** Opens Settings from the word-search screen's menu item. */
fun openSettings(wordSearch: WordSearch): ActivityController<Settings> {
    shadowOf(wordSearch).clickMenuItem(R.id.action_settings)
    // Builds Settings from the intent the menu item recorded.
    return Robolectric.buildActivity(Settings::class.java, shadowOf(wordSearch).nextStartedActivity).setup()
}

/**
 * createdFromResId gives the resource id a drawable was loaded from, so tests compare images by
 * id.
 */
fun drawableId(view: ImageView) = shadowOf(view.drawable).createdFromResId

@RunWith(RobolectricTestRunner::class)
class SettingsTest {

    @Test
    fun showsBestTimeAndGamesPlayedAndResetsEach() {
        val wordSearch = launchApp().get()
        bestScoreEver = "00:01:05"
        bestScore = 65
        val settings = openSettings(wordSearch).get()
        val best = settings.findViewById<TextView>(R.id.bestScoreLabel)
        val games = settings.findViewById<TextView>(R.id.gamesPlayedLabel)
        assertEquals("Best Time: 00:01:05", best.text)
        assertEquals("Games Played: $gamesPlayed", games.text)

        settings.findViewById<Button>(R.id.bestScoreReset).performClick()
        assertEquals("Best Time: 00:00:00", best.text)
        assertEquals(0, bestScore)
        // Each reset also rewrites its saved slot: userInfo[0] for the best time and userInfo[1]
        // for games played.
        assertEquals("0", userInfo[0])
        settings.findViewById<Button>(R.id.gamesPlayedReset).performClick()
        assertEquals("Games Played: 0", games.text)
        assertEquals(0, gamesPlayed)
        assertEquals("0", userInfo[1])
    }

    @Test
    fun chosenCategoryDealsItsWordsBackOnTheWordSearchScreen() {
        val controller = launchApp()
        val wordSearch = controller.get()
        val settings = openSettings(wordSearch).get()
        val spinner = settings.findViewById<Spinner>(R.id.CategoriesList)
        assertEquals(categoriesList.toList(), (0 until spinner.count).map { spinner.adapter.getItem(it) })
        spinner.setSelection(7)
        // Spinner delivers the selection through a posted callback, which only runs when the main
        // looper idles.
        shadowOf(Looper.getMainLooper()).idle()
        // Index 7 of categoriesList, Mammals, pairs with filenames[7], which becomes wordsFile and
        // its saved slot.
        assertEquals("Mammals.txt", userInfo[6])
        // Pausing and resuming the word-search screen makes it read the new category; the dealt
        // words must all come from Mammals.txt.
        controller.pause().resume()
        assertEquals("Mammals", wordSearch.findViewById<TextView>(R.id.CurCat).text)
        val mammals = wordSearch.assets.open("Mammals.txt").bufferedReader().readLines()
        assertTrue(mammals.containsAll(words.toList()))
        assertEquals("Mammals", openSettings(wordSearch).get().findViewById<TextView>(R.id.CurrentCat).text)

        spinner.setSelection(0)
        shadowOf(Looper.getMainLooper()).idle()
        controller.pause().resume()
        // General Words shows as an empty label, while its file Words.txt is still saved.
        assertEquals("", wordSearch.findViewById<TextView>(R.id.CurCat).text)
        assertEquals("Words.txt", userInfo[6])
    }

    @Test
    fun musicSwitchPlaysAndPausesThroughTheServiceAndStartsTheNextLaunch() {
        val app = RuntimeEnvironment.getApplication()
        // ShadowMediaPlayer only prepares sources it has been told about; this registers the raw
        // track with a 60000 ms duration, so MediaPlayer.create succeeds.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("android.resource://${app.packageName}/${R.raw.overthrown}"), ShadowMediaPlayer.MediaInfo(60000, 0))
        var created: MediaPlayer? = null
        var media: ShadowMediaPlayer? = null
        ShadowMediaPlayer.setCreateListener { mediaPlayer, shadow -> created = mediaPlayer; media = shadow }
        val service = Robolectric.buildService(MediaPlayerService::class.java).create()
        // A bindService for MediaPlayerService then hands back this service's binder, so the app
        // and the test drive one instance.
        shadowOf(app).setComponentNameAndServiceForBindService(ComponentName(app, MediaPlayerService::class.java), service.get().onBind(android.content.Intent()))
        // As on a device, unbinding does not call onServiceDisconnected.
        shadowOf(app).setUnbindServiceCallsOnServiceDisconnected(false)

        val controller = launchApp()
        val music = openSettings(controller.get()).get().findViewById<Switch>(R.id.musicSwitch)
        music.performClick()
        // The switch only records a service start; delivering that intent here runs
        // onStartCommand, which creates the looping player.
        service.withIntent(shadowOf(app).nextStartedService).startCommand(0, 1)
        // Delivers the posted connection callback before serviceBound is checked.
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(serviceBound)
        assertEquals(ShadowMediaPlayer.State.STARTED, media!!.state)
        assertTrue(created!!.isLooping)
        assertEquals("true", userInfo[3])

        // Turning the switch off and on pauses and restarts the same player through the binding,
        // and each change is saved in userInfo[3].
        music.performClick()
        assertEquals(ShadowMediaPlayer.State.PAUSED, media!!.state)
        assertEquals("false", userInfo[3])
        music.performClick()
        assertEquals(ShadowMediaPlayer.State.STARTED, media!!.state)

        // While bound, playAudio broadcasts to the service, which plays its media again from the start.
        media!!.setCurrentPosition(30000)
        controller.get().playAudio("overthrown")
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(media!!.currentPositionRaw < 30000)

        // Each turned screen binds again while music plays, and holds no binding once it is off.
        repeat(2) { controller.recreate(); shadowOf(Looper.getMainLooper()).idle() }
        assertEquals(listOf(true, 1), listOf(serviceBound, shadowOf(app).boundServiceConnections.size))
        music.performClick()
        repeat(2) { controller.recreate() }
        assertEquals(listOf(false, 0), listOf(serviceBound, shadowOf(app).boundServiceConnections.size))
        // Music is switched back on before the service is destroyed; destroying the service
        // releases the player, and its shadow then reports END.
        music.performClick()
        service.destroy()
        assertEquals(ShadowMediaPlayer.State.END, media!!.state)

        controller.pause().stop()
        launchApp()
        // launchApp clears musicOn, so the music started here comes from the value saved at stop.
        assertEquals("overthrown", shadowOf(app).nextStartedService.getStringExtra("media"))
    }

    @Test
    fun backgroundColourOkTintsAndStoresItAndCancelChangesNothing() {
        val controller = launchApp()
        val settings = openSettings(controller.get()).get()
        val background = settings.findViewById<ImageView>(R.id.background)
        val colourButton = settings.findViewById<Button>(R.id.backgroundColor)

        colourButton.performClick()
        // Cancel leaves bgColor at 0 and sets no colour filter.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(0, bgColor)
        assertNull(background.colorFilter)

        colourButton.performClick()
        // OK without picking a colour applies Color.BLACK.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(Color.BLACK, bgColor)
        assertEquals(PorterDuffColorFilter(Color.BLACK, PorterDuff.Mode.SRC_ATOP), background.colorFilter)
        // The colour is saved as its decimal Int string in userInfo[5].
        assertEquals(Color.BLACK.toString(), userInfo[5])
        controller.pause().resume()
        assertEquals(PorterDuffColorFilter(Color.BLACK, PorterDuff.Mode.SRC_ATOP), controller.get().findViewById<ImageView>(R.id.background).colorFilter)
    }

    @Test
    fun wallpaperPreviewsEachThumbnailAndSaveStoresThePreviewedOne() {
        val controller = launchApp()
        // Set before opening, so the wallpaper screen starts with a blue tint for cancel to
        // restore.
        bgColor = Color.BLUE
        val settings = openSettings(controller.get()).get()
        settings.findViewById<Button>(R.id.wallpaper).performClick()
        val wallpapers = Robolectric.buildActivity(wallpaperLayout::class.java, shadowOf(settings).nextStartedActivity).setup()
        val screen = wallpapers.get()
        val background = screen.findViewById<ImageView>(R.id.background)
        // Saving without a pick keeps the colour and stores wallpaper5, the image a fresh launch
        // already shows.
        screen.findViewById<Button>(R.id.save).performClick()
        assertEquals(Color.BLUE, bgColor)
        assertEquals(R.drawable.wallpaper5, backgroundImage)

        val thumbnails = listOf(R.id.wallpaper1, R.id.wallpaper2, R.id.wallpaper3, R.id.wallpaper4, R.id.wallpaper5)
        val images = listOf(R.drawable.wallpaper1, R.drawable.wallpaper2, R.drawable.wallpaper3, R.drawable.wallpaper4, R.drawable.wallpaper5)
        for ((thumbnail, image) in thumbnails.zip(images)) {
            val button = screen.findViewById<ImageButton>(thumbnail)
            assertEquals(wallpaperWidth, button.width)
            assertEquals(wallpaperHeight, button.height)
            button.performClick()
            // Tapping a thumbnail previews its image untinted before anything is saved.
            assertEquals(image, drawableId(background))
            assertNull(background.colorFilter)
        }
        screen.findViewById<Button>(R.id.cancel).performClick()
        assertEquals(PorterDuffColorFilter(Color.BLUE, PorterDuff.Mode.SRC_ATOP), background.colorFilter)

        screen.findViewById<ImageButton>(R.id.wallpaper2).performClick()
        screen.findViewById<Button>(R.id.save).performClick()
        // Saving a wallpaper clears the colour to 0, and slots 4 and 5 hold the image id and that
        // 0.
        assertEquals(0, bgColor)
        assertEquals(listOf(R.drawable.wallpaper2.toString(), "0"), userInfo.subList(4, 6))
        screen.findViewById<ImageButton>(R.id.wallpaper4).performClick()
        // The unsaved preview of wallpaper4 is dropped when the screen resumes, which shows the
        // saved wallpaper2 again.
        wallpapers.pause().resume()
        assertEquals(R.drawable.wallpaper2, drawableId(background))
        controller.pause().resume()
        assertEquals(R.drawable.wallpaper2, drawableId(controller.get().findViewById(R.id.background)))
    }
}

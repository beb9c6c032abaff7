/*
 * Lets the user preview one of five wallpaper images on the background view, then keep it with
 * save or go back to the stored look with cancel. A preview only changes tempimage and the view.
 * Save copies tempimage into backgroundImage and userInfo[4], and sets bgColor and userInfo[5] to
 * 0. Cancel and onResume both redraw from bgColor and backgroundImage. A nonzero bgColor is
 * checked first and wins over the image.
 */
package quabebex.wixsite.httpsjohnshope.wordsearch

import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.Toolbar
import android.widget.Button
import android.widget.ImageButton
import android.widget.ImageView

class wallpaperLayout : AppCompatActivity() {
    /**
     * Cancel does not reset this, so a save after cancel still stores the last previewed image.
     */
    var tempimage = 0 //previewed image, only stored when save is pressed; 0 means none chosen

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_wallpaper_layout)
        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        setSupportActionBar(toolbar)


        //adjust size of text for tablets
        if (isTablet) {
            // With a float argument, setTextSize uses scaled-pixel units, so 32 scales with the
            // user's font setting.
            val saveButton = findViewById<Button>(R.id.save)
            saveButton.setTextSize(32f)
            val cancelButton = findViewById<Button>(R.id.cancel)
            cancelButton.setTextSize(32f)
        }

        // All five wallpaper buttons follow this same pattern. Each is sized to wallpaperWidth by
        // wallpaperHeight, and its params are assigned back so the view lays itself out again at
        // the new size.
        var ib = findViewById<ImageButton>(R.id.wallpaper1)
        var params = ib.layoutParams
        params.width = wallpaperWidth
        params.height = wallpaperHeight
        ib.layoutParams = params
        ib.setOnClickListener{
            // The color filter is cleared first so that a saved bgColor tint does not cover the
            // previewed image.
            findViewById<ImageView>(R.id.background).setColorFilter(null)
            tempimage = R.drawable.wallpaper1
            findViewById<ImageView>(R.id.background).setImageResource(tempimage)
        }

        ib = findViewById<ImageButton>(R.id.wallpaper2)
        params = ib.layoutParams
        params.width = wallpaperWidth
        params.height = wallpaperHeight
        ib.layoutParams = params
        ib.setOnClickListener{
            findViewById<ImageView>(R.id.background).setColorFilter(null)
            tempimage = R.drawable.wallpaper2
            findViewById<ImageView>(R.id.background).setImageResource(tempimage)
        }

        ib = findViewById<ImageButton>(R.id.wallpaper3)
        params = ib.layoutParams
        params.width = wallpaperWidth
        params.height = wallpaperHeight
        ib.layoutParams = params
        ib.setOnClickListener{
            findViewById<ImageView>(R.id.background).setColorFilter(null)
            tempimage = R.drawable.wallpaper3
            findViewById<ImageView>(R.id.background).setImageResource(tempimage)
        }

        ib = findViewById<ImageButton>(R.id.wallpaper4)
        params = ib.layoutParams
        params.width = wallpaperWidth
        params.height = wallpaperHeight
        ib.layoutParams = params
        ib.setOnClickListener{
            findViewById<ImageView>(R.id.background).setColorFilter(null)
            tempimage = R.drawable.wallpaper4
            findViewById<ImageView>(R.id.background).setImageResource(tempimage)
        }

        ib = findViewById<ImageButton>(R.id.wallpaper5)
        params = ib.layoutParams
        params.width = wallpaperWidth
        params.height = wallpaperHeight
        ib.layoutParams = params
        ib.setOnClickListener{
            findViewById<ImageView>(R.id.background).setColorFilter(null)
            tempimage = R.drawable.wallpaper5
            findViewById<ImageView>(R.id.background).setImageResource(tempimage)
        }

        //save chosen image
        val saveButton = findViewById<Button>(R.id.save)
        saveButton.setOnClickListener{
            // Without a preview, tempimage is still 0, so pressing save leaves the stored values
            // unchanged.
            if(tempimage != 0) {
                backgroundImage = tempimage
                userInfo[4] = backgroundImage.toString()

                // Setting bgColor to 0 lets the image branch run in cancel and onResume, because a
                // nonzero bgColor is tested first.
                bgColor = 0
                userInfo[5] = bgColor.toString()
            }
        }

        //cancel change, restore original selection
        val cancelButton = findViewById<Button>(R.id.cancel)
        cancelButton.setOnClickListener{
            // For example, if bgColor is 0 and backgroundImage is R.drawable.wallpaper2, the
            // filter is cleared and wallpaper2 is shown again.
            if(bgColor != 0){  //set background color
                findViewById<ImageView>(R.id.background).setColorFilter(bgColor)
            }
            else if(backgroundImage > 0){ //set background image
                findViewById<ImageView>(R.id.background).colorFilter = null
                findViewById<ImageView>(R.id.background).setImageResource(backgroundImage)
            }
        }
    }

    override fun onResume() {
        // The saved choice is drawn each time the activity comes back to the foreground, so an
        // unsaved preview is replaced.
        super.onResume()
        //show the saved background
        if(bgColor != 0){  //set background color
            findViewById<ImageView>(R.id.background).setColorFilter(bgColor)
        }
        else if(backgroundImage > 0){ //set background image
            findViewById<ImageView>(R.id.background).colorFilter = null
            findViewById<ImageView>(R.id.background).setImageResource(backgroundImage)
        }
    }
}

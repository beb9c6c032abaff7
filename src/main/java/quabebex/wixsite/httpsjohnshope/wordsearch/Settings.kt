/*
 * Shows and edits game settings held in shared variables: best score and games played with reset
 * buttons, a word category spinner, a music switch, a wallpaper screen and a background colour
 * picker. onCreate builds the screen and attaches the listeners. Each listener updates its shared
 * variable and writes it as text into userInfo at a fixed index: 0 score, 1 games, 3 music, 5
 * colour, 6 word file. onResume redraws the category label and the background whenever the screen
 * comes back, for example from the wallpaper screen.
 */
package quabebex.wixsite.httpsjohnshope.wordsearch

import android.annotation.SuppressLint
import android.content.Intent
import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.view.View
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.CompoundButton
import android.widget.ImageView
import android.widget.Spinner
import android.widget.Switch
import android.widget.TextView
import yuku.ambilwarna.AmbilWarnaDialog

class Settings : AppCompatActivity() {

    @SuppressLint("SetTextI18n")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_settings)
        val currentCat = findViewById<TextView>(R.id.CurrentCat)

        // On tablets these labels and buttons are enlarged to 32; setTextSize(Float) takes scaled
        // pixels.
        if(isTablet){
            var textView = findViewById<TextView>(R.id.bestScoreLabel)
            textView.setTextSize(32f)
            var button = findViewById<Button>(R.id.bestScoreReset)
            button.setTextSize(32f)
            textView = findViewById<TextView>(R.id.gamesPlayedLabel)
            textView.setTextSize(32f)
            button = findViewById<Button>(R.id.gamesPlayedReset)
            button.setTextSize(32f)
            textView = findViewById<TextView>(R.id.CurrentCatLabel)
            textView.setTextSize(32f)
            textView = findViewById<TextView>(R.id.music)
            textView.setTextSize(32f)
            button = findViewById<Button>(R.id.wallpaper)
            button.setTextSize(32f)
            button = findViewById<Button>(R.id.backgroundColor)
            button.setTextSize(32f)
        }

        val bestScoreLabel = findViewById<TextView>(R.id.bestScoreLabel)
        // The label is the string resource, a space and the stored value, for example the
        // bestscore text followed by bestScoreEver.
        bestScoreLabel.setText(getString(R.string.bestscore) + " " + bestScoreEver)

        val gamesPlayedLabel = findViewById<TextView>(R.id.gamesPlayedLabel)
        gamesPlayedLabel.setText(getString(R.string.gamesplayed) + " " + gamesPlayed)

        val bestScoreReset = findViewById<Button>(R.id.bestScoreReset)
        // A reset clears both the displayed time string and the numeric bestScore, then stores "0"
        // at userInfo[0].
        bestScoreReset.setOnClickListener(object:View.OnClickListener{
            override fun onClick(v: View?) {
                findViewById<TextView>(R.id.bestScoreLabel).setText(getString(R.string.bestscorezero))
                bestScoreEver = "00:00:00"
                bestScore = 0
                userInfo[0] = "$bestScore"
            }
        })

        val gamesPlayedReset = findViewById<Button>(R.id.gamesPlayedReset)
        gamesPlayedReset.setOnClickListener(object:View.OnClickListener{
            override fun onClick(v: View?) {
                findViewById<TextView>(R.id.gamesPlayedLabel).setText(getString(R.string.gamesplayedzero))
                gamesPlayed = 0
                userInfo[1] = "$gamesPlayed"
            }
        })

        val wallpaper = findViewById<Button>(R.id.wallpaper)
        wallpaper.setOnClickListener(object:View.OnClickListener{
            override fun onClick(v: View?) {
                // onResume applies any image chosen there once this screen returns.
                val intent = Intent(this@Settings, wallpaperLayout::class.java)
                startActivity(intent)
            }
        })

        val backgroundColor =findViewById<Button>(R.id.backgroundColor)
        backgroundColor.setOnClickListener(object:View.OnClickListener{
            override fun onClick(v: View?) {
                // false hides the alpha slider, so the colour is picked without editing
                // transparency.
                openDialog(false)
            }
        })


        val categories = findViewById<Spinner>(R.id.CategoriesList)
        if(categories != null) {
            // categoriesList supplies the visible names, and filenames must be indexed the same
            // way because the selection handler reads both at one position.
            categories.adapter = ArrayAdapter(
                this,
                R.layout.support_simple_spinner_dropdown_item, categoriesList
            )
        }
        if(categories != null) {
            // Restores the last chosen position; false turns off the selection animation.
            categories.setSelection(selectedPosition, false)
        }
        if(categories != null) {
            categories.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
                override fun onItemSelected(
                    parentView: AdapterView<*>,
                    selectedItemView: View,
                    position: Int,
                    id: Long
                ) {
                    // Position 0 stands for no category: currentCategory and the label become
                    // empty, but filenames[0] is still loaded as the word file.
                    if (position > 0) {
                        currentCategory = categoriesList[position]
                        currentCat.text = categoriesList[position]

                    } else {
                        currentCategory = ""
                        currentCat.text = ""
                    }
                    wordsFile = filenames[position]
                    selectedPosition = position
                    userInfo[6] = wordsFile
                    // Every selection flags a new game and marks the first screen as skipped.
                    startNewGame = true
                    skippedFirstScreen = true
                }

                override fun onNothingSelected(parentView: AdapterView<*>) {

                }
            }
        }

        val musicSwitch = findViewById<Switch>(R.id.musicSwitch)
        musicSwitch.isChecked = musicOn
        // The object implements both listener types, but this registration only reaches
        // onCheckedChanged.
        musicSwitch.setOnCheckedChangeListener(object : View.OnClickListener, CompoundButton.OnCheckedChangeListener {

            override fun onCheckedChanged(buttonView: CompoundButton?, isChecked: Boolean) {

                if (musicSwitch.isChecked) {

                    try {
                        // A bound service means a player exists, so its playback resumes;
                        // otherwise wordSearch starts the named track. Either call is skipped when
                        // its receiver is null.
                        if (serviceBound) {
                            player?.resumeMedia()
                        } else {
                            wordSearch?.playAudio("overthrown")
                        }
                        // musicOn becomes true only when no IOException was thrown; on failure it
                        // keeps its old value while the switch stays checked.
                        musicOn = true
                    } catch (io: java.io.IOException) {
                        println("IOException $io")
                    }

                } else {
                    player?.pauseMedia()
                    musicOn = false
                }
                // Stored as the text "true" or "false".
                userInfo[3] = musicOn.toString()

            }

            override fun onClick(v: View?) {
                TODO("not implemented")
            }

        })


    }

    private fun openDialog(supportsAlpha: Boolean) {
        // The picker opens on the current bgColor.
        val dialog = AmbilWarnaDialog(this, bgColor, supportsAlpha, object : AmbilWarnaDialog.OnAmbilWarnaListener {
            @SuppressLint("SetTextI18n")
            override fun onOk(dialog: AmbilWarnaDialog, color: Int) {
                // onOk updates the shared colour, tints the background image at once and stores
                // the colour integer as text at userInfo[5]; onCancel leaves all three unchanged.
                bgColor = color
                findViewById<ImageView>(R.id.background).setColorFilter(bgColor)
                userInfo[5] = "$bgColor"
            }

            override fun onCancel(dialog: AmbilWarnaDialog) {

            }
        })


        dialog.show()

    }

    override fun onResume() {
        super.onResume()
        // "Words.txt" is treated as the file with no category, so the label is cleared; any other
        // file shows the name at selectedPosition.
        if(wordsFile == "Words.txt"){
            findViewById<TextView>(R.id.CurrentCat).setText("")
        }else {
            findViewById<TextView>(R.id.CurrentCat).setText(categoriesList[selectedPosition])
        }
        // A chosen colour wins over a wallpaper, and 0 counts as no colour. The filter is removed
        // only when the colour is 0 and backgroundImage is a positive resource id, so that the
        // image shows untinted.
        if (bgColor != 0) {
            findViewById<ImageView>(R.id.background).setColorFilter(bgColor)
        }else if(backgroundImage > 0){
            findViewById<ImageView>(R.id.background).setColorFilter(null)
            findViewById<ImageView>(R.id.background).setImageResource(backgroundImage)
        }
    }
}

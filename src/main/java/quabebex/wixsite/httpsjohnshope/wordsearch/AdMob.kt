package quabebex.wixsite.httpsjohnshope.wordsearch

import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.view.Menu
import android.view.MenuItem
import android.widget.Button
import android.widget.TextView
import android.widget.Toast
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.InterstitialAd

/**
 * Shows an interstitial ad between levels. Each level advance replaces the ad with a fresh
 * instance and starts loading it.
 */
class AdMob : AppCompatActivity() {

    private var currentLevel: Int = 0
    private var interstitialAd: InterstitialAd? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_ad_mob)

        // The button stays disabled until the first load attempt finishes, whether it succeeds or
        // fails.
        findViewById<Button>(R.id.next_level_button).setEnabled(false)
        findViewById<Button>(R.id.next_level_button).setOnClickListener {
            showInterstitial()
        }

        // Start the first level of the game.
        currentLevel = 1

        // Create the InterstitialAd and set the adUnitId.
        interstitialAd = newInterstitialAd()
        loadInterstitial()

        Toast.makeText(this, "Test ads are being shown. To show live ads, replace the ad unit ID in res/values/strings.xml with your own ad unit ID.", Toast.LENGTH_LONG).show()
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        // Inflate the menu; this adds items to the action bar if it is present.
        menuInflater.inflate(R.menu.menu_ad_mob, menu)
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // Handle action bar item clicks here. The action bar will
        // automatically handle clicks on the Home/Up button, so long
        // as you specify a parent activity in AndroidManifest.xml.
        val id = item.itemId

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_settings) {
            return true
        }

        return super.onOptionsItemSelected(item)
    }

    private fun newInterstitialAd(): InterstitialAd {
        val interstitialAd = InterstitialAd(this)
        interstitialAd.setAdUnitId(getString(R.string.interstitial_ad_unit_id))
        interstitialAd.setAdListener(object : AdListener() {
            // Loading and failing both enable the button. If the load fails, the click falls back
            // to advancing without an ad, so the player is never stuck.
            override fun onAdLoaded() {
                findViewById<Button>(R.id.next_level_button).setEnabled(true)
            }

            override fun onAdFailedToLoad(errorCode: Int) {
                findViewById<Button>(R.id.next_level_button).setEnabled(true)
            }

            // With a shown ad, the level advances only once the ad is dismissed.
            override fun onAdClosed() {
                goToNextLevel()
            }
        })
        return interstitialAd
    }

    private fun showInterstitial() {
        // Show the ad if it's ready. Otherwise toast and go to the next level.
        if (interstitialAd != null && interstitialAd!!.isLoaded()) {
            interstitialAd!!.show()
        } else {
            Toast.makeText(this, "Ad did not load", Toast.LENGTH_SHORT).show()
            goToNextLevel()
        }
    }

    private fun loadInterstitial() {
        // Disable the next level button and load the ad.
        findViewById<Button>(R.id.next_level_button).setEnabled(false)
        val adRequest = AdRequest.Builder()
                .setRequestAgent("android_studio:ad_template").build()
        // This call does nothing while interstitialAd is null.
        interstitialAd?.loadAd(adRequest)
    }

    private fun goToNextLevel() {
        // Show the next level and reload the ad to prepare for the level after.
        findViewById<TextView>(R.id.level).setText("Level " + ++currentLevel)
        // A new instance with its own listener replaces the old one before the next load.
        interstitialAd = newInterstitialAd()
        loadInterstitial()
    }
}

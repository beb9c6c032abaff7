/*
 * Shows a celebration screen with three labels filled from shared text values, and enlarges them
 * on tablets. Once the first layout pass has run, it starts two confetti particle systems from the
 * emitter views in the top corners. Tapping the background returns RESULT_OK to the starting
 * activity and closes this screen.
 */
package quabebex.wixsite.httpsjohnshope.wordsearch

import android.app.Activity
import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.view.View
import android.view.ViewTreeObserver
import android.widget.ImageView
import android.widget.TextView
import com.plattysoft.leonids.ParticleSystem

class Celebration : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_celebration)
        findViewById<ImageView>(R.id.background).setOnClickListener {
            setResult(Activity.RESULT_OK)
            finish()
        }
        // On tablets, all three labels get a 32sp text size in place of their layout size.
        if(isTablet){
            findViewById<TextView>(R.id.celebrationLabel).textSize = 32f
            findViewById<TextView>(R.id.hintLabel).textSize = 32f
            findViewById<TextView>(R.id.bestScoreLabel).textSize = 32f
        }

        findViewById<TextView>(R.id.celebrationLabel).text = celebrationText
        findViewById<TextView>(R.id.hintLabel).text = hintText
        findViewById<TextView>(R.id.bestScoreLabel).text = bestScoreText

        // Start the confetti once the layout has been measured.
        val rootView: View = findViewById(android.R.id.content)
        val viewTreeObserver = rootView.getViewTreeObserver()
        if (viewTreeObserver.isAlive) {
            viewTreeObserver.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
                override fun onGlobalLayout() {
                    // The listener removes itself on its first call, so the confetti starts only
                    // once. Later layout passes would otherwise start more particle systems.
                    rootView.getViewTreeObserver().removeOnGlobalLayoutListener(this)
                    createConfetti()
                }
            })

        }

    }

    fun createConfetti() {
        // Each system holds up to 80 particles, each living 10000 ms, and emits 8 per second.
        // Angle 180 sends the top-right pieces leftward and angle 0 sends the top-left pieces
        // rightward. Acceleration at angle 90 pulls both sets down the screen.
        ParticleSystem(this, 80, R.drawable.confeti2, 10000)
                .setSpeedModuleAndAngleRange(0f, 0.3f, 180, 180)
                .setRotationSpeed(144f)
                .setAcceleration(0.00005f, 90)
                .emit(findViewById(R.id.emiter_top_right), 8)
        ParticleSystem(this, 80, R.drawable.confeti3, 10000)
                .setSpeedModuleAndAngleRange(0f, 0.3f, 0, 0)
                .setRotationSpeed(144f)
                .setAcceleration(0.00005f, 90)
                .emit(findViewById(R.id.emiter_top_left), 8)
    }
}

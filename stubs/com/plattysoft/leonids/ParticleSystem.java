// Stand-in for the Leonids particle library, a renderer that is not served: emit puts one particle
// drawable over the emitter view, with no animation.
package com.plattysoft.leonids;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

public class ParticleSystem {
    private final Activity activity;
    private final int drawableResId;

    /**
     * maxParticles, timeToLive and the setters below are ignored here; Leonids caps, moves and
     * expires particles with them.
     */
    public ParticleSystem(Activity activity, int maxParticles, int drawableResId, long timeToLive) {
        this.activity = activity;
        this.drawableResId = drawableResId;
    }

    public ParticleSystem setSpeedModuleAndAngleRange(float speedMin, float speedMax, int minAngle, int maxAngle) {
        return this;
    }

    public ParticleSystem setRotationSpeed(float rotationSpeed) {
        return this;
    }

    public ParticleSystem setAcceleration(float acceleration, int angle) {
        return this;
    }

    public void emit(View emitter, int particlesPerSecond) {
        ImageView particle = new ImageView(activity);
        particle.setImageResource(drawableResId);
        particle.setX(emitter.getX());
        particle.setY(emitter.getY());
        ViewGroup content = activity.findViewById(android.R.id.content);
        content.addView(particle, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }
}

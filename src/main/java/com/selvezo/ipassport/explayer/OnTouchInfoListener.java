/*
 * Callback interface for alpha, volume and progress changes, each with its own touch-up method;
 * only the progress touch-up reports the new position.
 */
package com.selvezo.ipassport.explayer;

public interface OnTouchInfoListener {

    void onAlphaChanged(final float alphaPercent);

    void onVolumeChanged(final float volumePercent, final float volume);

    void onProgressChanged(long totalDuration, long newDuration, int direction);

    void onProgressTouchUp(final long newPosition);

    void onVolumeTouchUp();

    void onAlphaTouchUp();
}

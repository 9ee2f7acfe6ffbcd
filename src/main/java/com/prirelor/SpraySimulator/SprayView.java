/*
 * Draws a spray can sprite and moving paint particles; touch starts and stops spraying, and
 * shaking the device, read through a sensor listener, bobs the can up and down. onLayout sizes and
 * centers the can and works out the nozzle position, spray range and particle travel time. The
 * SprayTicker runnable, started by setTicking, reposts itself every 20 ms: it advances the shake
 * animation, moves and expires particles, emits new ones while spraying, and invalidates so onDraw
 * paints the frame. The _state field links these parts: touches switch it between IDLE and
 * SPRAYING, strong sensor readings switch it to SHAKING, and the ticker ends a shake only once the
 * can is back at rest. Looping sounds follow the same changes through playSound, which does
 * nothing until initSounds creates the SoundPool.
 */
package com.prirelor.SpraySimulator;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.media.AudioManager;
import android.media.SoundPool;
import android.util.AttributeSet;
import android.view.Display;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.WindowManager;
import android.widget.ImageView;

import app.spray.SpraySettings;

import java.util.Iterator;
import java.util.Random;
import java.util.Vector;

@SuppressLint("AppCompatCustomView")
public class SprayView extends ImageView implements SensorEventListener {
    public SprayState _state;
    public MainActivity _activity;
    public Bitmap _canBitmap;
    public Bitmap _particleBitmap;
    /**
     * Set for the whole of recolorBitmaps so onDraw skips frames while the shared bitmaps are only
     * partly rewritten.
     */
    public boolean _recoloring;
    /**
     * Mirrors the mute setting; while true, playSound ignores PLAY requests but still honours
     * PAUSE.
     */
    public boolean _paused;
    /**
     * Multiplied by the summed filtered acceleration in onSensorChanged, so a larger value needs a
     * sharper movement to count as a shake.
     */
    public float _shakeThreshold;
    /**
     * Source is the whole can bitmap, destination is the scaled and centered area set by onLayout,
     * and the draw rect is the destination shifted by _canOffsetY and reused every frame.
     */
    public Rect _canSrcRect;
    public Rect _canDestRect;
    public Rect _canDrawRect;
    public int _canOffsetY; // _canOffsetY cannot stray outside [_shakeMinOffset, _shakeMaxOffset]
    public final int _restOffset;
    public final int _shakeMinOffset, _shakeMaxOffset;
    public final int _shakeDuration;
    public int _elapsedTime;
    public final int[] _animationEasingTable;
    /**
     * Single-element array holding the current shake phase, 0 to 3; null means no shake animation
     * is running.
     */
    public int[] _phaseSequence;
    public long _lastTimeMillis;
    public Vector<Particle> _particles;
    /**
     * Milliseconds of spraying not yet turned into particle chunks; emitParticles removes one
     * _particleChunkInterval per chunk.
     */
    public int _sprayAccumulator;
    public final int _particleChunkInterval;
    public final int _particleChunkSize;
    public SprayTicker _ticker = new SprayTicker();
    /**
     * Nozzle position in pixels relative to the can's top-left corner, recomputed for the scaled
     * sprite in onLayout.
     */
    public int _nozzleX, _nozzleY;
    /**
     * Top of the vertical band where particles end; the band is _sprayRange tall and centered on
     * the nozzle height.
     */
    public int _particleStartY;
    public int _particleWidth, _particleHeight;
    /**
     * Low-pass filtered sensor values; null until the first reading after reset, which seeds them.
     */
    public float[] _filteredValues;
    /**
     * High-pass value of the remapped Y axis from the previous sensor event, kept to measure how
     * fast it changes.
     */
    public float _lastDeltaY;
    public int _particleDuration;
    public int _sprayRange;
    public int _sprayColor;
    public Context _context;
    public Display _display;
    public Resources _resources;
    public Random _random;
    public SoundPool _soundPool;
    public int _shakeSoundId;
    public int _shakeStreamId;
    public int _spraySoundId;
    public int _sprayStreamId;

    /**
     * A touch moves IDLE to SPRAYING and back; a strong sensor reading moves IDLE to SHAKING, and
     * a weak one moves SHAKING back to IDLE while the ticker finishes the current swing.
     */
    public enum SprayState {
        IDLE,       // Can is in the rest position
        SPRAYING,   // Can is sprayed continously
        SHAKING
    }

    public enum SoundType {
        SPRAYING,
        SHAKING
    }

    public enum SoundAction {
        PLAY,
        PAUSE
    }

    @SuppressLint("WrongConstant")
    public SprayView(Context context, AttributeSet attrs) {
        super(context, attrs);

        // A mutable copy, because recolorBitmaps writes pixels into it; the resource bitmap stays
        // as the untinted source.
        _canBitmap = ((BitmapDrawable) context.getResources().getDrawable(R.drawable.mainview_can)).getBitmap().copy(Bitmap.Config.ARGB_8888, true);

        _canSrcRect = new Rect(0, 0, _canBitmap.getWidth(), _canBitmap.getHeight());
        _canDestRect = new Rect(_canSrcRect);
        _canDrawRect = new Rect(_canSrcRect);

        _context = context;
        _resources = context.getResources();
        Bitmap particleBitmap = ((BitmapDrawable) _resources.getDrawable(R.drawable.mainview_particle)).getBitmap();
        _particleWidth = particleBitmap.getWidth();
        _particleHeight = particleBitmap.getHeight();
        _particleBitmap = particleBitmap.copy(Bitmap.Config.ARGB_8888, true);

        _sprayColor = _resources.getColor(R.color.spraycancolor_default);

        // These fractions of the sprite size give the nozzle position on the unscaled bitmap;
        // onLayout applies the same fractions to the scaled sprite.
        final float canSpriteNozzleOffsetXRatio = 0.4017094f;
        final float canSpriteNozzleOffsetYRatio = 0.043333333f;
        _nozzleX = (int) (_canBitmap.getWidth() * canSpriteNozzleOffsetXRatio);
        _nozzleY = (int) (_canBitmap.getHeight() * canSpriteNozzleOffsetYRatio);

        _restOffset = 0;
        _canOffsetY = _restOffset;
        // The shake swings the can from rest up to the negative half-range and down to the
        // positive half-range.
        _shakeMinOffset = _restOffset - _resources.getDimensionPixelOffset(R.dimen.can_shaking_halfrange);
        _shakeMaxOffset = _restOffset + _resources.getDimensionPixelOffset(R.dimen.can_shaking_halfrange);
        _shakeDuration = _resources.getInteger(R.integer.can_shaking_duration);
        // Entries rise from 0 to 1023 and are used as a fraction of 1024; the ticker indexes the
        // table by elapsed phase time to scale the shake offset.
        _animationEasingTable = new int[] { 0, 12, 24, 36, 47, 59, 70, 82, 93, 104, 115, 126, 137, 148,
                159, 169, 180, 191, 201, 211, 222, 232, 242, 252, 262, 271, 281, 291, 300, 310, 319, 328,
                338, 347, 356, 365, 374, 383, 391, 400, 409, 417, 425, 434, 442, 450, 458, 466, 474, 482,
                490, 498, 505, 513, 520, 528, 535, 542, 550, 557, 564, 571, 578, 585, 591, 598, 605, 611,
                618, 624, 631, 637, 643, 649, 655, 661, 667, 673, 679, 685, 691, 696, 702, 707, 713, 718,
                723, 729, 734, 739, 744, 749, 754, 759, 764, 769, 773, 778, 782, 787, 792, 796, 800, 805,
                809, 813, 817, 821, 825, 829, 833, 837, 841, 845, 848, 852, 856, 859, 863, 866, 870, 873,
                876, 880, 883, 886, 889, 892, 895, 898, 901, 904, 907, 910, 912, 915, 918, 920, 923, 925,
                928, 930, 933, 935, 937, 940, 942, 944, 946, 948, 950, 952, 954, 956, 958, 960, 962, 964,
                966, 967, 969, 971, 972, 974, 976, 977, 979, 980, 981, 983, 984, 986, 987, 988, 989, 991,
                992, 993, 994, 995, 996, 997, 998, 999, 1000, 1003, 1004, 1005, 1005, 1006, 1007, 1008,
                1008, 1009, 1010, 1010, 1011, 1012, 1012, 1013, 1013, 1014, 1014, 1015, 1015, 1016, 1016,
                1017, 1017, 1017, 1018, 1018, 1018, 1019, 1019, 1019, 1020, 1020, 1020, 1020, 1021, 1021,
                1021, 1021, 1021, 1022, 1022, 1022, 1022, 1022, 1022, 1022, 1022, 1022, 1023, 1023, 1023,
                1023, 1023, 1023, 1023, 1023, 1023, 1023, 1023, 1023, 1023, 1023, 1023, 1023, 1023, 1023,
                1023, 1023, 1023 };

        _particles = new Vector<Particle>();
        // Starting values only: onLayout overwrites _particleDuration and _sprayRange once the
        // view size is known.
        _particleDuration = _nozzleX * _resources.getInteger(R.integer.particle_movement_time_to_move_by_100px) / 100;
        _particleChunkInterval = _resources.getInteger(R.integer.particle_generator_chunk_interval);
        _particleChunkSize = _resources.getInteger(R.integer.particle_generator_chunk_size);
        _sprayRange = _resources.getDimensionPixelSize(R.dimen.particle_spray_range);

        _state = SprayState.IDLE;
        _random = new Random();
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        _display = windowManager.getDefaultDisplay();

        // Silence default Android sounds (we play custom ones instead, via SoundPool API)
        setSoundEffectsEnabled(false);
    }

    /**
     * Touch-down entry point; a running shake is cancelled first, so the can snaps to rest before
     * spraying begins.
     */
    public void startSpray()
    {
        if (_state == SprayState.SHAKING) {
            _state = SprayState.IDLE;
            _canOffsetY = _restOffset;
            _phaseSequence = null;
            playSound(SoundType.SHAKING, SoundAction.PAUSE);
        }

        // Deliberately a separate if rather than else: after the shake branch sets IDLE, the same
        // call goes on to start spraying.
        if (_state == SprayState.IDLE) {
            _activity.onPromptDismissed();
            _state = SprayState.SPRAYING;
            // Clearing the accumulator means the first particle chunk appears one full chunk
            // interval after the touch.
            _sprayAccumulator = 0;
            playSound(SoundType.SPRAYING, SoundAction.PLAY);
        }
    }

    /**
     * Touch-up entry point; it only acts when spraying, so a release during a shake or at rest
     * changes nothing.
     */
    public void stopSpray()
    {
        if (_state == SprayState.SPRAYING) {
            _activity.onPromptShown();
            _state = SprayState.IDLE;
            playSound(SoundType.SPRAYING, SoundAction.PAUSE);
            _activity.maybeShowRatePrompt();
        }
    }

    /**
     * Applies user settings: mute, spray color and shake sensitivity; the view is redrawn
     * afterwards.
     */
    public void applyUpdate(SpraySettings spec, int updateType) {
        _paused = spec.soundMute;
        // Muting stops both looping sounds at once; unmuting does not restart them, the next state
        // change plays them.
        if (_paused) {
            playSound(SoundType.SHAKING, SoundAction.PAUSE);
            playSound(SoundType.SPRAYING, SoundAction.PAUSE);
        }

        // Only a real color change clears the particles, which still carry the old tint, and
        // restarts emission timing.
        if (_sprayColor != spec.sprayColor) {
            _sprayColor = spec.sprayColor;

            // Flush existing particles
            _particles.removeAllElements();
            _sprayAccumulator = 0;

            // Update type 1 does not start processing
            if (updateType != 1)
                _activity.startProcessingTask();
        }

        _shakeThreshold = spec.sensorSensitivity;

        invalidate();
    }

    /**
     * Recolors the can and particle sprites to _sprayColor by rebuilding them from the untinted
     * resource bitmaps, so repeated calls never tint an already tinted image.
     */
    public void recolorBitmaps() {
        _recoloring = true; // Prevent onDraw() from drawing inconsistent bitmaps

        // Each recolored pixel takes the target hue, and its saturation and value are multiplied
        // by the target's; both are in 0..1, so they can only drop, e.g. S 0.8 with target S 0.5
        // gives 0.4.
        float[] targetHsv = new float[3];
        float[] currentPixelHsv = new float[3]; // Reused for every pixel
        Color.colorToHSV(_sprayColor, targetHsv);

        // Only a region of the can sprite is recolored
        final float sprayCanSpriteAffectedTopMarginRatio    = 0.21491228f;
        final float sprayCanSpriteAffectedBottomMarginRatio = 0.768797f;
        int sprayRegionTopMargin = (int) (_canBitmap.getHeight() * sprayCanSpriteAffectedTopMarginRatio);
        int sprayRegionBottomMargin = (int) (_canBitmap.getHeight() * sprayCanSpriteAffectedBottomMarginRatio);

        // Hue bounds used to select the pixels to recolor
        int hueRecolorThresholdMin = _resources.getInteger(R.integer.can_recolor_huerange_min);
        int hueRecolorThresholdMax = _resources.getInteger(R.integer.can_recolor_huerange_max);

        Bitmap canBitmap = ((BitmapDrawable) _resources.getDrawable(R.drawable.mainview_can)).getBitmap();
        int canBitmapWidth = canBitmap.getWidth();
        int canBitmapHeight = canBitmap.getHeight();
        int[] canPixelArray = new int[canBitmapWidth * canBitmapHeight];
        canBitmap.getPixels(canPixelArray, 0, canBitmapWidth, 0, 0, canBitmapWidth, canBitmapHeight);

        // Pixels are stored row by row, so a row number times the bitmap width gives the index of
        // that row's first pixel.
        int sprayRegionEndIndex = canBitmapWidth * (sprayRegionTopMargin + sprayRegionBottomMargin);
        int sprayRegionStartIndex = canBitmapWidth * sprayRegionTopMargin;
        for (int i = sprayRegionStartIndex; i < sprayRegionEndIndex; i++) {
            // Indices outside the pixel array are skipped instead of written.
            if (i < 0 || i > canPixelArray.length - 1)
                continue;

            int alphaChannel = 0xFF000000 & canPixelArray[i];
            // Fully transparent pixels are left untouched, so the sprite outline is kept.
            if (alphaChannel == 0)
                continue;

            Color.colorToHSV(canPixelArray[i], currentPixelHsv);

            if (!(hueRecolorThresholdMin < currentPixelHsv[0] || currentPixelHsv[0] < hueRecolorThresholdMax))
                continue;

            currentPixelHsv[0] = targetHsv[0];
            currentPixelHsv[1] *= targetHsv[1];
            currentPixelHsv[2] *= targetHsv[2];
            // HSVToColor with alpha 0 gives only the RGB part, which is then joined with the
            // pixel's original alpha.
            canPixelArray[i] = alphaChannel | (0x00FFFFFF & Color.HSVToColor(0, currentPixelHsv));
        }

        // Written into the mutable copy made in the constructor, with the resource bitmap's size
        // as the stride and area.
        _canBitmap.setPixels(canPixelArray, 0, canBitmapWidth, 0, 0, canBitmapWidth, canBitmapHeight);

        Bitmap particleBitmap = ((BitmapDrawable) _resources.getDrawable(R.drawable.mainview_particle)).getBitmap();
        int particleBitmapWidth = particleBitmap.getWidth();
        int particleBitmapHeight = particleBitmap.getHeight();
        int[] particlePixelArray = new int[particleBitmapWidth * particleBitmapHeight];
        particleBitmap.getPixels(particlePixelArray, 0, particleBitmapWidth, 0, 0, particleBitmapWidth, particleBitmapHeight);

        // Every visible particle pixel is tinted; the particle sprite has no hue or region filter.
        for (int i = 0; i < particlePixelArray.length; i++) {
            int alphaChannel = 0xFF000000 & particlePixelArray[i];
            if (alphaChannel == 0)
                continue;

            Color.colorToHSV(particlePixelArray[i], currentPixelHsv);
            currentPixelHsv[0] = targetHsv[0];
            currentPixelHsv[1] *= targetHsv[1];
            currentPixelHsv[2] *= targetHsv[2];
            particlePixelArray[i] = alphaChannel | (0x00FFFFFF & Color.HSVToColor(0, currentPixelHsv));
        }

        _particleBitmap.setPixels(particlePixelArray, 0, particleBitmapWidth, 0, 0, particleBitmapWidth, particleBitmapHeight);

        _recoloring = false;
    }

    /**
     * Scales the can so it fits the view and recomputes every geometry value that depends on the
     * view size.
     */
    @Override
    public void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);

        int spriteWidth = 0;
        int spriteHeight = 0;
        int viewWidth = getWidth();
        int viewHeight = getHeight();

        // Find the dimension multiplicative factor for which the spray can sprite
        // fits into the available view width
        for (float dimensionFactor = 0.8f; ; dimensionFactor -= 0.05f) {
            spriteHeight = (int) (viewHeight * dimensionFactor);
            spriteWidth = (int) ((float) _canBitmap.getWidth() / _canBitmap.getHeight() * spriteHeight);

            int spriteLeftOffset = (viewWidth - spriteWidth) >> 1;
            int spriteTopOffset = (viewHeight - spriteHeight) >> 1;
            if (spriteLeftOffset >= 0) {
                final float nozzleRatioX = 0.4017094f;
                final float nozzleRatioY = 0.043333333f;
                _nozzleX = (int) (spriteWidth * nozzleRatioX);
                _nozzleY = (int) (spriteHeight * nozzleRatioY);

                _canDestRect = new Rect(spriteLeftOffset, spriteTopOffset,
                        spriteLeftOffset + spriteWidth, spriteTopOffset + spriteHeight);

                // The spray band is about 28% of the view width, e.g. 300 px on a 1080 px wide
                // view.
                _sprayRange = (int) (0.2777778f * viewWidth);
                // Centers the spray band on the nozzle height.
                _particleStartY = spriteTopOffset + _nozzleY - (_sprayRange >> 1);

                // Together with the next line this gives 318 * 1180 / 1080, about 347 ms, for any
                // width apart from rounding, e.g. 318 then 347 on a 1080 px view.
                _particleDuration = (int) (318f * viewWidth / 1080f);

                _particleDuration = (int) (590f / (viewWidth / 2f) * _particleDuration);

                break;
            }
        }
    }

    // Advances shaking animation and particles, then reschedules itself
    public class SprayTicker implements Runnable {
        @Override
        public void run() {
            // Variable time steps: per-frame movement depends on the time elapsed since the last call
            long currentTime = System.currentTimeMillis();
            // Measured against the previous run, or against the time set in setTicking for the
            // first run.
            int timeStep = (int) (currentTime - _lastTimeMillis);
            _lastTimeMillis = currentTime;
            if (timeStep < 0)
                // Avoid negative time steps
                timeStep = 0;
            else if (timeStep > 500)
                // Cap long pauses
                timeStep = 500;

            int[] phaseSequence = _phaseSequence;
            if (phaseSequence != null) {
                _elapsedTime += timeStep;
                // The remainder is carried into the next phase, so a long step does not lose
                // animation time.
                if (_elapsedTime >= _shakeDuration) {
                    _elapsedTime = _elapsedTime % _shakeDuration;

                    // One phase is complete, go to the next one
                    switch (phaseSequence[0]) {
                        case 0:
                            _phaseSequence = phaseSequence = new int[] { 1 };
                            break;
                        case 1:
                            if (_state == SprayState.SHAKING) {
                                _phaseSequence = phaseSequence = new int[] { 2 };
                            } else {
                                finishShake();
                                // Cleared locally too, so the offset code below does not run for a
                                // phase that has just ended.
                                phaseSequence = null;
                            }
                            break;
                        case 2:
                            _phaseSequence = phaseSequence = new int[] { 3 };
                            break;
                        case 3:
                            if (_state == SprayState.SHAKING) {
                                _phaseSequence = phaseSequence = new int[] { 0 };
                            } else {
                                finishShake();
                                phaseSequence = null;
                            }
                            break;
                    }
                }

                // Map the elapsed time onto the easing table (values in 0..1023)
                if (phaseSequence != null) {
                    // Elapsed time is below _shakeDuration here, so the index scales linearly over
                    // the table; e.g. halfway through a phase it points to the middle entry.
                    int easingTableIndex = (_animationEasingTable.length - 1) * _elapsedTime / _shakeDuration;
                    if (easingTableIndex >= _animationEasingTable.length)
                        easingTableIndex = _animationEasingTable.length - 1;

                    switch (phaseSequence[0]) {
                        case 0: // Rest towards min offset
                            // Shifting by 10 divides by 1024; e.g. a half-range of 20 and entry
                            // 1023 give 20 * 1023 >> 10 = 19 px.
                            _canOffsetY = _restOffset + ((_shakeMinOffset - _restOffset) *
                                    _animationEasingTable[easingTableIndex] >> 10);
                            break;
                        case 1: // Min offset back to rest
                            _canOffsetY = _restOffset + ((_shakeMinOffset - _restOffset) *
                                    _animationEasingTable[_animationEasingTable.length - 1 - easingTableIndex] >> 10);
                            break;
                        case 2: // Rest towards max offset
                            _canOffsetY = _restOffset + ((_shakeMaxOffset - _restOffset) *
                                    _animationEasingTable[easingTableIndex] >> 10);
                            break;
                        case 3: // Max offset back to rest
                            _canOffsetY = _restOffset + ((_shakeMaxOffset - _restOffset) *
                                    _animationEasingTable[_animationEasingTable.length - 1 - easingTableIndex] >> 10);
                            break;
                    }
                }
            }

            // The iterator's remove is needed here because the list is changed while it is being
            // walked.
            Iterator<Particle> it = _particles.iterator();
            while (it.hasNext()) {
                Particle p = it.next();
                p.advance(timeStep);
                if (p.timeAccumulator >= _particleDuration) {
                    // Remove finished particle
                    it.remove();
                }
            }

            // Emission follows existing particles being advanced, so new particles are not
            // advanced twice in one tick.
            if (_state == SprayState.SPRAYING) {
                emitParticles(timeStep);
            }

            // A redraw is requested on every tick, even when nothing moved.
            invalidate();

            // Schedule next call in 20ms
            postDelayed(this, 20);
        }
    }

    /**
     * Ends a shake at the rest position and stops the shake sound; the state itself is left as the
     * sensor handler set it.
     */
    private void finishShake()
    {
        _canOffsetY = _restOffset;
        _phaseSequence = null;
        playSound(SoundType.SHAKING, SoundAction.PAUSE);
    }

    /**
     * Turns elapsed spraying time into whole chunks; e.g. an interval of 40 ms and a step of 100
     * ms from an empty accumulator give two chunks and leave 20 ms.
     */
    private void emitParticles(int timeStep) {
        _sprayAccumulator += timeStep;
        int chunksCount = 0;
        while (_sprayAccumulator >= _particleChunkInterval) {
            _sprayAccumulator -= _particleChunkInterval;
            chunksCount++;
            for (int i = 0; i < _particleChunkSize; i++) {
                Particle p = new Particle();
                // Each particle starts partway along its path, by the chunk's interval multiple
                // plus a random part of one interval, so a chunk spreads out instead of leaving as
                // a clump.
                p.timeAccumulator = _particleChunkInterval * chunksCount + _random.nextInt(_particleChunkInterval);
                // Place the particle according to its initial time offset
                p.advance(0);
                _particles.add(p);
            }
        }
    }

    /**
     * A paint particle that travels in a straight line from the nozzle to a point just past the
     * view's left edge within _particleDuration.
     */
    private class Particle {
        public int x, y;
        public int startX, startY;
        public int endX, endY;
        public int timeAccumulator;

        public Particle() {
            // Start and end points are shifted by half the particle size because the sprite is
            // drawn from its top-left corner.
            startX = _canDestRect.left + _nozzleX;
            startX -= _particleWidth >> 1;
            x = startX;

            // Includes the current shake offset, so particles leave from wherever the nozzle is at
            // the moment of emission.
            startY = _canDestRect.top + _nozzleY + _canOffsetY;
            startY -= _particleHeight >> 1;
            y = startY;

            // Ending one particle width left of zero puts the sprite fully off-screen at the end
            // of its path.
            endX = -_particleWidth;
            // The end height is random within the spray band, which also moves with the current
            // shake offset.
            endY = _particleStartY + _random.nextInt(_sprayRange) +_canOffsetY - (_particleHeight >> 1);
        }

        /**
         * Linear interpolation by time; e.g. from x 400 to -50 over 347 ms, after 100 ms x = 400 +
         * (-450 * 100) / 347 = 271.
         */
        public void advance(int timeStep) {
            timeAccumulator += timeStep;
            if (timeAccumulator < _particleDuration) {
                x = startX + (endX - startX) * timeAccumulator / _particleDuration;
                y = startY + (endY - startY) * timeAccumulator / _particleDuration;
                return;
            }

            // Once the time is used up the particle sits at its end point; the ticker removes it
            // in the same pass.
            x = endX;
            y = endY;
        }
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // The super call above still draws the ImageView's own content during recoloring; only the
        // can and particles are skipped.
        if (_recoloring) return;

        _canDrawRect.set(_canDestRect);
        // The stored layout rect is copied and then shifted, so the shake offset never builds up
        // in _canDestRect.
        _canDrawRect.offset(0, _canOffsetY);
        canvas.drawBitmap(_canBitmap, _canSrcRect, _canDrawRect, null);

        if (_particles.size() > 0) {
            for (Particle p : _particles) {
                canvas.drawBitmap(_particleBitmap, p.x, p.y, null);
            }
        }
    }

    /**
     * Clears all motion and sound state and starts a fresh ticker chain.
     */
    public void restart() {
        reset();
        setTicking(true);
        invalidate();
    }

    /**
     * Detects shakes from the sensor stream and starts or ends the SHAKING state.
     */
    @Override
    public void onSensorChanged(SensorEvent event) {
        // Remap the axes according to the display rotation
        float[] values = new float[event.values.length];
        for (int i = 0; i < values.length; i++) {
            values[i] = event.values[i];
        }
        // Portrait keeps the axes; in landscape the first two are swapped, and the 270 case also
        // negates one, so Y follows the screen's vertical direction.
        switch (_display.getRotation()) {
            case Surface.ROTATION_90:
                values[0] = event.values[1];
                values[1] = event.values[0];
                break;
            case Surface.ROTATION_270:
                values[0] = event.values[1];
                values[1] = -event.values[0];
                break;
            case Surface.ROTATION_0:
            default:
                break;
        }

        // Readings are ignored while spraying, so the filter does not change and no shake can
        // interrupt a spray.
        if (_state == SprayState.SPRAYING) {
            return;
        }

        // Seeding with the first reading gives a high-pass output of zero at first, so no shake is
        // seen at startup.
        if (_filteredValues == null) {
            _filteredValues = new float[values.length];
            for (int i = 0; i < values.length; i++) {
                _filteredValues[i] = values[i];
            }
        }

        // Low-pass filter of the sensor values
        float acceleration = 0f;
        for (int i = 0; i < values.length; i++) {
            // Each new reading moves the filtered value a fifth of the way toward it.
            _filteredValues[i] = _filteredValues[i] * 0.8f + values[i] * 0.19999999f;
            acceleration += _filteredValues[i];
        }

        // Subtracting the slow filtered value leaves the quick change on the vertical axis, and
        // its change since the last event measures how sharp the movement is.
        float zis = values[1] - _filteredValues[1];
        float zisDiff = zis - _lastDeltaY;
        _lastDeltaY = zis;

        // Squaring makes the test independent of direction; the threshold scales with the summed
        // filtered values.
        if (zisDiff * zisDiff > acceleration * _shakeThreshold) {
            switch (_state) {
                case IDLE:
                case SPRAYING:
                    _state = SprayState.SHAKING;
                    // A shake still running from earlier keeps its current phase; only a new shake
                    // picks a starting direction from the sign of the movement.
                    if (_phaseSequence == null) {
                        _elapsedTime = 0; // Reset animation interpolation
                        if (zisDiff > 0) { // Start with the rest-to-min phase
                            _phaseSequence = new int[] { 0 };
                        } else { // Start with the rest-to-max phase
                            _phaseSequence = new int[] { 2 };
                        }
                    }
                    // These sounds run only on the change into SHAKING; events already in SHAKING
                    // match neither case.
                    playSound(SoundType.SPRAYING, SoundAction.PAUSE);
                    playSound(SoundType.SHAKING, SoundAction.PLAY);
                    break;
            }
        } else if (_state == SprayState.SHAKING) {
            _state = SprayState.IDLE;
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }

    /**
     * Every event is consumed so that the later ACTION_UP for the same gesture is also delivered
     * here.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event)
    {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                startSpray();
                break;
            case MotionEvent.ACTION_UP:
                stopSpray();
                break;
        }

        return true;
    }

    public void stopTicker() {
        setTicking(false);
    }

    /**
     * Creates the pool only once, limited to one stream at a time, and then resets the view either
     * way.
     */
    public void initSounds() {
        if (_soundPool == null) {
            _soundPool = new SoundPool(1, AudioManager.STREAM_MUSIC, 0);
            _shakeSoundId = _soundPool.load(_context, R.raw.sound_shake, 1);
            _spraySoundId = _soundPool.load(_context, R.raw.sound_spray, 1);
        }

        reset();
    }

    /**
     * Clearing the pool makes playSound do nothing until initSounds runs again; the ids are zeroed
     * with it.
     */
    public void releaseSounds() {
        if (_soundPool != null) {
            _soundPool.release();
            _soundPool = null;
            _shakeSoundId = 0;
            _shakeStreamId = 0;
            _spraySoundId = 0;
            _sprayStreamId = 0;
        }
    }

    /**
     * Stops the ticker and both sounds and clears state, particles and timing; the view stays
     * still until setTicking(true).
     */
    public final void reset() {
        _state = SprayState.IDLE;
        _filteredValues = null;
        _elapsedTime = 0;
        _lastTimeMillis = 0;
        _sprayAccumulator = 0;
        _particles.removeAllElements();
        removeCallbacks(_ticker);
        playSound(SoundType.SHAKING, SoundAction.PAUSE);
        playSound(SoundType.SPRAYING, SoundAction.PAUSE);
    }

    /**
     * Removing pending callbacks first keeps at most one ticker chain queued; the fresh timestamp
     * keeps the first step small.
     */
    public final void setTicking(boolean value) {
        removeCallbacks(_ticker);
        if (value) {
            _elapsedTime = 0;
            _lastTimeMillis = System.currentTimeMillis();
            post(_ticker);
        }
    }

    /**
     * Plays or stops one of the two looping sounds; nothing happens before the pool exists.
     */
    public final void playSound(SoundType type, SoundAction action) {
        if (_soundPool == null) {
            return;
        }

        switch (action) {
            case PLAY:
                if (_paused)
                    return;

                switch (type) {
                    case SHAKING:
                        // A loop count of -1 repeats the sound until it is stopped; the stream id
                        // is kept so PAUSE can stop it.
                        _shakeStreamId = _soundPool.play(_shakeSoundId, 1f, 1f, 1, -1, 1f);
                        break;
                    case SPRAYING:
                        _sprayStreamId = _soundPool.play(_spraySoundId, 1f, 1f, 1, -1, 1f);
                        break;
                }
                break;
            case PAUSE:
                switch (type) {
                    case SHAKING:
                        // SoundPool stop ends the stream rather than pausing it, so the next PLAY
                        // starts the sound from the beginning.
                        _soundPool.stop(_shakeStreamId);
                        break;
                    case SPRAYING:
                        _soundPool.stop(_sprayStreamId);
                        break;
                }
                break;
        }
    }
}

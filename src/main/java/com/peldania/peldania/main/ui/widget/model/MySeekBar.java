/*
 * A SeekBar that can move its progress to a target one unit at a time on a background thread,
 * which gives a sliding animation. setProgressBySmooth asks any running SmoothSlide to stop and
 * then starts a new one, so the latest target is the one that keeps driving the bar.
 */
package com.peldania.peldania.main.ui.widget.model;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.SeekBar;

public class MySeekBar extends SeekBar {
    private SmoothSlide smoothSlide;

    public MySeekBar(Context context) {
        super(context);
    }

    public MySeekBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public MySeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setProgressBySmooth(int wantProgress) {
        // stop a still running animation before starting the next one
        if (smoothSlide != null && smoothSlide.isAlive()) {
            smoothSlide.threadStop();
        }
        smoothSlide = new SmoothSlide();
        smoothSlide.setWantProgress(wantProgress);
        smoothSlide.start();
    }

    /**
     * Each step moves progress one unit toward wantProgress, sets it, asks for a redraw on the
     * next animation frame and sleeps 4 ms. Going from 0 to 100 takes 100 steps, about 400 ms. The
     * loop ends on reaching the target or once threadStop is set.
     */
    private class SmoothSlide extends Thread {
        private int wantProgress;
        /**
         * volatile, so a stop requested from the caller's thread is seen by the running loop.
         */
        volatile boolean threadStop = false;


        public void threadStop() {
            threadStop = true;
        }

        private int getWantProgress() {
            return wantProgress;
        }

        private void setWantProgress(int wantProgress) {
            this.wantProgress = wantProgress;
        }

        @Override
        public void run() {
            super.run();
            int temp = MySeekBar.this.getProgress();
            float speed = 1;
            while (temp != getWantProgress()&&!threadStop) {
                if (temp < getWantProgress()) {
                    temp += speed;
                    if (temp > getWantProgress()) {
                        temp = getWantProgress();
                    }
                } else if (temp > getWantProgress()) {
                    temp -= speed;
                    if (temp < getWantProgress()) {
                        temp = getWantProgress();
                    }
                } else {
                    temp = getWantProgress();
                }
                MySeekBar.this.setProgress(temp);
                MySeekBar.this.postInvalidateOnAnimation();
                try {
                    sleep(4);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}

/*
 * Advances the holder's index by one, wrapping within 0 to 9, so an index of 9 becomes 0.
 */
package com.baidu.matt.APPMonitor;

class IncrementTask implements Runnable {

    final IndexTracker.IndexHolder target;

    IncrementTask(IndexTracker.IndexHolder target) {
        this.target = target;
    }

    @Override
    public void run() {
        target.index = (target.index + 1) % 10;
    }
}

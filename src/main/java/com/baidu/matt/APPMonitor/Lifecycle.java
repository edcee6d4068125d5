package com.baidu.matt.APPMonitor;

/**
 * start installs monitoring. The implementations here make resume call start and leave pause
 * empty.
 */
public interface Lifecycle {

    public void start();

    public void pause();

    public void resume();

}

package com.baidu.matt.APPMonitor;

class PssWatcherCallback implements ActionMonitor.ActionListener {

    final PssMonitor watcher;

    PssWatcherCallback(PssMonitor watcher) {
        this.watcher = watcher;
    }

    /**
     * Cancels a pending check before reposting, so a burst of actions yields one check 1.5 s after
     * the last.
     */
    @Override
    public void onAction() {
        Reporter.cancel(watcher.checkTask);
        Reporter.postDelayed(watcher.checkTask, 1500);
    }
}

package com.briretix.global.mimic.view.controller.record;

public enum RecorderState {

    IDLE(1),
    START(2),
    PAUSE(3),
    PREPARE(4),
    SUCCESS(5);

    private int mIntValue;

    /**
     * Unknown codes fall back to IDLE instead of failing, so 0 or 6 both give IDLE. The codes 1 to
     * 5 must stay unique.
     */
    static RecorderState mapIntToValue(final int stateInt) {
        for (RecorderState value : RecorderState.values()) {
            if (stateInt == value.getIntValue()) {
                return value;
            }
        }
        return IDLE;
    }

    RecorderState(int stateInt) {
        mIntValue = stateInt;
    }

    int getIntValue() {
        return mIntValue;
    }
}

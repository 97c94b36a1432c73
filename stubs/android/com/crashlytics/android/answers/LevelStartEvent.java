// A stand-in for Answers' LevelStartEvent, not the real library.
package com.crashlytics.android.answers;

public class LevelStartEvent extends AnswersEvent<LevelStartEvent> {

    public LevelStartEvent putLevelName(String levelName) {
        return put("levelName", levelName);
    }
}

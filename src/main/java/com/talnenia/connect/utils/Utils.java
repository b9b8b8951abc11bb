package com.talnenia.connect.utils;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import com.pixplicity.easyprefs.library.Prefs;

/**
 * Toasts, HTML wrapping, screen starts, and the quiz and attempt that are running (kept in Prefs).
 */
public class Utils {
    private final Context context;

    public Utils(Context context) {
        this.context = context;
    }

    public void showMessage(String message) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }

    public void showError(String message) {
        Toast.makeText(context, message, Toast.LENGTH_LONG).show();
    }

    /** Wraps plain text in an HTML page, so a WebView shows it like an HTML body. */
    public String getHtmlString(String text) {
        return "<html><body>" + text + "</body></html>";
    }

    public String getCurrentAttemptId() {
        return Prefs.getString("current_attempt_id", "");
    }

    public void setCurrentAttemptId(String attemptId) {
        Prefs.putString("current_attempt_id", attemptId);
    }

    public String getCurrentQuizId() {
        return Prefs.getString("current_quiz_id", "");
    }

    public void setCurrentQuizId(String quizId) {
        Prefs.putString("current_quiz_id", quizId);
    }

    public void startNewActivity(Context from, Bundle bundle, Class<?> activity) {
        Intent intent = new Intent(from, activity);
        intent.putExtras(bundle);
        from.startActivity(intent);
    }
}

package dialog.listener;

/** Reports a dialog's outcome: a token (may be empty) and the id of the button that was tapped. */
public interface LoginCallback {
    void onResult(String token, int type);
}

package dialog.listener;

import com.kongzue.dialog.interfaces.OnShowListener;

/** Called when a DialogBuilder dialog has appeared. */
public interface ShowListener extends OnShowListener {
}

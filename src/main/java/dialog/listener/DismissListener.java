package dialog.listener;

import com.kongzue.dialog.interfaces.OnDismissListener;

/** Called when a DialogBuilder dialog has closed. */
public interface DismissListener extends OnDismissListener {
}

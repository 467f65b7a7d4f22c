package dialog.listener;

import com.kongzue.dialog.interfaces.OnBackClickListener;

/** Back key on a DialogBuilder dialog; return true to consume it. */
public interface BackPressListener extends OnBackClickListener {
}

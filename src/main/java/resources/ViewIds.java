package resources;

import com.fennolor.paddownloader.R;

/** View ids of the download screen's layout, as aapt gives them. */
public final class ViewIds {
  public static final int BACKGROUND = R.id.background;
  public static final int PROGRESS_BAR = R.id.progress_bar;
  public static final int SIZE_TEXT = R.id.size_text;
  public static final int STATUS_TEXT = R.id.status_text;
  public static final int START_BUTTON = R.id.start_button;
}

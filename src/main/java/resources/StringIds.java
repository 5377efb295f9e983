/*
 * Resource ids for the download screen's texts: a status line and a button label for each of the
 * ready, paused and downloading states, plus the title, an init-failure message and retry and
 * close labels.
 */
package resources;

import com.fennolor.paddownloader.R;

/** String ids of the download screen, as aapt gives them. */
public final class StringIds {
  public static final int READY_STATUS = R.string.ready_status;
  public static final int READY_BUTTON = R.string.ready_button;
  public static final int PAUSED_STATUS = R.string.paused_status;
  public static final int PAUSED_BUTTON = R.string.paused_button;
  public static final int DOWNLOADING_STATUS = R.string.downloading_status;
  public static final int DOWNLOADING_BUTTON = R.string.downloading_button;
  public static final int INIT_FAILED_MESSAGE = R.string.init_failed_message;
  public static final int TITLE = R.string.title;
  public static final int RETRY = R.string.retry;
  public static final int CLOSE = R.string.close;
}

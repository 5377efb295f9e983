package resources;

import com.fennolor.paddownloader.R;

/** Layout ids of the download screen, as aapt gives them. */
public final class LayoutIds {
  public static final int MAIN = R.layout.main;
}

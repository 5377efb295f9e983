package resources;

import com.fennolor.paddownloader.R;

/** Drawable ids of the download screen, as aapt gives them. */
public final class DrawableIds {
  public static final int BACKGROUND = R.drawable.background;
}

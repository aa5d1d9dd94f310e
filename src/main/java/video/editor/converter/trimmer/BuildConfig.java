package video.editor.converter.trimmer;

public final class BuildConfig {
  public static final  boolean DEBUG = false;
}

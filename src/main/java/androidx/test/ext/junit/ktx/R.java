package androidx.test.ext.junit.ktx;

public final class R {

  private R() {}

  public static final class style {
    public static int WhiteBackgroundDialogTheme = 0x7f0b0009;
    public static int WhiteBackgroundTheme = 0x7f0b000a;

    private style() {}
  }
}

package com.minevel.CoreServices;

public final class R {
  
  @SuppressWarnings("unused")
  public static final class drawable {
    public static final int icon;
    public static final int ic_launcher = 0x7f02006b;
    public static final int loading0 = 0x7f020079;
    public static final int loading1 = 0x7f02007a;
    public static final int loading2 = 0x7f02007b;
    public static final int loading3 = 0x7f02007c;
    public static final int loading4 = 0x7f02007d;
    public static final int loading5 = 0x7f02007e;
    public static final int loading6 = 0x7f02007f;
    public static final int loading7 = 0x7f020080;
    public static final int loading;

    static {
      icon = 0x7f020074;
      loading = 0x7f020078;
    }
  }

  @SuppressWarnings("unused")
  public static final class bool {
    public static final int isTablet;
    
    static {
      isTablet = 0x7f060001;
    }
  }
 
}

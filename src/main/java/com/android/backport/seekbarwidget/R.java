package com.android.backport.seekbarwidget;

public final class R {

  @SuppressWarnings("unused")
  public static final class drawable {
    public static final int scrubber_control_disabled_holo = 0x7f020087;
    public static final int scrubber_control_focused_holo = 0x7f020088;
    public static final int scrubber_control_normal_holo = 0x7f020089;
    public static final int scrubber_control_pressed_holo = 0x7f02008a;
    public static final int scrubber_control_selector_holo_light = 0x7f02008b;
    public static final int scrubber_primary_holo = 0x7f02008c;
    public static final int scrubber_progress_horizontal_holo_light = 0x7f02008d;
    public static final int scrubber_secondary_holo = 0x7f02008e;
    public static final int scrubber_track_holo_light = 0x7f02008f;
  }

  @SuppressWarnings("unused")
  public static final class style {
    public static final int AppTheme = 0x7f0c0001;
    public static final int SeekBarAppTheme = 0x7f0c0003;
  }

}

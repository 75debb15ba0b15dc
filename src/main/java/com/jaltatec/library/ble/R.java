package com.jaltatec.library.ble;

public final class R {
    public static final class layout {
        public static final int crash = 0x7f030007;
    }
    public static final class string {
		public static final int libble_not_support = 0x7f080068;
        public static final int libble_bluetooth4_need = 0x7f080066;
		public static final int libble_bt_not_available = 0x7f080067;
		public static final int libble_popup_connect_unstable = 0x7f080069;
		public static final int libble_popup_ok = 0x7f08006a;
		public static final int libble_popup_title = 0x7f08006b;
		public static final int libutils_email_chooser = 0x7f08006c;
		public static final int libutils_email_title = 0x7f08006d;
		public static final int libutils_message_crash = 0x7f08006e;
		public static final int libutils_no = 0x7f08006f;
		public static final int libutils_title_crash = 0x7f080070;
		public static final int libutils_yes = 0x7f080071;




	}
}

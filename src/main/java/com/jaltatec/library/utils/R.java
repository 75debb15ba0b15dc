package com.jaltatec.library.utils;

public final class R {
	public static final class layout {
		public static final int crash = 2130903047;
	}

	public static final class string {
		public static final int libutils_email_chooser = 2131230828;
		public static final int libutils_email_title = 2131230829;
		public static final int libutils_message_crash = 2131230830;
		public static final int libutils_no = 2131230831;
		public static final int libutils_title_crash = 2131230832;
		public static final int libutils_yes = 2131230833;
	}
}

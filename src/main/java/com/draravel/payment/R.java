package com.draravel.payment;

public final class R {
    public static final class attr {
    }
    public static final class drawable {
        public static final int dialog_divider_horizontal_light=0x7f020000;
        public static final int grid_selector_background=0x7f020001;
        public static final int grid_selector_background_focus=0x7f020002;
        public static final int grid_selector_background_pressed=0x7f020003;
        public static final int icon=0x7f020004;
        public static final int pay=0x7f020005;
    }
    public static final class id {
        public static final int after=0x7f050002;
        public static final int before=0x7f050001;
        public static final int donateLayout=0x7f050000;
        public static final int donation=0x7f050003;
    }
    public static final class layout {
        public static final int donate=0x7f030000;
    }
    public static final class string {
        public static final int after=0x7f040003;
        public static final int app_name=0x7f040004;
        public static final int before=0x7f040002;
        public static final int billing_cancelled=0x7f040008;
        public static final int billing_failed=0x7f040009;
        public static final int billing_not_supported_message=0x7f040006;
        public static final int billing_query=0x7f04000a;
        public static final int billing_query_not_found=0x7f04000b;
        public static final int cannot_connect_message=0x7f040005;
        public static final int donate=0x7f040000;
        public static final int donation=0x7f040001;
        public static final int network_error=0x7f04000c;
        public static final int sending_billing=0x7f040007;
        public static final int thanks=0x7f04000d;
    }
}

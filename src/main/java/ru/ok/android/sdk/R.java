package ru.ok.android.sdk;

public final class R {
    private R() {}

    public static final class id {
        public static int web_view=0x7f0902ef;

        private id() {}
    }
    public static final class layout {
        public static int oksdk_webview_activity=0x7f0c00a5;

        private layout() {}
    }
    public static final class string {
        public static int api_method_cant_be_empty=0x7f11006b;
        public static int authorization_canceled=0x7f11006f;
        public static int cancel=0x7f110082;
        public static int error_connect=0x7f1100a5;
        public static int error_failed_ssl_handshake=0x7f1100a6;
        public static int error_host_lookup=0x7f1100a7;
        public static int error_ssl_date_invalid=0x7f1100a9;
        public static int error_ssl_expired=0x7f1100aa;
        public static int error_ssl_id_mismatch=0x7f1100ab;
        public static int error_ssl_not_yet_valid=0x7f1100ac;
        public static int error_ssl_untrusted=0x7f1100ad;
        public static int error_timeout=0x7f1100ae;
        public static int error_unknown=0x7f1100af;
        public static int invite_canceled=0x7f110134;
        public static int no_application_data=0x7f1101c0;
        public static int no_ok_application_installed=0x7f1101c1;
        public static int no_valid_token=0x7f1101c3;
        public static int posting_canceled=0x7f1101cf;
        public static int retry=0x7f1101d7;
        public static int suggest_canceled=0x7f1101eb;

        private string() {}
    }
}

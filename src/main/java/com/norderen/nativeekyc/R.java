package com.norderen.nativeekyc;

public final class R {
    private R() {}

    public static final class dimen {
        private dimen() {}

        public static final int ekyc_button_back_clip_size = 0x7f070097;
        public static final int ekyc_button_back_icon_size = 0x7f070098;
        public static final int ekyc_image_icon_size = 0x7f070099;
        public static final int ekyc_space_12dp = 0x7f07009a;
        public static final int ekyc_space_14dp = 0x7f07009b;
        public static final int ekyc_space_16dp = 0x7f07009c;
        public static final int ekyc_space_20dp = 0x7f07009d;
        public static final int ekyc_space_24dp = 0x7f07009e;
        public static final int ekyc_space_32dp = 0x7f07009f;
        public static final int ekyc_space_4dp = 0x7f0700a0;
        public static final int ekyc_space_6dp = 0x7f0700a1;
        public static final int ekyc_space_8dp = 0x7f0700a2;
        public static final int ekyc_text_12sp = 0x7f0700a3;
        public static final int ekyc_text_14sp = 0x7f0700a4;
        public static final int ekyc_text_16sp = 0x7f0700a5;
        public static final int ekyc_text_20sp = 0x7f0700a6;
        public static final int ekyc_text_22sp = 0x7f0700a7;
        public static final int ekyc_text_24sp = 0x7f0700a8;
    }

    public static final class drawable {
        public static final int border_bg = 0x7f080069;
        public static final int border_rounded_bg = 0x7f08006a;
        public static final int camera_frame = 0x7f08007a;
        public static final int corner_radius = 0x7f080092;
        public static final int dot_shape = 0x7f08009e;
        public static final int gradient_bg = 0x7f0800f3;
        public static final int ic_arrow_back = 0x7f0800f4;
        public static final int ic_arrow_white = 0x7f0800f6;
        public static final int ic_baseline_arrow_back_24 = 0x7f0800f7;
        public static final int ic_error = 0x7f0800ff;
        public static final int ic_error_grey = 0x7f080100;
        public static final int icon_id_card = 0x7f08010f;
        public static final int icon_id_card_check = 0x7f080110;
        public static final int icon_no_mask = 0x7f080111;
        public static final int icon_scan_face = 0x7f080113;
        public static final int icon_selfie = 0x7f080114;
        public static final int icon_sparkling = 0x7f080115;

        private drawable() {}
    }

    public static final class font {
        public static final int cellcard_medium = 0x7f090000;

        private font() {}
    }

    public static final class id {
        public static final int activityBg = 0x7f0a0045;
        public static final int activityBgCl = 0x7f0a0046;
        public static final int backIv = 0x7f0a005f;
        public static final int back_blue_icon = 0x7f0a0060;
        public static final int cerPreviewNext = 0x7f0a007c;
        public static final int cerPreviewTryAgain = 0x7f0a007d;
        public static final int certificationCapture = 0x7f0a007e;
        public static final int certificationID = 0x7f0a007f;
        public static final int certificationImage = 0x7f0a0081;
        public static final int certificationPassport = 0x7f0a0082;
        public static final int commonBack = 0x7f0a009b;
        public static final int commonNext = 0x7f0a009c;
        public static final int container = 0x7f0a00a2;
        public static final int docment_below = 0x7f0a00c7;
        public static final int dot_view = 0x7f0a00c8;
        public static final int error_iv = 0x7f0a00e2;
        public static final int error_tv = 0x7f0a00e3;
        public static final int gifImageView = 0x7f0a0136;
        public static final int inside_name = 0x7f0a0157;
        public static final int instruction_card = 0x7f0a0158;
        public static final int introduction_icon = 0x7f0a0159;
        public static final int introduction_iv = 0x7f0a015a;
        public static final int national_id_verification = 0x7f0a01b5;
        public static final int networkAbort = 0x7f0a01bd;
        public static final int networkTryAgain = 0x7f0a01be;
        public static final int noWifiIv = 0x7f0a01c4;
        public static final int noWifiTv = 0x7f0a01c5;
        public static final int photo_frame = 0x7f0a01e4;
        public static final int photo_frameCl = 0x7f0a01e5;
        public static final int picSur = 0x7f0a01e6;
        public static final int picSurCl = 0x7f0a01e8;
        public static final int please_wait = 0x7f0a01ea;
        public static final int resultAbort = 0x7f0a01fb;
        public static final int resultErrorTip = 0x7f0a01fc;
        public static final int resultTryAgain = 0x7f0a01fd;
        public static final int textView = 0x7f0a0271;
        public static final int titleTv = 0x7f0a0284;
        public static final int toolbar = 0x7f0a0287;
        public static final int verifying = 0x7f0a02a1;

        private id() {}
    }

    public static final class layout {
        public static final int ekyc_face_liveliness_detection_pre_activity = 0x7f0d0038;
        public static final int ekyc_face_network_activity = 0x7f0d0039;
        public static final int ekyc_face_please_wait_activity = 0x7f0d003a;
        public static final int ekyc_face_result_activity = 0x7f0d003b;
        public static final int ekyc_face_show_photo_activity = 0x7f0d003c;
        public static final int ekyc_face_take_photo_activity = 0x7f0d003d;
        public static final int ekyc_face_take_photo_pre_activity = 0x7f0d003e;
        public static final int ekyc_list_item_note = 0x7f0d003f;

        private layout() {}
    }

    public static final class style {
        public static final int ekyc_button_primary = 0x7f130478;
        public static final int ekyc_button_secondary = 0x7f130479;
        public static final int ekyc_dot_container = 0x7f13047a;
        public static final int ekyc_dot_style = 0x7f13047b;
        public static final int ekyc_font_style = 0x7f13047c;
        public static final int instruction_text_style = 0x7f130484;

        private style() {}
    }
}

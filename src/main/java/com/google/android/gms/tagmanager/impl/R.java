package com.google.android.gms.tagmanager.impl;

public final class R {
    private R() {
    }

    public static final class string {
        public static final int tagmanager_preview_dialog_button = 2131820749;
        public static final int tagmanager_preview_dialog_message = 2131820750;
        public static final int tagmanager_preview_dialog_title = 2131820751;

        private string() {
        }
    }
}

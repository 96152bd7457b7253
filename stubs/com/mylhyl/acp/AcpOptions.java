// Stand-in for Acp's AcpOptions (com.mylhyl:acp, not served): only the members the app calls.
package com.mylhyl.acp;

/**
 * The permissions to ask for and the texts of the dialogs around the request: the rationale shown
 * before asking again, and the notice shown when they were refused, with a button to the app's
 * settings.
 */
public class AcpOptions {

    String[] permissions;
    String deniedMessage, deniedCloseBtn, deniedSettingBtn, rationalMessage, rationalBtn;

    public static class Builder {

        private final AcpOptions options = new AcpOptions();

        public Builder setPermissions(String... permissions) {
            options.permissions = permissions;
            return this;
        }

        public Builder setDeniedMessage(String message) {
            options.deniedMessage = message;
            return this;
        }

        public Builder setDeniedCloseBtn(String text) {
            options.deniedCloseBtn = text;
            return this;
        }

        public Builder setDeniedSettingBtn(String text) {
            options.deniedSettingBtn = text;
            return this;
        }

        public Builder setRationalMessage(String message) {
            options.rationalMessage = message;
            return this;
        }

        public Builder setRationalBtn(String text) {
            options.rationalBtn = text;
            return this;
        }

        public AcpOptions build() {
            return options;
        }
    }
}

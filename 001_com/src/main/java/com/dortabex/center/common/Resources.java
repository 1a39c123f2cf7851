package com.dortabex.center.common;

import com.dortabex.center.R;

/**
 * The app resources that the common widgets read, under the names they use.
 */
public final class Resources {

    private Resources() {
    }

    public static final class Styleable {
        public static final int[] JoystickView = R.styleable.JoystickView;
        public static final int JoystickView_joystickDefaultBackground = R.styleable.JoystickView_joystickDefaultBackground;
        public static final int JoystickView_joystickBackground = R.styleable.JoystickView_joystickBackground;
        public static final int JoystickView_joystickDefault = R.styleable.JoystickView_joystickDefault;
        public static final int JoystickView_joystick = R.styleable.JoystickView_joystick;

        private Styleable() {
        }
    }

    public static final class Dimen {
        public static final int px174 = R.dimen.px174;

        private Dimen() {
        }
    }
}

/*
 * Holds only a nested serializable pair of an event name and a count as Tips, and the outer class
 * has no state or behavior of its own.
 */
package com.dortabex.center.ui.widget;

import java.io.Serializable;

public class GlobalToastView {
    /**
     * Pairs an event name with a count. Static, so no enclosing GlobalToastView is
     * needed.
     */
    public static class Tips implements Serializable {

        private String event;

        /**
         * The count is a plain int with no range check, so setCount keeps any value, including
         * zero or a negative number.
         */
        private int count;

        public Tips(String event, int count) {
            this.event = event;
            this.count = count;
        }

        public int getCount() {
            return this.count;
        }

        public String getEvent() {
            return this.event;
        }

        public void setCount(int count) {
            this.count = count;
        }

        public void setEvent(String event) {
            this.event = event;
        }
    }
}

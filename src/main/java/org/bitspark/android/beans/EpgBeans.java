package org.bitspark.android.beans;

public class EpgBeans {
    /** One programme; times are "yyyy-MM-dd HH:mm" in the device's zone. */
    public static class EpgBean {
        public String start, end, title;
    }
}

/*
 * Plain data holders for plugin loading; LoadOptions carries a priority, a prefetch flag and a
 * count fixed at construction, plus a Wi-Fi download flag that is set separately afterwards.
 */
package com.yixia.plugin.cache;

public class PluginDataHolder {

    public static  class NameHolder {
        private    String name;
        public String getName() {
            return name;
        }
    }

    public static class LoadOptions {
        private int priority;
        private boolean prefetch;
        private int count;
        private boolean downloadByWifi;

        public LoadOptions(int priority, boolean prefetch, int count) {
            this.priority = priority;
            this.prefetch = prefetch;
            this.count = count;
        }

        /**
         * Kept out of the constructor, so a caller builds the options first and then applies its
         * Wi-Fi preference, as the live loader does.
         */
        public void setDownloadByWifi(boolean downloadByWifi) {

            this.downloadByWifi = downloadByWifi;
        }
    }

}

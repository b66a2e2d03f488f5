// Stand-in for the cloud file-storage client's request config (the code calls it config.Logger and
// api.RequestConfig): Logger.forTag(clientName).build().
package config;

public class Logger extends api.RequestConfig {

    private final String tag;

    private Logger(String tag) {
        this.tag = tag;
    }

    public static Builder forTag(String tag) {
        return new Builder(tag);
    }

    public static class Builder {

        private final String tag;

        Builder(String tag) {
            this.tag = tag;
        }

        public Logger build() {
            return new Logger(tag);
        }
    }
}

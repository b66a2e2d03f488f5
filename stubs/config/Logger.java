// Stand-in for the cloud file-storage client's request config (the code calls it config.Logger and
// api.RequestConfig): Logger.forTag(clientName).build().
package config;

public class Logger extends api.RequestConfig {

    public static Builder forTag(String tag) {
        return new Builder();
    }

    public static class Builder {

        public Logger build() {
            return new Logger();
        }
    }
}

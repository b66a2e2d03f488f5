// Stand-in for the cloud file-storage client's request config, as auth.AuthParameters holds it
// (config.Logger is the one the app builds).
package api;

public class RequestConfig {
}

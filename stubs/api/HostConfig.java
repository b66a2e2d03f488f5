// Stand-in for the cloud file-storage client's host settings, as auth.AuthParameters holds them.
package api;

public class HostConfig {
}

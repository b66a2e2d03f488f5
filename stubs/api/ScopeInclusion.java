// Stand-in for the cloud storage sign-in's "include granted scopes" choice, as auth.AuthParameters holds it.
package api;

public enum ScopeInclusion {
}

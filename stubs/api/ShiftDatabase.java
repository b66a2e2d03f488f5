// Stand-in for the cloud storage sign-in's token access type (not the database), as
// auth.AuthParameters holds it.
package api;

public enum ShiftDatabase {
}

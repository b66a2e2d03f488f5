/*
 * Two OAuth modes, each with a toString that returns fixed colon-ended text, e.g. oauth2:.
 */
package auth;

public enum OAuthMode {
    OAUTH2("oauth2:"),
    OAUTH2CODE("oauth2code:");

    private final String value;

    OAuthMode(String value){
        this.value = value;
    }

    @Override
    public String toString(){
        return this.value;
    }
}

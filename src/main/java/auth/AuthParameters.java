/*
 * Holds an immutable set of authentication request settings: app key, API type, desired and
 * already-authenticated user ids, session id, token access type, request and host configuration,
 * scope and scope inclusion. The constructor checks only the id list for null and stores every
 * argument as given, and the getters hand back those same references. equals and hashCode both
 * cover all ten fields in one fixed order, so equal instances hash alike.
 */
package auth;

import api.HostConfig;
import api.RequestConfig;
import api.ScopeInclusion;
import api.ShiftDatabase;

import java.util.List;

public final class AuthParameters {

    private final String appKey;
    private final String apiType;
    private final String desiredUid;
    /**
     * The only field the constructor checks for null, which is why hashCode calls its hashCode()
     * without a null guard.
     */
    private final List   alreadyAuthedUids;
    private final String sessionId;
    private final ShiftDatabase tokenAccessType;
    private final RequestConfig requestConfig;
    private final HostConfig host;
    private final String scope;
    private final ScopeInclusion includeGrantedScopes;

    /**
     * Arguments other than the id list may be null. The list reference is kept as passed, so later
     * changes to that list show through getAlreadyAuthedUids, equals and hashCode.
     */
    public AuthParameters(String appKey, String apiType, String desiredUid, List alreadyAuthedUids, String sessionId, ShiftDatabase tokenAccessType, RequestConfig requestConfig, HostConfig host, String scope, ScopeInclusion includeGrantedScopes) {
        util.Checks.checkParameterNotNull(alreadyAuthedUids, "sAlreadyAuthedUids");
        this.appKey = appKey;
        this.apiType = apiType;
        this.desiredUid = desiredUid;
        this.alreadyAuthedUids = alreadyAuthedUids;
        this.sessionId = sessionId;
        this.tokenAccessType = tokenAccessType;
        this.requestConfig = requestConfig;
        this.host = host;
        this.scope = scope;
        this.includeGrantedScopes = includeGrantedScopes;
    }

    public final List getAlreadyAuthedUids() {
        return this.alreadyAuthedUids;
    }

    public final String getApiType() {
        return this.apiType;
    }

    public final String getAppKey() {
        return this.appKey;
    }

    public final String getDesiredUid() {
        return this.desiredUid;
    }

    public final HostConfig getHost() {
        return this.host;
    }

    @Override
    public boolean equals(Object obj) {
        if(this == obj)
            return true;

        // instanceof is also false for null, so a null argument returns false here.
        if(!(obj instanceof AuthParameters))
            return false;

        AuthParameters authParameters = (AuthParameters) obj;
        if(!util.Checks.areEqual(this.appKey, authParameters.appKey))
            return false;
        if(!util.Checks.areEqual(this.apiType, authParameters.apiType))
            return false;
        if(!util.Checks.areEqual(this.desiredUid, authParameters.desiredUid))
            return false;
        if(!util.Checks.areEqual(this.alreadyAuthedUids, authParameters.alreadyAuthedUids))
            return false;
        if(!util.Checks.areEqual(this.sessionId, authParameters.sessionId))
            return false;
        // tokenAccessType and includeGrantedScopes are compared by reference rather than through
        // Checks.areEqual, so two distinct but equal-valued instances of those types make the
        // objects unequal.
        if(this.tokenAccessType != authParameters.tokenAccessType)
            return false;
        if(!util.Checks.areEqual(this.requestConfig, authParameters.requestConfig))
            return false;
        if(!util.Checks.areEqual(this.host, authParameters.host))
            return false;
        if(!util.Checks.areEqual(this.scope, authParameters.scope))
            return false;
        if(this.includeGrantedScopes != authParameters.includeGrantedScopes)
            return false;

        return true;
    }

    public final ScopeInclusion getIncludeGrantedScopes() {
        return this.includeGrantedScopes;
    }

    public final RequestConfig getRequestConfig() {
        return this.requestConfig;
    }

    public final String getScope() {
        return this.scope;
    }

    @Override
    public int hashCode() {
        int hashCode = this.appKey == null ? 0 : this.appKey.hashCode();
        int hashCode2 = this.apiType == null ? 0 : this.apiType.hashCode();

        int hashCode3 = this.desiredUid == null ? 0 : this.desiredUid.hashCode();
        // Folds the first four fields with multiplier 31, in the order equals checks them. The
        // variables hashCode, hashCode2 and hashCode3 are then reused for the next three fields.
        int hashCode4 = ((((hashCode2 + (hashCode * 31)) * 31) + hashCode3) * 31) + this.alreadyAuthedUids.hashCode();
        hashCode = this.sessionId == null ? 0 : this.sessionId.hashCode();
        hashCode2 = this.tokenAccessType == null ? 0 : this.tokenAccessType.hashCode();
        hashCode3 = this.requestConfig == null ? 0 : this.requestConfig.hashCode();
        int hashCode5 = this.host == null ? 0 : this.host.hashCode();
        int hashCode6 = this.scope == null ? 0 : this.scope.hashCode();
        int hashCode7 = this.includeGrantedScopes == null ? 0 : this.includeGrantedScopes.hashCode();
        // Each further field is mixed in by multiplying by 31 and adding, and int overflow just
        // wraps. Example: all nullable fields null and an empty list (hash 1) give hashCode4 = 1,
        // so the result is 31^6 = 887503681.
        return (((((hashCode4 * 31 + hashCode) * 31 + hashCode2) * 31 + hashCode3) * 31 + hashCode5) * 31 + hashCode6) * 31 + hashCode7;
    }

    public final String getSessionId() {
        return this.sessionId;
    }

    public final ShiftDatabase getTokenAccessType() {
        return this.tokenAccessType;
    }

    @Override
    public String toString() {
        // Labels use s-prefixed names that differ from the field names, and the list prints
        // through its own toString.
        return "AuthParameters(sAppKey=" + this.appKey + ", sApiType=" + this.apiType + ", sDesiredUid=" + this.desiredUid + ", sAlreadyAuthedUids=" + this.alreadyAuthedUids + ", sSessionId=" + this.sessionId + ", sTokenAccessType=" + this.tokenAccessType + ", sRequestConfig=" + this.requestConfig + ", sHost=" + this.host + ", sScope=" + this.scope + ", sIncludeGrantedScopes=" + this.includeGrantedScopes + ")";
    }
}

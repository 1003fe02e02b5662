package com.selnotro.stubserver;

/**
 * Web app plugins: a user token a web app may use for the login user (a fresh token of the same
 * user; the tickets are Endpoints').
 */
class IntegrationEndpoints implements StubServer.EndpointGroup {

    @Override
    public Object handle(StubData data, StubServer.Request request) {
        String[] s = request.segments();
        if (null == request.userId || !"GET".equals(request.method) || s.length != 2 || !"tokens".equals(s[0]) || !"user".equals(s[1])) {
            return null;
        }
        return StubServer.ok(data.issueToken(request.userId));
    }
}

// Stand-in for the Ayla SDK's AylaRulesService (com.aylanetworks.aylasdk), which no registry serves; written from this project's callers.
package com.aylanetworks.aylasdk;

import com.android.volley.Request;
import com.android.volley.Response;
import com.aylanetworks.aylasdk.error.ErrorListener;
import com.aylanetworks.aylasdk.util.ServiceUrls;
import com.google.gson.JsonObject;

/** Rules and actions of the Ayla rules service, for the session's user. */
public class AylaRulesService {

    private final AylaSessionManager sessionManager;

    AylaRulesService(AylaSessionManager sessionManager) {
        this.sessionManager = sessionManager;
    }

    private String url(String path) {
        return sessionManager.getNetworks().getServiceUrl(ServiceUrls.CloudService.Rules, "rulesservice/v1/" + path);
    }

    private <T> AylaAPIRequest<T> send(AylaAPIRequest<T> request) {
        return sessionManager.getNetworks().sendRequest(request);
    }

    private Response.Listener<AylaRule.RuleWrapper> unwrap(final Response.Listener<AylaRule> listener) {
        return new Response.Listener<AylaRule.RuleWrapper>() {
            @Override
            public void onResponse(AylaRule.RuleWrapper response) {
                listener.onResponse(response.rule);
            }
        };
    }

    /** The user's rules, optionally of one type or one rule id. */
    public AylaAPIRequest fetchRules(AylaRule.RuleType ruleType, String ruleId,
                                     final Response.Listener<AylaRule[]> successListener, ErrorListener errorListener) {
        StringBuilder url = new StringBuilder(url("rules.json"));
        char sep = '?';
        if (ruleType != null) {
            url.append(sep).append("rule_type=").append(ruleType.name());
            sep = '&';
        }
        if (ruleId != null) {
            url.append(sep).append("rule_uuid=").append(AylaSessionManager.encode(ruleId));
        }
        return send(new AylaAPIRequest<>(Request.Method.GET, url.toString(), null, AylaRule.ListWrapper.class,
                sessionManager, new Response.Listener<AylaRule.ListWrapper>() {
            @Override
            public void onResponse(AylaRule.ListWrapper response) {
                successListener.onResponse(response == null || response.rules == null ? new AylaRule[0] : response.rules);
            }
        }, errorListener));
    }

    public AylaAPIRequest createRule(AylaRule rule, Response.Listener<AylaRule> successListener,
                                     ErrorListener errorListener) {
        AylaRule.RuleWrapper wrapper = new AylaRule.RuleWrapper();
        wrapper.rule = rule;
        return send(new AylaJsonRequest<>(Request.Method.POST, url("rules.json"),
                sessionManager.getNetworks().getGson().toJson(wrapper), null, AylaRule.RuleWrapper.class,
                sessionManager, unwrap(successListener), errorListener));
    }

    public AylaAPIRequest deleteRule(String ruleUuid, Response.Listener<AylaAPIRequest.EmptyResponse> successListener,
                                     ErrorListener errorListener) {
        return send(new AylaAPIRequest<>(Request.Method.DELETE, url("rules/" + ruleUuid + ".json"), null,
                AylaAPIRequest.EmptyResponse.class, sessionManager, successListener, errorListener));
    }

    public AylaAPIRequest enableDisableRule(boolean enable, String ruleUuid, Response.Listener<AylaRule> successListener,
                                            ErrorListener errorListener) {
        return send(new AylaJsonRequest<>(Request.Method.PUT,
                url("rules/" + ruleUuid + "/" + (enable ? "enable" : "disable") + ".json"), "{}", null,
                AylaRule.RuleWrapper.class, sessionManager, unwrap(successListener), errorListener));
    }

    /** The actions that a rule names. */
    public AylaAPIRequest fetchRuleActions(String ruleUuid, final Response.Listener<AylaAction[]> successListener,
                                           ErrorListener errorListener) {
        return send(new AylaAPIRequest<>(Request.Method.GET, url("rules/" + ruleUuid + "/actions.json"), null,
                AylaAction.ListWrapper.class, sessionManager, new Response.Listener<AylaAction.ListWrapper>() {
            @Override
            public void onResponse(AylaAction.ListWrapper response) {
                successListener.onResponse(response == null || response.actions == null ? new AylaAction[0] : response.actions);
            }
        }, errorListener));
    }

    public AylaAPIRequest createAction(AylaAction action, final Response.Listener<AylaAction> successListener,
                                       ErrorListener errorListener) {
        JsonObject body = new JsonObject();
        body.add("action", sessionManager.getNetworks().getGson().toJsonTree(action));
        return send(new AylaJsonRequest<>(Request.Method.POST, url("actions.json"), body.toString(), null,
                AylaAction.Wrapper.class, sessionManager, new Response.Listener<AylaAction.Wrapper>() {
            @Override
            public void onResponse(AylaAction.Wrapper response) {
                successListener.onResponse(response.action);
            }
        }, errorListener));
    }

    public AylaAPIRequest deleteAction(String actionUuid, Response.Listener<AylaAPIRequest.EmptyResponse> successListener,
                                       ErrorListener errorListener) {
        return send(new AylaAPIRequest<>(Request.Method.DELETE, url("actions/" + actionUuid + ".json"), null,
                AylaAPIRequest.EmptyResponse.class, sessionManager, successListener, errorListener));
    }
}

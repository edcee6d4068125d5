package com.facebook;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the Facebook SDK's GraphRequest (not rebuilt): answers the one path the app asks
 * for, "me", from the stand-in account's System properties stub.facebook.userId, .name, .email,
 * .gender, .birthday and .picture (a url), giving only the requested fields that are set. The
 * token must be the current one. stub.facebook.graph=error makes the request fail.
 */
public class GraphRequest {

    public interface Callback {
        void onCompleted(GraphResponse response);
    }

    private final AccessToken mAccessToken;
    private final String mGraphPath;
    private final Bundle mParameters;
    private final Callback mCallback;

    public GraphRequest(AccessToken accessToken, String graphPath, Bundle parameters, HttpMethod httpMethod, Callback callback) {
        mAccessToken = accessToken;
        mGraphPath = graphPath;
        mParameters = parameters;
        mCallback = callback;
    }

    public void executeAsync() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                GraphResponse response = execute();
                if (mCallback != null) {
                    mCallback.onCompleted(response);
                }
            }
        });
    }

    private GraphResponse execute() {
        AccessToken current = AccessToken.getCurrentAccessToken();
        if (mAccessToken == null || current == null || !current.getToken().equals(mAccessToken.getToken())) {
            return error("Invalid OAuth access token.");
        }
        if (!"me".equals(mGraphPath)) {
            return error("Unknown path " + mGraphPath);
        }
        if ("error".equals(System.getProperty("stub.facebook.graph"))) {
            return error("The profile could not be read");
        }
        String fields = mParameters == null ? null : mParameters.getString("fields");
        JSONObject me = new JSONObject();
        try {
            for (String field : (fields == null ? "id,name" : fields).split(",")) {
                String value = System.getProperty("stub.facebook." + ("id".equals(field) ? "userId" : field));
                if (value == null) {
                    continue;
                }
                if ("picture".equals(field)) {
                    me.put(field, new JSONObject().put("data", new JSONObject().put("url", value)));
                } else {
                    me.put(field, value);
                }
            }
        } catch (JSONException e) {
            return error(e.getMessage());
        }
        return new GraphResponse(me, null);
    }

    private static GraphResponse error(String message) {
        return new GraphResponse(null, new FacebookRequestError(message));
    }
}

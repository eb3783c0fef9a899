package com.cysadex.calistoga.service;

import android.content.Intent;
import android.content.IntentFilter;

import com.cysadex.calistoga.analytics.Analytics;
import com.cysadex.calistoga.service.net.CalistogaResponseHandler;
import com.cysadex.calistoga.service.net.ConflictException;
import com.cysadex.calistoga.service.net.HandlerStore;
import com.cysadex.calistoga.service.net.ServerErrorException;
import com.cysadex.calistoga.service.base.ServiceContext;
import com.cysadex.calistoga.settings.RemoteCapabilities;
import com.cysadex.calistoga.util.Logger;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Parses the server's reply to a correlator request.
 */
final class CorrelatorHandler extends CalistogaResponseHandler
{
    private HttpLayer serviceContext;
    private HandlerStore callHandler;


    CorrelatorHandler(HttpLayer serviceContext, final ServiceContext context,
                      HandlerStore callHandler)
    {
        super(context);
        this.serviceContext = serviceContext;
        this.callHandler = callHandler;
    }


    @Override
    protected Object parseResponse(final HttpResponse response)
    {
        try
        {
            // The new secret id is stored before the body is checked, so it is kept even if the
            // reply is rejected below.
            Header secretIdHeader = response.getFirstHeader("X-Calistoga-New-Secret-Id");
            if (secretIdHeader != null)
            {
                String secretId = secretIdHeader.getValue();
                serviceContext.app.getSessions().setSecretId(secretId);
            }

            HttpEntity entity = response.getEntity();
            // The content type must be exactly "application/json"; a value with extra parameters
            // is rejected.
            if (entity.getContentType() == null || !"application/json".equals(entity.getContentType().getValue()))
            {
                Logger.warning("HttpLayer", "getCorrelator not returning JSON");
                throw new ConflictException();
            }
            String entityStr = EntityUtils.toString(entity);
            Logger.verbose("HttpLayer", entityStr);

            JSONObject response1 = new JSONObject(entityStr);
            String status = response1.getString("status");
            // A pending reply never returns a correlator: it clears exit broadcasts, handles the
            // pre-answers and then throws.
            if ("pending".equals(status))
            {
                // Remove any sticky exit broadcasts.
                while (true)
                {
                    // Passing a null receiver only returns the current sticky intent without
                    // registering. The loop repeats until none is left.
                    Intent exitIntent = serviceContext.app.registerReceiver(null,
                                    new IntentFilter("com.alrodor.EXIT"));
                    if (exitIntent == null)
                    {
                        break;
                    }
                    serviceContext.app.removeStickyBroadcast(exitIntent);
                }

                JSONArray preanswers = response1.getJSONArray("pre_answer_rsp");

                // Pre-answer entries are handled in their array order.
                for (int i = 0; i < preanswers.length(); i++)
                {
                    JSONObject json = preanswers.getJSONObject(i);
                    callHandler.handleJson(json);
                }

                throw new ServerErrorException();
            }
            else if ("OK".equals(status))
            {
                String correlator = response1.getString("call_id");
                Analytics.record("New call ID", "call id", correlator);
                // Capabilities are optional; optString gives an empty string when the field is
                // missing.
                String capabilities = response1.optString("capabilities");
                RemoteCapabilities.parse(capabilities);

                serviceContext.app.getServerSettings().update(response1, false);

                return correlator;
            }
            else
            {
                Logger.warning("HttpLayer", "getCorrelator not returning recognised status value");
                throw new ConflictException();
            }
        }
        catch (Throwable thrown)
        {
            // Checked exceptions such as IOException and JSONException leave unchanged, without
            // being wrapped.
            throw rethrow(thrown);
        }
    }


    // Rethrows checked exceptions without declaring them.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T
    {
        // The cast is erased at run time, so any Throwable passes through unchanged while the
        // caller can still write "throw".
        throw (T) thrown;
    }

}

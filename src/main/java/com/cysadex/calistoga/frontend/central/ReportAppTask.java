/*
 * Sends an inappropriate-content report for one app as a form POST to that app's feedback URL,
 * then shows a toast. The constructor reads the secret id and phone number from registration on
 * the calling thread. reportApp runs in the background and returns true only for a 200 reply.
 */
package com.cysadex.calistoga.frontend.central;

import android.os.AsyncTask;
import android.widget.Toast;

import com.cysadex.calistoga.service.registration.RegistrationStore;
import com.cysadex.calistoga.util.Logger;
import com.alrodor.client.R;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;

public final class ReportAppTask extends AsyncTask {
    private CentralContext context;
    private String appName;
    private String secret;
    private String url;
    private String reason;
    private String text;

    public ReportAppTask(CentralContext c, String appName, String r, String t) {
        context = c;
        this.appName = appName;
        RegistrationStore reg = c.getRegistration();
        secret = reg.getCellularSecretId();
        String phoneNumber = reg.getCellularPhoneNumber();

        AppUrlBuilder b = new AppUrlBuilder(c, phoneNumber);
        // The phone number goes into the URL builder, and the app name selects the feedback URL.
        url = b.feedbackUrl(appName);

        reason = r;
        text = t;
    }

    private Boolean reportApp() {
        boolean success = false;
        try {
            Logger.info("ReportAppTask", "Flagging app " + appName + " as inappropriate.");
            HttpClient client = new DefaultHttpClient();

            HttpPost request = new HttpPost(url);
            request.setHeader("Content-Type", "application/x-www-form-urlencoded");
            // The registration's secret id travels as a header, next to the form fields
            // inappropriate, reason and text.
            request.setHeader("X-Calistoga-Secret-Id", secret);
            List<NameValuePair> params = new ArrayList<NameValuePair>();
            params.add(new BasicNameValuePair("inappropriate", "true"));
            params.add(new BasicNameValuePair("reason", reason));
            params.add(new BasicNameValuePair("text", text));
            request.setEntity(new UrlEncodedFormEntity(params));

            HttpResponse response = client.execute(request);

            // The body is consumed so the connection is released; only the status code is used.
            response.getEntity().consumeContent();
            int code = response.getStatusLine().getStatusCode();
            if (code == 200) {
                Logger.info("ReportAppTask", "Sucessfully flagged " + appName + " as inappropriate");
                success = true;
            } else {
                Logger.error("ReportAppTask",
                        "Failed to flag app: " + appName + ", status: " + response.getStatusLine());
            }
        } catch (Exception e) {
            Logger.error("ReportAppTask", "Failed to report app " + appName, e);
        }
        return success;
    }

    @Override
    protected final Object doInBackground(Object[] params) {
        return reportApp();
    }

    @Override
    protected final void onPostExecute(Object finished) {
        Logger.info("AppDetailActivity", "Finished background report task: " + finished);
        // The same report_complete toast appears whether the result is true or false; the result
        // only goes to the log.
        Toast.makeText(context, R.string.report_complete, Toast.LENGTH_SHORT).show();
    }

}

package com.cysadex.calistoga.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.entity.InputStreamEntity;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicHttpResponse;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.util.EntityUtils;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.zip.GZIPOutputStream;

@RunWith(RobolectricTestRunner.class)
public class GzipHttpClientUtilsTest {

    @Test
    public void largeJsonPostsAreGzippedAndGzippedRepliesUnpacked() throws Exception {
        DefaultHttpClient client = new DefaultHttpClient();
        GzipHttpClientUtils.addGzipInterceptors(client);
        StringBuilder json = new StringBuilder("[");
        for (int i = 0; i < 50; i++) json.append("{\"name\":\"button\",\"id\":").append(i).append("},");
        json.append("{}]");

        HttpPost post = new HttpPost("http://127.0.0.1/api/apps/");
        StringEntity body = new StringEntity(json.toString(), "UTF-8");
        body.setContentType("application/json");
        post.setEntity(body);
        client.getRequestInterceptor(client.getRequestInterceptorCount() - 1).process(post, new BasicHttpContext());
        assertEquals("gzip", post.getFirstHeader("Accept-Encoding").getValue());
        assertEquals("gzip", post.getFirstHeader("Content-Encoding").getValue());
        assertTrue(post.getEntity().getContentLength() < body.getContentLength());

        HttpPost small = new HttpPost("http://127.0.0.1/api/apps/");
        StringEntity smallBody = new StringEntity("{\"id\":1}", "UTF-8");
        smallBody.setContentType("application/json");
        small.setEntity(smallBody);
        client.getRequestInterceptor(client.getRequestInterceptorCount() - 1).process(small, new BasicHttpContext());
        assertEquals(smallBody, small.getEntity());

        // A streamed body of unknown length goes as it is, whole.
        HttpPost streamed = new HttpPost("http://127.0.0.1/api/apps/");
        InputStreamEntity stream = new InputStreamEntity(new ByteArrayInputStream(json.toString().getBytes("UTF-8")), -1);
        stream.setContentType("text/plain");
        streamed.setEntity(stream);
        client.getRequestInterceptor(client.getRequestInterceptorCount() - 1).process(streamed, new BasicHttpContext());
        assertEquals(json.toString(), EntityUtils.toString(streamed.getEntity(), "UTF-8"));

        ByteArrayOutputStream packed = new ByteArrayOutputStream();
        GZIPOutputStream gz = new GZIPOutputStream(packed);
        gz.write(json.toString().getBytes("UTF-8"));
        gz.close();
        HttpResponse response = new BasicHttpResponse(HttpVersion.HTTP_1_1, 200, "OK");
        ByteArrayEntity reply = new ByteArrayEntity(packed.toByteArray());
        reply.setContentEncoding("gzip");
        response.setEntity(reply);
        client.getResponseInterceptor(client.getResponseInterceptorCount() - 1).process(response, new BasicHttpContext());
        assertEquals(packed.size(), ((GzipDecompressingEntity) response.getEntity()).getRawContentLength());
        assertEquals(json.toString(), EntityUtils.toString(response.getEntity(), "UTF-8"));
    }
}

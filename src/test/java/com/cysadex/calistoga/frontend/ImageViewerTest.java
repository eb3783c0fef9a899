package com.cysadex.calistoga.frontend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.view.View;

import com.alrodor.client.R;
import com.alrodor.history.AppUris;
import com.cysadex.calistoga.frontend.doodle.DoodleActivity;
import com.cysadex.calistoga.service.ContactDetails;
import com.cysadex.calistoga.service.QueryService;
import com.cysadex.calistoga.service.ServiceContext;
import com.cysadex.calistoga.settings.RemoteCapabilities;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;

import javax.imageio.ImageIO;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/**
 * The image viewer: a local image shown and shared, a remote one downloaded first, and a received
 * one written to the history.
 */
@RunWith(RobolectricTestRunner.class)
public class ImageViewerTest {
    private final Application app = RuntimeEnvironment.getApplication();

    private static byte[] png() throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "png", out);
        return out.toByteArray();
    }

    @Before
    public void setUp() {
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // The query service of this install answers the doodle capability check.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, QueryService.class),
                Robolectric.buildService(QueryService.class).create().get().onBind(new Intent()));
    }

    @After
    public void tearDown() {
        ShadowPausedAsyncTask.reset();
        RemoteCapabilities.resetInstance();
    }

    private <T extends ImageViewer> T view(Class<T> viewer, Uri uri) {
        T activity = Robolectric.buildActivity(viewer,
                new Intent(Intent.ACTION_VIEW).setDataAndType(uri, "image/png")).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    @Test
    public void showsALocalImageAndSharesIt() throws Exception {
        File file = new File(app.getCacheDir(), "local.png");
        Files.write(file.toPath(), png());
        ImageViewer viewer = view(ImageViewer.class, Uri.fromFile(file));

        assertNotNull(viewer.bitmap);
        // Doodle is offered only when the call's capabilities allow it.
        assertEquals(View.GONE, viewer.findViewById(R.id.doodle_button).getVisibility());

        shadowOf(viewer).clickMenuItem(R.id.share_menu);
        Intent share = shadowOf(viewer).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("image/png", share.getType());
        assertEquals(Uri.fromFile(file), share.getParcelableExtra(Intent.EXTRA_STREAM));
    }

    @Test
    public void doodleOnAViewedImageOpensTheEditor() throws Exception {
        // The other phone of this build takes doodles.
        RemoteCapabilities.resetInstance();
        ServiceContext service = new ServiceContext(app);
        service.getHandlerHub().start();
        RemoteCapabilities.parse(service.getCapabilities().buildCapabilitiesString());
        File file = new File(app.getCacheDir(), "local.png");
        Files.write(file.toPath(), png());
        ImageViewer viewer = view(ImageViewer.class, Uri.fromFile(file));

        viewer.findViewById(R.id.doodle_button).performClick();
        Intent edit = shadowOf(viewer).getNextStartedActivityForResult().intent;
        assertEquals(DoodleActivity.class.getName(), edit.getComponent().getClassName());
        assertEquals(Uri.fromFile(file), edit.getData());
    }

    @Test
    public void downloadsARemoteImageBeforeShowingIt() throws Exception {
        byte[] image = png();
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/pic.png", exchange -> {
            exchange.getResponseHeaders().add("Content-Type", "image/png");
            exchange.sendResponseHeaders(200, image.length);
            try (OutputStream body = exchange.getResponseBody()) {
                body.write(image);
            }
        });
        server.start();
        try {
            ImageViewer viewer = view(ImageViewer.class,
                    Uri.parse("http://127.0.0.1:" + server.getAddress().getPort() + "/pic.png"));
            assertEquals("file", viewer.imageUri.getScheme());
            assertTrue(viewer.imageUri.getLastPathSegment().startsWith("Image"));
            assertNotNull(viewer.bitmap);
        } finally {
            server.stop(0);
        }
    }

    @Test
    public void aReceivedImageIsWrittenToTheHistory() throws Exception {
        ContactDetails.setLocalParty(app, "+15550001111");
        ContactDetails.setRemoteParty(app, "+15550002222");
        File file = new File(app.getCacheDir(), "received.png");
        Files.write(file.toPath(), png());
        view(ReceivedImageViewer.class, Uri.fromFile(file));

        try (Cursor entry = app.getContentResolver().query(AppUris.appUri, null, "appName = ?",
                new String[] { app.getString(R.string.launcher_label_photo) }, null)) {
            assertEquals(1, entry.getCount());
            entry.moveToFirst();
            assertEquals(2, entry.getInt(entry.getColumnIndexOrThrow("direction")));
        }
    }
}

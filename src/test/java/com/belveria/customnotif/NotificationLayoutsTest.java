/*
 * Checks that Gson maps the short JSON keys t, b, clfn, elfn and ip onto NotificationMetaData, and
 * that both layouts it names, inflated through RemoteViews, contain the title, body and image
 * views. Each layout is looked up by name, filled, applied into a detached FrameLayout and read
 * back.
 */
package com.belveria.customnotif;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RemoteViews;
import android.widget.TextView;

import com.google.gson.Gson;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class NotificationLayoutsTest {
    @Test
    public void metaDataNamesLayoutsThatShowTitleBodyAndImage() {
        NotificationMetaData meta = new Gson().fromJson(
                "{\"t\":\"Daily\",\"b\":\"Solve today's puzzle\",\"clfn\":\"notif_6_collapsed\",\"elfn\":\"notif_6_expanded\",\"ip\":\"img.png\"}",
                NotificationMetaData.class);
        assertEquals("img.png", meta.imagePath);
        // getLayoutId answers 0 for a name it does not know, so callers must treat 0 as no layout.
        assertEquals(0, NotificationLayouts.getLayoutId("notif_unknown"));

        Context context = RuntimeEnvironment.getApplication();
        for (String layoutName : new String[] {meta.collapsedLayoutFileName, meta.expandedLayoutFileName}) {
            RemoteViews views = new RemoteViews(context.getPackageName(), NotificationLayouts.getLayoutId(layoutName));
            views.setTextViewText(R.id.notification_title, meta.title);
            views.setTextViewText(R.id.notification_body, meta.body);
            views.setImageViewBitmap(R.id.notification_image, Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888));

            // apply inflates the layout and replays the setters; if a layout lacked one of the
            // three ids, the reads below would fail.
            View shown = views.apply(context, new FrameLayout(context));
            assertEquals("Daily", ((TextView) shown.findViewById(R.id.notification_title)).getText().toString());
            assertEquals("Solve today's puzzle", ((TextView) shown.findViewById(R.id.notification_body)).getText().toString());
            assertNotNull(((ImageView) shown.findViewById(R.id.notification_image)).getDrawable());
        }
    }
}

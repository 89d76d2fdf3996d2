/*
 * Inflates the note row layout with the application context and checks that its ids resolve to the
 * expected view types. It also checks that the same id and layout constants hold equal values
 * across the project's, the face library's and the app package's R classes.
 */
package com.norderen.nativeekyc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ResourceTableTest {

    @Test
    public void handWrittenIdsInflateTheProjectLayout() {
        View item = LayoutInflater.from(RuntimeEnvironment.getApplication()).inflate(R.layout.ekyc_list_item_note, null);

        assertTrue(item.findViewById(R.id.textView) instanceof TextView);
        assertTrue(item.findViewById(R.id.introduction_icon) instanceof ImageView);
        // Equal values mean that a view looked up with either class's constant is the same view.
        assertEquals(R.id.dot_view, com.allenix.facelib.R.id.dot_view);
        assertEquals(R.layout.ekyc_face_result_activity, com.norderen.mycellcard.R.layout.ekyc_face_result_activity);
    }
}

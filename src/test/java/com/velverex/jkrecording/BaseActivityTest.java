package com.velverex.jkrecording;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import com.velverex.jkrecording.base.BaseActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** BaseActivity wraps a screen's layout in activity_base, with its title bar and back button. */
@RunWith(RobolectricTestRunner.class)
public class BaseActivityTest {

    public static class TitledActivity extends BaseActivity {
        @Override
        protected int getContentViewLayoutID() {
            return android.R.layout.simple_list_item_1;
        }

        @Override
        protected void initViews() {
            title("产品详情");
            ((TextView) findViewById(android.R.id.text1)).setText("content");
        }
    }

    @Test
    public void screenContentSitsUnderTheTitleBarAndBackCloses() {
        TitledActivity activity = Robolectric.buildActivity(TitledActivity.class).setup().get();
        View content = activity.findViewById(android.R.id.text1);
        assertSame(activity.findViewById(R.id.base_fl_view), content.getParent());
        assertEquals("产品详情", ((TextView) activity.findViewById(R.id.title)).getText().toString());

        activity.findViewById(R.id.back).performClick();
        assertTrue(activity.isFinishing());
    }
}

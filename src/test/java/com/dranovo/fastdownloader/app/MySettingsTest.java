package com.dranovo.fastdownloader.app;

import com.dranovo.fastdownloader.HostTest;
import com.dranovo.fastdownloader.activity.BaseActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;

public class MySettingsTest extends HostTest {

    /** Job 6: sort indexes 0..3 map to Vimeo's sort names; anything else falls back to "relevance". */
    @Test
    public void vimeoSortOrderMapping() {
        String[] expected = {"relevant", "plays", "likes", "date", "relevance"};
        // Order 4 is out of range and exercises the fallback. Index 0's "relevant" is not the same
        // string as the fallback "relevance".
        for (int order = 0; order <= 4; order++) {
            BaseActivity.sSortOrder = order;
            assertEquals(expected[order], MySettings.getSortOrderVimeo(RuntimeEnvironment.getApplication()));
        }
    }
}

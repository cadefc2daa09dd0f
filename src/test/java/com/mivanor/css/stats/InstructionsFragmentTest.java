package com.mivanor.css.stats;

import com.mivanor.css.JobTestBase;
import com.mivanor.css.ui.statistics.InstructionsFragment;

import org.junit.Test;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The fragment nothing hosts has no view of its own (initView returns null); hosted, it attaches without one. */
public class InstructionsFragmentTest extends JobTestBase {
    @Test
    public void attachesWithoutAView() {
        InstructionsFragment f = new InstructionsFragment();
        Stats.host(f);
        assertTrue(f.isAdded());
        assertNull(f.getView());
    }
}

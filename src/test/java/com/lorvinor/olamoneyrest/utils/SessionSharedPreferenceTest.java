package com.lorvinor.olamoneyrest.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Application;

import com.lorvinor.olamoneyrest.models.SiStatusEnum;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** J28: the auto-recharge (SI) status is kept by name and read back as the same constant. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SessionSharedPreferenceTest {

    @Test
    public void siStatusIsKeptByNameAndAbsentIsNull() {
        SessionSharedPreference preference = new SessionSharedPreference(RuntimeEnvironment.getApplication());
        assertNull(preference.getSiStatus());
        preference.setSiStatus(SiStatusEnum.active);
        assertEquals(SiStatusEnum.active,
                new SessionSharedPreference(RuntimeEnvironment.getApplication()).getSiStatus());
    }
}
